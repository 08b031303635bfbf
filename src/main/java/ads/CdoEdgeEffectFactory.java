/*
 * Supplies RecyclerView edge effects: whatever the scroll direction, each overscroll effect is a
 * CdoEdgeEffect built from the view's context.
 */
package ads;

import android.widget.EdgeEffect;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.calldorado.ui.views.CdoEdgeEffect;

public class CdoEdgeEffectFactory extends RecyclerView.EdgeEffectFactory {
    @NonNull
    @Override
    protected EdgeEffect createEdgeEffect(RecyclerView view, int direction) {
        return new CdoEdgeEffect(view.getContext());
    }

}
