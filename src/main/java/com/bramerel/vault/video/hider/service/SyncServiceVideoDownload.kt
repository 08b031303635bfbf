/*
 * Downloads video files listed by a caller from Google Drive into a local cloud-video folder,
 * skipping names that are already in that folder. onStartCommand reads the list from the intent
 * extra "fromCloudFiles" and filters it against the folder's entries. It then builds a Drive
 * client for the account saved under "CloudEmail" and hands the remaining list to an AsyncTask on
 * the thread pool. The task writes each file in turn and reports the shared progressVID counter
 * through a notification: from Oreo on via setOreoProgress, below Oreo via publishProgress and a
 * builder kept in fields. When the task ends it clears CloudUtil.ServiceSyncVideosDownload, asks
 * PhoneVideosFragment to process again and stops the service on success.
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
import com.google.api.services.drive.DriveScopes
import com.bramerel.vault.video.hider.R
import com.bramerel.vault.video.hider.fragment.PhoneVideosFragment
import com.bramerel.vault.video.hider.model.DriveFilesVideos
import com.bramerel.vault.video.hider.utils.CloudUtil
import com.bramerel.vault.video.hider.utils.FileUtils
import com.bramerel.vault.video.hider.utils.NetworkUtility

import java.io.File
import java.io.FileOutputStream
import java.util.Arrays
import java.util.Collections

/**
 * A started service that cannot be bound; onCreate stores the instance in the companion's
 * reference so other classes can reach it.
 */
class SyncServiceVideoDownload : Service() {


    /**
     * Files still to download for the latest start. Each start replaces this with a new list, and
     * setOreoProgress takes its size as the progress maximum.
     */
    var driveListVideos = ArrayList<DriveFilesVideos>()
    /**
     * Full list taken from the start intent; it is null when the extra or the intent is absent.
     */
    var driveListVideosMain: ArrayList<DriveFilesVideos>? = ArrayList<DriveFilesVideos>()
    /**
     * Shared by every download task and not reset in this class. It starts at 1, and each finished
     * file adds one before the value is posted as the current count.
     */
    var progressVID = 1

    /**
     * makenoti posts under the current value and then adds one, so later setOreoProgress calls
     * post and go foreground under the next id.
     */
    var NotID = 44
    var nm: NotificationManager? = null
    var notification: Notification? = null
    var noti: Notification? = null
    /**
     * Gates setOreoProgress. Within this class it becomes true only at the end of makenoti, after
     * its notification was posted without an exception.
     */
    var oreoNotificationUpdatesFlag  = false

    var prefs: SharedPreferences? =null;
    var edit: SharedPreferences.Editor? =null;


    /**
     * Returning null refuses binding, so the service only runs through start requests.
     */
    override fun onBind(intent: Intent): IBinder? {
        return null
    }



    override fun onCreate() {
        super.onCreate()
        reference = this

    }

    /**
     * Builds a fresh notification on channel id, with maximum driveListVideos.size and current
     * value progress. It both notifies and calls startForeground under NotID, which keeps the
     * service in the foreground while downloads run. It is called from the background thread of
     * the download task.
     */
    @RequiresApi(Build.VERSION_CODES.O)
    fun setOreoProgress(progress: Int){

        try{

            if (oreoNotificationUpdatesFlag) {

                Log.e(
                    "processVideos",
                    "Oreo Before progress Setttt-----------------------------------------   " + progress
                )

                try {

                    noti = Notification.Builder(
                        applicationContext, id
                    )
                        .setContentTitle(
                            "Downloading Videos.."
                        )
                        .setContentText("Downloading videos (" + progress + "/" + driveListVideos.size + ")")
                        .setProgress(driveListVideos.size, progress,false)
                        .setAutoCancel(true)
                        .setSmallIcon(R.drawable.dd)
                        .setBadgeIconType(R.drawable.dd)
                        .setNumber(1)
                        .build()

                    // nm is only assigned in makenoti, so if that never ran, this throws; the
                    // inner catch then only logs the error.
                    nm!!.notify(NotID, noti);
                    startForeground(NotID, noti);

                    Log.e(
                        "processVideos",
                        "Oreo Progressing as-----------------------------------------   " + progress
                    )


                } catch (e: Exception) {
                    Log.e(
                        "processVideos",
                        "Oreo notificationError----------------------------------   " + e.message
                    )
                }
            }
            else{
                Log.e("processVideos","oreoNotificationUpdatesFlag--------------------------------   "+oreoNotificationUpdatesFlag)

            }
        }catch (e:Exception)
        {

        }

    }

