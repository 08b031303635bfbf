/*
 * Drives the cloud videos screen end to end under Robolectric: each test signs in, launches
 * screens, clicks their views and then checks what DriveServer holds for the account, which files
 * sit in the cloud folder and which services were started. The @Before step makes background work
 * synchronous, through the AsyncTask executor and the Rx new-thread scheduler, and waitUntil and
 * waitForBackgroundWork cover anything still queued. The tests share the static upload flag in
 * CloudUtil and the fragment's static reference, so a test that changes shared state sets it back
 * itself, and @After resets the Rx hooks.
 */
package com.bramerel.vault.video.hider

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Environment
import android.os.Looper
import android.view.View
import android.widget.BaseAdapter
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.bramerel.vault.video.hider.AppTestSupport.laidOut
import com.bramerel.vault.video.hider.AppTestSupport.nextStarted
import com.bramerel.vault.video.hider.AppTestSupport.waitUntil
import com.bramerel.vault.video.hider.DriveTestSupport.ACCOUNT
import com.bramerel.vault.video.hider.activity.MainActivity
import com.bramerel.vault.video.hider.activity.VaultActivity
import com.bramerel.vault.video.hider.base.BaseVideoActivity
import com.bramerel.vault.video.hider.dachshundtablayout.DachshundTabLayout
import com.bramerel.vault.video.hider.fragment.AdsFragment
import com.bramerel.vault.video.hider.fragment.PhoneVideosFragment
import com.bramerel.vault.video.hider.picker.activity.ImagePickerActivity
import com.bramerel.vault.video.hider.picker.model.Image
import com.bramerel.vault.video.hider.model.DriveFilesVideos
import com.bramerel.vault.video.hider.service.MyNotiServiceProcesses
import com.bramerel.vault.video.hider.service.SyncServicePictureDownload
import com.bramerel.vault.video.hider.service.SyncServicePicturesUpload
import com.bramerel.vault.video.hider.service.SyncServiceVideoDownload
import com.bramerel.vault.video.hider.service.SyncServiceVideosUpload
import com.bramerel.vault.video.hider.utils.CloudUtil
import com.bramerel.vault.video.hider.utils.FileUtils
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowPausedAsyncTask
import org.robolectric.shadows.ShadowToast
import rx.plugins.RxJavaHooks
import rx.schedulers.Schedulers
import standin.DriveServer
import standin.StandInServer
import java.io.File
import java.time.Duration

@RunWith(AppTestRunner::class)
class DriveVideosTest {
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * The hidden cloud videos folder under the app's external folder. Tests write files into it
     * directly and list it to see restores and deletes.
     */
    private val cloud get() = File(FileUtils.getExternalFolder(app), ".Vault/CloudVideos")

    /** The videos screen also lists on a new Rx thread: here on the thread that asks. */
    @Before
    fun signIn() {
        DriveTestSupport.signIn()
        // Schedulers.immediate runs each task on the subscribing thread, so a listing completes
        // inside the call that starts it.
        RxJavaHooks.setOnNewThreadScheduler { Schedulers.immediate() }
    }

    @After
    fun finish() {
        AppTestSupport.finish()
        // Without the reset, the immediate scheduler would stay installed for tests that run later
        // in the same JVM.
        RxJavaHooks.reset()
    }

    /** The cloud videos screen, once its fragment has listed the folder and Drive. */
    private fun cloudScreen(): Pair<BaseVideoActivity, PhoneVideosFragment> {
        val screen = AppTestSupport.launch(BaseVideoActivity::class.java)
        val fragment = PhoneVideosFragment.reference!!
        // The wait ends on either an adapter or the visible empty layout, so this works with an
        // empty cloud folder too.
        waitUntil("the listing") { fragment.mAdapter != null || fragment.noFileLayout!!.visibility == View.VISIBLE }
        // Work queued by the listing is let finish before the test reads the fragment's driveList.
        AppTestSupport.waitForBackgroundWork()
        return screen to fragment
    }

    private fun inDrive(fragment: PhoneVideosFragment) = DriveTestSupport.inDrive(fragment.driveList)

