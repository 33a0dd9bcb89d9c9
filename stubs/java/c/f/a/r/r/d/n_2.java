// Stand-in for Glide's CircleCrop transformation (c.f.a.r.r.d.n_2; Glide can't be had here): marks an image to be shown as a circle.
package c.f.a.r.r.d;

public class n_2 {
}
