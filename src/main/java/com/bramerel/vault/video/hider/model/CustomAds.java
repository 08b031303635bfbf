/*
 * A plain holder for one custom ad: its id, image URL and app name, each read and written through
 * its own getter and setter.
 */
package com.bramerel.vault.video.hider.model;

public class CustomAds {
    /**
     * All three fields start as null and stay null until their setters run. There are no checks or
     * defaults.
     */
    private String id;
    private String imageUrl;
    private String appname;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getAppname() {
        return appname;
    }

    public void setAppname(String appname) {
        this.appname = appname;
    }
}
