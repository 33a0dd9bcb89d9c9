// Stand-in for Glide's RequestOptions (Glide can't be had here): only the circle crop that the avatars ask for.
package com.bumptech.glide.request;

import com.bumptech.glide.load.resource.bitmap.CircleCrop;

public class RequestOptions {

    private boolean circle;

    public static RequestOptions bitmapTransform(CircleCrop transformation) {
        RequestOptions options = new RequestOptions();
        options.circle = transformation != null;
        return options;
    }

    public boolean isCircle() {
        return circle;
    }
}
