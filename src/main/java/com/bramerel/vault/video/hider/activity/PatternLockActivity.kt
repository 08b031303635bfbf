/*
 * Shows a lock screen that opens MainActivity when the drawn pattern equals the stored pattern
 * string, or when Reprint fingerprint authentication succeeds if Preferences enables it. onCreate
 * reads the stored passcode, pattern and flags from default SharedPreferences, binds the layout
 * and starts ad status requests. onResume sets up the PatternView on every resume and registers
 * this activity as its listener, so onPatternDetected runs after each drawn pattern. Recovery runs
 * from ChooseRecoveryOption through DisplayEmail to forwardMail, which posts the registered email
 * and stored passcode through RequestTask. The companion keeps a static reference to the live
 * instance.
 */
package com.bramerel.vault.video.hider.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Color
import android.graphics.Typeface
import android.os.AsyncTask
import android.os.Bundle
import android.os.Vibrator
import android.preference.PreferenceManager
import android.text.TextUtils
import android.util.DisplayMetrics
import android.util.Log
import android.util.Patterns
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import com.example.app.ads.helper.adaptive.banner.BannerAdSize
import com.example.app.ads.helper.adaptive.banner.BannerHelper
import com.github.ajalt.reprint.core.AuthenticationFailureReason
import com.github.ajalt.reprint.core.AuthenticationListener
import com.github.ajalt.reprint.core.Reprint
import com.google.android.material.snackbar.Snackbar
import com.bramerel.vault.video.hider.R
import com.bramerel.vault.video.hider.RemoveAds
import com.bramerel.vault.video.hider.patternViewState.PatternView
import com.bramerel.vault.video.hider.utils.AdsUtils
import com.bramerel.vault.video.hider.utils.NetworkUtility
import com.bramerel.vault.video.hider.utils.Preferences

import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder

@SuppressLint("InlinedApi")

class PatternLockActivity : Activity(), PatternView.OnPatternDetectedListener {


    /**
     * Lazy, so the helper is built on first use in displayAds, after the activity is created.
     */
    private val mBanner: BannerHelper by lazy { BannerHelper(this@PatternLockActivity) }
    /**
     * prefs and edit are assigned in onCreate, and the dialogs and forwardMail dereference them
     * with !!, so none of those may run before onCreate.
     */
    var prefs: SharedPreferences? = null
    var edit: SharedPreferences.Editor? = null
    /**
     * Filled from Preferences.getpasscode in onCreate; forwardMail sends it as the password field.
     */
    var Passcode = ""
    var objectRemoveAds: RemoveAds? = null

    /**
     * Offers two recovery routes in a freshly inflated dialog. Any exception while building or
     * showing it is swallowed, so the lock screen stays up unchanged.
     */
    fun ChooseRecoveryOption() {
        try {
            recoveryView = layoutInflater.inflate(R.layout.layout_recovery_dialog, null)
            dialogRecovery = Dialog(
                this,
                android.R.style.Theme_Material_Light_Dialog_NoActionBar
            )
            if (dialogRecovery!!.isShowing) return
            recoveryView!!.findViewById<RelativeLayout>(R.id.byEmail)
                .setOnClickListener {
                    dialogRecovery!!.dismiss()
                    val emailCheck = prefs!!.getString("regEmail", "")!!
                    // A stored email shorter than 2 characters, including the "" default, counts
                    // as none registered and only shows a toast.
                    if (emailCheck.length < 2) {
                        Toast.makeText(this, R.string.no_recovery_email, Toast.LENGTH_LONG).show()
                    } else {
                        DisplayEmail()
                    }
                }
            recoveryView!!.findViewById<RelativeLayout>(R.id.bySecurityQuestion)
                .setOnClickListener {
                    dialogRecovery!!.dismiss()
                    startActivity(
                        Intent(
                            applicationContext,
                            ForgetPasscodeActivity::class.java
                        )
                    )
                    // Finishing here means backing out of ForgetPasscodeActivity does not return
                    // to this lock screen.
                    finish()
                }
            dialogRecovery!!.setContentView(recoveryView!!)
            dialogRecovery!!.setCancelable(true)
            dialogRecovery!!.show()
            dialogRecovery!!.setOnCancelListener { dialogRecovery!!.dismiss() }
        } catch (e: Exception) {
        }
    }

