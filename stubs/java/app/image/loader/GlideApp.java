package app.image.loader;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

/** Stand-in for Glide's generated GlideApp (Glide can't be had here): loads an image file into an ImageView. */
public final class GlideApp {

    private GlideApp() {}

    public static Request with(Context context) {
        return new Request();
    }

    public static final class Request {

        private String path;

        public Request asBitmap() {
            return this;
        }

        public Request load(String path) {
            this.path = path;
            return this;
        }

        public void into(ImageView view) {
            view.setImageBitmap(path == null ? null : BitmapFactory.decodeFile(path));
        }
    }
}
