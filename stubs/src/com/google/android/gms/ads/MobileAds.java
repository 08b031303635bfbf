// Stand-in for Google Mobile Ads' initialiser: it reports completion at once.
package com.google.android.gms.ads;

import android.content.Context;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class MobileAds {
    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        // Calls back at once on the caller's thread, unlike Google Mobile Ads, which calls back
        // after initialising.
        listener.onInitializationComplete(new Object());
    }
}
