/*
 * Carries one image File for the image upload call; setImage returns this so it can be chained
 * after construction.
 */
package app.net.request;

import com.hjq.http.config.IRequestApi;

import java.io.File;

/**
 * 上传图片
 */
public final class ImageUploadRequest implements IRequestApi {

    private File image;

    public ImageUploadRequest setImage(File image) {
        this.image = image;
        return this;
    }

    @Override
    public String getApi() {
        return "update/image";
    }
}
