/*
 * Plain holder for one subscription record. All five fields are set by the constructor, each can
 * be replaced through its setter, and no field is validated.
 */
package app.bean;

public class SubscriptionBean {

    private String name;
    /**
     * nextPrice and nextDate are kept as strings, so this class does no date or number parsing,
     * ordering or range check.
     */
    private String nextPrice;
    private String nextDate;
    private String payWay;
    /**
     * An int with no range check; zero or negative values are stored as given.
     */
    private int autoRenewId;

    public SubscriptionBean(String name, String nextPrice, String nextDate, String payWay, int autoRenewId) {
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
