// Stand-in for the Calldorado SDK's list edge effect: the platform's own.
package com.calldorado.ui.views;

import android.content.Context;
import android.widget.EdgeEffect;

public class CdoEdgeEffect extends EdgeEffect {
    public CdoEdgeEffect(Context context) {
        super(context);
    }
}
