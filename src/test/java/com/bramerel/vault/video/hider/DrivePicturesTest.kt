/*
 * Exercises the cloud pictures feature from its screens. The vault hub's Drive tile connects an
 * account. Services back hidden pictures up and restore an empty folder. Single rows upload under
 * a size quota, and selections and the picture viewer delete or unhide. DriveServer holds each
 * account's remote files and the cloud folder holds the local ones; these, with the default
 * preferences, are what each step is checked against. AsyncTask work is held back through
 * ShadowPausedAsyncTask.overrideExecutor where a step must be seen mid-run.
 */
package com.bramerel.vault.video.hider

import android.Manifest
import android.accounts.Account
import android.accounts.AccountManager
import android.app.Activity
import android.app.Service
import android.content.DialogInterface
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Environment
import android.os.Looper
import android.preference.PreferenceManager
import android.view.View
import android.widget.GridView
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.bramerel.vault.video.hider.AppTestSupport.laidOut
import com.bramerel.vault.video.hider.AppTestSupport.nextStarted
import com.bramerel.vault.video.hider.AppTestSupport.showsPicture
import com.bramerel.vault.video.hider.AppTestSupport.waitUntil
import com.bramerel.vault.video.hider.RemoveAds
import com.bramerel.vault.video.hider.activity.ImageViewActivity
import com.bramerel.vault.video.hider.activity.MainActivity
import com.bramerel.vault.video.hider.activity.VaultActivity
import com.bramerel.vault.video.hider.base.BasePictureActivity
import com.bramerel.vault.video.hider.dachshundtablayout.DachshundTabLayout
import com.bramerel.vault.video.hider.fragment.PhonePicturesFragment
import com.bramerel.vault.video.hider.picker.activity.ImagePickerActivity
import com.bramerel.vault.video.hider.picker.model.Image
import com.bramerel.vault.video.hider.utils.CloudUtil
import com.bramerel.vault.video.hider.utils.FileUtils
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowPausedAsyncTask
import org.robolectric.shadows.ShadowToast
import standin.DriveServer
import java.io.File
import java.time.Duration

@RunWith(AppTestRunner::class)
class DrivePicturesTest {
    private val app get() = RuntimeEnvironment.getApplication()
    private val prefs get() = PreferenceManager.getDefaultSharedPreferences(app)
    /**
     * This is recomputed on each use, so it always follows the current test's external folder.
     */
    private val cloud get() = File(FileUtils.getExternalFolder(app), ".Vault/images_cloud")
    private val account = DriveTestSupport.ACCOUNT

    /**
     * Every test starts signed in, and finish clears the server and the background work
     * afterwards.
     */
    @Before
    fun signIn() = DriveTestSupport.signIn()

    @After
    fun finish() = AppTestSupport.finish()

    private fun picture(folder: File, name: String) = DriveTestSupport.file(folder, name)

    /** The cloud pictures screen, once its fragment has listed the folder and Drive. */
    private fun cloudScreen(): Pair<BasePictureActivity, PhonePicturesFragment> {
        val screen = AppTestSupport.launch(BasePictureActivity::class.java)
        // The screen's fragment is reached through its static reference; this throws if the launch
        // created none.
        val fragment = PhonePicturesFragment.reference!!
        // Listing is done once the fragment has either set an adapter or shown its empty layout.
        waitUntil("the listing") { fragment.mAdapter != null || fragment.noFileLayout!!.visibility == View.VISIBLE }
        AppTestSupport.waitForBackgroundWork()
        return screen to fragment
    }

    /**
     * Texts are gathered depth first from every TextView, buttons included, because Button extends
     * TextView.
     */
    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is android.view.ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    private fun inDrive(fragment: PhonePicturesFragment) = DriveTestSupport.inDrive(fragment.driveList)

