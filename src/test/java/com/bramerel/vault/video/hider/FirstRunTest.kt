/*
 * Walks the app's launch routes. On a first run the route goes from the loading screen through
 * language and intro to creating the passcode; on later runs it goes from the loading screen
 * straight to the lock screen, or back to intro. Each hop takes the intent the current screen
 * started and builds the next activity from it through open, which checks the target class first.
 * The switches in Util and the overlay-permission shadow pick the route, so each test sets them
 * before it launches the loading screen.
 */
package com.bramerel.vault.video.hider

import android.app.Activity
import android.content.Context
import android.provider.Settings
import android.view.View
import com.bramerel.vault.video.hider.AppTestSupport.nextStarted
import com.bramerel.vault.video.hider.activity.IntroActivity
import com.bramerel.vault.video.hider.activity.LanguageActivity
import com.bramerel.vault.video.hider.activity.LoadingAdsScreen
import com.bramerel.vault.video.hider.activity.MainActivity
import com.bramerel.vault.video.hider.activity.PasscodeActivity
import com.bramerel.vault.video.hider.utils.Util
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSettings

@RunWith(AppTestRunner::class)
class FirstRunTest {

    @After
    fun finish() = AppTestSupport.finish()

    /**
     * The class is checked before the activity is built, so a wrong route fails with both class
     * names instead of an error during setup.
     */
    private fun <T : Activity> open(type: Class<T>, from: Activity): T {
        val intent = nextStarted(from)
        assertEquals(type.name, intent.component!!.className)
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    @Test
    fun firstRunGoesThroughLanguageAndIntroToCreatingThePasscode() {
        Util.setAllAdsEnable(true)
        Util.setIsShowCallDorado(true)
        val splash = AppTestSupport.launch(LoadingAdsScreen::class.java)
        val language = open(LanguageActivity::class.java, splash)
        assertTrue(splash.isFinishing)
        // On this first run the language screen shows no close button.
        assertEquals(View.GONE, language.findViewById<View>(R.id.img_close).visibility)
        // The test picks one language row, then confirms with the check mark.
        language.findViewById<View>(R.id.rel_3).performClick()
        language.findViewById<View>(R.id.img_check).performClick()

        val intro = open(IntroActivity::class.java, language)
        intro.findViewById<View>(R.id.btn_continue).performClick()
        // Continue asks for the overlay permission through the settings screen, and the test
        // grants it by answering with RESULT_OK.
        val ask = shadowOf(intro).nextStartedActivityForResult
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, ask.intent.action)
        shadowOf(intro).receiveResult(ask.intent, Activity.RESULT_OK, null)

        // no passcode yet: the lock screen hands over to the home screen, which asks for one
        val lock = open(PasscodeActivity::class.java, intro)
        val home = open(MainActivity::class.java, lock)
        val create = nextStarted(home)
        assertEquals(PasscodeActivity::class.java.name, create.component!!.className)
        // This start must carry oyeSetFirst set to true, and the home screen finishes itself
        // behind it.
        assertTrue(create.getBooleanExtra("oyeSetFirst", false))
        assertTrue(home.isFinishing)
    }

    @Test
    fun aLaterRunGoesToTheLockScreenOrToIntroWithoutTheOverlayPermission() {
        val app = RuntimeEnvironment.getApplication()
        // Marks the first run as done in the same preferences that the assert at the end reads, so
        // the language screen is skipped.
        app.getSharedPreferences("CHECK_FIRST_TIME", Context.MODE_PRIVATE).edit().putBoolean("firstrun", false).commit()
        Util.setAllAdsEnable(false)
        Util.setIsShowCallDorado(true)
        ShadowSettings.setCanDrawOverlays(false)
        // With setIsShowCallDorado on and no overlay permission, the loading screen goes to intro.
        open(IntroActivity::class.java, AppTestSupport.launch(LoadingAdsScreen::class.java))

        ShadowSettings.setCanDrawOverlays(true)
        // Once the permission is granted, the same launch goes to the lock screen.
        open(PasscodeActivity::class.java, AppTestSupport.launch(LoadingAdsScreen::class.java))

        Util.setIsShowCallDorado(false)
        ShadowSettings.setCanDrawOverlays(false)
        val splash = AppTestSupport.launch(LoadingAdsScreen::class.java)
        // With setIsShowCallDorado off, the missing permission no longer matters and the lock
        // screen opens.
        assertEquals(PasscodeActivity::class.java.name, nextStarted(splash).component!!.className)
        // The loading screen leaves firstrun false, so a later run stays a later run.
        assertFalse(app.getSharedPreferences("CHECK_FIRST_TIME", Context.MODE_PRIVATE).getBoolean("firstrun", true))
    }
}
