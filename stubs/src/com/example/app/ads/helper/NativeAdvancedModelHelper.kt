// Stand-in for the ads helper library's native ad loader: the container stays empty.
package com.example.app.ads.helper

import android.app.Activity
import android.widget.FrameLayout

class NativeAdvancedModelHelper(private val activity: Activity) {
    fun loadNativeAdvancedAd(size: NativeAdsSize, container: FrameLayout?) {}

    companion object {
        fun destroy() {}
    }
}
