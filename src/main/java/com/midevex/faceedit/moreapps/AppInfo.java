/*
 * Holds one listed app's name, store URL, image URL and label, which the grid screen reads to fill
 * each cell.
 */
package com.midevex.faceedit.moreapps;

public class AppInfo {
    private String appName;
    private String appUrl;
    private String imgUrl;


    public String getAppUrl() {
        return appUrl;
    }

    public void setAppUrl(String appUrl) {
        this.appUrl = appUrl;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getImgUrl() {
        return imgUrl;
    }
    /**
     * The label field has only this getter; nothing in this class assigns it.
     */
    public String getLabel() {
        return label;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    private String label;




}
