/*
 * Keeps ad ids and feature switches in a SharedPreferences file named after the package. One
 * shared editor is opened in init from MyApplication.context. Each setter writes one key and
 * applies it. Each getter reads the key back with a default: false for most boolean switches, true
 * for the show flag, the literal text "null" for the splash and app-open ids, and a string
 * resource for the other ad ids. init runs on first access to Util, so MyApplication.context must
 * be set by then, or the !! there throws.
 */
package com.bramerel.vault.video.hider.utils

import android.content.Context
import android.content.SharedPreferences
import android.net.ConnectivityManager
import android.util.Log
import com.bramerel.vault.video.hider.MyApplication
import com.bramerel.vault.video.hider.R
import kotlin.jvm.JvmField

object Util {
    /**
     * Captured in init; the string getters resolve their resource defaults through it.
     */
    var context: Context? = null
    var PREF: String?
    var isShowCallDorado: String = "show_calldorado"
    /**
     * Created once in init. Every setter reuses this same editor and calls apply right after its
     * put, so each change reaches the in-memory preferences at once and is written to disk in the
     * background.
     */
    var preferences: SharedPreferences
    var editor: SharedPreferences.Editor
    var APP_OPEN_AD: String = "APP_OPEN_AD"
    @JvmField
    var splash_interstitial: String = "splash_interstitial"
    @JvmField
    var main_interstitial: String = "main_interstitial"
    @JvmField
    var vault_interstitial: String = "vault_interstitial"
    @JvmField
    var lock_screen_setting_interstitial: String = "lock_screen_setting_interstitial"
    @JvmField
    var category_interstitial: String = "category_interstitial"
    @JvmField
    var game_interstitial: String = "game_interstitial"
    @JvmField
    var main_native: String = "main_native"
    @JvmField
    var vault_native: String = "vault_native"
    @JvmField
    var game_native: String = "game_native"
    @JvmField
    var third_party: String = "third_party"
    @JvmField
    var main_third_party: String = "main_third_party"
    @JvmField
    var third_party2: String = "third_party2"
    /**
     * Keys for boolean switches; the getters below return false when a key is absent.
     */
    var IN_APP_REVIEW: String = "in_app_review"
    var ENABLE_AD_LOADING_DIALOG: String = "enable_ad_loading_dialog"
    var ENABLE_SPLASH_INTERSTIAL: String = "enable_splash_interstitial"
    var ENABLE_SPLASH_OPENAD: String = "enable_splash_open"
    var ENABLE_ALL_ADS: String = "enable_all_ads"

    /**
     * A null argument throws at the !! before any write, and the same holds for every Boolean?
     * setter here.
     */
    fun setSplashInterstial(b: Boolean?) {
        editor.putBoolean(Util.ENABLE_SPLASH_INTERSTIAL, b!!)
        editor.apply()
    }

    /**
     * The value comes from getBoolean, so the nullable return type never actually carries null.
     */
    fun getSplashInterstial(): Boolean? {
        return preferences.getBoolean(Util.ENABLE_SPLASH_INTERSTIAL, false)
    }

    fun setSplashOpenAd(b: Boolean?) {
        editor.putBoolean(Util.ENABLE_SPLASH_OPENAD, b!!)
        editor.apply()
    }

    fun getSplashOpenAd(): Boolean? {
        return preferences.getBoolean(Util.ENABLE_SPLASH_OPENAD, false)
    }

    fun setEnableAdLoadingDialog(b: Boolean?) {
        editor.putBoolean(Util.ENABLE_AD_LOADING_DIALOG, b!!)
        editor.apply()
    }

    fun getEnableAdLoadingDialog(): Boolean? {
        return preferences.getBoolean(Util.ENABLE_AD_LOADING_DIALOG, false)
    }

    fun setAppOpenAd(str: String?) {
        editor.putString(Util.APP_OPEN_AD, str)
        editor.apply()
    }

    /**
     * The default is the four-letter string "null", not a Kotlin null. Callers must compare
     * against that text to detect an unset id.
     */
    fun getAppOpenAd(): String? {
        return preferences.getString(Util.APP_OPEN_AD, "null")
    }

    fun setAllAdsEnable(b: Boolean?) {
        editor.putBoolean(Util.ENABLE_ALL_ADS, b!!)
        editor.apply()
    }

    fun getAllAdsEnable(): Boolean? {
        return preferences.getBoolean(Util.ENABLE_ALL_ADS, false)
    }

    //Show call dorado Preference
    fun setIsShowCallDorado(show: Boolean) {
        editor.putBoolean(isShowCallDorado, show)
        editor.apply()
    }

    //Show call dorado Preference
    fun isShowCallDoradoPref(): Boolean {
        Log.d(
            "CHECK_UTILS",
            "---------------Show CallDorado preference----------------------" + preferences.getBoolean(
                isShowCallDorado,
                true
            )
        )

        return preferences.getBoolean(isShowCallDorado, true)
    }

