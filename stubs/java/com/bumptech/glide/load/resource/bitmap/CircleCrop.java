// Stand-in for Glide's CircleCrop transformation (Glide can't be had here): marks an image to be shown as a circle.
package com.bumptech.glide.load.resource.bitmap;

public class CircleCrop {
}
