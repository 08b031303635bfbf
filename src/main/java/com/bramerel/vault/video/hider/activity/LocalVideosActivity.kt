/*
 * Shows the videos kept in a hidden folder under the app's external folder as a grid, and moves
 * videos into and out of that folder. The grid is always drawn from `files`, a listing of that
 * folder that is read again and given to a new ImageAdapter after every change: in onResume, after
 * a delete, and in the onPostExecute of every copy task. A tap opens a bottom sheet for one file,
 * and a long press starts an action mode over the adapter's selection for deleting, sharing or
 * unhiding several files at once. Hiding starts at the floating button, which opens VideoPicker;
 * onActivityResult hands the picked items to MoveHidePhoto, or a single document URI to
 * MoveHideFile_kitkat. All the tasks share the pDialog field for progress, and the unhide tasks
 * look up each file's original folder by name in the map that DBHandler returns.
 */
package com.bramerel.vault.video.hider.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.app.ProgressDialog
import android.content.ActivityNotFoundException
import android.content.ContentUris
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.database.Cursor
import android.graphics.Color
import android.net.Uri
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.preference.PreferenceManager
import android.provider.MediaStore
import android.provider.OpenableColumns
import android.util.Log
import android.util.SparseBooleanArray
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.AdapterView
import android.widget.FrameLayout
import android.widget.GridView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Toast

import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.IntentSenderRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.view.ActionMode
import androidx.appcompat.widget.Toolbar
import androidx.core.content.FileProvider

import com.cocosw.bottomsheet.BottomSheet
import com.example.app.ads.helper.NativeAdsSize
import com.example.app.ads.helper.nativead.NativeAdModelHelper
import com.facebook.ads.NativeBannerAd
import com.bramerel.vault.video.hider.R
import com.bramerel.vault.video.hider.RemoveAds
import com.bramerel.vault.video.hider.adapter.ImageAdapter
import com.bramerel.vault.video.hider.database.DBHandler
import com.bramerel.vault.video.hider.model.DriveFilesPictures
import com.bramerel.vault.video.hider.model.FileMetaData
import com.bramerel.vault.video.hider.picker.activity.VideoPicker
import com.bramerel.vault.video.hider.picker.model.Image
import com.bramerel.vault.video.hider.utils.AndroidXI
import com.bramerel.vault.video.hider.utils.CloudUtil
import com.bramerel.vault.video.hider.utils.FileUtils
import com.bramerel.vault.video.hider.utils.NetworkUtility
import com.bramerel.vault.video.hider.utils.NewFileUtils

import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.InputStream
import java.util.ArrayList
import java.util.HashMap

/**
 * The activity behind the hidden video grid. Its fields hold the current listing, the adapter
 * built from it and the action mode state; the inner AsyncTask classes read and replace them from
 * onPreExecute and onPostExecute.
 */
@SuppressLint("StaticFieldLeak")
class LocalVideosActivity : AppCompatActivity() {
    /**
     * The listing of the hidden folder. A grid position, mCurrentPosition and every key in the
     * adapter's selection are all indexes into this array. It is replaced as a whole on each
     * refresh, so an index only means something for the array that was current when it was taken.
     */
    lateinit var files: Array<File>
    /**
     * Rebuilt from `files` on every refresh. The selection lives in the adapter, so a refresh that
     * installs a new adapter also starts with a fresh selection.
     */
    var mAdapter: ImageAdapter? = null
    /**
     * The hidden folder: the external folder from FileUtils, then root_directory, then currentDir.
     * Each refresh rebuilds it from those parts.
     */
    var directory: File? = null
    /**
     * currentDir names the folder under the hidden root, while currentMainDir names the default
     * folder under public storage that the unhide tasks use when a file has no stored origin.
     * onCreate sets both to video_directory.
     */
    var currentDir: String? = null
    var currentMainDir: String? = null
    /**
     * Always "video" once onCreate has run. It is passed to every ImageAdapter and picks the MIME
     * type for a bulk share.
     */
    var intentType: String? = null
    var toolbar: Toolbar? = null
    var fab: ImageView? = null
    var gridView: GridView? = null
    /**
     * The empty-state view. It is shown when the listing has no entries and hidden otherwise, and
     * it is updated after every refresh.
     */
    var lout_no_files: RelativeLayout? = null
    private var isAdViewAdded: Boolean = false
    private var mNativeBannerAd: NativeBannerAd? = null
    private var mAdChoicesContainer: RelativeLayout? = null
    private var mNativeBannerAdContainer: RelativeLayout? = null
    private var mAdView: LinearLayout? = null
    /**
     * Non-null while the contextual action bar is open. The grid's click listener checks it to
     * choose between toggling a selection and opening the bottom sheet.
     */
    var mActionMode: ActionMode? = null
    /**
     * The position of the last tapped cell. It is saved because the bottom sheet's listener runs
     * later and reads it then.
     */
    var mCurrentPosition: Int = 0
    var prefs: SharedPreferences? = null
    /**
     * Starts as the default title and is replaced by the "Type" extra when that extra is present.
     * It feeds the toolbar and the titles of the hide and unhide dialogs.
     */
    var mActivityTitle: String? = "Local Videos"
    /**
     * Shared by all the copy tasks. Each onPreExecute puts a new dialog here, onProgressUpdate
     * sets its 0 to 100 value, and onPostExecute dismisses whichever dialog is held at that
     * moment.
     */
    var pDialog: ProgressDialog? = null
    var isKitKat = false
    private var ivFirstCloudFile: ImageView? = null
    var edit: SharedPreferences.Editor? = null
    var driveListVideos = ArrayList<DriveFilesPictures>()
    var secetFileId = ""
    var totalCloudFiles = 0
    var secretExist = false
    /**
     * The ad containers. onCreate hides the Google and Facebook layouts right away, and displayAds
     * hides the parent container when ads have been removed by purchase.
     */
    var parentAdsContainer: RelativeLayout? = null
    var googleAdsLayout: RelativeLayout? = null
    var facebookAdsLayout: RelativeLayout? = null

    /**
     * Receives the result of the system delete confirmation that MoveHidePhoto starts on Android
     * 10 and later. It is registered as a field initializer because androidx requires registration
     * before the activity reaches STARTED. A toast appears only on RESULT_OK; any other result
     * leaves the original in place with no message.
     */
    private val launcher: ActivityResultLauncher<IntentSenderRequest> = registerForActivityResult(
        ActivityResultContracts.StartIntentSenderForResult()
    ) { result: ActivityResult ->
        if (result.resultCode == Activity.RESULT_OK) {
            Toast.makeText(this, "deleted", Toast.LENGTH_SHORT).show()
        }
    }