    fun setSplash_interstitial(str: String?) {
        editor.putString(Util.splash_interstitial, str)
        editor.apply()
    }

    /**
     * Like getAppOpenAd, this returns the text "null" when no id was stored.
     */
    fun getSplash_interstitial(): String? {
        return preferences.getString(Util.splash_interstitial, "null")
    }

    fun setMain_interstitial(str: String?) {
        editor.putString(Util.main_interstitial, str)
        editor.apply()
    }

    /**
     * When no id was stored, this falls back to the main_interstitial string resource, resolved
     * through the context captured in init.
     */
    fun getMain_interstitial(): String? {
        return preferences.getString(
            Util.main_interstitial,
            context!!.resources.getString(R.string.main_interstitial)
        )
    }

    fun setVault_interstitial(str: String?) {
        editor.putString(Util.vault_interstitial, str)
        editor.apply()
    }

    fun getVault_interstitial(): String? {
        return preferences.getString(
            Util.vault_interstitial,
            context!!.resources.getString(R.string.vault_interstitial)
        )
    }

    fun setLock_screen_setting_interstitial(str: String?) {
        editor.putString(Util.lock_screen_setting_interstitial, str)
        editor.apply()
    }

    fun getLock_screen_setting_interstitial(): String? {
        return preferences.getString(
            Util.lock_screen_setting_interstitial,
            context!!.resources.getString(R.string.lock_screen_setting_interstitial)
        )
    }

    fun setCategory_interstitial(str: String?) {
        editor.putString(Util.category_interstitial, str)
        editor.apply()
    }

    fun getCategory_interstitial(): String? {
        return preferences.getString(
            Util.category_interstitial,
            context!!.resources.getString(R.string.category_interstitial)
        )
    }

    fun setGame_interstitial(str: String?) {
        editor.putString(Util.game_interstitial, str)
        editor.apply()
    }

    fun getGame_interstitial(): String? {
        return preferences.getString(
            Util.game_interstitial,
            context!!.resources.getString(R.string.game_interstitial)
        )
    }

    fun setMain_native(str: String?) {
        editor.putString(Util.main_native, str)
        editor.apply()
    }

    fun getMain_native(): String? {
        return preferences.getString(
            Util.main_native,
            context!!.resources.getString(R.string.main_native)
        )
    }

    fun setGame_native(str: String?) {
        editor.putString(Util.game_native, str)
        editor.apply()
    }

    /**
     * An unset id falls back to the vault_native resource.
     */
    fun getGame_native(): String? {
        return preferences.getString(
            Util.game_native,
            context!!.resources.getString(R.string.vault_native)
        )
    }

    fun setVault_native(str: String?) {
        editor.putString(Util.vault_native, str)
        editor.apply()
    }

    fun getVault_native(): String? {
        return preferences.getString(
            Util.vault_native,
            context!!.resources.getString(R.string.vault_native)
        )
    }

    fun setThird_party(str: String?) {
        editor.putString(Util.third_party, str)
        editor.apply()
    }

    fun getThird_party(): String? {
        return preferences.getString(
            Util.third_party,
            context!!.resources.getString(R.string.third_party)
        )
    }

    fun setMain_third_party(str: String?) {
        editor.putString(Util.main_third_party, str)
        editor.apply()
    }

    /**
     * An unset id falls back to the third_party resource.
     */
    fun getMain_third_party(): String? {
        return preferences.getString(
            Util.main_third_party,
            context!!.resources.getString(R.string.third_party)
        )
    }

    fun setThird_party2(str: String?) {
        editor.putString(Util.third_party2, str)
        editor.apply()
    }

    fun getThird_party2(): String? {
        return preferences.getString(
            Util.third_party2,
            context!!.resources.getString(R.string.third_party2)
        )
    }

    /**
     * Read back by getInAppReview, which RateUsUtil.goToPlayStore consults.
     */
    fun storeInAppReview(b: Boolean?) {
        editor.putBoolean(Util.IN_APP_REVIEW, b!!)
        editor.apply()
    }

    /**
     * When the key is absent, this returns false, and goToPlayStore then opens the web listing
     * directly.
     */
    fun getInAppReview(): Boolean {
        return preferences.getBoolean(Util.IN_APP_REVIEW, false)
    }

    /**
     * Returns true only when a default network exists and reports itself connected. With no active
     * network, activeNetworkInfo is null and the result is false.
     */
    fun isNetworkAvailable(context: Context): Boolean {
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetworkInfo = connectivityManager.activeNetworkInfo
        return activeNetworkInfo != null && activeNetworkInfo.isConnected
    }

    /**
     * Order matters here: each line reads the value set by the line before it, from the
     * application context through to the editor. Every Util member depends on this having run.
     */
    init {
        context = MyApplication.context
        PREF = context!!.packageName
        preferences = context!!.getSharedPreferences(PREF, Context.MODE_PRIVATE)
        editor = preferences.edit()
    }
}
