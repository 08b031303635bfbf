/*
 * The home screen is a set of buttons, each opening another screen: the vault for images or
 * videos, notes, settings, upsell, games, rate, about and FAQ. On create it also checks the
 * initial_password flag in the default preferences. If the flag is unset, it sends the user to set
 * a passcode and closes itself.
 */
package com.bramerel.vault.video.hider.activity

import android.content.Intent
import android.os.Bundle
import android.preference.PreferenceManager
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.bramerel.vault.video.hider.Navigator
import com.bramerel.vault.video.hider.R
import com.bramerel.vault.video.hider.utils.RateUsUtil

/** The home screen: it opens the app's screens. Until a passcode exists it asks for one first. */
class MainActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The companion keeps the most recently created instance.
        reference = this
        setContentView(R.layout.activity_main)
        // Both vault buttons open the same VaultActivity, told apart only by the "Type" extra:
        // "Image" here, "Video" below.
        findViewById<View>(R.id.btn_pictures).setOnClickListener { startActivity(Intent(this, VaultActivity::class.java).putExtra("Type", "Image")) }
        findViewById<View>(R.id.btn_videos).setOnClickListener { startActivity(Intent(this, VaultActivity::class.java).putExtra("Type", "Video")) }
        findViewById<View>(R.id.btn_notes).setOnClickListener { startActivity(Intent(this, NotesActivity::class.java)) }
        findViewById<View>(R.id.btn_settings).setOnClickListener { startActivity(Intent(this, LockscreenSettingsActivity::class.java)) }
        findViewById<View>(R.id.btn_remove_ads).setOnClickListener { Navigator.startUpsellActivity(this, false) }
        findViewById<View>(R.id.btn_games).setOnClickListener { Navigator.startCatsActivity(this, false) }
        findViewById<View>(R.id.btn_rate).setOnClickListener { RateUsUtil.showTaskDialog(this) }
        findViewById<View>(R.id.btn_about).setOnClickListener { startActivity(Intent(this, AboutActivity::class.java)) }
        findViewById<View>(R.id.btn_faq).setOnClickListener { startActivity(Intent(this, FAQActivity::class.java)) }
        val prefs = PreferenceManager.getDefaultSharedPreferences(this)
        // The flag defaults to false, so a first run always takes this branch. The buttons above
        // are wired, but this screen finishes before anyone can use them.
        if (!prefs.getBoolean(KEY_INITIAL_PASSWORD, false)) {
            // The "oyeSetFirst" extra tells PasscodeActivity this is the first passcode.
            startActivity(Intent(this, PasscodeActivity::class.java).putExtra("oyeSetFirst", true))
            finish()
        }
    }

    companion object {
        const val KEY_INITIAL_PASSWORD = "initial_password"
        const val KEY_FREMIUM_STATUS = "fremium_status"
        const val KEY_VISIT_COUNTER = "visit_counter"
        var reference: MainActivity? = null
    }
}
