/*
 * Shows the videos kept in the app's cloud-video folder in a grid, matches each one by name
 * against the user's Drive files, and starts background services that upload local-only videos or,
 * when the folder is empty, download Drive videos. onCreateView sets up the views and then either
 * lists local files only (offline) or builds a Drive credential and runs AsyncTaskRunner. That
 * task's doInBackground scans Drive and the folder; its onPostExecute copies the result into
 * driveList, reverses it, sets a new adapter and decides whether to upload or download. Long-press
 * selection opens an action mode whose delete and unhide actions run AsyncTasks that read
 * driveList by grid position and then start a fresh scan. mService, driveList, driveListFromCloud
 * and pDialog are shared fields that these tasks read and overwrite, and the companion reference
 * exposes the live fragment to other classes.
 */
package com.bramerel.vault.video.hider.fragment

import android.app.Dialog
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.ProgressDialog
import android.content.Context
import android.content.DialogInterface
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
import android.widget.FrameLayout
import android.widget.GridView
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.annotation.RequiresApi
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.view.ActionMode
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment

import com.example.app.ads.helper.NativeAdsSize
import com.example.app.ads.helper.NativeAdvancedModelHelper
import com.google.api.client.extensions.android.http.AndroidHttp
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential
import com.google.api.client.googleapis.extensions.android.gms.auth.GooglePlayServicesAvailabilityIOException
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException
import com.google.api.client.http.FileContent
import com.google.api.client.http.HttpTransport
import com.google.api.client.json.JsonFactory
import com.google.api.client.json.jackson2.JacksonFactory
import com.google.api.client.util.ExponentialBackOff
import com.google.api.services.drive.Drive
import com.google.api.services.drive.DriveScopes
import com.google.api.services.drive.model.File
import com.bramerel.vault.video.hider.R
import com.bramerel.vault.video.hider.RemoveAds
import com.bramerel.vault.video.hider.activity.VideoPlayActivity
import com.bramerel.vault.video.hider.adapter.CloudVideoAdapterPhone
import com.bramerel.vault.video.hider.base.BaseVideoActivity
import com.bramerel.vault.video.hider.database.DBHandler
import com.bramerel.vault.video.hider.model.DriveFilesVideos
import com.bramerel.vault.video.hider.model.FileMetaData
import com.bramerel.vault.video.hider.service.MyNotiServiceProcesses
import com.bramerel.vault.video.hider.service.SyncServiceVideoDownload
import com.bramerel.vault.video.hider.service.SyncServiceVideosUpload
import com.bramerel.vault.video.hider.utils.CloudUtil
import com.bramerel.vault.video.hider.utils.FileUtils
import com.bramerel.vault.video.hider.utils.NetworkUtility

import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.util.Collections

import kotlin.jvm.JvmField

import rx.Observable
import rx.Subscriber
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

/**
 * The background tasks below are inner classes that read and write this fragment's fields
 * directly, so each callback works on whatever state the fragment holds at the moment it runs.
 */
class PhoneVideosFragment : Fragment() {

    /**
     * The inflated layout; displayAds looks up the native ad slot in it, so onCreateView must set
     * it before calling displayAds.
     */
    var root: View? = null
    @JvmField
    var gridView: GridView? = null
    var lout_no_files: RelativeLayout? = null
    /**
     * Drive client built by each scan, either AsyncTaskRunner or checkFileAccess;
     * DeleteMultipleVideos and UploadFilesToDrive reuse whichever client was built last, so they
     * rely on a scan having run in this fragment.
     */
    var mService: Drive? = null
    /**
     * One progress-dialog slot shared by the unhide and delete tasks; each onPreExecute replaces
     * it and each onPostExecute dismisses whatever it holds.
     */
    var pDialog: ProgressDialog? = null
    /**
     * Set only on the online path of onCreateView, using the saved account name when CloudStatus
     * is true; every later scan builds its Drive client from this value.
     */
    var mCredential: GoogleAccountCredential? = null
    /**
     * Filled by createchannel; it is separate from mNotifyManager, which the upload task uses for
     * its progress notification.
     */
    var mNotificationManager: NotificationManager? = null
    private var mNotifyManager: NotificationManager? = null
    var noFileLayout: RelativeLayout? = null
    @JvmField
    var mAdapter: CloudVideoAdapterPhone? = null
    /**
     * Entries the grid shows, in grid order: a grid position is an index into this list, and the
     * adapter's selected ids are such positions. The same list object is refilled in place, with
     * clear then add, rather than reassigned.
     */
    var driveList = ArrayList<DriveFilesVideos>()
    /**
     * Drive video entries collected by a scan; the download service receives this list when the
     * local folder is empty.
     */
    var driveListFromCloud = ArrayList<DriveFilesVideos>()
    var fab: ImageView? = null
    var toolbar: Toolbar? = null
    var mActionMode: ActionMode? = null
    var dialog_restriction: Dialog? = null
    var view_restriction: View? = null
    var isKitKat = false
    /**
     * Default shared preferences; CloudStatus and CloudEmail are read from them to choose the
     * Drive account.
     */
    var prefs: SharedPreferences? = null
    var edit: SharedPreferences.Editor? = null
    /**
     * Used in the titles and messages of the unhide and delete progress dialogs.
     */
    var mActivityTitle = "Cloud Videos"
    var dialog_sync: Dialog? = null
    var view_sync: View? = null
    /**
     * Upload notification builder shared by UploadFilesToDrive's callbacks, so each progress
     * update reposts the same notification.
     */
    private var buildNotifVideos: Notification.Builder? = null