    @Test
    fun theVideoVaultsDriveTileOpensTheCloudVideosAndMoreApps() {
        DriveTestSupport.connected()
        DriveTestSupport.file(File(FileUtils.getExternalFolder(app), ".Vault/Videos"), "a.mp4")
        val home = AppTestSupport.launch(MainActivity::class.java)
        // Each hop is a click, then building the next activity from the intent the previous screen
        // started, as the system would.
        home.findViewById<View>(R.id.btn_videos).performClick()
        val hub = Robolectric.buildActivity(VaultActivity::class.java, nextStarted(home)).setup().get()
        hub.findViewById<View>(R.id.driveGroup).performClick()
        // The main looper clock is moved on three seconds, so any step the tile click delayed runs
        // before the started intent is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        val screen = Robolectric.buildActivity(BaseVideoActivity::class.java, nextStarted(hub)).setup().get()
        val tabs = screen.findViewById<DachshundTabLayout>(R.id.tab_layout)
        assertEquals(listOf("CLOUD VIDEOS", "MORE APPS"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() })
    }

    @Test
    fun videosHiddenHereAreBackedUpOnceEachAndRestoredIntoAnEmptyFolder() {
        DriveTestSupport.connected()
        // The two device videos have the same name in different folders, so the second hide
        // collides with the first.
        val device = FakeMediaStore.install("video", "Movies/one.mp4", "DCIM/one.mp4")
        val (screen, fragment) = cloudScreen()
        fun hide(file: File, hiddenName: String) {
            fragment.fab!!.performClick()
            // The fab starts the picker for a result. The test answers that request directly with
            // one chosen Image and does not run the picker.
            val picker = shadowOf(screen).nextStartedActivityForResult
            val chosen = arrayListOf(Image(0, file.name, file.absolutePath))
            shadowOf(screen).receiveResult(picker.intent, Activity.RESULT_OK, Intent().putParcelableArrayListExtra(ImagePickerActivity.EXTRA_RESULT, chosen))
            // The wait needs both conditions: the list has as many entries as the cloud folder has
            // files, and the file exists under the expected hidden name.
            waitUntil("the video listed") { fragment.driveList.size == cloud.list()!!.size && File(cloud, hiddenName).exists() }
            // Hiding starts the upload service and then the notification service. Running them
            // sends the file to Drive.
            DriveTestSupport.runServices(SyncServiceVideosUpload::class.java, MyNotiServiceProcesses::class.java)
            waitUntil("the backup") { inDrive(fragment).contains(hiddenName) }
        }
        hide(device[0], "one.mp4")
        // a name that is hidden already is numbered
        hide(device[1], "one (1).mp4")
        // Each copy is in Drive exactly once. For example, one.mp4 hidden twice gives one.mp4 and
        // one (1).mp4, with neither of them twice.
        assertEquals(listOf("one (1).mp4", "one.mp4"), DriveServer.names(ACCOUNT).sorted())

        // a service started again after a backup uploads only what this start gives it
        val upload = Robolectric.buildService(SyncServiceVideosUpload::class.java).create().get()
        // Each start gives the service one DriveFilesVideos whose file is first written into the
        // cloud folder, under the given start id.
        fun start(name: String, id: Int) = upload.onStartCommand(Intent().putExtra("fromCloudFiles", arrayListOf(DriveFilesVideos().apply {
            filename = name
            filePath = DriveTestSupport.file(cloud, name).absolutePath
        })), 0, id)
        start("two.mp4", 1)
        AppTestSupport.waitForBackgroundWork()
        start("three.mp4", 2)
        AppTestSupport.waitForBackgroundWork()
        // Each name appears once, so the second start did not upload two.mp4 again.
        assertEquals(listOf("one (1).mp4", "one.mp4", "three.mp4", "two.mp4"), DriveServer.names(ACCOUNT).sorted())

        // a download that Drive refuses leaves no file under its name
        cloud.listFiles()!!.forEach { it.delete() }
        // The cloud folder is now empty while Drive still holds four files, and relisting starts
        // the download service.
        fragment.processAgain()
        waitUntil("the download started") { shadowOf(app).peekNextStartedService() != null }
        // With no account Drive gives no token, so the download run inside this block fails.
        DriveTestSupport.withoutAccount {
            DriveTestSupport.runServices(SyncServiceVideoDownload::class.java, MyNotiServiceProcesses::class.java)
            AppTestSupport.waitForBackgroundWork()
        }
        assertEquals(0, cloud.list()!!.size)
        fragment.processAgain()
        waitUntil("the download started again") { shadowOf(app).peekNextStartedService() != null }
        DriveTestSupport.runServices(SyncServiceVideoDownload::class.java, MyNotiServiceProcesses::class.java)
        // All four names must be back, the numbered one included. They are compared as a set
        // because the order of the folder listing is not fixed.
        waitUntil("the restore") { cloud.list()!!.toSet() == setOf("one.mp4", "one (1).mp4", "two.mp4", "three.mp4") }

        // restarted by the system after its process ended, a service gets no intent and does nothing
        listOf(SyncServiceVideosUpload::class.java, SyncServiceVideoDownload::class.java, SyncServicePicturesUpload::class.java, SyncServicePictureDownload::class.java)
            .forEach { Robolectric.buildService(it).create().get().onStartCommand(null, 0, 9) }
    }

