/*
 * Splash screen that may show an interstitial ad and then routes the user: the first launch goes
 * to LanguageActivity, and later launches go to IntroActivity or PasscodeActivity. onCreate
 * decides whether to wait for an ad. goToActivity is the single exit point, reached either
 * directly or from the ad's dismissal callback.
 */
package com.bramerel.vault.video.hider.activity

import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.provider.Settings

import androidx.appcompat.app.AppCompatActivity

import com.example.app.ads.helper.interstitialad.InterstitialAdHelper
import com.bramerel.vault.video.hider.R
import com.bramerel.vault.video.hider.RemoveAds
import com.bramerel.vault.video.hider.utils.Util

class LoadingAdsScreen : AppCompatActivity() {
    var prefs: SharedPreferences? = null
    var objectRemoveAds: RemoveAds? = null
    /**
     * Guards the ad-load callback, which calls showInterstitial only while this is true. It is set
     * false when the ad closes.
     */
    var isShowAds: Boolean = true

    private fun goToActivity() {
        // firstrun defaults to true when the key is missing. It is written false before
        // navigating, so later launches skip the language screen.
        if (prefs!!.getBoolean("firstrun", true)) {
            prefs!!.edit().putBoolean("firstrun", false).apply()
            startActivity(Intent(this@LoadingAdsScreen, LanguageActivity::class.java).putExtra("isFromSetting",false))
            finish()
        } else {
            if (Util.isShowCallDoradoPref()) {
                // When the Util preference is set, a missing overlay permission routes to
                // IntroActivity. With the permission granted, the user goes straight to the
                // passcode screen.
                if (!Settings.canDrawOverlays(this@LoadingAdsScreen)) {
                    finish()
                    startActivity(
                        Intent(
                            this@LoadingAdsScreen,
                            IntroActivity::class.java
                        )
                    )
                } else {
                    startActivity(
                        Intent(
                            applicationContext,
                            PasscodeActivity::class.java
                        )
                    )
                    // finishAffinity closes this task's activities, so pressing back from the
                    // passcode screen does not reach the splash.
                    finishAffinity()
                }
            } else {
                startActivity(
                    Intent(
                        applicationContext,
                        PasscodeActivity::class.java
                    )
                )
                finishAffinity()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.loading_ads_screen)
        prefs = getSharedPreferences("CHECK_FIRST_TIME", MODE_PRIVATE)

        objectRemoveAds = RemoveAds(this@LoadingAdsScreen)



        // A purchased no-ads status skips ad loading entirely.
        if (RemoveAds.isStatusInAppPurchaseNoAds(this@LoadingAdsScreen)) {
            goToActivity()
        } else {
            if (Util.getAllAdsEnable()!!) {
                InterstitialAdHelper.loadAd(this@LoadingAdsScreen){
                    if (isShowAds) {
                        showInterstitial()
                    }
                }

            } else {
                goToActivity()
            }


        }
    }

    private fun showInterstitial() {
        // Both callback arguments are ignored, so navigation happens however the ad ends.
        InterstitialAdHelper.showInterstitialAd(this@LoadingAdsScreen,true){ _, _ ->
            isShowAds = false
            goToActivity()
        }

    }

    override fun onResume() {
        super.onResume()
    }
}
