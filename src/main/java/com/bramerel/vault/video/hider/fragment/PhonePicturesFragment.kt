/*
 * Shows the pictures kept in the app's cloud-picture folder in a grid, compares them with the
 * files listed in a Google Drive account, and starts background upload or download services to
 * bring the two in line. Each scan runs in AsyncTaskRunner. It builds a Drive client from
 * mCredential and merges the folder contents with the Drive listing into rows. Its onPostExecute
 * then replaces driveList, rebuilds the adapter and decides whether to start
 * SyncServicePicturesUpload or SyncServicePictureDownload. The grid, the selection positions and
 * every task read driveList, so selected positions index into it, and each task that changes files
 * ends by starting a new scan. Long press and tap drive a contextual action mode whose menu
 * deletes, unhides or resyncs the selected rows, while mService, pDialog and mActionMode are
 * shared across these tasks and callbacks.
 */
package com.bramerel.vault.video.hider.fragment

import android.app.Dialog
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Color
import android.net.Uri
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.preference.PreferenceManager
import android.util.Log
import android.util.SparseBooleanArray
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.BaseAdapter
import android.widget.FrameLayout
import android.widget.GridView
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.annotation.RequiresApi
import androidx.appcompat.view.ActionMode
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment

import com.example.app.ads.helper.adaptive.banner.BannerAdSize
import com.example.app.ads.helper.adaptive.banner.BannerHelper
import com.google.api.client.extensions.android.http.AndroidHttp
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential
import com.google.api.client.googleapis.extensions.android.gms.auth.GooglePlayServicesAvailabilityIOException
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException
import com.google.api.client.http.FileContent
import com.google.api.client.json.jackson2.JacksonFactory
import com.google.api.client.util.ExponentialBackOff
import com.google.api.services.drive.model.File
import com.bramerel.vault.video.hider.R
import com.bramerel.vault.video.hider.RemoveAds
import com.bramerel.vault.video.hider.activity.ImageViewActivity
import com.bramerel.vault.video.hider.adapter.CloudImageAdapterPhone
import com.bramerel.vault.video.hider.base.BasePictureActivity
import com.bramerel.vault.video.hider.database.DBHandler
import com.bramerel.vault.video.hider.model.DriveFilesPictures
import com.bramerel.vault.video.hider.model.FileMetaData
import com.bramerel.vault.video.hider.picker.activity.ImagePicker
import com.bramerel.vault.video.hider.picker.model.Image
import com.bramerel.vault.video.hider.service.MyNotiServiceProcesses
import com.bramerel.vault.video.hider.service.SyncServicePictureDownload
import com.bramerel.vault.video.hider.service.SyncServicePicturesUpload
import com.bramerel.vault.video.hider.utils.CloudUtil
import com.bramerel.vault.video.hider.utils.FileUtils
import com.bramerel.vault.video.hider.utils.NetworkUtility

import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.util.ArrayList
import java.util.Arrays
import java.util.Collections
import java.util.HashMap

import kotlin.jvm.JvmField

import rx.Observable

/**
 * Fragment whose onCreateView must run before any task or click handler here, since they rely on
 * the views, preferences and credential it sets.
 */
class PhonePicturesFragment : Fragment() {

    /**
     * Google account credential with the Drive scopes. onCreateView sets it only when the network
     * is up, and each scan reads it to build mService. Offline it stays null and no scan is
     * started.
     */
    var mCredential: GoogleAccountCredential? = null
    /**
     * Inflated fragment layout; the view fields below are looked up from it in onCreateView.
     */
    var root: View? = null

    var fab                         : ImageView?                        = null
    var gridView                    : GridView?                         = null
    var toolbar                     : Toolbar?                          = null

    //Add a variable to hold the ActionMode
    var mActionMode                 : ActionMode?                       = null
    /**
     * Progress dialog shared by the delete and unhide tasks: each creates a new one in
     * onPreExecute and dismisses whichever one the field holds in onPostExecute.
     */
    var pDialog                     : ProgressDialog?                   = null
    var lout_no_files               : RelativeLayout?                   = null
    var prefs                       : SharedPreferences?                = null
    var edit                        : SharedPreferences.Editor?         = null
    /**
     * Notification builder and manager used by UploadFilesToDrive, which creates both in
     * onPreExecute and then updates the same notification from its progress and post steps.
     */
    private var buildNotifPictures  : Notification.Builder?             = null
    private var mNotifyManager      : NotificationManager?              = null
    /**
     * Manager set by createchannel when it registers the channel on Android O and later.
     */
    var mNotificationManager        : NotificationManager?              = null
    /**
     * Dialogs and their views are rebuilt on each call to DialogUploadRestriction and
     * DialogSyncRunning; the fields keep the latest ones for the button and cancel listeners.
     */
    var dialog_restriction          : Dialog?                           = null
    var dialog_sync                 : Dialog?                           = null
    var view_restriction            : View?                             = null
    var view_sync                   : View?                             = null

    /**
     * Adapter over driveList that also holds the selection state. It is replaced with a new
     * instance after each scan or local load, so code must read it through this field rather than
     * keep an older reference.
     */
    var mAdapter                    : CloudImageAdapterPhone?           = null
    /**
     * Rows the grid shows. Selection positions, click positions and the delete and unhide tasks
     * all index into this list, so it is only refilled together with building a new adapter, as
     * onPostExecute and setOnlyLocalFilesPictures do.
     */
    var driveList                   : ArrayList<DriveFilesPictures>     = ArrayList()
    /**
     * Drive image entries collected when the local folder is empty; onPostExecute hands this list
     * to the download service.
     */
    var driveListFromCloud          : ArrayList<DriveFilesPictures>     = ArrayList()
    var isKitKat                    : Boolean                           = false
    var noFileLayout                : RelativeLayout?                   = null
    var syncDialog                  : ProgressDialog?                   = null
    /**
     * Drive client built by the latest scan or checkFileAccess call. The delete and upload tasks
     * reuse it, so it is null until a scan has reached the point of building it.
     */
    var mService                    : com.google.api.services.drive.Drive?                   = null

    /**
     * Used in the titles and messages of the delete and unhide progress dialogs.
     */
    var mActivityTitle              = "Cloud Pictures"


    companion object{
        /**
         * Exposes the instance last created in onCreateView as a static field for Java callers.
         */
        @JvmField
        var reference : PhonePicturesFragment?          = null
        /**
         * Holds the same channel id string that createchannel registers.
         */
        var id = "test_channel_01"
        /**
         * OAuth scopes passed to GoogleAccountCredential.usingOAuth2 in onCreateView: the app data
         * folder, files the app created, and full Drive access.
         */
        private val SCOPES = arrayOf("https://www.googleapis.com/auth/drive.appdata", "https://www.googleapis.com/auth/drive.file", "https://www.googleapis.com/auth/drive")
        val REQUEST_CHOOSE_ACCOUNT                                        = 1001
        val REQUEST_GOOGLE_PLAY_SERVICES                                  = 1002
        /**
         * Request code used when a scan hits a recoverable authorization error and launches the
         * consent screen.
         */
        val REQUEST_AUTHORIZATION                                         = 1003

        /**
         * Request code the image picker is started with in start().
         */
        val REQUEST_CODE_PICKER                   = 2000
    }