    /**
     * Posts a "Sync..." foreground notification carrying msg, then sets
     * oreoNotificationUpdatesFlag so that setOreoProgress starts posting. If the
     * NotificationManager lookup throws, it returns early and the flag stays false. An exception
     * while building or posting also leaves the flag false.
     */
    @RequiresApi(Build.VERSION_CODES.O)
    fun makenoti(msg: String?) {

        try {

            nm = getSystemService(NOTIFICATION_SERVICE) as NotificationManager

            Log.e("OreoServices", "makenoti ----------------------" + nm);

        }catch (e:Exception)
        {

            return
        }

        var mBitmapIcon: Bitmap? = null

        try {
            // A failed decode leaves mBitmapIcon null, which selects the branch without a large
            // icon.
            mBitmapIcon = BitmapFactory.decodeResource(resources,
                R.drawable.ic_launcher_round
            )
        } catch (e: Exception) {


        }
        try {

            // The two branches differ only in setLargeIcon.
            if (mBitmapIcon != null) {

                noti = Notification.Builder(
                    applicationContext,
                    id
                )
                    .setSmallIcon(R.drawable.ic_launcher_round)
                    .setChannelId(id)
                    .setContentTitle(
                        "Sync..."
                    )
                    .setContentText(msg)
                    .setAutoCancel(true)
                    .setSmallIcon(R.drawable.dd)
                    .setBadgeIconType(R.drawable.dd)
                    .setNumber(1)
                    .setLargeIcon(mBitmapIcon)
                    .build()

                nm!!.notify(NotID, noti);
                startForeground(NotID, noti);
                NotID++

            } else {


                noti = Notification.Builder(
                    applicationContext,
                    id
                )
                    .setSmallIcon(R.drawable.ic_launcher_round)
                    .setChannelId(id)
                    .setContentTitle(
                        "Sync..."
                    )
                    .setContentText(msg)
                    .setAutoCancel(true)
                    .setSmallIcon(R.drawable.dd)
                    .setBadgeIconType(R.drawable.dd)
                    .setNumber(1)
                    .build()

                nm!!.notify(NotID, noti);
                startForeground(NotID, noti);
                NotID++

            }
            oreoNotificationUpdatesFlag = true

        } catch (e: Exception) {

        }
    }


    /**
     * Lists the entries of externalFolder/root_directory/video_directory_cloud, or returns an
     * empty list when listFiles gives null or nothing. mkdir creates only the last folder, so it
     * does nothing when the parent is missing.
     */
    fun getExistFilesList() :ArrayList<File>
    {
        var filesNamesList = ArrayList<File>();
        val diretcory_name: String = resources.getString(R.string.video_directory_cloud)

        var f = File(FileUtils.getExternalFolder(this) + File.separator + resources.getString(R.string.root_directory) + File.separator + diretcory_name)

        if (!f.exists()) {
            f.mkdir()
        }

        //here populate the list of Object Names
        if(f.listFiles() !=null&&f.listFiles().size>0) {
            var thumbnails = f.listFiles()
            Collections.addAll(filesNamesList, *thumbnails)
        }

        return filesNamesList
    }
    /**
     * Maps each entry name in the cloud-video folder to its absolute path. onStartCommand only
     * uses the keys to test whether a name is already downloaded.
     */
    fun getStringExistFilesList(): HashMap<String,String>
    {
        var filesNamesList = HashMap<String,String>();
        val diretcory_name: String = resources.getString(R.string.video_directory_cloud)

        var f = File(FileUtils.getExternalFolder(this) + File.separator + resources.getString(R.string.root_directory) + File.separator + diretcory_name)

        if (!f.exists()) {
            f.mkdir()
        }

        //here populate the list of Object Names
        if(f.listFiles() !=null&&f.listFiles().size>0) {
            var thumbnails = f.listFiles()

            for(i in thumbnails.indices)
            {
                filesNamesList.put(thumbnails[i].name, thumbnails[i].absolutePath)

            }
        }

        return filesNamesList
    }



    /**
     * Drive client built in onStartCommand; the download task dereferences it with !!, so it must
     * be set before a task starts.
     */
    var mService: com.google.api.services.drive.Drive? = null
    /**
     * This builder and mNotifyManager are used only below Oreo. onPreExecute creates them, and
     * onProgressUpdate and onPostExecute reuse them.
     */
    private var buildNotifVideos: Notification.Builder? = null
    private var mNotifyManager: NotificationManager? = null



