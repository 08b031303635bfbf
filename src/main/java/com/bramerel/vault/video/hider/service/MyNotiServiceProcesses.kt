/*
 * Stores its own instance in reference on creation and on each start. On Android 8 and later, each
 * start calls makenoti on the sync service that the what extra names, and it schedules itself
 * again when that call yields nothing.
 */
package com.bramerel.vault.video.hider.service

import android.app.Service
import android.content.Intent
import android.os.Build
import android.os.Handler
import android.os.IBinder
import android.os.Looper

/**
 * The foreground companion of a Drive sync on Android 8 and later: "what" names the sync service
 * whose makenoti posts the progress notification. A sync service that is not running yet is asked
 * again a second later, up to MAX_TIMES ("times" counts the tries).
 */
class MyNotiServiceProcesses : Service() {
    override fun onCreate() {
        super.onCreate()
        reference = this
    }

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        reference = this
        val what = intent?.getStringExtra("what")
        // A missing intent or extra counts as the first try.
        val times = intent?.getIntExtra("times", 1) ?: 1
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // posted is null when the named service's reference is null, or when makenoti itself
            // returns null. An unknown what yields Unit, so it is never retried.
            val posted = when (what) {
                "pictureupload" -> SyncServicePicturesUpload.reference?.makenoti("Uploading pictures to drive")
                "picturedownload" -> SyncServicePictureDownload.reference?.makenoti("Restoring pictures from drive")
                "videoupload" -> SyncServiceVideosUpload.reference?.makenoti("Uploading videos to drive")
                "videodownload" -> SyncServiceVideoDownload.reference?.makenoti("Restoring videos from drive")
                else -> Unit
            }
            // Starting from 1, tries 2 to 5 follow one second apart, so there are at most five in
            // all; after that it stops.
            if (posted == null && times < MAX_TIMES) {
                Handler(Looper.getMainLooper()).postDelayed({
                    startService(Intent(this, MyNotiServiceProcesses::class.java).putExtra("what", what).putExtra("times", times + 1))
                }, 1000)
            }
        }
        // The system does not recreate the service after killing it, so a pending retry chain is
        // not resumed.
        return START_NOT_STICKY
    }

    companion object {
        private const val MAX_TIMES = 5
        var reference: MyNotiServiceProcesses? = null
    }
}
