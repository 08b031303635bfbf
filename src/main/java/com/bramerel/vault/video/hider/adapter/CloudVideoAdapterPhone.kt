/*
 * Shows local phone videos in a grid, marks the ones already in Google Drive, and uploads a chosen
 * one into the Drive app-data space. The constructor builds a Drive client for the account name
 * stored under "CloudEmail" in the default preferences. getView binds each row from
 * cloudFilesData, using CloudUtil's sync flag, its running-upload list and the selectedIds map to
 * set icon visibility and overlay color. Tapping upload checks CloudUtil.AllowUpload against the
 * file size in MB, then starts an UploadVideoToVault task or shows the restriction dialog. On
 * success the task marks the item, refreshes the grid, updates the notification and asks
 * PhoneVideosFragment.reference to process again.
 */
package com.bramerel.vault.video.hider.adapter

import android.app.Activity
import android.app.Dialog
import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.SharedPreferences
import android.os.AsyncTask
import android.preference.PreferenceManager
import android.util.Log
import android.util.SparseBooleanArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import com.bumptech.glide.Glide
import com.bumptech.glide.load.DecodeFormat
import com.bumptech.glide.load.resource.bitmap.FileDescriptorBitmapDecoder
import com.bumptech.glide.load.resource.bitmap.VideoBitmapDecoder
import com.google.api.client.extensions.android.http.AndroidHttp
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential
import com.google.api.client.http.FileContent
import com.google.api.client.json.jackson2.JacksonFactory
import com.google.api.client.util.ExponentialBackOff
import com.google.api.services.drive.Drive
import com.bramerel.vault.video.hider.R
import com.bramerel.vault.video.hider.fragment.PhoneVideosFragment
import com.bramerel.vault.video.hider.model.DriveFilesVideos
import com.bramerel.vault.video.hider.utils.CloudUtil
import com.bramerel.vault.video.hider.utils.NetworkUtility

import java.io.File
import java.io.IOException
import java.util.ArrayList
import java.util.Arrays

class CloudVideoAdapterPhone(var activity: Activity, var context: Context, var cloudFilesData: ArrayList<DriveFilesVideos>) : BaseAdapter() {

    /**
     * Holds the restriction dialog; DialogUploadRestriction replaces it with a new Dialog on every
     * call.
     */
    var dialog_restriction: Dialog? = null

