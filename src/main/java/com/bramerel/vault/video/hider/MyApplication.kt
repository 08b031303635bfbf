/*
 * Sets up the process at start: ad and analytics SDKs, purchases, a background worker and remote
 * ad settings. onCreate registers a process-lifecycle observer that copies two shared-preference
 * XML files from the app's data directory into the folder given by
 * FileUtils.getExternalPrefFolder. loadDataFromJson fetches a JSON config asynchronously and, on
 * success, stores each field in Util before calling initMobileAds. The companion exposes this
 * instance as a static Context once onCreate has assigned it.
 */
package com.bramerel.vault.video.hider

import android.content.Context
import android.util.Log
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.multidex.MultiDex
import androidx.work.Configuration
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import com.androidnetworking.AndroidNetworking
import com.androidnetworking.common.Priority
import com.androidnetworking.error.ANError
import com.androidnetworking.interfaces.JSONObjectRequestListener
import com.bumptech.glide.request.target.ViewTarget
import com.example.app.ads.helper.NativeAdvancedModelHelper
import com.example.app.ads.helper.interstitialad.InterstitialAdHelper
import com.example.app.ads.helper.openad.AppOpenApplication
import com.calldorado.Calldorado
import com.flurry.android.FlurryAgent
import com.google.android.gms.ads.MobileAds
import com.jalralin.InsightWorker
import com.bramerel.vault.video.hider.utils.FileUtils
import com.bramerel.vault.video.hider.utils.Util
import com.revenuecat.purchases.Purchases
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import org.json.JSONObject

class MyApplication : AppOpenApplication(), Configuration.Provider {
    /**
     * Every callback copies the same two files: the default preference file, named from the
     * package, and MY_PREFS.xml. When the app goes to the background, pause and then stop are both
     * dispatched, so the copy runs twice in a row.
     */
    var defaultLifecycleObserver: DefaultLifecycleObserver =
        object : DefaultLifecycleObserver {
            override fun onStop(owner: LifecycleOwner) {
                copySharedPreferencesToExternalStorage(
                    this@MyApplication,
                    packageName + "_preferences.xml"
                )
                copySharedPreferencesToExternalStorage(
                    this@MyApplication,
                    "MY_PREFS.xml"
                )
            }

            override fun onPause(owner: LifecycleOwner) {
                copySharedPreferencesToExternalStorage(
                    this@MyApplication,
                    packageName + "_preferences.xml"
                )
                copySharedPreferencesToExternalStorage(
                    this@MyApplication,
                    "MY_PREFS.xml"
                )
            }

            override fun onDestroy(owner: LifecycleOwner) {
                copySharedPreferencesToExternalStorage(
                    this@MyApplication,
                    packageName + "_preferences.xml"
                )
                copySharedPreferencesToExternalStorage(
                    this@MyApplication,
                    "MY_PREFS.xml"
                )
            }
        }

