/*
 * Uploads a batch of local videos to the signed-in user's Google Drive app-data folder as a
 * started Android service. onStartCommand reads a serialized list from the intent, keeps only
 * entries not yet in Drive, and builds an authenticated Drive client. It must do this before
 * startUploading runs an AsyncTask that uploads the files one by one. Progress is shown through a
 * Notification.Builder kept across calls below Android O, and through setOreoProgress from O
 * onward. The service shares state with other code through CloudUtil.ServiceSyncVideosUpload,
 * CloudUtil.runningUploadVideos, and the static reference fields.
 */
package com.bramerel.vault.video.hider.service

import android.annotation.SuppressLint
import android.app.Notification
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.AsyncTask
import android.os.Build
import android.os.IBinder
import android.preference.PreferenceManager
import android.util.Log

import androidx.annotation.RequiresApi

import com.google.api.client.extensions.android.http.AndroidHttp
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential
import com.google.api.client.http.FileContent
import com.google.api.client.json.jackson2.JacksonFactory
import com.google.api.client.util.ExponentialBackOff
import com.google.api.services.drive.Drive
import com.google.api.services.drive.DriveScopes
import com.bramerel.vault.video.hider.R
import com.bramerel.vault.video.hider.fragment.PhoneVideosFragment
import com.bramerel.vault.video.hider.model.DriveFilesVideos
import com.bramerel.vault.video.hider.utils.CloudUtil
import com.bramerel.vault.video.hider.utils.NetworkUtility

import java.io.File
import java.io.IOException
import java.util.ArrayList
import java.util.Arrays

class SyncServiceVideosUpload : Service() {
    private var mNotifyManager: NotificationManager? = null
    private var buildNotifVideos: Notification.Builder? = null


    /**
     * Queue for the current start; onStartCommand replaces it on each start. setOreoProgress reads
     * this field's size for its total, so the total shown follows the latest start rather than the
     * list of the task still running.
     */
    var driveListVideos = ArrayList<DriveFilesVideos>()
    /**
     * Raw list from the intent, including entries already marked as existing in Drive.
     */
    var driveListVideosMain: ArrayList<DriveFilesVideos>? = ArrayList<DriveFilesVideos>()

    /**
     * Stays null until onStartCommand builds it. The upload loop skips the create call while it is
     * null, but still counts the file as progress.
     */
    var mService: Drive? = null
    var mCredential: GoogleAccountCredential? = null
    var prefs: SharedPreferences? = null
    var edit: SharedPreferences.Editor? = null

    /**
     * Starts at 1, and each processed file adds one; after the first of two files it is 2. Nothing
     * in this class resets it.
     */
    var progressVID: Int = 1

    var notification: Notification? = null

    companion object {
        const val REQUEST_AUTHORIZATION = 1003
        const val REQUEST_CHOOSE_ACCOUNT = 1001
        const val REQUEST_GOOGLE_PLAY_SERVICES = 1002

        private val SCOPES =
                arrayOf(DriveScopes.DRIVE_APPDATA, DriveScopes.DRIVE_FILE, DriveScopes.DRIVE)


        /**
         * Set in onCreate so other components can reach the running service instance.
         */
        @SuppressLint("StaticFieldLeak")
        var reference: SyncServiceVideosUpload? = null

        const val IdNotif = 251

        const val IdNotification = 252


        /**
         * Channel id passed to every Android O and later notification builder here.
         */
        var id = "test_channel_01"

    }


    override fun onCreate() {
        super.onCreate()
        // Publishes the live instance through the static reference.
        reference = this@SyncServiceVideosUpload

    }


    fun startUploading() {
        processUploadingVideos()
    }


    fun processUploadingVideos() {
        // THREAD_POOL_EXECUTOR lets this task run alongside other AsyncTasks instead of queuing on
        // the default serial executor. The task keeps the list it was given even if a later start
        // swaps driveListVideos.
        uploadVideos(driveListVideos).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
    }

    var nm: NotificationManager? = null
    var noti: Notification? = null

    /**
     * Set only at the end of a makenoti call that did not throw; setOreoProgress posts nothing
     * until then.
     */
    var oreoNotificationUpdatesFlag = false


