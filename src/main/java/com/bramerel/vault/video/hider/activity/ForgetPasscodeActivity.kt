/*
 * Lets the user reset the passcode by typing the saved recovery email. The stored value is read on
 * each submit, and the typed text is trimmed and compared without regard to case. On a match the
 * passcode screen opens in change mode and this screen closes.
 */
package com.bramerel.vault.video.hider.activity

import android.content.Intent
import android.os.Bundle
import android.preference.PreferenceManager
import android.view.View
import android.widget.EditText
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.bramerel.vault.video.hider.R

/**
 * Recovery by question: the user types the recovery address saved as "regEmail"; a match opens
 * the passcode screen to create a new passcode.
 */
class ForgetPasscodeActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_forget_passcode)
        val prefs = PreferenceManager.getDefaultSharedPreferences(this)
        val answer = findViewById<EditText>(R.id.edt_answer)
        findViewById<View>(R.id.btn_submit).setOnClickListener {
            // This is read at click time, so it picks up an address saved after the screen opened.
            val regEmail = prefs.getString("regEmail", "")!!
            val typed = answer.text.toString().trim()
            if (regEmail.isNotEmpty() && typed.equals(regEmail, ignoreCase = true)) {
                startActivity(Intent(this, PasscodeActivity::class.java).putExtra("ChangePasscode", true))
                finish()
            } else {
                Toast.makeText(this, getString(R.string.wrong_recovery_email), Toast.LENGTH_SHORT).show()
            }
        }
    }
}
