/*
 * Lists the pictures kept in a private folder under the app's external storage folder, and moves
 * pictures into and out of that folder. To hide, the picker result reaches onActivityResult, and
 * MoveHidePhoto copies each picked image into the folder under a free name, records its name and
 * source directory through DBHandler, and then deletes the source. To unhide or delete, a long
 * press starts an action mode, and its menu acts on the adapter's selected positions, which index
 * into `files`. Every task shows progress on the shared pDialog and, in onPostExecute, lists the
 * folder again into `files` and rebuilds the adapter, so positions and files stay in step.
 */
package com.bramerel.vault.video.hider.activity

import android.annotation.SuppressLint
import android.app.ProgressDialog
import android.content.ContentResolver
import android.content.ContentUris
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.database.Cursor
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
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.IntentSenderRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.view.ActionMode
import androidx.appcompat.widget.Toolbar
import androidx.core.content.FileProvider

import com.example.app.ads.helper.adaptive.banner.BannerAdSize
import com.example.app.ads.helper.adaptive.banner.BannerHelper
import com.example.app.ads.helper.interstitialad.InterstitialAdHelper
import com.google.api.services.drive.Drive
import com.bramerel.vault.video.hider.R
import com.bramerel.vault.video.hider.adapter.ImageAdapter
import com.bramerel.vault.video.hider.database.DBHandler
import com.bramerel.vault.video.hider.model.FileMetaData
import com.bramerel.vault.video.hider.picker.activity.ImagePicker
import com.bramerel.vault.video.hider.picker.model.Image
import com.bramerel.vault.video.hider.utils.AndroidXI
import com.bramerel.vault.video.hider.utils.CloudUtil
import com.bramerel.vault.video.hider.utils.FileUtils
import com.bramerel.vault.video.hider.utils.NewFileUtils

import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.InputStream

/**
 * One screen whose inner AsyncTasks read and replace its listing state (`directory`, `files`,
 * `mAdapter`) from their main-thread callbacks.
 */
class LocalPicturesActivity : AppCompatActivity() {
    var toolbar: Toolbar? = null
    var fab: ImageView? = null
    var lout_no_files: RelativeLayout? = null
    /**
     * Used for the toolbar and for the hide and unhide dialog texts, e.g. "Hide Local Pictures".
     */
    var mActivityTitle: String = "Local Pictures"
    /**
     * Name of the subfolder under the root directory that holds the hidden pictures; each path
     * build in this class appends it.
     */
    var CurrentDir: String? = null
    /**
     * Grid position last opened in ImageViewActivity; it is passed there as the "CurrentPosition"
     * extra.
     */
    var mCurrentPosition = 0
    var gridView: GridView? = null
    var directory: File? = null
    /**
     * Non-null while selection mode is active; while it is set, a plain click toggles a selection
     * instead of opening the viewer.
     */
    var mActionMode: ActionMode? = null
    /**
     * Replaced after every listing; the selection lives in the adapter, so a new adapter starts
     * with nothing selected.
     */
    var mAdapter: ImageAdapter? = null
    /**
     * The current folder listing; a grid position, and any key of the adapter's selectedIds, is an
     * index into this array, so it must match the adapter on screen.
     */
    lateinit var files: Array<File>

    var isKitKat = false
    var prefs: SharedPreferences? = null
    var edit: SharedPreferences.Editor? = null

    var filename: String? = null
    /**
     * One dialog field shared by all tasks; each onPreExecute replaces it, and progress updates go
     * to whichever dialog is current.
     */
    var pDialog: ProgressDialog? = null
    var mService: Drive? = null
    /**
     * Subfolder name used only by MoveUnhideFileMultiple, as the default destination under public
     * external storage.
     */
    var CurrentMainDir: String? = null

    var CloudCount: TextView? = null

    /**
     * Set to "image" in onCreate; passed to each ImageAdapter and used to choose the MIME type
     * when sharing.
     */
    var IntentType: String? = null

    var parentAdsContainer: RelativeLayout? = null
    var googleAdsLayout: RelativeLayout? = null
    var facebookAdsLayout: RelativeLayout? = null

    companion object {
        /**
         * Request code that onActivityResult matches against the picker started in start().
         */
        const val REQUEST_CODE_PICKER = 2000

        /**
         * Request code under which onActivityResult takes a document uri and hands it to
         * MoveHideFile_kitkat.
         */
        const val REQUEST_CODE_PICKER_FILE = 2001

        /**
         * Set to the instance in onCreate and not cleared in this class.
         */
        var reference: LocalPicturesActivity? = null
    }

    /**
     * Created on first access, which is the loadBanner call in onCreate.
     */
    private val mBanner by lazy { BannerHelper(this@LocalPicturesActivity) }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Window features must be requested before content is set, so this and the fullscreen
        // flags come first.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        super.onCreate(savedInstanceState)


