/*
 * Shows one screen with two tiles: the app's local vault folder and the user's Google Drive files,
 * for either pictures or videos as chosen by the "Type" extra. onCreate wires the tiles, toolbar,
 * ads and a remote-fed banner slider, and onResume refreshes counts and thumbnails one second
 * later. Drive access runs setupUserCloud, then connectToDrive, then AsyncTaskRunner, with
 * onActivityResult looping back after the account chooser and authorization screens. Results are
 * kept in shared preferences (CloudStatus, CloudEmail, the user-exists flag, the cloud size
 * limit). The Lottie view's visibility is the busy flag that connectToDrive, the task's
 * onPostExecute and the drive tile's click handler share.
 */
package com.bramerel.vault.video.hider.activity

import android.Manifest
import android.accounts.AccountManager
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.graphics.Color
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.Uri
import android.os.AsyncTask
import android.os.Bundle
import android.os.Handler
import android.os.StrictMode
import android.preference.PreferenceManager
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.browser.customtabs.CustomTabsIntent
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.airbnb.lottie.LottieAnimationView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DecodeFormat
import com.bumptech.glide.load.resource.bitmap.FileDescriptorBitmapDecoder
import com.bumptech.glide.load.resource.bitmap.VideoBitmapDecoder
import com.example.app.ads.helper.NativeAdsSize
import com.example.app.ads.helper.interstitialad.InterstitialAdHelper
import com.example.app.ads.helper.nativead.NativeAdModelHelper
import com.google.android.material.snackbar.Snackbar
import com.google.api.client.extensions.android.http.AndroidHttp
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential
import com.google.api.client.googleapis.extensions.android.gms.auth.GooglePlayServicesAvailabilityIOException
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException
import com.google.api.client.json.jackson2.JacksonFactory
import com.google.api.client.util.ExponentialBackOff
import com.google.api.services.drive.Drive
import com.google.api.services.drive.model.File as DriveFile
import com.bramerel.vault.video.hider.R
import com.bramerel.vault.video.hider.RemoveAds
import com.bramerel.vault.video.hider.bannerslider.Slider
import com.bramerel.vault.video.hider.bannerslider.adapters.SliderAdapter
import com.bramerel.vault.video.hider.bannerslider.viewholder.ImageSlideViewHolder
import com.bramerel.vault.video.hider.model.CustomAds
import com.bramerel.vault.video.hider.model.DriveFilesPictures
import com.bramerel.vault.video.hider.service.AdsImageLoadingService
import com.bramerel.vault.video.hider.tapTarget.TapTarget
import com.bramerel.vault.video.hider.tapTarget.TapTargetView
import com.bramerel.vault.video.hider.utils.CloudUtil
import com.bramerel.vault.video.hider.utils.FileUtils
import com.bramerel.vault.video.hider.utils.NetworkUtility
import com.bramerel.vault.video.hider.utils.Util

import java.io.BufferedInputStream
import java.io.BufferedReader
import java.io.File
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.MalformedURLException
import java.net.ProtocolException
import java.net.URL

import org.json.JSONException
import org.json.JSONObject

/**
 * Holds all state for one screen instance. CurrentMainDir picks the picture or video path in every
 * handler, in onResume and in the background task, so onCreate must set it before any of those
 * run.
 */
class VaultActivity : AppCompatActivity() {
    /**
     * Both stay null when the Type extra is neither Image nor Video (compared ignoring case). Then
     * every picture/video branch below is skipped, and the tiles do nothing on tap.
     */
    var CurrentDir: String? = null
    var CurrentMainDir: String? = null
    var IntentType: String? = null
    lateinit var files: Array<File>
    var directory: File? = null
    /**
     * Rebuilt by setupUserCloud and by the chooser branch of connectToDrive, given an account name
     * in onActivityResult, and read on a background thread by AsyncTaskRunner to build the Drive
     * service.
     */
    var mCredential: GoogleAccountCredential? = null
    var prefs: SharedPreferences? = null
    /**
     * A single editor shared by every preference write in the class. Each group of puts ends in
     * commit, which writes synchronously, so values are on disk before the next read.
     */
    var edit: SharedPreferences.Editor? = null
    /**
     * Doubles as the sync-in-progress flag. connectToDrive makes it visible before starting the
     * task, and onPostExecute hides it whatever the result.
     */
    private var animationView: LottieAnimationView? = null
    var adsCustomizationView: RelativeLayout? = null
    var googleAdsLayout: RelativeLayout? = null
    var isKitKat: Boolean = false
    var secretExist: Boolean = false
    var cloudTitle: TextView? = null
    var LocalTitle: TextView? = null
    var ivFirstCloudFile: ImageView? = null
    var ivFirstLocalFile: ImageView? = null
    var ivTab1: ImageView? = null
    var ivTab2: ImageView? = null
    var linear_tab_1: LinearLayout? = null
    var linear_tab_2: LinearLayout? = null
    var CloudCount: TextView? = null
    var LocalCount: TextView? = null
    /**
     * Written by doInBackground from the size of the rebuilt list, and shown by onPostExecute as
     * "(n)" in CloudCount.
     */
    var TotalCloudFiles = 0
    var toolbar: Toolbar? = null
    var driveGroup: LinearLayout? = null
    var LocalGroup: LinearLayout? = null
    var mService: Drive? = null
    /**
     * Filled on the background thread with one entry per Drive item of the matching mime type.
     * Each entry records whether a local vault file with the same name exists, and its path.
     */
    var driveListPictures = ArrayList<DriveFilesPictures>()
    var driveListVideos = ArrayList<DriveFilesPictures>()
    var objectRemoveAds: RemoveAds? = null
    private var slider: Slider? = null
    /**
     * Starts empty, is replaced by a present "Type" extra, and becomes the toolbar title.
     */
    var mActivityTitle: String? = ""

