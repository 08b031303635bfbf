// Stand-in for the Calldorado SDK's statistics receiver: each ad event goes out as a broadcast
// inside the app (ACTION_AD_EVENT, with the event, provider, ad unit and key).
package com.calldorado.stats;

import android.content.Context;
import android.content.Intent;

import com.calldorado.ad.data_models.AdProfileModel;

public final class StatsReceiver {
    public static final String ACTION_AD_EVENT = "com.calldorado.stats.AD_EVENT";

    private StatsReceiver() {
    }

    public static void broadCastAdCallbackEventProvider(Context context, AdProfileModel profile, String event,
            String provider, String adUnitId, String adKey) {
        context.sendBroadcast(new Intent(ACTION_AD_EVENT).setPackage(context.getPackageName())
                .putExtra("event", event).putExtra("provider", provider)
                .putExtra("adUnitId", adUnitId).putExtra("adKey", adKey));
    }
}
