package com.bramerel.vault.video.hider

import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.ListView
import android.widget.RatingBar
import android.widget.TextView
import androidx.work.WorkInfo
import androidx.work.Data
import androidx.work.ListenableWorker
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import androidx.work.impl.WorkManagerImpl
import androidx.work.impl.utils.WorkForegroundUpdater
import androidx.work.impl.utils.WorkProgressUpdater
import com.bramerel.vault.video.hider.AppTestSupport.nextStarted
import com.bramerel.vault.video.hider.AppTestSupport.waitUntil
import com.bramerel.vault.video.hider.activity.CatsActivity
import com.bramerel.vault.video.hider.activity.LoadingAdsScreen
import com.bramerel.vault.video.hider.activity.MainActivity
import com.bramerel.vault.video.hider.activity.PasscodeActivity
import com.bramerel.vault.video.hider.activity.UpsellActivity
import com.bramerel.vault.video.hider.utils.Preferences
import com.bramerel.vault.video.hider.utils.RateUsUtil
import com.jalralin.InsightWorker
import com.jalralin.internal.InsightTiming
import com.revenuecat.purchases.Purchases
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import standin.StandInServer
import java.util.concurrent.Executors

@RunWith(AppTestRunner::class)
class ShopGamesRatingTest {
    private val app get() = RuntimeEnvironment.getApplication()

    @After
    fun finish() = AppTestSupport.finish()

    private fun home(): MainActivity {
        Preferences.savepasscode(app, "2468")
        return AppTestSupport.home()
    }

    private fun ListView.names() = (0 until adapter.count).map { adapter.getItem(it).toString() }

    @Test
    fun unpaidBillingChangesNothingAndAnActivePurchaseTurnsTheAdsOff() {
        val home = home()
        RemoveAds.setStatusInAppPurchase(false)
        home.findViewById<View>(R.id.btn_remove_ads).performClick()
        val offer = Robolectric.buildActivity(UpsellActivity::class.java, nextStarted(home)).setup().get()
        offer.findViewById<View>(R.id.btn_buy).performClick()
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Billing is not available"))
        assertFalse(RemoveAds.isStatusInAppPurchaseNoAds(app))

        Purchases.activateForTest(MyApplication.PREMIUM_ENTITLEMENT_ID)
        val bought = AppTestSupport.launch(UpsellActivity::class.java)
        assertEquals(app.getString(R.string.ads_removed), bought.findViewById<TextView>(R.id.txt_upsell_status).text.toString())
        assertTrue(RemoveAds.isStatusInAppPurchaseNoAds(app))
        val splash = AppTestSupport.launch(LoadingAdsScreen::class.java)
        assertTrue(splash.isFinishing)
        val lock = AppTestSupport.launch(PasscodeActivity::class.java)
        assertEquals(View.GONE, lock.findViewById<View>(R.id.parentAdsContainer).visibility)
        RemoveAds.setStatusInAppPurchase(false)
    }

    @Test
    fun theGamesListTheirCategoriesThenACategorysGamesAndOpenOne() {
        val home = home()
        home.findViewById<View>(R.id.btn_games).performClick()
        val games = Robolectric.buildActivity(CatsActivity::class.java, nextStarted(home)).setup().get()
        val list = games.findViewById<ListView>(R.id.list_cats)
        waitUntil("the categories") { list.adapter?.count == 2 }
        assertEquals(listOf("Puzzle", "Racing"), list.names())
        list.performItemClick(null, 1, 1)
        waitUntil("the racing games") { list.names() == listOf("Rally") }
        list.performItemClick(null, 0, 0)
        assertEquals(Uri.parse("http://games.example/play/rally"), nextStarted(games).data)

        StandInServer.answer("games.example/categories", 500, "down")
        val failed = AppTestSupport.launch(CatsActivity::class.java)
        waitUntil("the message") { failed.findViewById<TextView>(R.id.txt_cats_message).text.toString() == app.getString(R.string.games_unavailable) }
    }

    @Test
    fun aHighRatingGoesOnToTheStoreAndALowOneJustCloses() {
        val home = home()
        fun rate(stars: Float) {
            home.findViewById<View>(R.id.btn_rate).performClick()
            val dialog = ShadowDialog.getLatestDialog()
            dialog.findViewById<RatingBar>(R.id.rating_bar).rating = stars
            dialog.findViewById<View>(R.id.btnRate).performClick()
            assertFalse(dialog.isShowing)
        }
        rate(2f)
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(shadowOf(home).nextStartedActivity)
        shadowOf(app).declareActionUnbindable("com.google.android.finsky.BIND_IN_APP_REVIEW_SERVICE")
        rate(4.5f)
        waitUntil("the store page") { shadowOf(home).peekNextStartedActivity() != null }
        val store = nextStarted(home)
        assertEquals(Intent.ACTION_VIEW, store.action)
        assertEquals("market://details?id=com.bramerel.vault.video.hider", store.dataString)
        assertEquals(0, RateUsUtil.getRate(app))
    }

    /** WorkManager runs the first run at once on a device; here the test runs it as WorkManager would. */
    @Test
    fun theWorkerStartsWithTheAppAndPlansItsNextRun() {
        val work = WorkManager.getInstance(app)
        val first = work.getWorkInfosForUniqueWork(InsightWorker.TAG).get().single()
        assertTrue(first.tags.contains(InsightWorker.TAG))

        val impl = WorkManagerImpl.getInstance(app)
        val parameters = WorkerParameters(first.id, Data.EMPTY, first.tags, WorkerParameters.RuntimeExtras(), 0,
            Executors.newSingleThreadExecutor(), impl.workTaskExecutor, impl.configuration.workerFactory,
            WorkProgressUpdater(impl.workDatabase, impl.workTaskExecutor), WorkForegroundUpdater(impl.workDatabase, impl.processor, impl.workTaskExecutor))
        assertEquals(ListenableWorker.Result.success(), InsightWorker(app, parameters).doWork())
        val next = work.getWorkInfosForUniqueWork(InsightWorker.TAG).get().single()
        assertTrue(next.id != first.id && next.state == WorkInfo.State.ENQUEUED)
        val dao = impl.workDatabase.workSpecDao()
        assertEquals(InsightTiming.RUN_INTERVAL_MILLIS, Executors.newSingleThreadExecutor().submit<Long> { dao.getWorkSpec(next.id.toString())!!.initialDelay }.get())
    }
}