    /**
     * Inner class so it can use the service's Drive client, notification fields and progressVID;
     * its own driveListVideos shadows the service field of the same name.
     */
    inner class uploadVideos(var driveListVideos: ArrayList<DriveFilesVideos>) : AsyncTask<String, String, String>() {


        /**
         * An IOException from one upload is caught inside the loop, so the remaining files still
         * run. Any other exception, such as a null filePath hitting !!, ends the loop and returns
         * "failed". In that case the current name stays in runningUploadVideos until onPostExecute
         * clears it.
         */
        override fun doInBackground(vararg strings: String): String {
            try {
                for (i in 0 until driveListVideos.size) {
                    val localFile = File(driveListVideos[i].filePath!!)
                    Log.e("testingImage", "NAME------------------ " + localFile.name)
                    Log.e("testingImage", "--------------------------------------------------------------")
                    // The name is added before the upload and removed after it, so the collection
                    // lists only files being processed.
                    CloudUtil.runningUploadVideos.add(driveListVideos[i].filename!!)

                    val fileMetadata = com.google.api.services.drive.model.File()
                    fileMetadata.name = localFile.name
                    fileMetadata.mimeType = "video/*"
                    val mediaContent = FileContent("video/*", localFile)
                    try {
                        // Uploads go to the app's private Drive folder
                        fileMetadata.parents = listOf("appDataFolder")
                        if (mService != null) {
                            // setFields("id") limits the response to the new file's id, and the
                            // returned file is discarded.
                            mService!!.files().create(fileMetadata, mediaContent).setFields("id").execute()
                        }
                    } catch (e: IOException) {
                        e.printStackTrace()
                    }

                    progressVID += 1
                    Log.e("processVideos", "progressVID######################| " + progressVID)

                    // From O onward the notification is rebuilt directly on this background
                    // thread. Older versions route through publishProgress to onProgressUpdate on
                    // the main thread.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        setOreoProgress(progressVID)
                    }else {
                        this.publishProgress(progressVID.toString())
                    }
                    // Reached even when the upload threw an IOException, so the name is always
                    // removed for files that got this far.
                    CloudUtil.runningUploadVideos.remove(driveListVideos[i].filename)


                    Log.e("UploadingResult", "file Uploaded as file--------| " + localFile.name)
                    Log.e("UploadingResult", "||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||")
                }


                return "success"
            } catch (e: Exception) {
                Log.e("Error: ", e.message.toString())
                Log.e("download", "FILE Exceptions-------------- " + e.message)
                return "failed"
            }

        }


