/*
 * Hosts a two-tab pictures screen and moves user-picked images into the app's "images_cloud"
 * folder. onCreate bumps a stored interstitial counter, builds the toolbar, and links a ViewPager
 * to a DachshundTabLayout through ViewPagerAdapter. start() opens ImagePicker, and its result
 * comes back through onActivityResult, which hands the selection to MoveHidePhoto. That AsyncTask
 * records each file in DBHandler, copies it while updating pDialog, deletes the source, and then
 * asks PhonePicturesFragment to refresh. configureRewardVideoAds shows an interstitial and, in its
 * callback, raises the stored upload size limit, while the companion reference exposes the current
 * instance to other classes.
 */
package com.bramerel.vault.video.hider.base

import android.annotation.SuppressLint
import android.app.ProgressDialog
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Color
import android.net.Uri
import android.os.AsyncTask
import android.os.Bundle
import android.preference.PreferenceManager
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.view.Window
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.example.app.ads.helper.interstitialad.InterstitialAdHelper
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.tabs.TabLayout
import com.bramerel.vault.video.hider.R
import com.bramerel.vault.video.hider.RemoveAds
import com.bramerel.vault.video.hider.dachshundtablayout.DachshundTabLayout
import com.bramerel.vault.video.hider.dachshundtablayout.indicators.LineMoveIndicator
import com.bramerel.vault.video.hider.database.DBHandler
import com.bramerel.vault.video.hider.fragment.AdsFragment
import com.bramerel.vault.video.hider.fragment.PhonePicturesFragment
import com.bramerel.vault.video.hider.model.FileMetaData
import com.bramerel.vault.video.hider.picker.activity.ImagePicker
import com.bramerel.vault.video.hider.picker.model.Image
import com.bramerel.vault.video.hider.utils.CloudUtil
import com.bramerel.vault.video.hider.utils.FileUtils
import com.bramerel.vault.video.hider.utils.NewFileUtils
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.util.ArrayList
import kotlin.jvm.JvmField

@Suppress("DEPRECATION")
class BasePictureActivity : AppCompatActivity() {

    private var viewPager: ViewPager? = null
    private var tabLayout: DachshundTabLayout? = null
    private var toolbar: Toolbar? = null
    /**
     * Holds the picker's latest selection; start() passes it to ImagePicker as the origin,
     * onActivityResult replaces it, and MoveHidePhoto clears it when it finishes.
     */
    private var images: ArrayList<Image>? = ArrayList()
    /**
     * Created in MoveHidePhoto.onPreExecute and shared with that task's progress and completion
     * callbacks; progress is a percentage against a max of 100.
     */
    var pDialog: ProgressDialog? = null
    var v: View? = null
    var v1: View? = null

    /**
     * Built as a non-cancelable dialog in onCreate; the ad callback in configureRewardVideoAds
     * dismisses it if it is showing.
     */
    var rewardProgressDialogDrive: ProgressDialog? = null

    /**
     * Both are assigned in onCreate, and later writes reuse the same editor and commit
     * synchronously.
     */
    var prefs: SharedPreferences? = null
    var edit: SharedPreferences.Editor? = null


    /**
     * Insertion order sets tab order: index 0 is PhonePicturesFragment titled "CLOUD PICTURES" and
     * index 1 is AdsFragment, with tab labels taken from getPageTitle.
     */
    private fun setupViewPager(pager: ViewPager) {
        val adapter = ViewPagerAdapter(supportFragmentManager)
        adapter.addFragment(PhonePicturesFragment(), "CLOUD PICTURES")
        adapter.addFragment(AdsFragment(), "MORE APPS")
        pager.adapter = adapter
    }

    fun ShowSnackbar() {
        // Needs a view with id mainView in the current layout as the Snackbar anchor.
        val snackbar = Snackbar.make(findViewById(R.id.mainView), "No Internet Connection ! Unable to sync", Snackbar.LENGTH_LONG)

        snackbar.show()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the picker's request code with RESULT_OK and non-null data is handled; any other
        // result stops after the super call.
        if (requestCode == PhonePicturesFragment.REQUEST_CODE_PICKER && resultCode == RESULT_OK && data != null) {
            try {
                // If the "selectedImages" extra is absent, images becomes null, the !! on the next
                // line throws, and the empty catch means no task starts.
                images = data.getParcelableArrayListExtra("selectedImages")
                Log.e("errorTrace", "fetch selected Images onActivityResult-----------| " + images!!.size)
                // A new task is built for each result because an AsyncTask instance can be
                // executed only once.
                MoveHidePhoto(images!!).execute()
            } catch (e: Exception) {

            }

        }
    }

