/*
 * Runs once to refresh PhoneVideosFragment's grid and start background sync services based on the
 * fragment's two lists. With a non-empty driveList, it reverses that list in place and binds it to
 * a new CloudVideoAdapterPhone. It then totals the sizes of entries not yet in drive, and either
 * starts the upload service or shows a restriction dialog, depending on CloudUtil.AllowUpload.
 * With an empty driveList, it shows the empty layout and starts the download service when
 * driveListFromCloud has entries. It writes the fragment's mAdapter and list order and expects the
 * fragment's views and activity to be present.
 */
package com.bramerel.vault.video.hider.fragment

import android.content.Intent
import android.os.Build
import android.util.Log
import android.view.View

import com.bramerel.vault.video.hider.adapter.CloudVideoAdapterPhone
import com.bramerel.vault.video.hider.service.MyNotiServiceProcesses
import com.bramerel.vault.video.hider.service.SyncServiceVideoDownload
import com.bramerel.vault.video.hider.service.SyncServiceVideosUpload
import com.bramerel.vault.video.hider.utils.CloudUtil

import java.util.Collections

class PhoneVideosSyncRunnable(private val videosFragment: PhoneVideosFragment) : Runnable {

    override fun run() {
        if (videosFragment.driveList.size > 0) {
            videosFragment.noFileLayout!!.visibility = View.GONE
            videosFragment.gridView!!.visibility = View.VISIBLE
            // Reverses the shared list itself, so the adapter and the upload intent both see the
            // new order; [a, b, c] becomes [c, b, a], and a second run flips it back.
            Collections.reverse(videosFragment.driveList)
            videosFragment.mAdapter = CloudVideoAdapterPhone(
                videosFragment.requireActivity(),
                videosFragment.requireActivity(),
                videosFragment.driveList
            )
            videosFragment.gridView!!.adapter = videosFragment.mAdapter
            try {
                var needDialog = false
                var lenghtOfFile: Long = 0
                // Only entries with isExistInDrive false add to the total, and any such entry sets
                // needDialog. A null or non-numeric fileSize throws, and the catch below swallows
                // it, so neither a dialog nor a service follows.
                for (i in videosFragment.driveList.indices) {
                    if (!videosFragment.driveList[i].isExistInDrive) {
                        lenghtOfFile += videosFragment.driveList[i].fileSize!!.toLong()
                        needDialog = true
                        Log.e(
                            "pcapcia",
                            "--------- + lenghtOfFile--------------| $lenghtOfFile"
                        )
                    }
                }
                Log.e("pcapcia", "--------lenghtOfFile Total--------------| " + lenghtOfFile)
                // Bytes are converted to MB by dividing by 1024 twice: 5,242,880 bytes gives
                // 5120.0 KB and then 5.0 MB.
                val lengthOfFileKB = lenghtOfFile.toDouble() / 1024.0
                Log.e("pcapcia", "--------lengthOfFileKB--------------| " + lengthOfFileKB)
                val lengthOfFileMB = lengthOfFileKB / 1024.0
                Log.e("pcapcia", "--------lengthOfFileMB--------------| " + lengthOfFileMB)

                // The restriction dialog branch does not check needDialog; it receives the MB
                // total together with the allowance figures from CloudUtil.
                if (CloudUtil.AllowUpload(videosFragment.activity!!, lengthOfFileMB)) {
                    Log.e("pcapcia", "||--------needDialog--------------| $needDialog")
                    if (needDialog) {
                        videosFragment.DialogSyncRunning()
                        // On Android O and above, the channel is created first and a second
                        // service is started with "what" = "videoupload" and "times" = 1; below O,
                        // only the upload service starts.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            Log.e("OreoServices", "------------- its OREO OS-------------------")
                            Log.e("OreoServices", "------------- Creating Channel------------------")
                            videosFragment.createchannel()
                            val i = Intent(
                                videosFragment.activity,
                                SyncServiceVideosUpload::class.java
                            )
                            // The whole list is passed, including entries already marked as
                            // existing in drive.
                            i.putExtra("fromCloudFiles", videosFragment.driveList)
                            videosFragment.activity!!.startService(i)
                            Log.e(
                                "OreoServices",
                                "-------------MyNotiServiceProcesses start-----------------"
                            )
                            val ii = Intent(
                                videosFragment.activity,
                                MyNotiServiceProcesses::class.java
                            )
                            ii.putExtra("what", "videoupload")
                            ii.putExtra("times", 1)
                            videosFragment.activity!!.startService(ii)
                        } else {
                            val i = Intent(
                                videosFragment.activity,
                                SyncServiceVideosUpload::class.java
                            )
                            i.putExtra("fromCloudFiles", videosFragment.driveList)
                            videosFragment.activity!!.startService(i)
                        }
                    }
                } else {
                    // Shown instead of starting any service when the upload total is not allowed.
                    videosFragment.DialogUploadRestriction(
                        lengthOfFileMB,
                        CloudUtil.getDataAllowanceCalculations(videosFragment.activity!!)
                    )
                }
            } catch (ignored: Exception) {
            }
        } else {
            // The empty state is shown whenever driveList is empty, whether or not cloud files
            // follow.
            videosFragment.noFileLayout!!.visibility = View.VISIBLE
            videosFragment.gridView!!.visibility = View.GONE
            //If cloudFiles are greater than 0 then start sync service.
            if (videosFragment.driveListFromCloud.size > 0) {
                try {
                    // The download path has no size check; the running dialog is shown before the
                    // services start.
                    videosFragment.DialogSyncRunning()
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        Log.e("OreoServices", "------------- its OREO OS-------------------")
                        Log.e("OreoServices", "------------- Creating Channel------------------")
                        videosFragment.createchannel()
                        val i = Intent(
                            videosFragment.activity,
                            SyncServiceVideoDownload::class.java
                        )
                        i.putExtra("fromCloudFiles", videosFragment.driveListFromCloud)
                        videosFragment.activity!!.startService(i)
                        Log.e(
                            "OreoServices",
                            "-------------MyNotiServiceProcesses start-----------------"
                        )
                        val ii = Intent(
                            videosFragment.activity,
                            MyNotiServiceProcesses::class.java
                        )
                        // Same two-service start as the upload path on O and above, but tagged
                        // "videodownload".
                        ii.putExtra("what", "videodownload")
                        ii.putExtra("times", 1)
                        videosFragment.activity!!.startService(ii)
                    } else {
                        val i = Intent(
                            videosFragment.activity,
                            SyncServiceVideoDownload::class.java
                        )
                        i.putExtra("fromCloudFiles", videosFragment.driveListFromCloud)
                        videosFragment.activity!!.startService(i)
                    }
                } catch (ignored: Exception) {
                }
            }
        }

    }
}
