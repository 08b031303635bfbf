/*
 * Lets the user choose or type the address saved under "regEmail" in default shared preferences,
 * and counts visits for interstitial ads. onCreate increments a local counter, then either opens a
 * Google account chooser (API 26+, only when no address is saved) or requests GET_ACCOUNTS and
 * lists device accounts. Results from the chooser, the permission callback and the account listing
 * all pass through setEmails, which fills the edit field and a tappable list. Save validates the
 * field, stores it and finishes. Back or the up arrow first runs displayInterstialAds, which
 * compares the local counter with the server counter key. prefs and edit are assigned in onCreate,
 * and every other method dereferences them with !!.
 */
package com.bramerel.vault.video.hider.activity

import android.Manifest
import android.accounts.AccountManager
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.preference.PreferenceManager
import android.util.Log
import android.util.Patterns
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.example.app.ads.helper.interstitialad.InterstitialAdHelper
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential
import com.google.api.client.util.ExponentialBackOff
import com.google.api.services.drive.Drive
import com.google.api.services.drive.DriveScopes
import com.bramerel.vault.video.hider.R
import com.bramerel.vault.video.hider.RemoveAds
import com.bramerel.vault.video.hider.utils.CloudUtil
import java.util.ArrayList
import java.util.Arrays
import java.util.regex.Matcher
import java.util.regex.Pattern

class SetEmailActivity : AppCompatActivity() {
    var context: Context? = null
    var mService: Drive? = null
    var etMail: EditText? = null
    /**
     * Built only when the account chooser is launched and stays null otherwise.
     */
    var mCredential: GoogleAccountCredential? = null
    var mListView: ListView? = null
    var prefs: SharedPreferences? = null
    var edit: SharedPreferences.Editor? = null
    /**
     * Read from the "fromReset" intent extra. When true, setEmails keeps the saved address in the
     * field instead of the first listed account.
     */
    var fromReset = false
    var objectRemoveAds: RemoveAds? = null

