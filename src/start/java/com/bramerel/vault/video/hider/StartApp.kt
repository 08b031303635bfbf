/*
 * Starts from the launcher screen and, in each round, advances the main looper one second of
 * simulated time. It then takes the intent that the current screen started and builds that screen
 * from it. The loop ends only when a screen starts no other. The last screen's decor view is then
 * drawn into a bitmap and written out as a PNG.
 */
package com.bramerel.vault.video.hider

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import com.bramerel.vault.video.hider.activity.LoadingAdsScreen
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.time.Duration

/**
 * The app's start under Robolectric, its host here: the launcher screen starts with the stand-in
 * server up, each screen that it opens is started in turn, and the screen it reaches is saved as
 * target/start-screen.png. Run by the README's start command.
 */
@RunWith(AppTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class StartApp {
    @Test
    fun start() {
        var activity: Activity = Robolectric.buildActivity(LoadingAdsScreen::class.java).setup().get()
        while (true) {
            // Advancing the clock lets delayed posts, not just those due now, run before the next
            // start is checked.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
            // nextStartedActivity removes the intent it returns, so each start is followed once.
            val next = shadowOf(activity).nextStartedActivity ?: break
            // This throws when the intent names no component or names a class that is not an
            // Activity.
            val type = Class.forName(next.component!!.className).asSubclass(Activity::class.java)
            activity = Robolectric.buildActivity(type, next).setup().get()
        }
        val root = activity.window.decorView
        // createBitmap throws when the decor view has zero width or height, so the last screen
        // must have been laid out.
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val out = File("target/start-screen.png")
        // outputStream does not create the target folder, so it must exist already; PNG is
        // lossless and ignores the quality value.
        out.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("The app reached ${activity.javaClass.simpleName}; its screen is in ${out.absolutePath}")
    }
}