    @Test
    fun oneRowUploadsItsVideoAndSelectedVideosAreDeletedUnhiddenOrPlayed() {
        DriveTestSupport.connected()
        // clip.mp4 is only on the device, while kept.mp4 is both on the device and in Drive. The
        // grid therefore has one row to upload and one already backed up.
        DriveTestSupport.file(cloud, "clip.mp4")
        DriveServer.put(ACCOUNT, "kept.mp4", "video/mp4", DriveTestSupport.file(cloud, "kept.mp4").readBytes())
        val (screen, fragment) = cloudScreen()
        // Throws away the services the listing started, because this test uploads through the
        // row's own button instead.
        while (shadowOf(app).nextStartedService != null) Unit
        val grid = fragment.gridView!!.laidOut()
        // Row views are looked up by position, so row is clip.mp4's index in driveList.
        val row = fragment.driveList.indexOfFirst { it.filename == "clip.mp4" }
        // an upload that Drive refuses is not taken for done
        DriveTestSupport.withoutAccount {
            grid.getChildAt(row).findViewById<View>(R.id.upload).performClick()
            AppTestSupport.waitForBackgroundWork()
        }
        // The toast text is compared exactly, including the trailing space.
        assertEquals("Something wrong with cloud file! ", ShadowToast.getTextOfLatestToast())
        assertEquals(listOf("kept.mp4"), inDrive(fragment))
        // while a backup runs, the row offers no upload of its own
        CloudUtil.ServiceSyncVideosUpload = true
        (fragment.mAdapter as BaseAdapter).notifyDataSetChanged()
        // The adapter reads the static flag when it binds rows, which is why it is notified and
        // the grid laid out again before the row is read.
        assertEquals(View.GONE, grid.laidOut().getChildAt(row).findViewById<View>(R.id.upload).visibility)
        // The flag is static and outlives this test, so it is cleared before the next click.
        CloudUtil.ServiceSyncVideosUpload = false
        (fragment.mAdapter as BaseAdapter).notifyDataSetChanged()
        grid.laidOut().getChildAt(row).findViewById<View>(R.id.upload).performClick()
        // The click uploads in the background, and the wait ends once Drive lists the name.
        waitUntil("the upload") { DriveServer.names(ACCOUNT).contains("clip.mp4") }

        AppTestSupport.waitForBackgroundWork()
        // kept.mp4 and clip.mp4 both carry the Drive mark now.
        assertEquals(2, inDrive(fragment).size)
        grid.laidOut().performItemClick(grid.getChildAt(0), 0, 0)
        // A tap on the first row starts a player whose videoPath extra is that row's file path.
        assertEquals(fragment.driveList[0].filePath, nextStarted(screen).getStringExtra("videoPath"))

        // The long press opens the action mode that owns the unhide and delete menu items.
        grid.onItemLongClickListener.onItemLongClick(grid, grid.getChildAt(0), 0, 0)
        val unhidden = fragment.driveList[0].filename!!
        fragment.mActionMode!!.menu.performIdentifierAction(R.id.menu_unhide, 0)
        // The unhidden file is expected under Vault/Videos on external storage, with its name
        // unchanged.
        waitUntil("the unhide") { File(Environment.getExternalStorageDirectory(), "Vault/Videos/$unhidden").exists() }

        // two videos not yet in Drive join the list; while a scan runs, the grid keeps the list it shows
        AppTestSupport.waitForBackgroundWork()
        // These files are written after the last listing, so neither has a Drive mark.
        val local = listOf("x.mp4", "y.mp4").map { DriveTestSupport.file(cloud, it) }
        val shown = fragment.driveList.map { it.filename }
        fragment.processAgain()
        assertEquals(shown, fragment.driveList.map { it.filename })
        AppTestSupport.waitForBackgroundWork()
        // Throws away the services the new listing started, so the delete below is the only action
        // under test.
        while (shadowOf(app).nextStartedService != null) Unit
        // The selection is every row not in Drive plus the first row that is in Drive. For
        // example, with rows 1 and 2 local-only and row 0 in Drive, rows is [1, 2, 0] and deleted
        // is row 0's name.
        val rows = fragment.driveList.indices.filter { !fragment.driveList[it].isExistInDrive } + fragment.driveList.indexOfFirst { it.isExistInDrive }
        val deleted = fragment.driveList[rows.last()].filename!!
        // Long-presses each chosen row in turn while the action mode is open.
        rows.forEach { grid.laidOut().onItemLongClickListener.onItemLongClick(grid, grid.getChildAt(it), it, 0) }
        fragment.mActionMode!!.menu.performIdentifierAction(R.id.menu_delete, 0)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // The main looper is idled so that the dialog's click handler, and whatever it posts, runs
        // before the wait.
        shadowOf(Looper.getMainLooper()).idle()
        // The wait ends once the Drive row is gone from both Drive and the folder and both
        // local-only files are deleted.
        waitUntil("the delete") { deleted !in DriveServer.names(ACCOUNT) && !File(cloud, deleted).exists() && local.none { it.exists() } }

        // a listing that Drive refuses says so; one that ends after the screen is gone shows nothing
        DriveTestSupport.withoutAccount { fragment.processAgain() }
        AppTestSupport.waitForBackgroundWork()
        // The toast text is compared exactly.
        assertEquals("Unable to sync, please try again", ShadowToast.getTextOfLatestToast())
        val held = ArrayList<Runnable>()
        // From here on AsyncTasks are held rather than run, so the listing can complete after its
        // fragment has gone.
        ShadowPausedAsyncTask.overrideExecutor { held.add(it) }
        fragment.processAgain()
        // commitNow removes the fragment synchronously, before any held task runs.
        screen.supportFragmentManager.beginTransaction().remove(fragment).commitNow()
        // The held tasks now run against the removed fragment, and the test passes if nothing
        // throws.
        held.forEach { it.run() }
        AppTestSupport.waitForBackgroundWork()
    }

