/*
 * Drives the preference entries of LockscreenSettingsActivity and the screens they open. These
 * cover the recovery address, language, the fingerprint and pattern switches, changing the
 * passcode, and setting and deleting patterns on each grid size, plus the home-key broadcast and
 * the About-screen visit counter. settings() stores a passcode and opens the settings from the
 * home screen. tap() clicks a preference on whichever PreferenceFragmentCompat sits in
 * content_frame and returns the intent it started. shown() idles the main looper first, so that a
 * pending switch to a nested screen has landed. Results are read back from the default shared
 * preferences, the toasts and the started intents.
 */
package com.bramerel.vault.video.hider

import android.accounts.Account
import android.accounts.AccountManager
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.preference.PreferenceManager
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ListView
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import com.bramerel.vault.video.hider.AppTestSupport.draw
import com.bramerel.vault.video.hider.AppTestSupport.enter
import com.bramerel.vault.video.hider.AppTestSupport.nextStarted
import com.bramerel.vault.video.hider.AppTestSupport.waitUntil
import com.bramerel.vault.video.hider.activity.AboutActivity
import com.bramerel.vault.video.hider.activity.LanguageActivity
import com.bramerel.vault.video.hider.activity.LockscreenSettingsActivity
import com.bramerel.vault.video.hider.activity.MainActivity
import com.bramerel.vault.video.hider.activity.PasscodeActivity
import com.bramerel.vault.video.hider.activity.PatternLockActivity
import com.bramerel.vault.video.hider.activity.SetEmailActivity
import com.bramerel.vault.video.hider.activity.SetPatternActivity
import com.bramerel.vault.video.hider.patternViewState.PatternView
import com.bramerel.vault.video.hider.tapTarget.TapTargetView
import com.bramerel.vault.video.hider.utils.CloudUtil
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
import java.time.Duration

@RunWith(AppTestRunner::class)
class SettingsTest {
    private val app get() = RuntimeEnvironment.getApplication()
    private val prefs get() = PreferenceManager.getDefaultSharedPreferences(app)

    @After
    fun finish() = AppTestSupport.finish()

    /** The home screen with a passcode set, and the settings opened from it. */
    private fun settings(): LockscreenSettingsActivity {
        Preferences.savepasscode(app, "2468")
        val home = AppTestSupport.home()
        home.findViewById<View>(R.id.btn_settings).performClick()
        return Robolectric.buildActivity(LockscreenSettingsActivity::class.java, nextStarted(home)).setup().get()
    }

    private fun LockscreenSettingsActivity.shown(): PreferenceFragmentCompat {
        shadowOf(Looper.getMainLooper()).idle()
        return supportFragmentManager.findFragmentById(R.id.content_frame) as PreferenceFragmentCompat
    }

    /** Taps the entry with that key on the screen shown now; returns the screen that it started. */
    private fun LockscreenSettingsActivity.tap(key: String): Intent? {
        shown().findPreference<Preference>(key)!!.performClick()
        // The result is null for entries that only toggle a stored switch and start no screen.
        return shadowOf(this).nextStartedActivity
    }

    /**
     * Each pair is (columns, rows), as the destructuring in the grid test shows. Spinner position
     * i selects grids[i] and its view patternViews[i], so position 2 is a 4x4 grid drawn on
     * patternView3.
     */
    private val grids = listOf(3 to 3, 3 to 4, 4 to 4, 5 to 4, 5 to 5)
    private val patternViews = intArrayOf(R.id.patternView1, R.id.patternView2, R.id.patternView3, R.id.patternView4, R.id.patternView5)

    /** The set-pattern screen opened from the settings' nested pattern screen, at a grid size. */
    private fun setPattern(position: Int): SetPatternActivity {
        val settings = settings()
        // Clicking pattern_settings opens the nested screen, and the key check confirms it is
        // shown before set_pattern is tapped there.
        settings.shown().findPreference<Preference>("pattern_settings")!!.performClick()
        assertEquals("pattern_settings", settings.shown().preferenceScreen.key)
        val screen = Robolectric.buildActivity(SetPatternActivity::class.java, settings.tap("set_pattern")).setup().get()
        // The selection is made without animation, and the looper is then idled so the spinner's
        // listener can show the matching grid.
        screen.findViewById<Spinner>(R.id.spinner).setSelection(position, false)
        shadowOf(Looper.getMainLooper()).idle()
        return screen
    }