    @SuppressLint("CommitPrefEdits")
    override fun onCreate(savedInstanceState: Bundle?) {
        // Window features have to be requested before any content is set, so the no-title request
        // and fullscreen flags come ahead of setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
        // Published before super.onCreate, so the companion field already points here while
        // fragments are restored.
        reference = this

        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_cloud_pictures)

        InterstitialAdHelper.loadAd(this@BasePictureActivity)

        prefs = PreferenceManager.getDefaultSharedPreferences(this@BasePictureActivity)
        edit = prefs!!.edit()


        objectRemoveAds = RemoveAds(this@BasePictureActivity)

        /* ** for showing interstial ads  */
        try {
            // The default comes from the interstial_count_default string resource; each creation
            // adds one, so a stored 3 becomes 4. If parsing throws, the catch skips the update.
            var currentCounter = prefs!!.getInt(CloudUtil.KEY_INTERSTIAL_COUNTER_LOCAL, Integer.parseInt(getString(R.string.interstial_count_default)))
            Log.e("interstial", " ****** Now currentCounter------------------- $currentCounter")
            currentCounter += 1

            // Save new counter in SharePreference file
            edit!!.putInt(CloudUtil.KEY_INTERSTIAL_COUNTER_LOCAL, currentCounter)
            // commit writes synchronously, so the new count is stored before the rest of the
            // screen is built.
            edit!!.commit()

            Log.e("interstial", "****** Updated currentCounter--------------- $currentCounter")
        } catch (e: Exception) {
        }

        //  Dialog for reward
        rewardProgressDialogDrive = ProgressDialog(this@BasePictureActivity, android.R.style.Theme_Material_Light_Dialog_NoActionBar)
        rewardProgressDialogDrive!!.setCancelable(false)
        rewardProgressDialogDrive!!.setMessage("Loading video...")


        toolbar = findViewById<Toolbar>(R.id.tool_bar)
        toolbar!!.title = "Pictures"
        toolbar!!.setTitleTextColor(Color.BLACK)
        setSupportActionBar(toolbar)

        // supportActionBar is non-null only after setSupportActionBar on the previous line, which
        // is why these calls come after it.
        supportActionBar!!.setHomeButtonEnabled(true)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setHomeAsUpIndicator(R.drawable.ic_arrow_back_white_24dp)



        viewPager = findViewById<ViewPager>(R.id.viewpager)
        setupViewPager(viewPager!!)

        tabLayout = findViewById(R.id.tab_layout)
        // The indicator is built around tabLayout itself, so the view has to be found first.
        tabLayout!!.setAnimatedIndicator(LineMoveIndicator(tabLayout!!))
        tabLayout!!.tabMode = TabLayout.MODE_FIXED
        // Runs after the adapter is attached, so tabs are created from the adapter's page count
        // and titles.
        tabLayout!!.setupWithViewPager(viewPager)


    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {

            return when (item.itemId) {
                // The toolbar's home arrow acts like the back button, and the superclass result is
                // still returned.
                android.R.id.home -> {
                    onBackPressed()
                    super.onOptionsItemSelected(item)
                }
                else -> super.onOptionsItemSelected(item)
            }
    }


    /**
     * Pages come from two parallel lists kept in step by addFragment, so one position indexes a
     * fragment and its title; manager!! throws if the FragmentManager is null.
     */
    inner class ViewPagerAdapter(manager: FragmentManager?) : FragmentPagerAdapter(manager!!) {
        private val mFragmentList = ArrayList<Fragment>()
        private val mFragmentTitleList = ArrayList<String>()

        override fun getItem(position: Int): Fragment {
            return mFragmentList[position]
        }

        override fun getCount(): Int {
            return mFragmentList.size
        }

        fun addFragment(fragment: Fragment, title: String) {
            mFragmentList.add(fragment)
            mFragmentTitleList.add(title)
        }

        override fun getPageTitle(position: Int): CharSequence {
            return mFragmentTitleList[position]
        }
    }


