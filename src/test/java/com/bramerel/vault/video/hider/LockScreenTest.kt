/*
 * Exercises the lock screens from end to end: creating the first passcode, unlocking by passcode,
 * pattern and fingerprint, switching between the passcode and pattern screens, and recovering a
 * forgotten passcode by mail or by security question. Each test first seeds the passcode store and
 * the default shared preferences, then launches a lock activity. It judges the result by the
 * intent the activity starts next, the latest toast, and whether the activity is finishing. A
 * successful unlock always starts MainActivity, while a refused attempt starts nothing. Any test
 * that turns on Reprint's hardware flag turns it off again in a finally block, and
 * AppTestSupport.finish runs after every test.
 */
package com.bramerel.vault.video.hider

import android.app.Activity
import android.content.Intent
import android.net.ConnectivityManager
import android.os.SystemClock
import android.preference.PreferenceManager
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import com.bramerel.vault.video.hider.AppTestSupport.enter
import com.bramerel.vault.video.hider.AppTestSupport.nextStarted
import com.bramerel.vault.video.hider.AppTestSupport.waitUntil
import com.bramerel.vault.video.hider.activity.ForgetPasscodeActivity
import com.bramerel.vault.video.hider.activity.MainActivity
import com.bramerel.vault.video.hider.activity.PasscodeActivity
import com.bramerel.vault.video.hider.activity.PatternLockActivity
import com.bramerel.vault.video.hider.patternViewState.PatternView
import com.bramerel.vault.video.hider.utils.AdsUtils
import com.bramerel.vault.video.hider.utils.Preferences
import com.github.ajalt.reprint.core.Reprint
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import standin.StandInServer

@RunWith(AppTestRunner::class)
class LockScreenTest {
    private val app get() = RuntimeEnvironment.getApplication()
    private val prefs get() = PreferenceManager.getDefaultSharedPreferences(app)

    @After
    fun finish() = AppTestSupport.finish()

    /**
     * Both a passcode and the initial-password flag are stored, so each test starts as if the
     * first-run setup shown in theHomeScreenHasAPasscodeCreatedFirst had already happened.
     */
    private fun withPasscode(code: String) {
        Preferences.savepasscode(app, code)
        prefs.edit().putBoolean(MainActivity.KEY_INITIAL_PASSWORD, true).commit()
    }

    /**
     * Only the class name of the component in the intent that from started next is compared.
     */
    private fun assertOpens(type: Class<*>, from: Activity) =
        assertEquals(type.name, nextStarted(from).component!!.className)

    /** Draws through the cells (row to column) of the lock screen's 3x3 grid. */
    private fun draw(view: PatternView, vararg cells: Pair<Int, Int>) = AppTestSupport.draw(view, 3, 3, cells.toList())

    @Test
    fun theHomeScreenHasAPasscodeCreatedFirst() {
        // With nothing stored, the home screen starts the passcode screen for creation, and the
        // test builds that screen from the intent.
        val home = AppTestSupport.launch(MainActivity::class.java)
        val create = nextStarted(home)
        val lock = Robolectric.buildActivity(PasscodeActivity::class.java, create).setup().get()
        // Each pair of entries is a code and its confirmation. The 1234/5678 pair is refused with
        // a toast and nothing is stored, while the 1234/1234 pair stores the code, sets the flag
        // and opens home.
        enter(lock, "1234")
        enter(lock, "5678")
        assertEquals("Passcode does not match.", ShadowToast.getTextOfLatestToast())
        assertNull(Preferences.getpasscode(app))

        enter(lock, "1234")
        enter(lock, "1234")
        assertEquals("1234", Preferences.getpasscode(app))
        assertTrue(prefs.getBoolean(MainActivity.KEY_INITIAL_PASSWORD, false))
        assertOpens(MainActivity::class.java, lock)
    }

    @Test
    fun thePasscodeUnlocksAndAWrongOneDoesNot() {
        withPasscode("2468")
        val lock = AppTestSupport.launch(PasscodeActivity::class.java)
        // A wrong code shows a toast, starts no activity and leaves the screen open.
        enter(lock, "1111")
        assertEquals("Please enter right password", ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(lock).nextStartedActivity)
        assertFalse(lock.isFinishing)
        enter(lock, "2468")
        assertOpens(MainActivity::class.java, lock)
    }

