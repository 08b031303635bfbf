/*
 * Shows the app's about screen with the installed version name, and counts each opening of it
 * toward an interstitial ad shown on leaving. onCreate loads an ad through InterstitialAdHelper
 * and adds one to a local counter kept in the default SharedPreferences. onBackPressed, which the
 * toolbar home button also reaches, calls displayInterstialAds. That method compares the counter
 * with a server limit stored under another key and, when they match, resets the counter and
 * schedules an ad. The prefs and edit fields are set in onCreate and must exist before any other
 * method runs.
 */
package com.bramerel.vault.video.hider.activity

import android.content.SharedPreferences
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Handler
import android.preference.PreferenceManager
import android.util.Log
import android.view.MenuItem
import android.view.Window
import android.view.WindowManager
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

import com.example.app.ads.helper.interstitialad.InterstitialAdHelper
import com.bramerel.vault.video.hider.R
import com.bramerel.vault.video.hider.RemoveAds
import com.bramerel.vault.video.hider.utils.CloudUtil

class AboutActivity : AppCompatActivity() {
    var objectRemoveAds: RemoveAds? = null
    var toolbar: Toolbar? = null

    var txt_about_version: TextView? = null

    var prefs: SharedPreferences? = null
    var edit: SharedPreferences.Editor? = null

    companion object {
        /**
         * Delay in milliseconds between the counter matching the limit and the ad being shown.
         */
        const val AdClosedDelay: Long = 2500
    }

    /**
     * Acts only for users with neither the no-ads purchase nor the premium flag, and only when the
     * allow flag in prefs is true. Example with a server limit of 3: a local count of 3 is reset
     * to 0 and an ad is scheduled, a count of 4 is only reset, and a count of 2 is left as it is.
     * A missing server limit reads as 0. Any exception thrown during the check is swallowed.
     */
    fun displayInterstialAds() {
        val isPremium =
            RemoveAds.isStatusInAppPurchaseNoAds(this) || prefs!!.getBoolean(
                MainActivity.KEY_FREMIUM_STATUS,
                false
            )
        if (!isPremium) {
            try {
                if (prefs!!.getBoolean(CloudUtil.KEY_INTERSTIAL_ALLOW, false)) {

                    Log.e(
                        "interstialGoogle",
                        "Updated currentCounter YES ADS--------------- " + prefs!!.getBoolean(
                            CloudUtil.KEY_INTERSTIAL_ALLOW,
                            false
                        )
                    )

                    // Falls back to the integer in a string resource when no local count has been
                    // stored yet.
                    var currentCounter = prefs!!.getInt(
                        CloudUtil.KEY_INTERSTIAL_COUNTER_LOCAL,
                        getString(R.string.interstial_count_default).toInt()
                    )

                    Log.e("interstialGoogle", "currentCounter LOCAL--------------- $currentCounter")
                    Log.e(
                        "interstialGoogle",
                        "currentCounter SERVER-------------- " + prefs!!.getInt(
                            CloudUtil.KEY_INTERSTIAL_COUNTER_SERVER,
                            0
                        )
                    )

                    if (currentCounter == prefs!!.getInt(CloudUtil.KEY_INTERSTIAL_COUNTER_SERVER, 0)) {

                        // Counter reached the server limit: reset it and show an ad after a short delay
                        edit!!.putInt(
                            CloudUtil.KEY_INTERSTIAL_COUNTER_LOCAL,
                            0
                        )
                        edit!!.commit()

                        // The premium and purchase status are read again when the delay ends, so a
                        // status set during those 2.5 seconds suppresses the ad.
                        Handler().postDelayed({
                            if (!prefs!!.getBoolean(MainActivity.KEY_FREMIUM_STATUS, false)) {
                                if (!RemoveAds.isStatusInAppPurchaseNoAds(this@AboutActivity)) {
                                    Log.e(
                                        "interstialGoogle",
                                        "InAppPurchaseStatus--------- " + RemoveAds.isStatusInAppPurchaseNoAds(this@AboutActivity)
                                    )
                                    // The result callback is empty, so a failed or skipped ad has
                                    // no effect here.
                                    InterstitialAdHelper.showInterstitialAd(this, true) { success, error ->
                                    }
                                }
                            }
                        }, AdClosedDelay)
                    } else if (currentCounter > prefs!!.getInt(CloudUtil.KEY_INTERSTIAL_COUNTER_SERVER, 0)) {

                        // Counter went past the server limit: reset it
                        edit!!.putInt(
                            CloudUtil.KEY_INTERSTIAL_COUNTER_LOCAL,
                            0
                        )
                        edit!!.commit()

                    }
                } else {
                    Log.e(
                        "interstialGoogle",
                        "Updated currentCounter NO ADS--------------- " + prefs!!.getBoolean(
                            CloudUtil.KEY_INTERSTIAL_ALLOW,
                            false
                        )
                    )
                }
            } catch (e: Exception) {
            }
        }
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        // The title feature and fullscreen flag are set before super.onCreate and setContentView,
        // because window features must be requested before content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_about)
        // These two fields are used with !! by every other method in the class.
        prefs = PreferenceManager.getDefaultSharedPreferences(this)
        edit = prefs!!.edit()

        // Starting the ad load now lets an ad be ready by the time the user leaves.
        InterstitialAdHelper.loadAd(this) {}

        objectRemoveAds = RemoveAds(this)

        // Count this screen opening for interstitial ads
        try {
            // Example: a stored count of 2 becomes 3 and is written with commit, synchronously. On
            // a first visit, the resource default plus one is stored.
            var currentCounter = prefs!!.getInt(
                CloudUtil.KEY_INTERSTIAL_COUNTER_LOCAL,
                getString(R.string.interstial_count_default).toInt()
            )
            Log.e("interstial", " ****** Now currentCounter------------------- $currentCounter")
            currentCounter += 1
            edit!!.putInt(
                CloudUtil.KEY_INTERSTIAL_COUNTER_LOCAL,
                currentCounter
            )
            edit!!.commit()
            Log.e("interstial", "****** Updated currentCounter--------------- $currentCounter")
        } catch (e: Exception) {
        }

        toolbar = findViewById(R.id.toolbar)
        toolbar!!.setTitle(R.string.activity_about)
        setSupportActionBar(toolbar)

        txt_about_version = findViewById(R.id.txt_about_version)

        // The label uses versionName from this app's own package info.
        val manager: PackageManager = applicationContext.packageManager
        var info: PackageInfo? = null
        try {
            info = manager.getPackageInfo(
                packageName, 0
            )
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
        val version = info!!.versionName
        txt_about_version!!.text = "version $version"

    }

    /**
     * The ad check runs before super.onBackPressed ends the activity, and any scheduled ad fires
     * after the delay.
     */
    override fun onBackPressed() {
        displayInterstialAds()
        super.onBackPressed()
    }

    /**
     * The toolbar home button is routed through onBackPressed so it gets the same ad check. The
     * super result is returned for every item.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }
}
