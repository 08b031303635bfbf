/*
 * Shows a numeric keypad lock screen that either checks the stored four-digit passcode or, when
 * none is stored or a change is requested, collects a new one twice and saves it. onCreate first
 * decides whether to leave at once, then wires the buttons: digits append to txt_answer, done
 * compares or saves, and the forgot link opens a chain of recovery dialogs. The Passcode field
 * drives the done logic: null means create mode, and Passcode1 holds the first entry until it is
 * confirmed. onResume may start fingerprint authentication through Reprint, and onPause cancels
 * it. Email recovery posts the stored address and passcode to a URL from string resources through
 * the nested RequestTask.
 */
package com.bramerel.vault.video.hider.activity

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.AsyncTask
import android.os.Bundle
import android.preference.PreferenceManager
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Log
import android.util.Patterns
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.example.app.ads.helper.adaptive.banner.BannerAdSize
import com.example.app.ads.helper.adaptive.banner.BannerHelper
import com.github.ajalt.reprint.core.AuthenticationFailureReason
import com.github.ajalt.reprint.core.AuthenticationListener
import com.github.ajalt.reprint.core.Reprint
import com.google.android.material.snackbar.Snackbar
import com.bramerel.vault.video.hider.HomeWatcher
import com.bramerel.vault.video.hider.R
import com.bramerel.vault.video.hider.RemoveAds
import com.bramerel.vault.video.hider.utils.NetworkUtility
import com.bramerel.vault.video.hider.utils.Preferences

import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder

class PasscodeActivity : AppCompatActivity() {

    var txt_answer: TextView? = null
    var txt_passcode_text: TextView? = null
    var txtForgetPassword: TextView? = null
    var btn_calc_1: TextView? = null
    var btn_calc_2: TextView? = null
    var btn_calc_3: TextView? = null
    var btn_calc_4: TextView? = null
    var btn_calc_5: TextView? = null
    var btn_calc_6: TextView? = null
    var btn_calc_7: TextView? = null
    var btn_calc_8: TextView? = null
    var btn_calc_9: TextView? = null
    var btn_calc_0: TextView? = null
    var btn_calc_done: ImageView? = null
    var btn_calc_clear: ImageView? = null
    /**
     * Set from Preferences in onCreate before any click can read it. Null switches the done button
     * into create-and-confirm mode, and ChangePasscode forces it to null so that an existing code
     * is replaced.
     */
    var Passcode: String? = ""
    /**
     * First entry in create mode. It stays null until the first done press, and after that every
     * press must match it.
     */
    var Passcode1: String? = null
    /**
     * Read from Preferences in onCreate and checked in onResume, together with ChangePasscode, to
     * decide whether fingerprint authentication starts.
     */
    var UseFingerpring: Boolean = false
    /**
     * Maximum number of digits. Digit buttons stop appending at this length, and in create mode
     * done is enabled only at exactly this length.
     */
    var limit = 4

    var prefs: SharedPreferences? = null
    var edit: SharedPreferences.Editor? = null
    var recoveryView: View? = null
    var recoveryViewDisplayEmail: View? = null
    var recoveryViewDisplayEmailEmpty: View? = null
    var dialogRecovery: Dialog? = null
    var dialogRecoveryDisplayEmail: Dialog? = null
    var dialogRecoveryDisplayEmailEmpty: Dialog? = null

    var googleAdsLayout: RelativeLayout? = null
    var facebookAdsLayout: RelativeLayout? = null
    var parentAdsContainer: RelativeLayout? = null

    /**
     * Created on first use, which happens only inside displayAds when ads have not been removed.
     */
    private val mBanner by lazy {
        BannerHelper(this@PasscodeActivity)
    }

    /**
     * Set from the launching intent's extras in onCreate, and false when the intent carries no
     * extras.
     */
    var isFromApplication = false
    var mainLayout: RelativeLayout? = null
    var mHomeWatcher: HomeWatcher? = null

    /**
     * True only when the launching intent asks for it. It skips the pattern redirect and the
     * fingerprint prompt, clears Passcode, and lets back press behave normally.
     */
    var ChangePasscode = false