    /**
     * Every path returns START_STICKY, so the system may restart the service with a null intent.
     * In that case intent?. yields null, driveListVideosMain becomes null and only the "No need to
     * sync" log runs. Exceptions are swallowed by the outer catch.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {


        var isNetworkAvailable: Boolean = NetworkUtility.isNetworkAvailable(this)

        try {

            if (!isNetworkAvailable) {

                // Only below Oreo does the offline path stop the service; from Oreo on, it is left
                // running here.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    this.stopForeground(true)
                    this.stopSelf()
                }

                CloudUtil.ServiceSyncVideosDownload = false
            } else {

                // Unchecked cast of the serialized extra. A missing extra casts to null, because
                // the target type is nullable.
                driveListVideosMain  = intent?.getSerializableExtra("fromCloudFiles") as ArrayList<DriveFilesVideos>?

                Log.e("dataTag","-------------driveListVideos-------------------"+ driveListVideosMain)

                if(driveListVideosMain!=null)
                {

                    if(driveListVideosMain!!.size>0)
                    {

                        getExistFilesList()
                        val existsFilesStringList = getStringExistFilesList()

                        // queue only the files that are not downloaded yet, in a new list for this
                        // start: a task that still runs keeps walking its own
                        driveListVideos = ArrayList()
                        for(i in 0 until driveListVideosMain!!.size)
                        {
                            // Matching is by exact file name against the folder's entries. With
                            // the folder holding a.mp4 and the list [a.mp4, b.mp4], only b.mp4 is
                            // queued.
                            if(!existsFilesStringList.containsKey(driveListVideosMain!![i].filename))
                            {
                                driveListVideos.add(driveListVideosMain!![i])
                            }
                        }

                        // When every file is already present, no task starts and the method
                        // returns at the START_STICKY below without stopping the service or
                        // changing the CloudUtil flag.
                        if(driveListVideos.size>0)
                        {

                            // Below Oreo the service goes foreground under IdNotif with a
                            // minimum-priority (-2) notice. From Oreo on, foreground notifications
                            // come from makenoti and setOreoProgress.
                            if(Build.VERSION.SDK_INT<android.os.Build.VERSION_CODES.O) {

                                Log.e("dataTag","-------------driveListPictures size-------------------"+ driveListVideos.size)

                                notification = Notification.Builder(this)
                                    .setTicker("Sync videos")
                                    .setContentTitle(resources.getString(R.string.app_name))
                                    .setContentText("Sync Videos from Drive....")
                                    .setSmallIcon(R.drawable.ic_d)
                                    .setOngoing(false)
                                    .setAutoCancel(true)
                                    .setPriority(-2)
                                    .build()

                                startForeground(IdNotif, notification)
                            }

                            // Initialize credentials and service object.
                            CloudUtil.ServiceSyncVideosDownload = true
                            prefs = PreferenceManager.getDefaultSharedPreferences(this);

                            // Requests all three scopes from SCOPES for the account stored under
                            // "CloudEmail". The exponential back-off applies to the credential's
                            // retries.
                            mCredential = GoogleAccountCredential.usingOAuth2(this, Arrays.asList( *SCOPES) )
                            .setSelectedAccountName(prefs!!.getString("CloudEmail", "")).setBackOff(ExponentialBackOff())
                            Log.e("migrateError","mCredential----------------------22 | "+ mCredential)


                            val transport = AndroidHttp.newCompatibleTransport()
                            val jsonFactory = JacksonFactory.getDefaultInstance()
                            // The root URL comes from CloudUtil rather than the library default.
                            mService = Drive.Builder(
                                transport, jsonFactory, mCredential
                            ).setRootUrl(CloudUtil.driveRootUrl())
                                .setApplicationName(this.resources.getString(R.string.app_name))
                                .build()


                            // If an earlier task is still running, this starts a second one on the
                            // thread pool. The two can then run at the same time and share
                            // progressVID and mService.
                            startDownloading()

                        }
                        return START_STICKY
                    }
                }

                // Reached only when the intent's list is null or empty; a non-empty list returns
                // above.
                Log.e("dataTag","-------------No need to sync user drive-------------------")

            }


        }catch (e:Exception)
        {

        }
        return START_STICKY


    }

    /**
     * Canonical paths resolve ".." and symbolic links before the prefix test. For example, a base
     * of /x/videos and a file name of "../a.mp4" give /x/a.mp4, which does not start with
     * "/x/videos/", so the result is false. The appended separator also rejects a sibling such as
     * /x/videos2. canonicalPath can throw an IOException, which fails the whole batch in
     * doInBackground.
     */
    private fun isInsideFolder(base: File, target: File): Boolean {
        val basePath = base.canonicalPath
        val targetPath = target.canonicalPath
        return targetPath.startsWith(basePath + File.separator)
    }

