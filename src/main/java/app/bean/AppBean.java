/*
 * Holds an app's display name, icon and package name, with accessors, equals, hashCode and
 * toString generated by Lombok @Data.
 */
package app.bean;

import android.graphics.drawable.Drawable;

import lombok.Data;

@Data
public class AppBean {
    private String appName;
    private Drawable appIcon;
    private String packageName;

    public AppBean(String appName, Drawable appIcon, String packageName) {
        this.appName = appName;
        this.appIcon = appIcon;
        this.packageName = packageName;
    }
}