    /**
     * Binds the keypad views. It must run after setContentView, because before that findViewById
     * returns null and the later !! calls would throw.
     */
    private fun setupview() {
        txt_answer = findViewById(R.id.txt_answer)
        txt_passcode_text = findViewById(R.id.txt_passcode_text)
        txtForgetPassword = findViewById(R.id.txtForgetPassword)
        btn_calc_1 = findViewById(R.id.btn_calc_1)
        btn_calc_2 = findViewById(R.id.btn_calc_2)
        btn_calc_3 = findViewById(R.id.btn_calc_3)
        btn_calc_4 = findViewById(R.id.btn_calc_4)
        btn_calc_5 = findViewById(R.id.btn_calc_5)
        btn_calc_6 = findViewById(R.id.btn_calc_6)
        btn_calc_7 = findViewById(R.id.btn_calc_7)
        btn_calc_8 = findViewById(R.id.btn_calc_8)
        btn_calc_9 = findViewById(R.id.btn_calc_9)
        btn_calc_0 = findViewById(R.id.btn_calc_0)
        btn_calc_done = findViewById(R.id.btn_calc_done)
        btn_calc_clear = findViewById(R.id.btn_calc_clear)
    }

    /**
     * requestWindowFeature must run before any content view is set, so the window setup comes
     * before super.onCreate and setContentView.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        this.window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )

        super.onCreate(savedInstanceState)
        prefs = PreferenceManager.getDefaultSharedPreferences(this)
        edit = prefs!!.edit()

        // Keeps this instance in the companion so that other code can reach it without a reference
        // being passed in.
        Companion.reference = this
        System.gc()

        // intent.extras!! throws when the intent carries no extras, and the catch turns that case
        // into false.
        try {
            isFromApplication = intent.extras!!.getBoolean("isFromApplication")
        } catch (e: Exception) {
            e.printStackTrace()
            isFromApplication = false
        }

        // Unless the intent carries oyeSetFirst, a missing KEY_INITIAL_PASSWORD flag sends the
        // user to MainActivity in a fresh task. finish() does not return from onCreate, so the
        // setup below still runs on the finishing activity.
        if (!intent.getBooleanExtra("oyeSetFirst", false)) {
            if (!prefs!!.getBoolean(MainActivity.KEY_INITIAL_PASSWORD, false)) {
                val i = Intent(applicationContext, MainActivity::class.java)
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                startActivity(i)
                finish()
            }
        }

        // The hasExtra check leaves ChangePasscode false when the extra is absent.
        if (intent.hasExtra("ChangePasscode")) {
            ChangePasscode = intent.getBooleanExtra("ChangePasscode", false)
        }
        // The pattern lock is used only when it is switched on and a pattern is stored.
        val patternLock = prefs!!.getBoolean("patternUse", false) && prefs!!.getBoolean("pattern_status", false)
        // Hands off to the pattern screen only when no passcode change is asked for, the caller is
        // not PatternLockActivity, and compulsory is unset. Example: patternUse and pattern_status
        // both true with no extras starts PatternLockActivity and finishes this screen.
        if (!ChangePasscode && !intent.getBooleanExtra("fromPatternActivity", false)) {
            if (patternLock) {
                if (!intent.getBooleanExtra("compulsory", false)) {
                    startActivity(
                        Intent(applicationContext, PatternLockActivity::class.java)
                    )
                    finish()
                }
            }
        }
        setContentView(R.layout.activity_passcode)
        mainLayout = findViewById(R.id.mainLayout)
        // The home key closes the lock screen, so that the app is locked again when it comes back.
        mHomeWatcher = HomeWatcher(this)
        mHomeWatcher!!.setOnHomePressedListener(object : HomeWatcher.OnHomePressedListener {
            override fun onHomePressed() {
                finish()
            }

            override fun onHomeLongPressed() {}
        })
        // Listening starts here and is stopped in onDestroy. Each call to one needs the other.
        mHomeWatcher!!.startWatch()
        setupview()
        parentAdsContainer = findViewById(R.id.parentAdsContainer)
        googleAdsLayout = findViewById(R.id.googleAdsLayout)
        facebookAdsLayout = findViewById(R.id.facebookAdsLayout)
        // Ads load only when a network is available. Otherwise a short snackbar is shown on
        // mainLayout, and the ad container keeps its layout state.
        if (NetworkUtility.isNetworkAvailable(this@PasscodeActivity)) {
            displayAds()
        } else {
            val snackbar = Snackbar.make(mainLayout!!, getString(R.string.no_internet), Snackbar.LENGTH_SHORT)
            snackbar.show()
        }

        // The pattern link is hidden by default. It is shown below only when a passcode exists and
        // the pattern lock is active.
        findViewById<View>(R.id.moveToPatternActivity).visibility = View.GONE
        findViewById<View>(R.id.moveToPatternActivity).setOnClickListener {
            startActivity(Intent(applicationContext, PatternLockActivity::class.java))
            finish()
        }

        UseFingerpring = Preferences.usefingerprint(this@PasscodeActivity)
        Passcode = Preferences.getpasscode(this@PasscodeActivity)
        txt_answer!!.text = ""

        // A null stored passcode means first setup, so the label asks the user to create one.
        if (Passcode == null) {
            findViewById<View>(R.id.moveToPatternActivity).visibility = View.GONE
            txt_passcode_text!!.visibility = View.VISIBLE
            txt_passcode_text!!.text = "Create a 4-digit passcode"
        } else if (patternLock) {
            findViewById<View>(R.id.moveToPatternActivity).visibility = View.VISIBLE
        }

        // This runs after the check above, so it overrides it. Passcode is nulled even when one is
        // stored, which sends done through the create-and-confirm path, and on a match the new
        // code is saved and the screen finishes back to its caller.
        if (ChangePasscode) {
            Passcode = null
            txt_passcode_text!!.visibility = View.VISIBLE
            txt_passcode_text!!.text = "Create a new 4-digit passcode"
            findViewById<View>(R.id.moveToPatternActivity).visibility = View.GONE
        }

        // Only afterTextChanged does work, and only in create mode.
        txt_answer!!.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable) {
                if (Passcode == null) {
                    // Example: "123" disables done and "1234" enables it. In verify mode the
                    // enabled state is never changed here.
                    btn_calc_done!!.isEnabled = s.length == limit
                }
            }
        })

        // Each digit button appends its digit only while the field holds fewer than limit
        // characters. Example: "123" becomes "1234" on a press of 4, and any further press leaves
        // it unchanged.
        btn_calc_1!!.setOnClickListener(View.OnClickListener {
            val s = txt_answer!!.text.toString()

            if (s.length < limit) {
                txt_answer!!.text = s + "1"
            }
        })
        btn_calc_2!!.setOnClickListener(View.OnClickListener {
            val s = txt_answer!!.text.toString()

            if (s.length < limit) {
                txt_answer!!.text = s + "2"
            }
        })
        btn_calc_3!!.setOnClickListener(View.OnClickListener {
            val s = txt_answer!!.text.toString()

            if (s.length < limit) {
                txt_answer!!.text = s + "3"
            }
        })
        btn_calc_4!!.setOnClickListener(View.OnClickListener {
            val s = txt_answer!!.text.toString()

            if (s.length < limit) {
                txt_answer!!.text = s + "4"
            }
        })
        btn_calc_5!!.setOnClickListener(View.OnClickListener {
            val s = txt_answer!!.text.toString()

            if (s.length < limit) {
                txt_answer!!.text = s + "5"
            }
        })
        btn_calc_6!!.setOnClickListener(View.OnClickListener {
            val s = txt_answer!!.text.toString()

            if (s.length < limit) {
                txt_answer!!.text = s + "6"
            }
        })
        btn_calc_7!!.setOnClickListener(View.OnClickListener {
            val s = txt_answer!!.text.toString()

            if (s.length < limit) {
                txt_answer!!.text = s + "7"
            }
        })
        btn_calc_8!!.setOnClickListener(View.OnClickListener {
            val s = txt_answer!!.text.toString()

            if (s.length < limit) {
                txt_answer!!.text = s + "8"
            }
        })
        btn_calc_9!!.setOnClickListener(View.OnClickListener {
            val s = txt_answer!!.text.toString()

            if (s.length < limit) {
                txt_answer!!.text = s + "9"
            }
        })
        btn_calc_0!!.setOnClickListener(View.OnClickListener {
            val s = txt_answer!!.text.toString()

            if (s.length < limit) {
                txt_answer!!.text = s + "0"
            }
        })
        // An empty field only shows a toast. Otherwise the action depends on whether Passcode is
        // null (create mode) or set (verify mode).
        btn_calc_done!!.setOnClickListener {
            val s = txt_answer!!.text.toString()
            if (s.isEmpty()) {
                Toast.makeText(this@PasscodeActivity, "Enter 4 digit password", Toast.LENGTH_SHORT)
                    .show()
            } else {
                // In create mode the first press stores the entry and clears the field for
                // confirmation. The second press compares the new entry with the stored one.
                if (Passcode == null) {
                    if (Passcode1 == null) {
                        Passcode1 = s
                        txt_passcode_text!!.text = "Confirm passcode"
                        txt_answer!!.text = ""
                    } else {
                        // ignoreCase makes no difference for digit strings, so a match means the
                        // same digits in the same order.
                        if (Passcode1.equals(s, ignoreCase = true)) {

                            // When changing the passcode, the new code is saved and the screen
                            // finishes back to the caller. On first setup KEY_INITIAL_PASSWORD is
                            // also set, so later launches skip the redirect in onCreate, and
                            // MainActivity is opened.
                            if (ChangePasscode) {
                                Preferences.savepasscode(applicationContext, Passcode1)
                                finish()
                            } else {
                                Preferences.savepasscode(applicationContext, Passcode1)
                                Log.e("whatt", " 11111111111 ------------| MainActivity ------------ ")
                                // commit writes the flag synchronously, so it is stored before
                                // MainActivity starts.
                                edit!!.putBoolean(MainActivity.KEY_INITIAL_PASSWORD, true).commit()
                                val i = Intent(applicationContext, MainActivity::class.java)
                                startActivity(i)
                                finish()
                            }

                        } else {
                            // On a mismatch only the field is cleared. Passcode1 is kept, so the
                            // next entry must again match the first one.
                            Toast.makeText(
                                applicationContext,
                                "Passcode does not match.",
                                Toast.LENGTH_SHORT
                            ).show()
                            txt_answer!!.text = ""
                        }
                    }
                } else {
                    // In verify mode, input equal to the stored passcode opens MainActivity and
                    // closes the lock. Any other input clears the field and shows a toast.
                    if (s.equals("", ignoreCase = true)) {
                    } else if (s.equals(Passcode, ignoreCase = true)) {
                        Log.e("whatt", " 22222222222 ------------| MainActivity ------------ ")
                        val i = Intent(applicationContext, MainActivity::class.java)
                        startActivity(i)
                        finish()
                    } else {
                        txt_answer!!.text = ""
                        Toast.makeText(
                            applicationContext,
                            "Please enter right password",
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                }
            }
        }
        // Clears every digit at once. There is no single-digit delete.
        btn_calc_clear!!.setOnClickListener { txt_answer!!.text = "" }

        txtForgetPassword!!.setOnClickListener {
            ChooseRecoveryOption()
        }
    }

    /**
     * Builds a new dialog on every call. Exceptions during inflation or setup are swallowed, and
     * then nothing is shown.
     */
    fun ChooseRecoveryOption() {
        try {
            recoveryView = layoutInflater.inflate(R.layout.layout_recovery_dialog, null)

            dialogRecovery =
                Dialog(this@PasscodeActivity, android.R.style.Theme_Material_Light_Dialog_NoActionBar)
            if (!dialogRecovery!!.isShowing) {
                val byEmail = recoveryView!!.findViewById<RelativeLayout>(R.id.byEmail)
                byEmail.setOnClickListener {
                    dialogRecovery!!.dismiss()
                    // A stored regEmail shorter than two characters, including the empty default,
                    // counts as none and only shows a toast. Otherwise the confirmation dialog
                    // opens.
                    val existEmail = prefs!!.getString("regEmail", "")
                    if (existEmail!!.length < 2) {
                        Toast.makeText(this@PasscodeActivity, R.string.no_recovery_email, Toast.LENGTH_LONG).show()
                    } else {
                        DisplayEmail()
                    }
                }

                // The security-question path hands off to ForgetPasscodeActivity and finishes this
                // screen.
                val bySecurityQuestion = recoveryView!!.findViewById<RelativeLayout>(R.id.bySecurityQuestion)
                bySecurityQuestion.setOnClickListener {
                    dialogRecovery!!.dismiss()

                    val i = Intent(applicationContext, ForgetPasscodeActivity::class.java)
                    startActivity(i)
                    finish()

                }

                dialogRecovery!!.setContentView(recoveryView!!)
                dialogRecovery!!.setCancelable(true)
                dialogRecovery!!.show()
                dialogRecovery!!.setOnCancelListener {
                    dialogRecovery!!.dismiss()
                }

            }
        } catch (e: Exception) {
        }
    }

