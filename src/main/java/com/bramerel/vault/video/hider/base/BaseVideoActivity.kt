/*
 * Hosts a two-tab screen and moves videos the user picks into the app's hidden cloud folder.
 * onCreate adds one to a stored interstitial counter, preloads an ad and builds the toolbar, pager
 * and tabs. startvideo opens the picker, and onActivityResult hands the returned list to
 * MoveHidePhoto. That task records each file in DBHandler, streams it into the destination folder
 * with progress, and deletes the source. When the task finishes, it clears the shared images list
 * and asks PhoneVideosFragment to reload. configureRewardVideoAds shows an interstitial and raises
 * the stored upload allowance.
 */
package com.bramerel.vault.video.hider.base

import android.app.Activity
import android.app.Dialog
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
import com.bramerel.vault.video.hider.fragment.PhoneVideosFragment
import com.bramerel.vault.video.hider.model.FileMetaData
import com.bramerel.vault.video.hider.picker.activity.VideoPicker
import com.bramerel.vault.video.hider.picker.model.Image
import com.bramerel.vault.video.hider.utils.CloudUtil
import com.bramerel.vault.video.hider.utils.FileUtils
import com.bramerel.vault.video.hider.utils.NewFileUtils

import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.util.ArrayList

class BaseVideoActivity : AppCompatActivity() {
    /**
     * Created in MoveHidePhoto.onPreExecute, updated in onProgressUpdate and dismissed in
     * onPostExecute, so it stays null until the first hide task runs.
     */
    var pDialog: ProgressDialog? = null
    private var viewPager: ViewPager? = null
    private var tabLayout: DachshundTabLayout? = null
    /**
     * Both prefs and edit are set in onCreate and later read with !!, so any method that uses them
     * needs onCreate to have run first.
     */
    var prefs: SharedPreferences? = null
    var edit: SharedPreferences.Editor? = null
    var v: View? = null
    var v1: View? = null

    private var toolbar: Toolbar? = null

    /**
     * The current selection, passed to the picker as origin and replaced by the picker result.
     * MoveHidePhoto receives this same list object, so clearing it in onPostExecute also empties
     * this field.
     */
    private var images: ArrayList<Image>? = ArrayList()


    /**
     * Tab order follows the order of addFragment calls: page 0 is PhoneVideosFragment and page 1
     * is AdsFragment, each titled by the string given here.
     */
    private fun setupViewPager(viewPager: ViewPager) {
        val adapter = ViewPagerAdapter(supportFragmentManager)
        adapter.addFragment(PhoneVideosFragment(), "CLOUD VIDEOS")
        adapter.addFragment(AdsFragment(), "MORE APPS")
        viewPager.adapter = adapter
    }
    companion object {
        @JvmField
        var reference: BaseVideoActivity? = null
    }

    /**
     * Built as non-cancelable in onCreate; the ad callback dismisses it only if it is currently
     * showing.
     */
    var rewardProgressDialogDrive: ProgressDialog? = null
    var dialog_fremium_drive: Dialog? = null
    var objectRemoveAds: RemoveAds? = null

    /**
     * Needs R.id.mainView to exist in the current layout, because Snackbar.make anchors to that
     * view.
     */
    fun ShowSnackbar() {
        val snackbar = Snackbar.make(
            findViewById(R.id.mainView),
            "No Internet Connection ! Unable to sync",
            Snackbar.LENGTH_LONG
        )
        snackbar.show()
    }

