/*
 * Passes the network check straight through to Util's own check.
 */
package com.bramerel.vault.video.hider.utils

import android.content.Context

object NetworkUtility {
    fun isNetworkAvailable(context: Context): Boolean = Util.isNetworkAvailable(context)
}
