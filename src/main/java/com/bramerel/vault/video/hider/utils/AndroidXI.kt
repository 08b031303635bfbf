/*
 * Keeps one shared instance. Call with() before delete(); if no activity has been set, delete()
 * returns and does nothing. On Android 11 and later, delete() always goes through a MediaStore
 * delete request. On Android 10 it first tries a plain delete and asks for consent only when that
 * throws RecoverableSecurityException; any other exception propagates to the caller.
 */
package com.bramerel.vault.video.hider.utils

import android.app.Activity
import android.app.RecoverableSecurityException
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.IntentSenderRequest
import androidx.annotation.RequiresApi

/**
 * Deletes another app's media from Android 10 on, where that needs the user's consent: the
 * platform's consent request goes out through the launcher that the activity registered.
 */
class AndroidXI private constructor() {
    private var activity: Activity? = null

    fun with(activity: Activity): AndroidXI {
        this.activity = activity
        return this
    }

    @RequiresApi(Build.VERSION_CODES.Q)
    fun delete(launcher: ActivityResultLauncher<IntentSenderRequest>, uri: Uri) {
        val activity = activity ?: return
        val sender = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            MediaStore.createDeleteRequest(activity.contentResolver, listOf(uri)).intentSender
        } else {
            try {
                activity.contentResolver.delete(uri, null, null)
                // The plain delete succeeded without consent, so no request is launched.
                return
            } catch (e: RecoverableSecurityException) {
                e.userAction.actionIntent.intentSender
            }
        }
        // delete() returns before the user answers; the outcome arrives in the callback that the
        // activity registered with this launcher.
        activity.runOnUiThread { launcher.launch(IntentSenderRequest.Builder(sender).build()) }
    }

    companion object {
        private val instance = AndroidXI()

        @JvmStatic
        fun getInstance() = instance
    }
}