    /**
     * Shows the stored regEmail. The send button dismisses the dialog only when a network is
     * available, so when offline the dialog stays open with a toast.
     */
    fun DisplayEmail() {
        try {
            recoveryViewDisplayEmail = layoutInflater.inflate(R.layout.layout_display_email, null)
            dialogRecoveryDisplayEmail =
                Dialog(
                        this@PasscodeActivity,
                        android.R.style.Theme_Material_Light_Dialog_NoActionBar
                        )
            if (!dialogRecoveryDisplayEmail!!.isShowing) {
                val actualEmail = recoveryViewDisplayEmail!!.findViewById<TextView>(R.id.actualEmail)
                actualEmail.text = prefs!!.getString("regEmail", "")

                val sendMailFinally = recoveryViewDisplayEmail!!.findViewById<RelativeLayout>(R.id.sendMailFinally)
                sendMailFinally.setOnClickListener {
                    if (NetworkUtility.isNetworkAvailable(applicationContext)) {
                        dialogRecoveryDisplayEmail!!.dismiss()
                        forwardMail()
                    } else {
                        Toast.makeText(
                            applicationContext,
                            "Please Check Your Internet Connection !",
                            Toast.LENGTH_LONG
                        ).show()
                    }
                }




                // Display details
                dialogRecoveryDisplayEmail!!.setContentView(recoveryViewDisplayEmail!!)
                dialogRecoveryDisplayEmail!!.setCancelable(true)
                dialogRecoveryDisplayEmail!!.show()
                dialogRecoveryDisplayEmail!!.setOnCancelListener { dialogRecoveryDisplayEmail!!.dismiss() }

            }
        } catch (e: Exception) {
        }
    }