    @Test
    fun theSettingsEntriesOpenTheirScreensAndTheSwitchesAreStored() {
        val settings = settings()
        assertEquals(settings.getString(R.string.activity_lockscreen_settings), settings.findViewById<androidx.appcompat.widget.Toolbar>(R.id.toolbar).title)
        assertEquals(SetEmailActivity::class.java.name, settings.tap("recovery_email")!!.component!!.className)
        val language = settings.tap("language")!!
        assertTrue(language.getBooleanExtra("isFromSetting", false))
        val chooser = Robolectric.buildActivity(LanguageActivity::class.java, language).setup().get()
        assertEquals(View.VISIBLE, chooser.findViewById<View>(R.id.img_close).visibility)

        settings.tap("useFingerprint")
        assertTrue(Preferences.usefingerprint(app))
        settings.tap("pattern_settings")
        settings.tap("patternUse")
        assertTrue(prefs.getBoolean("patternUse", false))
        settings.onBackPressed()
        assertEquals(null, settings.shown().preferenceScreen.key)
    }

    @Test
    fun aPatternSetOnEachGridUnlocksTheLockScreenAndAnotherDoesNot() {
        // Each cell becomes a zero-padded row-column pair, and the pairs are joined by &. For
        // example, 2 to 0 becomes 002-000, which gives the string checked below.
        val cells = listOf(0 to 0, 0 to 1, 1 to 1, 2 to 2, 2 to 0)
        grids.forEachIndexed { position, (columns, rows) ->
            val screen = setPattern(position)
            val view = screen.findViewById<PatternView>(patternViews[position])
            assertEquals(View.VISIBLE, view.visibility)
            // The first drawing asks for confirmation. The second, identical drawing lets save
            // store the pattern.
            draw(view, columns, rows, cells)
            assertEquals("Confirm your pattern", ShadowToast.getTextOfLatestToast())
            draw(view, columns, rows, cells)
            screen.findViewById<View>(R.id.save).performClick()
            assertTrue(screen.isFinishing)
            // Saving stores the spinner position as casePositionX, together with the grid's
            // columns and rows, locktype 1 and pattern_status true.
            assertEquals(position, prefs.getInt("casePositionX", -1))
            assertEquals(columns, prefs.getInt("gridColumns", 0))
            assertEquals(rows, prefs.getInt("gridRows", 0))
            assertEquals(1, prefs.getInt("locktype", 0))
            assertTrue(prefs.getBoolean("pattern_status", false))
            assertEquals("000-000&000-001&001-001&002-002&002-000", prefs.getString("patternString", ""))

            // With patternUse on, the pattern lock checks the new pattern. A different four-cell
            // drawing starts nothing, while the saved one opens home.
            prefs.edit().putBoolean("patternUse", true).commit()
            val other = AppTestSupport.launch(PatternLockActivity::class.java)
            draw(other.findViewById(R.id.patternView1), columns, rows, listOf(0 to 0, 1 to 0, 2 to 0, 2 to 1))
            assertNull(shadowOf(other).nextStartedActivity)
            val lock = AppTestSupport.launch(PatternLockActivity::class.java)
            draw(lock.findViewById(R.id.patternView1), columns, rows, cells)
            assertEquals(MainActivity::class.java.name, nextStarted(lock).component!!.className)
        }
    }

