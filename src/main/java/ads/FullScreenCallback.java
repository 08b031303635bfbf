/*
 * Reacts to the interstitial's full-screen events by reaching into the owning manager through its
 * InterstitialLoadCallback parent. Showing the ad starts the impression timer and logs a display,
 * and dismissing it stops the timer and logs a close.
 */
package ads;

import com.google.android.gms.ads.FullScreenContentCallback;

class FullScreenCallback extends FullScreenContentCallback {
    final InterstitialLoadCallback parent;

    FullScreenCallback(InterstitialLoadCallback parent){
        this.parent = parent;
    }


    @Override
    public void onAdDismissedFullScreenContent() {

        // Cancelling here means that an ad closed before the 1100 ms timer finishes logs no
        // impression event.
        if (parent.manager.impressionTimer != null) {
            parent.manager.impressionTimer.cancel();
        }

        parent.manager.logEvent(parent.context,"ad_interstitial_closed", "dfp",
                parent.manager.adProfile == null ? "" : parent.manager.adProfile.getAdUnitId(),
                parent.manager.adProfile.getAdKey());

        super.onAdDismissedFullScreenContent();
    }

    @Override
    public void onAdShowedFullScreenContent() {
        // The impression timer starts when the ad is shown.
        parent.manager.startImpressionTimer();
        parent.manager.logEvent(parent.context,"ad_interstitial_displayed", "dfp",
                parent.manager.adProfile == null ? "" : parent.manager.adProfile.getAdUnitId(),
                parent.manager.adProfile.getAdKey());
        super.onAdShowedFullScreenContent();
    }
}