    fun processDownloadingVideos() {


        // The task receives the current list object. Because a later start assigns a new list to
        // the field rather than clearing this one, the task keeps its own files. No parameters are
        // passed, since doInBackground ignores them.
        downloadVideos(
            driveListVideos
        ).executeOnExecutor(
            AsyncTask.THREAD_POOL_EXECUTOR,
            *arrayOf<String>()
        )
    }

    fun startDownloading() {


        processDownloadingVideos()

    }

    /**
     * The constructor property shadows the service's driveListVideos, so onPreExecute and
     * onProgressUpdate use this task's list. setOreoProgress still reads the service's field,
     * which a later start may have replaced.
     */
    inner class downloadVideos(var driveListVideos: ArrayList<DriveFilesVideos>) : AsyncTask<String, String, String>() {


        override fun onPreExecute() {

            super.onPreExecute()
            try {


                    // Below Oreo, shows a "1/N" progress notification under IdNotification. The
                    // second setProgress call replaces the first (100, 0) values with the list
                    // size.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                        mNotifyManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

                        buildNotifVideos = Notification.Builder(this@SyncServiceVideoDownload)

                        buildNotifVideos!!.setProgress(100, 0, false)
                            .setTicker("Sync Videos...")
                            .setProgress(driveListVideos.size, 0, false)
                            .setContentTitle(resources.getString(R.string.app_name))
                            .setContentText("Downloading Videos (1/" + driveListVideos.size + ")")
                            .setSmallIcon(R.drawable.ic_d)
                            .setPriority(2)
                            .setAutoCancel(true)
                        mNotifyManager!!.notify(IdNotification, buildNotifVideos!!.build())
                    }



            } catch (e: Exception) {


            }
        }

        /**
         * Downloads the files one after another. Any exception ends the loop, keeps files already
         * written and returns "failed". Names that fail the folder check are skipped without
         * advancing progress.
         */
        override fun doInBackground(vararg p0: String?): String {
            try {

                for (i in 0 until driveListVideos.size) {

                    var FILE_ID = driveListVideos[i].fileId

                    Log.e("processVideos", "FILE ID------------ " + FILE_ID)


                    val downloadFolder = File(FileUtils.getExternalFolder(this@SyncServiceVideoDownload)+File.separator+resources.getString(R.string.root_directory)+File.separator+resources.getString(R.string.video_directory_cloud))
                    var pathToDownload: String = FileUtils.getExternalFolder(this@SyncServiceVideoDownload)+File.separator+resources.getString(R.string.root_directory)+File.separator+resources.getString(R.string.video_directory_cloud)+ "/" +  driveListVideos[i].filename
                    Log.e("processVideos", "FILE pathToDownload------------ " + pathToDownload)

                    // Keeps a Drive file name containing path segments from writing outside the
                    // cloud-video folder.
                    if (!isInsideFolder(downloadFolder, File(pathToDownload))) {
                        Log.e("processVideos", "FILE skipped, name not allowed------------ " + driveListVideos[i].filename)
                        continue
                    }

                    // Creates or truncates the target file. If the folder cannot be opened, the
                    // exception reaches the outer catch.
                    val outputStream = FileOutputStream(pathToDownload)

                    Log.e("processVideos", "FILE outputStream-------------- $outputStream")

                    try {
                        // use closes the stream before the catch runs, so the delete acts on a
                        // closed file. executeMediaAndDownloadTo streams the file's content for
                        // FILE_ID into it.
                        outputStream.use { mService!!.files().get(FILE_ID).executeMediaAndDownloadTo(it) }
                    } catch (e: Exception) {
                        // A download that breaks off leaves no part of the file under its name.
                        File(pathToDownload).delete()
                        // Rethrowing sends control to the outer catch, which stops the remaining
                        // downloads.
                        throw e
                    }

                    Log.e("processVideos", "--------------  MAY be Done------------------- ")


                    var downloadFile: File? = null
                    downloadFile = File(pathToDownload)

                    Log.e("processVideos", " downloadFile------------------- " + downloadFile!!.path)
                    Log.e("processVideos", " downloadFile------------------- " + downloadFile.length())


                    progressVID += 1
                    Log.e("processVideos","progressPIC######################| "+progressVID)



                    // From Oreo on, the notification is updated directly from this background
                    // thread. Below Oreo, publishProgress routes the value to onProgressUpdate on
                    // the main thread.
                    if(Build.VERSION.SDK_INT>=android.os.Build.VERSION_CODES.O) {
                        setOreoProgress(progressVID)

                    }
                    else{
                        publishProgress(progressVID.toString())
                    }


                }


                return "success"
            }catch (e: Exception) {

                Log.e("Error: ", "" + e.message)
                Log.e("download", "FILE Exceptions-------------- " + e.message)
                return "failed"

            }
        }


