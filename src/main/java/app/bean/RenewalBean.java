/*
 * Mutable holder for one renewal entry: a name, next price, next date and pay way, all as text,
 * plus an integer id. Getters and setters are plain field access with no checks.
 */
package app.bean;

public class RenewalBean {
    private String name;
    private String nextPrice;
    private String nextDate;
    private String payWay;

    /**
     * The only numeric field; price and date stay strings, so this class does no parsing or
     * formatting of them.
     */
    private int autoRenewId;

    /**
     * Values are stored exactly as passed, nulls included.
     */
    public RenewalBean(String name, String nextPrice, String nextDate, String payWay, int autoRenewId) {
        this.name = name;
        this.nextPrice = nextPrice;
        this.nextDate = nextDate;
        this.payWay = payWay;
        this.autoRenewId = autoRenewId;
    }

    public int getAutoRenewId() {
        return autoRenewId;
    }

    public String getName() {
        return name;
    }

    public String getNextDate() {
        return nextDate;
    }

    public String getNextPrice() {
        return nextPrice;
    }

    public String getPayWay() {
        return payWay;
    }

    public void setAutoRenewId(int autoRenewId) {
        this.autoRenewId = autoRenewId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNextDate(String nextDate) {
        this.nextDate = nextDate;
    }

    public void setNextPrice(String nextPrice) {
        this.nextPrice = nextPrice;
    }

    public void setPayWay(String payWay) {
        this.payWay = payWay;
    }

}
