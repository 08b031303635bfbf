// Stand-in for the Calldorado SDK's after-call custom view: the after-call host asks the app's
// subclass for its view through getRootView(); the subclass inflates into linearViewGroup.
package com.calldorado.ui.views.custom;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

public class CalldoradoCustomView {
    private final Context context;
    protected LinearLayout linearViewGroup;

    public CalldoradoCustomView(Context context) {
        this.context = context;
        linearViewGroup = new LinearLayout(context);
        linearViewGroup.setOrientation(LinearLayout.VERTICAL);
    }

    public Context getContext() {
        return context;
    }

    public View getRootView() {
        return linearViewGroup;
    }
}