    @Test
    fun theMoreAppsTabListsTheAppsAndOpensTheirStorePages() {
        AppTestSupport.launch(MainActivity::class.java)
        val screen = AppTestSupport.launch(BaseVideoActivity::class.java)
        val more = screen.supportFragmentManager.fragments.filterIsInstance<AdsFragment>().single()
        val list = more.requireView().findViewById<RecyclerView>(R.id.recyclerView)
        // The list is filled from a network answer, and two apps are expected in it.
        waitUntil("the apps") { list.adapter?.itemCount == 2 }
        // The RecyclerView creates no row views until it is measured and laid out, and without
        // them position 1 would have no view holder.
        list.measure(0, 0)
        list.layout(0, 0, 1080, 1920)
        val row = list.findViewHolderForAdapterPosition(1)!!.itemView
        assertEquals("Booster", row.findViewById<TextView>(R.id.appname).text.toString())
        row.findViewById<View>(R.id.adFrame).performClick()
        // Tapping the row's frame starts a view intent whose data is that app's store page.
        assertEquals(Uri.parse("https://play.google.com/store/apps/details?id=com.example.booster"), nextStarted(screen).data)

        // From now on the apps list answers 500, so the tab of a newly launched screen must end
        // with an empty adapter.
        StandInServer.answer("ads.example/more_apps.json", 500, "down")
        val failed = AppTestSupport.launch(BaseVideoActivity::class.java)
        val empty = failed.supportFragmentManager.fragments.filterIsInstance<AdsFragment>().single()
        waitUntil("the empty list") { empty.requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter?.itemCount == 0 }

        // With no active network the adapter may still be null, and ?: 0 counts that the same as
        // an empty list.
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        val offline = AppTestSupport.launch(BaseVideoActivity::class.java)
        val none = offline.supportFragmentManager.fragments.filterIsInstance<AdsFragment>().single()
        // The main looper is idled so that posted work runs before the count is read.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(0, none.requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter?.itemCount ?: 0)
    }
}
