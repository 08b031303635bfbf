// Stand-in for the ads helper library's native ad sizes.
package com.example.app.ads.helper

enum class NativeAdsSize { Big, Medium }