    @Test
    fun theDriveTileConnectsTheChosenAccountOnAnEmptyVaultAndCountsItsFiles() {
        // One file already in Drive gives the hub's count of "(1)" after connecting.
        DriveServer.put(account, "old.jpg", "image/jpeg", ByteArray(10))
        val home = AppTestSupport.launch(MainActivity::class.java)
        home.findViewById<View>(R.id.btn_pictures).performClick()
        // The hub is built from the very intent that the home button started.
        val hub = Robolectric.buildActivity(VaultActivity::class.java, nextStarted(home)).setup().get()
        val tile = hub.findViewById<View>(R.id.driveGroup)
        tile.performClick()
        // Without the permission, the tap only asks for GET_ACCOUNTS.
        assertEquals(listOf(Manifest.permission.GET_ACCOUNTS), shadowOf(hub).lastRequestedPermission.requestedPermissions.toList())

        shadowOf(app).grantPermissions(Manifest.permission.GET_ACCOUNTS)
        tile.performClick()
        val chooser = shadowOf(hub).nextStartedActivityForResult
        shadowOf(hub).receiveResult(chooser.intent, Activity.RESULT_CANCELED, null)
        // A cancelled account chooser leaves the cloud off.
        assertFalse(prefs.getBoolean("CloudStatus", false))

        // a first connection that Drive refuses ends its animation
        tile.performClick()
        val refused = shadowOf(hub).nextStartedActivityForResult
        val held = ArrayList<Runnable>()
        // Holding the tasks keeps the connection mid-run, so the animation can be seen while it
        // works.
        ShadowPausedAsyncTask.overrideExecutor { held.add(it) }
        shadowOf(hub).receiveResult(refused.intent, Activity.RESULT_OK, Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, account))
        val animation = hub.findViewById<View>(R.id.lottieAnimationView)
        assertEquals(View.VISIBLE, animation.visibility)
        // Later tasks run at once again, while the held ones now run with Drive refusing them.
        ShadowPausedAsyncTask.overrideExecutor { it.run() }
        DriveTestSupport.withoutAccount { held.forEach { it.run() } }
        // Their results are posted to the main looper, so it is idled before the animation is
        // checked.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(View.GONE, animation.visibility)
        // A refused connection stores nothing.
        assertFalse(prefs.getBoolean("CloudStatus", false))

