/*
 * When invoked as a two-Boolean function, it ignores both arguments and opens BasePictureActivity
 * with the VaultActivity's driveListPictures as the "driveList" extra.
 */
package com.bramerel.vault.video.hider.activity

import android.content.Intent
import com.bramerel.vault.video.hider.base.BasePictureActivity

internal class VaultDisplayInterstialAdsCallback(private val activity: VaultActivity) : (Boolean, Boolean) -> Unit {
    override fun invoke(p1: Boolean, p2: Boolean) {
        val intent = Intent(activity.applicationContext, BasePictureActivity::class.java)
        intent.putExtra("driveList", activity.driveListPictures)
        activity.startActivity(intent)
    }
}
