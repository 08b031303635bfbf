// Stand-in for the ads helper library's native ad loader: the container stays empty.
package com.example.app.ads.helper.nativead

import android.app.Activity
import android.widget.FrameLayout
import com.example.app.ads.helper.NativeAdsSize

class NativeAdModelHelper(private val activity: Activity) {
    fun loadNativeAdvancedAd(size: NativeAdsSize, container: FrameLayout?) {}
}