    /**
     * Contextual action bar shown while grid items are selected; onListItemSelect starts it, and
     * its callbacks act on the adapter's current selection.
     */
    private val modeCallBack: ActionMode.Callback = object : ActionMode.Callback {
        override fun onActionItemClicked(mode: ActionMode, item: MenuItem): Boolean {

            when (item.itemId) {

                // Delete asks for confirmation first and checks the network only when DELETE is
                // pressed, because the delete task also removes Drive copies. The selection is
                // read before mode.finish(), because finishing runs onDestroyActionMode, which
                // calls removeSelection on the adapter.
                R.id.menu_delete -> {
                    try {
                        val builder = AlertDialog.Builder(
                            activity!!,
                            android.R.style.Theme_Material_Light_Dialog_NoActionBar
                        ).create()
                        builder.setTitle("Delete")
                        builder.setMessage("Are you sure you want to delete selected cloud Videos ?")
                        builder.setButton(AlertDialog.BUTTON_POSITIVE, "DELETE") { dialog, which ->
                            dialog.dismiss()
                            if (NetworkUtility.isNetworkAvailable(requireActivity())) {
                                val selected = mAdapter!!.selectedIds
                                DeleteMultipleVideos(selected).execute()
                                mode.finish()
                                setNullToActionMode()
                            } else {
                                Toast.makeText(
                                    activity,
                                    "Check your internet connection!",
                                    Toast.LENGTH_SHORT
                                ).show()
                            }
                        }
                        builder.setButton(AlertDialog.BUTTON_NEGATIVE, "CANCEL") { dialog, which ->
                            dialog.dismiss()
                        }
                        builder.show()
                    } catch (ex: Exception) {
                    }
                    return true
                }

                // Unhide copies files that are already on the device, so unlike delete it does not
                // check the network; here too the selection is read before the mode is finished.
                R.id.menu_unhide -> {
                    try {
                        val selected = mAdapter!!.selectedIds
                        MoveUnhideFileMultiple(selected).execute()
                        mode.finish()
                        setNullToActionMode()
                    } catch (ex: Exception) {
                    }
                    return true
                }

                // Sync reruns the full scan and returns true without finishing the action mode.
                R.id.menu_sync -> {
                    SyncVideos()
                    return true
                }
            }
            // Any other menu id is reported as not handled.
            return false
        }

        // Runs when the mode ends, either through finish() or when the user closes the bar;
        // clearing both the adapter selection and mActionMode lets the next long-press start a new
        // mode.
        override fun onDestroyActionMode(actionMode: ActionMode) {
            mAdapter!!.removeSelection()
            setNullToActionMode()
        }

        override fun onCreateActionMode(actionMode: ActionMode, menu: Menu): Boolean {
            val inflater = actionMode.menuInflater
            inflater.inflate(R.menu.action_menu_phone_video, menu)
            return true
        }

        // Returning false tells the framework that the menu inflated in onCreateActionMode was not
        // changed.
        override fun onPrepareActionMode(actionMode: ActionMode, menu: Menu): Boolean {
            return false
        }
    }

    /**
     * Builds a minimum-importance channel, created before the sync services start on Android 8.0
     * and later. NotificationChannel exists only from API 26, so both callers here check SDK_INT
     * first. The channel id matches the companion id field. Creating a channel again with an id
     * that already exists does not add a second one, so calling this on every sync run is allowed.
     * Failures are only logged.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    fun createchannel() {
        try {
            mNotificationManager =
                requireActivity().getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager?

            val name: CharSequence = getString(R.string.channel_name_upload_picture)
            val description = getString(R.string.channel_description)
            val importance = NotificationManager.IMPORTANCE_MIN
            val mChannel = NotificationChannel("test_channel_01", name, importance)
            mChannel.description = description
            mChannel.setShowBadge(true)
            // No sound, lights or vibration; the light colour is set, but it is not shown while
            // lights are disabled.
            mChannel.setSound(null, null)
            mChannel.enableLights(false)
            mChannel.lightColor = Color.BLUE
            mChannel.enableVibration(false)
            mChannel.importance = NotificationManager.IMPORTANCE_MIN
            mNotificationManager!!.createNotificationChannel(mChannel)
            Log.e("OreoServices", "------------- Channel Created successfully-----------------")
        } catch (ex: Exception) {
            Log.e(
                "OreoServices",
                "------------- Creating Channel Exceptions------------------" + ex.message
            )
        }
    }

    /**
     * Toggles one grid position and keeps the action mode in step with the selection count.
     * Example: the first long-press on position 3 raises the count to 1 with no mode open, so a
     * mode is started through BaseVideoActivity.reference and titled "1 selected". Toggling
     * position 3 again drops the count to 0 and finishes the mode.
     */
    private fun onListItemSelect(position: Int) {
        mAdapter!!.toggleSelection(position)
        val hasCheckedItems = mAdapter!!.getSelectedCount() > 0
        if (hasCheckedItems && mActionMode == null) {
            mActionMode =
                BaseVideoActivity.reference!!.startSupportActionMode(modeCallBack)
        } else if (!hasCheckedItems && mActionMode != null) mActionMode!!.finish()
        if (mActionMode != null) mActionMode!!.title =
            mAdapter!!.getSelectedCount().toString() + " selected"
    }

    /**
     * Shows the sync-running notice. Each call inflates a new view and constructs a new Dialog, so
     * the isShowing check looks at that fresh dialog, not at one shown by an earlier call; both
     * button1 and cancelling simply dismiss it.
     */
    fun DialogSyncRunning() {
        try {
            view_sync = layoutInflater.inflate(R.layout.layout_sync_running, null)
            dialog_sync = Dialog(
                activity!!, android.R.style.Theme_Material_Light_Dialog_NoActionBar
            )
            dialog_sync!!.setCancelable(true)
            if (!dialog_sync!!.isShowing()) {
                view_sync!!.findViewById<View>(R.id.button1).setOnClickListener { dialog_sync!!.dismiss() }
                dialog_sync!!.setContentView(view_sync!!)
                dialog_sync!!.setCancelable(true)
                dialog_sync!!.show()
                dialog_sync!!.setOnCancelListener(object : DialogInterface.OnCancelListener {
                    override fun onCancel(arg0: DialogInterface) {
                        dialog_sync!!.dismiss()
                    }
                })
            }
        } catch (ex: Exception) {
        }
    }

