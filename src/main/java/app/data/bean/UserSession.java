/*
 * Keeps one record of the signed-in user (phone, login flag, token, profile and membership fields)
 * in a static instance reached through getInstance. The record is stored as JSON through
 * CacheToolsUtil under the USER_INFO_CACHE key. setUserInfoCache serializes the current instance
 * with Gson. getUserInfoCache parses the stored text into a temporary object and copies its fields
 * onto the live instance. Nothing loads or saves automatically, so state survives a restart only
 * if setUserInfoCache ran after the changes and getUserInfoCache runs again.
 */
package app.data.bean;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.xq.shoujisuo.utils.CacheToolsUtil;

import java.io.Serializable;

/**
 * 用户信息配置 使用单例模式保证全局唯一性
 */
public class UserSession implements Serializable {
    // 私有静态实例
    private static UserSession instance = new UserSession();
    // 私有构造函数，防止外部实例化
    private UserSession() {
        // Field initializers run before this body, so isVip, isPermanent and vipType are already 0
        // here, while the other boxed fields start null.
        isVip = 0;
        isPermanent = 0;
        vipType = 0;
    }

    /**
     * 获取当前用户单例对象.
     *
     * @return 用户信息
     */
    public static UserSession getInstance() {
        // The field is not final: clearUserInfo swaps in a new object, so a reference saved
        // earlier keeps pointing at the old one. Call getInstance each time instead.
        return instance;
    }

    /**
     * 用户状态 （是否选中） --默认false
     */
    private boolean isSelect = false;
    /**
     * 手机号
     */
    private String phoneNum; 
    /**
     * 是否登录
     */ 
    private boolean isLoginState = false;
    /**
     * 用户登录 Token
     */
    private String token; 
    /**
     * 用户Id
     */
    private Integer appUserId; 
    /**
     * 用户名称
     */
    private String userName; 
    /**
     * 用户昵称
     */
    private String nickName;
    /**
     * 头像
     */
    private String avatar;
    /**
     * 性别
     */
    private Integer sex; 
    /**
     * 是否VIP 默认0
     */
    private Integer isVip = 0; 
    /**
     * 是否永久会员 默认0
     */
    private Integer isPermanent = 0; 
    /**
     * 会员类型 默认0
     */
    private Integer vipType = 0; 
    /**
     * 会员开始时间
     */
    private String startTime; 
    /**
     * 下次续费时间
     */
    private String nextTime;
    /**
     * 结束时间
     */
    private String endTime;

    /**
     * 清除用户信息
     */
    public void clearUserInfo(){
        // Phone and selection are read from this object before the swap, since the new instance
        // starts with them unset.
        String phoneNum = getPhoneNum();
        boolean isSelect = isIsSelect();
        // From here on getInstance returns the new object. Every other field, including token,
        // user id and the VIP fields, drops back to its default of null or 0.
        instance = new UserSession();
        UserSession.getInstance().setPhoneNum(phoneNum);
        UserSession.getInstance().setIsLoginState(false);
        UserSession.getInstance().setIsSelect(isSelect);
        // Saving right away overwrites the cached JSON, so a later getUserInfoCache restores the
        // logged-out state instead of the previous user.
        UserSession.getInstance().setUserInfoCache();
    }

    /**
     * 清空缓存
     */
    public void delUserInfo(){
        // Calls clear() on the cache tool instead of removing only the USER_INFO_CACHE key; the
        // in-memory singleton keeps its values.
        CacheToolsUtil.getInstance().clear();
    }



    /**
     * 将用户信息存入缓存
     */
    public void setUserInfoCache(){
        //初始化Gson对象
        Gson gson = new Gson();
        //将对象传递给toJson()
        String userInfoCache = gson.toJson(UserSession.getInstance());
        // Serializes getInstance(), not necessarily this, so calling it on an old reference still
        // saves the current instance. Gson writes fields under their Java names and skips the
        // static instance field, so renaming a field stops older cached JSON from filling it.
        CacheToolsUtil.getInstance().putString(CacheKeys.CacheKey.USER_INFO_CACHE.getDesc(),userInfoCache);
    }

