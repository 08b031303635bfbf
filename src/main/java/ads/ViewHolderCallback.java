/*
 * Declares a single callback that receives a RecyclerView view holder.
 */
package ads;

import androidx.recyclerview.widget.RecyclerView;

public interface ViewHolderCallback {
    public void onViewHolder(RecyclerView.ViewHolder viewHolder);
}