    /**
     * Opens multi-select with at most 20 images, a folder view and a camera tile, preselecting the
     * current images; the result returns under REQUEST_CODE_PICKER to onActivityResult.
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
                .start(PhonePicturesFragment.REQUEST_CODE_PICKER)
    }

    /**
     * doInBackground runs off the main thread, while onPreExecute, onProgressUpdate and
     * onPostExecute run on it, so all dialog work stays in those three.
     */
    private inner class MoveHidePhoto(images: ArrayList<Image>) : AsyncTask<String, String, String>() {

        var dbHandler: DBHandler? = null
        private val _images: ArrayList<Image>

        init {
            this._images = images
            // Uses applicationContext so the handler does not hold the activity itself.
            this.dbHandler = DBHandler(applicationContext)

        }

        override fun onPostExecute(s: String?) {
            super.onPostExecute(s)
            // dismiss progressbar after completion
            try {
                if (pDialog != null && pDialog!!.isShowing) {
                    pDialog!!.dismiss()
                }
            } catch (e: Exception) {
            }

            // onActivityResult passes images itself, so both names can refer to the same list;
            // clearing both empties the selection either way.
            _images.clear()
            images!!.clear()

            try {
                // The picture list is refreshed through the fragment's static reference, only when
                // one is set.
                val frag = PhonePicturesFragment.reference
                if (frag != null) {
                    frag.processAgain()
                }
            } catch (e: Exception) {
            }

        }

        override fun onProgressUpdate(vararg values: String) {
            super.onProgressUpdate(*values)

            try {
                // values[0] is the percentage string published by doInBackground.
                pDialog!!.progress = java.lang.Integer.parseInt(values[0])
            } catch (e: Exception) {
            }

        }

        override fun doInBackground(vararg params: String): String? {
            try {
                var FilePathStrings: String
                var FileNameStrings: String

                // A failure while copying one image is logged and the loop moves on, but a failure
                // while building paths breaks out and leaves the remaining images untouched.
                for (ctr in _images.indices) {
                    try {
                        FilePathStrings = this._images[ctr].path
                        // The destination is the external folder, then root_directory, then
                        // "images_cloud", ending in a separator, so appending a file name yields a
                        // full path.
                        FileNameStrings = FileUtils.getExternalFolder(this@BasePictureActivity) + File.separator + getString(R.string.root_directory) +
                                File.separator + "images_cloud" + File.separator
                    } catch (e: Exception) {
                        break
                    }
                    // A name that a hidden file has already is numbered, so that none is overwritten.
                    val hiddenName = FileUtils.freeName(FileNameStrings, File(FilePathStrings).name)

                    try {
                        if (this.dbHandler != null) {
                            val metadatamodel = FileMetaData()
                            Log.e("pathData", "CLOUD FILE NAME------------------| " + File(FilePathStrings).name)
                            // The row pairs the new hidden name with the source's parent directory
                            // plus a trailing separator, such as "/a/b/" for "/a/b/c.jpg".
                            metadatamodel.setName(hiddenName)
                            Log.e("pathData", "CLOUD FILE PATH------------------| " + File(FilePathStrings).parentFile.absolutePath  + File.separator)
                            metadatamodel.setPathOFile(File(FilePathStrings).parentFile.absolutePath  + File.separator)

                            this.dbHandler!!.addFile(metadatamodel)
                        }
                    } catch (e: Exception) {
                    }

                    var outputFileName: String
                    var inoutFileName: String
                    try {
                        // Splitting at the last "/" turns "/a/b/c.jpg" into "c.jpg" and "/a/b/",
                        // and joining them rebuilds the source path. With no "/", lastIndexOf is
                        // -1, so the name is the whole path and the directory is empty.
                        outputFileName = FilePathStrings.substring(FilePathStrings.lastIndexOf("/") + 1)
                        inoutFileName = FilePathStrings.substring(0, FilePathStrings.lastIndexOf("/") + 1)
                    } catch (e: Exception) {
                        break
                    }

                    try {
                        // Create the parent path
                        val child = File(FileNameStrings)
                        // mkdirs also creates any missing parent folders of the destination.
                        if (!child.exists()) {
                            child.mkdirs()
                        }

                        // The source size in bytes is the base for the progress percentage.
                        val FileSize = File(this._images[ctr].path).length()

                        val `in` = FileInputStream(inoutFileName + outputFileName)
                        val out = FileOutputStream(FileNameStrings + hiddenName)

                        val buffer = ByteArray(1024)
                        var length: Int
                        var progress = 0L
                        length = `in`.read(buffer)
                        while (length != -1) {
                            progress += length.toLong()
                            // Integer math truncates: after 2048 of 4096 bytes, 2048*100/4096
                            // gives 50, and the last chunk reaches 100.
                            val total = progress * 100 / FileSize
                            publishProgress(total.toInt().toString())
                            out.write(buffer, 0, length)
                            length = `in`.read(buffer)
                        }

                        out.flush()
                        out.close()

                        `in`.close()
                        // The source is deleted only after the copy loop ends and both streams
                        // close; an exception earlier jumps to the catch and leaves the source in
                        // place.
                        NewFileUtils.deleteFile(applicationContext, Uri.fromFile(File(inoutFileName + outputFileName)))
                        Log.e("pathData", "Deletion File ######------------------------------------| " + inoutFileName + outputFileName)
                        Log.e("pathData", "Deletion File @@@@@@------------------------------------| " + inoutFileName)


                    } catch (fnfe1: FileNotFoundException) {
                        Log.e("tag", fnfe1.message!!)
                    } catch (e: Exception) {
                        Log.e("tag", e.message!!)
                    }

                }
            } catch (e: Exception) {
            }

            // The result is not used; onPostExecute receives null.
            return null
        }

        override fun onPreExecute() {
            super.onPreExecute()
            try {
                // Built on the main thread before the background work begins, as a horizontal bar
                // out of 100 that the user cannot cancel.
                pDialog = ProgressDialog(this@BasePictureActivity)
                pDialog!!.isIndeterminate = false
                pDialog!!.max = 100
                pDialog!!.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL)
                pDialog!!.setCancelable(false)
                pDialog!!.setTitle("Hide Pictures")
                pDialog!!.setMessage("Hiding Pictures. Please wait...")
                pDialog!!.show()

            } catch (e: Exception) {
            }

        }
    }


    //**************************************************************
    // For Removing Ads and Taking Reward

    var objectRemoveAds: RemoveAds? = null


    fun configureRewardVideoAds() {

        // The callback dismisses the reward dialog and then raises the stored limit: a stored
        // "500" plus a cloud_limit_extends of "100" is saved as the string "600". When nothing is
        // stored, the default comes from cloud_limit_in_mb.
        InterstitialAdHelper.showInterstitialAd(this@BasePictureActivity, true) { type, ad ->
            if (rewardProgressDialogDrive != null && rewardProgressDialogDrive!!.isShowing) {
                rewardProgressDialogDrive!!.dismiss()
            }

            try {
                val UploadSizeAllows = prefs!!.getString(CloudUtil.KEY_TOTAL_SIZE_DEFAULT, getString(R.string.cloud_limit_in_mb))
                Log.e("remainSizeToUpload", "UploadSizeAllows----------------------| $UploadSizeAllows")
                Log.e("remainSizeToUpload", "           getString(R.string.cloud_limit_extends)----------------------| " + getString(R.string.cloud_limit_extends))
                Log.e("remainSizeToUpload", "           Integer.parseInt(getString(R.string.cloud_limit_extends)----------------------| " + Integer.parseInt(getString(R.string.cloud_limit_extends)))
                var value = Integer.parseInt(UploadSizeAllows!!) + Integer.parseInt(getString(R.string.cloud_limit_extends))
                Log.e("remainSizeToUpload", "UploadSizeAllows extended" + Integer.parseInt(getString(R.string.cloud_limit_extends)) + "MB ----------------------| " + value)
                edit!!.putString(CloudUtil.KEY_TOTAL_SIZE_DEFAULT, value.toString())
                Log.e("remainSizeToUpload", "UploadSizeAllows now ----------------------| " + value)

                // Reward setup is done
                edit!!.putBoolean("rewardSetup_drive", true)
                // The extended size and the rewardSetup_drive flag are committed together in one
                // synchronous write.
                edit!!.commit()

            } catch (e: Exception) {
            }
        }
    }

    // For Removing Ads and Taking Extension for reward videos - end


    fun startExtension() {
        // Only delegates to configureRewardVideoAds.
        configureRewardVideoAds()
    }

    companion object {


        val KEY_FREMIUM_STATUS_DRIVE = "fremium_status_drive"
        @JvmField
        var reference: BasePictureActivity? = null

    }


}
