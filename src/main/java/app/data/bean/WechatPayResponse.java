/*
 * Holds the reply for starting an app payment: status code, message, and a WechatPayParam with app
 * id, partner id, prepay id, nonce, package value, timestamp, sign type, signature and a payParam
 * string. Gson maps JSON keys to fields by name, with one key renamed.
 */
package app.data.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/*
  微信App支付，实体
 */
public class WechatPayResponse implements Serializable {
    /**
     * Primitive int, so an absent code reads as 0.
     */
    private int code;
    private WechatPayParam data;
    private String msg;

    public int getCode() {
        return code;
    }

    public WechatPayParam getData() {
        return data;
    }

    public String getMsg() {
        return msg;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setData(WechatPayParam data) {
        this.data = data;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    /*
     微信App支付参数，实体
    */
    public static class WechatPayParam{
        /**
         * Field names must match the JSON keys exactly, including lower-case appid, noncestr,
         * partnerid and prepayid, because Gson matches by field name; renaming one leaves it null
         * after parsing.
         */
        private String appid;
        private String noncestr;
        /**
         * A Java field cannot be named package, a reserved word, so the JSON key is mapped.
         */
        @SerializedName("package")
        private String packageX;
        private String partnerid;
        private String payParam;
        private String prepayid;
        /**
         * Signature fields are stored as received; nothing here computes or checks them.
         */
        private String sign;
        private String signType;
        /**
         * Kept as a string and passed on as received, with no numeric conversion.
         */
        private String timestamp;

        public String getAppid() {
            return appid;
        }

        public String getNoncestr() {
            return noncestr;
        }

        /**
         * Code uses the name packageX, while the JSON text uses the mapped key; SerializedName
         * applies when reading and when writing.
         */
        public String getPackageX() {
            return packageX;
        }

        public String getPartnerid() {
            return partnerid;
        }

        public String getPayParam() {
            return payParam;
        }

        public String getPrepayid() {
            return prepayid;
        }

        public String getSign() {
            return sign;
        }

        public String getSignType() {
            return signType;
        }

        public String getTimestamp() {
            return timestamp;
        }

        public void setAppid(String appid) {
            this.appid = appid;
        }

        public void setNoncestr(String noncestr) {
            this.noncestr = noncestr;
        }

        public void setPackageX(String packageX) {
            this.packageX = packageX;
        }

        public void setPartnerid(String partnerid) {
            this.partnerid = partnerid;
        }

        public void setPayParam(String payParam) {
            this.payParam = payParam;
        }

        public void setPrepayid(String prepayid) {
            this.prepayid = prepayid;
        }

        public void setSign(String sign) {
            this.sign = sign;
        }

        public void setSignType(String signType) {
            this.signType = signType;
        }

        public void setTimestamp(String timestamp) {
            this.timestamp = timestamp;
        }
    }

}
