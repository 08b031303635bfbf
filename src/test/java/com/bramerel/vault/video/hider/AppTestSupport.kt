/*
 * Collects the helpers that tests call between steps. finish clears static state that would
 * otherwise reach the next test: background tasks, the server's answers and the snackbar manager.
 * waitUntil and waitForBackgroundWork alternate between running the main looper and waiting on
 * real threads, because results come back by posting to that looper. The remaining helpers launch
 * screens, lay out grids and feed input as the system would.
 */
package com.bramerel.vault.video.hider

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.preference.PreferenceManager
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.graphics.drawable.TransitionDrawable
import android.widget.GridView
import android.widget.ImageView
import androidx.core.content.FileProvider
import com.bramerel.vault.video.hider.activity.MainActivity
import com.bramerel.vault.video.hider.activity.PasscodeActivity
import com.bramerel.vault.video.hider.patternViewState.PatternView
import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.StandInServer

/** Helpers shared by the tests: the stand-in server, waiting on the main looper, next screens. */
object AppTestSupport {
    /**
     * FileProvider keeps the folders it resolved in a static cache, and each test has folders of
     * its own: forget those of an earlier test.
     */
    fun forgetFileProviderRoots() {
        // The private static field is read by reflection and emptied in place.
        FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.let { (it.get(null) as HashMap<*, *>).clear() }
    }

    /**
     * Lets the app's background work end, so that none reaches into the next test, and forgets
     * what the test told the stand-in server. Material's snackbar manager is static and no time
     * passes here, so a snackbar of this test would stay current: the next test's one, held only
     * weakly while it waits, would then never show once collected. That manager is forgotten too.
     */
    fun finish() {
        // Background work is drained first, so no running task still reaches the server after its
        // answers are reset.
        waitForBackgroundWork()
        StandInServer.reset()
        Class.forName("com.google.android.material.snackbar.SnackbarManager").getDeclaredField("snackbarManager")
            .apply { isAccessible = true }.set(null, null)
    }

    /** Runs the main looper until the condition holds (background work posts back to it). */
    fun waitUntil(what: String, condition: () -> Boolean) {
        // The limit is wall-clock time, because background threads run in real time while the
        // looper's clock stays put.
        val end = System.currentTimeMillis() + 10_000
        while (true) {
            // idle runs only what is due now, so delayed posts stay queued.
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            if (System.currentTimeMillis() > end) fail("timed out waiting for $what")
            // The pause gives background threads time to post their results.
            Thread.sleep(20)
        }
    }

    /**
     * Waits until no AsyncTask runs or waits, so that none reaches into the next step. The main
     * looper is only run while none runs: the screens' lists change under their grids meanwhile.
     */
    fun waitForBackgroundWork() {
        // AsyncTask's shared pool is a ThreadPoolExecutor on the platform.
        val pool = android.os.AsyncTask.THREAD_POOL_EXECUTOR as java.util.concurrent.ThreadPoolExecutor
        val end = System.currentTimeMillis() + 10_000
        while (true) {
            // These counts are approximate, per ThreadPoolExecutor; they are equal when no task is
            // queued or running.
            while (pool.taskCount != pool.completedTaskCount) {
                if (System.currentTimeMillis() > end) fail("timed out waiting for the background work")
                Thread.sleep(20)
            }
            // Idling can start new tasks, so the loop returns only when the pool is drained and
            // the looper has nothing due.
            if (shadowOf(Looper.getMainLooper()).isIdle) return
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    /** The intent that the activity started last; fails when it started none. */
    fun nextStarted(activity: Activity): Intent {
        // The intent is removed as it is read, so a second call returns an earlier start or fails.
        val intent = shadowOf(activity).nextStartedActivity
        assertNotNull("no activity started from ${activity.javaClass.simpleName}", intent)
        return intent
    }

    /** The home screen of an app past its first run (a passcode was created). */
    fun home(): MainActivity {
        // The flag is written before the launch, so MainActivity sees a passcode as already
        // created.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
            .putBoolean(MainActivity.KEY_INITIAL_PASSWORD, true).commit()
        return launch(MainActivity::class.java)
    }

    /** Starts the activity of the intent as the system would, through its whole start. */
    fun <T : Activity> launch(type: Class<T>, intent: Intent = Intent()): T {
        // The caller's intent is changed in place; the default is a new Intent on each call.
        intent.setClassName("com.bramerel.vault.video.hider", type.name)
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    /** Lays the grid out on a phone-sized screen, so that each row has its view. */
    fun GridView.laidOut() = apply {
        // Exact specs of 1080 by 1920 pixels force that size whatever the grid's layout params
        // are.
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        layout(0, 0, 1080, 1920)
    }

    /** Whether Glide has put a picture in the view: from its memory cache, or faded in. */
    fun ImageView.showsPicture() =
        drawable.let { it is GlideBitmapDrawable || it is TransitionDrawable && it.getDrawable(1) is GlideBitmapDrawable }

    /** Types the digits on the passcode screen, then taps done. */
    fun enter(lock: PasscodeActivity, digits: String) {
        val keys = intArrayOf(
            R.id.btn_calc_0, R.id.btn_calc_1, R.id.btn_calc_2, R.id.btn_calc_3, R.id.btn_calc_4,
            R.id.btn_calc_5, R.id.btn_calc_6, R.id.btn_calc_7, R.id.btn_calc_8, R.id.btn_calc_9
        )
        // A digit character minus '0' gives its key's index, so '7' clicks btn_calc_7; any other
        // character falls outside the array and throws.
        digits.forEach { lock.findViewById<View>(keys[it - '0']).performClick() }
        lock.findViewById<View>(R.id.btn_calc_done).performClick()
    }

    /** Draws through the cells (row to column) of a view with that grid. */
    fun draw(view: PatternView, columns: Int, rows: Int, cells: List<Pair<Int, Int>>) {
        // Cell centres come from the view's size, so it must be laid out.
        assertTrue(view.width > 0)
        // Every event shares one down time, and each is 1 ms later than the one before.
        val t = SystemClock.uptimeMillis()
        cells.forEachIndexed { i, (row, col) ->
            val action = when (i) {
                0 -> MotionEvent.ACTION_DOWN
                cells.size - 1 -> MotionEvent.ACTION_UP
                else -> MotionEvent.ACTION_MOVE
            }
            // The touch lands at the centre of the cell: with 3 columns over 300 pixels, column 1
            // gives 1.5 × 300 / 3 = 150.
            val x = (col + 0.5f) * view.width / columns
            val y = (row + 0.5f) * view.height / rows
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i, action, x, y, 0))
        }
    }
}
