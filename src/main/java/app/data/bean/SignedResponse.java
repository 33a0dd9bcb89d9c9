/*
 * Wraps a reply carrying a status code, a message, and a SignData holding one signParam string.
 */
package app.data.bean;

import java.io.Serializable;

public class SignedResponse implements Serializable {
    private Integer code;
    private String msg;
    private SignData data;

    // Getters and Setters
    public Integer getCode() {
        return code;
    }

    public SignData getData() {
        return data;
    }

    public String getMsg() {
        return msg;
    }

    public void setCode(Integer code) {
        this.code = code;
    }

    public void setData(SignData data) {
        this.data = data;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    /**
     * Inner, not static: a SignData can only be created against an existing SignedResponse
     * instance.
     */
    public class SignData {
        /**
         * Stored and returned unchanged; no signing or checking happens here.
         */
        private String signParam;

        // Getters and Setters
        public String getSignParam() {
            return signParam;
        }

        public void setSignParam(String signParam) {
            this.signParam = signParam;
        }
    }
}