        setContentView(R.layout.layout_local_pictures)
        reference=this
        prefs = PreferenceManager.getDefaultSharedPreferences(applicationContext)
        edit = prefs!!.edit()
        CloudCount = findViewById(R.id.CloudCount)
        isKitKat = true
        InterstitialAdHelper.loadAd(this)
        mBanner.loadBanner(BannerAdSize.ADAPTIVE_BANNER, findViewById<FrameLayout>(R.id.appobannerview))
        // If a lookup returns null, the `!!` throws and the empty catch lets onCreate go on with
        // the rest of the setup.
        try {
            parentAdsContainer = findViewById(R.id.parentAdsContainer)
            googleAdsLayout = findViewById(R.id.googleAdsLayout)
            googleAdsLayout!!.visibility = View.GONE
            facebookAdsLayout = findViewById(R.id.facebookAdsLayout)
            facebookAdsLayout!!.visibility = View.GONE

        } catch (e: Exception) {
        }



        // Both start from the same string: CurrentDir forms the private folder path, and
        // CurrentMainDir forms the default restore folder.
        CurrentDir = getString(R.string.image_directory)
        CurrentMainDir = getString(R.string.image_directory)
        IntentType = "image"


        toolbar = findViewById(R.id.toolbar)
        toolbar!!.title = mActivityTitle
        setSupportActionBar(toolbar)
        supportActionBar!!.setHomeButtonEnabled(true)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setHomeAsUpIndicator(R.drawable.ic_arrow_back_white_24dp)
        fab = findViewById(R.id.fab)
        gridView = findViewById(R.id.gridview)

        lout_no_files = findViewById(R.id.lout_no_files)




        // Path is external folder + separator + root_directory + separator + CurrentDir; the same
        // expression is rebuilt in onResume, in the delete action and in every onPostExecute, so a
        // change here must be made in all of them.
        var rootPath = FileUtils.getExternalFolder(this) + File.separator
        val root = File(
            rootPath + getString(R.string.root_directory) + File.separator
                    + CurrentDir
        )
        directory = root
        // Creating the folder on first run lets listFiles return an empty array for an empty
        // folder instead of null.
        if (!directory!!.exists()) directory!!.mkdirs()

        // `!!` turns a null listing into an exception here, so the check below only ever sees a
        // non-null array.
        files = directory!!.listFiles()!!
        if (files != null) {
            mAdapter = ImageAdapter(this, files, IntentType!!)
            gridView!!.adapter = mAdapter
        }

        // Returning true consumes the long press, so no item click is delivered for the same
        // touch.
        gridView!!.onItemLongClickListener =
            AdapterView.OnItemLongClickListener { parent, view, position, id ->
                onListItemSelect(position)
                true
            }

        // Shows the empty-state layout when the folder has no entries and hides it otherwise; each
        // relisting repeats this check.
        if (files.size <= 0) {
            lout_no_files!!.visibility = View.VISIBLE
        } else {
            lout_no_files!!.visibility = View.GONE
        }

        // Outside selection mode a click opens the viewer; inside it, the click toggles that item
        // like a long press.
        gridView!!.onItemClickListener =
            AdapterView.OnItemClickListener { parent, view, position, id ->

                if (mActionMode == null) {
                    mCurrentPosition = position

                    val i = Intent(this, ImageViewActivity::class.java)
                    i.putExtra("CurrentPosition", mCurrentPosition)
                    // Only the position and the directory name go to the viewer, not the File
                    // itself.
                    i.putExtra("directory", getString(R.string.image_directory))
                    startActivity(i)
                } else {
                    onListItemSelect(position)
                }
            }


