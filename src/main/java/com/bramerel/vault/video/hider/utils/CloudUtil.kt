/*
 * Helpers for the vault's cloud backup: they page through the files a Drive client stores in the
 * app-data space, count and pick files in the local and cloud-mirror folders on external storage,
 * and check upload allowance against sizes kept as strings in default shared preferences.
 * Everything sits in a companion object, so Java callers use it as static members. The allowance
 * methods rely on the preference keys declared here. The Play Services helpers form a chain: check
 * availability, then show a resolvable-error dialog whose result returns to the activity under
 * REQUEST_GOOGLE_PLAY_SERVICES.
 */
package com.bramerel.vault.video.hider.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.preference.PreferenceManager.getDefaultSharedPreferences
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.api.services.drive.Drive
import com.google.api.services.drive.model.File
import com.bramerel.vault.video.hider.R
import com.bramerel.vault.video.hider.model.CustomAds
import com.bramerel.vault.video.hider.utils.FileUtils.deleteCache
import com.bramerel.vault.video.hider.utils.FileUtils.getExternalFolder
import java.io.File.separator

/**
 * Only the service field belongs to instances; the companion's methods take their Drive client or
 * Context as arguments and never read it.
 */
class CloudUtil {
    var service: Drive? = null

    companion object {
        /** Drive's root URL for every Drive client: the setting drive.root.url, else Drive's own. */
        @JvmStatic
        fun driveRootUrl(): String = System.getProperty("drive.root.url", Drive.DEFAULT_ROOT_URL)

        /**
         * Preference keys shared with the rest of the app. The values under
         * KEY_TOTAL_SIZE_UPLOADED and KEY_TOTAL_SIZE_DEFAULT must be stored as strings of whole
         * numbers, because both readers below use getString and then toLong or toInt; a non-string
         * value makes getString throw ClassCastException.
         */
        @JvmField
        var KEY_PURCHASED_PLAN_ID = "key_purchase_plan_id"
        @JvmField
        var KEY_PURCHASE_NO_ADS_STATUS = "key_purchase_no_ads_status"
        @JvmField
        var KEY_TOTAL_DRIVE_SPACE_TOTAL = "drive_space_total"
        @JvmField
        var KEY_TOTAL_DRIVE_FREE_SPACE = "drive_free_size_in_kbs"
        @JvmField
        var KEY_TOTAL_SIZE_DEFAULT = "default_uploaded"
        @JvmField
        var KEY_TOTAL_SIZE_UPLOADED = "total_uploaded"
        @JvmField
        var KEY_TOTAL_FILES_PICTURES_UPLOADED = "pictures_uploaded"
        @JvmField
        var KEY_TOTAL_FILES_VIDEOS_UPLOADED = "videos_uploaded"
        /**
         * Process-wide state that starts as an empty list and zero; nothing in this file reads it.
         */
        @JvmField
        var customAds = ArrayList<CustomAds>()
        @JvmField
        var interval_ads = 0
        @JvmField
        var KEY_USER_EXIST_IN_DRIVE = "drive_user_authenticated"
        @JvmField
        var KEY_INTERSTIAL_ALLOW = "interstial_allows"
        @JvmField
        var KEY_INTERSTIAL_COUNTER_SERVER = "interstial_counter_server"
        @JvmField
        var KEY_INTERSTIAL_COUNTER_LOCAL = "interstial_counter_local"

        /**
         * Process-wide sync flags, one per direction and media type; isServiceRunning reports true
         * while any one of them is set.
         */
        @JvmField
        var ServiceSyncPicturesUpload = false
        @JvmField
        var ServiceSyncPicturesDownload = false
        @JvmField
        var ServiceSyncVideosUpload = false
        @JvmField
        var ServiceSyncVideosDownload = false

        fun isServiceRunning(): Boolean {
            return ServiceSyncPicturesDownload || ServiceSyncPicturesUpload || ServiceSyncVideosDownload || ServiceSyncVideosUpload
        }

        @JvmField
        var runningUploadPictures = ArrayList<String>()
        @JvmField
        var runningUploadVideos = ArrayList<String>()

        /**
         * Returns true when filesize fits in the remaining allowance: the limit from
         * KEY_TOTAL_SIZE_DEFAULT, or the cloud_limit_in_mb resource when unset, minus the uploaded
         * total. Any exception, such as a non-numeric preference, is swallowed and gives false.
         */
        @JvmStatic
        fun AllowUpload(context: Context, filesize: Double): Boolean {
            var value = false
            try {
                val sharePreference = getDefaultSharedPreferences(context)

                // The stored total is divided by 1024 here and again below. Example: "5242880"
                // becomes 5120.0 and then 5.0, so a limit of "100" leaves 95.0, and filesize 20.0
                // passes.
                val TOTAL_USED_IN_KBS =
                    sharePreference.getString(KEY_TOTAL_SIZE_UPLOADED, "0")!!.toLong() / 1024.0
                val TOTAL_ACCOUNT_LIMIT =
                    sharePreference.getString(
                        KEY_TOTAL_SIZE_DEFAULT,
                        context.resources.getString(R.string.cloud_limit_in_mb)
                    )!!
                        .toInt()
                value = filesize <= TOTAL_ACCOUNT_LIMIT - TOTAL_USED_IN_KBS / 1024
            } catch (e: java.lang.Exception) {
            }
            return value
        }

        @JvmStatic
        @Throws(Exception::class)
        fun getDriveFileList(mService: Drive): List<File> {

            val result: MutableList<File> = ArrayList()
            var pageToken: String? = null

            // The first request runs with a null token and gets the first page of up to 50
            // entries; each later one passes the previous nextPageToken. The loop ends once a
            // response carries no token. setFields limits each entry to id, name, size, mimeType
            // and trashed.
            do {
                val filesList = mService.files().list()
                    .setSpaces("appDataFolder")
                    .setPageSize(50)
                    .setPageToken(pageToken)
                    .setFields("nextPageToken, files(id, name, size, mimeType, trashed)")
                    .execute()
                pageToken = filesList.nextPageToken
                val files = filesList.files
                result.addAll(files)
            } while (pageToken != null)

            return result
        }

        /**
         * Returns the path of the entry listed last by listCloudImages; that order comes from
         * File.listFiles, which sorts nothing. Callers must make sure the cloud image folder holds
         * at least one entry, or indexing at -1 throws IndexOutOfBoundsException.
         */
        @JvmStatic
        fun getFirstDriveFileImage(mActivity: Activity): String {
            val arrayList = listCloudImages(mActivity)
            return arrayList[arrayList.size - 1].absolutePath
        }

        /**
         * Builds external folder / root_directory / image_directory_cloud and returns all its
         * entries, subfolders included. A missing folder, an unreadable one or any exception gives
         * an empty list.
         */
        @JvmStatic
        fun listCloudImages(activity: Activity): ArrayList<java.io.File> {
            val arrayList = ArrayList<java.io.File>()
            try {
                val path = (getExternalFolder(activity) + separator
                        + activity.getString(R.string.root_directory) + separator
                        + activity.getString(R.string.image_directory_cloud))

                val fNew = java.io.File(path)
                val listFile = fNew.listFiles()
                // listFiles returns null when the path is not a directory or cannot be read, so
                // both this and the exists check guard the copy.
                if (fNew.exists() && listFile != null && listFile.isNotEmpty()) {
                    arrayList.addAll(listOf(*listFile))
                }
            } catch (e: java.lang.Exception) {
            }
            return arrayList
        }

        /**
         * Same as getFirstDriveFileImage but for the video_directory_cloud folder; it also needs
         * at least one entry there.
         */
        @JvmStatic
        fun getFirstDriveFileVideo(mActivity: Activity): String {
            val arrayList = ArrayList<java.io.File>()
            try {
                val path = (getExternalFolder(mActivity) + separator
                        + mActivity.getString(R.string.root_directory) + separator
                        + mActivity.getString(R.string.video_directory_cloud))

                val fNew = java.io.File(path)
                val listFile = fNew.listFiles()
                if (fNew.exists() && listFile != null && listFile.isNotEmpty()) {
                    arrayList.addAll(listOf(*listFile))
                }
            } catch (e: java.lang.Exception) {
            }
            return arrayList[arrayList.size - 1].absolutePath
        }

        /**
         * Returns the number of entries in the local image folder. It counts subfolders too, and
         * gives 0 when the folder is missing, unreadable or empty. The three functions that follow
         * differ from this one only in the folder resource they use.
         */
        @JvmStatic
        fun getUpdatedSizePicturesLocal(activity: Activity): Int {
            var size = 0
            try {
                val path = (getExternalFolder(activity) + separator
                        + activity.getString(R.string.root_directory) + separator
                        + activity.getString(R.string.image_directory))

                val fNew = java.io.File(path)
                val listFile = fNew.listFiles()
                if (fNew.exists() && listFile != null && listFile.isNotEmpty()) {
                    size = listFile.size
                }
            } catch (e: java.lang.Exception) {
            }
            return size
        }

        @JvmStatic
        fun getUpdatedSizePicturesCloud(activity: Activity): Int {
            var size = 0
            try {
                val path = (getExternalFolder(activity) + separator
                        + activity.getString(R.string.root_directory) + separator
                        + activity.getString(R.string.image_directory_cloud))

                val fNew = java.io.File(path)
                val listFile = fNew.listFiles()
                if (fNew.exists() && listFile != null && listFile.isNotEmpty()) {
                    size = listFile.size
                }
            } catch (e: java.lang.Exception) {
            }
            return size
        }

        @JvmStatic
        fun getUpdatedSizeVideosLocal(activity: Activity): Int {
            var size = 0
            try {
                val path = (getExternalFolder(activity) + separator
                        + activity.getString(R.string.root_directory) + separator
                        + activity.getString(R.string.video_directory))

                val fNew = java.io.File(path)
                val listFile = fNew.listFiles()
                if (fNew.exists() && listFile != null && listFile.isNotEmpty()) {
                    size = listFile.size
                }
            } catch (e: java.lang.Exception) {
            }
            return size
        }

        @JvmStatic
        fun getUpdatedSizeVideosCloud(activity: Activity): Int {
            var size = 0
            try {
                val path = (getExternalFolder(activity) + separator
                        + activity.getString(R.string.root_directory) + separator
                        + activity.getString(R.string.video_directory_cloud))

                val fNew = java.io.File(path)
                val listFile = fNew.listFiles()
                if (fNew.exists() && listFile != null && listFile.isNotEmpty()) {
                    size = listFile.size
                }
            } catch (e: java.lang.Exception) {
            }
            return size
        }

        /**
         * Returns the path of the last entry File.listFiles gives for the local image folder; it
         * requires a non-empty folder. The video variant below works the same way on
         * video_directory.
         */
        @JvmStatic
        fun getFirstLocalFileImage(mActivity: Activity): String {
            val arrayList = ArrayList<java.io.File>()
            try {
                val path = (getExternalFolder(mActivity) + separator
                        + mActivity.getString(R.string.root_directory) + separator
                        + mActivity.getString(R.string.image_directory))

                val fNew = java.io.File(path)
                val listFile = fNew.listFiles()
                if (fNew.exists() && listFile != null && listFile.isNotEmpty()) {
                    arrayList.addAll(listOf(*listFile))
                }
            } catch (e: java.lang.Exception) {
            }
            return arrayList[arrayList.size - 1].absolutePath
        }

        @JvmStatic
        fun getFirstLocalFileVideo(mActivity: Activity): String {
            val arrayList = ArrayList<java.io.File>()
            try {
                val path = (getExternalFolder(mActivity) + separator
                        + mActivity.getString(R.string.root_directory) + separator
                        + mActivity.getString(R.string.video_directory))

                val fNew = java.io.File(path)
                val listFile = fNew.listFiles()
                if (fNew.exists() && listFile != null && listFile.isNotEmpty()) {
                    arrayList.addAll(listOf(*listFile))
                }
            } catch (e: java.lang.Exception) {
            }
            return arrayList[arrayList.size - 1].absolutePath
        }

        /**
         * Clears the app cache, ignoring any failure, then asks the media scanner to scan the file
         * at path s so gallery apps see its change.
         */
        @JvmStatic
        fun refreshGallery(s: String?, context: Context) {
            try {
                deleteCache(context)
            } catch (e: java.lang.Exception) {
            }
            val parse = Uri.fromFile(java.io.File(s))
            val mediaScanIntent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
            mediaScanIntent.data = parse
            context.sendBroadcast(mediaScanIntent)
        }

        /**
         * Returns the allowance left, in the same unit as the limit: the limit minus the uploaded
         * total divided by 1024 twice. Unlike AllowUpload, a bad or missing preference value
         * throws here instead of yielding a default.
         */
        @JvmStatic
        fun getDataAllowanceCalculations(context: Context): Double {
            val sharePreference = getDefaultSharedPreferences(context)

            val TOTAL_USED_IN_MBS =
                sharePreference.getString(KEY_TOTAL_SIZE_UPLOADED, "0")!!.toLong() / 1024.0 / 1024.0
            val TOTAL_ACCOUNT_LIMIT = sharePreference.getString(
                KEY_TOTAL_SIZE_DEFAULT,
                context.getString(R.string.cloud_limit_in_mb)
            )!!.toInt()
            val d1 = TOTAL_ACCOUNT_LIMIT - TOTAL_USED_IN_MBS
            var s = d1.toString()
            // Cuts the decimal text to 8 characters to drop digits. Example: limit 100 and a total
            // of 6,160,384 give 94.125, whose text is short enough to keep; 94.123456789 becomes
            // "94.12345", which parses back to 94.12345.
            s = if (s.length >= 9) {
                d1.toString().substring(0, 8)
            } else {
                d1.toString()
            }
            return s.toDouble()
        }

        /**
         * Request code passed to the error dialog, so the activity can recognise the Play Services
         * resolution result in onActivityResult.
         */
        const val REQUEST_GOOGLE_PLAY_SERVICES = 1002
        /**
         * True only when GoogleApiAvailability reports ConnectionResult.SUCCESS for this activity;
         * a null activity fails the !! with NullPointerException.
         */
        @JvmStatic
        fun isGooglePlayServicesAvailable(activity: Activity?): Boolean {
            val googleApiAvailability = GoogleApiAvailability.getInstance()
            val connectionStatusCode = googleApiAvailability.isGooglePlayServicesAvailable(activity!!)
            return connectionStatusCode == ConnectionResult.SUCCESS
        }

        /**
         * Shows the system dialog only when the status is one the user can resolve; otherwise it
         * does nothing, and the caller must handle the failure itself.
         */
        @JvmStatic
        fun acquireGooglePlayServices(activity: Activity?) {
            val googleApiAvailability = GoogleApiAvailability.getInstance()
            val connectionStatusCode = googleApiAvailability.isGooglePlayServicesAvailable(activity!!)

            if (googleApiAvailability.isUserResolvableError(connectionStatusCode)) {
                showGooglePlayServicesAvailabilityErrorDialog(activity, connectionStatusCode)
            }
        }

        /**
         * Direct callers must pass a user-resolvable status code, as acquireGooglePlayServices
         * does, since getErrorDialog returns null for other codes and the !! then throws.
         */
        @JvmStatic
        fun showGooglePlayServicesAvailabilityErrorDialog(
            activity: Activity?,
            connectionStatusCode: Int
        ) {
            val apiAvailability = GoogleApiAvailability.getInstance()
            val dialog = apiAvailability.getErrorDialog(
                activity!!,
                connectionStatusCode, REQUEST_GOOGLE_PLAY_SERVICES
            )
            dialog!!.show()
        }
    }
}