    /**
     * Lets the user type an address. An empty entry or an address that fails isValidEmail only
     * shows a toast. A valid address is written to regEmail with commit before forwardMail runs,
     * because forwardMail reads the address back from prefs.
     */
    fun EmptyEmail() {
        try {
            recoveryViewDisplayEmailEmpty = layoutInflater.inflate(R.layout.layout_input_email, null)
            dialogRecoveryDisplayEmailEmpty =
                Dialog(
                        this@PasscodeActivity,
                        android.R.style.Theme_Material_Light_Dialog_NoActionBar
                        )
            if (!dialogRecoveryDisplayEmailEmpty!!.isShowing) {
                val input = recoveryViewDisplayEmailEmpty!!.findViewById<EditText>(R.id.input)

                val sendMailFinally = recoveryViewDisplayEmailEmpty!!.findViewById<RelativeLayout>(R.id.sendMailFinally)
                sendMailFinally.setOnClickListener {
                    val pass = input.text.toString()
                    if (TextUtils.isEmpty(pass)) {
                        Toast.makeText(this@PasscodeActivity, "Enter email address", Toast.LENGTH_SHORT).show()
                    } else if (isValidEmail(pass)) {
                        if (NetworkUtility.isNetworkAvailable(applicationContext)) {
                            dialogRecoveryDisplayEmailEmpty!!.dismiss()
                            edit!!.putString("regEmail", pass)
                            edit!!.commit()
                            forwardMail()
                        } else {
                            Toast.makeText(
                                applicationContext,
                                "Please Check Your Internet Connection !",
                                Toast.LENGTH_LONG
                            ).show()
                        }
                    } else {
                        Toast.makeText(this@PasscodeActivity, "Invalid email address", Toast.LENGTH_SHORT).show()
                    }
                }



                // Display details
                dialogRecoveryDisplayEmailEmpty!!.setContentView(recoveryViewDisplayEmailEmpty!!)
                dialogRecoveryDisplayEmailEmpty!!.setCancelable(true)
                dialogRecoveryDisplayEmailEmpty!!.show()
                dialogRecoveryDisplayEmailEmpty!!.setOnCancelListener { dialogRecoveryDisplayEmailEmpty!!.dismiss() }

            }
        } catch (e: Exception) {
        }
    }

