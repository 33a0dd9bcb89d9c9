/*
 * Holds a user-profile reply: status code, message, and a UserProfile with id, user name,
 * nickname, avatar and sex. These five fields share names and types with fields of UserSession.
 */
package app.data.bean;

import java.io.Serializable;

public class UserInfoResponse implements Serializable {
    /**
     * Boxed, so an absent code is null rather than 0.
     */
    private Integer code;
    private UserProfile data;
    private String msg;

    public Integer getCode() {
        return code;
    }

    public UserProfile getData() {
        return data;
    }

    public String getMsg() {
        return msg;
    }

    public void setCode(Integer code) {
        this.code = code;
    }

    public void setData(UserProfile data) {
        this.data = data;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    /**
     * Static nested, so it can be created without an outer response. Its id and sex are boxed
     * Integers that stay null when not set, and unboxing them to int would throw
     * NullPointerException.
     */
    public static class UserProfile {
        private Integer appUserId;
        private String avatar;
        private String nickName;
        private Integer sex;
        private String userName;

        public Integer getAppUserId() {
            return appUserId;
        }

        public String getAvatar() {
            return avatar;
        }

        public String getNickName() {
            return nickName;
        }

        public Integer getSex() {
            return sex;
        }

        public String getUserName() {
            return userName;
        }

        public void setAppUserId(Integer appUserId) {
            this.appUserId = appUserId;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }

        public void setNickName(String nickName) {
            this.nickName = nickName;
        }

        public void setSex(Integer sex) {
            this.sex = sex;
        }

        public void setUserName(String userName) {
            this.userName = userName;
        }
    }
}
