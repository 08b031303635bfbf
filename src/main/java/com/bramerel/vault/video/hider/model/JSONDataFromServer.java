/*
 * Plain holder of two string fields; the counts stay text, so a caller that needs numbers must
 * parse them and handle null or non-numeric values.
 */
package com.bramerel.vault.video.hider.model;

/** The "more apps" list's header: its rating and ad counts. */
public class JSONDataFromServer {
    private String ratingCount;
    private String adsCount;

    public String getRatingCount() {
        return ratingCount;
    }

    public void setRatingCount(String ratingCount) {
        this.ratingCount = ratingCount;
    }

    public String getAdsCount() {
        return adsCount;
    }

    public void setAdsCount(String adsCount) {
        this.adsCount = adsCount;
    }
}
