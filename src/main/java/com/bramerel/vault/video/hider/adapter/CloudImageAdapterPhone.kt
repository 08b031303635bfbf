/*
 * Shows phone pictures in a grid, marks which ones are already in Drive, and uploads a chosen
 * picture to the app's Drive data folder. getView draws each row from cloudFilesData and the
 * position map selectedIds. While any row is selected, the grid is in selection mode and every
 * upload button is hidden. Tapping a row's upload button checks that no sync is running and that
 * CloudUtil allows the file size, then starts UploadFilesToVault. That task posts a progress
 * notification and builds a Drive client when it is constructed, uploads in doInBackground, and
 * updates the row flags, notification and fragment in onPostExecute.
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
import java.util.ArrayList
import java.util.Arrays

/**
 * activity may be null here, but DialogUploadRestriction and the upload task's setup dereference
 * it, and a successful upload only updates its row when activity is non-null.
 */
class CloudImageAdapterPhone(activity: Activity?, context: Context, cloudFilesData: ArrayList<DriveFilesPictures>) : BaseAdapter() {
    /**
     * Read by the upload task for the "CloudEmail" account name when it builds the Drive
     * credential.
     */
    var prefs: SharedPreferences
    var edit: SharedPreferences.Editor
    /**
     * Keyed by row position; selectView stores only true entries, so size() is the number of
     * selected rows.
     */
    var selectedIds = SparseBooleanArray()
    var context = context
    var cloudFilesData = cloudFilesData
    /**
     * One manager and one builder are reused by every upload, and each notification uses its
     * file's id, so one upload's notifications replace each other instead of stacking.
     */
    private val mNotifyManager: NotificationManager
    private val buildNotifPictures: Notification.Builder
    /**
     * Replaced each time an UploadFilesToVault is constructed; doInBackground reports "failed" if
     * mService is still null.
     */
    var mCredential: GoogleAccountCredential? = null
    var mService: Drive? = null
    var activity: Activity? = activity
    var dialog_restriction: Dialog? = null
    var view_restriction: View? = null
    /**
     * Deselecting deletes the entry instead of storing false, so selecting and deselecting a row
     * leaves selectedCount where it started.
     */
    private fun selectView(position: Int, value: Boolean) {
        if (value) selectedIds.put(position, value)
        else selectedIds.delete(position)
        notifyDataSetChanged()
    }

    /**
     * Creates a new dialog on every call, showing the file size and the allowance in MB, for
     * example "… 3.5 MB" and "… 10.0 MB". Both buttons and cancelling only dismiss it.
     */
    fun DialogUploadRestriction(uploadedSize: Double, maxLimit: Double) {
        val inflater = activity!!.layoutInflater
        view_restriction = inflater.inflate(R.layout.layout_status_size, null)
        dialog_restriction = Dialog(context, android.R.style.Theme_Material_Light_Dialog_NoActionBar)
        if (!dialog_restriction!!.isShowing) {
            val text1 = view_restriction!!.findViewById<TextView>(R.id.text1)
            val text2 = view_restriction!!.findViewById<TextView>(R.id.text2)
            text1.text = activity!!.getString(R.string.restriction_desc2) + " " + uploadedSize + " MB"
            text2.text = activity!!.getString(R.string.restriction_desc1) + " " + maxLimit + " MB"
            view_restriction!!.findViewById<RelativeLayout>(R.id.button1).setOnClickListener { dialog_restriction!!.dismiss() }
            view_restriction!!.findViewById<RelativeLayout>(R.id.button2).setOnClickListener { dialog_restriction!!.dismiss() }
            dialog_restriction!!.setContentView(view_restriction!!)
            dialog_restriction!!.setCancelable(true)
            dialog_restriction!!.show()
            dialog_restriction!!.setOnCancelListener { dialog_restriction!!.dismiss() }
        }
    }

    /**
     * A fresh empty map ends selection mode, so the redraw brings back the normal rows and their
     * upload buttons.
     */
    fun removeSelection() {
        selectedIds = SparseBooleanArray()
        notifyDataSetChanged()
    }

