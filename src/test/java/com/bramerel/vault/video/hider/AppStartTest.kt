/*
 * Checks what MyApplication does when it starts. It sets the static context and fetches the ad
 * config served by StandInServer, which ends up behind Util's getters. A second onCreate
 * refetches: a good answer replaces the values and a server error keeps the previous ones. When
 * the process goes to the background, the preference files are copied. finish runs after each
 * test, so a test's server answers do not reach the next.
 */
package com.bramerel.vault.video.hider

import android.content.Context
import android.os.Looper
import com.bramerel.vault.video.hider.activity.MainActivity
import com.bramerel.vault.video.hider.utils.FileUtils
import com.bramerel.vault.video.hider.utils.Util
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.ProcessLifecycleOwner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.StandInServer
import java.io.File

@RunWith(AppTestRunner::class)
class AppStartTest {
    /**
     * The cast fails unless the application built for the test is MyApplication.
     */
    private val app get() = RuntimeEnvironment.getApplication() as MyApplication

    @After
    fun finish() = AppTestSupport.finish()

    @Test
    fun startSetsContextAndLoadsTheAdConfigIntoUtil() {
        assertSame(app, MyApplication.context)
        // The config arrives on background work; waitUntil idles the main looper until the value
        // appears, for up to 10 seconds.
        AppTestSupport.waitUntil("the ad config") { Util.getMain_interstitial() == "main-interstitial-unit" }
        assertEquals("vault-interstitial-unit", Util.getVault_interstitial())
        assertEquals("game-native-unit", Util.getGame_native())
        assertEquals("app-open-unit", Util.getAppOpenAd())
        assertEquals("http://promo.example/vpn", Util.getThird_party())
        assertEquals("http://promo.example/main", Util.getMain_third_party())
        assertEquals(true, Util.getAllAdsEnable())
        assertEquals(true, Util.getSplashInterstial())
        assertEquals(false, Util.getSplashOpenAd())
        assertTrue(Util.isShowCallDoradoPref())
        // the key-name fields stay keys
        assertEquals("main_interstitial", Util.main_interstitial)
    }

    @Test
    fun aSecondConfigReplacesTheValuesAndAServerErrorKeepsThem() {
        AppTestSupport.waitUntil("the ad config") { "config.example/apiv72.json" in StandInServer.served() }
        // The server answer is changed only after the first fetch has been served and read, so the
        // first fetch cannot pick up the second answer.
        Thread.sleep(300)
        AppTestSupport.waitUntil("the ad config") { Util.getMain_interstitial() == "main-interstitial-unit" }
        // The replacements must match the served file's text exactly, spacing included, or the
        // values checked below stay the same.
        val other = File("stubs/server/data/config.example/apiv72.json").readText()
            .replace("main-interstitial-unit", "other-main-unit")
            .replace("\"enable_all_ads\": true", "\"enable_all_ads\": false")
            .replace("\"show_\": true", "\"show_\": false")
        StandInServer.answer("config.example/apiv72.json", 200, other)
        // Running onCreate again starts a new fetch, which now gets the changed answer.
        app.onCreate()
        AppTestSupport.waitUntil("the second config") { Util.getMain_interstitial() == "other-main-unit" }
        assertEquals(false, Util.getAllAdsEnable())
        assertFalse(Util.isShowCallDoradoPref())

        StandInServer.answer("config.example/apiv72.json", 500, "down")
        app.onCreate()
        // No value changes on an error, so there is nothing to wait for; a fixed pause lets the
        // failed fetch finish before the looper is idled.
        Thread.sleep(500)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("other-main-unit", Util.getMain_interstitial())
        assertEquals(false, Util.getAllAdsEnable())
    }

    @Test
    fun goingToTheBackgroundCopiesThePreferenceFiles() {
        app.getSharedPreferences("MY_PREFS", Context.MODE_PRIVATE).edit().putString("k", "v").commit()
        app.getSharedPreferences(app.packageName + "_preferences", Context.MODE_PRIVATE).edit()
            .putBoolean(MainActivity.KEY_INITIAL_PASSWORD, true).commit()
        // Robolectric runs no manifest provider, so the platform's process lifecycle is driven here
        val process = ProcessLifecycleOwner.get().lifecycle as LifecycleRegistry
        process.currentState = Lifecycle.State.RESUMED
        // Stepping down from RESUMED to CREATED sends ON_PAUSE and then ON_STOP, which is the
        // signal for going to the background.
        process.currentState = Lifecycle.State.CREATED
        val folder = FileUtils.getExternalPrefFolder(app)
        // Each copy is named after its preference file with .xml added.
        assertTrue(File(folder, "MY_PREFS.xml").readText().contains("name=\"k\""))
        assertTrue(File(folder, app.packageName + "_preferences.xml").exists())
    }
}
