/*
 * Sets up the Drive tests around one account. signIn puts the account on the shadowed
 * AccountManager, marks the first-run preferences done and makes paused AsyncTasks run inline, so
 * a test calls it before it launches any screen. After that, connected writes the preferences of a
 * linked cloud account, file makes files with content, and runServices takes every service a
 * screen started, checks their classes in start order and runs each through create and one start
 * command. withoutAccount and inDrive let a test see how screens handle Drive calls that are
 * refused.
 */
package com.bramerel.vault.video.hider

import android.accounts.Account
import android.accounts.AccountManager
import android.app.Service
import android.content.Intent
import android.preference.PreferenceManager
import com.bramerel.vault.video.hider.activity.MainActivity
import com.bramerel.vault.video.hider.model.DriveFilesVideos
import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowPausedAsyncTask
import java.io.File

/** The Drive tests' account, its connection, and the sync services that the screens start. */
object DriveTestSupport {
    const val ACCOUNT = "owner@mail.example"
    /**
     * These are getters rather than stored values, so each use reads the application of the test
     * that is running now and not the one from the first use of this object.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private val prefs get() = PreferenceManager.getDefaultSharedPreferences(app)

    /**
     * The account is on the device, and the app is past its first run. The screens list and sync
     * in AsyncTasks while their grids show the same lists: here those run on the thread that asks
     * for them, one step at a time.
     */
    fun signIn() {
        // From here on, every AsyncTask submitted runs synchronously inside execute, so its
        // background step and its result both finish before the call returns.
        ShadowPausedAsyncTask.overrideExecutor { it.run() }
        AppTestSupport.forgetFileProviderRoots()
        shadowOf(AccountManager.get(app)).addAccount(Account(ACCOUNT, "com.google"))
        // commit writes synchronously, so the first screen launched afterwards already reads these
        // values.
        prefs.edit().putBoolean(MainActivity.KEY_INITIAL_PASSWORD, true).putBoolean("tapTagetDone", true).commit()
    }

    /** Runs the block while the account is off the device, so that Drive gets no token for it. */
    fun withoutAccount(block: () -> Unit) {
        shadowOf(AccountManager.get(app)).removeAllAccounts()
        try {
            block()
        } finally {
            // The account is put back in finally, so a failing block still leaves the account on
            // the device for the rest of the test.
            shadowOf(AccountManager.get(app)).addAccount(Account(ACCOUNT, "com.google"))
        }
    }

    /** As after the Drive tile connected the account. */
    fun connected() = prefs.edit().putString("CloudEmail", ACCOUNT).putBoolean("CloudStatus", true).commit()

    /**
     * Makes the parent folders and writes 3000 bytes, byte i being i * 7 cut to a byte, over any
     * file of that name; it returns the File so calls can be chained.
     */
    fun file(folder: File, name: String) = File(folder, name).also { it.parentFile!!.mkdirs(); it.writeBytes(ByteArray(3000) { i -> (i * 7).toByte() }) }

    /** Runs the services that the screen started, as the system would; they must be these. */
    @Suppress("UNCHECKED_CAST")
    fun runServices(vararg expected: Class<out Service>) {
        // nextStartedService removes one intent per call and gives null when none are left, so
        // generateSequence empties the whole queue in start order.
        val started = generateSequence { shadowOf(app).nextStartedService }.toList()
        // The class names are compared as ordered lists, so a missing, extra or reordered service
        // fails the test before any of them runs.
        assertEquals(expected.map { it.name }, started.map { it.component!!.className })
        // Each service is built from its own intent and given flags 0 and start id 1, one after
        // another on this thread.
        started.forEach { Robolectric.buildService(Class.forName(it.component!!.className) as Class<Service>, it).create().startCommand(0, 1) }
    }

    /** The listed files marked as in Drive (while the list is being rebuilt: none). */
    fun inDrive(list: List<DriveFilesVideos>) =
        runCatching { ArrayList(list).filter { it.isExistInDrive }.map { it.filename!! }.sorted() }.getOrDefault(emptyList())
}