    /**
     * Shown when CloudUtil.AllowUpload refuses the pending upload; both Doubles are printed as
     * they are, so 5.0 and 12.75 appear as "5.0 MB" and "12.75 MB". button2 dismisses the dialog
     * and, if BaseVideoActivity.reference is set, calls its startExtension. The method has no
     * try/catch of its own; its one caller in this class, onPostExecute, wraps it in one.
     */
    fun DialogUploadRestriction(fileSize: Double, remainingMB: Double) {
        view_restriction = layoutInflater.inflate(R.layout.layout_status_size, null)
        dialog_restriction = Dialog(
            activity!!, android.R.style.Theme_Material_Light_Dialog_NoActionBar
        )
        if (!dialog_restriction!!.isShowing()) {
            val str1 = view_restriction!!.findViewById<TextView>(R.id.text1)
            val str2 = view_restriction!!.findViewById<TextView>(R.id.text2)
            str1.text = getString(R.string.restriction_desc2) + " " + fileSize + " MB"
            str2.text = getString(R.string.restriction_desc1) + " " + remainingMB + " MB"
            view_restriction!!.findViewById<View>(R.id.button1).setOnClickListener { dialog_restriction!!.dismiss() }
            view_restriction!!.findViewById<View>(R.id.button2)
                .setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        dialog_restriction!!.dismiss()
                        if (BaseVideoActivity.reference != null) {
                            BaseVideoActivity.reference!!.startExtension()
                        }
                    }
                })
            dialog_restriction!!.setContentView(view_restriction!!)
            dialog_restriction!!.setCancelable(true)
            dialog_restriction!!.show()
            dialog_restriction!!.setOnCancelListener(object : DialogInterface.OnCancelListener {
                override fun onCancel(arg0: DialogInterface) {
                    dialog_restriction!!.dismiss()
                }
            })
        }
    }

    /**
     * Reruns the scan only when a network is available, and toasts otherwise. executeOnExecutor
     * with THREAD_POOL_EXECUTOR lets the run start even while another AsyncTask is busy, so two
     * scans can overlap; each keeps its own scanned list, but both write mService.
     */
    fun SyncVideos() {
        if (NetworkUtility.isNetworkAvailable(requireActivity())) {
            try {
                AsyncTaskRunner().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
            } catch (ex: Exception) {
            }
        } else {
            Toast.makeText(
                activity,
                "Check your internet connection!",
                Toast.LENGTH_SHORT
            ).show()
        }
    }


    var parentAdsContainer: RelativeLayout? = null //hold the banner ad
    var googleAdsLayout: RelativeLayout? = null //hold the google banner ad
    var facebookAdsLayout: RelativeLayout? = null //hold the facebook banner ad


    /**
     * Loads a medium native ad into nativeadlayout unless RemoveAds reports the no-ads purchase,
     * in which case the whole ad container is hidden. onCreateView calls it only when online, and
     * only after parentAdsContainer is set.
     */
    fun displayAds() {
        Log.e("typeAd", " displayingAds() priorityWise------------- ")
//        Look for RemoveAds
        val removeAds = RemoveAds.isStatusInAppPurchaseNoAds(BaseVideoActivity.reference)
        if (!removeAds) {
            NativeAdvancedModelHelper(requireActivity()).loadNativeAdvancedAd(
                NativeAdsSize.Medium,
                root!!.findViewById<FrameLayout>(R.id.nativeadlayout)
            )
        } else {

            parentAdsContainer!!.visibility = View.GONE
        }

    }

    /**
     * Runs checkFileAccess on a new thread and handles its result on the main thread. The
     * observable emits no items, so onNext is empty; onCompleted chooses the view from driveList,
     * which checkFileAccess has just refilled, and builds a new adapter over it.
     */
    fun getAccessFile() {
        checkFileAccess(mCredential)//show driveList in Grid
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Subscriber<List<String>>() {
                override fun onCompleted() {
                    activity!!.runOnUiThread {
                        if (driveList.size > 0) {
                            noFileLayout!!.visibility = View.GONE
                            gridView!!.visibility = View.VISIBLE
                            mAdapter = CloudVideoAdapterPhone(requireActivity(), requireActivity(), driveList)
                            gridView!!.adapter = mAdapter
                        } else {
                            noFileLayout!!.visibility = View.VISIBLE
                            gridView!!.visibility = View.GONE
                        }
                    }
                }

                // A Play Services availability problem opens the platform error dialog with its
                // status code; a user-recoverable auth error launches its consent intent with
                // REQUEST_AUTHORIZATION; any other error is shown as a toast.
                override fun onError(e: Throwable) {
                    try {
                        if (e is GooglePlayServicesAvailabilityIOException) {
                            CloudUtil.showGooglePlayServicesAvailabilityErrorDialog(
                                activity,
                                (e as GooglePlayServicesAvailabilityIOException).connectionStatusCode
                            )
                        } else if (e is UserRecoverableAuthIOException) {
                            startActivityForResult(
                                (e as UserRecoverableAuthIOException).intent,
                                REQUEST_AUTHORIZATION
                            )
                        } else {
                            Toast.makeText(activity, e.message, Toast.LENGTH_LONG).show()
                        }
                    } catch (ex: Exception) {
                    }
                }

                override fun onNext(strings: List<String>) {}
            })
    }

    /**
     * Returns the Drive file names in list order, with duplicates kept; the scans use the result
     * only for contains() checks. An empty list gives an empty result, and a null list fails at
     * the !! check.
     */
    fun getDriveFilesNamesList(driveFileList: List<File>?): ArrayList<String> {
        val driveFileNameList = ArrayList<String>()
        if (driveFileList!!.size > 0) {
            for (x in driveFileList.indices) {
                driveFileNameList.add(driveFileList[x].name)
            }
        }
        return driveFileNameList
    }

    /**
     * Maps each Drive file name to its id. When names repeat, the later file wins because put
     * replaces the value: files "a.mp4" with ids one and then two leave "a.mp4" mapped to two, so
     * a local file is matched only to that copy's id.
     */
    fun getDriveIdHash(driveFileList: List<File>?): HashMap<String, String> {
        val driveFileIdList = HashMap<String, String>()
        if (driveFileList!!.size > 0) {
            for (x in driveFileList.indices) {
                val fileName = driveFileList[x].name
                val id = driveFileList[x].id
                driveFileIdList[fileName] = id
            }
        }
        return driveFileIdList
    }

    /**
     * Lists the hidden cloud-video folder and creates it, with its parents, if missing.
     */
    fun getExistFilesList(): ArrayList<java.io.File> {
        // Every entry in the folder is returned, subdirectories included, in whatever order
        // listFiles gives. listFiles returns null when the path is not a readable directory, and
        // in that case the list stays empty.
        val data = ArrayList<java.io.File>()
        // The path is the app's external folder, then root_directory, then video_directory_cloud;
        // every scan and the offline list read this one folder.
        val path =
            FileUtils.getExternalFolder(requireContext()) + java.io.File.separator + getString(R.string.root_directory) + java.io.File.separator + getString(
                R.string.video_directory_cloud
            )
        val f = java.io.File(path)
        if (!f.exists()) {
            f.mkdirs()
        }
        if (f.listFiles() != null && f.listFiles().size > 0) {
            Collections.addAll(data, *f.listFiles())
        }
        return data
    }

    /**
     * Sets the companion reference, finds every view, then picks one of three start paths.
     * gridView and noFileLayout must be found before that choice, because the offline path fills
     * the grid at once.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment

        reference = this

        root = inflater.inflate(R.layout.fragment_phone_videos, container, false)

        fab = root!!.findViewById(R.id.fab)

        prefs = PreferenceManager.getDefaultSharedPreferences(
            activity
        )
        edit = prefs!!.edit()

        noFileLayout = root!!.findViewById<RelativeLayout>(R.id.lout_no_files)
        // Kept hidden until a scan or the offline list decides whether the folder is empty.
        noFileLayout!!.visibility = View.GONE
        isKitKat = true

        //initialize banner ad container and hadlers
        parentAdsContainer = root!!.findViewById(R.id.parentAdsContainer)

        // Google Ad Layouts

        googleAdsLayout = root!!.findViewById(R.id.googleAdsLayout)
        // Both banner holders start hidden; displayAds fills only the native ad slot.
        googleAdsLayout!!.visibility = View.GONE
        facebookAdsLayout = root!!.findViewById(R.id.facebookAdsLayout)
        facebookAdsLayout!!.visibility = View.GONE

        // Ads are requested only when a network is available. This reads
        // BaseVideoActivity.reference with !!, so the activity must have set it before this view
        // is created.
        if (NetworkUtility.isNetworkAvailable(BaseVideoActivity.reference!!)) {
            displayAds()
        }


        // The add button is blocked while CloudUtil reports a running sync service; otherwise the
        // activity's startvideo is called, and any exception is dropped.
        fab!!.setOnClickListener(View.OnClickListener {
            if (CloudUtil.isServiceRunning()) {
                Toast.makeText(
                    activity,
                    "Sync running, please wait....",
                    Toast.LENGTH_SHORT
                ).show()
            } else {
                try {
                    BaseVideoActivity.reference!!.startvideo()
                } catch (ex: Exception) {
                }
            }
        })

        gridView = root!!.findViewById<GridView>(R.id.gridview)

        lout_no_files = root!!.findViewById<RelativeLayout>(R.id.lout_no_files)

        // Offline: a snackbar plus the local-only list. Sync service running: only a toast, which
        // leaves the grid with no adapter and the empty layout hidden until a later reload.
        // Otherwise a credential is built and the scan is started.
        if (!NetworkUtility.isNetworkAvailable(requireActivity())) {
            if (BaseVideoActivity.reference != null) BaseVideoActivity.reference!!.ShowSnackbar()
            setOnlyLocalFilesVideos()
        } else if (CloudUtil.isServiceRunning()) {
            Toast.makeText(activity, "Wait till sync finish", Toast.LENGTH_SHORT).show()
        } else {
            // CloudStatus false builds a credential with no account selected; true selects the
            // account saved as CloudEmail. Both use the companion SCOPES and exponential backoff.
            if (!prefs!!.getBoolean("CloudStatus", false)) {
                mCredential = GoogleAccountCredential.usingOAuth2(
                    activity, listOf<String>(
                        *SCOPES
                    )
                ).setBackOff(
                    ExponentialBackOff()
                )
                Log.e("migrateError", "mCredential----------------------11 | $mCredential")
            } else {
                mCredential = GoogleAccountCredential.usingOAuth2(
                    activity, listOf<String>(
                        *SCOPES
                    )
                )
                    .setSelectedAccountName(prefs!!.getString("CloudEmail", ""))
                    .setBackOff(ExponentialBackOff())
                Log.e("migrateError", "mCredential----------------------22 | $mCredential")
            }
            AsyncTaskRunner().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
        }

        // Returning true consumes the long-press so the item click does not also fire; while a
        // sync runs, the press is consumed without changing the selection.
        gridView!!.onItemLongClickListener =
            AdapterView.OnItemLongClickListener { parent, view, position, id ->

                if (CloudUtil.isServiceRunning()) {
                    Toast.makeText(
                        activity,
                        "Sync process is running! Wait...",
                        Toast.LENGTH_SHORT
                    ).show()
                    return@OnItemLongClickListener true
                } else
                    onListItemSelect(position)
                true
            }

        // With no action mode, a tap plays the video, but only if its file still exists. With a
        // mode open, a tap toggles selection just like a long-press, and is likewise refused while
        // a sync runs.
        gridView!!.onItemClickListener =
            AdapterView.OnItemClickListener { parent, view, position, id ->
                if (mActionMode == null) {
                    try {
                        // Every entry built by a scan or by the offline list is a local file with
                        // filePath set; the exists check covers files removed since that list was
                        // built.
                        val videoPlay = java.io.File(driveList[position].filePath!!)
                        if (videoPlay.exists()) {

                            val intent =
                                Intent(activity, VideoPlayActivity::class.java)
                            intent.putExtra(
                                "videoPath",
                                driveList[position].filePath
                            )
                            activity!!.startActivity(intent)
                        }
                    } catch (e: Exception) {
                    }
                } else {
                    if (CloudUtil.isServiceRunning()) {
                        Toast.makeText(
                            activity,
                            "Sync process is running! Wait...",
                            Toast.LENGTH_SHORT
                        ).show()
                        return@OnItemClickListener
                    } else
                        onListItemSelect(position)
                }
            }

        return root
    }

    /**
     * Builds driveList from the local folder alone when there is no network. Drive is not queried,
     * so every entry has an empty fileId and isExistInDrive false. Unlike the online path, the
     * list is not reversed, so the grid order differs between the two paths.
     */
    fun setOnlyLocalFilesVideos() {
        driveList.clear()
        val exSists = getExistFilesList() //look for exist local files
        if (exSists.size > 0) {
            for (x in exSists.indices) {
                val data =
                    DriveFilesVideos()
                data.filename = exSists[x].name
                data.fileId = ""
                data.fileSize = exSists[x].length().toString()
                data.fileType = "video/*"
                data.isTrashed = false
                data.isExistInStorage = true
                data.filePath = exSists[x].absolutePath
                data.isExistInDrive = false
                data.isFromDrive = false
                driveList.add(data)
            }
        } else {
            Log.e("errorTrace", "else 2  ---------/ " + driveList.size)
        }

        if (driveList.size > 0) {
            noFileLayout!!.visibility = View.GONE
            gridView!!.visibility = View.VISIBLE
            mAdapter = CloudVideoAdapterPhone(activity!!, requireActivity(), driveList)
            gridView!!.adapter = mAdapter

        } else {
            noFileLayout!!.visibility = View.VISIBLE
            gridView!!.visibility = View.GONE
        }
    }

    /**
     * Performs the same merge as AsyncTaskRunner.doInBackground, but as an Observable that does
     * its work when subscribed. It rebuilds mService, then clears and refills driveList directly
     * from the local folder. It also adds every Drive file whose MIME type contains "video" to
     * driveListFromCloud, with isFromDrive false. It signals completion or the caught exception
     * and never emits an item.
     */
    fun checkFileAccess(b: GoogleAccountCredential?): Observable<List<String>> {
        return Observable.create { subscriber: Subscriber<in List<String>> ->
            try {
                val transport: HttpTransport = AndroidHttp.newCompatibleTransport()
                val jsonFactory: JsonFactory = JacksonFactory.getDefaultInstance()
                mService =
                    Drive.Builder(transport, jsonFactory, b).setRootUrl(CloudUtil.driveRootUrl()).setApplicationName(
                        resources.getString(R.string.app_name)
                    ).build()


                driveList.clear()
                val driveFileList = CloudUtil.getDriveFileList(
                    mService!!
                )
                val exSists = getExistFilesList() //look for exist local files
                val driveFileIdList = getDriveIdHash(driveFileList)
                Log.e("errorTrace", "existFilesList             22---------/ " + driveFileList.size)
                val driveFilesNameList = getDriveFilesNamesList(driveFileList)
                Log.e("errorTrace", "driveFilesNameList         22---------/ " + driveFileList.size)
                if (exSists.size > 0) {
                    for (x in exSists.indices) {
                        Log.e(
                            "errorTrace",
                            "existFilesList.get(x).getName()--------//// " + exSists[x].name
                        )
                        val data =
                            DriveFilesVideos()
                        data.filename = exSists[x].name
                        data.fileId = ""
                        data.fileSize = exSists[x].length().toString()
                        data.fileType = "video/*"
                        data.isTrashed = false
                        // A local file counts as uploaded when any Drive file has exactly the same
                        // name, whatever its size or content; for example, local "clip.mp4"
                        // matches a Drive "clip.mp4" but not "Clip.mp4".
                        data.isExistInDrive = driveFilesNameList.contains(exSists[x].name)
                        try {
                            // fileId stays "" when no name matches; the delete task treats an
                            // empty id as having nothing to remove in Drive.
                            if (driveFileIdList.containsKey(exSists[x].name)) {
                                data.fileId = driveFileIdList[exSists[x].name]
                            }
                        } catch (ex: Exception) {
                        }
                        data.isExistInStorage = true
                        data.filePath = exSists[x].absolutePath
                        data.isFromDrive = false
                        driveList.add(data)
                    }
                } else {
                    Log.e("errorTrace", "else 2  ---------/ " + driveList.size)
                }
                if (driveFileList.size > 0) {
                    for (x in driveFileList.indices) {
                        val s = driveFileList[x].mimeType
                        // Only files whose MIME type contains "video", such as "video/mp4", become
                        // entries.
                        if (s.contains("video")) {
                            val data =
                                DriveFilesVideos()
                            data.filename = driveFileList[x].name
                            data.fileId = driveFileList[x].id
                            data.fileSize = driveFileList[x].getSize().toString()
                            data.fileType = "video/*"
                            data.isTrashed = false
                            data.isExistInStorage = false
                            data.filePath = ""
                            data.isExistInDrive = true
                            data.isFromDrive = false
                            driveListFromCloud.add(data)
                        }
                    }
                }
                Log.e("errorTrace", "driveList.size() ---------/ " + driveList.size)
                // Completion is signalled only after both lists are built, because getAccessFile
                // reads driveList in onCompleted.
                subscriber.onCompleted()
            } catch (ee: Exception) {
                subscriber.onError(ee)
                Log.e("accounty", "EEEEEEEEEEEEE ---------/ " + ee.message)
            }
        }
    }

    /**
     * Public reload hook; unlike SyncVideos, it does not check the network first.
     */
    fun processAgain() {
        // reload the list
        AsyncTaskRunner().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
    }

    /**
     * Only drops the reference. The callers here invoke it after mode.finish() or from
     * onDestroyActionMode.
     */
    fun setNullToActionMode() {
        if (mActionMode != null) mActionMode = null
    }

    /**
     * Main scan: doInBackground builds the merged list, then onPostExecute, on the main thread,
     * publishes it and decides whether to upload or download. As an inner class, it reads and
     * writes the fragment's fields.
     */
    inner class AsyncTaskRunner : AsyncTask<String?, String?, String?>() {
        // The scan's own list: the grid shows driveList until onPostExecute puts this in it.
        private val scanned = ArrayList<DriveFilesVideos>()

        /**
         * Returns "done" or "error", which onPostExecute compares exactly. The Drive client is
         * kept in mService for later deletes. When the folder has files, each becomes an entry
         * matched to Drive by name; only when the folder is empty are Drive videos collected, into
         * a freshly cleared driveListFromCloud and marked isFromDrive.
         */
        override fun doInBackground(vararg params: String?): String? {
            return try {
                val transport: HttpTransport = AndroidHttp.newCompatibleTransport()
                val jsonFactory: JsonFactory = JacksonFactory.getDefaultInstance()
                mService = Drive.Builder(
                    transport,
                    jsonFactory,
                    mCredential
                ).setRootUrl(CloudUtil.driveRootUrl())
                    .setApplicationName(resources.getString(R.string.app_name))
                    .build()
                // The scan fills its own list from scratch on each run; driveList, which the grid
                // adapter is handed, takes it in onPostExecute.



                val driveFileList = CloudUtil.getDriveFileList(mService!!)
                // Drive is listed before the local folder is read, so a Drive failure ends the
                // scan with "error" before the folder is touched.
                val exSists = getExistFilesList() //look for exist local files


                Log.e("errorTrace", "existFilesList             22---------/ " + exSists.size)
                val driveFileIdList = getDriveIdHash(driveFileList)
                Log.e(
                    "errorTrace",
                    "driveFileIdList             22---------/ " + driveFileIdList.size
                )
                val driveFilesNameList = getDriveFilesNamesList(driveFileList)
                Log.e("errorTrace", "existFilesList         22---------/ " + exSists.size)
                if (exSists.size > 0) {
                    for (x in exSists.indices) {
                        Log.e(
                            "errorTrace",
                            "existFilesList.get(x).getName()--------//// " + exSists[x].name
                        )
                        val data =
                            DriveFilesVideos()
                        data.filename = exSists[x].name
                        data.fileId = ""
                        data.fileSize = exSists[x].length().toString()
                        data.fileType = "video/*"
                        data.isTrashed = false
                        data.isExistInDrive = driveFilesNameList.contains(exSists[x].name)
                        try {
                            if (driveFileIdList.containsKey(exSists[x].name)) {
                                data.fileId = driveFileIdList[exSists[x].name]
                            }
                        } catch (ex: Exception) {
                        }
                        data.isExistInStorage = true
                        data.filePath = exSists[x].absolutePath
                        data.isFromDrive = false
                        scanned.add(data)
                    }
                } else {
                    // Empty folder: the task gathers every Drive video so that onPostExecute can
                    // start a download. scanned stays empty here, and that is what sends
                    // onPostExecute into its download branch.
                    Log.e("errorTrace", "files.size()-------//// " + driveFileList.size)
                    driveListFromCloud.clear()
                    if (driveFileList.size > 0) {
                        for (x in driveFileList.indices) {
                            val s = driveFileList[x].mimeType
                            if (s.contains("video")) {
                                val data =
                                    DriveFilesVideos()
                                data.filename = driveFileList[x].name
                                data.fileId = driveFileList[x].id
                                data.fileSize = driveFileList[x].getSize().toString()
                                data.fileType = "video/*"
                                data.isTrashed = false
                                data.isExistInStorage = false

                                data.filePath = ""
                                data.isExistInDrive = true
                                data.isFromDrive = true

                                driveListFromCloud.add(data)
                            }
                        }
                    }
                }
                Log.e("errorTrace", "PhoneVideosFragment.reference.processAgain returns done-------------")
                "done"
            } catch (e: Throwable) {
                try {
                    if (e is GooglePlayServicesAvailabilityIOException) {
                        CloudUtil.showGooglePlayServicesAvailabilityErrorDialog(
                            activity,
                            (e as GooglePlayServicesAvailabilityIOException).connectionStatusCode
                        )
                    } else if (e is UserRecoverableAuthIOException) {
                        startActivityForResult(
                            (e as UserRecoverableAuthIOException).intent,
                            REQUEST_AUTHORIZATION
                        )
                    }
                    Log.e("errorTrace", "PhoneVideosFragment.reference.processAgain returns errors-------------")
                } catch (ex: Exception) {
                }
                "error"
            }
        }

        override fun onPreExecute() {}
        override fun onPostExecute(s: String?) {
            // Nothing is shown once the screen is gone. Any result other than "done" leaves the
            // grid as it is, and the user is told.
            if (!isAdded) return
            if (s != "done") Toast.makeText(activity, "Unable to sync, please try again", Toast.LENGTH_SHORT).show()
            // The fresh list replaces the old one in place and is then reversed, so a scan order
            // of [a, b, c] is shown as [c, b, a]. Reversing before the adapter is created keeps
            // grid positions equal to driveList indexes.
            if (s == "done") {
                driveList.clear()
                driveList.addAll(scanned)
                if (driveList.size > 0) {
                    noFileLayout!!.visibility = View.GONE
                    gridView!!.visibility = View.VISIBLE
                    Collections.reverse(driveList)
                    mAdapter =
                        CloudVideoAdapterPhone(activity!!, requireActivity(), driveList)
                    gridView!!.adapter = mAdapter
                    try {
                        // An upload is considered only while CloudUtil.ServiceSyncVideosUpload is
                        // false. The sizes of entries without a Drive copy are summed from their
                        // byte strings and converted to MB: 3,145,728 + 2,097,152 bytes =
                        // 5,242,880 bytes = 5,120 KB = 5.0 MB.
                        if (!CloudUtil.ServiceSyncVideosUpload) {
                            var lenghtOfFile: Long = 0
                            var needDialog = false
                            for (x in driveList.indices) {
                                if (!driveList[x].isExistInDrive) {
                                    // fileSize was written from File.length() by this scan, so it
                                    // parses as a Long.
                                    val size = java.lang.Long.parseLong(driveList[x].fileSize!!)
                                    lenghtOfFile += size
                                    Log.e(
                                        "pcapcia",
                                        "--------- + lenghtOfFile--------------| $lenghtOfFile"
                                    )
                                    needDialog = true
                                }
                            }
                            Log.e(
                                "pcapcia",
                                "--------lenghtOfFile Total--------------| $lenghtOfFile"
                            )
                            val lengthOfFile = lenghtOfFile.toDouble()
                            val lengthOfFileKB = lengthOfFile / 1024.0
                            Log.e("pcapcia", "--------lengthOfFileKB--------------| $lengthOfFileKB")
                            val lengthOfFileMB = lengthOfFileKB / 1024.0
                            Log.e("pcapcia", "--------lengthOfFileMB--------------| $lengthOfFileMB")
                            // AllowUpload decides from the MB total. When it refuses, the
                            // restriction dialog shows that total and the remaining allowance.
                            // When it accepts, the upload starts only if at least one entry lacked
                            // a Drive copy.
                            if (CloudUtil.AllowUpload(activity!!, lengthOfFileMB)) {
                                Log.e("pcapcia", "||--------needDialog--------------| $needDialog")
                                // The service flag is read again just before the upload service is
                                // started.
                                if (!CloudUtil.ServiceSyncVideosUpload && needDialog) {
                                    DialogSyncRunning()
                                    // On Android 8.0 and later, the channel is created and
                                    // MyNotiServiceProcesses is started with what=videoupload and
                                    // times=1 alongside the upload service; older versions start
                                    // only the upload service.
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                        Log.e(
                                            "OreoServices",
                                            "------------- its OREO OS-------------------"
                                        )
                                        Log.e(
                                            "OreoServices",
                                            "------------- Creating Channel------------------"
                                        )
                                        createchannel()
                                        val serviceUpload = Intent(
                                            activity,
                                            SyncServiceVideosUpload::class.java
                                        )
                                        // The whole driveList is sent under the key
                                        // "fromCloudFiles", including entries already in Drive. An
                                        // ArrayList goes through putExtra's Serializable overload,
                                        // so DriveFilesVideos must stay serializable.
                                        serviceUpload.putExtra("fromCloudFiles", driveList)
                                        activity!!.startService(serviceUpload)
                                        Log.e(
                                            "OreoServices",
                                            "-------------MyNotiServiceProcesses start-----------------"
                                        )
                                        val service =
                                            Intent(activity, MyNotiServiceProcesses::class.java)
                                        service.putExtra("what", "videoupload")
                                        service.putExtra("times", 1)
                                        activity!!.startService(service)
                                    } else {
                                        val serviceUpload = Intent(
                                            activity,
                                            SyncServiceVideosUpload::class.java
                                        )
                                        serviceUpload.putExtra("fromCloudFiles", driveList)
                                        activity!!.startService(serviceUpload)
                                    }
                                }
                            } else {
                                DialogUploadRestriction(
                                    lengthOfFileMB,
                                    CloudUtil.getDataAllowanceCalculations(activity!!)
                                )
                            }
                        }
                    } catch (ex: Exception) {
                    }
                } else {
                    // No local entries: the empty layout is shown, and a download runs only if
                    // this scan collected Drive videos.
                    noFileLayout!!.visibility = View.VISIBLE
                    gridView!!.visibility = View.GONE
                    if (driveListFromCloud.size > 0) {
                        try { //if files in cloud rather than local storage,  then run service for sync download
                            DialogSyncRunning()
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                Log.e(
                                    "OreoServices",
                                    "------------- its OREO OS-------------------"
                                )
                                Log.e(
                                    "OreoServices",
                                    "------------- Creating Channel------------------"
                                )
                                createchannel()
                                val serviceDownload =
                                    Intent(
                                        activity,
                                        SyncServiceVideoDownload::class.java
                                    )
                                // Uses the same extra key as the upload intent, here carrying
                                // driveListFromCloud; the notification service receives
                                // what=videodownload.
                                serviceDownload.putExtra("fromCloudFiles", driveListFromCloud)
                                activity!!.startService(serviceDownload)
                                Log.e(
                                    "OreoServices",
                                    "-------------MyNotiServiceProcesses start-----------------"
                                )
                                val service =
                                    Intent(activity, MyNotiServiceProcesses::class.java)
                                service.putExtra("what", "videodownload")
                                service.putExtra("times", 1)
                                activity!!.startService(service)
                            } else {
                                val serviceDownload =
                                    Intent(
                                        activity,
                                        SyncServiceVideoDownload::class.java
                                    )
                                serviceDownload.putExtra("fromCloudFiles", driveListFromCloud)
                                activity!!.startService(serviceDownload)
                            }
                        } catch (ex: Exception) {
                        }
                    }
                }
            }
        }

        override fun onProgressUpdate(vararg text: String?) {}
    }


    /**
     * Uploads each selected entry that has no Drive copy into appDataFolder through mService, one
     * file at a time on the background thread, and updates a single notification as it goes. The
     * selection positions index into data, and data.size is the total shown in the notification.
     */
    private inner class UploadFilesToDrive//upload videos to drive from local path
    (var mSelectedItems: SparseBooleanArray, var data: ArrayList<DriveFilesVideos>) :
        AsyncTask<String?, String?, String?>() {
        var progressPIC = 1

        override fun doInBackground(vararg params: String?): String? {
            // Selection keys are walked from the highest position down. A failed upload is printed
            // and the loop continues, and the counter still advances, so progressPIC counts
            // attempts; it starts at 1 and reads 2 after the first file.
            for (i in mSelectedItems.size() - 1 downTo 0) {
                if (!data[mSelectedItems.keyAt(i)].isExistInDrive) {
                    val f = java.io.File(data[mSelectedItems.keyAt(i)].filePath!!)
                    val fileMetadata = File()
                    fileMetadata.name = f.name
                    fileMetadata.mimeType = "video/*"
                    val filePath = f.absolutePath
                    val fewFile = java.io.File(filePath)
                    val mediaContent = FileContent("video/*", fewFile)
                    // appDataFolder is Drive's alias for the app's own data folder, which the
                    // DRIVE_APPDATA scope covers.
                    fileMetadata.parents = listOf("appDataFolder")
                    val file: File
                    try {
                        if (mService != null) {
                            file = mService!!.files().create(fileMetadata, mediaContent)
                                .setFields("id")
                                .execute()
                        }
                    } catch (e: IOException) {
                        e.printStackTrace()
                    }
                    progressPIC++
                    Log.e(
                        "processPictures",
                        "progressPIC######################| $progressPIC"
                    )
                    publishProgress("" + progressPIC)
                    Log.e("UploadingResult", "file Uploaded as file--------| " + f.name)
                    Log.e(
                        "UploadingResult",
                        "||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||"
                    )
                }
            }
            return null
        }

        // Marks the notification finished by clearing its progress bar, clears the grid selection,
        // then rescans so that isExistInDrive reflects the uploads.
        override fun onPostExecute(s: String?) {
            super.onPostExecute(s)

            try {
                buildNotifVideos!!.setContentText("Upload completed")
                    .setContentText("Upload completed").setProgress(0, 0, false)
                // All three notify calls use the same fixed id, so each post replaces the previous
                // notification instead of adding another.
                mNotifyManager!!.notify(12111, buildNotifVideos!!.build())
                mAdapter!!.removeSelection()
            } catch (ex: Exception) {
            }

            try {
                AsyncTaskRunner().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
            } catch (ex: Exception) {
            }
        }

        override fun onPreExecute() {
            super.onPreExecute()
            mNotifyManager =
                activity!!.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            buildNotifVideos = Notification.Builder(
                activity
            )
            // The second setProgress replaces the first, so the bar starts at 0 of data.size.
            buildNotifVideos!!.setProgress(100, 0, false)
                .setTicker("Uploading Videos...").setProgress(data.size, 0, false)
                .setContentTitle(resources.getString(R.string.app_name))
                .setContentText("Uploading Videos (1/" + data.size + ")")
                .setSmallIcon(R.drawable.ic_download).setPriority(Notification.PRIORITY_MAX)
                .setAutoCancel(true)
            mNotifyManager!!.notify(12111, buildNotifVideos!!.build())
        }

        override fun onProgressUpdate(vararg text: String?) {
            super.onProgressUpdate(*text)
            // text[0] is the counter string from publishProgress; for example, "3" with 10 entries
            // shows "Uploading Videos (3/10)".
            buildNotifVideos!!.setProgress(data.size, text[0]!!.toInt(), false)
            buildNotifVideos!!.setContentText("Uploading Videos (" + text[0]!!.toInt() + "/" + data.size + ")")
            mNotifyManager!!.notify(12111, buildNotifVideos!!.build())
        }
    }


    /**
     * Copies each selected local video to its stored or default folder on external storage and
     * asks the media scanner to index the copy; the copies in the cloud-video folder are left in
     * place. The stored folders come from a DBHandler map keyed by file name, which is loaded once
     * in init.
     */
    private inner class MoveUnhideFileMultiple//copy multiple files back to the gallery folder
    (var mSelectedItems: SparseBooleanArray) : AsyncTask<String?, String?, String?>() {
        var listFilePaths = ArrayList<FileMetaData>()

        var dataStoreFiles = HashMap<String, String>()
        var dbHandler: DBHandler? = null

        // The map is read when the task is constructed, which here happens on the main thread from
        // the action-mode handler. It uses BaseVideoActivity.reference as context when that is
        // set, and the fragment's activity otherwise. A failure leaves the map empty, so every
        // file then goes to the default folder.
        init {
            try {
                if (BaseVideoActivity.reference != null) {
                    dbHandler = DBHandler(BaseVideoActivity.reference)
                    listFilePaths!!.clear()
                    dataStoreFiles = dbHandler!!.allFilesHashmap
                    Log.e("pathData", "dataStoreFiles-----------$dataStoreFiles")
                    Log.e("pathData", "dataStoreFiles size-----------" + dataStoreFiles.size)
                } else {
                    dbHandler = DBHandler(activity)
                    listFilePaths!!.clear()
                    dataStoreFiles = dbHandler!!.allFilesHashmap
                    Log.e("pathData", "dataStoreFiles-----------$dataStoreFiles")
                    Log.e("pathData", "dataStoreFiles size-----------" + dataStoreFiles.size)
                }
            } catch (ex: Exception) {
            }
        }

        // Dismisses the dialog, shows the restored toast regardless of how each file fared, and
        // rescans.
        override fun onPostExecute(s: String?) {
            super.onPostExecute(s)
            try {
                if (pDialog != null && pDialog!!.isShowing) {
                    pDialog!!.dismiss()
                }
            } catch (ex: Exception) {
            }

            Toast.makeText(activity, "Video(s) restored in Gallery", Toast.LENGTH_SHORT).show()
            try {
                AsyncTaskRunner().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
            } catch (ex: java.lang.Exception) {
            }
        }

        override fun doInBackground(vararg strings: String?): String? {
            try {

                var path = ""
                // Positions are walked from highest to lowest and read from driveList, so
                // driveList must not change while the task runs.
                for (i in mSelectedItems.size() - 1 downTo 0) {
                    val path_ = driveList[mSelectedItems.keyAt(i)].filePath!!
                    val f = java.io.File(path_)
                    // Default target: the external storage root, then root_directory with every
                    // "." removed (so ".abc" would become "abc"), then video_directory, ending
                    // with a separator.
                    path =
                        Environment.getExternalStorageDirectory().absolutePath + java.io.File.separator + getString(
                            R.string.root_directory
                        )
                            .replace(".", "") + java.io.File.separator + getString(R.string.video_directory) + java.io.File.separator
                    Log.e("pathData", "files[mSelectedItems.keyAt(i)].getName()-----------" + f.name)
                    try {
                        // A stored path for this file name overrides the default. It is used as a
                        // folder and joined directly to the file name, so it must end with a
                        // separator: "/x/y/" plus "a.mp4" gives "/x/y/a.mp4".
                        if (dataStoreFiles!!.size > 0 && dataStoreFiles.containsKey(f.name)) {
                            path = dataStoreFiles[f.name]!!
                        }
                        Log.e("pathData", "outputPath 1-----------$path")
                    } catch (ex: Exception) {
                    }
                    // fName and pName split the source path at its last "/", so pName + fName
                    // rebuilds path_.
                    val fName = path_.substring(path_.lastIndexOf("/") + 1)
                    val pName = path_.substring(0, path_.lastIndexOf("/") + 1)
                    try {
                        val pathFile = java.io.File(path)
                        if (!pathFile.exists()) {
                            pathFile.mkdirs()
                        }
                        // Copies in 1 KB chunks and publishes a percent for each file: a
                        // 10,240-byte file reports 10 after the first chunk and 100 at the end. A
                        // zero-length file never enters the loop, so the division by its length is
                        // never reached.
                        val lenghtOfFile = java.io.File(path_).length()
                        val input: InputStream = FileInputStream(pName + fName)
                        val output: OutputStream = FileOutputStream("$path$fName")
                        val data = ByteArray(1024)
                        var total: Long = 0
                        var count: Int
                        while (input.read(data).also { count = it } != -1) {
                            total += count.toLong()
                            val progress =
                                "" + (total * 100 / lenghtOfFile).toInt()
                            publishProgress(progress)
                            output.write(data, 0, count)
                        }
                        output.flush()
                        output.close()
                        input.close()
                        // Both the scan broadcast and CloudUtil.refreshGallery point at the new
                        // copy so that galleries pick it up.
                        activity!!.sendBroadcast(
                            Intent(
                                Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                                Uri.fromFile(java.io.File("$path$fName"))
                            )
                        )
                        try {
                            CloudUtil.refreshGallery("$path$fName", activity!!)
                        } catch (e: Exception) {
                        }
                    } catch (e: FileNotFoundException) {
                        Log.e("tag", e.message!!)
                    } catch (e: Exception) {
                        Log.e("tag", e.message!!)
                    }
                }
            } catch (ex: Exception) {
            }
            return null
        }

        // Percent for the file currently being copied; the bar restarts from 0 for each file.
        override fun onProgressUpdate(vararg values: String?) {
            super.onProgressUpdate(*values)
            try {
                pDialog!!.progress = values[0]!!.toInt()
            } catch (ex: Exception) {
            }
        }

        // A determinate 0 to 100 dialog that cannot be cancelled, so the user waits for the whole
        // copy to finish.
        override fun onPreExecute() {
            super.onPreExecute()
            try {
                pDialog = ProgressDialog(activity)
                pDialog!!.isIndeterminate = false
                pDialog!!.max = 100
                pDialog!!.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL)
                pDialog!!.setCancelable(false)
                pDialog!!.setTitle("Unhide " + mActivityTitle)
                pDialog!!.setMessage("Unhiding " + mActivityTitle + ". Please wait...")
                pDialog!!.show()
            } catch (ex: Exception) {
            }
        }
    }

    /**
     * Deletes each selected video from the device and, when it has a Drive id, from Drive through
     * mService, walking positions from highest to lowest.
     */
    private inner class DeleteMultipleVideos(var mSelectedItems: SparseBooleanArray) :
        AsyncTask<String?, String?, String?>() {
        override fun doInBackground(vararg strings: String?): String? {
            try {
                for (i in mSelectedItems.size() - 1 downTo 0) {
                    val fDelete = java.io.File(driveList[mSelectedItems.keyAt(i)].filePath!!)
                    // Local files that no longer exist are skipped without error; the Drive copy
                    // is handled next either way.
                    if (fDelete.exists()) {
                        fDelete.delete()
                    }
                    try {
                        // A video not yet in Drive has no id and needs no Drive delete.
                        if (!driveList[mSelectedItems.keyAt(i)].fileId.isNullOrEmpty())
                            mService!!.files().delete(driveList[mSelectedItems.keyAt(i)].fileId).execute()
                    } catch (ex_: IOException) {
                        Log.e("Error: ", ex_.message!!)
                        Log.e(
                            "download",
                            "FILE Exceptions-------------- " + ex_.message
                        )
                        // The first Drive IOException stops the loop with "failed", leaving later
                        // selected items as they were; onPostExecute handles "failed" and "Done"
                        // the same way.
                        return "failed"
                    }
                }
            } catch (ex: java.lang.Exception) {
            }
            return "Done"
        }

        /**
         * Dismisses the dialog, clears the selection and rescans so the grid drops the deleted
         * entries.
         */
        override fun onPostExecute(s: String?) {
            super.onPostExecute(s)
            try {
                if (pDialog != null && pDialog!!.isShowing) {
                    pDialog!!.dismiss()
                }
            } catch (ex: Exception) {
            }
            try {
                mAdapter!!.removeSelection()
                mAdapter!!.notifyDataSetChanged()
            } catch (ex: java.lang.Exception) {
            }
            try {
                AsyncTaskRunner().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
            } catch (ex: Exception) {
            }
        }

        /**
         * The dialog cannot be cancelled and receives no progress updates; it stays up until
         * onPostExecute.
         */
        override fun onPreExecute() {
            super.onPreExecute()
            try {
                pDialog = ProgressDialog(activity)
                pDialog!!.isIndeterminate = false
                pDialog!!.setCancelable(false)
                pDialog!!.setTitle("Deleting " + mActivityTitle)
                pDialog!!.setMessage("Deleting " + mActivityTitle + ". Please wait...")
                pDialog!!.show()
            } catch (ex: Exception) {
            }
        }

        override fun onProgressUpdate(vararg values: String?) {
            super.onProgressUpdate(*values)
        }
    }

    /**
     * reference is set in onCreateView and lets other classes reach the live fragment.
     */
    companion object {
        @JvmField
        var reference: PhoneVideosFragment? = null
        /**
         * Scopes requested on the Drive credential: app data, per-file and full Drive access.
         */
        private val SCOPES =
            arrayOf(DriveScopes.DRIVE_APPDATA, DriveScopes.DRIVE_FILE, DriveScopes.DRIVE)
        val REQUEST_CHOOSE_ACCOUNT = 1001
        val REQUEST_GOOGLE_PLAY_SERVICES = 1002
        /**
         * Request code sent with the consent intent of a UserRecoverableAuthIOException.
         */
        val REQUEST_AUTHORIZATION = 1003
        val REQUEST_CODE_PICKER = 2000
        /**
         * Same value as the channel id created in createchannel.
         */
        var id = "test_channel_01"
    }
}
