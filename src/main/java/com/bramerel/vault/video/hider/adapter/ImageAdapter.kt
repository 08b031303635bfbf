/*
 * Backs the vault's grid. Each cell loads a thumbnail with Glide and shows a selection mark. The
 * selection lives in a SparseBooleanArray keyed by position, and every change to it redraws the
 * grid.
 */
package com.bramerel.vault.video.hider.adapter

import android.content.Context
import android.util.SparseBooleanArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import com.bramerel.vault.video.hider.R
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DecodeFormat
import com.bumptech.glide.load.resource.bitmap.FileDescriptorBitmapDecoder
import com.bumptech.glide.load.resource.bitmap.VideoBitmapDecoder
import java.io.File

/** The vault's grid: a thumbnail per hidden file (a video's frame for "video"), with multi-select. */
class ImageAdapter(private val context: Context, private val files: Array<File>, private val type: String) : BaseAdapter() {
    /** Selected grid positions; only true values are kept. */
    var selectedIds = SparseBooleanArray()
        private set

    val selectedCount: Int
        get() = selectedIds.size()

    fun toggleSelection(position: Int) {
        // An absent key reads as false. Deleting on deselect, instead of storing false, keeps
        // size() equal to the number of selected cells. For example, toggling 2, 5 and then 2
        // again leaves one entry.
        if (selectedIds[position]) selectedIds.delete(position) else selectedIds.put(position, true)
        notifyDataSetChanged()
    }

    fun removeSelection() {
        // A fresh array replaces the old one, so earlier reads of selectedIds still see the old
        // selection.
        selectedIds = SparseBooleanArray()
        notifyDataSetChanged()
    }

    override fun getCount() = files.size

    override fun getItem(position: Int) = files[position]

    override fun getItemId(position: Int) = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // Reuses a recycled cell when one is offered. Everything below is set again each time so
        // no leftover state shows.
        val view = convertView ?: LayoutInflater.from(context).inflate(R.layout.item_vault_file, parent, false)
        val thumbnail = view.findViewById<ImageView>(R.id.thumbnail)
        if (type.equals("video", ignoreCase = true)) {
            // For the "video" type a video decoder turns one frame into the thumbnail. The type
            // check ignores case, so "Video" also matches.
            val decoder = FileDescriptorBitmapDecoder(VideoBitmapDecoder(1000000), Glide.get(context).bitmapPool, DecodeFormat.PREFER_ARGB_8888)
            Glide.with(context).load(files[position]).asBitmap().centerCrop().placeholder(R.drawable.no_video)
                .error(R.drawable.no_video).videoDecoder(decoder).into(thumbnail)
        } else {
            Glide.with(context).load(files[position]).centerCrop().placeholder(R.drawable.no_image)
                .error(R.drawable.no_image).into(thumbnail)
        }
        // Set on every bind, because a recycled cell may still show the mark from another
        // position.
        view.findViewById<View>(R.id.selected).visibility = if (selectedIds[position]) View.VISIBLE else View.GONE
        return view
    }
}
