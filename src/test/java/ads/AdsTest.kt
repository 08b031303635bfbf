/*
 * Calls the ads package as its host would, and checks the results through listener calls,
 * broadcast ad events, log lines and SessionStore's counts. The counts are read before each step
 * and asserted as differences, so earlier counting does not matter. ScreenPrioManager is checked
 * for persistence across fresh instances and for how it merges settings by revision.
 * ServerResponse, EventList and CdoEdgeEffectFactory are checked as plain values.
 */
package ads

import android.app.Activity
import android.content.Context
import android.os.Looper
import androidx.recyclerview.widget.RecyclerView
import com.bramerel.vault.video.hider.AppTestRunner
import com.calldorado.CalldoradoApplication
import com.calldorado.ad.AdResult
import com.calldorado.ad.data_models.AdProfileModel
import com.calldorado.stats.StatsReceiver
import com.calldorado.ui.settings.data_models.Setting
import com.calldorado.ui.views.CdoEdgeEffect
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import java.time.Duration

/** The ads package's public calls, made as the host that owns the ad profiles makes them. */
@RunWith(AppTestRunner::class)
class AdsTest {
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * This is read again on every use, so the counts taken before a step and after it both come
     * from the current session.
     */
    private val session get() = SessionStore.getSession()

    /**
     * Both listener interfaces write to one list, so the assertions also check the order of calls
     * across them.
     */
    private class Heard : AdLoadListener, AdProvider.LoadListener {
        val heard = ArrayList<String>()
        override fun onResult(result: AdResult?) { heard.add("result") }
        override fun onResult(errorMessage: String?) { heard.add("error: $errorMessage") }
        override fun onSuccess() { heard.add("success") }
        override fun onFailure(errorCode: Int) { heard.add("failure $errorCode") }
    }

    /**
     * The same Heard goes in as the constructor's listener and as the load listener, so both
     * streams land in one list.
     */
    private fun manager(activity: Activity, profile: AdProfileModel, heard: Heard) =
        DfpInterstitialManager(activity, profile, heard).apply {
            setLoadListener(heard)
            // The source is read as key and value pairs, giving age=30 and city=Rome+Nord, with
            // the space encoded as +. The unpaired last entry is not covered by the log assertion.
            setTargetingSource { listOf("age", "30", "city", "Rome Nord", "dangling") }
        }

    /**
     * This collects every ad event broadcast in the test so far, in the order sent, as the value
     * of its "event" extra.
     */
    private fun adEvents() = shadowOf(app).broadcastIntents.filter { it.action == StatsReceiver.ACTION_AD_EVENT }.map { it.getStringExtra("event") }

    @Test
    fun anInterstitialLoadsWithItsTargetingShowsAndReportsItsEvents() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        AdKeywords.setKeywords(app, "vault,privacy")
        val heard = Heard()
        val before = listOf(session.requestCount, session.loadedCount, session.showCount)
        val manager = manager(activity, AdProfileModel("unit-7", "key-7", false), heard)
        // Nothing has loaded yet, so there is nothing to show.
        assertFalse(manager.showAd())

        manager.loadAd(activity)
        // The load's callbacks are posted to the main looper and run only when it is idled.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("result", "success"), heard.heard)
        // A load adds one request and one loaded ad, and no show.
        assertEquals(listOf(before[0] + 1, before[1] + 1, before[2]), listOf(session.requestCount, session.loadedCount, session.showCount))
        val logged = ShadowLog.getLogsForTag(DfpInterstitialManager.TAG).map { it.msg }
        // The log text is matched exactly, including its spelling.
        assertTrue(logged.containsAll(listOf("Tageting info: age=30", "Tageting info: city=Rome+Nord")))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        // Two seconds loaded but not shown produce no impression.
        assertFalse(adEvents().contains("ad_interstitial_impression"))

        // closed at once, before the impression time, the ad makes no impression
        assertTrue(manager.showAd())
        // showAd returned true, and the ad is closed before the impression time passes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertEquals(before[2] + 1, session.showCount)
        // The whole list must match, so no other ad event, an impression included, was broadcast
        // in this test.
        assertEquals(listOf("ad_interstitial_requested", "ad_interstitial_loaded", "ad_interstitial_displayed", "ad_interstitial_closed"), adEvents())
        assertTrue(session.events.describe().contains("ad_interstitial_closed(dfp:unit-7)"))

