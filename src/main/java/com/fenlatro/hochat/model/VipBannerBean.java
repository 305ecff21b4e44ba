/*
 * Plain value object built in code from an int resid, a title and tips; all three are set once in
 * the constructor and only read afterwards.
 */
package com.fenlatro.hochat.model;

public class VipBannerBean {
    private int resid;
    private String title;
    private String tips;

    public VipBannerBean(int resid, String title, String tips) {
        this.resid = resid;
        this.title = title;
        this.tips = tips;
    }

    public int getResid() {
        return resid;
    }

    public String getTitle() {
        return title;
    }

    public String getTips() {
        return tips;
    }
}
