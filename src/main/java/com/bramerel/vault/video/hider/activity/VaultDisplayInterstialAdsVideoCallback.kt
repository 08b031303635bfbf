/*
 * When invoked as a two-Boolean function, it ignores both arguments and opens BaseVideoActivity
 * with the VaultActivity's driveListVideos as the "driveList" extra.
 */
package com.bramerel.vault.video.hider.activity

import android.content.Intent
import com.bramerel.vault.video.hider.base.BaseVideoActivity

internal class VaultDisplayInterstialAdsVideoCallback(private val activity: VaultActivity) : (Boolean, Boolean) -> Unit {
    override fun invoke(p1: Boolean, p2: Boolean) {
        val intent = Intent(activity.applicationContext, BaseVideoActivity::class.java)
        intent.putExtra("driveList", activity.driveListVideos)
        activity.startActivity(intent)
    }
}
