/*
 * Shows the intro screen with one continue button. The button asks for the overlay permission only
 * when the Util preference check is true and the permission is missing. Otherwise, and after
 * returning from the settings screen, it moves on to PasscodeActivity and finishes.
 */
package com.bramerel.vault.video.hider.activity

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.bramerel.vault.video.hider.R
import com.bramerel.vault.video.hider.utils.Util

/**
 * The onboarding screen. While the after-call screen is on, it asks for the overlay permission
 * that it needs, then goes on to the passcode.
 */
class IntroActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_intro)
        findViewById<View>(R.id.btn_continue).setOnClickListener {
            if (Util.isShowCallDoradoPref() && !Settings.canDrawOverlays(this)) {
                // Opens the system overlay settings for this app's package. The answer arrives in
                // onActivityResult.
                startActivityForResult(
                    Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:$packageName")),
                    REQUEST_OVERLAY
                )
            } else {
                goToPasscode()
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The outcome is not rechecked, so the app moves on whether or not the user granted the
        // permission.
        if (requestCode == REQUEST_OVERLAY) {
            goToPasscode()
        }
    }

    private fun goToPasscode() {
        startActivity(Intent(this, PasscodeActivity::class.java))
        // Finishing keeps Back from returning to the intro.
        finish()
    }

    companion object {
        /**
         * Only ties the request above to the check in onActivityResult.
         */
        const val REQUEST_OVERLAY = 5469
    }
}