    /**
     * reference and referenceVault both point at the instance that most recently ran onCreate.
     */
    companion object {
        var reference: LocalVideosActivity? = null
        /**
         * 2000 tags results from VideoPicker, which startvideo launches. A result tagged 2001 is
         * treated as a single document URI.
         */
        val REQUEST_CODE_PICKER = 2000
        val REQUEST_CODE_PICKER_FILE = 2001

        var referenceVault: LocalVideosActivity? = null
    }


    /**
     * The items picked last. startvideo passes them to the picker as its origin, so they appear
     * preselected. MoveHidePhoto clears this same list when it finishes, so the next pick starts
     * empty.
     */
    private var images: ArrayList<Image>? = ArrayList()


    /**
     * Sends a picker result to the task that copies it. Results with other request codes, results
     * that are not RESULT_OK, and results without data are ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == REQUEST_CODE_PICKER_FILE) {
            if (resultCode == RESULT_OK && data != null) {

                val grantedUri = data.data
                // Read and write access is granted to this package and then taken as persistable,
                // so the background copy can open the URI and NewFileUtils can delete it
                // afterwards. A result with no data URI throws at the !! before any task starts.
                val takeFlags = (Intent.FLAG_GRANT_READ_URI_PERMISSION
                        or Intent.FLAG_GRANT_WRITE_URI_PERMISSION)

                grantUriPermission(packageName, grantedUri, takeFlags)
                contentResolver.takePersistableUriPermission(grantedUri!!, takeFlags)

                MoveHideFile_kitkat().execute(grantedUri)
            }
        } else {
            if (requestCode == REQUEST_CODE_PICKER && resultCode == Activity.RESULT_OK && data != null) {
                // The picker returns its choice under "selectedImages". If that extra is missing,
                // images becomes null and the !! on the next line throws.
                images = data.getParcelableArrayListExtra("selectedImages")
                MoveHidePhoto(images!!).execute()

            }
        }
    }


    /**
     * Toggles one cell and keeps the action mode in step with the selection count. The first
     * selected cell opens the mode; removing the last one finishes it, which runs
     * onDestroyActionMode. For example, long-pressing two cells sets the title to "2 selected",
     * and tapping both again closes the bar.
     */
    private fun onListItemSelect(position: Int) {
        mAdapter!!.toggleSelection(position)
        val hasCheckedItems = mAdapter!!.selectedCount > 0
        if (hasCheckedItems && mActionMode == null)
            mActionMode = startSupportActionMode(modeCallBack)
        else if (!hasCheckedItems && mActionMode != null)
            mActionMode!!.finish()
        if (mActionMode != null)
            mActionMode!!.title = mAdapter!!.selectedCount.toString() + " selected"
    }

    /**
     * Drives the contextual bar that onListItemSelect opens. Its three actions all read the
     * adapter's selectedIds, whose keys are positions in `files`.
     */
    private val modeCallBack: ActionMode.Callback = object : ActionMode.Callback {

        override fun onCreateActionMode(mode: ActionMode, menu: Menu): Boolean {
            mode.menuInflater.inflate(R.menu.action_menu_image, menu)
            return true
        }

        // Returning false reports that the menu inflated in onCreateActionMode is not changed
        // later.
        override fun onPrepareActionMode(mode: ActionMode, menu: Menu): Boolean {
            return false
        }

        @SuppressLint("StaticFieldLeak")
        override fun onActionItemClicked(mode: ActionMode, item: MenuItem): Boolean {
            when (item.itemId) {
                R.id.menu_delete // delete the selected files
                -> {
                    try {
                        val selected = mAdapter!!.selectedIds

                        // The loop runs from the last key to the first and deletes the file at
                        // each key. Every key is treated as selected; its boolean value is not
                        // read.
                        for (i in selected!!.size() - 1 downTo 0) {
                            files[selected.keyAt(i)].delete()
                        }
                        // The folder is rebuilt, and created if it has gone missing, before it is
                        // listed again so the grid shows what remains after the deletes.
                        directory = File(
                            FileUtils.getExternalFolder(this@LocalVideosActivity) + File.separator
                                    + getString(R.string.root_directory) + File.separator + currentDir
                        )
                        if (!directory!!.exists()) {
                            directory!!.mkdirs()
                        }
                        files = directory!!.listFiles()
                        if (files != null) {
                            mAdapter = ImageAdapter(this@LocalVideosActivity, files, intentType!!)
                            gridView!!.adapter = mAdapter
                        }
                        // Shows the empty-state view when nothing is left.
                        if (files.isNotEmpty() && files.size > 0) {
                            lout_no_files!!.visibility = View.GONE
                        } else {
                            lout_no_files!!.visibility = View.VISIBLE
                        }
                        // Finishing the mode runs onDestroyActionMode, which clears the adapter's
                        // selection.
                        mode.finish() // Action picked, so close the CAB
                        setNullToActionMode()
                    } catch (e: Exception) {
                    }
                    return true
                }

                R.id.menu_share -> {
                    try {

                        // Each selected file becomes a content URI through FileProvider, using the
                        // authority packageName + ".provider". A provider with that authority has
                        // to be declared for getUriForFile to succeed.
                        val fileUriList = ArrayList<Uri>()

                        val selected = mAdapter!!.selectedIds
                        for (i in selected!!.size() - 1 downTo 0) {
                            fileUriList.add(
                                FileProvider.getUriForFile(
                                    applicationContext,
                                    applicationContext.packageName + ".provider",
                                    files[selected.keyAt(i)]
                                )
                            )
                        }

                        val share = Intent()
                        share.action = Intent.ACTION_SEND_MULTIPLE
                        share.putExtra(
                            Intent.EXTRA_SUBJECT,
                            "Shared from " + getString(R.string.app_name) + " android app."
                        )
                        if (intentType.equals("image", ignoreCase = true))
                            share.type = "image/*"
                        else if (intentType.equals("video", ignoreCase = true))
                            share.type = "video/*"
                        else if (intentType.equals("audio", ignoreCase = true))
                            share.type = "audio/*"
                        else
                            share.type = "*/*"
                        share.putParcelableArrayListExtra(Intent.EXTRA_STREAM, fileUriList)
                        startActivity(share)
                        mode.finish() // Action picked, so close the CAB
                        setNullToActionMode()
                    } catch (e: Exception) {
                    }
                    return true
                }

                R.id.menu_unhide -> {
                    try {
                        val selected = mAdapter!!.selectedIds
                        // The task takes the selection array as its argument. Its constructor also
                        // keeps the current `files` and loads the database map on this thread
                        // before execute is called.
                        MoveUnhideFileMultiple(selected!!).execute()

                        mode.finish() // Action picked, so close the CAB
                        setNullToActionMode()
                    } catch (e: Exception) {
                    }
                    return true
                }

                else -> {
                    setNullToActionMode()
                    return false
                }
            }
        }

        // Runs however the bar closes, whether from an action, from onListItemSelect, or from the
        // back key. After it, the next long press opens a new mode.
        override fun onDestroyActionMode(mode: ActionMode) {
            mAdapter!!.removeSelection()
            setNullToActionMode()

        }
    }