    var recoveryView: View? = null
    var recoveryViewDisplayEmail: View? = null
    var recoveryViewDisplayEmailEmpty: View? = null
    var dialogRecovery: Dialog? = null
    var dialogRecoveryDisplayEmail: Dialog? = null
    var dialogRecoveryDisplayEmailEmpty: Dialog? = null
    /**
     * Shows the registered address and sends it on tap. Without a network the dialog stays open,
     * so the user can retry after reconnecting.
     */
    fun DisplayEmail() {
        try {
            recoveryViewDisplayEmail =
                layoutInflater.inflate(R.layout.layout_display_email, null)
            dialogRecoveryDisplayEmail = Dialog(
                this,
                android.R.style.Theme_Material_Light_Dialog_NoActionBar
            )
            if (dialogRecoveryDisplayEmail!!.isShowing) return
            val regEmailDisplay =
                recoveryViewDisplayEmail!!.findViewById<TextView>(R.id.actualEmail)
            regEmailDisplay.text = prefs!!.getString("regEmail", "")
            recoveryViewDisplayEmail!!.findViewById<RelativeLayout>(R.id.sendMailFinally)
                .setOnClickListener {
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
            dialogRecoveryDisplayEmail!!.setContentView(recoveryViewDisplayEmail!!)
            dialogRecoveryDisplayEmail!!.setCancelable(true)
            dialogRecoveryDisplayEmail!!.show()
            dialogRecoveryDisplayEmail!!.setOnCancelListener {
                dialogRecoveryDisplayEmail!!.dismiss()
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Checks the typed address in order: empty, then format via isValidEmail, then network. Only
     * after all three pass is it saved and mailed.
     */
    fun EmptyEmail() {
        try {
            recoveryViewDisplayEmailEmpty =
                layoutInflater.inflate(R.layout.layout_input_email, null)
            dialogRecoveryDisplayEmailEmpty = Dialog(
                this,
                android.R.style.Theme_Material_Light_Dialog_NoActionBar
            )
            if (dialogRecoveryDisplayEmailEmpty!!.isShowing) return
            val editText = recoveryViewDisplayEmailEmpty!!.findViewById<EditText>(R.id.input)
            recoveryViewDisplayEmailEmpty!!.findViewById<RelativeLayout>(R.id.sendMailFinally)
                .setOnClickListener {
                    val emailStr = editText.text.toString()
                    if (TextUtils.isEmpty(emailStr)) {
                        Toast.makeText(this, "Enter email address", Toast.LENGTH_SHORT).show()
                    } else if (isValidEmail(emailStr)) {
                        if (NetworkUtility.isNetworkAvailable(applicationContext)) {
                            dialogRecoveryDisplayEmailEmpty!!.dismiss()
                            edit!!.putString("regEmail", emailStr)
                            // commit writes synchronously, and forwardMail reads regEmail back
                            // from prefs right after, so the new address must already be stored.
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
                        Toast.makeText(this, "Invalid email address", Toast.LENGTH_SHORT).show()
                    }
                }
            dialogRecoveryDisplayEmailEmpty!!.setContentView(recoveryViewDisplayEmailEmpty!!)
            dialogRecoveryDisplayEmailEmpty!!.setCancelable(true)
            dialogRecoveryDisplayEmailEmpty!!.show()
            dialogRecoveryDisplayEmailEmpty!!.setOnCancelListener {
                dialogRecoveryDisplayEmailEmpty!!.dismiss()
            }
        } catch (e: Exception) {
        }
    }


    var googleAdsLayout: RelativeLayout? = null
    var facebookAdsLayout: RelativeLayout? = null
    var parentAdsContainer: RelativeLayout? = null
    var mainLayout: RelativeLayout? = null
    /**
     * When the no-ads purchase status is set, no banner is requested and the whole ad container is
     * hidden.
     */
    fun displayAds() {
        Log.e("typeAd", " displayingAds() priorityWise------------- ")
        if (!RemoveAds.isStatusInAppPurchaseNoAds(this@PatternLockActivity)) {
            mBanner.loadBanner(BannerAdSize.ADAPTIVE_BANNER, findViewById<FrameLayout>(R.id.appbannerview))
        } else {
            parentAdsContainer!!.visibility = View.GONE
        }
    }

    fun forwardMail() {
        RequestTask(this).execute(
            getString(R.string.forgot_password_url), "email=" + URLEncoder.encode(
                prefs!!.getString(
                    "regEmail",
                    ""
                ).toString(), "UTF-8"
            ) + "&password=" + URLEncoder.encode(Passcode, "UTF-8")
        )
    }

    /**
     * Takes two parameters: index 0 is the URL and index 1 is the request body. Results and errors
     * are reported only as toasts on the given context.
     */
    class RequestTask(// sending data to web page
        var act: Context
    ) : AsyncTask<String?, String?, String?>() {
        override fun onPreExecute() {
            Toast.makeText(act, "Sending mail..", Toast.LENGTH_LONG).show()
            super.onPreExecute()
        }

        /**
         * Returns a fixed success message for status 200 to 399 and the error stream text
         * otherwise. It returns null when there is no error stream or when any exception occurs.
         */
        override fun doInBackground(vararg uri: String?): String? {
            var responseString: String? = null
            var connection: HttpURLConnection? = null
            try {
                connection = URL(uri[0]).openConnection() as HttpURLConnection
                connection.requestMethod = "POST"
                connection.doOutput = true
                connection.connect()
                // use closes the output stream after writing, before the response code is read.
                connection.outputStream.use { it.write(uri[1]!!.toByteArray()) }
                val statusCode = connection.responseCode
                responseString = if (statusCode in 200..399) {
                    "password has been sent. you will receive your mail soon."
                } else {
                    connection.errorStream?.bufferedReader()?.use { it.readText() }
                }
                connection.disconnect()
            } catch (e: Exception) {
                e.printStackTrace()
                connection?.disconnect()
            }
            return responseString
        }

        /**
         * A null result shows a generic failure toast. Any other string, including server error
         * text, is shown as is.
         */
        override fun onPostExecute(result: String?) {
            super.onPostExecute(result)
            if (result == null) {
                Toast.makeText(act, "Failed. check your internet connection.", Toast.LENGTH_LONG)
                    .show()
                return
            }
            Toast.makeText(act, "" + result, Toast.LENGTH_LONG).show()
        }
    }


    /**
     * Starts the launcher home screen instead of the default finish, so this activity stays alive
     * under the launcher.
     */
    override fun onBackPressed() {
        val startMain = Intent(Intent.ACTION_MAIN)
        startMain.addCategory(Intent.CATEGORY_HOME)
        startMain.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        startActivity(startMain)
    }

    /**
     * The soft input mode and requestWindowFeature are set before setContentView, because window
     * features cannot be requested after content is added.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        super.onCreate(savedInstanceState)
        prefs = PreferenceManager.getDefaultSharedPreferences(this)
        edit = prefs!!.edit()
        objectRemoveAds = RemoveAds(this)
        mSharedPreference = PreferenceManager.getDefaultSharedPreferences(applicationContext)
        mEditor = mSharedPreference!!.edit()
        reference = this
        UseFingerpring = Preferences.usefingerprint(this@PatternLockActivity)
        // !! throws if Preferences returns no passcode, which stops onCreate.
        Passcode = Preferences.getpasscode(this@PatternLockActivity)!!
        // When no pattern is saved, the default "0000" is only 4 characters. onPatternDetected
        // requires more than 23 characters, so that default can never unlock.
        PatternCode = mSharedPreference!!.getString("patternString", "0000")
        Log.e("PatternCode", "PatternCode PatternLockActivity------------------/")

        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.statusBarColor = Color.TRANSPARENT

        layoutId = R.layout.layout_pattern_lock
        setContentView(R.layout.layout_pattern_lock)

        /**
         * Init Layout and load ads
         */
        mainLayout = findViewById(R.id.rll_main)
        parentAdsContainer = findViewById(R.id.parentAdsContainer)
        googleAdsLayout = findViewById(R.id.googleAdsLayout)
        googleAdsLayout!!.visibility = View.GONE
        facebookAdsLayout = findViewById(R.id.facebookAdsLayout)
        facebookAdsLayout!!.visibility = View.GONE

        // Ad status requests and the banner run only when a network is available. Otherwise a
        // short snackbar appears on the main layout.
        if (NetworkUtility.isNetworkAvailable(this)) {
            AdsUtils.getAdsStatusSmallBanner(this, "pattern").execute()
            AdsUtils.getAdsStatusFromServerRewardVideo(this).execute()
            AdsUtils.getAdsStatusFromServerInterstial(this).execute()
            displayAds()
        } else {
            val snackbar = Snackbar
                .make(
                    mainLayout!!, getString(R.string.no_internet),
                    Snackbar.LENGTH_SHORT
                )
            snackbar.show()
        }

        // Switches to the passcode screen, flagged as coming from here, and finishes so the two
        // lock screens do not stack.
        findViewById<View>(R.id.moveToPasscodeActivity).setOnClickListener {
            val passcodeActivity = Intent(applicationContext, PasscodeActivity::class.java)
            passcodeActivity.putExtra("fromPatternActivity", true)
            startActivity(
                passcodeActivity
            )
            finish()
        }
        findViewById<RelativeLayout>(R.id.forgotLayout)
            .setOnClickListener { ChooseRecoveryOption() }
        // Defaults to 3 when no count has been stored.
        tryCount = mSharedPreference!!.getInt("tryCount", 3)
        rlMain = findViewById(R.id.rll_main)
        val metrics = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(metrics)
        width = metrics.widthPixels
        height = metrics.heightPixels
        // createFromAsset throws if tf.ttf is missing from assets, which would stop onCreate.
        val font = Typeface.createFromAsset(assets, "tf.ttf")
        vb = getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
        vib_flag = mSharedPreference!!.getBoolean("vib_flag_app", false)
        mEditor = mSharedPreference!!.edit()
        findViewById<TextView>(R.id.tvForget).setTypeface(font)
        shake =
            AnimationUtils.loadAnimation(applicationContext, R.anim.wrong_pass_shake)
    }

    var patternView: PatternView? = null
    var ivBg: ImageView? = null
    var tryCount = 0
    var mSharedPreference: SharedPreferences? = null
    var mEditor: SharedPreferences.Editor? = null
    var UseFingerpring = false
    var layoutId = 0
    /**
     * Counts wrong patterns for this instance only, so it starts at 0 whenever a new instance is
     * created.
     */
    private var patternWrongCount = 0

    /**
     * Releases the pattern, animation and background bitmap. The static reference is cleared only
     * if it still points at this instance, so a newer instance that registered itself is kept.
     */
    override fun onDestroy() {
        if (patternView != null) {
            patternView!!.clearPattern()
            patternView!!.clearAnimation()
        }
        if (ivBg != null) {
            ivBg!!.setImageBitmap(null)
            ivBg = null
        }
        if (reference === this) reference = null
        super.onDestroy()
    }

    var loaded = false
    private var PatternCode: String? = null
    /**
     * Unlocks only when the drawn string is longer than 23 characters and equals the stored one. A
     * wrong pattern increments patternWrongCount. With MAX_RETRY at 5, failures 1 to 4 shake and
     * clear the view, and the fifth vibrates for 200 ms and closes the screen. vb must be set in
     * onCreate before the first pattern arrives.
     */
    override fun onPatternDetected() {
        val PatternCodeCurrent = patternView!!.getPatternString()
        Log.e("PatternCode", "PatternCodeCurrent------------------/")
        if (PatternCodeCurrent.length > 23 && PatternCodeCurrent == PatternCode) {
            patternView!!.clearPattern()
            val mainActivity = Intent(applicationContext, MainActivity::class.java)
            startActivity(mainActivity)
            finish()
        } else {
            Log.e("PatternCode", "--------------------  !=  ------------------------")
            patternWrongCount++
            if (patternWrongCount >= MAX_RETRY) {
                vb!!.vibrate(200)
                Toast.makeText(applicationContext, "Maximum Try Over", Toast.LENGTH_SHORT).show()
                finishScreen()
            } else {
                patternView!!.startAnimation(shake)
                patternView!!.clearPattern()
            }
        }
    }

    var shake: Animation? = null
    var vb: Vibrator? = null
    var vib_flag = false
    var width = 0
    var height = 0
    var rlMain: RelativeLayout? = null

    /**
     * Cancels any fingerprint request while the screen is hidden. onResume starts a new one, so
     * each resume has exactly one active request.
     */
    override fun onPause() {
        Reprint.cancelAuthentication()
        if (patternView != null) {
            patternView!!.clearPattern()
            patternView!!.clearAnimation()
        }
        super.onPause()
    }

    /**
     * When fingerprint use is enabled, Reprint is initialized and asked to authenticate on every
     * resume. Success opens MainActivity, and failures are ignored so pattern entry still works.
     */
    override fun onResume() {
        if (UseFingerpring) {
            Reprint.initialize(this)
            Reprint.authenticate(object : AuthenticationListener {
                override fun onSuccess(moduleTag: Int) {
                    val mainActivity = Intent(applicationContext, MainActivity::class.java)
                    startActivity(mainActivity)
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
        // The view is looked up again on each resume and this activity is set as its listener, so
        // onPatternDetected depends on onResume having run.
        patternView = findViewById(R.id.patternView1)
        patternView!!.setTactileFeedbackEnabled(false)
        patternView!!.setPathColor(Color.BLACK)
        patternView!!.setDotColor(Color.BLACK)
        patternView!!.setCircleColor(Color.BLACK)
        patternView!!.setOnPatternDetectedListener(this)
        val params = patternView!!.layoutParams as RelativeLayout.LayoutParams
        params.addRule(RelativeLayout.CENTER_HORIZONTAL)
        params.addRule(RelativeLayout.CENTER_VERTICAL)
        // Chooses the left margin, in pixels, from casePositionX: 0 and 4 give 25, 1 gives 100, 2
        // gives 15. Any other value, such as 3, leaves the layout margins as they were.
        when (prefs!!.getInt("casePositionX", 0)) {
            0 -> params.setMargins(25, 0, 0, 0)
            1 -> params.setMargins(100, 0, 0, 0)
            2 -> params.setMargins(15, 0, 0, 0)
            4 -> params.setMargins(25, 0, 0, 0)
            else -> {
            }
        }
        // The params are assigned back so the centering rules and margin take effect.
        patternView!!.layoutParams = params
        super.onResume()
    }

    /**
     * Calls super.finish directly. onPatternDetected uses it to close the screen after too many
     * wrong patterns.
     */
    fun finishScreen() {
        super.finish()
    }

    companion object {
        /**
         * onPatternDetected closes the screen once patternWrongCount reaches this value.
         */
        val MAX_RETRY = 5
        fun isValidEmail(target: CharSequence?): Boolean {
            return !TextUtils.isEmpty(target) && Patterns.EMAIL_ADDRESS.matcher(target)
                .matches()
        }

        /**
         * Set in onCreate and cleared in onDestroy only by the instance it points at.
         */
        var reference: PatternLockActivity? = null
    }
}
