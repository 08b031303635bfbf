/*
 * Runs as a started Android service that uploads to Google Drive the pictures passed in the
 * "fromCloudFiles" intent extra, skipping entries flagged as already in Drive. onStartCommand
 * checks the network, filters the list, builds a Drive client for the account stored under
 * "CloudEmail" and starts an uploadPictures AsyncTask on the thread pool. The task uploads files
 * one at a time into appDataFolder, keeping the in-flight file name in
 * CloudUtil.runningUploadPictures. It reports progress through publishProgress and a notification
 * builder below Android O, and through setOreoProgress on O and later, which shows nothing unless
 * makenoti has run first. When it finishes, it clears CloudUtil.ServiceSyncPicturesUpload, asks
 * PhonePicturesFragment.reference to processAgain, and stops the service.
 */
package com.bramerel.vault.video.hider.service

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
import com.bramerel.vault.video.hider.R
import com.bramerel.vault.video.hider.fragment.PhonePicturesFragment
import com.bramerel.vault.video.hider.model.DriveFilesPictures
import com.bramerel.vault.video.hider.utils.CloudUtil
import com.bramerel.vault.video.hider.utils.NetworkUtility

import java.io.File
import java.io.IOException
import java.util.Arrays

class SyncServicePicturesUpload : Service() {
    /**
     * Drive client built in onStartCommand; while it is null, doInBackground skips the create call
     * but still counts the file as progress.
     */
    var mService: Drive? = null
    var edit: SharedPreferences.Editor?=null
    var prefs: SharedPreferences?=null
    var mCredential: GoogleAccountCredential? = null
    /**
     * Set by makenoti; setOreoProgress dereferences it with !!, and the resulting exception is
     * caught and logged there.
     */
    var nm: NotificationManager?=null
    var noti: Notification?=null
    var notification: Notification?=null
    /**
     * Filtered upload queue for the latest start; setOreoProgress reads its size as the progress
     * total, even though the running task walks its own list.
     */
    var driveListPictures = arrayListOf<DriveFilesPictures>()
    /**
     * Raw list from the intent extra, including entries already in Drive; it becomes null when the
     * extra is absent.
     */
    var driveListPicturesMain: ArrayList<DriveFilesPictures>? = arrayListOf<DriveFilesPictures>()
    /**
     * Starts at 1 and is incremented once per processed file; as a field of the service, its value
     * carries over between starts of the same instance.
     */
    var progressPIC = 1
    /**
     * makenoti posts under the current value and then increments it, so after a first makenoti
     * posts at 11, setOreoProgress posts and goes foreground at 12.
     */
    var NotID= 11
    /**
     * Created in onPreExecute below O and reused by onProgressUpdate and onPostExecute, which
     * dereference it with !!.
     */
    private var buildNotifPictures: Notification.Builder? = null
    private var mNotifyManager: NotificationManager? = null
    /**
     * Becomes true only when makenoti finishes without throwing; until then setOreoProgress only
     * logs.
     */
    var oreoNotificationUpdatesFlag = false

    /**
     * Posts a "Sync..." notification on channel id and makes the service foreground with it. The
     * two branches differ only in the large launcher bitmap versus a progress bar of 0 over the
     * queue size. The later setSmallIcon call replaces the earlier one on the builder.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    fun makenoti(value: String?) {
        try {
            nm = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            Log.e("OreoServices", "makenoti ----------------------$nm")
            var bitmap: Bitmap? = null
            // A failed decode is swallowed and leaves bitmap null, which selects the branch with
            // the progress bar.
            try {
                bitmap = BitmapFactory.decodeResource(resources, R.drawable.ic_launcher_round)
            } catch (e: Exception) {
            }
            if (bitmap != null) {
                noti = Notification.Builder(
                    applicationContext,
                    id
                )
                    .setSmallIcon(R.drawable.ic_launcher_round).setChannelId(id)
                    .setContentTitle("Sync...").setContentText(value)
                    .setAutoCancel(true).setSmallIcon(R.drawable.uu)
                    .setBadgeIconType(R.drawable.uu)
                    .setNumber(1).setLargeIcon(bitmap).build()
                nm!!.notify(NotID, noti!!)
                startForeground(NotID, noti!!)
                NotID++
            } else {
                noti = Notification.Builder(
                    applicationContext,
                    id
                )
                    .setSmallIcon(R.drawable.ic_launcher_round).setChannelId(id)
                    .setContentTitle("Sync...").setContentText(value)
                    .setAutoCancel(true).setSmallIcon(R.drawable.uu)
                    .setBadgeIconType(R.drawable.uu)
                    .setNumber(1)
                    .setProgress(driveListPictures.size, 0, false).build()
                nm!!.notify(NotID, noti!!)
                startForeground(NotID, noti!!)
                NotID++
            }
            // Reached only if notify and startForeground did not throw, since any exception skips
            // to the empty catch.
            oreoNotificationUpdatesFlag=true

        } catch (e1: Exception) {
        }
    }

    override fun onCreate() {
        super.onCreate()
        // Publishes this instance through the companion so code outside the service can reach it.
        reference = this
        Log.e("OreoServices", "reference reference reference reference reference---------$reference")
    }

    /**
     * The service is only started, never bound.
     */
    override fun onBind(intent: Intent): IBinder? {
        return null
    }

