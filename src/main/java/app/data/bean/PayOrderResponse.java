/*
 * Holds the parsed reply of an order-creation call: a status code, a message, and one nested
 * PayOrder with the order's amounts, times, description and trade id. Every field is read and
 * written only through plain getters and setters, with no checks or conversions.
 */
package app.data.bean;

import java.io.Serializable;

/*
  统一支付下单，接口返回实体
 */
public class PayOrderResponse implements Serializable {
    /**
     * Boxed Integer, so a reply without a code leaves null here and getCode returns null instead
     * of 0; guard for null before unboxing or compare with equals.
     */
    private Integer code;
    private PayOrder data;
    private String msg;

    public Integer getCode() {
        return code;
    }

    public PayOrder getData() {
        return data;
    }

    public String getMsg() {
        return msg;
    }

    public void setCode(Integer code) {
        this.code = code;
    }

    public void setData(PayOrder data) {
        this.data = data;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    /*
     统一支付下单，取“下单结果”对应字段
    */
    public static class PayOrder{
        /**
         * Static nested, so a PayOrder can be built on its own without an outer response. The
         * total is kept twice, as Double amountTotal and Integer amountTotalCent, and nothing here
         * keeps the two in step.
         */
        private Double amountTotal;
        private Integer amountTotalCent;
        private String createTime;
        private String description;
        private String expireTime;
        private Integer payTradeId;

        public Double getAmountTotal() {
            return amountTotal;
        }

        public Integer getAmountTotalCent() {
            return amountTotalCent;
        }

        public String getCreateTime() {
            return createTime;
        }

        public String getDescription() {
            return description;
        }

        public String getExpireTime() {
            return expireTime;
        }

        public Integer getPayTradeId() {
            return payTradeId;
        }

        public void setAmountTotal(Double amountTotal) {
            this.amountTotal = amountTotal;
        }

        public void setAmountTotalCent(Integer amountTotalCent) {
            this.amountTotalCent = amountTotalCent;
        }

        public void setCreateTime(String createTime) {
            this.createTime = createTime;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public void setExpireTime(String expireTime) {
            this.expireTime = expireTime;
        }

        public void setPayTradeId(Integer payTradeId) {
            this.payTradeId = payTradeId;
        }
    }

}
