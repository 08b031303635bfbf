/*
 * Drives a rate-the-app prompt. showTaskDialog offers a star dialog only while the stored rate
 * flag in the "Minigame" preferences is 0, and a rating above 3.5 calls openPlayStoreRating. That
 * method asks the In-App Review API for a ReviewInfo and caches it in object fields, then
 * startReviewFlow launches the review sheet with it and sets the rate flag to 1 once the flow
 * finishes. Failures along the way open the store listing instead. openPlayStoreRating must run
 * first, because startReviewFlow reads the reviewManager and reviewInfo it stores.
 */
package com.bramerel.vault.video.hider.utils

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.RatingBar
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import com.google.android.play.core.review.ReviewInfo
import com.google.android.play.core.review.ReviewManager
import com.google.android.play.core.review.ReviewManagerFactory
import com.google.android.play.core.tasks.OnCompleteListener
import com.google.android.play.core.tasks.OnFailureListener
import com.google.android.play.core.tasks.Task
import com.bramerel.vault.video.hider.R

object RateUsUtil {
    /**
     * Preference keys in the private "Minigame" file, used by the getters and setters below.
     */
    var PREF_INAPPREVIEW: String = "PREF_INAPPREVIEW"
    /**
     * Shared by openPlayStoreRating and startReviewFlow; each new request replaces both values.
     */
    var reviewManager: ReviewManager? = null
    var reviewInfo: ReviewInfo? = null
    var PREF_RATE: String = "RATE"
    var i: Int = 0

    /**
     * Returns false when the key was never written.
     */
    fun getInappReviews(context: Context): Boolean {
        val sharedPreferences: SharedPreferences =
            context.getSharedPreferences("Minigame", Context.MODE_PRIVATE)
        return sharedPreferences.getBoolean(RateUsUtil.PREF_INAPPREVIEW, false)
    }

    /**
     * 0 means not yet rated. startReviewFlow writes 1 after the review flow completes, and then
     * showTaskDialog shows its toast instead of the dialog.
     */
    fun getRate(context: Context): Int {
        val sharedPreferences: SharedPreferences =
            context.getSharedPreferences("Minigame", Context.MODE_PRIVATE)
        return sharedPreferences.getInt(RateUsUtil.PREF_RATE, 0)
    }

    /**
     * Chooses by the in_app_review flag stored through Util, not by this object's own preference.
     * When that flag is false, the https listing opens directly, with no market-scheme attempt.
     */
    fun goToPlayStore(context: Context) {
        if (Util.getInAppReview()) {
            openPlayStoreRating(context)
        } else {
            val intent = Intent(Intent.ACTION_VIEW)
            intent.data = Uri.parse("https://play.google.com/store/apps/details?id=" + context.packageName)
            context.startActivity(intent)
        }
    }

    /**
     * The market: URI needs an app that handles it. When none exists, startActivity throws
     * ActivityNotFoundException and the https listing URL is opened instead.
     */
    fun openAppInPlayStore(context: Context) {
        val packageName: String = context.packageName
        try {
            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName")))
        } catch (e: ActivityNotFoundException) {
            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=$packageName")))
        }
    }

    /**
     * The request is asynchronous, so this returns at once. Later the listener either caches the
     * ReviewInfo and launches the flow, or opens the store listing when the request failed.
     */
    fun openPlayStoreRating(context: Context) {
        reviewManager = ReviewManagerFactory.create(context.applicationContext)
        reviewManager!!.requestReviewFlow().addOnCompleteListener(object :
            OnCompleteListener<ReviewInfo> {
            override fun onComplete(task: Task<ReviewInfo>) {
                if (task.isSuccessful) {
                    reviewInfo = task.result
                    startReviewFlow(context)
                } else {
                    openAppInPlayStore(context)
                }
            }
        })
    }

    /**
     * A null value throws at the !! before anything is written.
     */
    fun setInappReviews(context: Context, value: Boolean?) {
        val editor: SharedPreferences.Editor =
            context.getSharedPreferences("Minigame", Context.MODE_PRIVATE).edit()
        editor.putBoolean(PREF_INAPPREVIEW, value!!)
        editor.apply()
    }

    fun setRate(context: Context, i: Int) {
        val editor: SharedPreferences.Editor =
            context.getSharedPreferences("Minigame", Context.MODE_PRIVATE).edit()
        editor.putInt(PREF_RATE, i)
        editor.apply()
    }

    /**
     * Cancel closes the dialog with no toast. On Rate, a rating of 4.0 goes to the review flow,
     * while 3.5 or lower only closes the dialog. The thanks toast shows in both cases. The dialog
     * never writes the rate flag itself.
     */
    fun showTaskDialog(context: Context) {
        if (getRate(context) == 0) {
            val view: View = LayoutInflater.from(context)
                .inflate(R.layout.rating_dialog_layout, null)
            val dialog: AlertDialog? =
                AlertDialog.Builder(context).setView(view).show()
            // A transparent window background lets the inflated layout's own background show.
            dialog!!.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            val ratingBar: RatingBar? = dialog.findViewById<RatingBar>(R.id.rating_bar)
            // Both buttons are looked up with !!, so the inflated layout must contain btnRate and
            // btnCancel.
            val button: Button = dialog.findViewById<Button>(R.id.btnRate)!!
            dialog.findViewById<Button>(R.id.btnCancel)!!
                .setOnClickListener(View.OnClickListener { dialog.dismiss() })
            button.setOnClickListener(View.OnClickListener {
                if (ratingBar!!.rating > 3.5f) {
                    openPlayStoreRating(context)
                    dialog.dismiss()
                } else {
                    dialog.dismiss()
                }
                Toast.makeText(context, "Thanks for Rate Us.", Toast.LENGTH_SHORT).show()
            })
            return
        }
        Toast.makeText(context, "You already collect this Reward", Toast.LENGTH_SHORT).show()
    }

    /**
     * context must be an Activity, because it is cast for launchReviewFlow. A null reviewInfo
     * skips the sheet and opens the store listing. The complete listener fires on success and on
     * failure, so the rate flag becomes 1 even when the failure listener also opens the store.
     */
    fun startReviewFlow(context: Context) {
        if (reviewInfo != null) {
            val reviewFlow: Task<Void> = reviewManager!!.launchReviewFlow(
                context as Activity, reviewInfo!!
            )
            reviewFlow.addOnCompleteListener(object : OnCompleteListener<Void> {
                override fun onComplete(task: Task<Void>) {
                    setRate(context, 1)
                }
            }).addOnFailureListener(object : OnFailureListener {
                override fun onFailure(e: Exception) {
                    openAppInPlayStore(context)
                }
            })
            return
        }
        openAppInPlayStore(context)
    }
}