    /**
     * Registers the notification channel for the sync services on Android O and later. It uses
     * minimum importance with sound, lights and vibration turned off, so the progress notification
     * stays quiet. It is called before each service start on O and later, and registering an id
     * that already exists does not add a second channel. Any failure is logged and swallowed, so a
     * service may still start without the channel.
     */
    @RequiresApi(Build.VERSION_CODES.O)
    private fun createchannel() {
        try {
            mNotificationManager = requireActivity().getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            val name = getString(R.string.channel_name_upload_picture)
            val description = getString(R.string.channel_description)
            val importance = NotificationManager.IMPORTANCE_MIN
            val mChannel = NotificationChannel("test_channel_01", name, importance)
            mChannel.description = description
            mChannel.setShowBadge(true)
            mChannel.setSound(null, null)
            mChannel.enableLights(false)
            mChannel.lightColor = Color.BLUE
            mChannel.enableVibration(false)
            mChannel.importance = NotificationManager.IMPORTANCE_MIN
            mNotificationManager!!.createNotificationChannel(mChannel)
            Log.e("OreoServices", "------------- Channel Created successfully-----------------")
        } catch (e: Exception) {
            Log.e("OreoServices", "------------- Creating Channel Exceptions------------------" + e.message)
        }
    }

    /**
     * Created on first use, which happens in displayAds; requireActivity throws if the fragment is
     * not attached at that point.
     */
    private val mBanner: BannerHelper by lazy { BannerHelper(requireActivity()) }

    /**
     * Toggles the row at position in the adapter and keeps the action mode in step with the count.
     * The first selected row starts the mode through BasePictureActivity.reference, and dropping
     * back to zero finishes it. For example, selecting position 3 with nothing selected gives a
     * count of 1, starts the mode and sets the title to "1 selected". Tapping the same row again
     * gives 0 and finishes the mode.
     */
    private fun onListItemSelect(position: Int) {
        mAdapter!!.toggleSelection(position)
        val hasCheckedItems = mAdapter!!.selectedCount > 0
        if (hasCheckedItems && mActionMode == null)
        // there are some selected items, start the actionMode
            mActionMode = BasePictureActivity.reference!!.startSupportActionMode(modeCallBack) else if (!hasCheckedItems && mActionMode != null)
        // there no selected items, finish the actionMode
            mActionMode!!.finish()
        // While a mode is active its title always shows the current count, for example "2
        // selected".
        if (mActionMode != null)
            mActionMode!!.setTitle(mAdapter!!.selectedCount.toString() + " selected")
    }

    /**
     * Shows a cancelable notice that a sync is running, with one button that closes it.
     * onPostExecute calls it just before it starts an upload or download service. A new view and
     * dialog are built on each call, and any exception from inflating or showing is swallowed.
     */
    fun DialogSyncRunning() {
        try {
            view_sync = layoutInflater.inflate(R.layout.layout_sync_running, null)
            dialog_sync = Dialog(activity!!, android.R.style.Theme_Material_Light_Dialog_NoActionBar)
            dialog_sync!!.setCancelable(true)
            if (!dialog_sync!!.isShowing) {

                // button1 is the only action; it just dismisses the dialog.
                view_sync!!.findViewById<RelativeLayout>(R.id.button1).setOnClickListener { view -> dialog_sync!!.dismiss() }

                dialog_sync!!.setContentView(view_sync!!)
                dialog_sync!!.setCancelable(true)
                dialog_sync!!.show()

                // Cancelling by back press or an outside touch also goes through dismiss.
                dialog_sync!!.setOnCancelListener { dialog -> dialog_sync!!.dismiss() }
            }
        } catch (e: Exception) {
        }

    }

    /**
     * Tells the user the pending upload exceeds what is allowed. size is the megabytes waiting to
     * upload and live is the allowance, and both are shown with an MB suffix. The second button
     * closes the dialog and calls startExtension on BasePictureActivity when that activity's
     * reference is set, and errors there are swallowed.
     */
    fun DialogUploadRestriction(size : Double,live : Double) {
        try {
            view_restriction = layoutInflater.inflate(R.layout.layout_status_size, null)
            dialog_restriction = Dialog(activity!!, android.R.style.Theme_Material_Light_Dialog_NoActionBar)
            if (!dialog_restriction!!.isShowing) {
                val fileNameTV = view_restriction!!.findViewById<TextView>(R.id.text1) as TextView
                val fileDurationTV = view_restriction!!.findViewById<TextView>(R.id.text2) as TextView
                // Doubles print with a decimal point, so a size of 3.0 shows as the restriction
                // text, a space, then 3.0 MB.
                fileNameTV.text = getString(R.string.restriction_desc2) + " " + size +" MB"
                fileDurationTV.text = getString(R.string.restriction_desc1) + " " + live +" MB"

                view_restriction!!.findViewById<RelativeLayout>(R.id.button1).setOnClickListener{dialog_restriction!!.dismiss()}
                view_restriction!!.findViewById<RelativeLayout>(R.id.button2).setOnClickListener{
                    dialog_restriction!!.dismiss()
                    try {
                        if (BasePictureActivity.reference != null){
                            BasePictureActivity.reference!!.startExtension()
                        }
                    }catch (e:java.lang.Exception){}

                }
                dialog_restriction!!.setContentView(view_restriction!!)
                dialog_restriction!!.setCancelable(true)
                dialog_restriction!!.show()
                dialog_restriction!!.setOnCancelListener { dialog_restriction!!.dismiss() }
            }
        } catch (e: Exception) {
        }

    }


    /**
     * Callback for the contextual action mode that onListItemSelect starts. Its menu acts on the
     * positions in mAdapter.selectedIds, which index into driveList.
     */
    private val modeCallBack = object : ActionMode.Callback {
        override fun onCreateActionMode(mode: ActionMode, menu: Menu): Boolean {
            // inflate contextual menu
            mode.menuInflater.inflate(R.menu.action_menu_phone_picture, menu)
            return true
        }

        // Returning false tells the framework the menu did not change, so it stays as created.
        override fun onPrepareActionMode(mode: ActionMode, menu: Menu): Boolean {
            return false
        }

        // Handles the three menu actions and returns true for each so the click counts as
        // consumed; any other id returns false.
        override fun onActionItemClicked(mode: ActionMode, item: MenuItem): Boolean {
            when (item.itemId) {
                R.id.menu_delete -> {
                    try {
                        // Delete asks for confirmation first. The selection and the mode stay open
                        // while the dialog is up, and CANCEL leaves them unchanged.
                        val builder = androidx.appcompat.app.AlertDialog.Builder(activity!!, android.R.style.Theme_Material_Light_Dialog_NoActionBar).create()
                        builder.setTitle("Delete")
                        builder.setMessage("Are you sure you want to delete selected cloud Pictures ?")
                        builder.setButton(androidx.appcompat.app.AlertDialog.BUTTON_POSITIVE, "DELETE") { dialog, which ->
                            dialog.dismiss()

                            // Drive deletions need the network. Offline, the selection and the
                            // mode are kept and only a toast is shown. Online, the delete task
                            // gets the selected positions and the mode is closed.
                            if (NetworkUtility.isNetworkAvailable(requireActivity())){
                                val checkedList = mAdapter!!.selectedIds
                                DeleteMultiplePictures(checkedList).execute()
                                mode.finish()
                                setNullToActionMode()
                            }else{
                                Toast.makeText(activity,"Check your internet connection!",Toast.LENGTH_SHORT).show()
                            }
                        }
                        builder.setButton(androidx.appcompat.app.AlertDialog.BUTTON_NEGATIVE, "CANCEL") { dialog, which -> dialog.dismiss() }
                        builder.show()
                    } catch (e: Exception) {
                    }

                    return true
                }
                // Sync runs a full rescan; the mode and the selection are left open.
                R.id.menu_sync -> {
                    SyncPictures()
                    return true
                }
                // Unhide makes no network check; its task only copies local files.
                R.id.menu_unhide -> {
                    try {
                        val checkedList = mAdapter!!.selectedIds
                        MoveUnhideFileMultiple(checkedList).execute()
                        mode.finish()
                        setNullToActionMode()
                    } catch (e: Exception) {
                    }

                    return true
                }

                else -> return false
            }
        }

        // Runs however the mode ends, by the back button or by mode.finish above. The adapter's
        // marks are cleared and mActionMode is nulled, so taps open pictures again and the next
        // long press starts a new mode.
        override fun onDestroyActionMode(mode: ActionMode) {
            // remove selection
            mAdapter!!.removeSelection()
            setNullToActionMode()
        }
    }