    /**
     * Every path returns START_STICKY, including ones where an exception was swallowed. When the
     * system restarts the service with a null intent, driveListPicturesMain becomes null and the
     * method only logs.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        reference=this
        val isNetworkAvailable = NetworkUtility.isNetworkAvailable(this)
        try {
            // Without a network, only versions below O stop the service. The sync flag and the
            // in-flight name list are cleared on every version.
            if (!isNetworkAvailable) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    stopForeground(true)
                    stopSelf()
                }
                CloudUtil.ServiceSyncPicturesUpload = false
                CloudUtil.runningUploadPictures.clear()
            } else {
                // The cast is unchecked. An extra that is not this list type throws, the outer
                // catch swallows it, and nothing is uploaded for this start.
                this.driveListPicturesMain = intent?.getSerializableExtra("fromCloudFiles") as ArrayList<DriveFilesPictures>?
                Log.e("dataTag", "-------------driveListPictures-------------------$driveListPictures")
                val driveListPicturesMain = this.driveListPicturesMain
                if (driveListPicturesMain != null && driveListPicturesMain.size>0) {
                    // Only files not already present in Drive are queued for upload, in a new list
                    // for this start: a task that still runs keeps walking its own.
                    driveListPictures = ArrayList()
                    // For example, three entries with only the second marked isExistInDrive leave
                    // a queue of two.
                    for (i in 0 until driveListPicturesMain.size) {
                        if (!driveListPicturesMain[i].isExistInDrive) {
                            driveListPictures.add(driveListPicturesMain[i])
                        }
                    }
                    // With an empty queue, nothing else happens: the sync flag stays unchanged and
                    // no task starts.
                    if (driveListPictures.size > 0) {
                            // Below O, the foreground notification uses IdNotif (241), while the
                            // task's progress notification uses IdNotification (242), so the two
                            // show separately.
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                                Log.e("dataTag", "-------------driveListPictures size-------------------" + driveListPictures.size)
                                val builder = Notification.Builder(this)

                                    .setTicker("Sync pictures")
                                    .setContentTitle(resources.getString(R.string.app_name))
                                    .setContentText("Sync Pictures to drive....")
                                    .setSmallIcon(R.drawable.ic_u)
                                    .setOngoing(false)
                                    .setAutoCancel(true)
                                    .setPriority(Notification.PRIORITY_MIN)
                                notification = builder.build()
                                startForeground(IdNotif, notification!!)
                            }
                            CloudUtil.ServiceSyncPicturesUpload = true
                            prefs= PreferenceManager.getDefaultSharedPreferences(this)
                            // The account name defaults to "" when no CloudEmail is stored.
                            // ExponentialBackOff lets the credential retry failed token requests
                            // with growing delays.
                            mCredential = GoogleAccountCredential.usingOAuth2(
                                this,
                                Arrays.asList(*SCOPES)
                            )
                                .setSelectedAccountName(prefs!!.getString("CloudEmail", ""))
                                .setBackOff(ExponentialBackOff())
                            Log.e("migrateError", "mCredential----------------------22 | $mCredential")
                            val transport = AndroidHttp.newCompatibleTransport()
                            val jsonFactory = JacksonFactory.getDefaultInstance()
                            // The root URL comes from CloudUtil.driveRootUrl(), and the
                            // application name comes from the app_name resource.
                            this.mService = Drive.Builder(transport, jsonFactory, mCredential).setRootUrl(CloudUtil.driveRootUrl())
                                .setApplicationName(resources.getString(R.string.app_name))
                                .build()
                            // Starts the task and returns at once; upload results arrive later in
                            // onPostExecute.
                            startUploading()

                    }
                } else {
                    Log.e("dataTag", "-------------No need to sync user drive-------------------")
                }
            }
        } catch (e: Exception) {
        }
        return Service.START_STICKY
    }

    /**
     * THREAD_POOL_EXECUTOR lets tasks from successive starts run in parallel, instead of queuing
     * behind each other as on AsyncTask's default serial executor.
     */
    fun processUploadingPictures() {
      uploadPictures(driveListPictures).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
    }




