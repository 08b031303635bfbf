/*
 * An immutable record of one ad event, turned into a short text by getDescription.
 */
package ads;

/** One logged ad event: what happened, with which provider and ad unit. */
public class EventItem {
    private final String event;
    private final String provider;
    private final String adUnitId;

    public EventItem(String event, String provider, String adUnitId) {
        this.event = event;
        this.provider = provider;
        this.adUnitId = adUnitId;
    }

    /**
     * For example, event "loaded", provider "p" and ad unit "u" give "loaded(p:u)".
     */
    public String getDescription() {
        return event + "(" + provider + ":" + adUnitId + ")";
    }
}