    /**
     * Goes on to setupUserCloud only when the permission is already granted. Otherwise it asks the
     * system for it under requestCode, which both callers pass as 6.
     */
    private fun askForPermission(permission: String, requestCode: Int) {
        if (ContextCompat.checkSelfPermission(this, permission) !=
                PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                ActivityCompat.requestPermissions(this, arrayOf(permission), requestCode)
            } else {
                ActivityCompat.requestPermissions(this, arrayOf(permission), requestCode)
            }
        } else {
            setupUserCloud()
        }
    }

    /**
     * readLine strips line terminators and each line gets a '\n' back, so "a\r\nb" comes out as
     * "a\nb\n". On an IOException the text read so far is returned. The stream is closed in every
     * case.
     */
    private fun convertStreamToString(`is`: InputStream): String {
        val reader = BufferedReader(InputStreamReader(`is`))
        val sb = StringBuilder()
        var line: String? = null
        try {
            while (reader.readLine().also { line = it } != null) {
                sb.append(line).append('\n')
            }
        } catch (e: IOException) {
            e.printStackTrace()
        } finally {
            try {
                `is`.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
        return sb.toString()
    }

    /**
     * Issues a plain GET and returns the body as text, or null when anything fails.
     * HttpURLConnection throws an IOException on an error status when the input stream is read, so
     * error responses also give null. This is a network call and must run off the main thread;
     * LoadCustomAds.doInBackground is its caller here.
     */
    fun makeServiceCall(reqUrl: String?): String? {
        var response: String? = null
        try {
            val url = URL(reqUrl)
            val conn = url.openConnection() as HttpURLConnection
            conn.requestMethod = "GET"
            // read the response
            val `in`: InputStream = BufferedInputStream(conn.inputStream)
            response = convertStreamToString(`in`)
        } catch (e: MalformedURLException) {
            Log.e("json", "MalformedURLException: " + e.message)
        } catch (e: ProtocolException) {
            Log.e("json", "ProtocolException: " + e.message)
        } catch (e: IOException) {
            Log.e("json", "IOException: " + e.message)
        } catch (e: Exception) {
            Log.e("json", "Exception: " + e.message)
        }
        return response
    }

    /**
     * Returns true on the first network entry whose state is CONNECTED; an empty array gives
     * false. connectToDrive uses this check, while onCreate uses NetworkUtility instead.
     */
    private fun isNetworkAvailable(context: Context): Boolean {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val info: Array<NetworkInfo> = cm.allNetworkInfo
        for (i in info.indices) {
            Log.w("INTERNET:", i.toString() + "")
            if (info[i].state == NetworkInfo.State.CONNECTED) {
                Log.w("INTERNET:", "connected!")
                return true
            }
        }
        return false
    }

    /**
     * Receives the results of the screens started by connectToDrive and by the task's error
     * handling. Every branch swallows its own exceptions, so a failure here only stops that
     * branch.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            REQUEST_GOOGLE_PLAY_SERVICES -> {
                try {
                    if (resultCode != RESULT_OK) {
                        Toast.makeText(this, "Please install Google Play Services on your device and relaunch this app.", Toast.LENGTH_LONG).show()
                    }
                } catch (ex: Exception) {
                }
            }
            // After an account is picked, its name goes into the current credential and
            // connectToDrive runs again, this time passing its account check. A cancel, or a
            // result without a name, ends the flow silently.
            REQUEST_CHOOSE_ACCOUNT -> {
                try {
                    if (resultCode == RESULT_OK && data != null && data.extras != null) {
                        val accountName = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME)
                        Log.e("accounty", "accountName ******************************************---------/ $accountName")
                        if (accountName != null) {
                            mCredential!!.setSelectedAccountName(accountName)
                            Log.e("accounty", "setSelectedAccountName---------/ $accountName")
                            Log.e("accounty", "mCredential--------------------/ " + mCredential)
                            connectToDrive()
                        }
                    }
                } catch (ex: Exception) {
                }
            }
            // Consent granted: the task is rerun directly, which skips connectToDrive's checks and
            // its animation start. Any other result is only logged.
            REQUEST_AUTHORIZATION -> {
                try {
                    if (resultCode == RESULT_OK) {
                        Log.e("accounty", "RESULT_OK 1111111--------/ ")
                        AsyncTaskRunner().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
                    } else {
                        Log.e("accounty", "RESULT_OK 2222222--------/ ")
                    }
                } catch (ex: Exception) {
                }
            }
            // Code 6 has the same value as ACCOUNTS. This branch only writes each device account's
            // name to the log.
            6 -> {
                try {
                    val am = getSystemService(ACCOUNT_SERVICE) as AccountManager
                    val list = am.accounts
                    for (i in list.indices) {
                        Log.e("Account--|| $i", "" + list[i].name) //The emailid will be printed in log
                    }
                } catch (ex: Exception) {
                }
            }
        }
    }

    /**
     * requestWindowFeature has to run before setContentView, because the platform rejects window
     * features once content has been added. StrictMode is also set up before super.onCreate, so it
     * covers the rest of creation.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        Log.e("migrateError", "VaultActivity called-------------------| ")
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN)
        enableStrictMode()
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_vault)
        // Both companion references point to this instance. A VaultActivity created later
        // overwrites them.
        reference = this
        prefs = PreferenceManager.getDefaultSharedPreferences(applicationContext)
        edit = prefs!!.edit()
        // The !! makes a null ads-enabled flag throw here, and that ends onCreate.
        setupInterstitialAds(Util.getAllAdsEnable()!!)
        InterstitialAdHelper.loadAd(this)
        referenceVault = this
        cloudTitle = findViewById<TextView>(R.id.tvAlbumName)
        LocalTitle = findViewById<TextView>(R.id.tvAlbumNameLocal)
        ivFirstCloudFile = findViewById<ImageView>(R.id.ivFirstCloudFile)
        ivFirstLocalFile = findViewById<ImageView>(R.id.ivFirstLocalFile)
        linear_tab_1 = findViewById(R.id.linear_tab_1)
        linear_tab_2 = findViewById(R.id.linear_tab_2)
        ivTab1 = findViewById(R.id.ivTab1)
        ivTab2 = findViewById(R.id.ivTab2)
        objectRemoveAds = RemoveAds(this)
        // The medium native ad is loaded only while no no-ads purchase is recorded.
        if (!RemoveAds.isStatusInAppPurchaseNoAds(this)) {
            val nativeAdsObject = NativeAdModelHelper(this)
            nativeAdsObject.loadNativeAdvancedAd(NativeAdsSize.Medium, findViewById(R.id.nativeadlayout))
        }
        Log.e("migrateError", "----------------------| 1111111111111111111 ")
        // startTapTarget reads prefs and finds tvAlbumName, so it must come after both the
        // preferences and setContentView above.
        startTapTarget()
        Log.e("migrateError", "----------------------| 2222222222222222222 ")
        animationView = findViewById<LottieAnimationView>(R.id.lottieAnimationView)
        // Starts hidden, so the drive tile does not treat a fresh screen as a sync in progress.
        animationView!!.visibility = View.GONE
        driveGroup = findViewById<LinearLayout>(R.id.driveGroup)
        LocalGroup = findViewById<LinearLayout>(R.id.LocalGroup)
        CloudCount = findViewById<TextView>(R.id.CloudCount)
        LocalCount = findViewById<TextView>(R.id.LocalCount)
        isKitKat = true
        if (intent.hasExtra("Type")) {
            mActivityTitle = intent.getStringExtra("Type")
        }
        if (mActivityTitle.equals("Image", ignoreCase = true)) {
            CurrentDir = getString(R.string.image_directory)
            CurrentMainDir = getString(R.string.image_directory)
            IntentType = "image"
            cloudTitle!!.text = "Cloud Pictures"
            LocalTitle!!.text = "Local Pictures"
        } else if (mActivityTitle.equals("Video", ignoreCase = true)) {
            CurrentDir = getString(R.string.video_directory)
            CurrentMainDir = getString(R.string.video_directory)
            IntentType = "video"
            cloudTitle!!.text = "Cloud Videos"
            LocalTitle!!.text = "Local Videos"
        }
        // If no successful sync has been stored yet (CloudStatus), a tap goes through the
        // permission check and setupUserCloud. Otherwise it opens the cloud screen after an
        // interstitial, unless the animation shows a sync running, in which case it shows a toast
        // and returns.
        driveGroup!!.setOnClickListener { view ->

            if (!prefs!!.getBoolean("CloudStatus", false)) {
                askForPermission(Manifest.permission.GET_ACCOUNTS, 6)
            } else {
                if (CurrentMainDir == resources.getString(R.string.image_directory)) {
                    if (animationView != null && animationView!!.visibility == View.VISIBLE) {
                        Toast.makeText(this@VaultActivity, "Please wait a moments..We fetching your data from drive", Toast.LENGTH_SHORT).show()
                        return@setOnClickListener
                    }
                    if (animationView != null && animationView!!.visibility == View.GONE) {
                        displayInterstialAds()
                    }
                } else if (CurrentMainDir == resources.getString(R.string.video_directory)) {
                    if (animationView != null && animationView!!.visibility == View.VISIBLE) {
                        Toast.makeText(this@VaultActivity, "Please wait a moments..We fetching your data from drive", Toast.LENGTH_SHORT).show()
                        return@setOnClickListener
                    }
                    if (animationView != null && animationView!!.visibility == View.GONE) {
                        displayInterstialAdsVideo()
                    }
                }
            }
        }
        // Opens the local picture or video list; nothing happens when CurrentMainDir is null.
        LocalGroup!!.setOnClickListener {
            if (CurrentMainDir == resources.getString(R.string.image_directory)) {
                val intent = Intent(applicationContext, LocalPicturesActivity::class.java)
                startActivity(intent)
            } else if (CurrentMainDir == resources.getString(R.string.video_directory)) {
                val intent = Intent(applicationContext, LocalVideosActivity::class.java)
                startActivity(intent)
            }
        }
        // Both tabs open a URL from Util in a custom tab; see openChromeCustomTabUrl for how the
        // browser is chosen.
        linear_tab_1!!.setOnClickListener { openChromeCustomTabUrl(Util.getThird_party()) }
        linear_tab_2!!.setOnClickListener { openChromeCustomTabUrl(Util.getThird_party2()) }
        toolbar = findViewById<Toolbar>(R.id.toolbar)
        toolbar!!.title = mActivityTitle
        toolbar!!.setTitleTextColor(Color.BLACK)
        setSupportActionBar(toolbar)
        supportActionBar!!.setHomeButtonEnabled(true)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setHomeAsUpIndicator(R.drawable.ic_arrow_back_white_24dp)
        // The slider's image loader has to be registered before any slider adapter binds images;
        // LoadCustomAds binds them later.
        Slider.init(AdsImageLoadingService(this))
        ////////////////////CUSTOM ADS//////////////////////////////
        slider = findViewById(R.id.banner_slider1)
        // The banner feed is only fetched when online; offline, a snackbar is shown and the slider
        // gets no adapter.
        if (NetworkUtility.isNetworkAvailable(this@VaultActivity)) {
            LoadCustomAds().execute()
        } else {
            val snackbar = Snackbar.make(findViewById(R.id.mainView), "No Internet Connection", Snackbar.LENGTH_LONG)
            snackbar.show()
        }
        // count how often this screen was opened, for interstitial pacing
        try {
            // If nothing is stored yet, the default is parsed from the interstial_count_default
            // resource; for example a stored 4 is saved back as 5. A non-numeric default throws
            // NumberFormatException and leaves the counter as it was.
            var currentCounter = prefs!!.getInt(CloudUtil.KEY_INTERSTIAL_COUNTER_LOCAL, Integer.parseInt(getString(R.string.interstial_count_default)))
            Log.e("interstial", " ****** Now currentCounter------------------- $currentCounter")
            currentCounter++
            edit!!.putInt(CloudUtil.KEY_INTERSTIAL_COUNTER_LOCAL, currentCounter)
            edit!!.commit()
            Log.e("interstial", "****** Updated currentCounter--------------- $currentCounter")
        } catch (ex: Exception) {
        }
        adsCustomizationView = findViewById<RelativeLayout>(R.id.adsCustomizationView)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toolbar's up arrow closes this screen.
        if (item.itemId == android.R.id.home) {
            this.finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * All work is posted 1000 ms later to the main-thread Handler. Each part has its own try, so a
     * failure in one still lets the later parts run.
     */
    override fun onResume() {
        super.onResume()
        Handler().postDelayed({
            // show the number of local files
            try {
                // The folder is externalFolder/root_directory/CurrentDir. Every entry is counted,
                // so three files show "(3)". A missing or unreadable folder makes listFiles return
                // null, which shows "(0)".
                val folder = File(FileUtils.getExternalFolder(this@VaultActivity) + File.separator
                        + getString(R.string.root_directory) + File.separator
                        + CurrentDir)
                if (folder.listFiles() != null) LocalCount!!.text = "(" + folder.listFiles()!!.size + ")"
                if (folder.listFiles() == null) LocalCount!!.text = "(0)"
            } catch (ex: Exception) {
            }
            try {
                // Once a sync has succeeded, every resume rebuilds the credential from the saved
                // account and starts a new Drive sync through connectToDrive.
                if (prefs!!.getBoolean("CloudStatus", false)) {
                    setupUserCloud()
                }
            } catch (ex: Exception) {
            }
            try {
                if (CurrentMainDir == resources.getString(R.string.image_directory)) {
                    // The default drawables are set first, so each tile still shows something if
                    // the Glide loads below fail.
                    ivFirstCloudFile!!.setBackgroundResource(R.drawable.no_image)
                    ivFirstLocalFile!!.setBackgroundResource(R.drawable.no_image)
                    ivTab1!!.setBackgroundResource(R.drawable.prize)
                    ivTab2!!.setBackgroundResource(R.drawable.gk_price)
                } else if (CurrentMainDir == resources.getString(R.string.video_directory)) {
                    ivFirstCloudFile!!.setBackgroundResource(R.drawable.no_video)
                    ivFirstLocalFile!!.setBackgroundResource(R.drawable.no_video)
                    ivTab1!!.setBackgroundResource(R.drawable.prize)
                    ivTab2!!.setBackgroundResource(R.drawable.gk_price)
                }
            } catch (ex: Exception) {
            }
            if (CurrentMainDir == resources.getString(R.string.image_directory)) {
                try {
                    if (ivFirstCloudFile != null) {
                        try {
                            // CloudUtil's stored count decides whether to load a thumbnail. A
                            // non-zero count loads the first stored Drive image, centre-cropped
                            // with a cross-fade. Glide's into() replaces any earlier request on
                            // the same view, so an old thumbnail is not left behind.
                            if (CloudUtil.getUpdatedSizePicturesCloud(this@VaultActivity) != 0) {
                                Glide.with(this@VaultActivity)
                                        .load(CloudUtil.getFirstDriveFileImage(this@VaultActivity))
                                        .centerCrop()
                                        .crossFade()
                                        .placeholder(R.drawable.no_image)
                                        .error(R.drawable.no_image)
                                        .into(ivFirstCloudFile)
                                Log.e("value", "1-----------| " + CloudUtil.getFirstDriveFileImage(this@VaultActivity))
                            } else {
                                Glide.with(this@VaultActivity)
                                        .load("")
                                        .centerCrop()
                                        .crossFade()
                                        .placeholder(R.drawable.no_image)
                                        .error(R.drawable.no_image)
                                        .into(ivFirstCloudFile)
                            }
                        } catch (ex: Exception) {
                            Log.e("value", "1S-----------| " + ex.message)
                        }
                    }
                } catch (ex: Exception) {
                }
                try {
                    if (ivFirstCloudFile != null) {
                        try {
                            // Same rule for the local tile, using the local count and the first
                            // stored local image.
                            if (CloudUtil.getUpdatedSizePicturesLocal(this@VaultActivity) != 0) {
                                Glide.with(this@VaultActivity)
                                        .load(CloudUtil.getFirstLocalFileImage(this@VaultActivity))
                                        .centerCrop()
                                        .crossFade()
                                        .placeholder(R.drawable.no_image)
                                        .error(R.drawable.no_image)
                                        .into(ivFirstLocalFile)
                                Log.e("gggghhhhhg", "FILE PICTURE-----------| " + CloudUtil.getFirstLocalFileImage(this@VaultActivity))
                            } else {
                                Log.e("gggghhhhhg", "FILE PICTURE LENGTH 000000-----------| ")
                                Glide.with(this@VaultActivity)
                                        .load("")
                                        .centerCrop()
                                        .crossFade()
                                        .placeholder(R.drawable.no_image)
                                        .error(R.drawable.no_image)
                                        .into(ivFirstLocalFile)
                            }
                        } catch (ex: Exception) {
                            Log.e("gggghhhhhg", "Exceptions-----------| " + ex.message)
                        }
                    }
                } catch (ex: Exception) {
                }
            } else if (CurrentMainDir == resources.getString(R.string.video_directory)) {
                try {
                    if (ivFirstCloudFile != null) {
                        //Cloud first video
                        try {
                            if (CloudUtil.getUpdatedSizeVideosCloud(this@VaultActivity) != 0) {
                                // For videos Glide needs a frame decoder. VideoBitmapDecoder takes
                                // a time in microseconds, so 2000000 picks the frame 2 s into the
                                // clip. The frame is decoded as ARGB_8888 through Glide's shared
                                // bitmap pool and sized to 130 by 100 px.
                                val bitmapPool = Glide.get(this@VaultActivity).bitmapPool
                                val decoder = VideoBitmapDecoder(2000000)
                                val resourceDecoder = FileDescriptorBitmapDecoder(decoder, bitmapPool, DecodeFormat.PREFER_ARGB_8888)
                                Glide.with(this@VaultActivity
                                ).load(CloudUtil.getFirstDriveFileVideo(this@VaultActivity)
                                ).asBitmap().centerCrop()
                                        .override(130, 100).placeholder(R.drawable.no_video)
                                        .error(R.drawable.no_video)
                                        .videoDecoder(resourceDecoder).into(ivFirstCloudFile)
                                Log.e("value", "3-----------| " + CloudUtil.getFirstDriveFileVideo(this@VaultActivity))
                            } else {
                                Glide.with(this@VaultActivity)
                                        .load(""
                                        ).asBitmap().centerCrop()
                                        .override(130, 100).placeholder(R.drawable.no_video)
                                        .error(R.drawable.no_video)
                                        .into(ivFirstCloudFile)
                            }
                        } catch (ex: Exception) {
                            Log.e("value", "3S-----------| " + ex.message)
                        }
                        //local video
                        try {
                            // Same frame decoding for the first local video, loaded into the local
                            // tile.
                            if (CloudUtil.getUpdatedSizeVideosLocal(this@VaultActivity) != 0) {
                                val bitmapPool = Glide.get(this@VaultActivity).bitmapPool
                                val decoder = VideoBitmapDecoder(2000000)
                                val resourceDecoder = FileDescriptorBitmapDecoder(decoder, bitmapPool, DecodeFormat.PREFER_ARGB_8888)
                                Glide.with(this@VaultActivity)
                                        .load(CloudUtil.getFirstLocalFileVideo(this@VaultActivity))
                                        .asBitmap().centerCrop()
                                        .placeholder(R.drawable.no_video)
                                        .error(R.drawable.no_video)
                                        .override(130, 100).videoDecoder(resourceDecoder).into(ivFirstLocalFile)
                                Log.e("value", "4-----------| " + CloudUtil.getFirstLocalFileVideo(this@VaultActivity))
                            } else {
                                Glide.with(this@VaultActivity)
                                        .load("")
                                        .asBitmap().centerCrop()
                                        .placeholder(R.drawable.no_video)
                                        .error(R.drawable.no_video)
                                        .override(130, 100).into(ivFirstLocalFile)
                            }
                        } catch (ex: Exception) {
                            Log.e("value", "4S-----------| " + ex.message)
                        }
                    }
                } catch (ex: Exception) {
                }
            }
        }, 1000)
    }

    /**
     * Runs on the task's background thread with the Drive listing and stores a cloud size limit,
     * as a string, under KEY_TOTAL_SIZE_DEFAULT. The main calculation runs only while the
     * user-exists flag is false, and onPostExecute sets that flag after the first successful sync.
     * Any exception stores the cloud_limit_in_mb resource instead.
     */
    fun SizeAbstractionProblem(result: List<DriveFile>?) {
        try {
            if (result != null && result.size > 0 && !prefs!!.getBoolean(CloudUtil.KEY_USER_EXIST_IN_DRIVE, false) && result.size > 0) {
                // The byte sizes of all entries are summed. An entry whose Drive size is null
                // makes the unboxing throw, which ends in the catch below.
                var lenghtBytes: Long = 0
                for (v in result) {
                    lenghtBytes = lenghtBytes + v.getSize()
                    Log.e("SizeAbstractionProblem", "calculated + lenghtBytes------| $lenghtBytes")
                }
                // Example: 5,242,880 bytes gives 5120.0 KB, and then 5.0 MB.
                val lenghtInKB = lenghtBytes / 1024.toDouble()
                Log.e("SizeAbstractionProblem", "END with lenghtInKB-----------------| $lenghtInKB")
                val lengthInMB = lenghtInKB / 1024.toDouble()
                Log.e("SizeAbstractionProblem", "END with lengthInMB-----------------| $lengthInMB")
                // When a plan id other than no_purchase is stored, the limit only grows if the
                // used space exceeds it. Example: 5.0 MB used with a stored limit of 3 gives 5
                // plus cloud_limit_in_mb. A non-numeric stored limit makes toInt throw, which
                // lands in the catch.
                if (prefs!!.getString(CloudUtil.KEY_PURCHASED_PLAN_ID, resources.getString(R.string.no_purchase)) != resources.getString(R.string.no_purchase)) {
                    var CloudLimitDefault = prefs!!.getString(CloudUtil.KEY_TOTAL_SIZE_DEFAULT, resources.getString(R.string.cloud_limit_in_mb))!!.toInt()
                    Log.e("SizeAbstractionProblem", "But CloudLimitDefault already is-----------------| $CloudLimitDefault")
                    if (lengthInMB > CloudLimitDefault) {
                        Log.e("SizeAbstractionProblem", "lengthInMB================  $lengthInMB")
                        val roundFigerValue = Math.round(lengthInMB).toInt()
                        CloudLimitDefault = roundFigerValue + getString(R.string.cloud_limit_in_mb).toInt()
                        Log.e("SizeAbstractionProblem", "roundFigerValue===========  $CloudLimitDefault")
                        edit!!.putString(CloudUtil.KEY_TOTAL_SIZE_DEFAULT, CloudLimitDefault.toString()).commit()
                        Log.e("SizeAbstractionProblem", "Now default base------| $CloudLimitDefault")
                    }
                } else {
                    // Otherwise the stored plan id is compared with each plan sku, and the
                    // matching figure minus the rounded used MB is stored. Example: plan_2_sku
                    // with 5.4 MB used rounds to 5 and stores 3067. If no sku matches, nothing is
                    // written.
                    val roundFigerValue = Math.round(lengthInMB).toInt()
                    if (prefs!!.getString(CloudUtil.KEY_PURCHASED_PLAN_ID, resources.getString(R.string.no_purchase)) == resources.getString(R.string.plan_1_sku)) {
                        Log.e("SizeAbstractionProblem", "lengthInMB================  $lengthInMB")
                        val roundFigerValue2 = 1024 - roundFigerValue
                        Log.e("SizeAbstractionProblem", "roundFigerValue===========  $roundFigerValue2")
                        edit!!.putString(CloudUtil.KEY_TOTAL_SIZE_DEFAULT, roundFigerValue2.toString()).commit()
                    } else if (prefs!!.getString(CloudUtil.KEY_PURCHASED_PLAN_ID, resources.getString(R.string.no_purchase))
                            == resources.getString(R.string.plan_2_sku)) {
                        Log.e("SizeAbstractionProblem", "lengthInMB================  $lengthInMB")
                        val roundFigerValue2 = 3072 - roundFigerValue
                        Log.e("SizeAbstractionProblem", "roundFigerValue===========  $roundFigerValue2")
                        edit!!.putString(CloudUtil.KEY_TOTAL_SIZE_DEFAULT, roundFigerValue2.toString()).commit()
                    } else if (prefs!!.getString(CloudUtil.KEY_PURCHASED_PLAN_ID, resources.getString(R.string.no_purchase))
                            == resources.getString(R.string.plan_3_sku)) {
                        Log.e("SizeAbstractionProblem", "lengthInMB================  $lengthInMB")
                        val roundFigerValue2 = 5020 - roundFigerValue
                        Log.e("SizeAbstractionProblem", "roundFigerValue===========  $roundFigerValue2")
                        edit!!.putString(CloudUtil.KEY_TOTAL_SIZE_DEFAULT, roundFigerValue2.toString()).commit()
                    } else if (prefs!!.getString(CloudUtil.KEY_PURCHASED_PLAN_ID, resources.getString(R.string.no_purchase))
                            == resources.getString(R.string.plan_4_sku)) {
                        Log.e("SizeAbstractionProblem", "lengthInMB================  $lengthInMB")
                        val roundFigerValue2 = 7168 - roundFigerValue
                        Log.e("SizeAbstractionProblem", "roundFigerValue===========  $roundFigerValue2")
                        edit!!.putString(CloudUtil.KEY_TOTAL_SIZE_DEFAULT, roundFigerValue2.toString()).commit()
                    } else if (prefs!!.getString(CloudUtil.KEY_PURCHASED_PLAN_ID, resources.getString(R.string.no_purchase))
                            == resources.getString(R.string.plan_5_sku)) {
                        Log.e("SizeAbstractionProblem", "lengthInMB================  $lengthInMB")
                        val roundFigerValue2 = 10240 - roundFigerValue
                        Log.e("SizeAbstractionProblem", "roundFigerValue===========  $roundFigerValue2")
                        edit!!.putString(CloudUtil.KEY_TOTAL_SIZE_DEFAULT, roundFigerValue2.toString()).commit()
                    }
                }
            } else if (result != null && result.size == 0) {
                // nothing stored in drive yet: the whole plan size is free
                if (prefs!!.getString(CloudUtil.KEY_PURCHASED_PLAN_ID, resources.getString(R.string.no_purchase)) == resources.getString(R.string.plan_1_sku)) {
                    // This branch runs even when the user is already marked as existing in Drive.
                    // A null result matches neither branch, so only the final commit below runs.
                    Log.e("SizeAbstractionProblem", "lengthInMB================  0.0")
                    val roundFigerValue = 1024 - 0
                    Log.e("SizeAbstractionProblem", "roundFigerValue===========  $roundFigerValue")
                    edit!!.putString(CloudUtil.KEY_TOTAL_SIZE_DEFAULT, roundFigerValue.toString()).commit()
                } else if (prefs!!.getString(CloudUtil.KEY_PURCHASED_PLAN_ID, resources.getString(R.string.no_purchase))
                        == resources.getString(R.string.plan_2_sku)) {
                    Log.e("SizeAbstractionProblem", "lengthInMB================  0.0")
                    val roundFigerValue = 3072 - 0
                    Log.e("SizeAbstractionProblem", "roundFigerValue===========  $roundFigerValue")
                    edit!!.putString(CloudUtil.KEY_TOTAL_SIZE_DEFAULT, roundFigerValue.toString()).commit()
                } else if (prefs!!.getString(CloudUtil.KEY_PURCHASED_PLAN_ID, resources.getString(R.string.no_purchase))
                        == resources.getString(R.string.plan_3_sku)) {
                    Log.e("SizeAbstractionProblem", "lengthInMB================  0.0")
                    val roundFigerValue = 5020 - 0
                    Log.e("SizeAbstractionProblem", "roundFigerValue===========  $roundFigerValue")
                    edit!!.putString(CloudUtil.KEY_TOTAL_SIZE_DEFAULT, roundFigerValue.toString()).commit()
                } else if (prefs!!.getString(CloudUtil.KEY_PURCHASED_PLAN_ID, resources.getString(R.string.no_purchase))
                        == resources.getString(R.string.plan_4_sku)) {
                    Log.e("SizeAbstractionProblem", "lengthInMB================  0.0")
                    val roundFigerValue = 7168 - 0
                    Log.e("SizeAbstractionProblem", "roundFigerValue===========  $roundFigerValue")
                    edit!!.putString(CloudUtil.KEY_TOTAL_SIZE_DEFAULT, roundFigerValue.toString()).commit()
                } else if (prefs!!.getString(CloudUtil.KEY_PURCHASED_PLAN_ID, resources.getString(R.string.no_purchase))
                        == resources.getString(R.string.plan_5_sku)) {
                    Log.e("SizeAbstractionProblem", "lengthInMB================  0.0")
                    val roundFigerValue = 10240 - 0
                    Log.e("SizeAbstractionProblem", "roundFigerValue===========  $roundFigerValue")
                    edit!!.putString(CloudUtil.KEY_TOTAL_SIZE_DEFAULT, roundFigerValue.toString()).commit()
                }
            }
            // Commits whatever the shared editor holds at this point.
            edit!!.commit()
        } catch (ex: Exception) {
            // Any failure above, such as a null size or an unparsable limit, falls back to the
            // default limit resource.
            edit!!.putString(CloudUtil.KEY_TOTAL_SIZE_DEFAULT, getString(R.string.cloud_limit_in_mb)).commit()
            Log.e("SizeAbstractionProblem", "sizeAbstraction Exeptions------| $ex")
        }
    }

    /**
     * An inner class, so it can use the activity's fields and preferences. It is started on
     * THREAD_POOL_EXECUTOR by connectToDrive and by the authorization result, and passes "done" or
     * "error" to onPostExecute.
     */
    private inner class AsyncTaskRunner : AsyncTask<String, String, String>() {


        override fun onPreExecute() {
        }

        override fun doInBackground(vararg params: String): String? {
            var resp = ""
            try {
                Log.e("migrateError", "## 11111111111111111111111111111111111")
                val transport = AndroidHttp.newCompatibleTransport()
                val jsonFactory = JacksonFactory.getDefaultInstance()
                Log.e("migrateError", "## 22222222222222222222222222222222222")
                // Builds the Drive client from mCredential, which must already hold an account;
                // the root URL comes from CloudUtil. Every Drive call below goes through this
                // service.
                mService = Drive.Builder(transport, jsonFactory, mCredential).setRootUrl(CloudUtil.driveRootUrl())
                        .setApplicationName(resources.getString(R.string.app_name))
                        .build()
                Log.e("migrateError", "mService  mService  mService----------------------| " + mService)
                val fileInfo: MutableList<String> = ArrayList()
                Log.e("migrateError", "fileInfo--------------- " + fileInfo)
                // Fetches the Drive listing over the network; any failure here lands in the
                // Throwable catch.
                val result: List<DriveFile>? = CloudUtil.getDriveFileList(mService!!)
                Log.e("migrateError", "CurrentMainDir------------/ " + CurrentMainDir)
                // check drive storage
                try {
                    // The size limit is updated before the lists are built. It has its own catch,
                    // so a failure there does not stop the listing.
                    SizeAbstractionProblem(result)
                } catch (ex: java.lang.Exception) {
                }
                if (CurrentMainDir == resources.getString(R.string.image_directory)) {
                    val folder = File(FileUtils.getExternalFolder(this@VaultActivity) + File.separator
                            + getString(R.string.root_directory) + File.separator
                            + getString(R.string.image_directory))
                    val list = ArrayList<File>()
                    // listFiles returns null when the folder is missing or unreadable: no files yet.
                    val files = folder.listFiles() ?: arrayOf()
                    if (files.size > 0) {
                        list.addAll(files.toList())
                    }
                    // get all the names of local storage files
                    val components: MutableMap<String, String> = HashMap()
                    // Maps each local file name to its absolute path. Names are unique within one
                    // folder, so each key has exactly one path.
                    val driveComponents: MutableList<String> = ArrayList()
                    for (component in files) {
                        val compName = component.name
                        val componentPath = component.absolutePath
                        components[compName] = componentPath
                        driveComponents.add(component.name)
                    }
                    // The list is cleared and rebuilt only when Drive returned entries; an empty
                    // or null listing leaves the previous entries and count in place.
                    if (result != null && result.size > 0) {
                        driveListPictures.clear()
                        for (i in result.indices) {
                            Log.e("accounty", " YYYYY NAME------------/ " + result[i].mimeType)
                            // Matching is by substring, so "image/jpeg" and "image/png" both pass
                            // and video entries are skipped.
                            if (result[i].mimeType.contains("image")) {
                                fileInfo.add(String.format("%s (%s)\n", result[i].name, result[i].id))
                                val objM = DriveFilesPictures()
                                objM.setFilename(result[i].name)
                                objM.setFileId(result[i].id)
                                objM.setFileSize(result[i].getSize().toString() + "")
                                objM.setFileType(result[i].mimeType)
                                objM.setTrashed(result[i].trashed)
                                Log.e("accounty", "NAME------------/ " + result[i].name)
                                Log.e("accounty", "ID--------------/ " + result[i].id)
                                Log.e("accounty", "SIZE------------/ " + result[i].getSize().toLong())
                                Log.e("accounty", "MIME------------/ " + result[i].mimeType)
                                Log.e("accounty", "Trashed---------/ " + result[i].trashed)
                                // A Drive entry counts as stored locally when a local file has
                                // exactly the same name. Example: local a.jpg, with Drive a.jpg
                                // and b.png, gives a true with a's path and b false with an empty
                                // path. Several Drive entries with one name all get the same local
                                // path.
                                if (driveComponents.contains(result[i].name)) {
                                    objM.setExistInStorage(true)
                                    objM.filePath = components[result[i].name]
                                } else {
                                    objM.setExistInStorage(false)
                                    objM.filePath = ""
                                }
                                driveListPictures.add(objM)
                                Log.e("accounty", "##################################################")
                            }
                        }
                    }
                    // The count shown after the task is the number of image entries kept.
                    TotalCloudFiles = driveListPictures.size
                }
                if (CurrentMainDir == resources.getString(R.string.video_directory)) {
                    val folder = File(FileUtils.getExternalFolder(this@VaultActivity) + File.separator
                            + getString(R.string.root_directory) + File.separator
                            + getString(R.string.video_directory))
                    val list = ArrayList<File>()
                    val driveComponents: MutableList<String> = ArrayList()
                    val components: MutableMap<String, String> = HashMap()
                    // Same name-to-path matching as for pictures, using the video folder and
                    // "video" mime types such as "video/mp4".
                    val files = folder.listFiles() ?: arrayOf()
                    if (files.size > 0) {
                        list.addAll(files.toList()) // get all the names of local storage files
                        for (component in files) {
                            val compName = component.name
                            val componentPath = component.absolutePath
                            components[compName] = componentPath
                            driveComponents.add(component.name)
                        }
                    }
                    if (result != null && result.size > 0) {
                        driveListVideos.clear()
                        for (i in result.indices) {
                            Log.e("videoAccounty", " XXXX NAME------------/ " + result[i].mimeType)
                            if (result[i].mimeType.contains("video")) {
                                fileInfo.add(String.format("%s (%s)\n", result[i].name, result[i].id))
                                val objM = DriveFilesPictures()
                                objM.setFilename(result[i].name)
                                objM.setFileId(result[i].id)
                                objM.setFileSize(result[i].getSize().toString() + "")
                                objM.setFileType(result[i].mimeType)
                                objM.setTrashed(result[i].trashed)
                                Log.e("videoAccounty", " V NAME------------/ " + result[i].name)
                                Log.e("videoAccounty", " V ID--------------/ " + result[i].id)
                                Log.e("videoAccounty", " V SIZE------------/ " + result[i].getSize().toLong())
                                Log.e("videoAccounty", " V MIME------------/ " + result[i].mimeType)
                                Log.e("videoAccounty", " V Trashed---------/ " + result[i].trashed)
                                if (driveComponents.contains(result[i].name)) {
                                    objM.setExistInStorage(true)
                                    objM.filePath = components[result[i].name]
                                } else {
                                    objM.setExistInStorage(false)
                                    objM.filePath = ""
                                }
                                driveListVideos.add(objM)
                                Log.e("videoAccounty", "##################################################")
                            }
                        }
                        Log.e("Secret", "EXXXXXXXIIIIIIIITTTTTTTT$secretExist")
                    }
                    TotalCloudFiles = driveListVideos.size
                }
                resp = "done"
            } catch (ex: Throwable) {
                Log.e("migrateError", "EEEEEEEEEEEEESSS ---------/ " + ex.message)
                if (ex is GooglePlayServicesAvailabilityIOException) {
                    CloudUtil.showGooglePlayServicesAvailabilityErrorDialog(this@VaultActivity,
                            ex.connectionStatusCode)
                } else if (ex is UserRecoverableAuthIOException) {
                    startActivityForResult(
                            ex.intent,
                            REQUEST_AUTHORIZATION)
                }
                // On "error" onPostExecute only ends the cloud animation.
                resp = "error"
            }
            return resp
        }

        /**
         * Runs on the main thread. On "done" it saves the account name, CloudStatus and the
         * user-exists flag, which sends later resumes and taps down the saved-account path of
         * setupUserCloud. It then shows the count. The animation is stopped and hidden in every
         * case, which frees the drive tile.
         */
        override fun onPostExecute(result: String) {
            if (result == "done") {
                edit!!.putString("CloudEmail", mCredential!!.selectedAccountName)
                edit!!.putBoolean("CloudStatus", true)
                edit!!.putBoolean(CloudUtil.KEY_USER_EXIST_IN_DRIVE, true)
                edit!!.commit()
                CloudCount!!.text = "(" + TotalCloudFiles + ")"
            }
            animationView!!.cancelAnimation()
            animationView!!.clearAnimation()
            animationView!!.visibility = View.GONE
        }

        override fun onProgressUpdate(vararg text: String) {

        }
    }


    /**
     * Checks run in order, and each failed check ends this call: Play Services, then an account
     * name, then connectivity. Callers set mCredential before calling, and the account-chooser
     * branch comes back here through onActivityResult.
     */
    fun connectToDrive() {
        if (!CloudUtil.isGooglePlayServicesAvailable(this)) {
            CloudUtil.acquireGooglePlayServices(this)
        } else if (mCredential!!.selectedAccountName == null) {
            Log.e("migrateError", "getSelectedAccountName----------------------| " +
                    prefs!!.getString("CloudEmail", ""))
            try {
                // A fresh credential without an account is built and the chooser is opened. The
                // picked name is applied in the REQUEST_CHOOSE_ACCOUNT branch.
                mCredential = GoogleAccountCredential.usingOAuth2(
                        this,
                        SCOPES.toList())
                        .setBackOff(ExponentialBackOff())
                startActivityForResult(
                        mCredential!!.newChooseAccountIntent(),
                        REQUEST_CHOOSE_ACCOUNT)
            } catch (ex: Exception) {
            }
        } else if (!isNetworkAvailable(applicationContext)) {
            Toast.makeText(this@VaultActivity, "Please Check your internet connection", Toast.LENGTH_LONG).show()
        } else {
            // Shown before the task starts and hidden when onPostExecute gets its result. The
            // drive tile reads its visibility to tell whether a sync is running.
            animationView!!.setAnimation("cloud_refresh.json")
            animationView!!.visibility = View.VISIBLE
            animationView!!.loop(true)
            animationView!!.playAnimation()
            Log.e("migrateError", "## Calling getAccessFile()----------------------")
            // The task must start after the animation is visible, so that taps during the sync are
            // refused.
            AsyncTaskRunner().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
        }
    }

    /**
     * Waits 2.5 s, then shows the interstitial. The cloud pictures screen is started from the ad's
     * completion callback, or at once when ads are off.
     */
    fun displayInterstialAds() {
        // Either a no-ads purchase or the KEY_FREMIUM_STATUS flag skips the ad and calls the
        // callback at once with (false, false).
        if (!RemoveAds.isStatusInAppPurchaseNoAds(this) && !prefs!!.getBoolean(MainActivity.KEY_FREMIUM_STATUS, false)) {
            try {
                Handler().postDelayed({
                    InterstitialAdHelper.showInterstitialAd(this, true, VaultDisplayInterstialAdsCallback(this))
                }, 2500)
            } catch (ex: Exception) {
            }
        } else {
            VaultDisplayInterstialAdsCallback(this)(false, false)
        }
    }

    /**
     * The video tile's counterpart: the same 2.5 s delay and skip rule, but with the video
     * callback.
     */
    fun displayInterstialAdsVideo() {
        if (!RemoveAds.isStatusInAppPurchaseNoAds(this) && !prefs!!.getBoolean(MainActivity.KEY_FREMIUM_STATUS, false)) {
            try {
                Handler().postDelayed({
                    InterstitialAdHelper.showInterstitialAd(this, true, VaultDisplayInterstialAdsVideoCallback(this))
                }, 2500)
            } catch (ex: Exception) {
            }
        } else {
            VaultDisplayInterstialAdsVideoCallback(this)(false, false)
        }
    }

    /**
     * Shows the Drive hint once. Any of the three listener callbacks stores tapTagetDone, so the
     * hint is not shown again. Tapping the target also starts setupUserCloud. Exceptions, such as
     * a missing prefs, are swallowed.
     */
    fun startTapTarget() {
        try {
            if (!prefs!!.getBoolean("tapTagetDone", false)) {
                val sequence = SpannableString("Tap here to enable google drive integration [Free service] in this app for Cloud backup of your Pictures and Videos")
                // Colours the whole hint text white.
                sequence.setSpan(ForegroundColorSpan(Color.WHITE), 0, sequence.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                TapTargetView.showFor(this,  // `this` is an Activity
                        TapTarget.forView(findViewById(R.id.tvAlbumName), "Enable Drive Integration", sequence).cancelable(false) // Whether tapping outside the outer circle dismisses the view
                                .drawShadow(true) // Whether to draw a drop shadow or not
                                .targetCircleColor(R.color.black_h).titleTextDimen(R.dimen.title_text_size).titleTextColor(R.color.white) // Specify the color of the title text
                                .outerCircleColor(R.color.green_light) // Specify a color for the outer circle
                                .textColor(R.color.white) // Specify a color for both the title and description text
                                .tintTarget(false),  // Whether to tint the target view's color
                        object : TapTargetView.Listener() {
                            override fun onOuterCircleClick(view: TapTargetView) {
                                super.onOuterCircleClick(view)
                                edit!!.putBoolean("tapTagetDone", true)
                                edit!!.commit()
                            }

                            override fun onTargetClick(view: TapTargetView) {
                                super.onTargetClick(view)
                                setupUserCloud()
                                edit!!.putBoolean("tapTagetDone", true)
                                edit!!.commit()
                            }

                            override fun onTargetDismissed(view: TapTargetView?, userInitiated: Boolean) {
                                Log.d("TapTargetViewSample", "You dismissed me :(")
                                edit!!.putBoolean("tapTagetDone", true)
                                edit!!.commit()
                            }
                        })
            }
        } catch (ex: Exception) {
        }
    }

    /**
     * Loads an interstitial only when the flag is true; onCreate passes Util's all-ads flag.
     */
    private fun setupInterstitialAds(adsEnabled: Boolean) {
        if (adsEnabled) {
            InterstitialAdHelper.loadAd(this) // Load interstitial ads
        }
    }

    /**
     * getPackageInfo throws NameNotFoundException for a package that is not installed, which maps
     * to false. A null name throws NullPointerException at the !!, which this catch does not
     * cover.
     */
    fun isAppInstalled(packageName: String?): Boolean {
        val pm = packageManager
        return try {
            pm.getPackageInfo(packageName!!, PackageManager.GET_ACTIVITIES)
            true
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
    }

    /**
     * When the package named in the check is installed, the tab intent is pinned to it; otherwise
     * the system picks a handler. Any failure, such as no app to handle the URL, is printed and
     * swallowed.
     */
    fun openChromeCustomTabUrl(url: String?) {
        try {
            if (isAppInstalled("com.android.chrome")) {
                val builder = CustomTabsIntent.Builder()
                builder.setToolbarColor(Color.parseColor("#66bb6a"))
                val customTabsIntent = builder.build()
                customTabsIntent.intent.setPackage("com.android.chrome")
                // FLAG_ACTIVITY_NEW_TASK is needed because the tab is launched from the
                // application context, not from an activity.
                customTabsIntent.intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                customTabsIntent.launchUrl(applicationContext, Uri.parse(url))
            } else {
                val builder = CustomTabsIntent.Builder()
                builder.setToolbarColor(Color.parseColor("#66bb6a"))
                val customTabsIntent = builder.build()
                customTabsIntent.intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                customTabsIntent.launchUrl(applicationContext, Uri.parse(url))
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Without the accounts permission it only asks for it. With the permission, it rebuilds
     * mCredential and hands over to connectToDrive.
     */
    fun setupUserCloud() {
        if (ContextCompat.checkSelfPermission(this,
                        Manifest.permission.GET_ACCOUNTS) != PackageManager.PERMISSION_GRANTED) {
            askForPermission(Manifest.permission.GET_ACCOUNTS, 6)
        } else {
            Log.e("migrateError", "setupUserCloud----------------------| 3333333333333333 ")
            // Before a successful sync the credential has no account, so connectToDrive opens the
            // chooser. After one, it reuses the name saved under CloudEmail and goes straight to
            // the network check.
            if (!prefs!!.getBoolean("CloudStatus", false)) {
                mCredential = GoogleAccountCredential.usingOAuth2(
                        this,
                        SCOPES.toList())
                        .setBackOff(ExponentialBackOff())
                Log.e("migrateError", "mCredential----------------------11 | $mCredential")
            } else {
                mCredential = GoogleAccountCredential.usingOAuth2(
                        this,
                        listOf(*SCOPES))
                        .setSelectedAccountName(prefs!!.getString("CloudEmail", ""))
                        .setBackOff(ExponentialBackOff())
                Log.e("migrateError", "mCredential----------------------22 | $mCredential")
            }
            connectToDrive()
        }
    }

    /**
     * Fetches the banner list into CloudUtil.customAds and then binds it to the slider. It is
     * started from onCreate only when online.
     */
    inner class LoadCustomAds : AsyncTask<String, String, String>() {
        override fun onPreExecute() {
            super.onPreExecute()
            // Clears the shared list on the main thread before the fetch begins.
            CloudUtil.customAds.clear()
        }

        override fun doInBackground(vararg strings: String): String {
            val jsonStr = makeServiceCall(getString(R.string.custom_ads_url))
            Log.e("json", "Response from url===== $jsonStr")
            if (jsonStr != null) {
                try {
                    // Expects an object whose "menu" holds an "items" array of objects with "id"
                    // and "image". A missing key throws JSONException, and items added before the
                    // error stay in the list.
                    val jobj = JSONObject(jsonStr)
                    val jsonObject = jobj.getJSONObject("menu")
                    // The resource is read as seconds; "5" gives 5000 ms, and a non-numeric value
                    // gives 10000. When parsing fails before this point, the previous interval
                    // stays.
                    CloudUtil.interval_ads = try {
                        resources.getString(R.string.custom_ad_interval).toInt() * 1000
                    } catch (e1: NumberFormatException) {
                        10000
                    }
                    val jsonArray = jsonObject.getJSONArray("items")
                    CloudUtil.customAds.clear()
                    for (i in 0 until jsonArray.length()) {
                        val cd = CustomAds()
                        val jsonObject1 = jsonArray.getJSONObject(i)
                        val Id = jsonObject1.getString("id")
                        cd.setId(Id)
                        Log.e("json", "id## $Id")
                        val url = jsonObject1.getString("image")
                        cd.imageUrl = url
                        Log.e("json", "URL# " + cd.imageUrl)
                        // The id is reused as the app name.
                        val appName = Id
                        cd.setAppname(appName)
                        CloudUtil.customAds.add(cd)
                    }
                } catch (e: JSONException) {
                    Log.e("json", "Json parsing error: " + e.message)
                }
            } else {
                Log.e("json", "Couldn't get json from server.")
            }
            // Returns "done" even when the fetch or the parsing failed, so onPostExecute always
            // sets an adapter, possibly with no items.
            return "done"
        }

        override fun onPostExecute(s: String) {
            super.onPostExecute(s)
            if (s == "done") {
                // The ads are copied into a separate list, so the adapter's count and items stay
                // the same even if CloudUtil.customAds is cleared later.
                slider!!.postDelayed({
                    slider!!.setInterval(CloudUtil.interval_ads)
                    val ads = ArrayList(CloudUtil.customAds)
                    slider!!.setAdapter(object : SliderAdapter() {
                        override fun getItemCount() = ads.size

                        override fun onBindImageSlide(position: Int, viewHolder: ImageSlideViewHolder?) {
                            viewHolder!!.bindImageSlide(ads[position].imageUrl)
                        }
                    })
                }, 10)
            }
        }
    }

    /**
     * reference and referenceVault hold the last created instance. The request codes tie the
     * screens started here to the branches of onActivityResult.
     */
    companion object {
        var reference: VaultActivity? = null
        var referenceVault: VaultActivity? = null
        const val REQUEST_GOOGLE_PLAY_SERVICES = 1002
        const val REQUEST_AUTHORIZATION = 1003
        const val REQUEST_CHOOSE_ACCOUNT = 1001
        /**
         * Has the same value as the literal 6 used for the accounts permission request and in
         * onActivityResult.
         */
        const val ACCOUNTS = 6
        private const val TAG = "GOOGLE_AD"
        /**
         * The drive.appdata scope limits Drive access to the app's own application-data folder.
         */
        private val SCOPES = arrayOf("https://www.googleapis.com/auth/drive.appdata")

        /**
         * setThreadPolicy applies only to the calling thread, here the main thread, so disk and
         * network use there is logged while the AsyncTask threads are not covered. The VM policy
         * logs leaked SQLite objects. Failures are logged and ignored.
         */
        fun enableStrictMode() {
            try {
                StrictMode.setThreadPolicy(StrictMode.ThreadPolicy.Builder()
                        .detectDiskReads()
                        .detectDiskWrites()
                        .detectNetwork() // or .detectAll() for all detectable
                        // problems
                        .penaltyLog().build())
                StrictMode.setVmPolicy(StrictMode.VmPolicy.Builder()
                        .detectLeakedSqlLiteObjects().penaltyLog().build())
            } catch (e: Exception) {
                Log.e("STRICT_MODE", "--------StrictMode setVmPolicy-----$e")
                e.printStackTrace()
            }
        }
    }

}
