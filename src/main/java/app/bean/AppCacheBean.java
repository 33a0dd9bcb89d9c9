/*
 * Pairs an app name with its package name and no icon; Lombok @Data supplies the accessors and
 * equality.
 */
package app.bean;

import lombok.Data;

@Data
public class AppCacheBean {
    private String appName;
    private String packageName;

    public AppCacheBean(String appName, String packageName) {
        this.appName = appName;
        this.packageName = packageName;
    }
}
