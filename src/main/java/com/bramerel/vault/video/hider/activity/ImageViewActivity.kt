/*
 * Shows the images of one folder under the app's external root in a full-screen swipeable pager,
 * and lets the user share, delete or unhide the image on screen. onCreate lists the folder into
 * `files` and builds a Drive client from the account name saved in preferences. For the cloud
 * folder it also takes a `DriveFilesPictures` list from the intent and reverses it. Delete and
 * unhide run as AsyncTask inner classes that share `pDialog`, and all of them index by
 * `mCurrentPosition`. The local delete, the cloud delete and the local unhide then relist the
 * folder, rebuild the adapter at that index, and close the screen when the folder is empty.
 */
package com.bramerel.vault.video.hider.activity

import android.annotation.SuppressLint
import android.app.ProgressDialog
import android.content.ActivityNotFoundException
import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Color
import android.net.Uri
import android.os.AsyncTask
import android.os.Bundle
import android.os.Environment
import android.preference.PreferenceManager
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.WindowManager
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.FileProvider
import androidx.viewpager.widget.ViewPager

import com.google.api.client.extensions.android.http.AndroidHttp
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential
import com.google.api.client.json.jackson2.JacksonFactory
import com.google.api.client.util.ExponentialBackOff
import com.google.api.services.drive.Drive
import com.google.api.services.drive.DriveScopes
import com.bramerel.vault.video.hider.R
import com.bramerel.vault.video.hider.adapter.ImageViewAdapter
import com.bramerel.vault.video.hider.database.DBHandler
import com.bramerel.vault.video.hider.fragment.PhonePicturesFragment
import com.bramerel.vault.video.hider.model.DriveFilesPictures
import com.bramerel.vault.video.hider.model.FileMetaData
import com.bramerel.vault.video.hider.utils.CloudUtil
import com.bramerel.vault.video.hider.utils.FileUtils
import com.bramerel.vault.video.hider.utils.NetworkUtility

import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.util.ArrayList
import java.util.HashMap

/**
 * Holds the state that the menu handlers and the task classes share. `files[mCurrentPosition]` is
 * the image on screen, `dataCloud` carries the matching Drive metadata in the cloud folder, and
 * `pDialog` is reassigned by whichever task starts.
 */
class ImageViewActivity : AppCompatActivity() {
    /**
     * Zero-based index of the shown page. It starts from the "CurrentPosition" extra, follows
     * onPageSelected, and indexes both `files` and `dataCloud`; the toolbar shows it plus one.
     */
    var mCurrentPosition: Int = 0
    var toolbar: Toolbar? = null
    /**
     * Listing of `directory`, set in onCreate before any handler reads it and replaced after each
     * delete or unhide so the pager matches the folder again.
     */
    lateinit var files: Array<File>
    var mViewPager: ViewPager? = null
    var adapter: ImageViewAdapter? = null
    var directory: File? = null
    /**
     * Folder name from the "directory" extra. Comparing it with the image_directory_cloud string
     * picks the cloud branch in onCreate, in delete and in unhide.
     */
    var CurrentDir: String? = null
    var prefs: SharedPreferences? = null