    /**
     * Acts only on the picker's request code, with RESULT_OK and a non-null Intent; any other
     * result is ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == PhoneVideosFragment.REQUEST_CODE_PICKER) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    try {
                        // If the "selectedImages" extra is missing, images becomes null and
                        // images!! throws. The empty catch swallows it, so no task starts.
                        images = data.getParcelableArrayListExtra("selectedImages")
                        MoveHidePhoto(images!!).execute()
                    } catch (e: Exception) {
                    }

                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // requestWindowFeature must run before any content is set, so these calls come before
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_cloud_videos)
        reference = this
        prefs = PreferenceManager.getDefaultSharedPreferences(applicationContext)

        edit = prefs!!.edit()




        // Preloads an interstitial so that configureRewardVideoAds has one ready to show.
        InterstitialAdHelper.loadAd(this) { }

        objectRemoveAds = RemoveAds(this)
        // Each onCreate adds one to the stored counter. For example, with nothing stored and a
        // resource default of 3, the value 4 is saved. If the resource is not an integer, toInt
        // throws and nothing is written.
        try {
            var currentCounter = prefs!!.getInt(
                CloudUtil.KEY_INTERSTIAL_COUNTER_LOCAL,
                getString(R.string.interstial_count_default).toInt()
            )
            Log.e("interstial", " ****** Now currentCounter------------------- $currentCounter")
            currentCounter += 1
            edit!!.putInt(CloudUtil.KEY_INTERSTIAL_COUNTER_LOCAL, currentCounter)
            // commit writes synchronously on the main thread before the rest of the screen is set
            // up.
            edit!!.commit()
            Log.e("interstial", "****** Updated currentCounter--------------- $currentCounter")
        } catch (e: Exception) {
        }

        rewardProgressDialogDrive =
            ProgressDialog(this, android.R.style.Theme_Material_Light_Dialog_NoActionBar)
        rewardProgressDialogDrive!!.setCancelable(false)
        rewardProgressDialogDrive!!.setMessage("Loading video...")


        toolbar = findViewById<Toolbar>(R.id.tool_bar)
        toolbar!!.title = "Videos"
        toolbar!!.setTitleTextColor(Color.BLACK)
        setSupportActionBar(toolbar)
        // supportActionBar is non-null here because setSupportActionBar was called just above.
        supportActionBar!!.setHomeButtonEnabled(true)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setHomeAsUpIndicator(R.drawable.ic_arrow_back_white_24dp)
        viewPager = findViewById<ViewPager>(R.id.viewpager)
        setupViewPager(viewPager!!)
        tabLayout = findViewById<DachshundTabLayout>(R.id.tab_layout)
        tabLayout!!.setAnimatedIndicator(LineMoveIndicator(tabLayout!!))
        tabLayout!!.tabMode = TabLayout.MODE_FIXED
        // Tabs take their labels from the adapter's getPageTitle, which is why setupViewPager runs
        // before this line.
        tabLayout!!.setupWithViewPager(viewPager)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // The toolbar's up arrow behaves as Back; the item is still passed to super, and
            // super's result is returned.
            android.R.id.home -> onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Two parallel lists kept in step by addFragment, so one index gives both a page and its
     * title. An index past the end throws in getItem and getPageTitle.
     */
    inner class ViewPagerAdapter(manager: FragmentManager?) :
        FragmentPagerAdapter(manager!!) {
        private val mFragmentList = ArrayList<Fragment>()
        private val mFragmentTitleList = ArrayList<String>()

        fun addFragment(fragment: Fragment, title: String) {
            mFragmentList.add(fragment)
            mFragmentTitleList.add(title)
        }

        override fun getItem(position: Int): Fragment {
            return mFragmentList[position]
        }

        override fun getCount(): Int {
            return mFragmentList.size
        }

        override fun getPageTitle(position: Int): CharSequence {
            return mFragmentTitleList[position]
        }
    }

