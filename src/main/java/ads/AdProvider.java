/*
 * Subclasses fill the protected fields and implement loading, showing and teardown. The listeners
 * and targeting source are handed in through the setters. Every event a subclass reports goes
 * through logEvent, which is the shared path into the log, the session and the statistics.
 */
package ads;

import android.content.Context;

import com.calldorado.ad.data_models.AdProfileModel;
import com.calldorado.stats.StatsReceiver;

import java.util.List;

/**
 * The base of an ad provider: the ad profile it serves, who hears of its loads, where its
 * targeting comes from, and the events it logs (into the session and to the statistics).
 */
public abstract class AdProvider {
    protected Context context;
    protected AdProfileModel adProfile;
    protected AdLoadListener listener;
    protected LoadListener loadListener;
    protected TargetingSource targetingSource;

    /** Hears only whether a load succeeded. */
    public interface LoadListener {
        void onSuccess();

        void onFailure(int errorCode);
    }

    /** Gives the targeting as a list of keys and values, alternating. */
    public interface TargetingSource {
        List<String> getTargetingList();
    }

    public void setLoadListener(LoadListener loadListener) {
        this.loadListener = loadListener;
    }

    public void setTargetingSource(TargetingSource targetingSource) {
        this.targetingSource = targetingSource;
    }

    /**
     * Writes the event to three places in this order: a debug line tagged with the runtime
     * subclass's simple name, an EventItem added to the process-wide session list, and a
     * statistics broadcast that includes the current adProfile. For example, a subclass named Foo
     * logs under the tag "Foo".
     */
    protected void logEvent(Context context, String event, String provider, String adUnitId, String adKey) {
        Logger.debug(getClass().getSimpleName(), event + " " + provider + " " + adUnitId);
        SessionStore.getSession().getEvents().add(new EventItem(event, provider, adUnitId));
        StatsReceiver.broadCastAdCallbackEventProvider(context, adProfile, event, provider, adUnitId, adKey);
    }

    public abstract void loadAd(Context context);

    public abstract boolean showAd();

    public abstract boolean isRewardedAd();

    public abstract void release();

    public abstract void cancelTimer();
}