    /**
     * Starts a rescan on the thread pool when online; without a network only a toast is shown. The
     * Sync menu item calls it.
     */
    fun SyncPictures() {
        if (NetworkUtility.isNetworkAvailable(requireActivity())) {
            try {
                // THREAD_POOL_EXECUTOR lets this scan run alongside other AsyncTasks instead of
                // queueing behind them on the default serial executor.
                AsyncTaskRunner().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
            } catch (e: Exception) {
            }
        } else {
            Toast.makeText(activity, "Check your internet connection!", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * One pass of the sync. doInBackground lists Drive and the local cloud folder off the main
     * thread and returns done or error. onPostExecute, on the main thread, swaps the results into
     * the grid and may start an upload or download service. A new instance starts after each
     * delete, unhide or upload, and on each Sync menu press.
     */
    inner class AsyncTaskRunner : AsyncTask<String, String, String>() {
        // The scan's own list: the grid shows driveList until onPostExecute puts this in it.
        private val scanned = ArrayList<DriveFilesPictures>()

        override fun onPreExecute() {
        }

        /**
         * Local files take precedence. When the folder holds any file, only local rows are built,
         * each marked with whether Drive has a file of the same name. Only when the folder is
         * empty are Drive image entries collected into driveListFromCloud, and scanned then stays
         * empty, which leads onPostExecute to the download path.
         */
        override fun doInBackground(vararg params: String): String {
            try {
                Log.e("whatHappen", "Exceution Starts-------------- ")
                val HTTP_TRANSPORT = AndroidHttp.newCompatibleTransport()
                val JSON_FACTORY = JacksonFactory.getDefaultInstance()
                // Rebuilt on each run from the current mCredential and kept in the shared field,
                // so the delete and upload tasks use the same client.
                mService = com.google.api.services.drive.Drive.Builder(HTTP_TRANSPORT, JSON_FACTORY, mCredential).setRootUrl(CloudUtil.driveRootUrl())
                        .setApplicationName(resources.getString(R.string.app_name))
                        .build()
                // The list is built from scratch on each run, so it reflects the folder and the
                // Drive listing as they are now.

                val driveInformation = CloudUtil.getDriveFileList(mService!!)
                // Maps Drive file names to ids so that a local row can carry the id needed to
                // delete it from Drive later.
                val driveFilesHash = getDriveIdHash(driveInformation)
                val offlineFileList = getExistFilesList()
                getStringExistFilesList()
                Log.e("errorTrace", "existFilesList             22---------/ " + driveInformation.size)
                val driveFilesNamesList = getDriveFilesNamesList(driveInformation)
                Log.e("errorTrace", "driveFilesNameList         22---------/ " + driveInformation.size)
                // failures while building the lists are ignored and the task still reports "done"
                try {
                    // getExistFilesList always returns a list, so the size alone chooses between
                    // the local path and the Drive-only path.
                    if (offlineFileList != null && offlineFileList.size > 0) {
                        for (x in offlineFileList.indices) {
                            Log.e("errorTrace", "existFilesList.get(x).getName()--------//// " + offlineFileList[x].name)
                            val itemDriveFiles = DriveFilesPictures()
                            itemDriveFiles.filename = offlineFileList[x].name
                            itemDriveFiles.fileId = ""
                            itemDriveFiles.fileSize = offlineFileList[x].length().toString()
                            itemDriveFiles.fileType = "image/*"
                            itemDriveFiles.isTrashed = false
                            itemDriveFiles.isExistInStorage = true
                            itemDriveFiles.filePath = offlineFileList[x].absolutePath
                            // Matching is by file name only: a local file and a Drive file with
                            // the same name count as the same picture.
                            itemDriveFiles.isExistInDrive = driveFilesNamesList.contains(offlineFileList[x].name)
                            try {
                                // Without a Drive file of this name the id stays empty, which
                                // DeleteMultiplePictures takes as nothing to delete in Drive.
                                if (driveFilesHash.containsKey(offlineFileList[x].name)) {
                                    itemDriveFiles.fileId = driveFilesHash[offlineFileList[x].name]
                                }
                            } catch (e: Exception) {
                            }

                            // Local rows are marked not from Drive; only the Drive-only rows built
                            // below are marked true.
                            itemDriveFiles.isFromDrive = false
                            Log.e("pcapcia", "---------++++-------------| " + offlineFileList[x].name)
                            scanned.add(itemDriveFiles)
                        }
                    } else {

                        Log.e("errorTrace", "else 2  ---------/ " + driveList.size)
                        // Cleared only on this path, so a run that finds local files leaves the
                        // previous Drive-only list in place.
                        driveListFromCloud.clear()
                        if (driveInformation.size > 0) {
                            for (x in driveInformation.indices) {
                                val mimeType = driveInformation[x].mimeType
                                // Keeps only Drive entries whose MIME type contains "image", such
                                // as image/jpeg or image/png; other entries in the listing are
                                // skipped.
                                if (mimeType.contains("image")) {
                                    val itemDriveFiles = DriveFilesPictures()
                                    itemDriveFiles.filename = driveInformation[x].name
                                    itemDriveFiles.fileId = driveInformation[x].id
                                    itemDriveFiles.fileSize = driveInformation[x].size.toString()
                                    itemDriveFiles.fileType = "image/*"
                                    itemDriveFiles.isTrashed = false
                                    itemDriveFiles.isExistInStorage = false
                                    itemDriveFiles.filePath = ""
                                    itemDriveFiles.isExistInDrive = true
                                    itemDriveFiles.isFromDrive = true
                                    driveListFromCloud.add(itemDriveFiles)
                                }
                            }
                        }
                    }
                } catch (e: Exception) {
                }

                Log.e("errorTrace", "driveList.size() ---------/ " + driveList.size)
                return "done"

            } catch (e: Throwable) {
                // Two error types are passed on to the user: a Play Services problem shows its
                // dialog, and a recoverable auth error launches the consent intent with
                // REQUEST_AUTHORIZATION. Anything else is only logged. In each case the run
                // returns error.
                try {
                    if (e is GooglePlayServicesAvailabilityIOException) {
                        CloudUtil.showGooglePlayServicesAvailabilityErrorDialog(activity,
                                e.connectionStatusCode)
                    } else if (e is UserRecoverableAuthIOException) {
                        Log.e("errorTrace", "11C Authorization requesting------ ")
                        startActivityForResult((e as UserRecoverableAuthIOException).intent,
                                REQUEST_AUTHORIZATION)
                    } else {
                        Log.e("errorTrace", "22 errorTrace--- $e")
                        Log.e("errorTrace", "22 errorTrace--- " + e.message)
                    }
                } catch (e1: Exception) {
                }

                return "error"
            }

        }

        /**
         * Only the done branch touches driveList, and it does so here on the main thread, so the
         * adapter never sees the list change during the background step.
         */
        override fun onPostExecute(resultAllPhone: String?) {
            try {
                // On "error" the grid keeps its list and the user is told, and any dialog or
                // consent screen was already raised from doInBackground.
                if (resultAllPhone != "done") Toast.makeText(activity, "Unable to sync, please try again", Toast.LENGTH_SHORT).show()
                if (resultAllPhone == "done") {
                    // Refilled in place rather than reassigned, so the list object stays the same
                    // one that other code holds.
                    driveList.clear()
                    driveList.addAll(scanned)

                    Log.e("pcapcia", "---------inside getAccessFile() driveList.size() 000--------------| " + driveList.size)
                    if (driveList.size > 0) {

                        noFileLayout!!.visibility = View.GONE
                        gridView!!.visibility = View.VISIBLE
                        // Reverses the order listFiles returned before the adapter is built.
                        // setOnlyLocalFilesPictures does not reverse, so the two paths can show
                        // the same files in opposite orders.
                        Collections.reverse(driveList)
                        mAdapter = CloudImageAdapterPhone(activity, requireActivity(), driveList)
                        gridView!!.adapter = mAdapter

                        var needDialog = false
                        var lengthOfFile: Long = 0

                        try {
                            // While the upload service flag is set, the grid is refreshed but no
                            // size check or new upload is started.
                            if (CloudUtil.ServiceSyncPicturesUpload) {
                                return
                            } else {
                                // Adds up the sizes of local pictures that Drive lacks. For
                                // example, files of 1,048,576 and 2,097,152 bytes give 3,145,728
                                // bytes, which is 3072.0 KB and then 3.0 MB.
                                for (z in driveList.indices) {
                                    if (!driveList[z].isExistInDrive) {
                                        // fileSize holds File.length() as text, so it parses back
                                        // to a Long.
                                        lengthOfFile += driveList[z].fileSize!!.toLong()
                                        Log.e("pcapcia", "--------- + lenghtOfFile--------------| $lengthOfFile")
                                        needDialog = true
                                    }
                                }

                                Log.e("pcapcia", "--------lenghtOfFile Total--------------| $lengthOfFile")
                                val lengthOfFileKB = lengthOfFile / 1024.0
                                Log.e("pcapcia", "--------lengthOfFileKB--------------| $lengthOfFileKB")
                                val lengthOfFileMB = lengthOfFileKB / 1024.0
                                Log.e("pcapcia", "--------lengthOfFileMB--------------| $lengthOfFileMB")

                                // When CloudUtil refuses the total, the restriction dialog shows
                                // it against the allowance and nothing is uploaded on this run. An
                                // exception anywhere in this block also ends the method with no
                                // upload.
                                if (!CloudUtil.AllowUpload(activity!!, lengthOfFileMB)){
                                    DialogUploadRestriction(lengthOfFileMB,CloudUtil.getDataAllowanceCalculations(activity!!))
                                    return
                                }
                            }
                        } catch (e: Exception) {
                            Log.e("pcapcia", "--------ts Exceptions--------------| " + e.message)
                            return
                        }

                        Log.e("pcapcia", "--------SyncServicePicturesUpload start-----------------")
                        Log.e("pcapcia", "//--------needDialog--------------| $needDialog")

                        // needDialog is true only if at least one picture is missing from Drive,
                        // so nothing starts when everything is already there.
                        if (needDialog) {
                            DialogSyncRunning()

                            // On O and later the channel is created first. Then the upload service
                            // gets driveList, and a second service starts with what set to
                            // pictureupload and times set to 1. Before O only the upload service
                            // is started.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                Log.e("OreoServices", "------------- its OREO OS-------------------")
                                Log.e("OreoServices", "------------- Creating Channel------------------")
                                createchannel()
                                Log.e("OreoServices", "-------------SyncServicePictureDownload start-----------------")
                                var i1 = Intent(activity, SyncServicePicturesUpload::class.java)
                                // The extra carries every row, including those already marked as
                                // in Drive.
                                i1.putExtra("fromCloudFiles", driveList)
                                activity!!.startService(i1)
                                Log.e("OreoServices", "-------------MyNotiServiceProcesses start-----------------")
                                i1 = Intent(activity, MyNotiServiceProcesses::class.java)
                                i1.putExtra("what", "pictureupload")
                                i1.putExtra("times", 1)
                                activity!!.startService(i1)
                            } else {
                                val i1 = Intent(activity, SyncServicePicturesUpload::class.java)
                                i1.putExtra("fromCloudFiles", driveList)
                                activity!!.startService(i1)
                            }

                        }

                    } else {

                        // Reached when scanned is empty. The no-files layout shows even if a
                        // download is about to start.
                        noFileLayout!!.visibility = View.VISIBLE
                        gridView!!.visibility = View.GONE
                        // Holds the Drive image entries found when the folder was empty. When it
                        // is non-empty, the same service sequence as on the upload path runs,
                        // using SyncServicePictureDownload and what set to picturedownload.
                        if (driveListFromCloud.size > 0) {

                            DialogSyncRunning()

                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                Log.e("OreoServices", "------------- its OREO OS-------------------")
                                Log.e("OreoServices", "------------- Creating Channel------------------")
                                createchannel()
                                Log.e("OreoServices", "-------------SyncServicePictureDownload start-----------------")
                                var i1 = Intent(activity, SyncServicePictureDownload::class.java)
                                i1.putExtra("fromCloudFiles", driveListFromCloud)
                                activity!!.startService(i1)
                                Log.e("OreoServices", "-------------MyNotiServiceProcesses start-----------------")
                                i1 = Intent(activity, MyNotiServiceProcesses::class.java)
                                i1.putExtra("what", "picturedownload")
                                i1.putExtra("times", 1)
                                activity!!.startService(i1)
                            } else {
                                val i1 = Intent(activity, SyncServicePictureDownload::class.java)
                                i1.putExtra("fromCloudFiles", driveListFromCloud)
                                activity!!.startService(i1)
                            }


                        }
                    }

                }


            } catch (e: Exception) {
            }

        }

        override fun onProgressUpdate(vararg text: String) {
        }
    }

    /**
     * Deletes the selected pictures from the folder and from Drive behind a non-cancelable
     * progress dialog, then clears the selection and rescans. mSelectedItems maps driveList
     * positions to their checked state.
     */
    inner class DeleteMultiplePictures     //passing checked item list
    (var mSelectedItems: SparseBooleanArray) : AsyncTask<String, String, String>() {

        override fun onPreExecute() {
            super.onPreExecute()
            try {
                pDialog = ProgressDialog(activity)
                pDialog!!.isIndeterminate = false
                pDialog!!.setCancelable(false)
                pDialog!!.setTitle("Deleting $mActivityTitle")
                pDialog!!.setMessage("Deleting $mActivityTitle. Please wait...")
                pDialog!!.show()
            } catch (e: Exception) {
            }

        }

        override fun doInBackground(vararg strings: String): String {
            try {
                // Walks the selected keys from last to first. This task never changes driveList,
                // so each key still points at its row.
                for (i in mSelectedItems.size() - 1 downTo 0) {

                    // The local copy is removed first, before any Drive call for the same row.
                    val filePath = driveList[mSelectedItems.keyAt(i)].filePath
                    val f_orig = java.io.File(filePath!!)
                    if (f_orig.exists()) {
                        f_orig.delete()
                    }

                    try {
                        try {
                            // A picture not yet in Drive has no id and needs no Drive delete. If
                            // Drive throws an IOException, the loop stops and returns "failed".
                            // The local file for this position is already gone by then, and
                            // positions not yet visited are left alone.
                            if (!driveList[mSelectedItems.keyAt(i)].fileId.isNullOrEmpty())
                                mService!!.files().delete(driveList[mSelectedItems.keyAt(i)].fileId).execute()
                        } catch (e: IOException) {
                            Log.e("Error: ", e.message!!)
                            Log.e("download", "FILE Exceptions-------------- " + e.message)
                            return "failed"
                        }
                    } catch (e: Exception) {
                    }

                }
            } catch (e: Exception) {
            }

            // Reached when no Drive IOException stopped the loop; other exceptions for an item are
            // caught inside the loop and it goes on.
            return "Done"
        }

        // The result string is not read. Every outcome ends with a fresh scan, which rebuilds
        // driveList from what is now in the folder and in Drive.
        override fun onPostExecute(result: String?) {
            super.onPostExecute(result)
            try {
                if (pDialog != null && pDialog!!.isShowing) {
                    pDialog!!.dismiss()
                }
            } catch (e: Exception) {
            }


            // Clears the adapter's marks and redraws the grid before the rescan replaces the
            // adapter.
            try {
                mAdapter!!.removeSelection() // remove selection
                (mAdapter as BaseAdapter).notifyDataSetChanged()
            } catch (e: Exception) {
            }


            try {
                AsyncTaskRunner().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
            } catch (e: Exception) {
            }

        }

        override fun onProgressUpdate(vararg text: String) {
            super.onProgressUpdate(*text)
        }
    }

    /**
     * Copies the selected pictures out of the cloud folder to their recorded gallery location,
     * with a horizontal progress dialog, then rescans. The source file stays in the folder; only a
     * copy is written.
     */
    private inner class MoveUnhideFileMultiple(var mSelectedItems: SparseBooleanArray) : AsyncTask<String, String, String>() {
        var listFilePaths           : ArrayList<FileMetaData>    = ArrayList()
        var dataStoreFiles          : HashMap<String, String>   = HashMap()
        var dbHandler               : DBHandler?                = null

        /**
         * Loads the database map of file name to destination path when the task is constructed, on
         * the calling thread. BasePictureActivity.reference is used as the context when set,
         * otherwise the fragment's activity.
         */
        init {
        if (BasePictureActivity.reference != null){
                dbHandler = DBHandler(BasePictureActivity.reference!!)
                listFilePaths.clear()
                dataStoreFiles = dbHandler!!.allFilesHashmap
                Log.e("pathData", "dataStoreFiles-----------$dataStoreFiles")
                Log.e("pathData", "dataStoreFiles size-----------" + dataStoreFiles.size)
        }else{
            dbHandler = DBHandler(activity)
            listFilePaths.clear()
            dataStoreFiles = dbHandler!!.allFilesHashmap
            Log.e("pathData", "dataStoreFiles-----------$dataStoreFiles")
            Log.e("pathData", "dataStoreFiles size-----------" + dataStoreFiles.size)
        }
        }

        /**
         * Returns null in every case; onPostExecute does not depend on the result.
         */
        override fun doInBackground(vararg strings: String): String? {
            try {
                for (i in mSelectedItems.size() - 1 downTo 0) {

                    val filePath = driveList[mSelectedItems.keyAt(i)].filePath!!
                    // Default destination: the external storage root, then the root directory name
                    // with its dots removed, then the image directory, ending in a separator. It
                    // is used when the database has no entry for this file name.
                    val filePath1 = Environment.getExternalStorageDirectory().absolutePath + java.io.File.separator + getString(R.string.root_directory).replace(".", "") + java.io.File.separator + getString(R.string.image_directory) + java.io.File.separator
                    var outputPath: String? = filePath1
                    Log.e("pathData", "files[mSelectedItems.keyAt(i)].getName()-----------" + java.io.File(filePath).name)
                    try {
                        // A recorded path replaces the default directory. It is later joined
                        // directly to the file name, so the stored value serves as a directory
                        // prefix.
                        if (dataStoreFiles.size > 0 && dataStoreFiles.containsKey(java.io.File(filePath).name)) {
                            outputPath = dataStoreFiles[java.io.File(filePath).name]
                        }
                        Log.e("pathData", "outputPath 1-----------$outputPath")
                    } catch (e: Exception) {
                    }

                    // Splits at the last slash: for /a/b/pic.jpg this gives pic.jpg and /a/b/,
                    // which are joined again to open the source.
                    val fileName = filePath.substring(filePath.lastIndexOf("/") + 1)
                    val inputFile = filePath.substring(0, filePath.lastIndexOf("/") + 1)

                    val `in`: InputStream
                    val out: OutputStream
                    try {


                        // create output directory if it doesn't exist
                        val dir = java.io.File(outputPath)
                        // mkdirs also creates any missing parent directories of the destination.
                        if (!dir.exists()) {
                            dir.mkdirs()
                        }

                        `in` = FileInputStream(inputFile + fileName)
                        out = FileOutputStream(outputPath + fileName)

                        // The size used for the percentage comes from the same source path that is
                        // being read.
                        val fileSize = java.io.File(driveList[mSelectedItems.keyAt(i)].filePath!!).length()
                        var total: Long = 0
                        val buffer = ByteArray(1024)
                        // Copies in 1 KB chunks. An empty source returns -1 on the first read, so
                        // the loop body, with its division by fileSize, never runs for it.
                        var read = `in`.read(buffer)
                        while (read != -1) {

                            total += read.toLong()
                            // Percent done, computed as a Long before converting: after 1024 of
                            // 4096 bytes this is 25, and at the end it is 100.
                            publishProgress("" + (total * 100 / fileSize).toInt())
                            out.write(buffer, 0, read)
                            read = `in`.read(buffer)
                        }
                        // write the output file (You have now copied the file)
                        out.flush()
                        out.close()
                        `in`.close()

                        // The media scanner broadcast and refreshGallery both point the gallery at
                        // the new copy.
                        activity!!.sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(java.io.File(outputPath + fileName))))

                        try {
                            CloudUtil.refreshGallery(outputPath + fileName, activity!!)

                        } catch (e: Exception) {
                        }

                    } catch (fnfe1: FileNotFoundException) {

                        // A missing source or any other error for one file is logged, and the loop
                        // moves on to the next selected position.
                        Log.e("tag", fnfe1.message!!)
                    } catch (e: Exception) {
                        Log.e("tag", e.message!!)
                    }


                }
            } catch (e: Exception) {
            }

            return null
        }

