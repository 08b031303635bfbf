// Stand-in for the Calldorado SDK's after-call host: it keeps the custom view that the app
// registers, for the after-call host to call its getRootView(); it has no after-call screen.
package com.calldorado;

import android.content.Context;

import com.calldorado.ui.views.custom.CalldoradoCustomView;

public final class Calldorado {
    private static CalldoradoCustomView aftercallCustomView;

    private Calldorado() {
    }

    public static void setAftercallCustomView(Context context, CalldoradoCustomView view) {
        aftercallCustomView = view;
    }

    public static CalldoradoCustomView getAftercallCustomView() {
        return aftercallCustomView;
    }
}
