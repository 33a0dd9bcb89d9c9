/*
 * Carries one app's name, icon and usage figures, keeping the duration both as display text and as
 * a long; Lombok @Data generates the accessors.
 */
package app.bean;

import android.graphics.drawable.Drawable;

import lombok.Data;

@Data
public class AppInfoBean {
    private String appName;
    private String packageName;
    private String versionName;
    private int versionCode;
    private Drawable appIcon;
    private String useDuration;
    private long useLongDuration;
    private String date;
    private String usage;

    /**
     * packageName, versionName and versionCode are not set here, so they stay null or 0 until
     * their generated setters are called.
     */
    public AppInfoBean(String appName, Drawable appIcon, String useDuration, String date, String usage, long useLongDuration) {
        this.appName = appName;
        this.appIcon = appIcon;
        this.useDuration = useDuration;
        this.date = date;
        this.usage = usage;
        this.useLongDuration = useLongDuration;
    }

}
