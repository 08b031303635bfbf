/*
 * Reads and writes two keys in the default shared preferences. Writes use commit, which is
 * synchronous, so the value is on disk when savepasscode returns.
 */
package com.bramerel.vault.video.hider.utils

import android.content.Context
import android.preference.PreferenceManager

/** The lock screen's passcode and fingerprint choice, in the default preferences. */
object Preferences {
    const val KEY_PASSCODE = "passcode"
    const val KEY_USE_FINGERPRINT = "useFingerprint"

    /** The saved passcode, or null before one is created. */
    fun getpasscode(context: Context): String? {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(KEY_PASSCODE, null)
    }

    fun savepasscode(context: Context, passcode: String?) {
        // SharedPreferences treats a null string as a removal, so getpasscode returns null again
        // afterwards.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(KEY_PASSCODE, passcode).commit()
    }

    fun usefingerprint(context: Context): Boolean {
        // False until the key has been stored.
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(KEY_USE_FINGERPRINT, false)
    }
}
