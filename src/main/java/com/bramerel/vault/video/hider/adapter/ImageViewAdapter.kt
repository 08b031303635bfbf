/*
 * Supplies one page per file for a ViewPager, each a new ImageView filled by Glide.
 */
package com.bramerel.vault.video.hider.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.viewpager.widget.PagerAdapter
import com.bumptech.glide.Glide
import java.io.File

/** The picture viewer's pages: one full picture per file. */
class ImageViewAdapter(private val context: Context, private val files: Array<File>) : PagerAdapter() {
    override fun getCount() = files.size

    /**
     * instantiateItem returns the page view itself as its key, so a page matches only its own
     * view.
     */
    override fun isViewFromObject(view: View, item: Any) = view === item

    /**
     * Pages are built fresh, not recycled, and fitCenter shows the whole picture inside the page.
     */
    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val image = ImageView(context)
        Glide.with(context).load(files[position]).fitCenter().into(image)
        container.addView(image)
        return image
    }

    override fun destroyItem(container: ViewGroup, position: Int, item: Any) {
        // The key is the view added in instantiateItem, so the cast always holds.
        container.removeView(item as View)
    }
}
