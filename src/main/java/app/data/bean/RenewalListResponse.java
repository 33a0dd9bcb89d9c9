/*
 * Holds the parsed reply for renewal entries: status code, message, and a list of RenewalItem,
 * each with title, content, next renewal time, price, platform type and id. getData returns the
 * stored list itself, so edits made through it change this object.
 */
package app.data.bean;

import java.io.Serializable;
import java.util.List;

/*
  app端-充值会员套餐自动续充数据
 */
public class RenewalListResponse implements Serializable {
    private Integer code;
    private List<RenewalItem> data;
    private String msg;

    public Integer getCode() {
        return code;
    }

    public List<RenewalItem> getData() {
        return data;
    }

    public String getMsg() {
        return msg;
    }

    public void setCode(Integer code) {
        this.code = code;
    }

    public void setData(List<RenewalItem> data) {
        this.data = data;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    /**
     * Non-static inner class: each RenewalItem needs an enclosing RenewalListResponse instance to
     * be created, unlike the static nested types in the sibling responses.
     */
    public class RenewalItem {
        private String content;
        /**
         * Kept as a plain string; no date parsing happens here.
         */
        private String nextRenewalTime;
        /**
         * Primitive ints default to 0, so an unset type, price or id reads as 0 and cannot be told
         * apart from a real 0.
         */
        private int payPlatformTyped;
        private int price;
        private int resAutomaticRenewalId;
        private String title;

        public String getContent() {
            return content;
        }

        public String getNextRenewalTime() {
            return nextRenewalTime;
        }

        public int getPayPlatformTyped() {
            return payPlatformTyped;
        }

        public int getPrice() {
            return price;
        }

        public int getResAutomaticRenewalId() {
            return resAutomaticRenewalId;
        }

        public String getTitle() {
            return title;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public void setNextRenewalTime(String nextRenewalTime) {
            this.nextRenewalTime = nextRenewalTime;
        }

        public void setPayPlatformTyped(int payPlatformTyped) {
            this.payPlatformTyped = payPlatformTyped;
        }

        public void setPrice(int price) {
            this.price = price;
        }

        public void setResAutomaticRenewalId(int resAutomaticRenewalId) {
            this.resAutomaticRenewalId = resAutomaticRenewalId;
        }

        public void setTitle(String title) {
            this.title = title;
        }
    }
}
