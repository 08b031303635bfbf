// Stand-in for RevenueCat (its served releases need a billing library that is not served, or
// AndroidX newer than the pinned one). It answers unpaid.
package com.revenuecat.purchases

import android.content.Context

class Purchases private constructor() {
    companion object {
        var debugLogsEnabled = false

        fun configure(context: Context, apiKey: String) {}
    }
}
