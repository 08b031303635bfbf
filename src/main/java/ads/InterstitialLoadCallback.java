/*
 * Receives the outcome of one interstitial load for a DfpInterstitialManager and pushes it back
 * into the manager's fields, the session counters, both listeners and the stats log. On success
 * the ad becomes showable. On failure the session status is marked as having no ad available.
 */
package ads;

import android.content.Context;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

class InterstitialLoadCallback extends InterstitialAdLoadCallback {
    final DfpInterstitialManager manager;
    final Context context;

    InterstitialLoadCallback(DfpInterstitialManager manager, Context context) {
        this.manager = manager;
        this.context = context;
    }

    @Override
    public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
        manager.interstitialAd = interstitialAd;
        // The full-screen callback is attached before isLoaded is set, so any ad that showAd can
        // display already reports its display and dismissal events.
        manager.interstitialAd.setFullScreenContentCallback(new FullScreenCallback(this));

        manager.isLoaded = true;
        SessionStore.getSession().setLoadedCount(
                SessionStore.getSession().getLoadedCount() + 1);
        Logger.info(DfpInterstitialManager.TAG, "Interstitial ready");


        if (manager.listener != null) {
            // The listener gets a null result on success and the error message on failure, so a
            // null result is how it tells the two cases apart.
            manager.listener.onResult((com.calldorado.ad.AdResult) null);
        }

        if (manager.loadListener != null) {
            manager.loadListener.onSuccess();
        }

        manager.logEvent(context,"ad_interstitial_loaded", "dfp",
                manager.adProfile == null ? "" : manager.adProfile.getAdUnitId(),
                manager.adProfile.getAdKey()
        );

        super.onAdLoaded(interstitialAd);
    }

    @Override
    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
        SessionStore.getSession().setFailedCount(SessionStore.getSession().getFailedCount() + 1);
        Logger.error(DfpInterstitialManager.TAG, "An errorcode : " + loadAdError.getMessage());

        if (manager.listener != null) {
            manager.listener.onResult(loadAdError.getMessage());
        }

        if (manager.loadListener != null) {
            // loadListener gets the SDK's numeric error code rather than the message.
            manager.loadListener.onFailure(loadAdError.getCode());
        }
        SessionStore.getStatus().setAdAvailable(false);

        manager.logEvent(context,"ad_interstitial_failed", "dfp",
                manager.adProfile == null ? "" : manager.adProfile.getAdUnitId(),
                manager.adProfile.getAdKey());

        super.onAdFailedToLoad(loadAdError);
    }
}