    /**
     * Dropping the reference lets the click listener treat taps as opens again, and lets
     * onListItemSelect start a fresh mode.
     */
    fun setNullToActionMode() {
        if (mActionMode != null)
            mActionMode = null
    }

    /**
     * Loads a medium native ad into nativeadlayout unless ads have been removed by purchase; in
     * that case the whole ad container is hidden. onCreate calls it only when NetworkUtility
     * reports a network.
     */
    fun displayAds() {
        Log.e("typeAd", " displayingAds() priorityWise------------- ")

        if (!RemoveAds.isStatusInAppPurchaseNoAds(this)) {

            NativeAdModelHelper(this).loadNativeAdvancedAd(
                NativeAdsSize.Medium,
                findViewById<FrameLayout>(R.id.nativeadlayout)
            )
        } else {
            parentAdsContainer!!.visibility = View.GONE
        }
    }

    /**
     * The window flags are set before super.onCreate and setContentView, because
     * requestWindowFeature has to come before content is set. The method then wires the toolbar,
     * the first listing and the grid listeners, so onResume's refresh finds gridView and
     * lout_no_files ready.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_local_videos)
        reference = this
        prefs = PreferenceManager.getDefaultSharedPreferences(applicationContext)
        edit = prefs!!.edit()
        referenceVault = this
        ivFirstCloudFile = findViewById(R.id.ivFirstCloudFile)

        isKitKat = true

        parentAdsContainer = findViewById(R.id.parentAdsContainer)
        googleAdsLayout = findViewById(R.id.googleAdsLayout)
        googleAdsLayout!!.visibility = View.GONE
        facebookAdsLayout = findViewById(R.id.facebookAdsLayout)
        facebookAdsLayout!!.visibility = View.GONE

        if (NetworkUtility.isNetworkAvailable(this)) {
            displayAds()
        }


        // An incoming "Type" extra replaces the default title; currentDir itself is always
        // video_directory.
        if (intent.hasExtra("Type"))
            mActivityTitle = intent.getStringExtra("Type")
        currentDir = getString(R.string.video_directory)


        currentMainDir = getString(R.string.video_directory)


        intentType = "video"

        toolbar = findViewById(R.id.toolbar)
        toolbar!!.title = mActivityTitle
        toolbar!!.setTitleTextColor(Color.BLACK)
        setSupportActionBar(toolbar)
        supportActionBar!!.setHomeButtonEnabled(true)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setHomeAsUpIndicator(R.drawable.ic_arrow_back_white_24dp)

        fab = findViewById<ImageView>(R.id.fab)
        gridView = findViewById<GridView>(R.id.gridview)
        lout_no_files = findViewById<RelativeLayout>(R.id.lout_no_files)
        // The hidden folder path is built, and the folder is created if needed, before the first
        // listing, so a first run lists an empty folder.
        directory = File(
            FileUtils.getExternalFolder(this@LocalVideosActivity)
                    + File.separator + getString(R.string.root_directory) + File.separator + currentDir
        )

        if (!directory!!.exists()) {
            directory!!.mkdirs()
        }
        files = directory!!.listFiles()

        if (!directory!!.exists()) {
            directory!!.mkdirs()
        }
        if (files != null) {
            mAdapter = ImageAdapter(this@LocalVideosActivity, files, intentType!!)
            gridView!!.adapter = mAdapter
        }
        // Returning true consumes the long press, so the ordinary click listener does not also
        // fire for it.
        gridView!!.onItemLongClickListener =
            AdapterView.OnItemLongClickListener { adapterView, view, position, l ->
                onListItemSelect(position)
                true
            }
        if (files.isEmpty() && files.size <= 0) {
            lout_no_files!!.visibility = View.VISIBLE
        } else {
            lout_no_files!!.visibility = View.GONE
        }
        // Outside action mode, a tap opens a bottom sheet of single-file actions for that cell.
        // Inside action mode, a tap only toggles the cell, like a long press.
        gridView!!.onItemClickListener =
            AdapterView.OnItemClickListener { parent, view, position, id ->
                if (mActionMode == null) {
                    mCurrentPosition = position
                    BottomSheet.Builder(this@LocalVideosActivity).title("Option")
                        .sheet(R.menu.action_menu_video).listener { di: DialogInterface?, i->

                            when (i) {
                                // Plays the file only if it still exists on disk, by passing its
                                // absolute path to VideoPlayActivity as "videoPath".
                                R.id.menu_open -> try {
                                    if (files[mCurrentPosition].exists()) {
                                        val intent = Intent(
                                            this@LocalVideosActivity,
                                            VideoPlayActivity::class.java
                                        )
                                        intent.putExtra(
                                            "videoPath",
                                            files[mCurrentPosition].absolutePath
                                        )
                                        startActivity(intent)
                                    }
                                } catch (_: Exception) {
                                }

                                // Starts MoveUnhideFile with this one file's path. Its
                                // onPostExecute refreshes the grid.
                                R.id.menu_unhide -> try {
                                    MoveUnhideFile().execute(files[mCurrentPosition].absolutePath)
                                } catch (e: Exception) {
                                }

                                // The MIME type comes from the content resolver for the
                                // FileProvider URI. If no app can take the share, a toast explains
                                // it instead of the exception escaping.
                                R.id.menu_share -> try {
                                    val fileUri = FileProvider.getUriForFile(
                                        applicationContext,
                                        applicationContext.packageName + ".provider",
                                        files[mCurrentPosition]
                                    )
                                    if (fileUri != null) {
                                        val intent = Intent()
                                        intent.action = Intent.ACTION_SEND
                                        intent.type = contentResolver.getType(fileUri)
                                        intent.putExtra(Intent.EXTRA_STREAM, fileUri)
                                        try {
                                            startActivity(intent)
                                        } catch (_: ActivityNotFoundException) {
                                            Toast.makeText(
                                                this@LocalVideosActivity,
                                                "No application found to open this file.",
                                                Toast.LENGTH_LONG
                                            ).show()
                                        }
                                    }
                                } catch (_: Exception) {
                                }

                                // Deletes one file and lists the folder again. Unlike the bulk
                                // delete, it does not recreate the folder if it has gone missing.
                                R.id.menu_delete -> try {
                                    if (files != null && files.size > 0) {
                                        files[mCurrentPosition].delete()
                                        directory =
                                            File(
                                                FileUtils.getExternalFolder(this@LocalVideosActivity) + File.separator
                                                        + getString(R.string.root_directory) + File.separator + currentDir
                                            )
                                        files = directory!!.listFiles()
                                        if (files != null) {
                                            mAdapter = ImageAdapter(
                                                this@LocalVideosActivity,
                                                files,
                                                intentType!!
                                            )
                                            gridView!!.adapter = mAdapter
                                        }
                                        if (files.isNotEmpty()) {
                                            lout_no_files!!.visibility = View.GONE
                                        } else {
                                            lout_no_files!!.visibility = View.VISIBLE
                                        }
                                    }
                                } catch (_: Exception) {
                                }
                            }
                        }.show()
                } else {
                    onListItemSelect(position)
                }
            }
        // The floating button opens the video picker. Its result comes back through
        // onActivityResult under REQUEST_CODE_PICKER.
        fab!!.setOnClickListener {
            startvideo()
        }
    }


    /**
     * The toolbar's up arrow simply finishes the activity; other items go to the default handling.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId

        if (id == android.R.id.home) {
            finish()
            return true
        }

        return super.onOptionsItemSelected(item)
    }

    /**
     * Looks up the first row for the URI and returns its DATA column. If the query gives no cursor
     * or no rows, it falls back to the URI's own path.
     */
    fun getRealPathFromURI(contentURI: Uri?): String? {
        val cursor = contentResolver.query(contentURI!!, null, null, null, null, null)
        return if (cursor != null && cursor.moveToFirst()) {
            cursor.moveToFirst()
            val idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA)
            cursor.getString(idx)
        } else {
            contentURI.path
        }
    }

    /**
     * Copies one file, given by path, into the hidden folder under a free name, then deletes the
     * original through NewFileUtils. A metadata row holding the hidden name and the original
     * parent folder is written only when dbHandler has been set.
     */
    private inner class MoveHideFile : AsyncTask<String, String, String>() {
        var dbHandler: DBHandler? = null

        override fun doInBackground(vararg Data: String): String? {
            val fileName = Data[0]
            // This path ends in a separator, so file names are appended to it directly.
            val outputPath =
                FileUtils.getExternalFolder(this@LocalVideosActivity) + File.separator +
                        getString(R.string.root_directory) + File.separator + currentDir + File.separator
            // A name that a hidden file has already is numbered, so that none is overwritten.
            val hiddenName = FileUtils.freeName(outputPath, File(fileName).name)
            try {
                if (dbHandler != null) {
                    val fileMetaData = FileMetaData()
                    Log.e("pathData", "FILE NAME------------------| " + File(fileName).name)
                    fileMetaData.setName(hiddenName)
                    Log.e(
                        "pathData", "FILE PATH------------------| " +
                                File(fileName).parentFile.absolutePath + File.separator
                    )
                    fileMetaData.setPathOFile(File(fileName).parentFile.absolutePath + File.separator)
                    dbHandler!!.addFile(fileMetaData)
                }
            } catch (e: Exception) {

            }

            // The path is split at its last "/". For example, "/x/Movies/a.mp4" gives "a.mp4" and
            // "/x/Movies/".
            val fileWithExtension = fileName.substring(fileName.lastIndexOf("/") + 1)
            val newPath = fileName.substring(0, fileName.lastIndexOf("/") + 1)

            try {
                val dir = File(outputPath)
                if (!dir.exists())
                    dir.mkdirs()

                val fileToBeMoved = File(Data[0])
                var totalProgressTime: Long = 0
                val `in` = FileInputStream("$newPath$fileWithExtension")
                val out = FileOutputStream("$outputPath$hiddenName")

                // Progress is the share of bytes copied so far: after 3072 of 4096 bytes it is 75.
                // An empty file makes the first read return -1, so the division never runs.
                val bufferSize = 1024
                val buffer = ByteArray(bufferSize)
                var len: Int = 0
                while (`in`.read(buffer).also { len = it } != -1) {
                    totalProgressTime += len.toLong()
                    val progress = (totalProgressTime * 100 / fileToBeMoved.length()).toInt()
                    publishProgress("" + progress)

                    out.write(buffer, 0, len)
                }
                out.flush()
                out.close()
                `in`.close()
                // The original is deleted only after the copy has been written and both streams
                // are closed. An exception earlier in the block skips the delete and leaves the
                // original where it was.
                NewFileUtils.deleteFile(applicationContext, Uri.fromFile(File("$newPath$fileWithExtension")) )
            } catch (fileNotFound: FileNotFoundException) {
                Log.e("tag", fileNotFound.message!!)
            } catch (e: Exception) {
                Log.e("tag", e.message!!)
            }

            return null
        }

        /**
         * Runs on the UI thread with the percent string published from doInBackground. A dialog
         * that is missing or a value that will not parse is ignored.
         */
        override fun onProgressUpdate(vararg `as`: String) {
            super.onProgressUpdate(*`as`)
            try {
                pDialog!!.progress = `as`[0].toInt()
            } catch (e: Exception) {

            }

        }

        /**
         * Runs on the UI thread before the copy starts. The dialog cannot be cancelled and shows a
         * 0 to 100 bar.
         */
        override fun onPreExecute() {
            super.onPreExecute()
            try {
                pDialog = ProgressDialog(this@LocalVideosActivity)
                pDialog!!.isIndeterminate = false
                pDialog!!.max = 100
                pDialog!!.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL)
                pDialog!!.setCancelable(false)
                pDialog!!.setTitle("Hide $mActivityTitle")
                pDialog!!.setMessage("Hiding $mActivityTitle. Please wait...")
                pDialog!!.show()
            } catch (e: Exception) {

            }

        }

        /**
         * Runs on the UI thread after the copy, whether it succeeded or not. It dismisses the
         * dialog and lists the folder again so the grid shows the new file.
         */
        override fun onPostExecute(uri: String?) {
            super.onPostExecute(uri)
            try {
                if (pDialog != null && pDialog!!.isShowing)
                    pDialog!!.dismiss()
            } catch (e: Exception) {

            }

            try {
                directory = File(
                    FileUtils.getExternalFolder(this@LocalVideosActivity) + File.separator
                            + getString(R.string.root_directory) + File.separator + currentDir
                )
                files = directory!!.listFiles()
                if (files != null) {
                    mAdapter = ImageAdapter(this@LocalVideosActivity, files, intentType!!)
                    gridView!!.adapter = mAdapter
                }
                if (files.isNotEmpty()) {
                    lout_no_files!!.visibility = View.GONE
                } else {
                    lout_no_files!!.visibility = View.VISIBLE
                }
            } catch (e: Exception) {

            }

        }

    }

    /**
     * Copies a content URI into the hidden folder under a free name, then deletes the source URI
     * through NewFileUtils. The name comes from FileUtils.getPath and the size from the provider's
     * OpenableColumns.SIZE.
     */
    private inner class MoveHideFile_kitkat : AsyncTask<Uri, String, String?>() {
        var dbHandler: DBHandler? = null

        override fun doInBackground(vararg Data: Uri): String? {
            var returnCursor: Cursor? = null
            try {
                var iputStream: InputStream? = null
                try {
                    // If the stream cannot be opened, it stays null, and the !! in the copy loop
                    // throws inside the inner try; that is logged and the source is not deleted.
                    iputStream = contentResolver.openInputStream(Data[0])
                } catch (e: FileNotFoundException) {
                    e.printStackTrace()
                }
                val outputPath =
                    FileUtils.getExternalFolder(this@LocalVideosActivity) + File.separator +
                            getString(R.string.root_directory) + File.separator + currentDir + File.separator

                try {
                    // A metadata row built from the URI's path segments is written only when
                    // dbHandler has been set.
                    if (dbHandler != null) {
                        val fileMetaData = FileMetaData()
                        Log.e(
                            "pathData",
                            "FILE NAME------------------| " + File(Data[0].path!!).name
                        )
                        fileMetaData.setName(File(Data[0].path!!).name)
                        Log.e(
                            "pathData", "FILE PATH------------------| " +
                                    File(Data[0].path!!).parentFile.absolutePath + File.separator
                        )
                        fileMetaData.setPathOFile(File(Data[0].path!!).parentFile.absolutePath + File.separator)
                        dbHandler!!.addFile(fileMetaData)
                    }
                } catch (e: Exception) {

                }

                // The query is used only for its first row, which tells whether the provider knows
                // the URI and supplies the size.
                returnCursor = contentResolver.query(Data[0], null, null, null, null, null)


                var name: String? = null
                var size: Long = 0
                if (returnCursor != null && returnCursor.moveToFirst()) {

                    // Only the last path segment is kept as the file name. If getPath gives no
                    // path, name stays null and nothing is copied.
                    name = FileUtils.getPath(applicationContext, Data[0])
                    if (name != null)
                        name = name!!.substring(name!!.lastIndexOf("/") + 1)
                    val sizeIndex = returnCursor.getColumnIndex(OpenableColumns.SIZE)
                    if (!returnCursor.isNull(sizeIndex)) {
                        // SIZE is read as text and parsed to a number. A null SIZE leaves size at
                        // 0.
                        size = returnCursor.getString(sizeIndex).toLong()
                    }
                }
                returnCursor?.close()

                // Without a name the source is left untouched and the task ends quietly;
                // onPostExecute still refreshes the grid.
                if (name != null) {
                    val dir = File(outputPath)
                    if (!dir.exists())
                        dir.mkdirs()

                    var output: FileOutputStream? = null
                    try {
                        output = FileOutputStream(outputPath + FileUtils.freeName(outputPath, name))
                        var totalProgressTime: Long = 0
                        val buffer = ByteArray(1024)
                        var size1: Int
                        while (iputStream!!.read(buffer).also { size1 = it } != -1) {
                            totalProgressTime += size1.toLong()
                            // A provider that reports no size gets no progress.
                            if (size > 0) publishProgress("" + (totalProgressTime * 100 / size).toInt())
                            output.write(buffer, 0, size1)
                        }
                        output.flush()
                        output.close()
                        iputStream.close()
                        // The source is deleted only after a full copy. Any exception before this
                        // line leaves it in place.
                        NewFileUtils.deleteFile(applicationContext, Data[0])
                    } catch (fileNotFound: FileNotFoundException) {
                        Log.e("tag", "" + fileNotFound.message)
                    } catch (e: Exception) {
                        Log.e("tag", "" + e.message)
                    }


                }
            } catch (e: Exception) {
                // the cursor may still be open when reading it failed
                returnCursor?.close()
            }

            return null
        }

        /**
         * Runs on the UI thread and moves the bar to the published percent. Parse failures are
         * ignored.
         */
        override fun onProgressUpdate(vararg `as`: String) {
            super.onProgressUpdate(*`as`)
            try {
                pDialog!!.progress = `as`[0].toInt()
            } catch (e: Exception) {

            }

        }

        /**
         * Uses a generic title and message because, unlike the other tasks, it does not use
         * mActivityTitle.
         */
        override fun onPreExecute() {
            super.onPreExecute()
            try {
                pDialog = ProgressDialog(this@LocalVideosActivity)
                pDialog!!.isIndeterminate = false
                pDialog!!.max = 100
                pDialog!!.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL)
                pDialog!!.setCancelable(false)
                pDialog!!.setTitle("Hide File")
                pDialog!!.setMessage("Hiding Please wait...")
                pDialog!!.show()
            } catch (e: Exception) {

            }

        }

        /**
         * Dismisses the dialog and lists the hidden folder again. It runs after any outcome of
         * doInBackground.
         */
        override fun onPostExecute(uri: String?) {
            super.onPostExecute(uri)
            try {
                if (pDialog != null && pDialog!!.isShowing)
                    pDialog!!.dismiss()
            } catch (e: Exception) {

            }

            try {
                directory = File(
                    FileUtils.getExternalFolder(this@LocalVideosActivity) + File.separator
                            + getString(R.string.root_directory) + File.separator + currentDir
                )
                files = directory!!.listFiles()
                if (files != null) {
                    mAdapter = ImageAdapter(this@LocalVideosActivity, files, intentType!!)
                    gridView!!.adapter = mAdapter
                }
                if (files.isNotEmpty()) {
                    lout_no_files!!.visibility = View.GONE
                } else {
                    lout_no_files!!.visibility = View.VISIBLE
                }
            } catch (e: Exception) {

            }

        }

    }


    /**
     * Moves one hidden file back out of the vault. The destination is the original folder stored
     * in the database map under the file's name; if there is none, it is the default public
     * folder. Afterwards the cache is cleared and the media scanner and CloudUtil are told about
     * the restored file.
     */
    private inner class MoveUnhideFile : AsyncTask<String, String, String>() {
        var dbHandler: DBHandler? = null
        var listFilePaths = ArrayList<FileMetaData>()
        var dataStoreFiles = HashMap<String, String>()

        override fun doInBackground(vararg data: String): String? {
            val fileName = data[0]

            // The default destination: external storage, then root_directory with every "."
            // removed (for example "a.b" becomes "ab"), then currentMainDir.
            var outputPath = Environment.getExternalStorageDirectory().absolutePath +
                    File.separator + getString(R.string.root_directory).replace(".", "") +
                    File.separator + currentMainDir + File.separator
            try {

                // The map is keyed by the hidden file name and holds the folder it came from. The
                // hide tasks store parentFile.absolutePath plus a separator, so the value can be
                // used directly as a prefix.
                if (dataStoreFiles.isNotEmpty()) {
                    if (dataStoreFiles.containsKey(File(fileName).name))
                        outputPath = dataStoreFiles[File(fileName).name]!!
                }
                Log.e("pathData", "outputPath VIDEO* -----------$outputPath")
            } catch (e: Exception) {

            }


            val fileWithExtension = fileName.substring(fileName.lastIndexOf("/") + 1)
            var newPath = fileName.substring(0, fileName.lastIndexOf("/") + 1)

            try {
                val dir = File(outputPath)
                if (!dir.exists())
                    dir.mkdirs()

                val fileToBeMoved = File(data[0])
                var totalProgressTime: Long = 0
                val `in` = FileInputStream("$newPath$fileWithExtension")
                // The restored copy keeps the hidden name, so a name that was numbered on hiding
                // stays numbered.
                val out = FileOutputStream("$outputPath$fileWithExtension")

                val bufferSize = 1024
                val buffer = ByteArray(bufferSize)
                var len: Int = 0
                while (`in`.read(buffer).also { len = it } != -1) {
                    totalProgressTime += len.toLong()
                    val progress = (totalProgressTime * 100 / fileToBeMoved.length()).toInt()
                    publishProgress("" + progress)

                    out.write(buffer, 0, len)
                }
                out.flush()
                out.close()
                `in`.close()
                // The hidden file is deleted only after it has been fully copied out.
                File("$newPath$fileWithExtension").delete()
            } catch (fileNotFound: FileNotFoundException) {
                Log.e("tag", fileNotFound.message!!)
                // When the copy fails, the task returns before the cache clear and the scans. The
                // hidden file stays and onPostExecute still refreshes.
                return null
            } catch (e: Exception) {
                Log.e("tag", e.message!!)
                return null
            }

            try {
                // FileUtils.deleteCache runs after every successful copy; a failure there does not
                // stop the scans.
                FileUtils.deleteCache(this@LocalVideosActivity)
            } catch (e: Exception) {

            }


            // The media scan broadcast lets the gallery list the file at its new place. If the
            // broadcast throws, the task returns without calling refreshGallery.
            try {
                // Broadcast the Media Scanner Intent to trigger it
                sendBroadcast(
                    Intent(
                        Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                        Uri.fromFile(File("$outputPath$fileWithExtension"))
                    )
                )


            } catch (e: Exception) {
                Log.e("tag", e.message!!)
                return null
            }
            try {
                CloudUtil.refreshGallery("$outputPath$fileWithExtension", applicationContext)
            } catch (e: Exception) {

            }

            return null
        }

        override fun onProgressUpdate(vararg `as`: String) {
            super.onProgressUpdate(*`as`)
            try {
                pDialog!!.progress = `as`[0].toInt()
            } catch (e: Exception) {

            }

        }

        /**
         * Besides the dialog, it opens the database and loads the name-to-folder map on the UI
         * thread, so the map is ready before doInBackground reads it. If loading fails, the map
         * stays empty and every file goes to the default folder.
         */
        override fun onPreExecute() {
            super.onPreExecute()
            try {
                pDialog = ProgressDialog(this@LocalVideosActivity)
                pDialog!!.isIndeterminate = false
                pDialog!!.max = 100
                pDialog!!.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL)
                pDialog!!.setCancelable(false)
                pDialog!!.setTitle("Unhide $mActivityTitle")
                pDialog!!.setMessage("Unhiding $mActivityTitle. Please wait...")
                pDialog!!.show()

                dbHandler = DBHandler(applicationContext)
                Log.e("pathData", "&777777777777777777777777777777777777777-----------")
                dataStoreFiles = dbHandler!!.allFilesHashmap
                Log.e("pathData", "dataStoreFiles-----------$dataStoreFiles")
                Log.e("pathData", "dataStoreFiles size-----------${dataStoreFiles.size}")
            } catch (e: Exception) {
                Log.e("pathData", "Exception s-------------------------- ${e.message}")
            }

        }

        /**
         * Dismisses the dialog and lists the hidden folder again, so the unhidden file leaves the
         * grid.
         */
        override fun onPostExecute(uri: String?) {
            super.onPostExecute(uri)
            try {
                if (pDialog != null && pDialog!!.isShowing)
                    pDialog!!.dismiss()
            } catch (e: Exception) {

            }

            try {
                directory = File(
                    FileUtils.getExternalFolder(this@LocalVideosActivity) + File.separator
                            + getString(R.string.root_directory) + File.separator + currentDir
                )
                files = directory!!.listFiles()
                if (files != null) {
                    mAdapter = ImageAdapter(this@LocalVideosActivity, files, intentType!!)
                    gridView!!.adapter = mAdapter
                }
                if (files.isNotEmpty()) {
                    lout_no_files!!.visibility = View.GONE
                } else {
                    lout_no_files!!.visibility = View.VISIBLE
                }
            } catch (e: Exception) {

            }

        }
    }

    /**
     * Unhides every selected file in turn, using the same destination rule as MoveUnhideFile. A
     * failed copy or scan for one file is logged and the loop continues with the next; anything
     * thrown outside those steps ends the loop for the remaining files.
     */
    @SuppressLint("StaticFieldLeak")
    private inner class MoveUnhideFileMultiple(var mSelectedItems: SparseBooleanArray) :
        AsyncTask<String, String, String>() {
        var listFilePaths = ArrayList<FileMetaData>()
        var dataStoreFiles = HashMap<String, String>()
        /**
         * The database map is loaded in the constructor, on the thread that creates the task, so
         * it is in place before doInBackground runs.
         */
        var dbHandler: DBHandler
        // The files as shown when the selection was made; onResume may list them anew meanwhile.
        val shownFiles = files

        init {
            dbHandler = DBHandler(applicationContext)
            Log.e("pathData", "&777777777777777777777777777777777777777-----------")
            dataStoreFiles = dbHandler.allFilesHashmap
            Log.e("pathData", "dataStoreFiles-----------$dataStoreFiles")
            Log.e("pathData", "dataStoreFiles size-----------${dataStoreFiles.size}")
        }

        override fun doInBackground(vararg data: String): String? {
            try {
                // Keys are visited from last to first.
                for (i in mSelectedItems.size() - 1 downTo 0) {
                    // Selected keys are positions in the array that was shown when the selection
                    // was made, kept as shownFiles.
                    val fileName = shownFiles[mSelectedItems.keyAt(i)].absolutePath
                    // The default public folder, built the same way as in MoveUnhideFile. A stored
                    // origin for the file name replaces it below.
                    var outputPath = Environment.getExternalStorageDirectory().absolutePath +
                            File.separator + getString(R.string.root_directory).replace(".", "") +
                            File.separator + currentMainDir + File.separator
                    try {
                        if (dataStoreFiles.isNotEmpty()) {
                            if (dataStoreFiles.containsKey(File(fileName).name)) {
                                outputPath = dataStoreFiles[File(fileName).name]!!
                                try {
                                    Log.e("pathData", "outputPath VIDEO* -----------$outputPath")
                                } catch (e: Exception) {

                                }

                            }

                        }
                    } catch (e: Exception) {

                    }

                    val fileWithExtension = fileName.substring(fileName.lastIndexOf("/") + 1)
                    var newPath = fileName.substring(0, fileName.lastIndexOf("/") + 1)
                    try {
                        val dir = File(outputPath)
                        if (!dir.exists())
                            dir.mkdirs()

                        // The length of this one file is the base for progress, so the bar starts
                        // again at 0 for each file. For example, after 512 of 2048 bytes it shows
                        // 25.
                        val fileToBeMoved = shownFiles[mSelectedItems.keyAt(i)]
                        var totalProgressTime: Long = 0
                        val `in` = FileInputStream("$newPath$fileWithExtension")
                        val out = FileOutputStream("$outputPath$fileWithExtension")

                        val bufferSize = 1024
                        val buffer = ByteArray(bufferSize)
                        var len: Int = 0
                        while (`in`.read(buffer).also { len = it } != -1) {
                            totalProgressTime += len.toLong()
                            val progress = (totalProgressTime * 100 / fileToBeMoved.length()).toInt()
                            publishProgress("" + progress)

                            out.write(buffer, 0, len)
                        }
                        out.flush()
                        out.close()
                        `in`.close()
                        // The hidden file is deleted only once its copy has been written and both
                        // streams are closed.
                        File("$newPath$fileWithExtension").delete()
                    } catch (fileNotFound: FileNotFoundException) {
                        Log.e("tag", fileNotFound.message!!)
                        // continue skips this file's cache clear and scans and moves on to the
                        // next selected key.
                        continue
                    } catch (e: Exception) {
                        Log.e("tag", e.message!!)
                        continue
                    }

                    try {
                        // The cache is cleared after each restored file, not once at the end.
                        FileUtils.deleteCache(this@LocalVideosActivity)
                    } catch (e: Exception) {

                    }


                    try {
                        // Broadcast the Media Scanner Intent to trigger it
                        sendBroadcast(
                            Intent(
                                Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                                Uri.fromFile(File("$outputPath$fileWithExtension"))
                            )
                        )
                    } catch (e: Exception) {
                        Log.e("tag", e.message!!)
                        // If the broadcast fails, refreshGallery is skipped for this file and the
                        // loop moves on.
                        continue
                    }
                    try {
                        CloudUtil.refreshGallery(
                            "$outputPath$fileWithExtension",
                            applicationContext
                        )
                    } catch (e: Exception) {

                    }

                }
            } catch (e: Exception) {

            }
            return null
        }

        /**
         * Only the dialog is set up here; the database work already ran in init.
         */
        override fun onPreExecute() {
            super.onPreExecute()
            try {
                pDialog = ProgressDialog(this@LocalVideosActivity)
                pDialog!!.isIndeterminate = false
                pDialog!!.max = 100
                pDialog!!.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL)
                pDialog!!.setCancelable(false)
                pDialog!!.setTitle("Unhide $mActivityTitle")
                pDialog!!.setMessage("Unhiding $mActivityTitle. Please wait...")
                pDialog!!.show()
            } catch (e: Exception) {

            }

        }

        /**
         * The parameter type allows nulls. A null value fails at the !!, and that failure is
         * ignored like a parse error.
         */
        override fun onProgressUpdate(vararg values: String?) {
            super.onProgressUpdate(*values)
            try {
                pDialog!!.progress = values[0]!!.toInt()
            } catch (e: Exception) {

            }

        }

        /**
         * Dismisses the dialog and lists the folder once, after all the selected files have been
         * handled.
         */
        override fun onPostExecute(uri: String?) {
            super.onPostExecute(uri)
            try {
                if (pDialog != null && pDialog!!.isShowing)
                    pDialog!!.dismiss()
            } catch (e: Exception) {

            }

            try {
                directory = File(
                    FileUtils.getExternalFolder(this@LocalVideosActivity) + File.separator
                            + getString(R.string.root_directory) + File.separator + currentDir
                )
                files = directory!!.listFiles()
                if (files != null) {
                    mAdapter = ImageAdapter(this@LocalVideosActivity, files, intentType!!)
                    gridView!!.adapter = mAdapter
                }
                if (files.isNotEmpty()) {
                    lout_no_files!!.visibility = View.GONE
                } else {
                    lout_no_files!!.visibility = View.VISIBLE
                }
            } catch (e: Exception) {

            }


        }
    }

    /**
     * Hides each picked video. It copies the video into the hidden folder under a free name,
     * records its hidden name and original folder in the database, and then deletes the original:
     * on Android 10 and later through AndroidXI with the launcher, which asks for system
     * confirmation, and below that directly through NewFileUtils.
     */
    private inner class MoveHidePhoto(images: ArrayList<Image>) :
        AsyncTask<String, String, String>() {
        private var _images = ArrayList<Image>()
        var dbHandler: DBHandler? = null

        init {
            // _images is the same list object that onActivityResult passed in, which is the
            // activity's images. The database is opened here, on the creating thread, so the
            // metadata row is always written.
            _images = images
            dbHandler = DBHandler(applicationContext)
        }

        override fun doInBackground(vararg data: String): String? {
            try {
                for (kk in _images.indices) {

                    val fileName = _images[kk].path
                    // The destination is rebuilt for each item. It ends in a separator, so
                    // hiddenName is appended directly.
                    val outputPath = FileUtils.getExternalFolder(this@LocalVideosActivity) + File.separator + getString(R.string.root_directory) + File.separator + currentDir + File.separator
                    // A name that a hidden file has already is numbered, so that none is overwritten.
                    val hiddenName = FileUtils.freeName(outputPath, File(fileName).name)
                    try {
                        if (dbHandler != null) {
                            val fileMetaData = FileMetaData()
                            Log.e("pathData", "VIDEO   FILE NAME------------------| " + File(fileName).name)
                            // The row stores the numbered hidden name. Later the unhide tasks look
                            // it up by the hidden file's name and get back the original parent
                            // folder.
                            fileMetaData.setName(hiddenName)
                            Log.e("pathData", "VIDEO   FILE PATH------------------| " + File(fileName).parentFile.absolutePath + File.separator)
                            fileMetaData.setPathOFile(File(fileName).parentFile.absolutePath + File.separator)
                            dbHandler!!.addFile(fileMetaData)
                        }
                    } catch (e: Exception) {

                    }

                    // A null path throws here, or already at File(fileName) above. Both are
                    // outside the inner try, so the outer catch ends the loop and the remaining
                    // items are not hidden.
                    val fileWithExtension = fileName!!.substring(fileName.lastIndexOf("/") + 1)
                    val newPath = fileName.substring(0, fileName.lastIndexOf("/") + 1)
                    try {
                        val dir = File(outputPath)
                        if (!dir.exists())
                            dir.mkdirs()

                        val fileToBeMoved = File(_images[kk].path!!)
                        var totalProgressTime: Long = 0
                        val `in` = FileInputStream("$newPath$fileWithExtension")

                        val out = FileOutputStream("$outputPath$hiddenName")

                        val bufferSize = 1024
                        val buffer = ByteArray(bufferSize)
                        var len: Int = 0
                        while ((`in`.read(buffer).also { len = it }) != -1) {
                            totalProgressTime += len.toLong()
                            // Progress is measured per item against the original's length. An
                            // empty file skips the loop, so there is no division.
                            val progress = (totalProgressTime * 100 / fileToBeMoved.length()).toInt()
                            publishProgress("" + progress)

                            out.write(buffer, 0, len)
                        }
                        out.flush()
                        out.close()
                        `in`.close()

                        val videoPath = File(newPath + fileWithExtension).absolutePath
                        // Finds the MediaStore row for the original by its path. If no row
                        // matches, the id is 0 and the delete URI below ends in 0.
                        val id = getFilePathToMediaID(videoPath, this@LocalVideosActivity)

                        val fileToBeDeleted = ContentUris.withAppendedId(
                            MediaStore.Video.Media.getContentUri("external"),
                            id
                        )

                        // From Android 10 on, the MediaStore URI is handed to AndroidXI with the
                        // launcher, and the outcome returns to the launcher callback. Below
                        // Android 10, the file URI is deleted directly.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            Log.e("pathData", "Deletion File ######--------from storage---------------------------------| $fileToBeDeleted")
                            AndroidXI.getInstance()
                                .with(this@LocalVideosActivity).delete(launcher, fileToBeDeleted!!)
                        } else {
                            NewFileUtils.deleteFile(applicationContext, Uri.fromFile( File("$newPath$fileWithExtension")) )
                        }

                        Log.e("pathData", "Deletion File VIDEO  ######------------------------------------| $newPath$fileWithExtension")

                        Log.e("pathData", "Deletion File VIDEO  @@@@@@------------------------------------| $newPath")


                    } catch (fileNotFound: FileNotFoundException) {
                        Log.e("tag", fileNotFound.message!!)
                    } catch (e: Exception) {
                        Log.e("tag", e.message!!)
                    }


                }
            } catch (e: Exception) {

            }
            return null
        }

        override fun onProgressUpdate(vararg `as`: String) {
            super.onProgressUpdate(*`as`)
            try {
                pDialog!!.progress = `as`[0].toInt()
            } catch (e: Exception) {

            }

        }

        override fun onPreExecute() {
            super.onPreExecute()
            try {
                pDialog = ProgressDialog(this@LocalVideosActivity)
                pDialog!!.isIndeterminate = false
                pDialog!!.max = 100
                pDialog!!.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL)
                pDialog!!.setCancelable(false)
                pDialog!!.setTitle("Hide " + mActivityTitle)
                pDialog!!.setMessage("Hiding $mActivityTitle. Please wait...")
                pDialog!!.show()
            } catch (e: Exception) {

            }

        }

        override fun onPostExecute(uri: String?) {
            super.onPostExecute(uri)
            try {
                if (pDialog != null && pDialog!!.isShowing)
                    pDialog!!.dismiss()
            } catch (e: Exception) {

            }

            try {
                // Both clears act on the same list object, so the picker gets no preselected items
                // next time. The folder is then listed again so the new hidden files appear.
                _images.clear()
                images!!.clear()
                directory = File(
                    FileUtils.getExternalFolder(this@LocalVideosActivity) + File.separator
                            + getString(R.string.root_directory) + File.separator + currentDir
                )
                files = directory!!.listFiles()
                if (files != null) {
                    mAdapter = ImageAdapter(this@LocalVideosActivity, files, intentType!!)
                    gridView!!.adapter = mAdapter
                }
                if (files.isNotEmpty()) {
                    lout_no_files!!.visibility = View.GONE
                } else {
                    lout_no_files!!.visibility = View.VISIBLE
                }
            } catch (e: Exception) {

            }


        }

    }


    /**
     * Lists the hidden folder each time the activity comes back, for example after
     * VideoPlayActivity or a picker closes, and after onCreate. It does not recreate the folder.
     */
    override fun onResume() {
        super.onResume()

        directory = File(
            FileUtils.getExternalFolder(this@LocalVideosActivity) + File.separator + getString(
                R.string.root_directory
            ) + File.separator + currentDir
        )
        files = directory!!.listFiles()
        if (files != null) {
            mAdapter = ImageAdapter(this@LocalVideosActivity, files, intentType!!)
            gridView!!.adapter = mAdapter
        }
        if (files.isNotEmpty()) {
            lout_no_files!!.visibility = View.GONE
        } else {
            lout_no_files!!.visibility = View.VISIBLE
        }
    }


    /**
     * Queries the external Files table for rows whose DATA column equals the path. If several rows
     * match, the id of the last one wins; if the query gives no cursor or no rows, it returns 0.
     */
    fun getFilePathToMediaID(songPath: String, context: Context): Long {
        var songId: Long = 0
        val cr = context.contentResolver
        val uri = MediaStore.Files.getContentUri("external")
        val selection = MediaStore.Files.FileColumns.DATA + "=?"
        val selectionArgs = arrayOf(songPath)
        val projection = arrayOf(MediaStore.Files.FileColumns._ID)
        cr.query(uri, projection, selection, selectionArgs, null)?.apply {
            while (moveToNext()) {
                songId = getString(getColumnIndex(MediaStore.Files.FileColumns._ID)).toLong()
            }
            close()
        }
        return songId
    }




    /**
     * Clears the cache, then opens VideoPicker in folder mode for up to 20 videos, with the
     * current images preselected. The choice returns to onActivityResult under REQUEST_CODE_PICKER
     * and is hidden by MoveHidePhoto.
     */
    fun startvideo() {
        try {
            FileUtils.deleteCache(this)
        } catch (e: Exception) {

        }


        VideoPicker.create(this)
            .folderMode(true)
            .folderTitle("Folder")
            .imageTitle("Tap to select")
            .multi()
            .showCamera(false)
            .limit(20) // at most 20 videos can be selected
            .origin(images) // videos already selected
            .start(REQUEST_CODE_PICKER) // start the picker activity with the request code
    }

}