        // Any exception from clearing the cache or building the picker is swallowed, so a failed
        // tap does nothing visible.
        fab!!.setOnClickListener {

            try {
                start()
            } catch (e: Exception) {

            }
        }

    }

    /**
     * The toolbar's up arrow closes the screen; other items go to the default handling.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Toggles one position and keeps the action mode in line with the count: the first selection
     * starts the mode, and going back to zero finishes it. Selecting two items, for example, sets
     * the title to "2 selected".
     */
    private fun onListItemSelect(position: Int) {
        mAdapter!!.toggleSelection(position)
        val hasCheckedItems = mAdapter!!.selectedCount > 0
        // Finishing the mode triggers onDestroyActionMode, which clears the adapter's selection
        // and nulls mActionMode.
        if (hasCheckedItems && mActionMode == null) mActionMode =
            startSupportActionMode(modeCallBack) else if (!hasCheckedItems && mActionMode != null) mActionMode!!.finish()
        if (mActionMode != null) mActionMode!!.title = mAdapter!!.selectedCount.toString() + " selected"
    }

    /**
     * Lists the folder again each time the screen returns, so files changed elsewhere show up;
     * since onResume also follows onCreate, the first start lists twice and the adapter built here
     * replaces the first one.
     */
    override fun onResume() {
        super.onResume()

            var rootPath = FileUtils.getExternalFolder(this) + File.separator
            val root = File(
                rootPath + getString(R.string.root_directory) + File.separator
                        + CurrentDir
            )
            directory = root
            files = directory!!.listFiles()
            if (files != null) {
                mAdapter = ImageAdapter(this, files, IntentType!!)
                gridView!!.adapter = mAdapter
            }
            if (files.size <= 0) {
                lout_no_files!!.visibility = View.VISIBLE
            } else {
                lout_no_files!!.visibility = View.GONE
            }

    }

    /**
     * Clears the cache, then opens the picker for up to 20 images. The result comes back to
     * onActivityResult under REQUEST_CODE_PICKER. `images` is passed as the preselection, and it
     * is emptied after each finished hide.
     */
    fun start() {

        try {
            FileUtils.deleteCache(this@LocalPicturesActivity)
        } catch (e: Exception) {

        }
        ImagePicker.create(this)
            .folderMode(true) // folder mode
            .folderTitle("Folder") // folder selection title
            .imageTitle("Tap to select") // image selection title
            .multi() // multi mode
            .limit(20) // max 20 images can be selected
            .showCamera(true) // show camera
            .imageDirectory("Camera") // directory name for camera image
            .origin(images) // original selected images
            .start(REQUEST_CODE_PICKER);
    }


    /**
     * Menu actions for selection mode; each action reads the selected positions from mAdapter
     * before the mode ends.
     */
    private val modeCallBack: ActionMode.Callback = object : ActionMode.Callback {
        override fun onCreateActionMode(mode: ActionMode, menu: Menu): Boolean {
            mode.menuInflater.inflate(R.menu.action_menu_image, menu)
            return true
        }

        // Returning false tells the framework the menu did not change.
        override fun onPrepareActionMode(mode: ActionMode, menu: Menu): Boolean {

            return false
        }

        override fun onActionItemClicked(mode: ActionMode, item: MenuItem): Boolean {

            when (item.itemId) {
                // Deletes the selected files straight from the private folder; no DBHandler record
                // is removed here.
                R.id.menu_delete -> try {

                        val binder = mAdapter!!.selectedIds
                        // keyAt(i) yields a grid position, used as an index into `files`, which
                        // must still be the array this adapter was built from.
                        for (i in binder.size() - 1 downTo 0) {
                            files[binder.keyAt(i)].delete()
                        }

                        var rootPath =
                            FileUtils.getExternalFolder(this@LocalPicturesActivity) + File.separator
                        directory = File(
                            rootPath + this@LocalPicturesActivity.getString(R.string.root_directory) + File.separator
                                    + CurrentDir
                        )
                        // After deleting, the folder is listed again and the adapter replaced, so
                        // positions line up with the remaining files.
                        files = directory!!.listFiles()
                        if (files != null) {
                            mAdapter =
                                ImageAdapter(
                                    this@LocalPicturesActivity,
                                    files, IntentType!!
                                )
                            gridView!!.adapter = mAdapter
                        }

                        if (files.size <= 0) {
                            lout_no_files!!.visibility = View.VISIBLE
                        } else {
                            lout_no_files!!.visibility = View.GONE
                        }

                        // Finishing the mode runs onDestroyActionMode, which clears the selection
                        // on the new adapter.
                        mode.finish()
                        setNullToActionMode()
                } catch (e: java.lang.Exception) {
                }


                // Builds one content uri per selected file through FileProvider with the authority
                // packageName + ".provider". getUriForFile throws if no provider with that
                // authority covers the file, and the catch then drops the share.
                R.id.menu_share -> try {
                    val uriList = ArrayList<Uri>()
                    val binder = mAdapter!!.selectedIds
                    for (i in binder.size() - 1 downTo 0) {
                        val uri = FileProvider.getUriForFile(
                            applicationContext,
                            applicationContext.packageName + ".provider",
                            files[binder.keyAt(i)]
                        )
                        uriList.add(uri)
                    }
                    val share_intent = Intent()
                    share_intent.action = Intent.ACTION_SEND_MULTIPLE
                    share_intent.putExtra(
                        Intent.EXTRA_SUBJECT,
                        "Shared from " + getString(R.string.app_name) + " android app."
                    )
                    if (IntentType.equals("image", ignoreCase = true)) share_intent.type =
                        "image/*" else if (IntentType.equals(
                            "video",
                            ignoreCase = true
                        )
                    ) share_intent.type = "video/*" else if (IntentType.equals(
                            "audio",
                            ignoreCase = true
                        )
                    ) share_intent.type = "audio/*" else share_intent.type = "*/*"
                    share_intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uriList)
                    // The send intent is started directly with the list of uris under
                    // EXTRA_STREAM.
                    startActivity(share_intent)
                    mode.finish()
                    setNullToActionMode()
                } catch (e: java.lang.Exception) {
                }
                // Starts the restore task for the selected positions; the copying runs on a
                // background thread while its dialog shows progress, and the mode is ended right
                // away.
                R.id.menu_unhide -> try {

                    if(mAdapter!=null){
                        val binder = mAdapter!!.selectedIds
                        MoveUnhideFileMultiple(binder).execute()

                        mode.finish()
                        setNullToActionMode()
                    }


                } catch (e: java.lang.Exception) {
                }

                else -> {
                    setNullToActionMode()
                    return false
                }
            }
            return true
        }

        // Runs whenever the mode ends, whether from the menu actions, the back button or dropping
        // to zero selections.
        override fun onDestroyActionMode(mode: ActionMode) {
            mAdapter!!.removeSelection()
            setNullToActionMode()
        }
    }


    /**
     * Registered as a field initializer, so registration happens before the activity starts, as
     * the Activity Result API requires. It receives the result of the delete request that
     * MoveHidePhoto makes on API 29 and above, and shows a toast only for RESULT_OK.
     */
    private val launcher: ActivityResultLauncher<IntentSenderRequest> = registerForActivityResult(
        ActivityResultContracts.StartIntentSenderForResult()
    ) {
        if (it.resultCode == RESULT_OK) {

            Toast.makeText(this, "deleted", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Clearing the reference lets the next long press start a new action mode.
     */
    fun setNullToActionMode() {
        if (mActionMode != null) {
            mActionMode = null
        }
    }

    /**
     * Handles two request codes: picker images are hidden by MoveHidePhoto, and a returned
     * document uri is hidden by MoveHideFile_kitkat.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == REQUEST_CODE_PICKER) {
            try {

                if (resultCode == RESULT_OK && data != null) {
                    // The picker returns its images under "selectedImages"; if that extra is
                    // absent, `images` becomes null, the `!!` below throws, and the catch ends
                    // handling.
                    images =
                        data.getParcelableArrayListExtra<Image>("selectedImages")

                    MoveHidePhoto(images!!).execute()
                }
            } catch (e: Exception) {

            }

        } else if (requestCode == REQUEST_CODE_PICKER_FILE) {
            // A RESULT_OK without data, or any other result code, does nothing.
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    try {
                        val treeUri = data.data
                        grantUriPermission(
                            getPackageName(),
                            treeUri,
                            Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                        )

                        // takePersistableUriPermission throws when the grant cannot be persisted;
                        // the catch then skips starting the task.
                        contentResolver.takePersistableUriPermission(
                            treeUri!!,
                            Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                        )


                        MoveHideFile_kitkat().execute(treeUri)
                    } catch (e: Exception) {

                    }
                }

            }
        }
    }

    /**
     * Property initializers run when the activity is constructed, so this list exists before
     * start() reads it, even though it is declared below the code that uses it.
     */
    private var images: ArrayList<Image>? = ArrayList()

    /**
     * Looks up the MediaStore Files row whose data column equals the given path and returns its
     * _ID. If several rows match, the last one wins; if none match, it returns 0. The Audio DATA
     * constant names the same "_data" column as the other media DATA constants.
     */
    fun getFilePathToMediaID(songPath: String, context: Context): Long {
        var id: Long = 0
        val cr: ContentResolver = context.contentResolver
        val uri: Uri = MediaStore.Files.getContentUri("external")
        val selection: String = MediaStore.Audio.Media.DATA + "=?"
        val selectionArgs = arrayOf(songPath)
        val projection = arrayOf(MediaStore.MediaColumns._ID)
        val cursor: Cursor? = cr.query(uri, projection, selection, selectionArgs, null)
        if (cursor != null) {
            while (cursor.moveToNext()) {
                id = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns._ID))
                    .toLong()
            }
        }
        return id
    }

    @SuppressLint("Range")
    fun getRealPathFromURI(contentUri: Uri?): String? {
        var result: String?
        val cursor: Cursor? = contentResolver.query(contentUri!!, null, null, null, null, null)
        result = if (cursor == null) {
            contentUri.path
        } else {
            if (cursor != null && cursor.moveToFirst()) {
                cursor!!.moveToFirst()
                val idx: Int = cursor!!.getColumnIndex(MediaStore.Images.ImageColumns.DATA)
                cursor!!.getString(idx)
            } else {
                contentUri.path
            }
        }
        return result
    }


    @SuppressLint("StaticFieldLeak")
    private inner class MoveHideFile_kitkat : AsyncTask<Uri?, String?, String?>() {



        var dbHandler: DBHandler? = null
        override fun doInBackground(vararg inputUri: Uri?): String? {
            // A FileNotFoundException leaves input null; the `!!` in the copy loop then throws,
            // and that error is logged.
            var input: InputStream? = null
            var path: String? = null
            var file_size: Long = 0
            try {
                val fileUri = inputUri[0]!!
                try {
                    input = contentResolver.openInputStream(fileUri)
                } catch (e: FileNotFoundException) {
                    e.printStackTrace()
                    input = null
                }
                // Same destination folder as the other hide tasks, ending in a separator so a file
                // name can be appended.
                val output_path = FileUtils.getExternalFolder(this@LocalPicturesActivity) +
                        File.separator + getString(R.string.root_directory) +
                        File.separator + CurrentDir + File.separator
                val cursor: Cursor? =
                    contentResolver.query(fileUri, null, null, null, null, null)
                try {
                    // Only the first row of the query is read, for both the name and the size.
                    if (cursor != null && cursor.moveToFirst()) {
                        path = FileUtils.getPath(applicationContext, fileUri)
                        if (path != null) {
                            // Keeps the last path segment, e.g. "/storage/x/a.jpg" becomes
                            // "a.jpg".
                            path = path.substring(path.lastIndexOf("/") + 1)
                        }
                        // The size column is read as a string and parsed; a null value leaves
                        // file_size at 0.
                        val sizeIndex: Int = cursor.getColumnIndex(OpenableColumns.SIZE)
                        if (!cursor.isNull(sizeIndex)) {
                            file_size = cursor.getString(sizeIndex).toLong()
                        }
                    }
                } catch (e: Exception) {
                    // On failure the cursor is closed before the error is rethrown; the outer
                    // catch then ends the task quietly.
                    cursor?.close()
                    throw e
                }
                try {
                    cursor?.close()
                    if (path != null) {

                        try {
                            // dbHandler is set in onPreExecute; if its construction failed, it
                            // stays null and no record is written.
                            if (dbHandler != null) {

                                val data = FileMetaData()
                                Log.e("pathData", "FILE NAME------------------| " + File(path).name)
                                data.name = File(path).name
                                Log.e(
                                    "pathData",
                                    "FILE PATH------------------| " + File(path).parentFile.absolutePath + File.separator
                                )
                                data.pathOFile = File(path).parentFile.absolutePath + File.separator
                                dbHandler!!.addFile(data)

                            }
                        } catch (e: Exception) {

                        }

                        val folder = File(output_path)
                        if (!folder.exists()) {
                            folder.mkdirs()
                        }
                        try {
                            // The destination name comes from FileUtils.freeName for output_path,
                            // so an existing hidden file of the same name is kept.
                            val output = FileOutputStream(output_path + FileUtils.freeName(output_path, path))
                            val buffer = ByteArray(1024)
                            var length: Int
                            var total: Long = 0
                            while (input!!.read(buffer).also { length = it } != -1) {
                                total += length.toLong()
                                // Progress is a whole percent of the reported size. For a
                                // 2048-byte source, 1024 bytes read gives 1024*100/2048 = 50. If
                                // the size column is null, file_size stays 0 and no progress is
                                // shown.
                                if (file_size > 0) publishProgress("" + (total * 100 / file_size).toInt())
                                output.write(buffer, 0, length)
                            }
                            output.flush()
                            output.close()
                            input!!.close()
                            // The source is deleted only after the copy finishes without an
                            // exception; a failed copy leaves the source in place.
                            NewFileUtils.deleteFile(applicationContext, fileUri)
                        } catch (e: FileNotFoundException) {
                            Log.e("tag", "" + e.message)
                        } catch (e: Exception) {
                            Log.e("tag", "" + e.message)
                        }
                    }
                } catch (e: Exception) {
                }
            } catch (e: Exception) {
            }
            return null
        }

        /**
         * Values are whole-percent strings; a parse failure or a null dialog is ignored.
         */
        override fun onProgressUpdate(vararg values: String?) {
            super.onProgressUpdate(*values)
            try {
                pDialog!!.progress = Integer.parseInt(values[0]!!)
            } catch (e: Exception) {
            }
        }

        /**
         * Runs on the main thread before doInBackground: the task's DBHandler is created here,
         * then a non-cancelable 0–100 horizontal dialog replaces pDialog.
         */
        override fun onPreExecute() {
            super.onPreExecute()
            try {
                dbHandler = DBHandler(applicationContext)
            } catch (e: Exception) {

            }
            try {
                pDialog = ProgressDialog(this@LocalPicturesActivity)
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
         * Closes the dialog, then lists the folder again so the newly hidden file appears in the
         * grid.
         */
        override fun onPostExecute(result: String?) {
            super.onPostExecute(result)
            try {
                if (pDialog != null && pDialog!!.isShowing) pDialog!!.dismiss()
            } catch (e: Exception) {
            }
            try {
                val rootPath = FileUtils.getExternalFolder(this@LocalPicturesActivity) + File.separator
                directory = File(
                    rootPath + getString(R.string.root_directory) + File.separator
                            + CurrentDir
                )
                files = directory!!.listFiles()
                if (files != null) {
                    mAdapter = ImageAdapter(this@LocalPicturesActivity, files, IntentType!!)
                    gridView!!.adapter = mAdapter
                }
                if (files.size <= 0) {
                    lout_no_files!!.visibility = View.VISIBLE
                } else {
                    lout_no_files!!.visibility = View.GONE
                }
            } catch (e: Exception) {
            }
        }
    }

    /**
     * Copies each selected hidden file back to the directory recorded when it was hidden, or to a
     * default public folder, then deletes the private copy and triggers a media scan.
     */
    @SuppressLint("StaticFieldLeak")
    private inner class MoveUnhideFileMultiple(var mSelectedItems: SparseBooleanArray) :
        AsyncTask<String?, String?, String?>() {
        var listFilePaths: ArrayList<FileMetaData> =
            ArrayList()
        /**
         * Maps hidden file name to recorded source directory; it is loaded once in init, when the
         * task is constructed on the caller's thread.
         */
        var dataStoreFiles = HashMap<String, String>()
        var dbHandler: DBHandler? = null

        init {
            try {
                dbHandler = DBHandler(applicationContext)
                listFilePaths.clear()
                dataStoreFiles = dbHandler!!.allFilesHashmap
                Log.e("pathData", "dataStoreFiles-----------$dataStoreFiles")
                Log.e("pathData", "dataStoreFiles size-----------" + dataStoreFiles.size)
            } catch (e: Exception) {

            }
        }


        override fun onPreExecute() {
            super.onPreExecute()
            try {
                pDialog = ProgressDialog(this@LocalPicturesActivity)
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

        override fun doInBackground(vararg params: String?): String? {
            try {

                // Walks the selected positions from the highest index down; each position indexes
                // `files` as it was when the task ran.
                for (i in mSelectedItems.size() - 1 downTo 0) {
                    val input_path = files[mSelectedItems.keyAt(i)].absolutePath
                    // Default destination: the public external storage root, plus root_directory
                    // with every "." removed, plus CurrentMainDir. A leading-dot name such as ".x"
                    // becomes "x".
                    var output_path = Environment.getExternalStorageDirectory()
                        .absolutePath + File.separator + getString(R.string.root_directory).replace(
                        ".",
                        ""
                    ) + File.separator + CurrentMainDir + File.separator

                    Log.e("pathData", "files[mSelectedItems.keyAt(i)].getName()-----------" + files[mSelectedItems.keyAt(i)].name)
                    try {
                        // Restore to the original location when it was recorded on hiding
                        if (dataStoreFiles.size > 0 && dataStoreFiles.containsKey(
                                files[mSelectedItems.keyAt(i)].name
                            )
                        ) {
                            output_path = dataStoreFiles[files[mSelectedItems.keyAt(i)].name]!!
                        }
                        Log.e("pathData", "outputPath 1-----------" + output_path)
                    } catch (e: java.lang.Exception) {
                    }
                    // The restored file keeps its hidden name, so a file renamed by freeName at
                    // hide time comes back under that numbered name.
                    val file_name = input_path.substring(input_path.lastIndexOf("/") + 1)
                    val sPath = input_path.substring(0, input_path.lastIndexOf("/") + 1)
                    try {
                        val folder = File(output_path)
                        if (!folder.exists()) {
                            folder.mkdirs()
                        }
                        // For an empty file, read returns -1 at once, so the loop body, and its
                        // division by file_size, never runs.
                        val file_size: Long = files[mSelectedItems.keyAt(i)].length()
                        val input = FileInputStream(sPath + file_name)
                        val output = FileOutputStream(output_path + file_name)
                        val buffer = ByteArray(1024)
                        var length: Int
                        var total: Long = 0
                        while (input.read(buffer).also { length = it } != -1) {
                            total += length.toLong()
                            // Progress restarts for each file: with three selected files, the bar
                            // goes from 0 to 100 three times.
                            publishProgress("" + (total * 100 / file_size).toInt())
                            output.write(buffer, 0, length)
                        }
                        output.flush()
                        output.close()
                        input.close()

                        // The private copy is deleted only after the copy and close succeed.
                        File(sPath + file_name).delete()
                        try {
                            FileUtils.deleteCache(this@LocalPicturesActivity)
                        } catch (e: Exception) {
                        }
                        // Asks the media scanner to index the restored file, then also passes the
                        // same path to CloudUtil.refreshGallery.
                        sendBroadcast(
                            Intent(
                                Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                                Uri.fromFile(File(output_path + file_name))
                            )
                        )

                        try {
                            val filePath = output_path + file_name
                            CloudUtil.refreshGallery(
                                filePath, applicationContext
                            )
                        } catch (e: Exception) {
                        }

                    } catch (e: FileNotFoundException) {
                        Log.e("tag", e.message!!)
                    } catch (e: Exception) {
                        Log.e("tag", e.message!!)
                    }
                }
            } catch (e: Exception) {
            }
            return null
        }

        override fun onProgressUpdate(vararg values: String?) {
            super.onProgressUpdate(*values)
            try {
                pDialog!!.progress = Integer.parseInt(values[0]!!)
            } catch (e: Exception) {
            }
        }

        /**
         * Lists the folder again so the restored files leave the grid, and shows the empty-state
         * layout when none remain.
         */
        override fun onPostExecute(result: String?) {
            super.onPostExecute(result)
            try {
                if (pDialog != null && pDialog!!.isShowing) pDialog!!.dismiss()
            } catch (e: Exception) {
            }
            try {
                val rootPath = FileUtils.getExternalFolder(this@LocalPicturesActivity) + File.separator
                directory = File(
                    rootPath + getString(R.string.root_directory) + File.separator
                            + CurrentDir
                )
                files = directory!!.listFiles()
                if (files != null) {
                    mAdapter = ImageAdapter(this@LocalPicturesActivity, files, IntentType!!)
                    gridView!!.adapter = mAdapter
                }
                if (files.size <= 0) {
                    lout_no_files!!.visibility = View.VISIBLE
                } else {
                    lout_no_files!!.visibility = View.GONE
                }
            } catch (e: Exception) {
            }
        }
    }

    /**
     * Hides one file given by its full path as the first execute parameter, recording the hidden
     * name and source directory first.
     */
    @SuppressLint("StaticFieldLeak")
    inner class MoveHideFile : AsyncTask<String?, String?, String?>() {
        var dbHandler: DBHandler? = null

        override fun onPreExecute() {
            super.onPreExecute()
            dbHandler = DBHandler(applicationContext)
            try {
                pDialog = ProgressDialog(this@LocalPicturesActivity)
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

        override fun doInBackground(vararg params: String?): String? {
            try {
                // Expects a full path such as "/sdcard/DCIM/a.jpg"; a missing parameter makes the
                // `!!` below throw, and the outer catch ends the task.
                val input_path = params[0]
                val output_path = FileUtils.getExternalFolder(this@LocalPicturesActivity) +
                        File.separator + getString(R.string.root_directory) +
                        File.separator + CurrentDir + File.separator
                // Splits at the last "/": "/sdcard/DCIM/a.jpg" gives file_name "a.jpg" and sPath
                // "/sdcard/DCIM/". With no "/", lastIndexOf returns -1, so the whole string is the
                // name and sPath is "".
                val file_name = input_path!!.substring(input_path.lastIndexOf("/") + 1)
                val sPath = input_path.substring(0, input_path.lastIndexOf("/") + 1)
                // A name that a hidden file has already is numbered, so that none is overwritten.
                val hiddenName = FileUtils.freeName(output_path, file_name)

                //Data Insert
                if (dbHandler != null) {

                    val data = FileMetaData()
                    Log.e("pathData", "FILE NAME------------------| " + hiddenName)
                    data.name = hiddenName

                    Log.e("pathData", "FILE PATH------------------| " + sPath)
                    data.pathOFile = sPath
                    dbHandler!!.addFile(data)
                }

                try {
                    val folder = File(output_path)
                    if (!folder.exists()) {
                        folder.mkdirs()
                    }
                    val file_size: Long = File(params[0]).length()
                    val input = FileInputStream(sPath + file_name)
                    val output = FileOutputStream(output_path + hiddenName)
                    val buffer = ByteArray(1024)
                    var length: Int
                    var total: Long = 0
                    while (input.read(buffer).also { length = it } != -1) {
                        total += length.toLong()
                        publishProgress("" + (total * 100 / file_size).toInt())
                        output.write(buffer, 0, length)
                    }
                    output.flush()
                    output.close()
                    input.close()
                    // The source is deleted through NewFileUtils by file uri, only after the copy
                    // completes.
                    NewFileUtils.deleteFile(applicationContext, Uri.fromFile(File(sPath + file_name)))
                } catch (e: FileNotFoundException) {
                    Log.e("tag", e.message!!)
                } catch (e: Exception) {
                    Log.e("tag", e.message!!)
                }
            } catch (e: Exception) {
            }
            return null
        }

        override fun onProgressUpdate(vararg values: String?) {
            super.onProgressUpdate(*values)
            try {
                pDialog!!.progress = Integer.parseInt(values[0]!!)
            } catch (e: Exception) {
            }
        }

        /**
         * Relists the folder and rebuilds the adapter, the same refresh the other tasks perform.
         */
        override fun onPostExecute(result: String?) {
            super.onPostExecute(result)
            try {
                if (pDialog != null && pDialog!!.isShowing) pDialog!!.dismiss()
            } catch (e: Exception) {
            }
            try {
                val rootPath = FileUtils.getExternalFolder(this@LocalPicturesActivity) + File.separator
                directory = File(
                    rootPath + getString(R.string.root_directory) + File.separator
                            + CurrentDir
                )
                files = directory!!.listFiles()
                if (files != null) {
                    mAdapter = ImageAdapter(this@LocalPicturesActivity, files, IntentType!!)
                    gridView!!.adapter = mAdapter
                }
                if (files.size <= 0) {
                    lout_no_files!!.visibility = View.VISIBLE
                } else {
                    lout_no_files!!.visibility = View.GONE
                }
            } catch (e: Exception) {
            }
        }
    }

    /**
     * Hides each image returned by the picker: it records the hidden name and source directory,
     * copies the image under a free name, then deletes the source through MediaStore on API 29 and
     * above or by file uri below that.
     */
    @SuppressLint("StaticFieldLeak")
    private inner class MoveHidePhoto(images: ArrayList<Image>) :
        AsyncTask<String?, String?, String?>() {
        /**
         * In the call from onActivityResult the argument is the activity's own `images` list, so
         * this field and `images` refer to the same list.
         */
        private var _images: ArrayList<Image>
        var dbHandler: DBHandler? = null

        override fun onPreExecute() {
            super.onPreExecute()
            try {
                pDialog = ProgressDialog(this@LocalPicturesActivity)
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


        override fun doInBackground(vararg params: String?): String? {

            try {
                // Each image has its own try; an exception outside the inner copy block, such as a
                // null path, breaks the loop and leaves the remaining images unprocessed.
                for (i in 0 until _images.size) {
                    var input_path = ""
                    var output_path = ""
                    var file_name = ""
                    var sPath = ""
                    try {
                        input_path = _images[i].path!!
                        output_path = FileUtils.getExternalFolder(this@LocalPicturesActivity) +
                                File.separator + getString(R.string.root_directory) +
                                File.separator + CurrentDir + File.separator
                        // A name that a hidden file has already is numbered, so that none is overwritten.
                        val hiddenName = FileUtils.freeName(output_path, File(input_path).name)

                        // Remember where the file came from
                        try {
                            // Stores the hidden name with the parent directory plus a separator,
                            // e.g. "/storage/emulated/0/DCIM/"; MoveUnhideFileMultiple later looks
                            // up the destination by that hidden name.
                            if (dbHandler != null) {

                                val data = FileMetaData()
                                Log.e(
                                    "pathData",
                                    "FILE NAME------------------| " + File(input_path).name
                                )
                                data.name = hiddenName
                                Log.e(
                                    "pathData",
                                    "FILE PATH------------------| " + File(input_path).parentFile.absolutePath + File.separator
                                )
                                data.pathOFile =
                                    File(input_path).parentFile.absolutePath + File.separator
                                dbHandler!!.addFile(data)
                            }

                        } catch (e: Exception) {

                        }
                        Log.e("pathData", "OUTPUT PATH-----------------| " + output_path)
                        file_name = input_path.substring(input_path.lastIndexOf("/") + 1)
                        sPath = input_path.substring(0, input_path.lastIndexOf("/") + 1)

                        try {
                            val folder = File(output_path)
                            if (!folder.exists()) {
                                folder.mkdirs()
                            }
                            // Size of the source file, used as the 100 percent mark for this
                            // image's progress.
                            val file_size: Long = File(_images[i].path).length()
                            val input = FileInputStream(sPath + file_name)
                            val output = FileOutputStream(output_path + hiddenName)
                            val buffer = ByteArray(1024)
                            var length: Int
                            var total: Long = 0
                            while (input.read(buffer).also { length = it } != -1) {
                                total += length.toLong()
                                publishProgress("" + (total * 100 / file_size).toInt())
                                output.write(buffer, 0, length)
                            }
                            output.flush()
                            output.close()
                            input.close()


                            filename = sPath + file_name
                            // Finds the MediaStore id for the source path and appends it to the
                            // external Images collection uri; an unmatched path gives id 0.
                            val id = getFilePathToMediaID(
                                File(sPath + file_name).absolutePath,
                                this@LocalPicturesActivity
                            )
                            val uri = ContentUris.withAppendedId(
                                MediaStore.Images.Media.getContentUri(
                                    "external"
                                ), id
                            )
                            // On API 29 and above, the content uri and the launcher are handed to
                            // AndroidXI, and any result reaching the launcher shows the toast;
                            // below that, the file is deleted by file uri.
                            if (Build.VERSION.SDK_INT >= 29) {
                                Log.e("pathData","Deletion File ######--------from storage---------------------------------| "+uri)

                                AndroidXI.getInstance().with(this@LocalPicturesActivity)
                                    .delete(launcher, uri)
                            } else {

                                NewFileUtils.deleteFile(
                                    applicationContext,
                                    Uri.fromFile(File(sPath + file_name))
                                )
                            }

                            Log.e("pathData","Deletion File ######-----------------------------------------| "+sPath + file_name)
                            Log.e("pathData","Deletion File @@@@@@------------------------------------| "+sPath)
                        } catch (e: FileNotFoundException) {
                            Log.e("tag", e.message!!)
                        } catch (e: Exception) {
                            Log.e("tag", e.message!!)
                        }
                    } catch (e: java.lang.Exception) {
                        // Stops the whole loop, so later images in the list are not hidden.
                        break
                    }
                }
            } catch (e: java.lang.Exception) {
            }
            return null
        }

        override fun onProgressUpdate(vararg values: String?) {
            super.onProgressUpdate(*values)
            try {
                pDialog!!.progress = Integer.parseInt(values[0]!!)
            } catch (e: Exception) {
            }
        }

        /**
         * Empties the picked list so the next picker opens with no preselection, then relists the
         * folder.
         */
        override fun onPostExecute(result: String?) {
            super.onPostExecute(result)
            try {
                if (pDialog != null && pDialog!!.isShowing) pDialog!!.dismiss()
            } catch (e: Exception) {
            }
            try {
                _images.clear()
                images!!.clear()
                val rootPath = FileUtils.getExternalFolder(this@LocalPicturesActivity) + File.separator
                directory = File(
                    rootPath + getString(R.string.root_directory) + File.separator
                            + CurrentDir
                )
                files = directory!!.listFiles()
                if (files != null) {
                    mAdapter = ImageAdapter(this@LocalPicturesActivity, files, IntentType!!)
                    gridView!!.adapter = mAdapter
                }
                if (files.size <= 0) {
                    lout_no_files!!.visibility = View.VISIBLE
                } else {
                    lout_no_files!!.visibility = View.GONE
                }
            } catch (e: Exception) {
            }
        }

        /**
         * Runs at construction, after the property initializers above; the DBHandler is created on
         * the calling thread, which is the main thread when called from onActivityResult.
         */
        init {
            _images = images
            dbHandler = DBHandler(applicationContext)
        }
    }
}