    fun startUploading() {
        processUploadingPictures()
    }


    /**
     * The constructor property shadows the outer driveListPictures, so this task keeps the list it
     * was given even after a later start replaces the field.
     */
    inner class uploadPictures(var driveListPictures: ArrayList<DriveFilesPictures>) : AsyncTask<String, String, String>() {
        override fun onPreExecute() {
            super.onPreExecute()
            try {
                // From O on, nothing is prepared here; progress goes through setOreoProgress
                // instead.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    mNotifyManager =
                        getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                    buildNotifPictures = Notification.Builder(this@SyncServicePicturesUpload)
                    buildNotifPictures!!.setTicker("Sync Pictures...")
                        .setProgress(driveListPictures.size, 0, false)
                        .setContentTitle(resources.getString(R.string.app_name))
                        .setContentText("Uploading Pictures (1/" + driveListPictures.size + ")")
                        .setSmallIcon(R.drawable.ic_u)
                        .setPriority(Notification.PRIORITY_MAX)
                        .setAutoCancel(true)
                    //Send the notification:
                    mNotifyManager!!.notify(IdNotification, buildNotifPictures!!.build())
                }
            } catch (e: Exception) {
            }
        }

        /**
         * An IOException from the Drive call is only printed, so the loop moves on and counts that
         * file. Any other exception, such as a null filePath or filename hitting !!, ends the loop
         * and returns "failed".
         */
        override fun doInBackground(vararg params: String?): String {
            return try {
                for (i in 0 until driveListPictures.size) {
                    val local = File(driveListPictures[i].filePath!!)
                    Log.e("testingImage", "NAME------------------ " + local.name)
                    Log.e("testingImage", "--------------------------------------------------------------")
                    // The name stays in the shared list from before the upload until after
                    // progress is reported. On failure, onPostExecute clears the whole list
                    // instead.
                    CloudUtil.runningUploadPictures.add(driveListPictures[i].filename!!)
                    val fileMetadata = com.google.api.services.drive.model.File()
                    fileMetadata.name = local.name
                    fileMetadata.mimeType = "image/jpeg"
                    val mediaContent = FileContent("image/jpeg", local)
                    // appDataFolder is Drive's app-private folder, which matches the drive.appdata
                    // scope requested in SCOPES.
                    fileMetadata.parents = listOf("appDataFolder")
                    try {
                        if (mService != null) {
                            // setFields("id") trims the response to the new file's id, and the
                            // returned file is discarded.
                            mService!!.files().create(fileMetadata, mediaContent)
                                .setFields("id")
                                .execute()
                        }
                    } catch (e: IOException) {
                        e.printStackTrace()
                    }
                    // On a fresh instance, progressPIC goes from 1 to 2 after the first file, and
                    // 2 is the value reported.
                    progressPIC++
                    Log.e("processPictures", "progressPIC######################| $progressPIC")
                    // On O and later, setOreoProgress runs on the background thread. Below O,
                    // publishProgress hands the value to onProgressUpdate on the main thread.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        setOreoProgress(progressPIC)
                    } else {
                        publishProgress(progressPIC.toString())
                    }
                    CloudUtil.runningUploadPictures.remove(driveListPictures[i].filename)
                    Log.e("UploadingResult", "file Uploaded as file--------| " + local.name)
                    Log.e("UploadingResult", "||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||")
                }
                "success"
            } catch (e: Exception) {
                Log.e("Error: ", "" + e.message)
                Log.e("download", "FILE Exceptions-------------- ${e.message}")
                "failed"
            }
        }

        /**
         * Runs on the main thread. The failure path stops the service only below O, while the
         * success path calls stopSelf on every version. In both paths, the later setContentText
         * call replaces the earlier one.
         */
        override fun onPostExecute(result: String) {
            super.onPostExecute(result)
            if (result == "failed") {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    buildNotifPictures!!.setContentText("Picture Sync Failed")
                        .setContentText("Picture sync failed due to drive service problem! Try again")
                        .setProgress(0, 0, false)
                    mNotifyManager!!.notify(IdNotification, buildNotifPictures!!.build())
                    stopForeground(true)
                    stopSelf()
                }
                CloudUtil.ServiceSyncPicturesUpload = false
                CloudUtil.runningUploadPictures.clear()
                try {
                    if (PhonePicturesFragment.reference != null) {
                        PhonePicturesFragment.reference!!.processAgain()
                    }
                } catch (e: Exception) {
                }
            } else if (result == "success") {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    buildNotifPictures!!.setContentText("Upload complete")
                        .setContentText("Pictures saved in Drive.").setProgress(0, 0, false)
                    mNotifyManager!!.notify(IdNotification, buildNotifPictures!!.build())
                    Log.e("processPictures", "SUCCESS######################|  Pictures saved in Drive.")
                    Log.e("whatHappen", "SUCCESS######################|  Pictures saved in Drive.")
                    stopForeground(true)
                    stopSelf()
                }
                CloudUtil.ServiceSyncPicturesUpload = false
                try {
                    if (PhonePicturesFragment.reference != null) {
                        Log.e("whatHappen", "processAgain Called from Service--------------- ")
                        PhonePicturesFragment.reference!!.processAgain()
                    }
                } catch (e: Exception) {
                }
                try {
                    // The instance held by MyNotiServiceProcesses.reference is also told to stop,
                    // and any exception from it is swallowed.
                    if (MyNotiServiceProcesses.reference != null) {
                        MyNotiServiceProcesses.reference!!.stopSelf()
                        MyNotiServiceProcesses.reference!!.stopForeground(true)
                    }
                } catch (e: Exception) {
                }
                try {
                    stopSelf()
                    stopForeground(true)
                } catch (e: Exception) {
                }
            }
        }

        /**
         * text[0] is progressPIC as a string and is parsed back to an Int for both the bar and the
         * "(n/total)" text.
         */
        override fun onProgressUpdate(vararg text: String) {
            super.onProgressUpdate(*text)
            try {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    Log.e("processPictures", "progress######################| " + text[0].toInt())
                    buildNotifPictures!!.setProgress(driveListPictures.size, text[0].toInt(), false)
                        .setContentText(
                            "Uploading Pictures (" + text[0].toInt() + "/" + driveListPictures.size + ")"
                        )
                    mNotifyManager!!.notify(IdNotification, buildNotifPictures!!.build())
                }
            } catch (e: Exception) {
            }
        }
    }

    /**
     * Builds a fresh notification on each call without the large icon and reposts it under NotID.
     * The startForeground call swaps it in as the service's foreground notification.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    fun setOreoProgress(progress: Int) {
       if (oreoNotificationUpdatesFlag)
       {
               Log.e("processPictures", "Oreo Before progress Setttt-----------------------------------------   $progressPIC")
           try
           {
                   noti = Notification.Builder(
                       applicationContext,
                       id
                   )
                       .setContentTitle("Uploading Pictures..")
                       .setContentText("Uploading Pictures (" + progress + "/" + driveListPictures.size + ")")
                       .setProgress(driveListPictures.size, progress, false)
                       .setAutoCancel(true)
                       .setSmallIcon(R.drawable.uu)
                       .setBadgeIconType(R.drawable.uu)
                       .setNumber(1).build()

               nm!!.notify(NotID, noti!!)
               startForeground(NotID, noti!!)
               Log.e("processPictures", "Oreo Progressing as-----------------------------------------   $progressPIC")

           }
            catch (e: java.lang.Exception) {
                Log.e("processPictures", "Oreo notificationError----------------------------------   " + e.message)
            }

       }
        else
       {
           Log.e("processPictures", "oreoNotificationUpdatesFlag--------------------------------   $oreoNotificationUpdatesFlag")
       }
    }

    companion object {
        /**
         * Requested through GoogleAccountCredential.usingOAuth2 when the Drive client is built.
         */
        private val SCOPES = arrayOf(
            "https://www.googleapis.com/auth/drive.appdata",
            "https://www.googleapis.com/auth/drive.file",
            "https://www.googleapis.com/auth/drive"
        )
        const val REQUEST_CHOOSE_ACCOUNT = 1001
        const val REQUEST_AUTHORIZATION = 1003
        const val REQUEST_GOOGLE_PLAY_SERVICES = 1002
        const val IdNotif = 241
        const val IdNotification = 242


        /**
         * Set in both onCreate and onStartCommand, so it holds the instance most recently created
         * or started.
         */
        var reference: SyncServicePicturesUpload?=null


        /**
         * Channel ID passed to every Notification.Builder that makenoti and setOreoProgress
         * create.
         */
        var id = "test_channel_01"
    }
}