    var edit: SharedPreferences.Editor? = null
    /**
     * The credential and `mService` exist so that DeleteSinglePictures can remove the file from
     * Drive.
     */
    var mCredential: GoogleAccountCredential? = null
    var mService: Drive? = null
    /**
     * Drive metadata for the cloud folder's pictures. onCreate replaces it from the intent, and a
     * cloud delete removes the deleted entry from it.
     */
    var dataCloud: ArrayList<DriveFilesPictures>? = java.util.ArrayList()
    /**
     * Shared by all three tasks, each of which creates a new dialog here in onPreExecute and
     * dismisses it in onPostExecute.
     */
    var pDialog: ProgressDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        // requestWindowFeature has to come before setContentView, so the no-title and fullscreen
        // flags are applied ahead of super.onCreate and the layout.
        requestWindowFeature(android.view.Window.FEATURE_NO_TITLE)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_image_view)
        prefs = PreferenceManager.getDefaultSharedPreferences(this)
        edit = prefs!!.edit()

        // Uses the account saved under the "CloudEmail" preference with the companion SCOPES, and
        // retries with exponential backoff.
        mCredential = GoogleAccountCredential.usingOAuth2(
            this, SCOPES.toMutableList()
        ).setSelectedAccountName(prefs!!.getString("CloudEmail", ""))
            .setBackOff(ExponentialBackOff())
        Log.e("migrateError", "mCredential----------------------22 | $mCredential")

        val transport = AndroidHttp.newCompatibleTransport()
        val jsonFactory = JacksonFactory.getDefaultInstance()
        // The Drive client's root URL comes from CloudUtil instead of the library default.
        mService = Drive.Builder(transport, jsonFactory, mCredential).setRootUrl(CloudUtil.driveRootUrl())
            .setApplicationName(resources.getString(R.string.app_name))
            .build()

        toolbar = findViewById(R.id.toolbar)
        toolbar!!.setTitleTextColor(Color.BLACK)
        setSupportActionBar(toolbar)
        supportActionBar!!.setHomeButtonEnabled(true)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setHomeAsUpIndicator(R.drawable.ic_arrow_back_white_24dp)
        CurrentDir = intent.getStringExtra("directory")
        Log.e("CurrentDirForImages", "-------------- $CurrentDir")
        mCurrentPosition = intent.getIntExtra("CurrentPosition", 0)
        // The folder is external folder, then root_directory, then CurrentDir, joined by
        // separators. For example, "/ext", "root" and "pics" give "/ext/root/pics".
        directory = File(
            FileUtils.getExternalFolder(this)
                    + File.separator + getString(R.string.root_directory)
                    + File.separator + CurrentDir
        )
        files = directory!!.listFiles()

        // In the cloud folder the list is reversed in place before the pager is built, so lookups
        // by page index read it from the end of the caller's order.
        if (CurrentDir == getString(R.string.image_directory_cloud)) {
            dataCloud = intent.getSerializableExtra("dataFile") as ArrayList<DriveFilesPictures>?
            Log.e("CurrentDirForImages", "dataCloud 1-------------- $dataCloud")
            if (dataCloud != null && dataCloud!!.size > 0)
                Log.e("CurrentDirForImages", "dataCloud.size() 1-------------- ${dataCloud!!.size}")
            Log.e(
                "CurrentDirForImages",
                "dataCloud.size() mCurrentPosition-------------- $mCurrentPosition"
            )
            dataCloud!!.reverse()
        }
        // The counter shows the position plus one over the file count, so index 2 of 10 files
        // reads "3/10".
        supportActionBar!!.title =
            (mCurrentPosition + 1).toString() + "/" + files.size
        mViewPager = findViewById(R.id.pager)
        // The adapter gets the current `files` array, and the pager opens on the requested index.
        adapter = ImageViewAdapter(this, files)
        mViewPager!!.adapter = adapter
        mViewPager!!.currentItem = mCurrentPosition
        mViewPager!!.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageScrollStateChanged(state: Int) {
            }

            // Keeps `mCurrentPosition` in step with swipes so that the share, delete and unhide
            // handlers act on the visible image.
            override fun onPageSelected(position: Int) {
                mCurrentPosition = position

                toolbar!!.title = (mCurrentPosition + 1).toString() + "/" + files.size
                Log.e("finalPostionChanged", "----------------| $mCurrentPosition")

            }
        })
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.action_menu_image, menu)
        return true
    }

    /**
     * Share is handled before the `when` block. Any exception thrown inside the `when` falls back
     * to the default handling in super.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.menu_share) {
            try {
                // The FileProvider authority is the package name plus ".provider", which must
                // match a provider in the manifest. getUriForFile throws for files outside that
                // provider's configured paths, and then this handler returns false.
                val uri = FileProvider.getUriForFile(applicationContext,
                    applicationContext.packageName + ".provider", files[mCurrentPosition])
                val intent = Intent()
                intent.action = Intent.ACTION_SEND
                intent.type = contentResolver.getType(uri)
                intent.putExtra(Intent.EXTRA_STREAM, uri)
                // When no app accepts ACTION_SEND, the user gets a toast and the item still counts
                // as handled.
                try {
                    startActivity(intent)
                } catch (exe: ActivityNotFoundException) {
                    Toast.makeText(
                        this,
                        "No application found to open this file.",
                        Toast.LENGTH_LONG
                    ).show()
                }
                return true
            } catch (e: Exception) {
                return false

            }
        }
        try {

            when (item.itemId) {
                android.R.id.home -> {
                    finish()
                    return true
                }
                R.id.menu_delete -> {
                    // A cloud delete asks for confirmation and then needs a network connection.
                    // The inner try block only logs the selected entry, and the task is handed the
                    // entry at the pager's current item.
                    if (CurrentDir == getString(R.string.image_directory_cloud)) {
                        val alertDialog = AlertDialog.Builder(
                            this,
                            android.R.style.Theme_Material_Light_Dialog_NoActionBar
                        ).create()
                        alertDialog.setTitle("Delete")
                        alertDialog.setMessage("Are you sure you want to delete selected cloud Pictures ?")
                        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "DELETE") { dialog, which ->
                            dialog.dismiss()

                            if (!NetworkUtility.isNetworkAvailable(this)) {
                                Toast.makeText(
                                    this,
                                    "Check your internet connection!",
                                    Toast.LENGTH_SHORT
                                )
                                    .show()
                            } else {

                                Log.e("crashes", "position--------| $mCurrentPosition")
                                try {
                                    Log.e("crashes", "positionDelete--------| ${mViewPager!!.currentItem}")
                                    if (dataCloud != null
                                        && dataCloud!!.size > 0
                                    ) {
                                        Log.e("crashes", "dataCloud--------| $dataCloud")
                                        val fileId = dataCloud!![mCurrentPosition].fileId
                                        val filePath = dataCloud!![mCurrentPosition].filePath!!
                                        Log.e(
                                            "crashes",
                                            "id---------------| $fileId"
                                        )
                                        Log.e(
                                            "crashes",
                                            "Path-------------| $filePath"
                                        )
                                    }
                                }catch (e:Exception){

                                }
                                    // After a swipe, `mViewPager.currentItem` equals
                                    // `mCurrentPosition`, because onPageSelected keeps the two in
                                    // step.
                                    DeleteSinglePictures(dataCloud!![mViewPager!!.currentItem]).execute()



                            }
                        }

                        alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "CANCEL") { dialog, which ->
                            dialog.dismiss()
                        }
                        alertDialog.show()
                    } else {

                        // A local delete removes the file, relists the folder and rebuilds the
                        // adapter in place. For example, deleting index 1 of 5 files leaves 4
                        // files with the title "2/4", and the pager stays at index 1.
                        try {
                            val file = files[mCurrentPosition]
                            file.delete()
                            directory =
                                File(
                                    FileUtils.getExternalFolder(this) + File.separator
                                            + getString(R.string.root_directory) + File.separator + CurrentDir
                                )
                            files = directory!!.listFiles()
                            if (files.isNotEmpty()) {
                                toolbar!!.title = (mCurrentPosition + 1).toString() + "/" + files.size
                                // Old page views are cleared before the new adapter is attached,
                                // so no stale page from the previous array remains.
                                mViewPager!!.removeAllViews()
                                adapter = ImageViewAdapter(this, files)
                                mViewPager!!.adapter = adapter
                                mViewPager!!.currentItem = mCurrentPosition
                            } else finish()
                        }catch (e:Exception){

                        }


                    }
                    return true
                }
                R.id.menu_unhide -> {


                    // In the cloud folder the picture is copied out and the source stays;
                    // elsewhere the source is deleted after the copy. In both cases the absolute
                    // path is the task's single parameter.
                    if (CurrentDir == getString(R.string.image_directory_cloud)) {

                        MoveUnhideCloudFile().execute(files[mCurrentPosition].absolutePath)
                    } else {

                        MoveUnhideFile().execute(files[mCurrentPosition].absolutePath)
                    }
                    return true
                }
                else -> return super.onOptionsItemSelected(item)
            }
        }catch (e:Exception){

            return super.onOptionsItemSelected(item)
        }
    }


    /**
     * Deletes one cloud picture in two steps: first the local file at the entry's filePath, then
     * the Drive file by fileId. It returns "Done" or "failed", but onPostExecute refreshes the
     * screen either way.
     */
    @SuppressLint("StaticFieldLeak")
    private inner class DeleteSinglePictures(var objectDelete: DriveFilesPictures?) :
        AsyncTask<String, String, String>() {


        override fun onPreExecute() {
            super.onPreExecute()
            try {
                // No progress is published, so the dialog only shows the picture's filename while
                // the task runs.
                pDialog = ProgressDialog(this@ImageViewActivity)
                pDialog!!.isIndeterminate = false
                pDialog!!.setCancelable(false)
                pDialog!!.setMessage("Deleting ${objectDelete!!.filename}")
                pDialog!!.show()
            }catch (e:Exception){

            }

        }
        override fun onProgressUpdate(vararg values: String) {
            super.onProgressUpdate(*values)


        }
        /**
         * A failure deleting the local copy is only logged, so the Drive deletion is still
         * attempted.
         */
        override fun doInBackground(vararg params: String?): String {

            try {

                if(File(objectDelete!!.filePath!!).exists()){


                    File(objectDelete!!.filePath!!).delete()
                }


            } catch (e: Exception) {
                Log.e("Error: ", e.message!!)
                Log.e("download", "FILE Exceptions-------------- " + e.message!!)
            }
            try {

                // The Drive delete request runs synchronously on the background thread. An
                // IOException from it, such as a network or authorization error, yields "failed".
                mService!!.files().delete(objectDelete!!.fileId).execute()
                return "Done"
            } catch (i: IOException) {
                Log.e("Error: ", i.message!!)
                Log.e("download", "FILE Exceptions-------------- " + i.message!!)
                return "failed"
            }

        }

        /**
         * Dismisses the dialog and lets the phone pictures fragment reload. It then drops the
         * entry from `dataCloud` and runs the same relist-and-rebuild as the local delete.
         */
        override fun onPostExecute(result: String) {
            super.onPostExecute(result)

            try {
                if(pDialog!=null) {
                    if(pDialog!!.isShowing)
                        pDialog!!.dismiss()
                }
            }catch (e:java.lang.Exception){

            }
            try {
                // Calls processAgain on the fragment instance held in
                // PhonePicturesFragment.reference, but only when one is set.
                if(PhonePicturesFragment.reference!=null)
                    PhonePicturesFragment.reference!!.processAgain()
            }catch (e:Exception){

            }

            try {
                // The entries follow the files, which no longer hold the deleted one.
                dataCloud?.remove(objectDelete)
                directory =
                    File(
                        FileUtils.getExternalFolder(this@ImageViewActivity) + File.separator
                                + getString(R.string.root_directory) + File.separator + CurrentDir
                    )
                files = directory!!.listFiles()
                if (files.isNotEmpty()) {
                    toolbar!!.title = (mCurrentPosition + 1).toString() + "/" + files.size
                    mViewPager!!.removeAllViews()
                    adapter = ImageViewAdapter(this@ImageViewActivity, files)
                    mViewPager!!.adapter = adapter
                    mViewPager!!.currentItem = mCurrentPosition
                } else finish()
            }catch (e:Exception){

            }
        }
    }
    /**
     * Moves a hidden local image out of the vault. It copies the file in 1 KB chunks while
     * publishing the percent done, deletes the source, announces the new file to the media
     * scanner, and the UI-thread side then refreshes the pager.
     */
    @SuppressLint("StaticFieldLeak")
    private inner class MoveUnhideFile : AsyncTask<String, String, String>() {

        var listFilePaths: ArrayList<FileMetaData> =
            java.util.ArrayList()
        var dbHandler: DBHandler? = null
        /**
         * Maps file names to output paths, loaded from DBHandler.allFilesHashmap. When a name is
         * present, its stored path replaces the default destination.
         */
        var dataStoreFiles = HashMap<String, String>()
        override fun onPreExecute() {
            super.onPreExecute()

            try {
                // onPreExecute runs before doInBackground, so the map is filled from the database
                // by the time the background lookup reads it.
                dbHandler = DBHandler(applicationContext)
                listFilePaths.clear()
                dataStoreFiles = dbHandler!!.allFilesHashmap
                Log.e("pathData", "dataStoreFiles-----------$dataStoreFiles")
                Log.e("pathData", "dataStoreFiles size-----------${dataStoreFiles.size}")
            }catch (e:Exception){

            }

            try {

                // A horizontal bar from 0 to 100 matches the whole percent values that
                // doInBackground publishes.
                pDialog = ProgressDialog(this@ImageViewActivity)
                pDialog!!.isIndeterminate = false
                pDialog!!.max = 100
                pDialog!!.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL)
                pDialog!!.setCancelable(false)
                pDialog!!.setTitle("Unhide image")
                pDialog!!.setMessage("Unhiding image. Please wait...")
                pDialog!!.show()
            }catch (e:Exception){

            }

        }


        override fun doInBackground(vararg params: String): String? {

            try {

                try {
                    val paths = params[0]

                    // The default destination is external storage, then root_directory with every
                    // dot removed, then image_directory, ending with a separator. For example, a
                    // root name ".abc" becomes "abc".
                    var outputPath =
                        (Environment.getExternalStorageDirectory().absolutePath + File.separator + getString(R.string.root_directory).replace(
                            ".",
                            ""
                        ) + File.separator + getString(R.string.image_directory)) + File.separator
                    Log.e("pathData", "files[mSelectedItems.keyAt(i)].getName()-----------" + File(paths).name)
                    try {
                        // The stored path is concatenated directly with imageName, so it has to
                        // end with a separator to name a file inside that folder.
                        if (dataStoreFiles.size > 0 && dataStoreFiles.containsKey(File(paths).name)) {



                            outputPath = dataStoreFiles.getValue(File(paths).name)
                        }
                        Log.e("pathData", "outputPath 1-----------$outputPath")
                    }catch (e:Exception){

                    }
                    // Splits at the last "/". For "/a/b/c.jpg", imageName is "c.jpg" and
                    // `filename` is "/a/b/", so `filename + imageName` rebuilds the source path.
                    val imageName =  paths.substring(paths.lastIndexOf("/") + 1)
                    Log.e("pathData","outputPath 1-----------" + outputPath + imageName)
                    val filename = paths.substring(0, paths.lastIndexOf("/") + 1)
                    try {
                        //create output directory if it doesn't exist
                        val dir = File(outputPath)
                        if (!dir.exists()) {
                            dir.mkdirs()
                        }
                        val inputFile = File(params[0])
                        // The file length is the divisor for the percent. For example, 2048 of
                        // 8192 bytes read gives 25. An empty file makes the first read return -1,
                        // so the loop never divides.
                        val fileSize = inputFile.length()

                        val `in` = FileInputStream(filename + imageName)
                        val out = FileOutputStream(outputPath + imageName)

                        val buf = ByteArray(1024)
                        var len: Int
                        var total: Long = 0
                        var poin: Int
                        // Each 1024-byte chunk reports progress before it is written, as a string
                        // that onProgressUpdate parses back to an Int.
                        while (`in`.read(buf).also { len = it } != -1) {
                            total = total+len
                             poin =((total*100)/fileSize).toInt()
                            publishProgress(""+poin)

                            out.write(buf, 0, len)
                        }
                        `in`.close()
                        out.flush()
                        out.close()
                        // The source is deleted only after both streams are closed. Any exception
                        // during the copy returns null first, so the original file is left in
                        // place.
                        File(filename + imageName).delete()
                    } catch (e: Exception) {
                        Log.e("tag", e.message!!)
                        return null
                    }

                    try {
                        FileUtils.deleteCache(this@ImageViewActivity)
                    }catch (e:Exception){

                    }

                    try {
                        // The scan broadcast and CloudUtil.refreshGallery both get the new path.
                        // If the broadcast throws, the task returns null and refreshGallery is
                        // skipped.
                        this@ImageViewActivity.sendBroadcast(
                                Intent(
                                        Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                                        Uri.fromFile(File(outputPath + imageName))
                                )
                        )
                    } catch (e: Exception) {

                        Log.e("tag", e.message!!)
                        return null
                    }

                    CloudUtil.refreshGallery(outputPath + imageName, applicationContext)



                } catch (e: Exception) {

                }

            } catch (e: Exception) {

            }


            // The result is always null here, and onPostExecute does not read it.
            return null
        }

        override fun onProgressUpdate(vararg values: String?) {
            super.onProgressUpdate(*values)
            try {
                // Parse failures and a missing dialog are ignored, so the progress display never
                // stops the copy.
                pDialog!!.setProgress(values[0]!!.toInt())
            }catch (e:Exception){

            }
        }

        /**
         * Because the source was removed, relisting drops the unhidden image, and the pager
         * rebuilds at the same index or closes when the folder is empty.
         */
        override fun onPostExecute(s: String?) {
            super.onPostExecute(s)


            try {
                if(pDialog!=null) {
                    if(pDialog!!.isShowing)
                        pDialog!!.dismiss()
                }
            }catch (e:java.lang.Exception){

            }

            try {
                directory =
                    File(
                        FileUtils.getExternalFolder(this@ImageViewActivity) + File.separator
                                + getString(R.string.root_directory) + File.separator + CurrentDir
                    )
                files = directory!!.listFiles()
                if (files.isNotEmpty()) {
                    toolbar!!.title = (mCurrentPosition + 1).toString() + "/" + files.size
                    mViewPager!!.removeAllViews()
                    adapter = ImageViewAdapter(this@ImageViewActivity, files)
                    mViewPager!!.adapter = adapter
                    mViewPager!!.currentItem = mCurrentPosition
                } else finish()
            }catch (e:Exception){

            }

        }
    }
    /**
     * The same copy as MoveUnhideFile, but the default destination is image_directory_cloud and
     * the source file is kept. It returns "Done" after the copy so that onPostExecute can show a
     * toast, and the pager is left as it is.
     */
    @SuppressLint("StaticFieldLeak")
    private inner class MoveUnhideCloudFile : AsyncTask<String, String, String>() {

        var listFilePaths: ArrayList<FileMetaData> =
            java.util.ArrayList()
        var dbHandler: DBHandler? = null
        var dataStoreFiles = HashMap<String, String>()
        override fun onPreExecute() {
            super.onPreExecute()
            try {
                dbHandler = DBHandler(applicationContext)
                listFilePaths.clear()
                dataStoreFiles = dbHandler!!.allFilesHashmap
                Log.e("pathData", "dataStoreFiles-----------$dataStoreFiles")
                Log.e("pathData", "dataStoreFiles size-----------${dataStoreFiles.size}")
            }catch (e:Exception){

            }

            try {

                pDialog = ProgressDialog(this@ImageViewActivity)
                pDialog!!.isIndeterminate = false
                pDialog!!.max = 100
                pDialog!!.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL)
                pDialog!!.setCancelable(false)
                pDialog!!.setMessage("Unhiding image. Please wait...")
                pDialog!!.show()
            }catch (e:Exception){

            }

        }

        override fun onProgressUpdate(vararg values: String?) {
            super.onProgressUpdate(*values)
            try {
                pDialog!!.setProgress(values[0]!!.toInt())
            }catch (e:Exception){

            }
        }


        override fun doInBackground(vararg params: String): String? {

            try {
                try {

                    val paths = params[0]
                    // The default destination follows the same rule as the local unhide:
                    // root_directory without dots, then the cloud image folder, then a trailing
                    // separator.
                    var outputPath = (Environment.getExternalStorageDirectory().absolutePath + File.separator + getString(R.string.root_directory).replace(
                        ".",
                        ""
                    ) + File.separator + getString(R.string.image_directory_cloud)) + File.separator
                    Log.e("pathData","files[mSelectedItems.keyAt(i)].getName()-----------" + File(paths).name)
                    try {
                        if (dataStoreFiles.size > 0 && dataStoreFiles.containsKey(File(paths).name)) {


                            outputPath = dataStoreFiles.getValue(File(paths).name)
                        }
                        Log.e("pathData", "outputPath 1-----------$outputPath")
                    }catch (e:Exception){

                    }

                    val imageName = paths.substring(paths.lastIndexOf("/") + 1)
                    val filename = paths.substring(0, paths.lastIndexOf("/") + 1)
                    try {
                        //create output directory if it doesn't exist
                        val dir = File(outputPath)
                        if (!dir.exists()) {
                            dir.mkdirs()
                        }
                        val inputFile = File(params[0])
                        val fileSize = inputFile.length()

                        val `in` = FileInputStream(filename + imageName)
                        val out = FileOutputStream(outputPath + imageName)

                        val buf = ByteArray(1024)
                        var len: Int
                        var total: Long = 0
                        var poin: Int
                        while (`in`.read(buf).also { len = it } != -1) {
                            total = total+len
                            poin =((total*100)/fileSize).toInt()
                            publishProgress(""+poin)
                            out.write(buf, 0, len)
                        }
                        `in`.close()
                        out.flush()
                        out.close()
                    } catch (e: Exception) {
                        Log.e("tag", e.message!!)
                        return null
                    }

                    // A failure in refreshGallery is ignored, and a failing broadcast is only
                    // logged, so neither one changes the "Done" result once the copy has finished.
                    try {
                        CloudUtil.refreshGallery(
                            outputPath + imageName,
                            applicationContext
                        )
                    } catch (e: Exception) {
                    }

                    try {
                        this@ImageViewActivity.sendBroadcast(
                            Intent(
                                Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                                Uri.fromFile(File(outputPath + imageName))
                            )
                        )
                    } catch (e: Exception) {
                        Log.e("tag", e.message!!)
                    }
                    return "Done"
                } catch (e: Exception) {
                }
            } catch (e: Exception) {
            }


            return null
        }

        override fun onPostExecute(s: String?) {
            super.onPostExecute(s)


            try {
                if(pDialog!=null) {
                    if((pDialog!!).isShowing)
                        pDialog!!.dismiss()
                }
            }catch (e:java.lang.Exception){

            }

            // doInBackground returns "Done" only once the picture was copied.
            if (s != null) Toast.makeText(this@ImageViewActivity, "Picture saved in gallery", Toast.LENGTH_SHORT)
                .show()


        }
    }

    companion object {
        /**
         * These scopes are passed to usingOAuth2 when onCreate builds the credential for the Drive
         * client.
         */
        private val SCOPES = arrayOf(
            DriveScopes.DRIVE_APPDATA, DriveScopes.DRIVE_FILE,
            DriveScopes.DRIVE
        )
        val REQUEST_CHOOSE_ACCOUNT = 1001
        val REQUEST_GOOGLE_PLAY_SERVICES = 1002
        val REQUEST_AUTHORIZATION = 1003
    }

}
