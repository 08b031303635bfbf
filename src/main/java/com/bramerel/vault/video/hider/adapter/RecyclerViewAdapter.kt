/*
 * Binds FAQ questions and answers into rows that expand and collapse. Each ExpandModel's
 * isExpanded flag is the source of truth, and every bind copies it onto the recycled row. A tap
 * flips the flag and toggles the layout, and the end of an expand scrolls the row into view.
 */
package com.bramerel.vault.video.hider.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bramerel.vault.video.hider.ExpandListener
import com.bramerel.vault.video.hider.ExpandableLinearLayout
import com.bramerel.vault.video.hider.R
import com.bramerel.vault.video.hider.model.ExpandModel

/** The FAQ's rows: a tap on a question shows its answer, another tap hides it. */
class RecyclerViewAdapter(private val recyclerView: RecyclerView) :
    RecyclerView.Adapter<RecyclerViewAdapter.ViewHolder>() {

    private var data: List<ExpandModel> = ArrayList()

    fun setData(data: List<ExpandModel>) {
        this.data = data
        // Replaces the whole list and redraws every row.
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_faq, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = data[position]
        holder.question.text = item.question
        holder.answer.text = item.answer
        // Both the expanded flag and the visibility come from the model. A recycled holder may
        // still carry another row's open or closed state.
        holder.expandable.expanded = item.isExpanded
        holder.expandable.visibility = if (item.isExpanded) View.VISIBLE else View.GONE
        holder.expandable.expandListener = object : ExpandListener {
            override fun onExpandComplete() {
                // Scrolls to the holder's current position, read when the expand ends, so the
                // opened row comes into view.
                recyclerView.scrollToPosition(holder.adapterPosition)
            }

            override fun onCollapseComplete() {}
        }
        holder.question.setOnClickListener {
            // The model is flipped first, so a later rebind shows the state the user just chose.
            item.isExpanded = !item.isExpanded
            holder.expandable.expanded = item.isExpanded
            holder.expandable.toggle()
        }
    }

    override fun getItemCount(): Int = data.size

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val question: TextView = view.findViewById(R.id.txt_question)
        val answer: TextView = view.findViewById(R.id.txt_answer)
        val expandable: ExpandableLinearLayout = view.findViewById(R.id.expandable_layout)
    }
}
