/*
 * Fills the settings screen from the lockscreen_settings XML resource.
 */
package com.bramerel.vault.video.hider

import android.os.Bundle
import androidx.preference.PreferenceFragmentCompat

/** The lock-screen settings; a nested screen is shown by a new instance rooted at its key. */
class LockscreenSettings : PreferenceFragmentCompat() {
    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        // With a null rootKey this inflates the top screen of the XML. Otherwise it inflates the
        // nested preference screen whose key matches rootKey.
        setPreferencesFromResource(R.xml.lockscreen_settings, rootKey)
    }
}