        /**
         * Runs on the main thread. equals on the nullable String returns false for null, so a null
         * result takes neither branch. Both branches clear the CloudUtil flag and ask
         * PhoneVideosFragment to process again.
         */
        override fun onPostExecute(data: String?) {
            super.onPostExecute(data)

            if (data.equals("failed")) {

                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    // The second setContentText replaces the first, so only the longer failure
                    // message shows.
                    buildNotifVideos!!.setContentText("Videos Sync Failed").setContentText("Videos sync failed due to drive service problem! Try again").setProgress(0, 0, false)
                    mNotifyManager!!.notify(IdNotification, buildNotifVideos!!.build())
                    // On failure the service is stopped only below Oreo.
                    stopForeground(true);
                    stopSelf()
                }

                CloudUtil.ServiceSyncVideosDownload = false

                try {

                    if (PhoneVideosFragment.reference != null) {
                        PhoneVideosFragment.reference!!.processAgain()

                    }

                } catch (e: Exception) {


                }


            } else if (data.equals("success")) {


                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    buildNotifVideos!!.setContentText("Download complete").setContentText("Videos saved in Phone.").setProgress(0, 0, false)
                    mNotifyManager!!.notify(IdNotification, buildNotifVideos!!.build())
                    Log.e("processVideos", "SUCCESS######################|  " + "Videos saved in Phone.")
                    stopForeground(true);
                    stopSelf()
                }

                CloudUtil.ServiceSyncVideosDownload = false

                try {

                    if (PhoneVideosFragment.reference != null) {
                        Log.e("errorTrace", "PhoneVideosFragment.reference.processAgain starts--------------")


                        PhoneVideosFragment.reference!!.processAgain()


                    }

                } catch (e: Exception) {


                }

                try {

                    // Also stops the MyNotiServiceProcesses instance if one is stored.
                    if (MyNotiServiceProcesses.reference != null) {

                        MyNotiServiceProcesses.reference!!.stopSelf()

                        MyNotiServiceProcesses.reference!!.stopForeground(true)


                    }

                } catch (e: Exception) {


                }

                try {

                    // stopSelf() with no start id stops the service even if newer start requests
                    // arrived, which also ends any other task's foreground notice.
                    this@SyncServiceVideoDownload.stopSelf()
                    this@SyncServiceVideoDownload.stopForeground(true)


                } catch (e: Exception) {


                }


            }
        }
        /**
         * Parses the string published by doInBackground back to an int and uses this task's list
         * size as the maximum.
         */
        override fun onProgressUpdate(vararg values: String?) {

            super.onProgressUpdate(*values)
            try {

                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    Log.e("processVideos", "progress######################| " + values[0]!!.toInt())
                    buildNotifVideos!!.setProgress(driveListVideos.size, values[0]!!.toInt(), false)
                        .setContentText("Downloading Videos (" + values[0] + "/" + driveListVideos.size + ")")

                    mNotifyManager!!.notify(IdNotification, buildNotifVideos!!.build())
                }


            } catch (e: Exception) {


            }


        }

    }

    companion object  {




        /**
         * Channel id passed to every Oreo builder; a notification on it is shown only if a channel
         * with this id exists.
         */
        var id = "test_channel_01"

        var reference: SyncServiceVideoDownload? = null
        const val REQUEST_GOOGLE_PLAY_SERVICES = 1002

        const val REQUEST_CHOOSE_ACCOUNT = 1001
        /**
         * Requests full Drive access together with the narrower app-data and file scopes.
         */
        private val SCOPES = arrayOf(
            DriveScopes.DRIVE_APPDATA, DriveScopes.DRIVE_FILE, DriveScopes.DRIVE
        )
        const val REQUEST_AUTHORIZATION = 1003

        /**
         * IdNotif marks the pre-Oreo foreground notice and IdNotification the progress notice, so
         * the two are separate notifications.
         */
        const val IdNotif=25142
        const val IdNotification=25232

    }


    /**
     * Set in onStartCommand and passed to Drive.Builder as the request initializer.
     */
    var mCredential: GoogleAccountCredential? =null;



}
