/*
 * Holds the reply listing membership packages: status code, message, and VipPackage entries with
 * title, content, tag, imageUrl, prices, rule text, payment platform list and automatic-renewal
 * flag.
 */
package app.data.bean;

import java.io.Serializable;
import java.util.List;

/*
  app端-充值会员套餐
 */
public class VipPackageListResponse implements Serializable {
    /**
     * Primitive int, so a missing code reads as 0.
     */
    private int code;
    private List<VipPackage> data;
    private String msg;

    public int getCode() {
        return code;
    }

    public List<VipPackage> getData() {
        return data;
    }

    public String getMsg() {
        return msg;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setData(List<VipPackage> data) {
        this.data = data;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public static class VipPackage {
        private String content;
        /**
         * Prices are primitive doubles, so an absent price reads as 0.0, and values such as 0.1
         * carry binary rounding error.
         */
        private double firstPrice;
        private String imageUrl;
        /**
         * The field is a boxed Integer but getIsAutomaticRenewal returns int, so the getter
         * unboxes and throws NullPointerException while the field is null; the same holds for
         * resVipPackageId.
         */
        private Integer isAutomaticRenewal;
        private double marketPrice;
        /**
         * A single string, not a list; no splitting happens here.
         */
        private String payPlatformList;
        private double price;
        private Integer resVipPackageId;
        private String ruleDescription;
        private String tag;
        private String title;

        public String getContent() {
            return content;
        }

        /**
         * The return type is Object, so the double is autoboxed to Double and callers must cast it
         * back. getImageUrl and getRuleDescription likewise return their String as Object.
         */
        public Object getFirstPrice() {
            return firstPrice;
        }

        public Object getImageUrl() {
            return imageUrl;
        }

        public int getIsAutomaticRenewal() {
            return isAutomaticRenewal;
        }

        public double getMarketPrice() {
            return marketPrice;
        }

        public String getPayPlatformList() {
            return payPlatformList;
        }

        public double getPrice() {
            return price;
        }

        public int getResVipPackageId() {
            return resVipPackageId;
        }

        public Object getRuleDescription() {
            return ruleDescription;
        }

        public String getTag() {
            return tag;
        }

        public String getTitle() {
            return title;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public void setFirstPrice(double firstPrice) {
            this.firstPrice = firstPrice;
        }

        public void setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
        }

        /**
         * Takes an int and autoboxes it, so after this setter runs the field holds a non-null
         * value.
         */
        public void setIsAutomaticRenewal(int isAutomaticRenewal) {
            this.isAutomaticRenewal = isAutomaticRenewal;
        }

        public void setMarketPrice(double marketPrice) {
            this.marketPrice = marketPrice;
        }

        public void setPayPlatformList(String payPlatformList) {
            this.payPlatformList = payPlatformList;
        }

        public void setPrice(double price) {
            this.price = price;
        }

        public void setResVipPackageId(int resVipPackageId) {
            this.resVipPackageId = resVipPackageId;
        }

        public void setRuleDescription(String ruleDescription) {
            this.ruleDescription = ruleDescription;
        }

        public void setTag(String tag) {
            this.tag = tag;
        }

        public void setTitle(String title) {
            this.title = title;
        }
    }
}