    /**
     * The first status call only feeds a log line, and its errors are logged. The second call
     * decides the outcome: a purchased no-ads state hides the whole container, and otherwise an
     * adaptive banner loads into appbannerview.
     */
    fun displayAds() {
        Log.e("typeAd", " displayingAds() priorityWise------------- ")
        try {
            Log.e("typeAd", " isStatusInAppPurchaseNoAds()------------- " + RemoveAds.isStatusInAppPurchaseNoAds(this))
        } catch (e: Exception) {
            Log.e("typeAd", "-----sError--------" + e.message)
        }

        if (!RemoveAds.isStatusInAppPurchaseNoAds(this)) {
            mBanner.loadBanner(BannerAdSize.ADAPTIVE_BANNER,findViewById(R.id.appbannerview))
        } else {
            parentAdsContainer!!.visibility = View.GONE
        }
    }

    fun forwardMail() {
        RequestTask(this@PasscodeActivity).execute(getString(R.string.forgot_password_url), "email=" + URLEncoder.encode(prefs!!.getString("regEmail", ""), "UTF-8") + "&password=" + Passcode)
    }

    /**
     * An AsyncTask, so doInBackground runs off the main thread while onPreExecute and
     * onPostExecute run on it. act is kept only to show toasts.
     */
    class RequestTask(var act: Context) : AsyncTask<String, String, String>() {

