/*
 * Keeps the no-ads purchase flag in the default shared preferences, through preferences and an
 * editor held in the companion. Constructing RemoveAds or calling isStatusInAppPurchaseNoAds fills
 * them in. setStatusInAppPurchase uses the editor directly, so one of those must run first.
 */
package com.bramerel.vault.video.hider

import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager
import com.bramerel.vault.video.hider.utils.CloudUtil

class RemoveAds(context: Context?) {
    init {
        sharedpreferences = PreferenceManager.getDefaultSharedPreferences(context)
        editor = sharedpreferences!!.edit()
    }

    companion object {
        lateinit var editor: SharedPreferences.Editor
        var sharedpreferences: SharedPreferences? = null

        @JvmStatic
        fun isStatusInAppPurchaseNoAds(context: Context?): Boolean {
            if (sharedpreferences == null) {
                sharedpreferences = PreferenceManager.getDefaultSharedPreferences(context)
                editor = sharedpreferences!!.edit()
            }
            // A flag that was never stored reads as false.
            return sharedpreferences!!.getBoolean(CloudUtil.KEY_PURCHASE_NO_ADS_STATUS, false)
        }

        fun setStatusInAppPurchase(newStatus: Boolean) {
            editor.putBoolean(CloudUtil.KEY_PURCHASE_NO_ADS_STATUS, newStatus)
            // commit writes synchronously and blocks the calling thread until the file is saved.
            editor.commit()
        }
    }
}
