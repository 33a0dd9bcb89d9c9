/*
 * Holds an app's icon, name and package together with three limit values kept as display strings;
 * Lombok @Data generates accessors, equals and toString.
 */
package app.bean;

import android.graphics.drawable.Drawable;

import lombok.Data;

@Data
public class AppLimitTimeBean {
    private Drawable appIcon;
    private String appName;

    private String limitDuration;//限制约时长时长
    private String limitPeriod;
    private String limitTime;

    private String packageName;

    /**
     * Arguments are stored as given, with the icon first rather than the name.
     */
    public AppLimitTimeBean(Drawable appIcon, String appName, String limitDuration, String limitPeriod, String limitTime, String packageName) {
        this.appIcon = appIcon;
        this.appName = appName;
        this.limitDuration = limitDuration;
        this.limitPeriod = limitPeriod;
        this.limitTime = limitTime;
        this.packageName = packageName;
    }
}