    public Integer getAppUserId() {
        return appUserId;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getEndTime() {
        return endTime;
    }

    public Integer getIsPermanent() {
        return isPermanent;
    }

    public Integer getIsVip() {
        return isVip;
    }

    public String getNextTime() {
        return nextTime;
    }

    public String getNickName() {
        return nickName;
    }

    public String getPhoneNum() {
        return phoneNum;
    }

    public Integer getSex() {
        return sex;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getToken() {
        return token;
    }

    public String getUserName() {
        return userName;
    }

    public Integer getVipType() {
        return vipType;
    }

    public boolean isIsSelect() {
        return isSelect;
    }

    public boolean isLoginState() {
        return isLoginState;
    }

    public void setAppUserId(Integer appUserId) {
        this.appUserId = appUserId;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public void setIsLoginState(boolean isLoginState) {
        this.isLoginState = isLoginState;
    }

    public void setIsPermanent(Integer isPermanent) {
        this.isPermanent = isPermanent;
    }

    public void setIsSelect(boolean select) {
        isSelect = select;
    }

    public void setIsVip(Integer isVip) {
        this.isVip = isVip;
    }

    public void setNextTime(String nextTime) {
        this.nextTime = nextTime;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setPhoneNum(String phoneNum) {
        this.phoneNum = phoneNum;
    }

    public void setSex(Integer sex) {
        this.sex = sex;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setVipType(Integer vipType) {
        this.vipType = vipType;
    }

    @Override
    public String toString() {
        // Prints all fifteen fields under the label UserInfoConfig.
        return "UserInfoConfig{" +
                "isSelect=" + isSelect +
                ", phoneNum='" + phoneNum + '\'' +
                ", isLoginState=" + isLoginState +
                ", token='" + token + '\'' +
                ", appUserId=" + appUserId +
                ", userName='" + userName + '\'' +
                ", nickName='" + nickName + '\'' +
                ", avatar='" + avatar + '\'' +
                ", sex=" + sex +
                ", isVip=" + isVip +
                ", isPermanent=" + isPermanent +
                ", vipType=" + vipType +
                ", startTime='" + startTime + '\'' +
                ", nextTime='" + nextTime + '\'' +
                ", endTime='" + endTime + '\'' +
                '}';
    }

    //获取用户信息缓存
    public void getUserInfoCache(){
        //初始化Gson对象
        Gson gson = new Gson();
        String userInfo = CacheToolsUtil.getInstance().getString(CacheKeys.CacheKey.USER_INFO_CACHE.getDesc());

        // Null or empty text means nothing was saved, and the live fields are left untouched.
        if (TextUtils.isEmpty(userInfo)){
            return;
        }
        // Parses into a separate UserSession rather than into the singleton; getClass() of the
        // static instance is UserSession.class here.
        UserSession userInfoCache = gson.fromJson(userInfo,instance.getClass());
        // Each field is copied onto the live instance, including token and login flag. If a key is
        // missing from the JSON, whatever the parsed object holds for that field is copied in its
        // place and can replace an existing live value.
        getInstance().setIsVip(userInfoCache.getIsVip());
        getInstance().setIsPermanent(userInfoCache.getIsPermanent());
        getInstance().setVipType(userInfoCache.getVipType());
        getInstance().setStartTime(userInfoCache.getStartTime());
        getInstance().setNextTime(userInfoCache.getNextTime());
        getInstance().setEndTime(userInfoCache.getEndTime());
        getInstance().setAppUserId(userInfoCache.getAppUserId());
        getInstance().setUserName(userInfoCache.getUserName());
        getInstance().setNickName(userInfoCache.getNickName());
        getInstance().setAvatar(userInfoCache.getAvatar());
        getInstance().setSex(userInfoCache.getSex());
        getInstance().setPhoneNum(userInfoCache.getPhoneNum());
        getInstance().setToken(userInfoCache.getToken());
        getInstance().setIsLoginState(userInfoCache.isLoginState());
        // Logs the restored login flag at info level under the tag setIsLoginState.
        Log.i("setIsLoginState"," = "+userInfoCache.isLoginState());
        getInstance().setIsSelect(userInfoCache.isIsSelect());
    }

}
