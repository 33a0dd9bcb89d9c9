/*
 * Carries display and pricing data for one package product. Four constructors fill different
 * subsets of the nine fields, and every field also has a setter, so callers can start from any
 * constructor and fill in the rest later. Prices are kept as strings and are never parsed or
 * compared here.
 */
package app.bean;

public class PackageProductBean {

    private String label;
    private String packageName;
    /**
     * newPrice, oldPrice and firstPrice are plain text, and this class does no numeric handling or
     * formatting of them.
     */
    private String newPrice;
    private String oldPrice;
    private String firstPrice;
    private int packageId;
    /**
     * Stored as an int exactly as given; this class reads no meaning into its value.
     */
    private int automaticRenewal;
    private String content;
    /**
     * A single String despite the name; nothing here splits it into a list.
     */
    private String payPlatformList;

    /**
     * Leaves firstPrice, content and payPlatformList null.
     */
    public PackageProductBean(String label, String packageName, String newPrice, String oldPrice, int packageId, int automaticRenewal) {
        this.label = label;
        this.packageName = packageName;
        this.newPrice = newPrice;
        this.oldPrice = oldPrice;
        this.packageId = packageId;
        this.automaticRenewal = automaticRenewal;
    }

    public int getAutomaticRenewal() {
        return automaticRenewal;
    }

    public String getContent() {
        return content;
    }

    public String getFirstPrice() {
        return firstPrice;
    }

    public String getLabel() {
        return label;
    }

    public String getNewPrice() {
        return newPrice;
    }

    public String getOldPrice() {
        return oldPrice;
    }

    public int getPackageId() {
        return packageId;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getPayPlatformList() {
        return payPlatformList;
    }

    public void setAutomaticRenewal(int automaticRenewal) {
        this.automaticRenewal = automaticRenewal;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setFirstPrice(String firstPrice) {
        this.firstPrice = firstPrice;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setNewPrice(String newPrice) {
        this.newPrice = newPrice;
    }

    public void setOldPrice(String oldPrice) {
        this.oldPrice = oldPrice;
    }

    public void setPackageId(int packageId) {
        this.packageId = packageId;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setPayPlatformList(String payPlatformList) {
        this.payPlatformList = payPlatformList;
    }

    /**
     * Same as the six-argument constructor plus firstPrice; content and payPlatformList stay null.
     */
    public PackageProductBean(String label, String packageName, String newPrice, String oldPrice, String firstPrice, int packageId, int automaticRenewal) {
        this.label = label;
        this.packageName = packageName;
        this.newPrice = newPrice;
        this.oldPrice = oldPrice;
        this.firstPrice = firstPrice;
        this.packageId = packageId;
        this.automaticRenewal = automaticRenewal;
    }

    /**
     * Adds content as the last argument, after automaticRenewal, and leaves firstPrice and
     * payPlatformList null. Its argument order differs from the other seven-argument constructor,
     * which takes firstPrice before packageId.
     */
    public PackageProductBean(String label, String packageName, String newPrice, String oldPrice, int packageId, int automaticRenewal,String content) {
        this.label = label;
        this.packageName = packageName;
        this.newPrice = newPrice;
        this.oldPrice = oldPrice;
        this.packageId = packageId;
        this.automaticRenewal = automaticRenewal;
        this.content = content;
    }

    /**
     * The only constructor that sets all nine fields. It follows the firstPrice order of the other
     * seven-argument constructor, with content and payPlatformList appended.
     */
    public PackageProductBean(String label, String packageName, String newPrice, String oldPrice, String firstPrice, int packageId, int automaticRenewal,String content,String payPlatformList) {
        this.label = label;
        this.packageName = packageName;
        this.newPrice = newPrice;
        this.oldPrice = oldPrice;
        this.firstPrice = firstPrice;
        this.packageId = packageId;
        this.automaticRenewal = automaticRenewal;
        this.content = content;
        this.payPlatformList = payPlatformList;
    }


}
