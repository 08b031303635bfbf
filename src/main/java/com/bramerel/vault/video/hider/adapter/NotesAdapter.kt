/*
 * Shows notes as rows with a title and last-edit date, and tracks which rows are selected for a
 * multi-select mode run by NotesActivity. Selection lives in a SparseBooleanArray keyed by row
 * position that holds only true entries. toggleSelection and removeSelection change it and redraw
 * the whole list, and onBindViewHolder picks each row's background from it. A tap opens the note
 * in CreateNoteActivity while NotesActivity has no action mode. Otherwise the tap, like every long
 * press, goes to NotesActivity.onListItemSelect.
 */
package com.bramerel.vault.video.hider.adapter

import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.util.Log
import android.util.SparseBooleanArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView
import com.bramerel.vault.video.hider.R
import com.bramerel.vault.video.hider.activity.CreateNoteActivity
import com.bramerel.vault.video.hider.activity.NotesActivity
import com.bramerel.vault.video.hider.model.NotesModel

class NotesAdapter(var context: Context, var list: ArrayList<NotesModel>) :
    RecyclerView.Adapter<NotesAdapter.MyViewHolder>() {
    /**
     * Keys are list positions, not notes, so a selection stays tied to its position if the list
     * changes.
     */
    var selectedIds: SparseBooleanArray = SparseBooleanArray()
        private set

    private fun selectView(position: Int, value: Boolean) {
        // Unselected positions are deleted rather than stored as false, which keeps size() equal
        // to the number of selected rows.
        if (value) selectedIds.put(position, value) else selectedIds.delete(position)
        notifyDataSetChanged()
    }

    val selectedCount: Int
        get() = selectedIds.size()


    fun toggleSelection(position: Int) {
        // A missing key reads as false. So the first toggle of position 3 stores true at 3, and
        // the second toggle deletes it.
        selectView(position, !selectedIds[position])
    }

    fun removeSelection() {
        // Swaps in a fresh array instead of clearing it, then redraws so every row goes back to
        // the plain background.
        selectedIds = SparseBooleanArray()
        notifyDataSetChanged()
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val view: View =
            LayoutInflater.from(parent.context).inflate(R.layout.item_notes, parent, false)
        return MyViewHolder(view)

    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {

        holder.txtTitle.text = list[position].title
        holder.txtDate.text = "Last edit: " + list[position].date
        holder.itemView.setOnClickListener {
            // Reads the action mode through the static NotesActivity.reference, so that reference
            // must be set before any row is tapped.
            if (NotesActivity.reference!!.mActionMode == null) {
                Log.d("DATETIME","------------------------sent  position in adapter-------------------------${position}")
                // Sends the note's title and description as extras, together with its position and
                // the action string "1", rather than the note object.
                context.startActivity(
                    Intent(context, CreateNoteActivity::class.java)
                        .putExtra("title", list[position].title)
                        .putExtra("description", list[position].description)
                        .setAction("1").putExtra("position", position)
                )
            } else{
                (context as NotesActivity).onListItemSelect(position)
            }
        }

        holder.itemView.setOnLongClickListener {
            (context as NotesActivity).onListItemSelect(position)
            // Returning true consumes the long press, so the click listener does not also fire.
            true
        }


        val bg_notes_select: Drawable? = ResourcesCompat.getDrawable(context.resources, R.drawable.bg_item_notes_select, null)
        val bg_notes: Drawable? = ResourcesCompat.getDrawable(context.resources, R.drawable.bg_item_notes, null)

        // The background is chosen on every bind, so a recycled holder cannot keep a highlight
        // from another position.
        if (selectedIds[position])
            holder.itemConstraintCard.background = bg_notes_select
        else
            holder.itemConstraintCard.background = bg_notes
    }



    /**
     * Looks up the three row views once per holder so that each bind reuses them.
     */
    inner class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var txtTitle: TextView
        var txtDate: TextView
        var itemConstraintCard: ConstraintLayout

        init {

            txtTitle = itemView.findViewById(R.id.txtTitle)
            txtDate = itemView.findViewById(R.id.txtDate)
            itemConstraintCard = itemView.findViewById(R.id.itemConstraintCard)
        }
    }

    override fun getItemCount(): Int {
        return list.size
    }


}