    @Test
    fun thePatternUnlocksAndTheFifthWrongOneEndsTheScreen() {
        withPasscode("2468")
        // patternString lists the cells as zero-padded row-column pairs joined by &. These are the
        // same five cells that are drawn later: (0,0), (0,1), (0,2), (1,1), (2,0). With both flags
        // and the pattern stored, the passcode screen hands over to the pattern lock.
        prefs.edit().putBoolean("patternUse", true).putBoolean("pattern_status", true)
            .putString("patternString", "000-000&000-001&000-002&001-001&002-000").commit()
        val passcode = AppTestSupport.launch(PasscodeActivity::class.java)
        assertOpens(PatternLockActivity::class.java, passcode)

        // offline, the pattern lock still opens (it tells of the missing network)
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        // This lock is launched after the active network was cleared, so the correct pattern is
        // shown to unlock even with no network.
        val lock = AppTestSupport.launch(PatternLockActivity::class.java)
        val view = lock.findViewById<PatternView>(R.id.patternView1)
        draw(view, 0 to 0, 0 to 1, 0 to 2, 1 to 1, 2 to 0)
        assertOpens(MainActivity::class.java, lock)

        val other = AppTestSupport.launch(PatternLockActivity::class.java)
        val otherView = other.findViewById<PatternView>(R.id.patternView1)
        // Each of the first four wrong drawings clears the pattern and leaves the screen open. The
        // fifth one, below, finishes the screen without opening home.
        repeat(4) {
            draw(otherView, 0 to 0, 1 to 0, 2 to 0, 2 to 1)
            assertEquals("", otherView.getPatternString())
            assertFalse(other.isFinishing)
        }
        draw(otherView, 0 to 0, 1 to 0, 2 to 0, 2 to 1)
        assertTrue(other.isFinishing)
        assertNull(shadowOf(other).nextStartedActivity)
    }

    @Test
    fun theLockScreensSwitchBetweenPasscodeAndPatternOnlyWithAStoredPattern() {
        withPasscode("2468")
        // patternUse is set, but no pattern is stored. The passcode screen then stays put and
        // hides its link to the pattern screen.
        prefs.edit().putBoolean("patternUse", true).commit()
        val noPattern = AppTestSupport.launch(PasscodeActivity::class.java)
        assertNull(shadowOf(noPattern).nextStartedActivity)
        assertEquals(View.GONE, noPattern.findViewById<View>(R.id.moveToPatternActivity).visibility)

        prefs.edit().putBoolean("pattern_status", true).putString("patternString", "000-000&000-001&000-002&001-001").commit()
        val pattern = AppTestSupport.launch(PatternLockActivity::class.java)
        pattern.findViewById<View>(R.id.moveToPasscodeActivity).performClick()
        val toPasscode = nextStarted(pattern)
        // The pattern screen marks its intent with fromPatternActivity. A passcode screen built
        // from that intent shows its link back to the pattern, and tapping the link starts the
        // pattern lock.
        assertTrue(toPasscode.getBooleanExtra("fromPatternActivity", false))
        val passcode = Robolectric.buildActivity(PasscodeActivity::class.java, toPasscode).setup().get()
        val toPattern = passcode.findViewById<View>(R.id.moveToPatternActivity)
        assertEquals(View.VISIBLE, toPattern.visibility)
        toPattern.performClick()
        assertOpens(PatternLockActivity::class.java, passcode)
    }

    @Test
    fun theFingerprintUnlocksOnlyAnAcceptedFinger() {
        withPasscode("2468")
        prefs.edit().putBoolean(Preferences.KEY_USE_FINGERPRINT, true).commit()
        Reprint.setHardwarePresent(true)
        try {
            val lock = AppTestSupport.launch(PasscodeActivity::class.java)
            // A rejected finger starts nothing. An accepted finger then opens home.
            Reprint.fingerTouched(false)
            assertNull(shadowOf(lock).nextStartedActivity)
            Reprint.fingerTouched(true)
            assertOpens(MainActivity::class.java, lock)

            // a paused lock screen takes no finger until it is back; changing the passcode takes none
            val pattern = Robolectric.buildActivity(PatternLockActivity::class.java).setup().pause()
            Reprint.fingerTouched(true)
            assertNull(shadowOf(pattern.get()).nextStartedActivity)
            pattern.resume()
            Reprint.fingerTouched(true)
            assertOpens(MainActivity::class.java, pattern.get())
            // With the ChangePasscode extra, the passcode screen sets a new code, and an accepted
            // finger still opens nothing.
            val change = AppTestSupport.launch(PasscodeActivity::class.java, Intent().putExtra("ChangePasscode", true))
            Reprint.fingerTouched(true)
            assertNull(shadowOf(change).nextStartedActivity)
        } finally {
            Reprint.setHardwarePresent(false)
        }
    }