    /**
     * The request is asynchronous and its result arrives on the listener; onError does nothing, so
     * Util keeps whatever values it already held.
     */
    private fun loadDataFromJson() {
        AndroidNetworking.get("http://config.example/apiv72.json")
            .setTag("test")
            .setPriority(Priority.HIGH)
            .build()
            .getAsJSONObject(object : JSONObjectRequestListener {
                override fun onResponse(response: JSONObject) {
                    // The setters run in order, and getBoolean or getString throws when a key is
                    // missing or has the wrong type. The catch then skips the remaining setters
                    // and initMobileAds, while the earlier values stay applied.
                    try {
                        Util.apply {

                            setIsShowCallDorado(response.getBoolean("show_"))
                            setSplash_interstitial(response.getString("splash_interstitial"))
                            setMain_interstitial(response.getString("main_interstitial"))
                            setVault_interstitial(response.getString("vault_interstitial"))
                            setLock_screen_setting_interstitial(response.getString("lock_screen_setting_interstitial"))
                            setCategory_interstitial(response.getString("category_interstitial"))
                            setGame_interstitial(response.getString("game_interstitial"))
                            setMain_native(response.getString("main_native"))
                            setVault_native(response.getString("vault_native"))
                            setGame_native(response.getString("game_native"))
                            setAppOpenAd(response.getString("APP_OPEN_AD"))
                            setThird_party(response.getString("third_party"))
                            setThird_party2(response.getString("third_party2"))
                            setMain_third_party(response.getString("main_third_party"))
                            setEnableAdLoadingDialog(response.getBoolean(ENABLE_AD_LOADING_DIALOG))
                            setSplashInterstial(response.getBoolean(ENABLE_SPLASH_INTERSTIAL))
                            setSplashOpenAd(response.getBoolean(ENABLE_SPLASH_OPENAD))
                            setAllAdsEnable(response.getBoolean(ENABLE_ALL_ADS))
                        }
                        // Runs only when every setter above has succeeded.
                        this@MyApplication.initMobileAds()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

                override fun onError(anError: ANError) {
                }
            })
    }

    override fun attachBaseContext(context: Context?) {
        super.attachBaseContext(context)
        // MultiDex.install must run here, before onCreate, so that classes in secondary dex files
        // can be loaded.
        MultiDex.install(this)
    }

    /**
     * Copies <dataDir>/shared_prefs/<prefName> byte for byte. For example, "MY_PREFS.xml" is
     * written to <external folder>/MY_PREFS.xml, replacing any earlier copy. A missing source
     * returns without doing anything, and I/O errors are printed and dropped. The context argument
     * supplies only the source path; the destination folder always comes from this application.
     */
    fun copySharedPreferencesToExternalStorage(context: Context, prefName: String) {
        val sharedPrefsPath = context.applicationInfo.dataDir + "/shared_prefs/" + prefName
        val destinationFolderUri = FileUtils.getExternalPrefFolder(this)
        val sharedPrefsFile = File(sharedPrefsPath)
        if (!sharedPrefsFile.exists()) {
            return
        }
        // The destination name matches the source name, so each preference file keeps a single
        // copy.
        val destinationFile = File(destinationFolderUri, prefName)
        try {
            // FileOutputStream truncates the destination, and transferFrom writes src.size() bytes
            // starting at offset 0. Both channels are closed by use, even when the copy throws.
            FileInputStream(sharedPrefsFile).channel.use { src ->
                FileOutputStream(destinationFile).channel.use { dst -> dst.transferFrom(src, 0, src.size()) }
            }
            System.out.println("SharedPreferences file copied to external storage: " + destinationFile.absolutePath)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onCreate() {
        super.onCreate()

        // Starts the ads SDK at once, without waiting for the remote config; the completion
        // callback ignores the status.
        MobileAds.initialize(this) {}
        // Registered before any later step can throw, so preference copies happen even if the
        // setup below fails.
        ProcessLifecycleOwner.get().lifecycle.addObserver(defaultLifecycleObserver)

        try {
            Purchases.debugLogsEnabled = true
            Purchases.configure(this, "REVENUECAT_API_KEY")
            ViewTarget.setTagId(R.id.glide_tag)
        } catch (e: Exception) {
            Log.e("STRICT_MODE", "--------StrictMode setVmPolicy-----$e")
            e.printStackTrace()
        }
        // The static context getter returns null for any caller that runs before this assignment.
        mInstance = this
        loadDataFromJson()
        Calldorado.setAftercallCustomView(this, AftercallCustomView(this))
        // The insight worker's first run; each run enqueues the next under the same name.
        WorkManager.getInstance(this).enqueueUniqueWork(
            InsightWorker.TAG, ExistingWorkPolicy.KEEP,
            OneTimeWorkRequest.Builder(InsightWorker::class.java).addTag(InsightWorker.TAG).build()
        )

        // A stored no-ads purchase tears down both ad helpers on every launch. The flag is read
        // through RemoveAds, which caches the default preferences on first use.
        if (RemoveAds.isStatusInAppPurchaseNoAds(this)) {
            InterstitialAdHelper.destroy()
            NativeAdvancedModelHelper.destroy()
        }

        try {
            // Sessions continue across a background gap of up to 10 * 1000L = 10,000 ms, and any
            // build failure is ignored.
            FlurryAgent.Builder()
                .withLogEnabled(true)
                .withCaptureUncaughtExceptions(true)
                .withContinueSessionMillis(10 * 1000L)
                .withLogLevel(Log.VERBOSE)
                .build(this, FLURRY_APIKEY)
        } catch (ignored: Exception) {
        }
    }

    /** WorkManager starts on first use with this configuration. */
    override fun getWorkManagerConfiguration(): Configuration = Configuration.Builder().build()

    companion object {
        // Returns the application instance, or null until onCreate has run.
        @JvmStatic
        val context: Context?
            get() = mInstance

        private var mInstance: MyApplication? = null
        const val PREMIUM_ENTITLEMENT_ID = "gb_1"
        private const val FLURRY_APIKEY = "FLURRY_API_KEY"
    }
}