        tile.performClick()
        val again = shadowOf(hub).nextStartedActivityForResult
        assertEquals(VaultActivity.REQUEST_CHOOSE_ACCOUNT, again.requestCode)
        shadowOf(hub).receiveResult(again.intent, Activity.RESULT_OK, Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, account))
        // A good connection stores the status flag and the account's name.
        waitUntil("the connection") { prefs.getBoolean("CloudStatus", false) }
        assertEquals(account, prefs.getString("CloudEmail", null))
        assertEquals("(1)", hub.findViewById<TextView>(R.id.CloudCount).text.toString())

        tile.performClick()
        // The cloud screen is not started at the moment of the tap, so the clock is advanced three
        // seconds before the started intent is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        val open = nextStarted(hub)
        val screen = Robolectric.buildActivity(BasePictureActivity::class.java, open).setup().get()
        val tabs = screen.findViewById<DachshundTabLayout>(R.id.tab_layout)
        assertEquals(listOf("CLOUD PICTURES", "MORE APPS"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() })

        // a user who bought the no-ads purchase gets the cloud screen at once
        RemoveAds.setStatusInAppPurchase(true)
        // With the purchase flag set, the screen's intent is there right after the tap, with no
        // time passing; the flag is static, so it is cleared again after.
        tile.performClick()
        assertEquals(BasePictureActivity::class.java.name, nextStarted(hub).component!!.className)
        RemoveAds.setStatusInAppPurchase(false)
    }

    @Test
    fun picturesHiddenHereAreBackedUpOnceEach() {
        DriveTestSupport.connected()
        // The first two files share the name one.jpg with the third, which sits in another folder.
        val device = FakeMediaStore.install("images", "DCIM/one.jpg", "DCIM/two.jpg", "Download/one.jpg")
        val (screen, fragment) = cloudScreen()

        fun hide(files: List<File>) {
            fragment.fab!!.performClick()
            val picker = shadowOf(screen).nextStartedActivityForResult
            // The picker's result lists each chosen file as an Image with its name and path.
            val chosen = ArrayList(files.map { Image(0, it.name, it.absolutePath) })
            shadowOf(screen).receiveResult(picker.intent, Activity.RESULT_OK, Intent().putParcelableArrayListExtra(ImagePickerActivity.EXTRA_RESULT, chosen))
            // Hiding is done once the list matches the folder and holds at least the chosen files.
            waitUntil("the pictures listed") { fragment.driveList.size == cloud.list()!!.size && fragment.driveList.size >= files.size }
        }
        hide(device.take(2))
        // Hiding alone uploads nothing; only the sync service does.
        assertEquals(emptyList<String>(), inDrive(fragment))
        val upload = ArrayList<Runnable>()
        // The upload tasks are held, so the sync is still running when the button is tapped.
        ShadowPausedAsyncTask.overrideExecutor { upload.add(it) }
        DriveTestSupport.runServices(com.bramerel.vault.video.hider.service.SyncServicePicturesUpload::class.java, com.bramerel.vault.video.hider.service.MyNotiServiceProcesses::class.java)
        // while the backup runs, nothing more can be hidden
        fragment.fab!!.performClick()
        assertEquals("Sync running, please wait....", ShadowToast.getTextOfLatestToast())
        ShadowPausedAsyncTask.overrideExecutor { it.run() }
        upload.forEach { it.run() }
        // The held tasks are released, and both pictures must then show as in Drive.
        waitUntil("the backup") { inDrive(fragment) == listOf("one.jpg", "two.jpg") }

        hide(device.drop(2))
        DriveTestSupport.runServices(com.bramerel.vault.video.hider.service.SyncServicePicturesUpload::class.java, com.bramerel.vault.video.hider.service.MyNotiServiceProcesses::class.java)
        // a name that is hidden already is numbered
        waitUntil("the second backup") { inDrive(fragment).size == 3 }
        // Local and remote names must agree, so the second one.jpg is numbered in both places.
        assertEquals(listOf("one (1).jpg", "one.jpg", "two.jpg"), DriveServer.names(account).sorted())
        // Their contents differ, so the second picture did not overwrite the first.
        assertTrue(File(cloud, "one (1).jpg").readBytes().contentEquals(File(cloud, "one.jpg").readBytes()).not())
    }

    @Test
    fun anEmptyCloudFolderIsRestoredFromDrive() {
        DriveTestSupport.connected()
        DriveServer.put(account, "kept.jpg", "image/jpeg", ByteArray(500) { 3 })
        // Only the picture is expected back; the video is not restored into the pictures folder.
        DriveServer.put(account, "clip.mp4", "video/mp4", ByteArray(10))
        val (_, fragment) = cloudScreen()
        // a download that Drive refuses leaves no file under its name
        DriveTestSupport.withoutAccount {
            DriveTestSupport.runServices(com.bramerel.vault.video.hider.service.SyncServicePictureDownload::class.java, com.bramerel.vault.video.hider.service.MyNotiServiceProcesses::class.java)
            AppTestSupport.waitForBackgroundWork()
        }
        // The refused download leaves the folder empty, with not even a partial file.
        assertEquals(0, cloud.list()!!.size)
        fragment.processAgain()
        // A new scan starts the download service again, and the test waits until it has been
        // queued.
        waitUntil("the download started again") { shadowOf(app).peekNextStartedService() != null }
        DriveTestSupport.runServices(com.bramerel.vault.video.hider.service.SyncServicePictureDownload::class.java, com.bramerel.vault.video.hider.service.MyNotiServiceProcesses::class.java)
        // The full 500 bytes must be on disk, not just the file's name.
        waitUntil("the restore") { File(cloud, "kept.jpg").length() == 500L }
        assertEquals(listOf("kept.jpg"), cloud.list()!!.toList())
    }

    @Test
    fun oneRowUploadsWithinTheQuotaAndABackupOverItOffersTheExtension() {
        DriveTestSupport.connected()
        picture(cloud, "a.jpg")
        // A total of "0" makes the screen open with the quota dialog.
        prefs.edit().putString(CloudUtil.KEY_TOTAL_SIZE_DEFAULT, "0").commit()
        val (_, fragment) = cloudScreen()
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.findViewById<TextView>(R.id.text1).text.startsWith(app.getString(R.string.restriction_desc2)))
        dialog.findViewById<View>(R.id.button2).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // Choosing the extension stores the extended limit as the new total.
        assertEquals(app.getString(R.string.cloud_limit_extends), prefs.getString(CloudUtil.KEY_TOTAL_SIZE_DEFAULT, null))

        // Laying out the grid gives it row views, so row 0 exists.
        val row = fragment.gridView!!.laidOut().getChildAt(0)
        waitUntil("the row's picture") { row.findViewById<ImageView>(R.id.cloudImage).showsPicture() }
        // The picture is only local, so its row offers an upload.
        assertNotNull(row.findViewById<ImageView>(R.id.upload).drawable)
        // an upload that Drive refuses is not taken for done
        DriveTestSupport.withoutAccount {
            row.findViewById<View>(R.id.upload).performClick()
            AppTestSupport.waitForBackgroundWork()
        }
        // The refused upload reports an error and marks nothing as in Drive.
        assertEquals("Something wrong with cloud file! ", ShadowToast.getTextOfLatestToast())
        assertEquals(emptyList<String>(), inDrive(fragment))
        row.findViewById<View>(R.id.upload).performClick()
        waitUntil("the upload") { DriveServer.names(account) == listOf("a.jpg") }
        // Drive has the file first, and only then is the row marked.
        waitUntil("the row marked") { inDrive(fragment) == listOf("a.jpg") }
    }

    @Test
    fun selectedPicturesAreDeletedHereAndInDriveOrUnhiddenAndAViewerDeleteReachesDrive() {
        DriveTestSupport.connected()
        // Three pictures are both local and in Drive with the same bytes.
        listOf("a.jpg", "b.jpg", "c.jpg").forEach { DriveServer.put(account, it, "image/jpeg", picture(cloud, it).readBytes()) }
        // two pictures not yet in Drive
        val local = listOf("d.jpg", "e.jpg").map { picture(cloud, it) }
        val (screen, fragment) = cloudScreen()
        assertEquals(3, inDrive(fragment).size)
        // while a scan runs, the grid keeps the list that it shows
        val listed = fragment.driveList.map { it.filename }
        fragment.processAgain()
        // The scan has not ended, so the list shown is still the previous one.
        assertEquals(listed, fragment.driveList.map { it.filename })
        AppTestSupport.waitForBackgroundWork()
        val grid = fragment.gridView!!.laidOut()
        // This selects both local-only rows and the first row in Drive: with five rows, three are
        // selected, and the last of them is the Drive one.
        val rows = fragment.driveList.indices.filter { !fragment.driveList[it].isExistInDrive } + fragment.driveList.indexOfFirst { it.isExistInDrive }
        val inDriveName = fragment.driveList[rows.last()].filename
        // The first long click starts the action mode, and the later ones add to the selection.
        rows.forEach { grid.onItemLongClickListener.onItemLongClick(grid, grid.getChildAt(it), it, 0) }
        fragment.mActionMode!!.menu.performIdentifierAction(R.id.menu_delete, 0)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // Five rows minus three selected leaves two; Drive's three minus the one selected leaves
        // two.
        waitUntil("the delete") { fragment.driveList.size == 2 && DriveServer.names(account).size == 2 }
        assertFalse(inDriveName in DriveServer.names(account))
        assertTrue(local.none { it.exists() })

        grid.laidOut().onItemLongClickListener.onItemLongClick(grid, grid.getChildAt(0), 0, 0)
        val unhidden = fragment.driveList[0].filename!!
        fragment.mActionMode!!.menu.performIdentifierAction(R.id.menu_unhide, 0)
        // Unhiding moves the picture out to Vault/Pictures on external storage under its own name.
        waitUntil("the unhide") { File(Environment.getExternalStorageDirectory(), "Vault/Pictures/$unhidden").exists() }

        // The scan that the delete started must end first, or the grid's list changes under the
        // click.
        AppTestSupport.waitForBackgroundWork()
        grid.laidOut().performItemClick(grid.getChildAt(1), 1, 1)
        val view = nextStarted(screen)
        // The viewer is told it shows cloud pictures.
        assertEquals(app.getString(R.string.image_directory_cloud), view.getStringExtra("directory"))
        // the viewer gets its own copy of the list, as the system's parcelling gives it
        view.putExtra("dataFile", ArrayList(view.getSerializableExtra("dataFile") as ArrayList<*>))
        val viewer = Robolectric.buildActivity(ImageViewActivity::class.java, view).setup().get()
        // The delete applies to whichever picture the viewer shows now.
        val shown = viewer.dataCloud!![viewer.mCurrentPosition].filename
        shadowOf(viewer).clickMenuItem(R.id.menu_delete)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        waitUntil("the viewer's delete") { shown !in DriveServer.names(account) }
        // a second delete in the same viewer reaches the picture it shows now
        shadowOf(viewer).clickMenuItem(R.id.menu_delete)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // After the two deletes in the viewer, Drive has no file left.
        waitUntil("the second viewer delete") { DriveServer.names(account).isEmpty() }
    }

    @Test
    fun offlineTheScreenShowsTheLocalFilesAsNotInDrive() {
        DriveTestSupport.connected()
        DriveServer.put(account, "a.jpg", "image/jpeg", picture(cloud, "a.jpg").readBytes())
        val network = app.getSystemService(ConnectivityManager::class.java)
        // With no active network, the screen counts as offline.
        shadowOf(network).setActiveNetworkInfo(null)
        val (screen, fragment) = cloudScreen()
        assertTrue(texts(screen.window.decorView).contains("No Internet Connection ! Unable to sync"))
        // The local file is still listed, but nothing is marked as in Drive.
        assertEquals(listOf("a.jpg"), fragment.driveList.map { it.filename })
        assertEquals(emptyList<String>(), inDrive(fragment))
    }
}
