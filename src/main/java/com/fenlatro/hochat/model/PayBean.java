/*
 * Plain holder for one payment order's data as strings: order number, pay page and notify URLs, a
 * system-browser setting, a pay name, a price and a paymoney amount. It has only the implicit
 * no-argument constructor, so every field starts null and is filled by setters.
 */
package com.fenlatro.hochat.model;

public class PayBean {

    /**
     * orderno
     */

    private String orderno;

    /**
     * payurl 支付页面地址
     */

    private String payurl;

    /**
     * notifyurl 订单状态回调地址
     */

    private String notifyurl;

    /**
     * sysbrowser 用系统浏览器打开 txt
     */

    private String sysbrowser;
    /**
     * 支付名称
     */
    private String payname;

    /**
     * price 支付金额
     */
    private String price;

    /**
     * Separate from price and carries no description; both amounts are strings, so which one a
     * screen shows or charges depends on the code that reads them.
     */
    private String paymoney;

    public String getPaymoney() {
        return paymoney;
    }

    public void setPaymoney(String paymoney) {
        this.paymoney = paymoney;
    }

    public String getPayurl() {
        return payurl;
    }

    public void setPayurl(String payurl) {
        this.payurl = payurl;
    }

    public String getSysbrowser() {
        return sysbrowser;
    }

    public void setSysbrowser(String sysbrowser) {
        this.sysbrowser = sysbrowser;
    }

    public String getOrderno() {
        return orderno;
    }

    public void setOrderno(String orderno) {
        this.orderno = orderno;
    }

    public String getNotifyurl() {
        return notifyurl;
    }

    public void setNotifyurl(String notifyurl) {
        this.notifyurl = notifyurl;
    }

    public String getPayname() {
        return payname;
    }

    public void setPayname(String payname) {
        this.payname = payname;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }
}
