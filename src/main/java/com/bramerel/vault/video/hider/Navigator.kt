/*
 * Starts UpsellActivity or CatsActivity from any Context. When newTask is true,
 * FLAG_ACTIVITY_NEW_TASK lets a non-Activity context start them, and FLAG_ACTIVITY_CLEAR_TOP
 * closes the activities above an existing instance of the target.
 */
package com.bramerel.vault.video.hider

import android.content.Context
import android.content.Intent
import com.bramerel.vault.video.hider.activity.CatsActivity
import com.bramerel.vault.video.hider.activity.UpsellActivity

object Navigator {
    fun startUpsellActivity(context: Context, newTask: Boolean) {
        val intent = Intent(context, UpsellActivity::class.java)
        if (newTask) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
        }
        context.startActivity(intent)
    }

    @JvmStatic
    fun startCatsActivity(context: Context, newTask: Boolean) {
        val intent = Intent(context, CatsActivity::class.java)
        if (newTask) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
        }
        context.startActivity(intent)
    }
}
