/*
 * Holds a membership query reply: status code, message, and a VipInfo with VIP flag, permanent
 * flag, type, and start, next-renewal and end times. VipInfo's six fields have the same names and
 * types as UserSession's membership fields.
 */
package app.data.bean;

import java.io.Serializable;

/*
  会员信息查询，接口返回实体
 */
public class VipInfoResponse implements Serializable {
    /**
     * Boxed, so an absent code stays null, and unboxing it to int would throw
     * NullPointerException.
     */
    private Integer code;
    private VipInfo data;
    private String msg;

    public Integer getCode() {
        return code;
    }

    public VipInfo getData() {
        return data;
    }

    public String getMsg() {
        return msg;
    }

    public void setCode(Integer code) {
        this.code = code;
    }

    public void setData(VipInfo data) {
        this.data = data;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    /*
     查询结果对应字段
    */
    public static class VipInfo{
        /**
         * 结束时间
         */
        private String endTime;
        /**
         * 是否永久会员
         */
        private Integer isPermanent;
        /**
         * 是否VIP
         */
        private Integer isVip;
        /**
         * 下次续费时间
         */
        private String nextTime;
        /**
         * 会员开始时间
         */
        private String startTime;
        /**
         * 会员类型
         */
        private Integer vipType;

        /**
         * Times are plain strings, returned as stored with no parsing or format check.
         */
        public String getEndTime() {
            return endTime;
        }

        public Integer getIsPermanent() {
            return isPermanent;
        }

        /**
         * The flags and type are boxed Integers with no default here, unlike UserSession, which
         * starts them at 0; an absent value comes through as null.
         */
        public Integer getIsVip() {
            return isVip;
        }

        public String getNextTime() {
            return nextTime;
        }

        public String getStartTime() {
            return startTime;
        }

        public Integer getVipType() {
            return vipType;
        }

        public void setEndTime(String endTime) {
            this.endTime = endTime;
        }

        public void setIsPermanent(Integer isPermanent) {
            this.isPermanent = isPermanent;
        }

        public void setIsVip(Integer isVip) {
            this.isVip = isVip;
        }

        public void setNextTime(String nextTime) {
            this.nextTime = nextTime;
        }

        public void setStartTime(String startTime) {
            this.startTime = startTime;
        }

        public void setVipType(Integer vipType) {
            this.vipType = vipType;
        }
    }

}
