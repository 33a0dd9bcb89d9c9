// Stand-in for Glide's RequestOptions (c.f.a.v.i_2; Glide can't be had here): only the circle crop that the avatars ask for.
package c.f.a.v;

import c.f.a.r.r.d.n_2;

public class i_2 {

    private boolean circle;

    /** bitmapTransform */
    public static i_2 W0(n_2 transformation) {
        i_2 options = new i_2();
        options.circle = transformation != null;
        return options;
    }

    public boolean isCircle() {
        return circle;
    }
}