    /**
     * Counts stored entries, and each stored entry is true.
     */
    val selectedCount: Int
        get() = selectedIds.size()

    override fun getCount(): Int {
        return cloudFilesData.size
    }

    override fun getItem(i: Int): Any? {
        return null
    }

    override fun getItemId(i: Int): Long {
        return 0
    }

    /**
     * get returns false for a position with no entry, so the first toggle selects the row and the
     * second removes it.
     */
    fun toggleSelection(position: Int) {
        selectView(position, !selectedIds.get(position))
    }

    /**
     * Each row view keeps its holder in its tag, but the child views are looked up again on every
     * bind, whether the row is new or recycled.
     */
    override fun getView(position: Int, view: View?, parent: ViewGroup): View? {
        var convertView = view
        val mainViewholder: ViewHolderItem
        if (convertView == null) {
            val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            mainViewholder = ViewHolderItem()
            convertView = inflater.inflate(R.layout.gridview_item_cloud_pictures_phone, null)
            convertView?.tag = mainViewholder
        } else {
            mainViewholder = convertView.tag as ViewHolderItem
        }

        try {
            mainViewholder.imageView = convertView!!.findViewById<ImageView>(R.id.cloudImage)
            mainViewholder.fileName = convertView.findViewById<TextView>(R.id.tvFileName)
            mainViewholder.upload = convertView.findViewById<ImageView>(R.id.upload)
            mainViewholder.exist = convertView.findViewById<ImageView>(R.id.exist)
            mainViewholder.upperLayout = convertView.findViewById<RelativeLayout>(R.id.upperLayout)

            mainViewholder.fileName!!.text = cloudFilesData[position].filename

        } catch (e: Exception) {
        }

        // True while the sync service runs or while this file's name is in
        // CloudUtil.runningUploadPictures.
        val uploading = CloudUtil.isServiceRunning() || CloudUtil.runningUploadPictures.contains(cloudFilesData[position].filename)
        try {
            if (uploading) mainViewholder.upload!!.visibility = View.GONE
        } catch (e: Exception) {
        }
        // Selection mode: selected rows show the exist mark on the crossby1 colour, other rows get
        // colorOverlay, and no row shows the upload button.
        if (selectedIds.size() > 0) {

            if (selectedIds.get(position)) {
                mainViewholder.upload!!.visibility = View.GONE
                mainViewholder.exist!!.visibility = View.VISIBLE
                mainViewholder.upperLayout!!.setBackgroundColor(context.resources.getColor(R.color.crossby1))
            } else {
                mainViewholder.upload!!.visibility = View.GONE
                mainViewholder.exist!!.visibility = View.GONE
                mainViewholder.upperLayout!!.setBackgroundColor(context.resources.getColor(R.color.colorOverlay))
            }
            Log.e("cloudCheck", "------------------|------------------")

        } else {
            Log.e("cloudCheck", "------------------||------------------")
            // Normal mode: the exist mark is hidden, and the upload button depends on where the
            // file is.
            mainViewholder.exist!!.visibility = View.GONE
            // While a sync or this file's upload runs, the upload button stays hidden as above.
            try {
                // Only files on the device get a thumbnail; a file already in Drive has its upload
                // button hidden.
                if (cloudFilesData[position].isExistInStorage) {
                    Glide.with(context).load(cloudFilesData[position].filePath!!).centerCrop().crossFade().into(mainViewholder.imageView!!)

                    if (cloudFilesData[position].isExistInDrive) {
                        mainViewholder.upload!!.visibility = View.GONE
                        mainViewholder.upperLayout!!.setBackgroundColor(context.resources.getColor(R.color.transparent))
                    } else {
                        mainViewholder.upperLayout!!.setBackgroundColor(context.resources.getColor(R.color.transparent))
                        if (!uploading) mainViewholder.upload!!.visibility = View.VISIBLE
                    }
                } else {
                    // A recycled row loses the picture of the file it showed before.
                    Glide.clear(mainViewholder.imageView)
                    mainViewholder.upperLayout!!.setBackgroundColor(context.resources.getColor(R.color.transparent))
                    if (!uploading) mainViewholder.upload!!.visibility = View.VISIBLE
                }
            } catch (ignored: Exception) {
            }

            // A new listener is set on each bind and replaces the one from this view's previous
            // row, so a recycled view uploads the file at its current position.
            mainViewholder.upload!!.setOnClickListener(View.OnClickListener {
                try {
                    if (CloudUtil.isServiceRunning()) {
                        Toast.makeText(activity, "Sync process is running! Wait...", Toast.LENGTH_SHORT).show()
                        return@OnClickListener
                    } else {
                        if (cloudFilesData[position].isExistInStorage) {
                            Log.e("upload", "FILE to Uploading...................  " + cloudFilesData[position].filename)
                            Log.e("upload", "FILE from Path .....................  " + cloudFilesData[position].filePath!!)
                            // Bytes to MB, for example 2,621,440 bytes / 1024 / 1024 = 2.5.
                            val sizeInMB = File(cloudFilesData[position].filePath!!).length() / 1024.0 / 1024.0
                            // If CloudUtil refuses the size, the dialog shows this file's size
                            // against the value from getDataAllowanceCalculations.
                            if (CloudUtil.AllowUpload(context, sizeInMB)) {
                                // The button is hidden before the task starts; it is only hidden
                                // again when the row is redrawn.
                                mainViewholder.upload!!.visibility = View.GONE
                                UploadFilesToVault(cloudFilesData[position], mainViewholder).execute()
                            } else {
                                DialogUploadRestriction(sizeInMB, CloudUtil.getDataAllowanceCalculations(context))
                            }
                        }
                    }
                } catch (e: Exception) {
                }


            })
        }

        return convertView
    }

