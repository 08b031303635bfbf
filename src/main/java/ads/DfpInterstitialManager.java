/*
 * Loads and shows a Google Ad Manager interstitial for one ad profile and reports each stage as a
 * stats event. loadAd builds a request from profile targeting and stored keywords and hands it to
 * InterstitialLoadCallback. That callback stores the loaded ad in interstitialAd and sets
 * isLoaded, and showAd needs both before it displays anything. FullScreenCallback starts the
 * impression timer when the ad appears and cancels it on dismissal, so the impression is logged
 * only after the ad stays up for the timer's full run. SessionStore counters track requests,
 * loads, failures and shows.
 */
package ads;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;

import com.calldorado.CalldoradoApplication;
import com.calldorado.ad.data_models.AdProfileModel;
import com.calldorado.stats.StatsReceiver;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.interstitial.InterstitialAd;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Hashtable;
import java.util.List;

public class DfpInterstitialManager extends AdProvider {
    static final String TAG = "kL6";

    boolean isLoaded;
    InterstitialAd interstitialAd;
    CountDownTimer impressionTimer;


    public DfpInterstitialManager(Context context, AdProfileModel adProfileModel, AdLoadListener listener) {
        this.context = context;
        this.adProfile = adProfileModel;
        this.listener = listener;
    }

    // The targeting list holds alternating keys and values
    private Hashtable<String, String> buildTargetingMap() {
        Hashtable<String, String> targetInfo = new Hashtable<>();
        List<String> targetingList = targetingSource != null ? targetingSource.getTargetingList() : null;
        if (targetingList != null) {
            // Steps two at a time over key/value pairs. With an odd-length list the last get(i +
            // 1) throws and is caught, so the unpaired key is dropped. A null key or value also
            // makes put throw, which skips that pair. A repeated key keeps the later value.
            for (int i = 0; i < targetingList.size(); i += 2) {
                try {
                    targetInfo.put(targetingList.get(i), targetingList.get(i + 1));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return targetInfo;
    }

    private Bundle buildTargetingBundle() {
        CalldoradoApplication.getInstance(context).getAdConfig();

        Bundle extras = new Bundle();
        Hashtable<String, String> targetInfo = buildTargetingMap();
        for (String key : targetInfo.keySet()) {
            try {
                // Values are URL-encoded as UTF-8 before they go into the network extras, so "a
                // b&c" is sent as "a+b%26c".
                String data = URLEncoder.encode(targetInfo.get(key), "UTF-8");
                extras.putString(key, data);
                Logger.debug(TAG, "Tageting info: " + key + "=" + data);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        return extras;
    }

    public void startImpressionTimer() {

        // Counts down 1100 ms with 100 ms ticks that do nothing. Only onFinish matters: it logs
        // the impression if the timer was not cancelled first.
        impressionTimer = new CountDownTimer(1100, 100) {
            @Override
            public void onTick(long startMillis) {

            }

            @Override
            public void onFinish() {
                logEvent(context, "ad_interstitial_impression", "dfp",
                        adProfile == null ? "" : adProfile.getAdUnitId(),
                        adProfile.getAdKey()
                );


            }
        }.start();
    }

    @Override
    public void release() {
        // Only the reference is dropped and isLoaded is left as it was. showAd still refuses
        // afterwards because it checks interstitialAd first.
        interstitialAd = null;
        System.gc();
    }

    @Override
    public void cancelTimer() {
        if (impressionTimer != null) {
            impressionTimer.cancel();
        }
    }

    @Override
    public void loadAd(Context context) {
        this.context = context;

        // Cleared first so that an ad from an earlier load cannot be shown while the new request
        // is pending. The load callback sets it again on success.
        isLoaded = false;

        if (adProfile != null) {
            if (adProfile.useTestAdUnit(context)) {
                // Google's public test interstitial ad unit
                adProfile.setAdUnitId("ca-app-pub-3940256099942544/1033173712");
            } else {
                adProfile.setAdUnitId(adProfile.getAdUnitId());
            }
            Logger.debug(TAG, "adProfileModel.getAdunitID() = " + adProfile.getAdUnitId());
        }

        InterstitialLoadCallback callback = new InterstitialLoadCallback(this, context);

        Bundle extras = buildTargetingBundle();

        AdManagerAdRequest.Builder builder = new AdManagerAdRequest.Builder();

        AdKeywords.load(context);
        String keywords = AdKeywords.getKeywords(context);
        if(!TextUtils.isEmpty(keywords)) {
            // Keywords are split on commas without trimming, so "news, sport" adds "news" and "
            // sport". A null or empty string adds none.
            String[] keywordArr = keywords.split(",");
            for (int i = 0; i < keywordArr.length; i++) {
                builder.addKeyword(keywordArr[i]);
            }
        }
        builder.addNetworkExtrasBundle(AdMobAdapter.class, extras);

        AdManagerAdRequest request = builder.build();


        // Without a profile or an ad unit id, the callback built above is never handed to the SDK,
        // so no listener hears about this call. The request counter grows only when a load is
        // actually issued.
        if (adProfile != null && adProfile.getAdUnitId() != null) {
            Logger.debug(TAG, "loading DFP interstitial");

            InterstitialAd.load(context, adProfile.getAdUnitId(), request, callback);



            StatsReceiver.broadCastAdCallbackEventProvider(context, adProfile, "ad_interstitial_requested", "dfp", adProfile == null ? "" : adProfile.getAdUnitId(), adProfile.getAdKey()
            );
            SessionStore.getSession().setRequestCount(SessionStore.getSession().getRequestCount() + 1);
        }

    }

    @Override
    public boolean isRewardedAd() {
        return false;
    }

    @Override
    public boolean showAd() {
        if (interstitialAd != null) {
            Logger.debug(TAG, "Trying to display interstitial");
            if (isLoaded) {
                Logger.debug(TAG, "Displaying loaded interstitial");
                SessionStore.getSession().setShowCount(SessionStore.getSession().getShowCount() + 1);
                interstitialAd.show((Activity) context);
                return true;
            } else {
                Logger.warn(TAG, "Interstitial not loaded");
            }
        } else {
            Logger.warn(TAG, "Can't display interstitial because it is null");
        }
        return false;
    }
}
