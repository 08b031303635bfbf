// Stand-in for the ads helper library's application base (the library is not served here): no
// app-open ad is shown.
package com.example.app.ads.helper.openad

import android.app.Application

open class AppOpenApplication : Application() {
    fun initMobileAds() {}
}
