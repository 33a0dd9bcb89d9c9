// Stand-in for EasyHttp's BodyType: a POST body is sent as JSON.
package com.hjq.http.model;

public enum BodyType {
    JSON
}