    /**
     * Must be declared before the init block, because Kotlin runs property initializers and init
     * blocks in text order and init reads "CloudEmail" from it.
     */
    var prefs: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)
    var edit: SharedPreferences.Editor = prefs.edit()

    /**
     * Set once in init; doInBackground still checks it for null and returns "failed" when it is
     * missing.
     */
    var mService: Drive? = null
    /**
     * The manager and builder are shared with every UploadVideoToVault, and each task replaces
     * both when it is constructed. onPostExecute then updates whichever builder is current at that
     * moment.
     */
    private var mNotifyManager: NotificationManager
    private var buildNotifPictures: Notification.Builder


    // List to store all selected ids
    var selectedIds = SparseBooleanArray()

    /**
     * The view is inflated again on each DialogUploadRestriction call, so it never carries state
     * from an earlier dialog.
     */
    var view_restriction: View? = null

    /**
     * Uses the three Drive scopes in SCOPES with exponential back-off, and supplies the account
     * for every request mService makes.
     */
    var mCredential: GoogleAccountCredential

    init {

        Log.e("cloudCheck", "driveList TOTAL         ================| " + cloudFilesData.size)

        mNotifyManager =
                context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        buildNotifPictures = Notification.Builder(context)


        // Initialize credentials.
        mCredential = GoogleAccountCredential.usingOAuth2(
                activity, Arrays.asList(*SCOPES))
                .setSelectedAccountName(prefs.getString("CloudEmail", ""))
                .setBackOff(ExponentialBackOff())

        Log.e("migrateError", "mCredential----------------------22 | $mCredential")
        // The transport, JSON factory and credential together make up the client, and the root URL
        // comes from CloudUtil.driveRootUrl. Uploads go through this client.
        mService = Drive.Builder(AndroidHttp.newCompatibleTransport(), JacksonFactory.getDefaultInstance(), mCredential)
                .setRootUrl(CloudUtil.driveRootUrl())
                .setApplicationName(context.getString(R.string.app_name))
                .build()

    }

    /**
     * Both sizes are in MB and are added straight into the text. For example, size 12.5 gives the
     * restriction_desc2 string followed by " 12.5 MB". Each button and a cancel only dismiss the
     * dialog.
     */
    fun DialogUploadRestriction(size: Double, total_allowance: Double) {
        view_restriction = activity.layoutInflater.inflate(R.layout.layout_status_size, null)
        dialog_restriction = Dialog(context, android.R.style.Theme_Material_Light_Dialog_NoActionBar)
        if (!dialog_restriction!!.isShowing) {
            val label1: TextView = view_restriction!!.findViewById(R.id.text1)
            val label2: TextView = view_restriction!!.findViewById(R.id.text2)
            label1.text = activity.getString(R.string.restriction_desc2) + " " + size + " MB"
            label2.text = activity.getString(R.string.restriction_desc1) + " " + total_allowance + " MB"
            val yes = view_restriction!!.findViewById<RelativeLayout>(R.id.button1)
            yes.setOnClickListener { dialog_restriction!!.dismiss() }
            val no = view_restriction!!.findViewById<RelativeLayout>(R.id.button2)
            no.setOnClickListener { dialog_restriction!!.dismiss() }
            dialog_restriction!!.setContentView(view_restriction!!)
            dialog_restriction!!.setCancelable(true)
            dialog_restriction!!.show()
            dialog_restriction!!.setOnCancelListener { dialog_restriction!!.dismiss() }
        }
    }

    /**
     * Stored in the convertView tag so a recycled row can get its holder back.
     */
    private class ViewHolderItem {
        var imageView: ImageView? = null
        var videoSigned: ImageView? = null
        var fileName: TextView? = null
        var upload: ImageView? = null
        var exist: ImageView? = null
        var upperLayout: RelativeLayout? = null
    }

    /**
     * Its init runs on the thread that constructs the task, which is the UI thread inside the
     * upload click handler. It posts an indeterminate notification keyed by FileExist.id, so the
     * completion update replaces that same notification.
     */
    private inner class UploadVideoToVault(var FileExist: DriveFilesVideos, var holder: ViewHolderItem) : AsyncTask<String, String, String>() {

        init {

            mNotifyManager =
                    context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            buildNotifPictures = Notification.Builder(context)

            buildNotifPictures.setProgress(0, 0, true)
                    .setTicker(context.resources.getString(R.string.app_name))
                    .setContentTitle(context.resources.getString(R.string.app_name))
                    .setContentText("Uploading..." + FileExist.filename).setSmallIcon(R.drawable.ic_upload).setPriority(Notification.PRIORITY_MAX).setAutoCancel(true)
            mNotifyManager.notify(FileExist.id, buildNotifPictures.build())

        }


        /**
         * Returns one of three strings, "success", "failed" or "NoInternet", and onPostExecute
         * matches on exactly these. The network check comes before any file or Drive work.
         */
        override fun doInBackground(vararg params: String): String {
            if (NetworkUtility.isNetworkAvailable(context)) {
                try {
                    // A null filePath throws here, and the outer catch turns that into "failed".
                    val userFile = File(FileExist.filePath!!)
                    Log.e("upload", "Video UserFile--------| $userFile")
                    val fileMetadata = com.google.api.services.drive.model.File()
                    fileMetadata.name = userFile.name
                    fileMetadata.mimeType = "video/*"

                    val userFileFilePath = userFile.absolutePath
                    val filePath = File(userFileFilePath)
                    val mediaContent = FileContent("video/*", filePath)
                    // "appDataFolder" is the Drive alias for the app-private space that the
                    // drive.appdata scope grants access to.
                    fileMetadata.parents = listOf("appDataFolder")

                    try {
                        if (mService != null) {
                            val gfile = mService!!.files().create(fileMetadata, mediaContent)
                                    .setFields("id")
                                    .execute()
                        } else return "failed"
                    } catch (e: IOException) {
                        e.printStackTrace()
                        return "failed"
                    }

                    Log.e("upload", "Video Uploaded as file--------| " + userFile.name)
                    Log.e("upload", "||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||")

                    return "success"
                } catch (e: Exception) {
                    Log.e("upload", "FILE Exceptions-------------- " + e.message)

                    return "failed"
                }

            } else {
                return "NoInternet"
            }
        }

        /**
         * When the result is "success", the code sets both flags so that getView takes its
         * isExistInDrive branch. That branch hides the upload icon and makes the overlay
         * transparent.
         */
        override fun onPostExecute(result: String) {
            super.onPostExecute(result)
            when (result) {
                "success" -> activity.runOnUiThread {
                    FileExist.isExistInDrive = true
                    FileExist.isExistInStorage = true
                    notifyDataSetChanged()

                    buildNotifPictures.setContentText("Upload complete").setContentText(FileExist.filename + " uploaded to drive.")
                            .setProgress(0, 0, false)
                    mNotifyManager.notify(FileExist.id, buildNotifPictures.build())
                    try {
                        // The static reference may be null when the fragment is not alive. Any
                        // exception from processAgain is swallowed so the UI update still
                        // completes.
                        val reference = PhoneVideosFragment.reference
                        if (reference != null) {
                            reference.processAgain()
                        }
                    } catch (ignore: Exception) {

                    }
                }
                "failed" -> Toast.makeText(context, "Something wrong with cloud file! ", Toast.LENGTH_SHORT).show()
                "NoInternet" -> Toast.makeText(context, "Check your internet connection!", Toast.LENGTH_SHORT).show()
            }
        }

        override fun onProgressUpdate(vararg text: String) {

            super.onProgressUpdate(*text)
        }
    }

    /**
     * Every bind looks up all child views again, even when the row is recycled. It then applies
     * the selection-mode rules, or the Drive-state rules when nothing is selected.
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {

        var convertView = convertView
        Log.e("posssss", "position| ---------------------------------- $position")
        val holder: ViewHolderItem
        if (convertView == null) {
            val inflater = context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            holder = ViewHolderItem()
            // The layout is inflated without a parent, so its root layout params are not applied
            // from the grid.
            convertView = inflater.inflate(R.layout.gridview_item_cloud_videos_phone, null)
            convertView?.tag = holder
        } else {
            // recycle existing view if passed as parameter
            // This will save memory and time on Android
            // This only works if the base layout for all classes are the same
            holder = convertView.tag as ViewHolderItem
        }
        holder.imageView = convertView!!.findViewById<ImageView>(R.id.cloudImage)
        holder.videoSigned = convertView.findViewById<ImageView>(R.id.videoSigned)
        holder.fileName = convertView.findViewById<TextView>(R.id.tvFileName)
        holder.fileName!!.text = cloudFilesData[position].filename
        holder.upload = convertView.findViewById<ImageView>(R.id.upload)
        holder.exist = convertView.findViewById<ImageView>(R.id.exist)
        holder.upperLayout = convertView.findViewById<RelativeLayout>(R.id.upperLayout)

        // upload runningUploadVideos check and remove view in listView
        // During a sync every row hides its upload icon; otherwise only rows whose filename is in
        // runningUploadVideos are hidden here, and the later branch decides the rest.
        val uploading = CloudUtil.isServiceRunning() || CloudUtil.runningUploadVideos.contains(cloudFilesData[position].filename)
        if (uploading) holder.upload!!.visibility = View.GONE

        // work with selector
        try {
            // When any item is selected the grid is in selection mode, and every row hides its
            // upload icon. Selected rows show the exist mark on the crossby1 overlay, and the rest
            // keep colorOverlay.
            if (selectedIds.size() > 0) {
                if (selectedIds.get(position))
                // selected item: show the exist mark and highlight the overlay
                {
                    holder.upload!!.visibility = View.GONE
                    holder.exist!!.visibility = View.VISIBLE
                    holder.upperLayout!!.setBackgroundColor(context.resources.getColor(R.color.crossby1))
                } else
                // unselected item: hide the exist mark and use the normal overlay
                {
                    holder.upload!!.visibility = View.GONE
                    holder.exist!!.visibility = View.GONE
                    holder.upperLayout!!.setBackgroundColor(context.resources.getColor(R.color.colorOverlay))
                }
            } else {
                holder.exist!!.visibility = View.GONE

                // Rows already in Drive get a transparent overlay and no upload icon. Rows not in
                // Drive keep colorOverlay.
                if (cloudFilesData[position].isExistInDrive) {
                    holder.upperLayout!!.setBackgroundColor(context.resources.getColor(R.color.transparent))
                    holder.upload!!.visibility = View.GONE

                } else {
                    // While a sync or this file's upload runs, the upload icon stays hidden as above.
                    if (!uploading) holder.upload!!.visibility = View.VISIBLE
                    holder.upperLayout!!.setBackgroundColor(context.resources.getColor(R.color.colorOverlay))
                }

                // The thumbnail is loaded only outside selection mode. It is decoded through the
                // shared Glide bitmap pool and center-cropped to 100 by 100.
                val bitmapPool = Glide.get(context).bitmapPool
                val decoder = VideoBitmapDecoder(1000 * 2000)
                val fileDescriptorBitmapDecoder = FileDescriptorBitmapDecoder(decoder, bitmapPool, DecodeFormat.PREFER_ARGB_8888)
                Glide.with(context).load(cloudFilesData[position].filePath!!).asBitmap().centerCrop().override(100, 100).videoDecoder(fileDescriptorBitmapDecoder).into(holder.imageView)

                // The listener is set again on each bind, so it captures the current position of
                // the recycled view.
                holder.upload!!.setOnClickListener {
                    if (CloudUtil.isServiceRunning()) {
                        Toast.makeText(activity, "Sync process is running! Wait...", Toast.LENGTH_SHORT).show()
                    } else {
                        Log.e("download", "FILE to downloading...................  " + cloudFilesData[position].filename)
                        Log.e("download", "FILE to downloading ad Id..............  " + cloudFilesData[position].fileId)

                        // check if allowance is there
                        try {
                            val file = File(cloudFilesData[position].filePath!!)

                            // This converts bytes to MB. For example, 5,242,880 bytes becomes
                            // 5,242,880 / 1024 / 1024 = 5.0.
                            val file_size = file.length() / 1024.0 / 1024.0

                            if (CloudUtil.AllowUpload(context, file_size)) {
                                // The icon is hidden before the task starts so that the same file
                                // cannot be tapped again during this bind.
                                holder.upload!!.visibility = View.GONE

                                // AsyncTask.execute runs tasks one after another on the serial
                                // executor, so several taps queue their uploads.
                                UploadVideoToVault(cloudFilesData[position], holder).execute()
                            } else {
                                // Dialog unable to upload because of allowance restriction
                                DialogUploadRestriction(file_size, CloudUtil.getDataAllowanceCalculations(context))
                            }
                        } catch (ignore: Exception) {

                        }

                    }
                }

            }

        } catch (ignore: Exception) {

        }

        return convertView
    }

    override fun getCount(): Int {
        return cloudFilesData.size
    }

    /**
     * Items are not exposed here, so callers read cloudFilesData by position. getItemId also
     * returns 0 for every row.
     */
    override fun getItem(position: Int): Any? {
        return null
    }

    override fun getItemId(position: Int): Long {
        return 0
    }

    /**
     * Unselected positions are deleted rather than stored as false, so selectedIds.size() counts
     * only selected rows.
     */
    private fun selectView(position: Int, value: Boolean) {
        if (value)
            selectedIds.put(position, value)
        else
            selectedIds.delete(position)
        notifyDataSetChanged()
    }


    /**
     * This replaces the map instead of clearing it, so getSelectedCount drops to 0 and the rows
     * leave selection mode.
     */
    fun removeSelection() {
        selectedIds = SparseBooleanArray()
        notifyDataSetChanged()
    }

    // Toggle selection methods
    fun toggleSelection(position: Int) {
        // SparseBooleanArray.get returns false for an absent key, so the first toggle on a
        // position selects it.
        selectView(position, !selectedIds.get(position))
    }

    // Get total selected count
    fun getSelectedCount(): Int {
        return selectedIds.size()
    }

    /**
     * SCOPES feeds the credential in init. The request codes 1001 to 1003 are public constants for
     * callers that handle account, Play Services and authorization results.
     */
    companion object {
        private val SCOPES = arrayOf("https://www.googleapis.com/auth/drive.appdata", "https://www.googleapis.com/auth/drive.file", "https://www.googleapis.com/auth/drive")
        val REQUEST_CHOOSE_ACCOUNT = 1001
        val REQUEST_GOOGLE_PLAY_SERVICES = 1002
        val REQUEST_AUTHORIZATION = 1003
    }

}
