/*
 * Downloads Google Drive pictures that are missing locally into the app's cloud image folder,
 * while showing progress in a notification. onStartCommand reads the Drive file list from the
 * intent, keeps only the names with no local file of the same name, builds an authorised Drive
 * client and starts a downloadPictures task on the thread pool. The task writes each file in turn.
 * Below Android O it reports progress through publishProgress and the builder made in
 * onPreExecute; on O and above it calls setOreoProgress, which only draws once makenoti has set
 * oreoNotificationUpdatesFlag and nm. When it finishes, the task clears
 * CloudUtil.ServiceSyncPicturesDownload, asks PhonePicturesFragment to refresh and stops the
 * service.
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
import com.google.api.client.json.jackson2.JacksonFactory
import com.google.api.client.util.ExponentialBackOff
import com.google.api.services.drive.Drive
import com.bramerel.vault.video.hider.R
import com.bramerel.vault.video.hider.fragment.PhonePicturesFragment
import com.bramerel.vault.video.hider.model.DriveFilesPictures
import com.bramerel.vault.video.hider.utils.CloudUtil
import com.bramerel.vault.video.hider.utils.FileUtils
import com.bramerel.vault.video.hider.utils.NetworkUtility

import java.io.File
import java.io.FileOutputStream
import java.util.Arrays
import java.util.Collections

class SyncServicePictureDownload : Service() {

    /**
     * The filtered download queue. onStartCommand replaces it with a new list on each start, and
     * each task keeps the list it was given.
     */
    var driveListPictures = ArrayList<DriveFilesPictures>()
    /**
     * The full list sent in the intent, before files that already exist locally are removed.
     */
    var driveListPicturesMain: ArrayList<DriveFilesPictures>? = ArrayList<DriveFilesPictures>()

    /**
     * Built in onStartCommand before startDownloading runs. The task dereferences it with !!, so a
     * download without it fails with "failed".
     */
    var mService: Drive? = null
    var mCredential: GoogleAccountCredential? = null
    private var mNotifyManager: NotificationManager? = null
    private var buildNotifPictures: Notification.Builder? = null
    /**
     * Running progress count shared by every task of this instance. It starts at 1 and goes up by
     * one after each finished file.
     */
    var progressPIC = 1
    var notification: Notification? = null

    var prefs: SharedPreferences? = null
    var edit: SharedPreferences.Editor? = null

    /**
     * Lists the cloud image folder and creates the folder first if it is missing. mkdir creates
     * only the last level, so if a parent is missing the folder stays absent and the list is
     * empty. A null or empty listFiles result also gives an empty list.
     */
    fun getExistFilesList(): ArrayList<File> {
        var exisitingPicFiles = ArrayList<File>()

        val baseDir = FileUtils.getExternalFolder(this) + File.separator + getString(R.string.root_directory) + File.separator + getString(R.string.image_directory_cloud)

        val dir = File(baseDir)

        if (!dir.exists()) {
            dir.mkdir()
        }
        if (dir.listFiles() != null && dir.listFiles().size > 0) {
            val files = dir.listFiles()
            Collections.addAll(exisitingPicFiles, *files)

        }
        return exisitingPicFiles
    }

    /**
     * Maps each file name in the cloud image folder to its absolute path, for example "a.jpg" to
     * the full path ending in "/a.jpg". onStartCommand uses only the keys, to test whether a Drive
     * name is already on disk.
     */
    fun getStringExistFilesList(): HashMap<String, String> {
        var exisitingPicFiles = HashMap<String, String>()

        val baseDir = FileUtils.getExternalFolder(this) + File.separator + getString(R.string.root_directory) + File.separator + getString(R.string.image_directory_cloud)

        val dir = File(baseDir)

        if (!dir.exists()) {
            dir.mkdir()
        }
        if (dir.listFiles() != null && dir.listFiles().size > 0) {
            val files = dir.listFiles()

            for (i in files.indices) {
                exisitingPicFiles.put(files[i].name, files[i].absolutePath)
            }

        }
        return exisitingPicFiles
    }


    var noti: Notification? = null
    var nm: NotificationManager? = null

    /**
     * Posts the Oreo foreground notification on channel id and promotes the service with it, then
     * moves NotID on by one. With the start value 22, this notification uses 22 and
     * setOreoProgress later posts under 23. Exceptions are swallowed, and if the notification
     * service lookup fails the method returns without setting the flag.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    fun makenoti(status: String?) {

        try {
            nm = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            Log.e("OreoServices", "makenoti ----------------------" + nm)

        } catch (e: Exception) {
            return
        }

        var icon: Bitmap? = null

        try {
            // If decoding fails, icon stays null and the branch below builds the same notification
            // without a large icon.
            icon = BitmapFactory.decodeResource(resources, R.drawable.ic_launcher_round)

        } catch (e: Exception) {
        }


        try {
            if (icon != null) {

                noti = Notification.Builder(applicationContext, id)
                        .setSmallIcon(R.drawable.ic_launcher_round)
                        .setChannelId(id)
                        .setContentTitle("Sync...")
                        .setContentText(status)
                        .setAutoCancel(true)
                        .setSmallIcon(R.drawable.dd)
                        .setBadgeIconType(R.drawable.dd)
                        .setNumber(1)
                        .setLargeIcon(icon)
                        .build()
                nm!!.notify(NotID, noti)
                startForeground(NotID, noti)
                NotID++
            } else {
                noti = Notification.Builder(applicationContext, id)
                        .setSmallIcon(R.drawable.ic_launcher_round)
                        .setChannelId(id)
                        .setContentTitle("Sync...")
                        .setContentText(status)
                        .setAutoCancel(true)
                        .setSmallIcon(R.drawable.dd)
                        .setBadgeIconType(R.drawable.dd)
                        .setNumber(1)
                        .build()

                nm!!.notify(NotID, noti)
                startForeground(NotID, noti)
                NotID++

            }

            // Reached only if a notification was built and posted. Setting it lets setOreoProgress
            // start redrawing.
            oreoNotificationUpdatesFlag = true

        } catch (e: Exception) {
        }
    }

    var oreoNotificationUpdatesFlag = false

    /**
     * Incremented once per makenoti call, so each Oreo status notification takes a new id.
     */
    var NotID = 22


    /**
     * Hands the current queue to a new task. executeOnExecutor with THREAD_POOL_EXECUTOR lets it
     * run alongside other AsyncTasks instead of waiting behind them on the serial executor.
     */
    fun processDownloadingPictures() {
        downloadPictures(driveListPictures).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
    }

    /**
     * canonicalPath resolves ".." segments and symbolic links before the compare. For example, a
     * filename of "../x.jpg" resolves to the parent folder and returns false. Adding the separator
     * stops a sibling such as "cloud2/a.jpg" from matching a base ending in "cloud", and a path
     * equal to the base itself also returns false.
     */
    private fun isInsideFolder(baseDir: String, path: String): Boolean {
        val base = File(baseDir).canonicalPath
        return File(path).canonicalPath.startsWith(base + File.separator)
    }

    fun startDownloading() {
        processDownloadingPictures()
    }

    /**
     * An inner class, so it reads and writes the service's notification fields, progressPIC and
     * mService. Its own driveListPictures shadows the service field.
     */
    inner class downloadPictures(var driveListPictures: ArrayList<DriveFilesPictures>) : AsyncTask<String, String, String>() {

        /**
         * Below O only, this posts the progress notification under IdNotification with an empty
         * bar and the text "(1/N)" before any file arrives.
         */
        override fun onPreExecute() {
            super.onPreExecute()

            try {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    mNotifyManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

                    buildNotifPictures = Notification.Builder(this@SyncServicePictureDownload)
                    buildNotifPictures!!.setTicker("Sync Pictures...")
                            .setProgress(driveListPictures.size, 0, false)
                            .setContentTitle(resources.getString(R.string.app_name))
                            .setContentText("Downloading Pictures (1/" + driveListPictures.size + ")")
                            .setSmallIcon(R.drawable.ic_d)
                            .setPriority(Notification.PRIORITY_MAX)
                            .setAutoCancel(true)

                    mNotifyManager!!.notify(IdNotification, buildNotifPictures!!.build())
                }

            } catch (e: Exception) {
            }


        }

        /**
         * Downloads the files one after another on a worker thread. Names that would fall outside
         * the folder are skipped. The first exception from any file ends the whole loop with
         * "failed", and files already written by then stay on disk.
         */
        override fun doInBackground(vararg strings: String): String {
            try {

                for (i in driveListPictures.indices) {
                    val fileID = driveListPictures[i].fileId
                    Log.e("processPictures", "FILE ID------------ " + fileID)
                    val downloadDir: String = FileUtils.getExternalFolder(this@SyncServicePictureDownload) + File.separator + resources.getString(R.string.root_directory) + File.separator + resources.getString(R.string.image_directory_cloud)
                    var pathToDownload: String = downloadDir + "/" + driveListPictures[i].filename
                    Log.e("processPictures", "FILE pathToDownload------------ " + pathToDownload)

                    if (!isInsideFolder(downloadDir, pathToDownload)) {
                        Log.e("processPictures", "FILE skipped, path outside download folder------------ " + pathToDownload)
                        continue
                    }


                    // Creates the file, or truncates an existing one with this name, before any
                    // byte is fetched.
                    val outputStream = FileOutputStream(pathToDownload)
                    Log.e("processPictures", "FILE outputStream-------------- " + outputStream)




                    try {
                        // use closes the stream whether or not the download throws, so the delete
                        // in the catch works on a closed file. executeMediaAndDownloadTo streams
                        // the file's media content rather than its metadata.
                        outputStream.use { mService!!.files().get(fileID).executeMediaAndDownloadTo(it) }
                    } catch (e: Exception) {
                        // A download that breaks off leaves no part of the file under its name.
                        File(pathToDownload).delete()
                        throw e
                    }


                    Log.e("processPictures", "--------------  MAY be Done------------------- ")


                    var downloadFile: File = File(pathToDownload)

                    Log.e("processPictures", " downloadFile------------------- " + downloadFile.path)
                    Log.e("processPictures", " downloadFile------------------- " + downloadFile.length())
                    // After the first file this makes progressPIC 2, and that value is what the
                    // notification shows next.
                    progressPIC++

                    Log.e("processPictures", "progressPIC######################| " + progressPIC)


                    // On O and above the notification is rebuilt straight from this worker thread.
                    // Below O, publishProgress routes the value to onProgressUpdate on the main
                    // thread.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        setOreoProgress(progressPIC)
                    } else {
                        publishProgress(progressPIC.toString())
                    }
                }
            } catch (e: Exception) {
                val err = e.message
                Log.e("Error: ", err ?: "")
                Log.e("download", "FILE Exceptions-------------- " + e.message)

                return "failed"

            }

            return "success"
        }

        /**
         * Runs on the main thread with the string from doInBackground. Both outcomes clear
         * CloudUtil.ServiceSyncPicturesDownload and ask the fragment to refresh its list. Any
         * exception here is swallowed.
         */
        override fun onPostExecute(result: String) {
            super.onPostExecute(result)

            try {

                if (result == "failed") {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                        // The second setContentText replaces the first, so only the longer failure
                        // text shows.
                        buildNotifPictures!!.setContentText("Picture Sync Failed")
                                .setContentText("Picture sync failed due to drive service problem! Try again")
                                .setProgress(0, 0, false)
                        mNotifyManager!!.notify(IdNotification, buildNotifPictures!!.build())
                        stopForeground(true)
                        stopSelf()
                    }
                    CloudUtil.ServiceSyncPicturesDownload = false
                    if (PhonePicturesFragment.reference != null) {
                        PhonePicturesFragment.reference!!.processAgain()
                    }

                } else if (result == "success") {


                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                        // As in the failure branch, only the second text, "Pictures saved in
                        // Phone.", is shown.
                        buildNotifPictures!!.setContentText("Upload complete")
                                .setContentText("Pictures saved in Phone.")
                                .setProgress(0, 0, false)
                        mNotifyManager!!.notify(IdNotification, buildNotifPictures!!.build())

                        Log.e("processPictures", "SUCCESS######################|  Pictures saved in Phone.")
                        stopForeground(true)
                        stopSelf()
                    }
                    CloudUtil.ServiceSyncPicturesDownload = false
                    try {
                        if (PhonePicturesFragment.reference != null) {
                            PhonePicturesFragment.reference!!.processAgain()
                        }
                    } catch (e: java.lang.Exception) {
                    }
                    try {
                        // On success the companion reference of MyNotiServiceProcesses is also
                        // used to stop that service and remove its foreground notification.
                        if (MyNotiServiceProcesses.reference != null) {
                            MyNotiServiceProcesses.reference!!.stopSelf()
                            MyNotiServiceProcesses.reference!!.stopForeground(true)
                        }
                    } catch (e: java.lang.Exception) {
                    }

                    // Runs on every API level, including O and above, where the branch above is
                    // skipped.
                    stopSelf()
                    stopForeground(true)


                }

            } catch (e: Exception) {
            }
        }


        /**
         * values[0] is progressPIC as a string. It fills both the bar and the "(k/N)" text against
         * this task's list size.
         */
        override fun onProgressUpdate(vararg values: String) {
            super.onProgressUpdate(*values)

            try {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    Log.e("processPictures", "progress######################| " + values[0].toInt())
                    buildNotifPictures!!.setProgress(driveListPictures.size, values[0].toInt(), false)
                    buildNotifPictures!!.setContentText("Downloading Pictures (" + values[0].toInt() + "/" + driveListPictures.size + ")")
                    //Send Notification
                    mNotifyManager!!.notify(IdNotification, buildNotifPictures!!.build())
                }
            } catch (e: Exception) {
            }

        }
    }

    /**
     * Rebuilds the whole notification each time and posts it, again as the foreground
     * notification, under the current NotID. For progress 3 with 5 queued files it shows
     * "Downloading Pictures (3/5)" with the bar at 3 of 5. Without the flag it only logs.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    fun setOreoProgress(progress: Int) {

        try {

            if (oreoNotificationUpdatesFlag) {
                Log.e("processPictures", "Oreo Before progress Setttt-----------------------------------------   " + progressPIC)
                try {


                    noti = Notification.Builder(applicationContext, id)
                            .setContentTitle("Downloading Pictures..")
                            .setContentText("Downloading Pictures (" + progress + "/" + driveListPictures.size + ")")
                            .setProgress(driveListPictures.size, progress, false)
                            .setAutoCancel(true)
                            .setSmallIcon(R.drawable.dd)
                            .setBadgeIconType(R.drawable.dd)
                            .setNumber(1)
                            .build()


                    nm!!.notify(NotID, noti)



                    startForeground(NotID, noti)

                    Log.e("processPictures", "Oreo Progressing as-----------------------------------------   " + progressPIC)
                } catch (ex: Exception) {
                    Log.e("processPictures", "Oreo notificationError----------------------------------   " + ex.message)

                }
            } else {
                Log.e("processPictures", "oreoNotificationUpdatesFlag--------------------------------   " + oreoNotificationUpdatesFlag)
            }
        } catch (e: Exception) {
        }

    }

    /**
     * The service is only started and never bound, so no binder is returned.
     */
    override fun onBind(intent: Intent): IBinder? {
        return null
    }

    /**
     * Stores this instance in the companion reference, then starts a download only when the
     * network is up and at least one listed picture is missing locally. Every exception is
     * swallowed, and the service is always reported as START_STICKY.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        reference = this
        var res: Boolean = NetworkUtility.isNetworkAvailable(this@SyncServicePictureDownload)

        try {
            // With no network the sync flag is cleared. Below O the service also stops itself
            // here.
            if (!res) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    stopForeground(true)
                    stopSelf()
                }
                CloudUtil.ServiceSyncPicturesDownload = false
            } else {
                // An unchecked cast of the serialized extra. A null intent, as in a sticky
                // restart, gives null here, and the else branch below only logs.
                driveListPicturesMain = intent?.getSerializableExtra("fromCloudFiles") as java.util.ArrayList<DriveFilesPictures>?
                Log.e("dataTag", "-------------driveListPictures-------------------" + driveListPictures)
                if (driveListPicturesMain != null && driveListPicturesMain!!.size > 0) {

                    getExistFilesList()
                    var currentExistedFilesStr = getStringExistFilesList()

                    // A Drive file is queued only if no local file with the same name exists. The
                    // match is by name alone, not by content or file id. Each start queues in a new
                    // list: a task that still runs keeps walking its own.
                    driveListPictures = java.util.ArrayList()
                    for (i in driveListPicturesMain!!.indices) {
                        // A name that already exists is skipped. For example, with "a.jpg" on disk
                        // and Drive sending "a.jpg" and "b.jpg", only "b.jpg" is queued.
                        if (currentExistedFilesStr.containsKey(driveListPicturesMain!!.get(i).filename)) {

                        } else {
                            driveListPictures.add(driveListPicturesMain!!.get(i))
                        }
                    }

                    // When every file already exists, nothing starts and the sync flag is left as
                    // it was.
                    if (driveListPictures.size > 0) {

                        // Below O the service goes to the foreground with a low-priority
                        // notification under IdNotif. This id is separate from the task's progress
                        // notification, so one does not replace the other.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {

                            Log.e("dataTag", "-------------driveListPictures size-------------------" + driveListPictures.size)
                            val builder = Notification.Builder(this)
                            builder.setTicker("Sync pictures")
                            builder.setContentTitle(resources.getString(R.string.app_name))
                            builder.setContentText("Sync Pictures from Drive....")
                            builder.setSmallIcon(R.drawable.ic_d)
                            builder.setOngoing(false)
                            builder.setAutoCancel(true)
                            builder.setPriority(Notification.PRIORITY_MIN)
                            notification = builder.build()
                            startForeground(IdNotif, notification)
                        }
                        // Set before the task starts and cleared in onPostExecute.
                        CloudUtil.ServiceSyncPicturesDownload = true
                        prefs = PreferenceManager.getDefaultSharedPreferences(this)
                        // The OAuth credential uses the stored "CloudEmail" account, or an empty
                        // name if none is saved. The exponential back-off governs retries of
                        // failed authorisation requests.
                        mCredential = GoogleAccountCredential.usingOAuth2(
                                this, Arrays.asList(*SCOPES))
                                .setSelectedAccountName(prefs!!.getString("CloudEmail", ""))
                                .setBackOff(ExponentialBackOff())
                        Log.e("migrateError", "mCredential----------------------" + "22 | " + mCredential)


                        val transport = AndroidHttp.newCompatibleTransport()
                        val jsonFactory = JacksonFactory.getDefaultInstance()

                        // The Drive client points at CloudUtil.driveRootUrl() rather than the
                        // library's default root URL.
                        mService = com.google.api.services.drive.Drive.Builder(
                                transport, jsonFactory, mCredential).setRootUrl(CloudUtil.driveRootUrl())
                                .setApplicationName(resources.getString(R.string.app_name))
                                .build()

                        startDownloading()

                    }
                } else {
                    Log.e("dataTag", "-------------No need to sync user drive-------------------")
                }
            }
        } catch (e: java.lang.Exception) {
        }

        // START_STICKY asks the system to recreate the service after it is killed, in which case
        // onStartCommand may receive a null intent.
        return START_STICKY
    }


    //-----------Sync Services for APIs--------------------------CONSTANTS------
    companion object {

        const val REQUEST_CHOOSE_ACCOUNT = 1001
        const val REQUEST_GOOGLE_PLAY_SERVICES = 1002
        const val REQUEST_AUTHORIZATION = 1003


        /**
         * These OAuth scopes are requested for the account. The plain "drive" scope gives full
         * access to the user's Drive, which includes what the narrower two cover.
         */
        private val SCOPES = arrayOf(
                "https://www.googleapis.com/auth/drive.appdata",
                "https://www.googleapis.com/auth/drive.file",
                "https://www.googleapis.com/auth/drive")
        /**
         * Id for the progress notification posted below O.
         */
        const val IdNotification = 2622
        /**
         * Id for the foreground notification posted below O.
         */
        const val IdNotif = 2613
        /**
         * Holds the instance from the latest onStartCommand, so other classes can reach the
         * running service.
         */
        var reference: SyncServicePictureDownload? = null

        /**
         * The channel id used by every notification this service builds on O and above. Android
         * only shows them if a channel with this id exists.
         */
        var id = "test_channel_01"

    }
}
