/*
 * Hosts the lock-screen preference screens in a full-screen activity with a toolbar whose up arrow
 * closes it. On creation it increments a locally stored interstitial counter in the default shared
 * preferences, hides both ad layouts, and installs a LockscreenSettings fragment under a fixed tag
 * when not restoring state. When a nested preference screen is opened, it swaps in a new
 * LockscreenSettings rooted at that screen's key and puts it on the back stack, so Back returns to
 * the parent screen.
 */
package com.bramerel.vault.video.hider.activity

import android.content.SharedPreferences
import android.os.Bundle
import android.preference.PreferenceManager
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.RelativeLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.PreferenceScreen
import com.bramerel.vault.video.hider.LockscreenSettings
import com.bramerel.vault.video.hider.R
import com.bramerel.vault.video.hider.RemoveAds
import com.bramerel.vault.video.hider.utils.CloudUtil

class LockscreenSettingsActivity : AppCompatActivity(),
    PreferenceFragmentCompat.OnPreferenceStartScreenCallback {
    var toolbar: Toolbar? = null
    var prefs: SharedPreferences? = null
    var edit: SharedPreferences.Editor? = null
    var parentAdsContainer: RelativeLayout? = null
    var facebookAdsLayout: RelativeLayout? = null
    var googleAdsLayout: RelativeLayout? = null
    var objectRemoveAds: RemoveAds? = null



    override fun onCreate(savedInstanceState: Bundle?) {
        // The window feature and flags are set before setContentView, since requesting a window
        // feature after content is added throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_lockscreen_settings)
        Log.e("nsdd","--------LockscreenSettingsActivity--------")

        toolbar = findViewById(R.id.toolbar)
        toolbar!!.setTitle(R.string.activity_lockscreen_settings)
        setSupportActionBar(toolbar)
        supportActionBar!!.setHomeButtonEnabled(true)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setHomeAsUpIndicator(R.drawable.ic_arrow_back_white_24dp)
        prefs = PreferenceManager.getDefaultSharedPreferences(this)
        edit = prefs!!.edit()
        objectRemoveAds = RemoveAds(this)
        try {
                // The default comes from a string resource parsed as an int; for example, a stored
                // 3 is written back as 4. Any failure here, such as a non-numeric default, is
                // swallowed and the stored counter is left unchanged.
                var currentCounter: Int = prefs!!.getInt(
                        CloudUtil.KEY_INTERSTIAL_COUNTER_LOCAL,
                        Integer.parseInt(getString(R.string.interstial_count_default))
                )
                Log.e("interstial", " ****** Now currentCounter------------------- $currentCounter")
                currentCounter += 1

                edit!!.putInt(
                    CloudUtil.KEY_INTERSTIAL_COUNTER_LOCAL,
                    currentCounter
                )
                // commit writes synchronously, so the new count is saved before the method
                // continues.
                edit!!.commit()
                Log.e("interstial", "****** Updated currentCounter--------------- $currentCounter")
        } catch (ex: Exception) {
        }
        parentAdsContainer = findViewById(R.id.parentAdsContainer)
        googleAdsLayout = findViewById(R.id.googleAdsLayout)
        // Both ad layouts start hidden.
        googleAdsLayout!!.visibility = View.GONE
        facebookAdsLayout = findViewById(R.id.facebookAdsLayout)
        facebookAdsLayout!!.visibility = View.GONE
        // This runs only on a fresh start, because after recreation the fragment manager restores
        // the existing fragment itself and adding another would create a duplicate. The tag lookup
        // reuses a fragment already registered under that tag.
        if (savedInstanceState == null) {
            var f: Fragment? =
                supportFragmentManager.findFragmentByTag("my_lockscreen_preference_fragment")
            if (f == null) {
                f = LockscreenSettings()
            }
            supportFragmentManager.beginTransaction()
                .replace(R.id.content_frame, f, "my_lockscreen_preference_fragment").commit()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // The toolbar's up arrow simply finishes this activity.
            android.R.id.home -> {
                finish()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * ARG_PREFERENCE_ROOT makes the new fragment show only the subtree under pref.key. That key is
     * also used as the fragment tag and the back-stack name. Returning true tells the preference
     * framework that navigation is handled.
     */
    override fun onPreferenceStartScreen(
        caller: PreferenceFragmentCompat,
        pref: PreferenceScreen
    ): Boolean {
        val fragment: Fragment = LockscreenSettings()
        val b = Bundle()
        b.putString(
            PreferenceFragmentCompat.ARG_PREFERENCE_ROOT,
            pref.key
        )
        fragment.arguments = b
        supportFragmentManager.beginTransaction()
            .replace(R.id.content_frame, fragment, pref.key)
            .addToBackStack(pref.key)
            .commit()
        return true
    }

}
