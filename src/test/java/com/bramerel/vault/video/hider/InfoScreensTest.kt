/*
 * Drives the home screen's About and FAQ buttons under Robolectric and builds each target activity
 * from the intent the home screen started, so the screens open as the app would launch them. The
 * FAQ test steps the answer's expand animation by hand. It pins the animation's start time,
 * samples its transformation at the midpoint and at the end, and then idles the main looper before
 * checking the answer's visibility and height.
 */
package com.bramerel.vault.video.hider

import android.os.Looper
import android.view.View
import android.view.animation.Transformation
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bramerel.vault.video.hider.AppTestSupport.nextStarted
import com.bramerel.vault.video.hider.activity.AboutActivity
import com.bramerel.vault.video.hider.activity.FAQActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(AppTestRunner::class)
class InfoScreensTest {
    private fun home() = AppTestSupport.home()

    @Test
    fun aboutShowsTheVersionFromTheManifest() {
        val home = home()
        home.findViewById<View>(R.id.btn_about).performClick()
        val about = Robolectric.buildActivity(AboutActivity::class.java, nextStarted(home)).setup().get()
        assertEquals("version 1.0", about.findViewById<TextView>(R.id.txt_about_version).text.toString())
    }

    @Test
    fun faqShowsAnAnswerOnATapAndHidesItOnTheNext() {
        val home = home()
        home.findViewById<View>(R.id.btn_faq).performClick()
        val faq = Robolectric.buildActivity(FAQActivity::class.java, nextStarted(home)).setup().get()
        val list = faq.findViewById<RecyclerView>(R.id.recyclerView)
        val questions = faq.resources.getStringArray(R.array.questions)
        assertEquals(questions.size, list.adapter!!.itemCount)
        // Position 1 is used rather than 0, which shows that each row is bound to its own question
        // and not only the first one.
        val row = list.findViewHolderForAdapterPosition(1)!!.itemView
        assertEquals(questions[1], row.findViewById<TextView>(R.id.txt_question).text.toString())
        val answer = row.findViewById<View>(R.id.expandable_layout)
        assertEquals(View.GONE, answer.visibility)

        row.findViewById<View>(R.id.txt_question).performClick()
        // the answer's own animation, driven to the half of its 200 ms and to its end as frames would
        val grow = answer.animation.apply { startTime = 0 }
        grow.getTransformation(100, Transformation())
        // The height is read before the final frame, so it holds the midpoint value and not the
        // end value.
        val halfway = answer.layoutParams.height
        grow.getTransformation(200, Transformation())
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals(View.VISIBLE, answer.visibility)
        // halfway, the answer had grown to about half its height
        assertEquals(answer.height / 2f, halfway.toFloat(), answer.height / 5f)
        assertEquals(faq.resources.getStringArray(R.array.answers)[1], row.findViewById<TextView>(R.id.txt_answer).text.toString())

        // A second tap on the same question collapses the answer, and idling a full second covers
        // that collapse before GONE is checked.
        row.findViewById<View>(R.id.txt_question).performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals(View.GONE, answer.visibility)
    }
}