        override fun onPreExecute() {
            Toast.makeText(act, "Sending mail..", Toast.LENGTH_LONG).show()
            super.onPreExecute()
        }

        /**
         * uri[0] is the target URL and uri[1] is the request body. Any exception leaves the result
         * null.
         */
        override fun doInBackground(vararg uri: String): String? {
            var responseString: String? = null
            var urlConnection: HttpURLConnection? = null
            try {
                val url = URL(uri[0])
                urlConnection = url.openConnection() as HttpURLConnection
                urlConnection.requestMethod = "POST"
                // doOutput must be true before the output stream can be used to send a body.
                urlConnection.doOutput = true
                urlConnection.connect()
                urlConnection.outputStream.use { it.write(uri[1].toByteArray()) }
                val responseCode = urlConnection.responseCode
                // Any 2xx or 3xx code yields a fixed success message and the response body is not
                // read. Other codes yield the error stream's text, or null when there is no error
                // stream.
                if (responseCode in 200..399) {
                    val responseBody = "password has been sent. you will receive your mail soon."
                    responseString = responseBody
                } else {
                    responseString = urlConnection.errorStream?.bufferedReader()?.use { it.readText() }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                // Runs on success and failure alike, so the connection is always released.
                urlConnection?.disconnect()
            }
            return responseString
        }

        override fun onPostExecute(result: String?) {
            super.onPostExecute(result)
            // Null, meaning an exception or a missing error stream, gives a generic failure toast.
            // Any other string is shown as it is.
            if (result == null) {
                Toast.makeText(act, "Failed. check your internet connection.", Toast.LENGTH_LONG).show()
            } else {
                Toast.makeText(act, "" + result, Toast.LENGTH_LONG).show()
            }
        }
    }

    /**
     * With oyeSetFirst set, both MainActivity's stored reference and this screen are finished.
     * Otherwise, outside a passcode change, the user is sent to the home screen without finishing,
     * so the lock stays in place. During a change, back works normally.
     */
    override fun onBackPressed() {
        if (intent.getBooleanExtra("oyeSetFirst", false)) {
            Log.e("checkHome", "------------ onBackPressed ASAP  ------------------")
            MainActivity.reference?.finish()
            finish()
        } else {
            if (!ChangePasscode) {
                val startMain = Intent(Intent.ACTION_MAIN)
                startMain.addCategory(Intent.CATEGORY_HOME)
                startMain.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                startActivity(startMain)
            } else {
                super.onBackPressed()
            }
        }
    }

    /**
     * Cancels any fingerprint scan while the screen is not in front. onResume starts a new one.
     */
    override fun onPause() {
        Reprint.cancelAuthentication()
        super.onPause()
    }

    override fun onDestroy() {
        mHomeWatcher?.stopWatch()
        super.onDestroy()
    }

    /**
     * Runs on every resume, so fingerprint authentication restarts each time the screen returns.
     * Success opens MainActivity. Failures are ignored, and the keypad stays usable.
     */
    override fun onResume() {
        super.onResume()

        if (UseFingerpring && !ChangePasscode) {
            Reprint.initialize(this)
            Reprint.authenticate(object : AuthenticationListener {
                override fun onSuccess(moduleTag: Int) {
                    val i = Intent(applicationContext, MainActivity::class.java)
                    startActivity(i)
                    finish()
                }

                override fun onFailure(
                        failureReason: AuthenticationFailureReason,
                        fatal: Boolean,
                        errorMessage: CharSequence,
                        moduleTag: Int,
                        errorCode: Int
                ) {

                }
            })
        }
    }

    companion object {
        /**
         * Holds the instance set in the most recent onCreate. It is not cleared in onDestroy.
         */
        var reference: PasscodeActivity? = null

        fun isValidEmail(target: CharSequence?): Boolean {
            return !TextUtils.isEmpty(target) && Patterns.EMAIL_ADDRESS.matcher(target).matches()
        }
    }
}