    /**
     * If the permission is already granted, this lists accounts directly. Otherwise it requests
     * the permission, and the outcome arrives in onRequestPermissionsResult under the same request
     * code. Both rationale branches issue the same request without showing any rationale, and
     * every exception is swallowed.
     */
    private fun askForPermission(
        permission: String,
        requestCode: Int
    ) {
        try {
            if (ContextCompat.checkSelfPermission(this@SetEmailActivity, permission) !=
                PackageManager.PERMISSION_GRANTED
            ) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(
                        this@SetEmailActivity,
                        permission
                    )
                ) {
                    ActivityCompat.requestPermissions(
                        this@SetEmailActivity,
                        arrayOf(permission),
                        requestCode
                    )
                } else {
                    ActivityCompat.requestPermissions(this, arrayOf(permission), requestCode)
                }
            } else {
                fetchingMailsAndSet()
            }
        } catch (e: Exception) {
        }
    }


    private fun isValidEmail(mailAddress: String): Boolean {
        val pattern: Pattern
        val matcher: Matcher

        val EMAIL_PATTERN =
            "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$"

        pattern = Pattern.compile(EMAIL_PATTERN)
        matcher = pattern.matcher(mailAddress)
        return matcher.matches()
    }

    /**
     * Does nothing when the no-ads purchase or the premium flag is set, or when the allow flag is
     * false. When the local counter equals the server counter, it resets local to 0 and schedules
     * an ad. When local is above server, it resets local to 0 without an ad, and below server it
     * does nothing. For example, with server 3, local 3 gets an ad and becomes 0, local 5 becomes
     * 0 silently, and local 2 stays 2.
     */
    fun displayInterstialAds() {
        if (!RemoveAds.isStatusInAppPurchaseNoAds(this) && prefs!!.getBoolean(
                MainActivity.KEY_FREMIUM_STATUS, false
            ) == false) {
            try {
                if (prefs!!.getBoolean(CloudUtil.KEY_INTERSTIAL_ALLOW, false)) {
                    Log.e(
                        "interstialGoogle",
                        "Updated currentCounter YES ADS--------------- " + prefs!!.getBoolean(
                            CloudUtil.KEY_INTERSTIAL_ALLOW,
                            false
                        )
                    )
                    val currentCounter: Int = prefs!!.getInt(
                        CloudUtil.KEY_INTERSTIAL_COUNTER_LOCAL,
                        Integer.parseInt(getString(R.string.interstial_count_default))
                    )
                    Log.e(
                        "interstialGoogle",
                        "currentCounter LOCAL--------------- $currentCounter"
                    )
                    Log.e(
                        "interstialGoogle",
                        "currentCounter SERVER-------------- " + prefs!!.getInt(
                            CloudUtil.KEY_INTERSTIAL_COUNTER_SERVER,
                            0
                        )
                    )
                    if (currentCounter == prefs!!.getInt(CloudUtil.KEY_INTERSTIAL_COUNTER_SERVER, 0)) {
                        edit!!.putInt(CloudUtil.KEY_INTERSTIAL_COUNTER_LOCAL, 0)
                        edit!!.commit()

                        // The premium and purchase flags are read again after the 2500 ms delay,
                        // so a change made during the wait suppresses the ad.
                        Handler().postDelayed({
                            if (prefs!!.getBoolean(MainActivity.KEY_FREMIUM_STATUS, false) == false) {
                                if (!RemoveAds.isStatusInAppPurchaseNoAds(this)) {
                                    Log.e(
                                        "interstialGoogle",
                                        "InAppPurchaseStatus--------- " + RemoveAds.isStatusInAppPurchaseNoAds(
                                            this
                                        )
                                    )
                                    // The ad result is ignored here, so nothing follows the ad on
                                    // this screen.
                                    InterstitialAdHelper.showInterstitialAd(this, true) { _, _ ->
                                    }
                                }
                            }
                        }, 2500)
                    } else if (currentCounter > prefs!!.getInt(CloudUtil.KEY_INTERSTIAL_COUNTER_SERVER, 0)) {
                        edit!!.putInt(CloudUtil.KEY_INTERSTIAL_COUNTER_LOCAL, 0)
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
            } catch (e: java.lang.Exception) {
            }
        }
    }

    /**
     * The counter check and ad scheduling happen before the default handling finishes the
     * activity.
     */
    override fun onBackPressed() {
        displayInterstialAds()
        super.onBackPressed()
    }

    /**
     * Keeps only account names matching Patterns.EMAIL_ADDRESS, in AccountManager order. An empty
     * result makes setEmails hide the list.
     */
    fun fetchingMailsAndSet() {
        val emailPattern = Patterns.EMAIL_ADDRESS
        val accounts = AccountManager.get(applicationContext).accounts

        Log.e("ticktick", "accounts------------$accounts")
        val listEmails: ArrayList<String?> = ArrayList()
        for (account in accounts) {
            if (emailPattern.matcher(account.name).matches()) {
                listEmails.add(account.name)
                Log.e("ticktick", "------------" + account.name)
            }
        }
        Log.e("ticktick", "listEmails.size()------------" + listEmails.size)

        setEmails(listEmails)
    }

    /**
     * Handles only the chooser result. A cancelled chooser, missing data or missing extras leaves
     * the field unchanged.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {

            REQUEST_CHOOSE_ACCOUNT -> {
                if (resultCode == RESULT_OK && data != null) {
                    try {
                        val bundle = data.extras
                        if (bundle != null) {
                            val accountName = data
                                .getStringExtra(AccountManager.KEY_ACCOUNT_NAME)
                            Log.e("ticktick", "accountName7                 $accountName")
                            etMail!!.setText(accountName)
                            // The chosen name becomes a one-entry list, so setEmails shows it both
                            // in the field and as the only row.
                            val la: ArrayList<String?> = ArrayList()
                            la.add(accountName)
                            setEmails(la)
                        }
                    } catch (e: Exception) {
                    }
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Window features must be requested before content is set, so these calls come first.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )

        super.onCreate(savedInstanceState)
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
        fromReset = intent.getBooleanExtra("fromReset", false)
        setContentView(R.layout.layout_setmail)
        context = this

        val toolbar: Toolbar =
            findViewById(R.id.toolbar)
        toolbar.setTitle("Set Email")
        setSupportActionBar(toolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        prefs = PreferenceManager.getDefaultSharedPreferences(applicationContext)
        edit = prefs!!.edit()

        objectRemoveAds = RemoveAds(this)

        // Count this screen visit towards the interstitial counter
        try {
            val currentCounter: Int = prefs!!.getInt(
                CloudUtil.KEY_INTERSTIAL_COUNTER_LOCAL,
                Integer.parseInt(getString(R.string.interstial_count_default))
            )
            Log.e("interstial", " ****** Now currentCounter------------------- $currentCounter")
            // For example, a stored 2 becomes 3. With nothing stored, the default string resource
            // is parsed and then incremented, and a parse failure skips the increment through the
            // catch.
            val updatedCounter = currentCounter + 1
            edit!!.putInt(
                CloudUtil.KEY_INTERSTIAL_COUNTER_LOCAL,
                updatedCounter
            )
            edit!!.commit()
            Log.e(
                "interstial", "****** Updated currentCounter--------------- " + updatedCounter
            )
        } catch (e: Exception) {
        }
        etMail = findViewById(R.id.editText1)
        mListView = findViewById(R.id.emailsList)

        // On API 26+, a saved address of length 2 or more means neither the chooser nor the
        // account list runs here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val dMail = prefs!!.getString("regEmail", "")
            if (dMail!!.length < 2) {
                try {
                    // The credential is scoped to DRIVE_APPDATA and is used here only to produce
                    // the chooser intent.
                    mCredential = GoogleAccountCredential.usingOAuth2(
                        this@SetEmailActivity, Arrays.asList(*SCOPES)
                    )
                        .setBackOff(ExponentialBackOff())
                    startActivityForResult(
                        mCredential!!.newChooseAccountIntent(),
                        REQUEST_CHOOSE_ACCOUNT
                    )
                } catch (e: Exception) {
                }
            }
        } else {
            // Below API 26, the request and a direct listing both run. If the permission is
            // already granted, askForPermission also lists accounts itself, so setEmails can run
            // more than once.
            askForPermission(Manifest.permission.GET_ACCOUNTS, ACCOUNTS)
            fetchingMailsAndSet()
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) askForPermission(
            Manifest.permission.GET_ACCOUNTS,
            ACCOUNTS
        )
    }


    /**
     * Inflates the menu that holds the save item.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        val inflater = menuInflater
        inflater.inflate(R.menu.menu_set_email, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The up arrow goes through onBackPressed, so it gets the same ad check as the back key.
        if (item.itemId == android.R.id.home) {
            onBackPressed()
        } else {
            if (item.itemId == R.id.item_save) {
                val etVal = etMail!!.text.toString()
                // Trims every character at or below a space from both ends before validating.
                val value: String = etVal.trim { it <= ' ' }
                if (value.length >= 1 && isValidEmail(value)) {
                    // Stores the address and sets the visit counter to 3, then finishes. An
                    // invalid or blank value instead shows a toast and keeps the screen open.
                    edit!!.putString("regEmail", value)
                    edit!!.commit()
                    edit!!.putInt(MainActivity.KEY_VISIT_COUNTER, 3)
                    edit!!.commit()
                    finish()
                } else {
                    Toast.makeText(
                        applicationContext,
                        "Please enter valid mail address",
                        Toast.LENGTH_LONG
                    ).show()
                }
            }
        }

        // Returns true for every item, so all menu selections count as handled.
        return true
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Decides by the current permission state of the first requested permission rather than by
        // grantResults. A denial, or an empty permissions array, shows a toast asking for manual
        // entry.
        if (permissions.isNotEmpty() && ContextCompat.checkSelfPermission(
                this,
                permissions[0]
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            if (requestCode == ACCOUNTS) {
                // This uses API 24 as the threshold, whereas onCreate uses 26. On API 24 or 25, a
                // grant therefore opens the chooser, and only below 24 are accounts listed
                // directly. As in onCreate, an already saved address skips the chooser.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    val dMail = prefs!!.getString("regEmail", "")
                    if (dMail!!.length < 2) {
                        try {
                            mCredential = GoogleAccountCredential.usingOAuth2(this@SetEmailActivity, Arrays.asList(*SCOPES))
                                .setBackOff(ExponentialBackOff())
                            startActivityForResult(
                                mCredential!!.newChooseAccountIntent(),
                                REQUEST_CHOOSE_ACCOUNT
                            )
                        } catch (e: Exception) {
                        }
                    }
                } else {
                    fetchingMailsAndSet()
                }
            }
        } else {
            Toast.makeText(this, "Please enter email manually", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * With a non-empty list, the field gets the first entry unless fromReset is set. With
     * fromReset, the field shows the saved address only if it is longer than 2 characters. With an
     * empty list, the saved address is shown under the same length rule, and the list and its
     * header are hidden.
     */
    fun setEmails(listEmails: ArrayList<String?>) {
        if (!listEmails.isEmpty()) {
            if (!fromReset) {
                etMail!!.setText(listEmails[0])
            } else {
                val dMail = prefs!!.getString("regEmail", "")
                if (dMail!!.length > 2) {
                    etMail!!.setText("" + prefs!!.getString("regEmail", ""))
                }
            }
            // textView4 is the list's header and is shown or hidden together with the list.
            mListView!!.visibility = View.VISIBLE
            findViewById<TextView>(R.id.textView4).visibility = View.VISIBLE
            mListView!!.adapter = ArrayAdapter(
                applicationContext,
                R.layout.tv_email_raw_item,
                listEmails
            )
            mListView!!.onItemClickListener = object : AdapterView.OnItemClickListener {
                override fun onItemClick(
                    adapterView: AdapterView<*>?,
                    view: View,
                    i: Int,
                    l: Long
                ) {
                    etMail!!.setText(listEmails[i])
                }
            }
        } else {
            val dMail = prefs!!.getString("regEmail", "")
            if (dMail!!.length > 2) {
                etMail!!.setText("" + prefs!!.getString("regEmail", ""))
            }
            mListView!!.visibility = View.GONE
            val textView: TextView? = findViewById(R.id.textView4)
            textView!!.visibility = View.GONE
        }
    }

    companion object {
        /**
         * ACCOUNTS is the permission request code, and REQUEST_CHOOSE_ACCOUNT is the
         * activity-result code checked in onActivityResult.
         */
        const val ACCOUNTS = 6
        const val REQUEST_CHOOSE_ACCOUNT = 1001
        private val SCOPES = arrayOf(
            DriveScopes.DRIVE_APPDATA
        )
    }
}
