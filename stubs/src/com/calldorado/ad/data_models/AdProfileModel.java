// Stand-in for the Calldorado SDK's ad profile: an ad unit, its key, and whether the test unit
// is to be used.
package com.calldorado.ad.data_models;

import android.content.Context;

public class AdProfileModel {
    private String adUnitId;
    private final String adKey;
    private final boolean testAdUnit;

    public AdProfileModel(String adUnitId, String adKey, boolean testAdUnit) {
        this.adUnitId = adUnitId;
        this.adKey = adKey;
        this.testAdUnit = testAdUnit;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getAdKey() {
        return adKey;
    }

    public boolean useTestAdUnit(Context context) {
        return testAdUnit;
    }
}