        override fun onPostExecute(result: String?) {
            super.onPostExecute(result)
            try {
                if (pDialog != null && pDialog!!.isShowing) {
                    pDialog!!.dismiss()
                }
            } catch (e: Exception) {
            }

            // Shown after every run, whether or not each copy succeeded.
            Toast.makeText(activity, "Picture(s) restored in Gallery", Toast.LENGTH_SHORT).show()

            try {
                AsyncTaskRunner().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
            } catch (e: Exception) {
            }

        }

        /**
         * Receives the percent string from doInBackground and sets it on the bar. Because the
         * percentage is per file, the bar starts again from low values for each new file.
         */
        override fun onProgressUpdate(vararg text: String) {
            super.onProgressUpdate(*text)
            try {
                pDialog!!.setProgress(text[0].toInt())
            } catch (e: Exception) {
            }

        }

        override fun onPreExecute() {
            super.onPreExecute()
            try {
                pDialog = ProgressDialog(activity)
                pDialog!!.isIndeterminate = false
                // A max of 100 matches the percent values that onProgressUpdate receives.
                pDialog!!.max = 100
                pDialog!!.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL)
                pDialog!!.setCancelable(false)
                pDialog!!.setTitle("Unhide $mActivityTitle")
                pDialog!!.setMessage("Unhiding $mActivityTitle. Please wait...")
                pDialog!!.show()
            } catch (e: Exception) {
            }

        }

    }

    /**
     * Uploads each selected row that Drive lacks into the Drive app data folder and reports
     * progress in one notification, then clears the selection and rescans. data is the list that
     * the positions in mSelectedItems index into.
     */
    private inner class UploadFilesToDrive     //passing checked item list
    (var mSelectedItems: SparseBooleanArray, var data: ArrayList<DriveFilesPictures>) : AsyncTask<String, String, String>() {

        // Starts at 1 to match the 1/n text set in onPreExecute and goes up after each upload
        // attempt, so the first update reports 2.
        var progressPIC = 1

        override fun doInBackground(vararg strings: String): String? {
            try {
                for (i in mSelectedItems.size() - 1 downTo 0) {

                    run {
                        // Rows already in Drive are skipped and do not advance the counter.
                        if (!data[mSelectedItems.keyAt(i)].isExistInDrive) {
                            val fileName = data[mSelectedItems.keyAt(i)].filePath
                            val file = java.io.File(fileName!!)

                            Log.e("testingImage", "POS------------------- " + mSelectedItems.keyAt(i))
                            Log.e("testingImage", "NAME------------------ " + file.name)
                            Log.e("testingImage", "--------------------------------------------------------------")

                            // Drive metadata: the name comes from the local file, the parent is
                            // appDataFolder so the file lands in the app's hidden data folder, and
                            // the type is image/jpeg whatever the actual format.
                            val fileMetadata = File()
                            fileMetadata.setName(file.name)
                            fileMetadata.setMimeType("image/jpeg")
                            val filePath = java.io.File(file.absolutePath)
                            val mediaContent = FileContent("image/jpeg", filePath)
                            fileMetadata.setParents(Collections.singletonList("appDataFolder"))
                            try {
                                if (mService != null) {
                                    // Only the id field is requested back. With no client yet the
                                    // file is skipped, and an IOException is only printed; in both
                                    // cases the counter still advances.
                                    mService!!.files().create(fileMetadata, mediaContent)
                                            .setFields("id")
                                            .execute()
                                }
                            } catch (e: IOException) {
                                e.printStackTrace()
                            }


                            progressPIC++
                            Log.e("processPictures", "progressPIC######################| $progressPIC")
                            publishProgress(progressPIC.toString())

                            Log.e("UploadingResult", "file Uploaded as file--------| " + file.name)
                            Log.e("UploadingResult", "||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||")
                        }
                    }

                }
            } catch (e: Exception) {

            }

            return null
        }

        override fun onPostExecute(result: String?) {
            super.onPostExecute(result)
            try {
                Log.e("statusUpload", "-----------Upload completed--------------")
                // Marks the same notification as complete, and setProgress(0, 0, false) removes
                // its progress bar.
                buildNotifPictures!!.setContentText("Upload completed").setContentText("Upload completed").setProgress(0, 0, false)
                mNotifyManager!!.notify(1211, buildNotifPictures!!.build())

                mAdapter!!.removeSelection() // remove selection
                (mAdapter as BaseAdapter).notifyDataSetChanged()

            } catch (e: Exception) {
            }


            try {
                AsyncTaskRunner().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
            } catch (e: Exception) {
            }

        }

        override fun onProgressUpdate(vararg text: String) {
            super.onProgressUpdate(*text)
            try {
                // Progress is shown out of data.size, the full list length, with the counter as
                // the current value; for example, counter 3 over 10 rows shows Uploading Pictures
                // (3/10).
                buildNotifPictures!!.setProgress(data.size, text[0].toInt(), false).setContentText("Uploading Pictures (" + text[0].toInt() + "/" + data.size + ")")
                mNotifyManager!!.notify(1211, buildNotifPictures!!.build())
            } catch (e: Exception) {
            }

        }

        // Builds the notification once, and the later steps reuse buildNotifPictures and
        // mNotifyManager. If this step fails they stay null, and each later update is skipped by
        // its catch.
        override fun onPreExecute() {

            super.onPreExecute()
            try {
                mNotifyManager = activity!!.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                buildNotifPictures = Notification.Builder(activity)
                // The second setProgress replaces the first, so the bar starts at 0 out of
                // data.size.
                buildNotifPictures!!.setProgress(100, 0, false).setTicker("Uploading Pictures...").setProgress(data.size, 0, false).setContentTitle(resources.getString(R.string.app_name))
                        .setContentText("Uploading Pictures (1/" + data.size + ")")
                        .setSmallIcon(R.drawable.ic_download).setPriority(Notification.PRIORITY_MAX).setAutoCancel(true)
                mNotifyManager!!.notify(1211, buildNotifPictures!!.build())
            } catch (e: Exception) {
            }

        }
    }

    /**
     * Starts a rescan on the thread pool, without the network check that SyncPictures makes.
     */
    fun processAgain() {
        AsyncTaskRunner().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
    }

    /**
     * Loads a banner into the activity's appbannerview frame unless the no-ads purchase is
     * recorded, in which case the ad container is hidden. It must run after onCreateView has set
     * parentAdsContainer.
     */
    fun displayAds() {
        Log.e("typeAd", " displayingAds() priorityWise------------- ")
        if (!RemoveAds.isStatusInAppPurchaseNoAds(BasePictureActivity.reference)) {
            mBanner.loadBanner(BannerAdSize.BANNER, requireActivity().findViewById<FrameLayout>(R.id.appbannerview))
        }
        else {
            parentAdsContainer!!.visibility = View.GONE
        }

    }

    /**
     * Ad container views looked up in onCreateView. The two inner layouts are hidden there, and
     * the outer one is hidden when ads are off.
     */
    var parentAdsContainer          : RelativeLayout?       = null
    var googleAdsLayout             : RelativeLayout?       = null
    var facebookAdsLayout           : RelativeLayout?       = null


    /**
     * Collects every Drive file name in listing order, keeping duplicates. The argument must not
     * be null; an empty list gives an empty result.
     */
    fun getDriveFilesNamesList(driveFiles: List<com.google.api.services.drive.model.File>?): ArrayList<String> {
        val driveFilesNamesList = ArrayList<String>()
        if (driveFiles!!.size > 0) {
            val len = driveFiles.size
            for (i in 0 until len) {
                driveFilesNamesList.add(driveFiles[i].name)
            }
        }
        return driveFilesNamesList
    }

    /**
     * Maps each Drive file name to its id. If two files share a name, the later one in the listing
     * wins, so a local file of that name is linked to that id only.
     */
    fun getDriveIdHash(driveFiles: List<com.google.api.services.drive.model.File>?): HashMap<String, String> {
        val hashMap = HashMap<String, String>()
        if (driveFiles!!.size > 0) {
            val len = driveFiles.size
            for (i in 0 until len) {
                val name = driveFiles[i].name
                val id = driveFiles[i].id
                hashMap[name] = id
            }
        }
        return hashMap
    }

    /**
     * Returns the entries of the cloud pictures folder under FileUtils.getExternalFolder. The
     * folder is created first if missing, so a new install lists as empty. A null from listFiles,
     * as for an unreadable directory, also gives an empty list. Subdirectories are included, since
     * nothing filters by type.
     */
    fun getExistFilesList(): ArrayList<java.io.File> {
        var offlineFolderPathPictures =
            "${FileUtils.getExternalFolder(requireContext())}${java.io.File.separator}${getString(R.string.root_directory)}${java.io.File.separator}${getString(R.string.image_directory_cloud)}"
        val existFilesList = ArrayList<java.io.File>()
        val imageDirectory = java.io.File(offlineFolderPathPictures)
        if (!imageDirectory.exists()) {
            imageDirectory.mkdirs()
        }
        if (imageDirectory.listFiles() != null) {
            if (imageDirectory.listFiles().size > 0) {
                Collections.addAll(existFilesList, *imageDirectory.listFiles())
            }
        }

        return existFilesList
    }

    /**
     * Builds a map from file name to absolute path for the same folder. It creates the folder with
     * mkdir, which makes only the last directory level, where getExistFilesList uses mkdirs.
     */
    fun getStringExistFilesList(): HashMap<String, String> {
        val existFilesList = HashMap<String, String>()
        var offlineFolderPathPictures =
                "${FileUtils.getExternalFolder(requireContext())}${java.io.File.separator}${getString(R.string.root_directory)}${java.io.File.separator}${getString(R.string.image_directory_cloud)}"

        val imageDirectory = java.io.File(offlineFolderPathPictures)
        if (!imageDirectory.exists()) {
            imageDirectory.mkdir()
        }
        if (imageDirectory.listFiles() != null) {
            if (imageDirectory.listFiles().size > 0) {
                val files = imageDirectory.listFiles()
                val itemsSize = files.size
                for (k in 0 until itemsSize) {
                    val filename = files[k].name
                    val fullPath = files[k].absolutePath
                    existFilesList[filename] = fullPath
                }
            }
        }

        return existFilesList
    }

    /**
     * Passed to the picker as its origin list.
     */
    private val images = ArrayList<Image>()

    /**
     * Opens the image picker in folder mode with multi-select capped at 20 and a camera tile,
     * started with REQUEST_CODE_PICKER.
     */
    fun start() {
        ImagePicker.create(this)
            .folderMode(true)
            .folderTitle("Folder")
            .imageTitle("Tap to select")
            .multi()
            .limit(20)
            .showCamera(true)
            .imageDirectory("Camera")
            .origin(images)
            .start(REQUEST_CODE_PICKER)
    }


    /**
     * Builds the view and wires everything. It sets the static reference, finds the views and
     * shows ads when online. Offline it loads local files only; online it builds the credential
     * and starts the first scan. The grid listeners are attached after the scan is started, and
     * the scan's results reach the grid only in onPostExecute on the main thread.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment

        reference = this
        // Configured here as a cancelable spinner; this method does not show it.
        syncDialog = ProgressDialog(activity)
        syncDialog!!.setMessage("Sync in process, please wait.....")
        syncDialog!!.setCancelable(true)
        syncDialog!!.setProgressStyle(ProgressDialog.STYLE_SPINNER)

        root = inflater.inflate(R.layout.fragment_phone_pictures, container, false)

        fab = root!!.findViewById<ImageView>(R.id.fab)
        prefs = PreferenceManager.getDefaultSharedPreferences(activity)
        edit = prefs!!.edit()

        noFileLayout = root!!.findViewById<RelativeLayout>(R.id.lout_no_files)
        noFileLayout!!.visibility = View.GONE

        isKitKat = true

        parentAdsContainer = root!!.findViewById<RelativeLayout>(R.id.parentAdsContainer)
        googleAdsLayout = root!!.findViewById<RelativeLayout>(R.id.googleAdsLayout)
        googleAdsLayout!!.visibility = View.GONE
        facebookAdsLayout = root!!.findViewById<RelativeLayout>(R.id.facebookAdsLayout)
        facebookAdsLayout!!.visibility = View.GONE

        // Uses BasePictureActivity.reference as the context, so that activity must exist before
        // this fragment's view is created.
        if (NetworkUtility.isNetworkAvailable(BasePictureActivity.reference!!)){
            displayAds()
        }


        fab!!.setOnClickListener {

            // The add button is blocked while a sync service runs. Otherwise the picker opens
            // through BasePictureActivity.reference, not through start in this class.
            if (CloudUtil.isServiceRunning()) {
                Toast.makeText(activity, "Sync running, please wait....", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }


            try {

                BasePictureActivity.reference!!.start()

            } catch (e: Exception) {
            }
        }


        gridView = root!!.findViewById<GridView>(R.id.gridview)
        lout_no_files = root!!.findViewById<RelativeLayout>(R.id.lout_no_files)

        // Offline, a snackbar is shown and the grid lists only local files, each marked as not in
        // Drive. No credential is built, and mCredential stays null.
        if (!NetworkUtility.isNetworkAvailable(requireActivity())) {
            if (BasePictureActivity.reference != null) {
                BasePictureActivity.reference!!.ShowSnackbar()
            }
            setOnlyLocalFilesPictures()
        } else {

            // CloudStatus tells whether an account was stored. If it was, CloudEmail supplies its
            // name; otherwise the credential has no account selected.
            if (!prefs!!.getBoolean("CloudStatus", false)) {
                mCredential = GoogleAccountCredential.usingOAuth2(activity, Arrays.asList(*SCOPES)).setBackOff(ExponentialBackOff())
                Log.e("migrateError", "mCredential----------------------11 | " + mCredential)
            } else {
                mCredential = GoogleAccountCredential.usingOAuth2(activity, Arrays.asList(*SCOPES)).setSelectedAccountName(prefs!!.getString("CloudEmail", "")).setBackOff(ExponentialBackOff())
                Log.e("migrateError", "mCredential----------------------22 | " + mCredential)
            }


            AsyncTaskRunner().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
        }

        // A long press starts or extends the selection unless a sync service is running, and it
        // always returns true, so no click follows it.
        gridView!!.onItemLongClickListener = object : AdapterView.OnItemLongClickListener {
            override fun onItemLongClick(parent: AdapterView<*>?, v: View, position: Int, id: Long): Boolean {

                if (CloudUtil.isServiceRunning()) {
                    Toast.makeText(activity, "Sync process is running! Wait...", Toast.LENGTH_SHORT).show()
                    return true
                }

                onListItemSelect(position)
                return true
            }
        }

        gridView!!.onItemClickListener = object : AdapterView.OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>?, view: View, position: Int, id: Long) {
                // Without an action mode a tap opens a picture; inside one it toggles the
                // selection.
                if (mActionMode == null) {

                    val loadImages = CloudUtil.listCloudImages(activity!!)

                    // Only rows with a local file open; a tap on a Drive-only row does nothing.
                    if (driveList[position].isExistInStorage) {

                        // Finds the tapped file in CloudUtil.listCloudImages by path, since
                        // driveList may be in reversed order. If no path matches, the viewer opens
                        // at position 0.
                        var ActualPosition = 0
                        for (i in loadImages.indices){

                            if (loadImages[i].path == driveList[position].filePath){
                                ActualPosition = i
                                break
                            }
                        }
                        // The viewer gets the full driveList and the folder name, and
                        // CurrentPosition is an index into the listCloudImages order.
                        val intent = Intent(activity, ImageViewActivity::class.java)
                        intent.putExtra("CurrentPosition", ActualPosition)
                        intent.putExtra("directory", getString(R.string.image_directory_cloud))
                        intent.putExtra("dataFile",driveList)
                        startActivity(intent)
                        return
                    }





                } else {
                    if (CloudUtil.isServiceRunning()) {
                        Toast.makeText(activity, "Sync process is running! Wait...", Toast.LENGTH_SHORT).show()
                    } else {
                        onListItemSelect(position)
                    }
                }
            }
        }



        return root
    }

    /**
     * Offline fallback that fills driveList straight from the folder on the main thread. Every row
     * is marked not in Drive and has no id, since no Drive listing is available. Unlike a scan it
     * keeps the listFiles order and starts no service.
     */
    fun setOnlyLocalFilesPictures() {
        driveList.clear()
        val offlineFileList = getExistFilesList()
        if (offlineFileList.size > 0) {
            for (x in offlineFileList.indices) {
                Log.e("errorTrace", "existFilesList.get(x).getName()--------//// " + offlineFileList[x].name)
                val itemDriveFiles = DriveFilesPictures()
                itemDriveFiles.filename = offlineFileList[x].name
                itemDriveFiles.fileId = ""
                itemDriveFiles.fileSize = offlineFileList[x].length().toString()
                itemDriveFiles.fileType = "image/*"

                itemDriveFiles.isTrashed = false

                itemDriveFiles.isExistInStorage = true

                itemDriveFiles.filePath = offlineFileList[x].absolutePath

                itemDriveFiles.isExistInDrive = false
                itemDriveFiles.isFromDrive = false

                driveList.add(itemDriveFiles)
            }
        } else {
            Log.e("errorTrace", "else 2  ---------/ " + driveList.size)
        }

        if (driveList.size > 0) {

            noFileLayout!!.visibility = View.GONE
            gridView!!.visibility = View.VISIBLE
            mAdapter = CloudImageAdapterPhone(activity, requireActivity(), driveList)
            gridView!!.adapter = mAdapter

        } else {

            noFileLayout!!.visibility = View.VISIBLE
            gridView!!.visibility = View.GONE
        }
    }

    /**
     * Does the same merge as AsyncTaskRunner.doInBackground, inside an Observable that emits no
     * items: it calls onCompleted after filling the lists, or onError with the exception. The work
     * runs on whatever thread subscribes. Unlike the task, it clears and fills driveList directly
     * and marks Drive-only rows with isFromDrive false.
     */
    fun checkFileAccess(credential: GoogleAccountCredential?): Observable<List<String>> {
        return Observable.create<List<String>> { subscriber ->

            try {
                val HTTP_TRANSPORT = AndroidHttp.newCompatibleTransport()
                val JSON_FACTORY = JacksonFactory.getDefaultInstance()
                // Builds the client from the fragment's mCredential field.
                mService = com.google.api.services.drive.Drive.Builder(HTTP_TRANSPORT, JSON_FACTORY, this@PhonePicturesFragment.mCredential).setRootUrl(CloudUtil.driveRootUrl())
                        .setApplicationName(resources.getString(R.string.app_name))
                        .build()
                driveList.clear()

                val driveInformation = CloudUtil.getDriveFileList(mService!!)
                val driveFilesHash = getDriveIdHash(driveInformation)
                val offlineFileList = getExistFilesList()
                getStringExistFilesList()
                Log.e("errorTrace", "existFilesList             22---------/ " + driveInformation.size)
                val driveFilesNamesList = getDriveFilesNamesList(driveInformation)
                Log.e("errorTrace", "driveFilesNameList         22---------/ " + driveInformation.size)
                if (offlineFileList != null && offlineFileList.size > 0) {
                    for (x in offlineFileList.indices) {
                        Log.e("errorTrace", "existFilesList.get(x).getName()--------//// " + offlineFileList[x].name)
                        val itemDriveFiles = DriveFilesPictures()
                        itemDriveFiles.filename = offlineFileList[x].name
                        itemDriveFiles.fileId = ""
                        itemDriveFiles.fileSize = offlineFileList[x].length().toString()
                        itemDriveFiles.fileType = "image/*"

                        itemDriveFiles.isTrashed = false

                        itemDriveFiles.isExistInStorage = true

                        itemDriveFiles.filePath = offlineFileList[x].absolutePath

                        itemDriveFiles.isExistInDrive = driveFilesNamesList.contains(offlineFileList[x].name)
                        try {
                            if (driveFilesHash.containsKey(offlineFileList[x].name)) {
                                itemDriveFiles.fileId = driveFilesHash[offlineFileList[x].name]
                            }
                        } catch (e: Exception) {
                        }

                        itemDriveFiles.isFromDrive = false
                        Log.e("pcapcia", "---------++++-------------| " + offlineFileList[x].name)
                        driveList.add(itemDriveFiles)
                    }
                } else {

                    Log.e("errorTrace", "else 2  ---------/ " + driveList.size)
                    if (driveInformation.size > 0) {
                        // Cleared here only when the Drive listing is non-empty, so an empty
                        // listing leaves any earlier entries in place.
                        driveListFromCloud.clear()
                        for (x in driveInformation.indices) {
                            val mimeType = driveInformation[x].mimeType
                            if (mimeType.contains("image")) {
                                val itemDriveFiles = DriveFilesPictures()
                                itemDriveFiles.filename = driveInformation[x].name
                                itemDriveFiles.fileId = driveInformation[x].id
                                itemDriveFiles.fileSize = driveInformation[x].size.toString()
                                itemDriveFiles.fileType = "image/*"

                                itemDriveFiles.isTrashed = false

                                itemDriveFiles.isExistInStorage = false

                                itemDriveFiles.filePath = ""
                                itemDriveFiles.isExistInDrive = true
                                itemDriveFiles.isFromDrive = false
                                driveListFromCloud.add(itemDriveFiles)
                            }
                        }
                    }
                }

                Log.e("errorTrace", "driveList.size() ---------/ " + driveList.size)
                // Completes without emitting any item; subscribers read driveList and
                // driveListFromCloud once it completes.
                subscriber.onCompleted()


            } catch (e: Exception) {
                subscriber.onError(e)
                Log.e("errorTrace", "123456789 ---------/ " + e.message)
            }
        }
    }


    /**
     * Only drops the reference; the mode itself must already be finished, as the menu handlers do
     * with mode.finish before calling this.
     */
    fun setNullToActionMode() {
        if (mActionMode != null)
            mActionMode = null
    }


}
