/*
 * Stores the ad keywords in private shared preferences and keeps a copy in memory. The first
 * getKeywords call reads them from storage. All three entry points are synchronized on the class,
 * so a load and a set never interleave.
 */
package ads;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The keywords that go with each ad request, comma-separated, kept in the "calldorado.adKeywords"
 * preferences. load reads them in; the host sets them with setKeywords.
 */
public final class AdKeywords {
    private static final String PREFS = "calldorado.adKeywords";
    private static final String KEY = "keywords";
    /**
     * This is null until load or setKeywords runs. After load it holds at least the empty default.
     */
    private static String keywords;

    private AdKeywords() {
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static synchronized void load(Context context) {
        keywords = prefs(context).getString(KEY, "");
    }

    public static synchronized String getKeywords(Context context) {
        if (keywords == null) {
            load(context);
        }
        return keywords;
    }

    public static synchronized void setKeywords(Context context, String value) {
        keywords = value;
        // commit writes to storage before returning, so a load right after this reads the new
        // value.
        prefs(context).edit().putString(KEY, value).commit();
    }
}
