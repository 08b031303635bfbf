/*
 * Shows five selectable rows, highlights whichever one is tapped, and then either returns to the
 * caller or moves on to IntroActivity. onCreate reads the isFromSetting extra before binding any
 * views, because the close button's visibility and the check button's destination both depend on
 * it. Every row listener uses all five rel_ fields, so all five must be bound before any listener
 * runs. The first row is clicked in code to set the starting highlight. The last step requests a
 * native ad into fl_adplaceholder, unless ads are disabled or were removed by purchase.
 */
package com.bramerel.vault.video.hider.activity

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.WindowInsets
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.appcompat.app.AppCompatActivity

import com.example.app.ads.helper.NativeAdsSize
import com.example.app.ads.helper.nativead.NativeAdModelHelper
import com.bramerel.vault.video.hider.R
import com.bramerel.vault.video.hider.RemoveAds
import com.bramerel.vault.video.hider.utils.Util

class LanguageActivity : AppCompatActivity() {

    /**
     * Each row's listener rewrites the backgrounds of all five rows, so after any tap exactly one
     * row shows ic_language_bg_selected.
     */
    var rel_1: LinearLayout? = null
    var rel_2: LinearLayout? = null
    var rel_3: LinearLayout? = null
    var rel_4: LinearLayout? = null
    var rel_5: LinearLayout? = null
    var img_check: ImageView? = null
    var img_close: ImageView? = null
    /**
     * True when this screen was opened from settings. In that case both the check and close
     * buttons go back to the caller instead of forward to the intro.
     */
    var isFromSetting = false


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.language_activity)

        // API 30 and up hide the status bar through the insets controller. Older versions use the
        // full-screen window flag instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            window.insetsController!!.hide(WindowInsets.Type.statusBars())
        } else {
            window.setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
            )
        }

        // If the intent has no extras, b!! throws and the exception is swallowed. isFromSetting
        // then stays false, so the first-run path is taken.
        try {
            val b = intent.extras
            isFromSetting = b!!.getBoolean("isFromSetting")
        } catch (e: java.lang.Exception) {
        }

        rel_1 = findViewById(R.id.rel_1)
        rel_2 = findViewById(R.id.rel_2)
        rel_3 = findViewById(R.id.rel_3)
        rel_4 = findViewById(R.id.rel_4)
        rel_5 = findViewById(R.id.rel_5)
        img_check = findViewById(R.id.img_check)
        img_close = findViewById(R.id.img_close)
        // The close button is only made visible here, and only when the screen was opened from
        // settings. Otherwise its visibility comes from the layout.
        if (isFromSetting) {
            img_close!!.visibility = View.VISIBLE
        }

        img_close!!.setOnClickListener {
            onBackPressed()
        }
        img_check!!.setOnClickListener {
            if (isFromSetting) {

                onBackPressed()
            } else {
                // On the first-run path this moves to IntroActivity and finishes this screen, so
                // pressing back from the intro does not return here.
                startActivity(
                    Intent(
                        this@LanguageActivity,
                        IntroActivity::class.java
                    )
                )
                finish()
            }
        }

        // Gives the first row the selected background before any listener is attached.
        rel_1!!.background = resources.getDrawable(R.drawable.ic_language_bg_selected)
        rel_1!!.setOnClickListener {
            rel_1!!.background = resources.getDrawable(R.drawable.ic_language_bg_selected)
            rel_2!!.background = resources.getDrawable(R.drawable.ic_language_bg)
            rel_3!!.background = resources.getDrawable(R.drawable.ic_language_bg)
            rel_4!!.background = resources.getDrawable(R.drawable.ic_language_bg)
            rel_5!!.background = resources.getDrawable(R.drawable.ic_language_bg)
        }

        rel_2!!.setOnClickListener {
            rel_1!!.background = resources.getDrawable(R.drawable.ic_language_bg)
            rel_2!!.background = resources.getDrawable(R.drawable.ic_language_bg_selected)
            rel_3!!.background = resources.getDrawable(R.drawable.ic_language_bg)
            rel_4!!.background = resources.getDrawable(R.drawable.ic_language_bg)
            rel_5!!.background = resources.getDrawable(R.drawable.ic_language_bg)

        }

        rel_3!!.setOnClickListener {
            rel_1!!.background = resources.getDrawable(R.drawable.ic_language_bg)
            rel_2!!.background = resources.getDrawable(R.drawable.ic_language_bg)
            rel_3!!.background = resources.getDrawable(R.drawable.ic_language_bg_selected)
            rel_4!!.background = resources.getDrawable(R.drawable.ic_language_bg)
            rel_5!!.background = resources.getDrawable(R.drawable.ic_language_bg)

        }

        rel_4!!.setOnClickListener {
            rel_1!!.background = resources.getDrawable(R.drawable.ic_language_bg)
            rel_2!!.background = resources.getDrawable(R.drawable.ic_language_bg)
            rel_3!!.background = resources.getDrawable(R.drawable.ic_language_bg)
            rel_4!!.background = resources.getDrawable(R.drawable.ic_language_bg_selected)
            rel_5!!.background = resources.getDrawable(R.drawable.ic_language_bg)
        }

        rel_5!!.setOnClickListener {
            rel_1!!.background = resources.getDrawable(R.drawable.ic_language_bg)
            rel_2!!.background = resources.getDrawable(R.drawable.ic_language_bg)
            rel_3!!.background = resources.getDrawable(R.drawable.ic_language_bg)
            rel_4!!.background = resources.getDrawable(R.drawable.ic_language_bg)
            rel_5!!.background = resources.getDrawable(R.drawable.ic_language_bg_selected)

        }
        // Runs row one's listener so the other four rows are explicitly reset to the plain
        // background at startup.
        rel_1!!.performClick()

        refreshAd()

    }


    private fun refreshAd() {

        // The !! throws if the Util setting returns null.
        val is_ads_enable = Util.getAllAdsEnable()!!

        // Loads the ad only when ads are enabled globally and the no-ads purchase status is false.
        // Otherwise the placeholder is left untouched.
        if (is_ads_enable && !RemoveAds.isStatusInAppPurchaseNoAds(this@LanguageActivity)
        ) {
            NativeAdModelHelper(this)
                .loadNativeAdvancedAd(
                   NativeAdsSize.Big,findViewById<FrameLayout>(R.id.fl_adplaceholder)
                )
        }

    }

}
