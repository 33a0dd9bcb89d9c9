package app.net.request;

import d.p.d.j.b;

import java.io.File;

/**
 * 上传图片
 */
public final class ImageUploadRequest implements b {

    private File image;

    /**
     * Stores the reference as given, without checking that the file exists.
     */
    public ImageUploadRequest setImage(File image) {
        this.image = image;
        return this;
    }

    @Override
    public String b() {
        return "update/image";
    }
}
