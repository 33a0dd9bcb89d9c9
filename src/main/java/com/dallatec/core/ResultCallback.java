/*
 * Interface through which AuthManager's requests deliver their result as a string.
 */
package com.dallatec.core;

public interface ResultCallback {

    public void onResult(String result);
}