    /** With a passcode and a recovery address stored, taps "Forgot passcode?" on the lock screen. */
    private fun openRecoveryFromPasscode(): PasscodeActivity {
        withPasscode("2468")
        // regEmail is the recovery address that the forgot-passcode dialog offers to mail.
        prefs.edit().putString("regEmail", "owner+vault@mail.example").commit()
        val lock = AppTestSupport.launch(PasscodeActivity::class.java)
        lock.findViewById<View>(R.id.txtForgetPassword).performClick()
        return lock
    }

    @Test
    fun forgotPasscodeMailsOnlyTheStoredAddressAndNotInTheAddress() {
        val lock = openRecoveryFromPasscode()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.byEmail).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.sendMailFinally).performClick()
        // waitUntil polls until the success toast shows, because the mail has not been sent by the
        // time the click returns.
        waitUntil("the mail") { ShadowToast.getTextOfLatestToast() == "password has been sent. you will receive your mail soon." }
        // The body is form-encoded, so the + and @ of the stored address appear as %2B and %40.
        // The password sent is the stored passcode.
        assertEquals(listOf("email=owner%2Bvault%40mail.example&password=2468"), StandInServer.mails())
        assertTrue(StandInServer.served().contains("mail.example/forgot"))

        // The pattern screen's forgot link reaches the same dialog and sends the same body a
        // second time.
        val pattern = AppTestSupport.launch(PatternLockActivity::class.java)
        pattern.findViewById<View>(R.id.forgotLayout).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.byEmail).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.sendMailFinally).performClick()
        waitUntil("the second mail") { StandInServer.mails().size == 2 }
        assertEquals("email=owner%2Bvault%40mail.example&password=2468", StandInServer.mails()[1])

        // with no address stored, the locked screen mails none that is typed in
        prefs.edit().remove("regEmail").commit()
        // Once regEmail is removed, choosing mail shows the no-address toast, closes the dialog
        // and sends nothing, so the count of mails stays at 2.
        pattern.findViewById<View>(R.id.forgotLayout).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.byEmail).performClick()
        assertEquals(app.getString(R.string.no_recovery_email), ShadowToast.getTextOfLatestToast())
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        assertEquals(2, StandInServer.mails().size)
    }

    @Test
    fun theSecurityQuestionTakesOnlyTheRecoveryAddress() {
        val lock = openRecoveryFromPasscode()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.bySecurityQuestion).performClick()
        val intent = nextStarted(lock)
        val forget = Robolectric.buildActivity(ForgetPasscodeActivity::class.java, intent).setup().get()
        // A typed address that is not the stored one is refused with a toast and starts nothing.
        forget.findViewById<EditText>(R.id.edt_answer).setText("someone@mail.example")
        forget.findViewById<View>(R.id.btn_submit).performClick()
        assertEquals(app.getString(R.string.wrong_recovery_email), ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(forget).nextStartedActivity)

        // This answer differs from the stored address only by a capital first letter, and it is
        // accepted.
        forget.findViewById<EditText>(R.id.edt_answer).setText("Owner+vault@mail.example")
        forget.findViewById<View>(R.id.btn_submit).performClick()
        // Acceptance opens the passcode screen in change mode, where a matching pair of entries
        // replaces the stored passcode.
        val change = nextStarted(forget)
        assertTrue(change.getBooleanExtra("ChangePasscode", false))
        val newCode = Robolectric.buildActivity(PasscodeActivity::class.java, change).setup().get()
        enter(newCode, "1357")
        enter(newCode, "1357")
        assertEquals("1357", Preferences.getpasscode(app))
    }

    @Test
    fun thePatternScreenStoresTheAdStatusFromTheServer() {
        withPasscode("2468")
        AppTestSupport.launch(PatternLockActivity::class.java)
        // Launching the pattern screen fills in the ad settings. waitUntil polls until both
        // priority keys hold their expected strings, and the test then checks the banner status
        // and the first reward priority.
        waitUntil("the ad status") {
            prefs.getString(AdsUtils.KEY_AD_PRIORITY_4_SMALL_BANNER, null) == "facebook" &&
                prefs.getString(AdsUtils.KEY_AD_PRIORITY_4_REWARD, null) == "facebook"
        }
        assertTrue(prefs.getBoolean(AdsUtils.KEY_AD_STATUS_SMALL_BANNER, false))
        assertEquals("google", prefs.getString(AdsUtils.KEY_AD_PRIORITY_1_REWARD, null))
    }
}
