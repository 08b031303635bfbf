package com.bramerel.vault.video.hider

import android.app.Activity
import android.content.Intent
import android.os.Looper
import org.junit.Assert.assertNotNull
import org.junit.Assert.fail
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import standin.StandInServer

/** Helpers shared by the tests: the stand-in server, waiting on the main looper, next screens. */
object AppTestSupport {
    /** Forgets what an earlier test told the stand-in server. */
    fun resetServer() {
        StandInServer.reset()
    }

    /** Runs the main looper until the condition holds (background work posts back to it). */
    fun waitUntil(what: String, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            if (System.currentTimeMillis() > end) fail("timed out waiting for $what")
            Thread.sleep(20)
        }
    }

    /** The intent that the activity started last; fails when it started none. */
    fun nextStarted(activity: Activity): Intent {
        val intent = shadowOf(activity).nextStartedActivity
        assertNotNull("no activity started from ${activity.javaClass.simpleName}", intent)
        return intent
    }

    /** Starts the activity of the intent as the system would, through its whole start. */
    fun <T : Activity> launch(type: Class<T>, intent: Intent = Intent()): T {
        intent.setClassName("com.bramerel.vault.video.hider", type.name)
        return Robolectric.buildActivity(type, intent).setup().get()
    }
}