    /**
     * Inner class, so it shares the adapter's notification builder, credential, client and data
     * list.
     */
    private inner class UploadFilesToVault(var FileExist: DriveFilesPictures, var holder: ViewHolderItem) : AsyncTask<String, String, String>() {
        /**
         * Runs on the constructing thread, which is the click handler on the UI thread. It posts
         * an indeterminate progress notification under the file's id, then builds the credential
         * and client.
         */
        init {
            try {
                buildNotifPictures.setProgress(0, 0, true)
                        .setTicker(context.resources.getString(R.string.app_name))
                        .setContentTitle(context.resources.getString(R.string.app_name))
                        .setContentText("Uploading..." + FileExist.filename)
                        .setSmallIcon(R.drawable.ic_upload)
                        .setPriority(Notification.PRIORITY_MAX)
                        .setAutoCancel(true)
            } catch (e: Exception) {
            }

            mNotifyManager.notify(FileExist.id, buildNotifPictures.build())

            try {
                // Requests the three SCOPES for the account stored under "CloudEmail", or "" when
                // none is stored. Exponential back-off retries failed token requests.
                mCredential = GoogleAccountCredential.usingOAuth2(
                        activity, Arrays.asList(*SCOPES))
                        .setSelectedAccountName(prefs.getString("CloudEmail", ""))
                        .setBackOff(ExponentialBackOff())
                val transport = AndroidHttp.newCompatibleTransport()
                val jsonFactory = JacksonFactory.getDefaultInstance()


                // The client's root URL comes from CloudUtil.driveRootUrl(), and the client is
                // stored in the adapter field that doInBackground reads.
                mService = Drive.Builder(
                        transport, jsonFactory, mCredential).setRootUrl(CloudUtil.driveRootUrl())
                        .setApplicationName(activity!!.getString(R.string.app_name))
                        .build()

            } catch (e: Exception) {
            }

        }

        /**
         * Returns "success", "failed" or "NoInternet", which onPostExecute switches on; with no
         * network the file is never opened.
         */
        override fun doInBackground(vararg params: String): String {
            if (NetworkUtility.isNetworkAvailable(context)) {
                try {
                    val userFile = File(FileExist.filePath!!)
                    Log.e("upload", "UserFile--------| " + userFile)
                    val fileMetadata = com.google.api.services.drive.model.File()
                    fileMetadata.setName(userFile.name)
                    fileMetadata.setMimeType("image/*")
                    val filePath = userFile.absolutePath

                    val content = FileContent("image/*", File(filePath))
                    val parent = ArrayList<String>()
                    // "appDataFolder" is the Drive API alias for the app's own hidden folder,
                    // which matches the drive.appdata scope.
                    parent.add("appDataFolder")
                    fileMetadata.setParents(parent)
                    try {
                        if (mService != null) {
                            // Only the id field is requested, and the returned file is not read;
                            // reaching the next line without an exception is what counts as
                            // success.
                            val driveFile = mService!!.files().create(fileMetadata, content)
                                    .setFields("id")
                                    .execute()
                        } else return "failed"
                    } catch (e1: IOException) {
                        e1.printStackTrace()
                        return "failed"
                    }

                    Log.e("upload", "Picture Uploaded as file--------| " + userFile.name)
                    Log.e("upload", "||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||")
                    return "success"

                } catch (e: Exception) {
                    Log.e("upload", "FILE Exceptions-------------- " + e.message)
                }

                // Reached when anything other than the Drive call's IOException is thrown, for
                // example a null filePath.
                return "failed"
            } else {
                return "NoInternet"
            }
        }

        /**
         * Runs on the UI thread after doInBackground has finished.
         */
        override fun onPostExecute(params: String) {
            super.onPostExecute(params)
            when (params) {
                "success" -> {
                    if (activity != null) {
                        activity!!.runOnUiThread(Runnable {
                            // Setting both flags makes the next bind show the thumbnail with no
                            // upload button.
                            FileExist.isExistInDrive = true
                            FileExist.isExistInStorage = true
                            notifyDataSetChanged()
                            // The second setContentText replaces the first. Turning progress off
                            // removes the bar, and notifying with the same id replaces the
                            // "Uploading..." notification.
                            buildNotifPictures.setContentText("Upload complete")
                                    .setContentText(FileExist.filename + " uploaded to drive.")
                                    .setProgress(0, 0, false)
                            mNotifyManager.notify(FileExist.id, buildNotifPictures.build())
                            try {
                                // Asks the fragment held in PhonePicturesFragment.reference to
                                // process its files again; nothing happens when it is null.
                                val reference: PhonePicturesFragment? = PhonePicturesFragment.reference
                                reference?.processAgain()
                            } catch (e: Exception) {
                            }
                        })
                    }
                }
                "failed" -> {
                    // Removes this file's progress notification before telling the user.
                    mNotifyManager.cancel(FileExist.id)
                    Toast.makeText(context, "Something wrong with cloud file! ", Toast.LENGTH_SHORT).show()
                }
                "NoInternet" -> {
                    mNotifyManager.cancel(FileExist.id)
                    Toast.makeText(context, "Check your internet connection!", Toast.LENGTH_SHORT).show()
                }
            }
        }

        protected override fun onProgressUpdate(vararg values: String) {
            super.onProgressUpdate(*values)
        }
    }

    /**
     * Kept in each row view's tag so a recycled view reuses its holder.
     */
    private class ViewHolderItem {
        var imageView: ImageView? = null
        var fileName: TextView? = null
        var upload: ImageView? = null
        var exist: ImageView? = null
        var upperLayout: RelativeLayout? = null
    }

    /**
     * Passed to usingOAuth2 when each upload task builds its credential.
     */
    companion object {
        private val SCOPES = arrayOf(
                "https://www.googleapis.com/auth/drive.appdata",
                "https://www.googleapis.com/auth/drive.file",
                "https://www.googleapis.com/auth/drive")
    }

    /**
     * Runs at construction and sets the non-null properties declared without initial values.
     */
    init {
        Log.e("cloudCheck", "driveList TOTAL         ================| " + cloudFilesData.size)
        this.prefs = PreferenceManager.getDefaultSharedPreferences(context)
        this.edit = prefs.edit()
        this.mNotifyManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // A single builder that each upload task reconfigures before every notify.
        this.buildNotifPictures = Notification.Builder(context)
    }
}