    @Test
    fun aShortOrUnconfirmedPatternIsRefusedAndTheDeleteItemClearsTheSavedOne() {
        // Removing tapTagetDone1 lets the hint show again. Emptying patternString means the first
        // delete finds nothing.
        prefs.edit().remove("tapTagetDone1").putString("patternString", "").commit()
        val screen = setPattern(2)
        val view = screen.findViewById<PatternView>(R.id.patternView3)
        // Three dots are refused with a toast, and save stays disabled.
        draw(view, 4, 4, listOf(0 to 0, 0 to 1, 0 to 2))
        assertEquals("Cover atleast 4 dots! Try again", ShadowToast.getTextOfLatestToast())
        assertFalse(screen.findViewById<View>(R.id.save).isEnabled)

        // The fourth dot makes the drawing valid, and the hint then appears as a TapTargetView
        // added to the decor view.
        draw(view, 4, 4, listOf(0 to 0, 0 to 1, 0 to 2, 0 to 3))
        val decor = screen.window.decorView as ViewGroup
        val hint = (0 until decor.childCount).map { decor.getChildAt(it) }.single { it is TapTargetView } as TapTargetView
        val save = screen.findViewById<View>(R.id.save)
        // The window location plus half the width and height gives the centre of the save button.
        // Lifting a touch there removes the hint and records tapTagetDone1.
        val at = IntArray(2).also { save.getLocationInWindow(it) }
        val x = at[0] + save.width / 2f
        val y = at[1] + save.height / 2f
        hint.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0))
        assertNull(hint.parent)
        assertTrue(prefs.getBoolean("tapTagetDone1", false))

        // The confirmation is a different row of four cells, so save refuses it, leaves the screen
        // open and stores no pattern.
        draw(view, 4, 4, listOf(3 to 0, 3 to 1, 3 to 2, 3 to 3))
        save.performClick()
        assertEquals("Pattern missmatched! Try Again", ShadowToast.getTextOfLatestToast())
        assertFalse(screen.isFinishing)
        assertEquals("", prefs.getString("patternString", ""))

        // With no stored pattern, the delete item only shows a toast. With a pattern and locktype
        // 1 stored, confirming the delete empties the pattern, resets locktype to 0 and clears
        // pattern_status.
        shadowOf(screen).clickMenuItem(R.id.item_delete)
        assertEquals("No patterns found to delete!", ShadowToast.getTextOfLatestToast())
        prefs.edit().putString("patternString", "000-000&000-001&000-002&000-003").putInt("locktype", 1).commit()
        shadowOf(screen).clickMenuItem(R.id.item_delete)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("", prefs.getString("patternString", null))
        assertEquals(0, prefs.getInt("locktype", -1))
        assertFalse(prefs.getBoolean("pattern_status", true))
    }

    @Test
    fun aPasscodeChangedFromTheSettingsReplacesTheOldOne() {
        // The change_passcode entry starts the passcode screen in change mode, and a matching pair
        // of entries replaces the code.
        val change = settings().tap("change_passcode")!!
        assertTrue(change.getBooleanExtra("ChangePasscode", false))
        val newCode = Robolectric.buildActivity(PasscodeActivity::class.java, change).setup().get()
        enter(newCode, "1357")
        enter(newCode, "1357")
        assertEquals("1357", Preferences.getpasscode(app))

        // Afterwards, the old code 2468 is refused and the new code 1357 opens home.
        val old = AppTestSupport.launch(PasscodeActivity::class.java)
        enter(old, "2468")
        assertEquals("Please enter right password", ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(old).nextStartedActivity)
        enter(old, "1357")
        assertEquals(MainActivity::class.java.name, nextStarted(old).component!!.className)
    }

    @Test
    fun theRecoveryAddressComesFromTheAccountChooserOrIsTypedAndIsThenMailedTo() {
        // One account of type com.google is added, and any stored address is removed, so the
        // screen starts with no address.
        shadowOf(AccountManager.get(app)).addAccount(Account("owner@mail.example", "com.google"))
        prefs.edit().remove("regEmail").commit()
        val settings = settings()
        val screen = Robolectric.buildActivity(SetEmailActivity::class.java, settings.tap("recovery_email")).setup().get()
        // On start, the screen asks for an account with startActivityForResult, limited to that
        // account type.
        val chooser = shadowOf(screen).nextStartedActivityForResult
        assertEquals(SetEmailActivity.REQUEST_CHOOSE_ACCOUNT, chooser.requestCode)
        assertEquals(listOf("com.google"), chooser.intent.getStringArrayExtra("allowableAccountTypes")!!.toList())
        // The chosen account name becomes the first item of the list and also fills the text
        // field.
        shadowOf(screen).receiveResult(
            chooser.intent, android.app.Activity.RESULT_OK,
            Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, "owner@mail.example")
        )
        val list = screen.findViewById<ListView>(R.id.emailsList)
        assertEquals("owner@mail.example", list.adapter.getItem(0))
        assertEquals("owner@mail.example", screen.findViewById<EditText>(R.id.editText1).text.toString())
        // a permission request that was broken off answers with nothing
        screen.onRequestPermissionsResult(SetEmailActivity.ACCOUNTS, emptyArray(), IntArray(0))
        assertEquals("Please enter email manually", ShadowToast.getTextOfLatestToast())

        // A value with no valid address form is refused and nothing is stored. The padded address
        // typed next is trimmed, stored, and the screen finishes.
        screen.findViewById<EditText>(R.id.editText1).setText("owner at mail")
        shadowOf(screen).clickMenuItem(R.id.item_save)
        assertEquals("Please enter valid mail address", ShadowToast.getTextOfLatestToast())
        assertEquals("", prefs.getString("regEmail", ""))
        screen.findViewById<EditText>(R.id.editText1).setText(" typed@mail.example ")
        shadowOf(screen).clickMenuItem(R.id.item_save)
        assertTrue(screen.isFinishing)
        assertEquals("typed@mail.example", prefs.getString("regEmail", ""))

        // The lock screen's mail option then shows the address that was just stored.
        val lock = AppTestSupport.launch(PasscodeActivity::class.java)
        lock.findViewById<View>(R.id.txtForgetPassword).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.byEmail).performClick()
        assertEquals("typed@mail.example", ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.actualEmail).text.toString())
    }

    @Test
    fun theFingerprintSwitchDecidesWhetherTheLockScreenTakesAFinger() {
        val settings = settings()
        Reprint.setHardwarePresent(true)
        try {
            // The first tap turns the switch on, so a finger unlocks. The second tap turns it off,
            // so a finger opens nothing.
            settings.tap("useFingerprint")
            assertTrue(Preferences.usefingerprint(app))
            val on = AppTestSupport.launch(PasscodeActivity::class.java)
            Reprint.fingerTouched(true)
            assertEquals(MainActivity::class.java.name, nextStarted(on).component!!.className)

            settings.tap("useFingerprint")
            assertFalse(Preferences.usefingerprint(app))
            val off = AppTestSupport.launch(PasscodeActivity::class.java)
            Reprint.fingerTouched(true)
            assertNull(shadowOf(off).nextStartedActivity)
        } finally {
            Reprint.setHardwarePresent(false)
        }
    }

    @Test
    fun theHomeKeyClosesThePasscodeScreen() {
        Preferences.savepasscode(app, "2468")
        prefs.edit().putBoolean(MainActivity.KEY_INITIAL_PASSWORD, true).commit()
        val lock = AppTestSupport.launch(PasscodeActivity::class.java)
        // The same intent is sent twice, and putExtra replaces the reason each time. With
        // recentapps the passcode screen stays open, while with homekey it finishes.
        val closeDialogs = Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)
        app.sendBroadcast(closeDialogs.putExtra("reason", "recentapps"))
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(lock.isFinishing)
        app.sendBroadcast(closeDialogs.putExtra("reason", "homekey"))
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(lock.isFinishing)
    }

    @Test
    fun leavingTheAboutScreenCountsVisitsUntilTheServersFigureUnlessAdsAreBought() {
        Preferences.savepasscode(app, "2468")
        // Purchase status is set to false, the local counter is set to 0 and the allow flag is
        // removed, so the pattern screen's fetch supplies the flag and the server figure.
        RemoveAds(app)
        RemoveAds.setStatusInAppPurchase(false)
        prefs.edit().putInt(CloudUtil.KEY_INTERSTIAL_COUNTER_LOCAL, 0).remove(CloudUtil.KEY_INTERSTIAL_ALLOW).commit()
        AppTestSupport.launch(PatternLockActivity::class.java)
        // The test waits until the interstitial is allowed and the server figure reads 3.
        waitUntil("the interstitial status") {
            prefs.getBoolean(CloudUtil.KEY_INTERSTIAL_ALLOW, false) && prefs.getInt(CloudUtil.KEY_INTERSTIAL_COUNTER_SERVER, 0) == 3
        }

        // The count read while each About screen is open goes 1, 2, 3. After the third visit is
        // left, the counter reads 0, so reaching the server figure resets it. Idling for three
        // seconds lets any delayed work after the back press run.
        val counts = (1..3).map {
            val about = AppTestSupport.launch(AboutActivity::class.java)
            val count = prefs.getInt(CloudUtil.KEY_INTERSTIAL_COUNTER_LOCAL, -1)
            about.onBackPressed()
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
            count
        }
        assertEquals(listOf(1, 2, 3), counts)
        assertEquals(0, prefs.getInt(CloudUtil.KEY_INTERSTIAL_COUNTER_LOCAL, -1))

        RemoveAds.setStatusInAppPurchase(true)
        try {
            // With the purchase recorded, three visits raise the counter to 3 and it is not reset.
            repeat(3) { AppTestSupport.launch(AboutActivity::class.java).onBackPressed() }
            assertEquals(3, prefs.getInt(CloudUtil.KEY_INTERSTIAL_COUNTER_LOCAL, -1))
        } finally {
            RemoveAds.setStatusInAppPurchase(false)
        }
    }
}