        val test = AdProfileModel("unit-8", "key-8", true)
        manager(activity, test, Heard()).loadAd(activity)
        // Loading a profile flagged as test replaces that profile's own ad unit id with this fixed
        // one.
        assertEquals("ca-app-pub-3940256099942544/1033173712", test.adUnitId)
    }

    @Test
    fun aFailedLoadIsCountedAndTheAdIsNoLongerAvailable() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val heard = Heard()
        val failed = session.failedCount
        // Setting the flag first shows that the failed load is what clears it.
        SessionStore.getStatus().isAdAvailable = true
        // An empty ad unit makes the load fail before any request.
        val manager = manager(activity, AdProfileModel("", "key-0", false), heard)
        manager.loadAd(activity)
        shadowOf(Looper.getMainLooper()).idle()
        // The error text arrives first, then failure code 1.
        assertEquals(listOf("error: Invalid request: no ad unit", "failure 1"), heard.heard)
        assertEquals(failed + 1, session.failedCount)
        assertFalse(SessionStore.getStatus().isAdAvailable)
        assertFalse(manager.showAd())
        assertTrue(adEvents().contains("ad_interstitial_failed"))
    }

    @Test
    fun aScreenPrioritySetIsKeptAndTheSettingsAreMerged() {
        // With nothing stored, the id reads as "0".
        assertEquals("0", ScreenPrioManager(app).screenPrioId)
        ScreenPrioManager(app).setScreenPrio(ScreenPrio("7", listOf("aftercall", "settings")))
        val again = ScreenPrioManager(app)
        // A fresh instance reads what another instance saved, so the set is stored and not held in
        // memory.
        assertEquals("7", again.screenPrioId)
        assertEquals(listOf("aftercall", "settings"), again.screenPrio.screens)
        // Setting null clears the stored set, and the id is "0" again.
        again.setScreenPrio(null)
        assertEquals("0", ScreenPrioManager(app).screenPrioId)

        val configs = CalldoradoApplication.getInstance(app).configs
        val client = Setting(false, false, false, false, false, false, false, true, false, true)
        configs.clientConfig.clientSetting = client
        configs.serverConfig.serverSetting = Setting(true, true, true, true, true, true, true, false, true, false)
        configs.settingsConfig.localSettingsRevision = 2
        configs.settingsConfig.syncedSettingsRevision = 1
        // While the local revision is ahead of the synced one, the merged setting is the client's
        // own object.
        assertSame(client, ScreenPrioManager(app).mergedSetting)
        configs.settingsConfig.syncedSettingsRevision = 2
        // With equal revisions the two are merged into a new setting.
        val merged = ScreenPrioManager(app).mergedSetting
        // The expected flags take the first seven from the server setting (all true) and the last
        // three from the client setting (true, false, true).
        assertEquals(listOf(true, true, true, true, true, true, true, true, false, true), with(merged) {
            listOf(isNoAnswer, isNoAnswerInContacts, isMissedCall, isMissedCallInContacts, isCompletedCall,
                isCompletedCallInContacts, isUnknownCaller, isLocationEnabled, isTutorialsEnabled, isNotificationsEnabled)
        })
    }

    @Test
    fun serverDataEventListsAndEdgeEffects() {
        val response = ServerResponse.fromJson(JSONObject().put("ret", "ok").put("version", "3").put("data", "a=1;b=2"))
        // The data string splits on ';' into pairs and on '=' into key and value, then flattens:
        // "a=1;b=2" becomes a, 1, b, 2.
        assertEquals(listOf("a", "1", "b", "2"), response.entries)
        assertEquals("a=1;b=2", ServerResponse.toJson(response)!!.getString("data"))
        assertEquals("ok", ServerResponse.fromJson(ServerResponse.toJson(response)!!).result)
        // An empty JSON object gives no entries and still round-trips through toJson.
        assertTrue(ServerResponse.fromJson(ServerResponse.toJson(ServerResponse.fromJson(JSONObject()))!!).entries.isEmpty())
        // An empty value is kept as an empty string.
        assertEquals(listOf("a", "", "b", "2"), ServerResponse.fromJson(JSONObject().put("data", "a=;b=2")).entries)

        val events = EventList()
        assertEquals("Empty!", events.describe())
        events.add(EventItem("ad_shown", "dfp", "unit-1"))
        // Each event is written as name(provider:unit) followed by a space, so even one event ends
        // in a space.
        assertEquals("ad_shown(dfp:unit-1) ", events.describe())
        events.clearAll()
        assertTrue(events.isEmpty())

        // The anonymous subclass exposes the protected createEdgeEffect to the test.
        val factory = object : CdoEdgeEffectFactory() {
            fun make(view: RecyclerView) = createEdgeEffect(view, DIRECTION_TOP)
        }
        assertTrue(factory.make(RecyclerView(app as Context)) is CdoEdgeEffect)
    }
}