    /**
     * An inner AsyncTask: doInBackground runs off the UI thread, and the other callbacks run on
     * it. As an inner class it holds the activity, which it uses for getString and context.
     */
    private inner class MoveHidePhoto(images: ArrayList<Image>) :
        AsyncTask<String, String, String>() {
        private var _images = ArrayList<Image>()
        var dbHandler: DBHandler? = null

        init {
            _images = images
            dbHandler = DBHandler(applicationContext)
        }

        /**
         * For each image, in order: build the destination, choose a free name, add a database row,
         * stream the bytes, then delete the source. Progress restarts at 0 for every file.
         */
        override fun doInBackground(vararg strings: String): String? {
            try {
                for (i in _images.indices) {
                    val originPath = _images[i].path
                    // The path ends with a separator so that file names can be appended directly.
                    val destinationFolder =
                        FileUtils.getExternalFolder(this@BaseVideoActivity) +
                                File.separator +
                                getString(R.string.root_directory) +
                                File.separator +
                                getString(R.string.video_directory_cloud) +
                                File.separator
                    var fileName: String
                    var source_directory: String
                    // A name that a hidden file has already is numbered, so that none is overwritten.
                    val hiddenName = FileUtils.freeName(destinationFolder, File(originPath).name)

                    // The row is added before the copy starts. It stores the numbered hidden name
                    // and the source's parent directory with a trailing separator. For example,
                    // /sdcard/DCIM/a.mp4 stores the path "/sdcard/DCIM/".
                    try {
                        if (dbHandler != null) {
                            val fileMetaData = FileMetaData()
                            Log.e(
                                "pathData",
                                "CLOUD FILE NAME------------------| " + File(originPath).name
                            )
                            fileMetaData.name = hiddenName
                            Log.e(
                                "pathData",
                                "CLOUD FILE PATH------------------| " + File(originPath).parentFile.absolutePath + File.separator
                            )
                            fileMetaData.pathOFile =
                                File(originPath).parentFile.absolutePath + File.separator
                            dbHandler!!.addFile(fileMetaData)
                        }
                    } catch (e: Exception) {
                    }

                    // Splits at the last "/". For example, "/sdcard/DCIM/a.mp4" gives "a.mp4" and
                    // "/sdcard/DCIM/", and joining them gives originPath again.
                    fileName = originPath!!.substring(originPath.lastIndexOf("/") + 1)
                    source_directory = originPath.substring(0, originPath.lastIndexOf("/") + 1)
                    try {
                        val f = File(destinationFolder)
                        if (!f.exists()) {
                            f.mkdirs()
                        }
                        var count: Int
                        val data = ByteArray(1024)
                        var total: Long = 0
                        // For a zero-length file, the first read returns -1, so the loop exits
                        // before the division below can divide by zero.
                        val fileLength = File(_images[i].path).length()
                        val input = FileInputStream(source_directory + fileName)
                        val output = FileOutputStream(destinationFolder + hiddenName)
                        while (true) {
                            count = input.read(data)
                            if (count == -1) {
                                break
                            }
                            total += count
                            // total*100 is computed as a Long, so large files do not overflow.
                            // With a fileLength of 4096, after 2048 bytes the value is
                            // 2048*100/4096 = 50.
                            publishProgress("" + (total * 100 / fileLength).toInt())
                            output.write(data, 0, count)
                        }
                        // The source is deleted only after the whole read loop and close succeed.
                        // An exception before this point leaves the original in place.
                        output.flush()
                        output.close()
                        input.close()
                        NewFileUtils.deleteFile(
                            applicationContext,
                            Uri.fromFile(File(source_directory + fileName))
                        )
                        Log.e(
                            "pathData",
                            "Deletion File ######------------------------------------| $source_directory$fileName"
                        )
                        Log.e(
                            "pathData",
                            "Deletion File @@@@@@------------------------------------| $source_directory"
                        )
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


        override fun onProgressUpdate(vararg values: String) {
            super.onProgressUpdate(*values)
            try {
                // values[0] is the percent string from publishProgress. It fits the dialog's max
                // of 100, set in onPreExecute.
                pDialog!!.progress = Integer.parseInt(values[0])
            } catch (e: Exception) {
            }

        }

        /**
         * Runs on the UI thread before doInBackground, so the dialog is showing before any
         * progress arrives.
         */
        override fun onPreExecute() {
            super.onPreExecute()
            try {
                pDialog = ProgressDialog(this@BaseVideoActivity)
                pDialog!!.isIndeterminate = false
                pDialog!!.max = 100
                pDialog!!.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL)
                pDialog!!.setCancelable(false)
                pDialog!!.setTitle("Hide Videos")
                pDialog!!.setMessage("Hiding Videos. Please wait...")
                pDialog!!.show()
            } catch (e: Exception) {
            }

        }

        override fun onPostExecute(s: String?) {
            super.onPostExecute(s)
            try {
                if (pDialog != null) {
                    if (pDialog!!.isShowing) {
                        pDialog!!.dismiss()
                    }
                }
            } catch (e: Exception) {
            }

            // _images and images refer to the same list, so together these calls leave the
            // activity with an empty selection for the next picker launch.
            _images.clear()
            images!!.clear()
            try {
                // The safe call does nothing when no PhoneVideosFragment instance is registered.
                PhoneVideosFragment.reference?.processAgain()
            } catch (e: Exception) {

            }
        }
    }



    /**
     * Results come back to onActivityResult under REQUEST_CODE_PICKER. The picker allows up to 20
     * items, and origin passes in the current selection.
     */
    fun startvideo() {
        VideoPicker.create(this)
            .folderMode(true)
            .folderTitle("Folder")
            .imageTitle("Tap to select")
            .multi()
            .showCamera(false)
            .limit(20)
            .origin(images)
            .start(PhoneVideosFragment.REQUEST_CODE_PICKER)
    }

    /**
     * The callback adds to the allowance without checking localad or adshow. For example, a stored
     * "500" plus a cloud_limit_extends of "100" saves "600". With nothing stored, the
     * cloud_limit_in_mb default is used instead.
     */
    fun configureRewardVideoAds() {
        InterstitialAdHelper.showInterstitialAd(this, true) { localad, adshow ->
            if (rewardProgressDialogDrive != null && rewardProgressDialogDrive!!.isShowing) {
                rewardProgressDialogDrive!!.dismiss()
            }

            try {
                var UploadSizeAllows = prefs!!.getString(
                    CloudUtil.KEY_TOTAL_SIZE_DEFAULT,
                    getString(R.string.cloud_limit_in_mb)
                )
                Log.e(
                    "remainSizeToUpload",
                    "UploadSizeAllows----------------------| $UploadSizeAllows"
                )
                Log.e(
                    "remainSizeToUpload",
                    "           getString(R.string.cloud_limit_extends)----------------------| " + getString(
                        R.string.cloud_limit_extends
                    )
                )
                Log.e(
                    "remainSizeToUpload",
                    "           Integer.parseInt(getString(R.string.cloud_limit_extends)----------------------| " + getString(
                        R.string.cloud_limit_extends
                    ).toInt()
                )
                // If either value is not an integer, toInt throws, the empty catch swallows it,
                // and neither the allowance nor rewardSetup_drive is saved.
                var move = UploadSizeAllows!!.toInt() + getString(R.string.cloud_limit_extends).toInt()
                Log.e(
                    "remainSizeToUpload",
                    "UploadSizeAllows extended" + getString(R.string.cloud_limit_extends).toInt() + "MB ----------------------| " + move
                )
                edit!!.putString(CloudUtil.KEY_TOTAL_SIZE_DEFAULT, move.toString())
                Log.e("remainSizeToUpload", "UploadSizeAllows now ----------------------| $move")
                edit!!.putBoolean("rewardSetup_drive", true)
                edit!!.commit()
            }catch (e :Exception)
            {

            }
        }
    }

    /**
     * Only delegates to configureRewardVideoAds.
     */
    fun startExtension() {
        configureRewardVideoAds()
    }
}
