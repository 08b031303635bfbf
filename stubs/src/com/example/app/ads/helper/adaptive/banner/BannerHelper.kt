// Stand-in for the ads helper library's banner loader: the container stays empty.
package com.example.app.ads.helper.adaptive.banner

import android.app.Activity
import android.widget.FrameLayout

enum class BannerAdSize { ADAPTIVE_BANNER, BANNER }

class BannerHelper(private val activity: Activity) {
    fun loadBanner(size: BannerAdSize, container: FrameLayout?) {}
}
