// Stand-in for the ads helper library's interstitial helper: a load completes at once, and
// showing shows nothing and calls the caller back at once (no ad shown), so every flow goes on.
package com.example.app.ads.helper.interstitialad

import android.app.Activity

object InterstitialAdHelper {
    fun loadAd(activity: Activity, onAdLoaded: () -> Unit = {}) {
        onAdLoaded()
    }

    fun showInterstitialAd(activity: Activity, isShowFullScreenAd: Boolean, onAdClosed: (Boolean, Boolean) -> Unit) {
        onAdClosed(false, false)
    }

    fun destroy() {}
}
