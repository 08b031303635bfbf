/*
 * Shows a list of app entries. Each row has a name, a thumbnail fetched from the item's image URL
 * and a card that opens the app's store page when tapped. onCreateViewHolder inflates one row
 * layout, MyViewHolder looks up its three views once, and onBindViewHolder fills them from the
 * item at the holder's adapter position.
 */
package com.bramerel.vault.video.hider.adapter

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.bramerel.vault.video.hider.R
import com.bramerel.vault.video.hider.model.JSONDataItems

class MoreAppAdapter(private val mContext: Context, private val data: List<JSONDataItems>) :
    RecyclerView.Adapter<MoreAppAdapter.MyViewHolder>() {
    inner class MyViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var thumbnail1 = view.findViewById<ImageView>(R.id.thumbnail1)
        var AppName = view.findViewById<TextView>(R.id.appname)
       var adFrame= view.findViewById<CardView>(R.id.adFrame)
    }
    override fun onBindViewHolder(holder: MyViewHolder, i: Int) {
        // The item is read through absoluteAdapterPosition rather than the i parameter, so this
        // lookup and the log lines below use the same index.
        val items = data[holder.absoluteAdapterPosition]
        holder.AppName.text = items.appname
        try {
            Log.e("iconUrls", "--------------| " + holder.absoluteAdapterPosition + " ---------   " + items.imageUrl)
            // The launcher icon is used both while the image loads and when the load fails, so the
            // thumbnail slot shows the icon until a bitmap arrives.
            val errorD = ResourcesCompat.getDrawable(mContext.resources, R.drawable.ic_launcher_round, null)
            // Decodes the image as a bitmap, scales it to 100 by 100 pixels and crops it to fill,
            // then places it into thumbnail1.
            Glide.with(mContext).load(items.imageUrl).asBitmap().error(errorD).placeholder(errorD)
                .centerCrop().override(100, 100)
                .listener(object : RequestListener<String?, Bitmap?> {
                    // Only logs the failure. Returning false lets Glide go on to show the error
                    // drawable itself.
                    override fun onException(
                        e: Exception,
                        model: String?,
                        target: Target<Bitmap?>,
                        isFirstResource: Boolean
                    ): Boolean {
                        Log.e(
                            "iconUrls",
                            "EX EX EX EX--------------| " + holder.absoluteAdapterPosition + " ---------   " + e.message
                        )
                        return false
                    }

                    override fun onResourceReady(
                        resource: Bitmap?,
                        model: String?,
                        target: Target<Bitmap?>,
                        isFromMemoryCache: Boolean,
                        isFirstResource: Boolean
                    ): Boolean {
                        // Returning false leaves it to Glide to put the bitmap into the target.
                        return false
                    }
                }).into(holder.thumbnail1)
        } catch (e: Exception) {
        }
        holder.adFrame.setOnClickListener {
            // Appends the item id to the store details address and hands the result to whichever
            // activity handles the VIEW action.
            mContext.startActivity(
                Intent(
                    "android.intent.action.VIEW",
                    Uri.parse("https://play.google.com/store/apps/details?id=" + items.id)
                )
            )
        }
    }

    /**
     * Inflates with attachToRoot false because RecyclerView attaches the row itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, i: Int): MyViewHolder {
        val itemView = LayoutInflater.from(mContext)
            .inflate(R.layout.more_app_item_layout, parent, false)
        return MyViewHolder(itemView)
    }

    override fun getItemCount(): Int {
        return data.size
    }
}
