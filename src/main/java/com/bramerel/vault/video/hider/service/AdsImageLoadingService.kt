/*
 * Adapts Glide to the slider's ImageLoadingService. A null target is ignored rather than passed to
 * Glide.
 */
package com.bramerel.vault.video.hider.service

import android.content.Context
import android.widget.ImageView
import com.bramerel.vault.video.hider.bannerslider.ImageLoadingService
import com.bumptech.glide.Glide

/** Loads the custom-ads slider's images with Glide. */
class AdsImageLoadingService(private val context: Context) : ImageLoadingService {
    override fun loadImage(url: String?, target: ImageView?) {
        if (target != null) Glide.with(context).load(url).into(target)
    }

    override fun loadImage(url: String?, debugDrawable: Int, errorDrawable: Int, target: ImageView?) {
        // Shows the first drawable while loading and the second if the load fails.
        if (target != null) Glide.with(context).load(url).placeholder(debugDrawable).error(errorDrawable).into(target)
    }

    override fun loadImage(drawable: Int, target: ImageView?) {
        // Resource images skip Glide and are set directly.
        target?.setImageResource(drawable)
    }
}
