/*
 * Groups the enums whose constants each carry one fixed string or integer, read back through their
 * getters; code uses those values rather than names or ordinals, so reordering the constants
 * leaves every value unchanged, while changing a number changes what is stored.
 */
package app.data.bean;

/**
 * 缓存键与接口约定的类型值
 */
public final class CacheKeys {

    private CacheKeys() {}

    /** 缓存键 */
    public enum CacheKey {
        USER_INFO_CACHE("userInfoCache");

        private final String desc;

        CacheKey(String desc) {
            this.desc = desc;
        }

        public String getDesc() {
            return desc;
        }
    }

    /** 第三方登录平台 */
    public enum LoginPlatform {
        WE_CHAT(1),
        QQ(2);

        private final int status;

        LoginPlatform(int status) {
            this.status = status;
        }

        public int getStatus() {
            return status;
        }
    }

    /** 授权凭证类型 */
    public enum TokenType {
        ACCESS_TOKEN(1);

        private final int status;

        TokenType(int status) {
            this.status = status;
        }

        public int getStatus() {
            return status;
        }
    }
}