        /**
         * Runs on the main thread before doInBackground and, below O, posts the first progress
         * notification as "(1/N)". The second setProgress overrides the first, so the bar's
         * maximum is the list size; exceptions here are dropped.
         */
        override fun onPreExecute() {
            super.onPreExecute()
            try {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    mNotifyManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                    buildNotifVideos = Notification.Builder(this@SyncServiceVideosUpload)
                    buildNotifVideos!!.setProgress(100, 0, false).setTicker("Sync Pictures...").setProgress(driveListVideos.size, 0, false).setContentTitle(resources.getString(R.string.app_name)).setContentText("Uploading Videos (1/" + driveListVideos.size + ")").setSmallIcon(R.drawable.ic_u).setPriority(Notification.PRIORITY_MAX).setAutoCancel(true)
                    mNotifyManager!!.notify(IdNotification, buildNotifVideos!!.build())
                }
            } catch (e: Exception) {
            }


        }

        /**
         * Runs on the main thread with doInBackground's result. Below O, it posts the final text
         * and stops the service. On every version it clears the sync flag and asks
         * PhoneVideosFragment to reload.
         */
        override fun onPostExecute(result: String) {
            super.onPostExecute(result)

            if (result == "failed") {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    // The second setContentText replaces the first, so only the longer failure
                    // message is shown.
                    buildNotifVideos!!.setContentText("Videos Sync Failed").setContentText("Videos sync failed due to drive service problem! Try again").setProgress(0, 0, false)
                    mNotifyManager!!.notify(IdNotification, buildNotifVideos!!.build())
                    stopForeground(true)
                    stopSelf()

                }
                CloudUtil.ServiceSyncVideosUpload = false

                CloudUtil.runningUploadVideos.clear()
                try {
                    // On failure the fragment reloads only if its grid and adapter already exist.
                    if (PhoneVideosFragment.reference != null) {
                        if (PhoneVideosFragment.reference!!.gridView != null && PhoneVideosFragment.reference!!.mAdapter != null) {
                            PhoneVideosFragment.reference!!.processAgain()
                        }
                    }
                } catch (e: Exception) {
                }

            } else if (result == "success") {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    buildNotifVideos!!.setContentText("Upload complete").setContentText("Videos saved in Drive.").setProgress(0, 0, false)
                    mNotifyManager!!.notify(IdNotification, buildNotifVideos!!.build())
                    Log.e("processVideos", "SUCCESS######################|  Videos saved in Drive.")
                    stopForeground(true)
                    stopSelf()

                }
                CloudUtil.ServiceSyncVideosUpload = false

                try {
                    if (PhoneVideosFragment.reference != null) {
                        PhoneVideosFragment.reference!!.processAgain()
                    }
                } catch (e: Exception) {

                }
                try {
                    // A successful upload also stops MyNotiServiceProcesses if an instance is
                    // registered.
                    if (MyNotiServiceProcesses.reference != null) {
                        MyNotiServiceProcesses.reference!!.stopSelf()
                        MyNotiServiceProcesses.reference!!.stopForeground(true)
                    }
                } catch (e: Exception) {

                }

                // In the success branch this service stops itself on every Android version, not
                // only below O.
                try {
                    stopSelf()
                    stopForeground(true)
                } catch (e: Exception) {

                }
            }


        }


        /**
         * Below O only; values[0] is progressVID as a string, used both as the bar position and as
         * the numerator of the count text.
         */
        override fun onProgressUpdate(vararg values: String) {
            super.onProgressUpdate(*values)

            try {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    Log.e("processVideos", "progress######################| " + Integer.parseInt(values[0]))
                    buildNotifVideos!!.setProgress(driveListVideos.size, Integer.parseInt(values[0]), false)
                    buildNotifVideos!!.setContentText("Uploading Videos (" + Integer.parseInt(values[0]) + "/" + driveListVideos.size + ")")
                    mNotifyManager!!.notify(IdNotification, buildNotifVideos!!.build())

                }
            } catch (e: Exception) {
            }

        }

    }

    override fun onBind(intent: Intent): IBinder? {
        return null
    }

    /**
     * Starts at 33; makenoti posts under the current value and then adds one. setOreoProgress
     * reuses the current value without incrementing, so its repeated updates replace one another.
     */
    var NotID = 33

    @RequiresApi(Build.VERSION_CODES.O)
    fun makenoti(s: String?) {
        var bitmap: Bitmap?
        try {

            nm = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            Log.e("OreoServices", "makenoti ----------------------" + nm)

            try {
                // If decoding throws, bitmap falls back to null and the branch without a large
                // icon is used.
                bitmap = BitmapFactory.decodeResource(resources, R.drawable.ic_launcher_round)
            } catch (exp: Exception) {
                bitmap = null
            }
            if (bitmap != null) {
                noti = Notification.Builder(applicationContext, id)
                    .setSmallIcon(R.drawable.ic_launcher_round)
                    .setChannelId(id)
                    .setContentTitle("Sync...")
                    .setContentText(s)
                    .setAutoCancel(true)
                    .setSmallIcon(R.drawable.uu)
                    .setBadgeIconType(R.drawable.uu)
                    .setNumber(1)
                    .setLargeIcon(bitmap).build()
                nm!!.notify(NotID, noti)
                startForeground(NotID, noti)
                NotID += 1
            } else {
                noti = Notification.Builder(applicationContext, id)
                    .setSmallIcon(R.drawable.ic_launcher_round)
                    .setChannelId(id)
                    .setContentTitle("Sync...")
                    .setContentText(s)
                    .setAutoCancel(true)
                    .setSmallIcon(R.drawable.uu)
                    .setBadgeIconType(R.drawable.uu)
                    .setNumber(1)
                    .build()

                nm!!.notify(NotID, noti)
                startForeground(NotID, noti)
                NotID += 1
            }

            oreoNotificationUpdatesFlag = true
        } catch (e: Exception) {
        }
    }


    @RequiresApi(Build.VERSION_CODES.O)
    fun setOreoProgress(progress: Int) {

        try {
            if (oreoNotificationUpdatesFlag) {
                Log.e("processVideos", "Oreo Before progress Setttt-----------------------------------------   " + progressVID)


                try {

                    noti = Notification.Builder(applicationContext, id)
                        .setContentTitle("Uploading Videos..")
                        .setContentText("Uploading Videos (" + progress + "/" + driveListVideos.size + ")")
                        .setProgress(driveListVideos.size, progress, false)
                        .setAutoCancel(true)
                        .setSmallIcon(R.drawable.uu)
                        .setBadgeIconType(R.drawable.uu)
                        .setNumber(1)
                        .build()

                    nm!!.notify(NotID, noti)
                    startForeground(NotID, noti)

                    Log.e("processVideos", "Oreo Progressing as-----------------------------------------   " + progressVID)
                } catch (e: Exception) {
                    Log.e("processVideos", "Oreo notificationError----------------------------------   " + e.message)
                }

            } else {
                Log.e("processVideos", "oreoNotificationUpdatesFlag--------------------------------   " + oreoNotificationUpdatesFlag)
            }
        } catch (e: Exception) {
        }

    }


    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // The network check comes first. When offline, no list is read: the sync flag and running
        // names are cleared, and the service stops itself only below O.
        val internet = NetworkUtility.isNetworkAvailable(this@SyncServiceVideosUpload)
        try {
            if (internet) {

                // getSerializableExtra is cast without checking. A null intent, as on a sticky
                // restart, yields null and falls into the branch that only logs.
                driveListVideosMain = intent?.getSerializableExtra("fromCloudFiles") as ArrayList<DriveFilesVideos>?
                Log.e("dataTag", "-------------driveListVideos-------------------" + driveListVideosMain)

                if (driveListVideosMain != null && driveListVideosMain!!.size > 0) {
                    // Only entries not already in Drive are queued, in a new list for this start:
                    // a task that still runs keeps walking its own.
                    driveListVideos = ArrayList()
                    for (i in 0 until driveListVideosMain!!.size) {
                        if (!driveListVideosMain!![i].isExistInDrive) {
                            driveListVideos.add(driveListVideosMain!![i])
                        }
                    }

                    // If every entry already exists in Drive, nothing more happens for this start.
                    if (driveListVideos.size > 0) {


                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                            Log.e("dataTag", "-------------driveListPictures size-------------------" + driveListVideos.size)
                            // Below O this foreground notification uses IdNotif (251), separate
                            // from the progress notification on IdNotification (252).
                            notification = Notification.Builder(this).setTicker("Sync videos").setContentTitle(resources.getString(R.string.app_name)).setContentText("Sync Videos to drive....").setSmallIcon(R.drawable.ic_u).setOngoing(false).setAutoCancel(true).setPriority(Notification.PRIORITY_MIN).build()
                            startForeground(IdNotif, notification)

                        }

                        // Set before the upload starts; onPostExecute and the offline branch clear
                        // it.
                        CloudUtil.ServiceSyncVideosUpload = true
                        prefs = PreferenceManager.getDefaultSharedPreferences(this@SyncServiceVideosUpload)
                        // The account name comes from the "CloudEmail" preference, and the
                        // credential asks for the three Drive scopes in SCOPES.
                        mCredential = GoogleAccountCredential.usingOAuth2(this@SyncServiceVideosUpload, Arrays.asList(*SCOPES)).setSelectedAccountName(prefs!!.getString("CloudEmail", "")).setBackOff(ExponentialBackOff())
                        Log.e("migrateError", "mCredential----------------------22 | " + mCredential)


                        val transport = AndroidHttp.newCompatibleTransport()
                        val jsonFactory = JacksonFactory.getDefaultInstance()
                        // The root URL comes from CloudUtil rather than the library default.
                        mService = Drive.Builder(transport, jsonFactory, mCredential).setRootUrl(CloudUtil.driveRootUrl()).setApplicationName(resources.getString(R.string.app_name)).build()
                        // Must follow the assignment of mService; otherwise each file would be
                        // skipped while still being counted.
                        startUploading()

                    }
                } else {
                    Log.e("dataTag", "-------------No need to sync user drive-------------------")
                }


            } else {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    stopForeground(true)
                    stopSelf()
                }
                CloudUtil.ServiceSyncVideosUpload = false
                CloudUtil.runningUploadVideos.clear()
            }
        } catch (e: Exception) {

        }
        // START_STICKY lets the system restart the service. A restart can arrive with a null
        // intent, which reaches the branch that only logs.
        return Service.START_STICKY
    }
}
