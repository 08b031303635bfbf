package com.bramerel.vault.video.hider

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.os.Looper
import android.preference.PreferenceManager
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.GridView
import android.widget.ImageView
import android.widget.TextView
import android.widget.VideoView
import androidx.appcompat.app.AppCompatActivity
import androidx.viewpager.widget.ViewPager
import com.bramerel.vault.video.hider.AppTestSupport.laidOut
import com.bramerel.vault.video.hider.AppTestSupport.showsPicture
import com.bramerel.vault.video.hider.AppTestSupport.nextStarted
import com.bramerel.vault.video.hider.AppTestSupport.waitUntil
import com.bramerel.vault.video.hider.activity.ImageViewActivity
import com.bramerel.vault.video.hider.activity.LocalPicturesActivity
import com.bramerel.vault.video.hider.activity.LocalVideosActivity
import com.bramerel.vault.video.hider.activity.MainActivity
import com.bramerel.vault.video.hider.activity.VaultActivity
import com.bramerel.vault.video.hider.activity.VideoPlayActivity
import com.bramerel.vault.video.hider.bannerslider.Slider
import com.bramerel.vault.video.hider.picker.activity.ImagePickerActivity
import com.bramerel.vault.video.hider.picker.model.Image
import com.bramerel.vault.video.hider.utils.FileUtils
import com.bramerel.vault.video.hider.utils.Util
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.time.Duration

@RunWith(AppTestRunner::class)
class VaultTest {
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun forgetFileProviderRoots() = AppTestSupport.forgetFileProviderRoots()
    private fun vault(kind: String) = File(FileUtils.getExternalFolder(app), ".Vault/$kind")
    private val defaultPictures get() = File(Environment.getExternalStorageDirectory(), "Vault/Pictures")

    private val CONSENT = "android.provider.action.CONSENT_TO_DELETE"

    @After
    fun finish() = AppTestSupport.finish()

    private fun home(): MainActivity {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("tapTagetDone", true).commit()
        return AppTestSupport.home()
    }

    /** Hidden files made straight in the vault folder. */
    private fun hidden(kind: String, vararg names: String) = names.map { name ->
        File(vault(kind), name).also { it.parentFile!!.mkdirs(); it.writeBytes(ByteArray(1500) { i -> i.toByte() }) }
    }

    private fun Activity.grid() = findViewById<GridView>(R.id.gridview).laidOut()

    private fun Activity.longPress(vararg positions: Int) = positions.forEach { p ->
        grid().onItemLongClickListener!!.onItemLongClick(grid(), grid().getChildAt(p), p, p.toLong())
    }

    private fun Activity.tap(position: Int) = grid().performItemClick(grid().getChildAt(position), position, position.toLong())

    private fun actionMode(activity: Activity) = when (activity) {
        is LocalPicturesActivity -> activity.mActionMode!!
        else -> (activity as LocalVideosActivity).mActionMode!!
    }

    /** Opens the picker from the screen's button and answers with these files (none: cancelled). */
    private fun pick(screen: Activity, files: List<File>) {
        screen.findViewById<View>(R.id.fab).performClick()
        val result = Intent().putParcelableArrayListExtra(
            ImagePickerActivity.EXTRA_RESULT, ArrayList(files.mapIndexed { i, f -> Image(i + 1L, f.name, f.absolutePath) })
        )
        val start = shadowOf(screen).nextStartedActivityForResult
        shadowOf(screen).receiveResult(start.intent, if (files.isEmpty()) Activity.RESULT_CANCELED else Activity.RESULT_OK, result)
    }

    @Test
    fun theVaultHubCountsTheHiddenFilesAndOpensItsScreens() {
        hidden("Pictures", "a.jpg", "b.jpg")
        val home = home()
        waitUntil("the app's config") { Util.getThird_party() == "http://promo.example/vpn" }
        home.findViewById<View>(R.id.btn_pictures).performClick()
        val open = nextStarted(home)
        assertEquals("Image", open.getStringExtra("Type"))
        val hub = Robolectric.buildActivity(VaultActivity::class.java, open).setup().get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals("(2)", hub.findViewById<TextView>(R.id.LocalCount).text.toString())
        assertEquals("Local Pictures", hub.findViewById<TextView>(R.id.tvAlbumNameLocal).text.toString())
        val slides = (hub.findViewById<Slider>(R.id.banner_slider1).getChildAt(0) as ViewPager)
        waitUntil("the custom ads") { slides.adapter?.count == 2 }

        hub.findViewById<View>(R.id.LocalGroup).performClick()
        assertEquals(LocalPicturesActivity::class.java.name, nextStarted(hub).component!!.className)
        hub.findViewById<View>(R.id.linear_tab_1).performClick()
        assertEquals(Uri.parse("http://promo.example/vpn"), nextStarted(hub).data)

        home.findViewById<View>(R.id.btn_videos).performClick()
        val videos = Robolectric.buildActivity(VaultActivity::class.java, nextStarted(home)).setup().get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals("(0)", videos.findViewById<TextView>(R.id.LocalCount).text.toString())
        videos.findViewById<View>(R.id.LocalGroup).performClick()
        assertEquals(LocalVideosActivity::class.java.name, nextStarted(videos).component!!.className)
    }

    @Test
    fun thePickerListsTheDevicesPicturesByFolderAndReturnsTheChosenOnes() {
        val device = FakeMediaStore.install("images", "DCIM/Camera/one.jpg", "DCIM/Camera/two.jpg", "Download/three.jpg")
        val screen = AppTestSupport.launch(LocalPicturesActivity::class.java)
        screen.findViewById<View>(R.id.fab).performClick()
        val start = shadowOf(screen).nextStartedActivityForResult
        assertEquals(LocalPicturesActivity.REQUEST_CODE_PICKER, start.requestCode)
        val picker = Robolectric.buildActivity(ImagePickerActivity::class.java, start.intent).setup().get()
        assertEquals(listOf("Camera (2)", "Download (1)"), picker.grid().labels())
        picker.tap(0)
        assertEquals(listOf("one.jpg", "two.jpg"), picker.grid().labels())
        picker.tap(0)
        picker.tap(1)
        shadowOf(picker).clickMenuItem(R.id.menu_done)
        val chosen = shadowOf(picker).resultIntent.getParcelableArrayListExtra<Image>("selectedImages")!!
        assertEquals(Activity.RESULT_OK, shadowOf(picker).resultCode)
        assertEquals(device.take(2).map { it.absolutePath }, chosen.map { it.path })
    }

    private fun GridView.labels() = (0 until adapter.count).map { getChildAt(it).findViewById<TextView>(R.id.label).text.toString() }

    @Test
    fun hiddenPicturesLeaveTheGalleryWithTheUsersConsentAndShowInTheGrid() {
        val device = FakeMediaStore.install("images", "DCIM/Camera/one.jpg", "DCIM/Camera/two.jpg")
        val screen = AppTestSupport.launch(LocalPicturesActivity::class.java)
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.lout_no_files).visibility)
        pick(screen, emptyList())
        assertEquals(0, screen.grid().adapter.count)

        pick(screen, device)
        waitUntil("the pictures hidden") { screen.grid().adapter.count == 2 }
        assertEquals(setOf("one.jpg", "two.jpg"), vault("Pictures").list()!!.toSet())
        assertEquals(View.GONE, screen.findViewById<View>(R.id.lout_no_files).visibility)
        val cell = screen.grid().getChildAt(0).findViewById<ImageView>(R.id.thumbnail)
        waitUntil("the picture shown") { cell.showsPicture() }
        allowEachConsent(screen)
        assertTrue(device.none { it.exists() })
    }

    /** The screen asked for each original's delete on a consent screen of its own: the user allows both. */
    private fun allowEachConsent(screen: Activity) {
        val consents = generateSequence { shadowOf(screen).nextStartedActivity }.filter { it.action == CONSENT }.toList()
        assertEquals(2, consents.size)
        consents.forEach { FakeMediaStore.allow(it) }
    }

    @Test
    fun theViewerPagesThroughThePicturesAndDeletesSharesAndUnhidesThem() {
        hidden("Pictures", "a.jpg", "b.jpg", "c.jpg")
        val screen = AppTestSupport.launch(LocalPicturesActivity::class.java)
        screen.tap(1)
        val open = nextStarted(screen)
        val viewer = Robolectric.buildActivity(ImageViewActivity::class.java, open).setup().get()
        assertEquals("2/3", viewer.supportActionBar!!.title)
        viewer.findViewById<ViewPager>(R.id.pager).currentItem = 2
        assertEquals("3/3", viewer.findViewById<androidx.appcompat.widget.Toolbar>(R.id.toolbar).title)

        shadowOf(viewer).clickMenuItem(R.id.menu_share)
        val share = nextStarted(viewer)
        assertEquals(Intent.ACTION_SEND, share.action)
        assertEquals("content", share.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!.scheme)

        viewer.findViewById<ViewPager>(R.id.pager).currentItem = 0
        val first = viewer.files[0]
        shadowOf(viewer).clickMenuItem(R.id.menu_delete)
        assertFalse(first.exists())
        assertEquals(2, vault("Pictures").list()!!.size)

        val shown = viewer.files[viewer.mCurrentPosition]
        shadowOf(viewer).clickMenuItem(R.id.menu_unhide)
        waitUntil("the picture unhidden") { File(defaultPictures, shown.name).exists() }
        waitUntil("the vault relisted") { !shown.exists() }

        shadowOf(viewer).clickMenuItem(R.id.menu_delete)
        assertTrue(viewer.isFinishing)
    }

    @Test
    fun selectedPicturesGoBackWhereTheyCameFromOrToTheDefaultFolder() {
        val device = FakeMediaStore.install("images", "DCIM/Camera/one.jpg", "Download/one.jpg")
        val bytes = device.map { it.readBytes() }
        val screen = AppTestSupport.launch(LocalPicturesActivity::class.java)
        pick(screen, device)
        // a name that is hidden already is numbered, and the record keeps each one's folder
        waitUntil("the pictures hidden") { screen.grid().adapter.count == 2 }
        app.openOrCreateDatabase("shopsInfo", 0, null).rawQuery("SELECT _main_path FROM shops WHERE name = ?", arrayOf("one (1).jpg"))
            .use { assertTrue(it.moveToFirst()); assertEquals(device[1].parent + "/", it.getString(0)) }
        device.forEach { it.delete() }
        hidden("Pictures", "zz.jpg")
        val again = AppTestSupport.launch(LocalPicturesActivity::class.java)
        again.longPress(0, 1, 2)
        assertEquals("3 selected", actionMode(again).title)
        actionMode(again).menu.performIdentifierAction(R.id.menu_unhide, 0)
        waitUntil("the pictures unhidden") { again.grid().adapter.count == 0 }
        assertTrue(bytes[0].contentEquals(device[0].readBytes()))
        assertTrue(bytes[1].contentEquals(File(device[1].parent, "one (1).jpg").readBytes()))
        assertTrue(File(defaultPictures, "zz.jpg").exists())
        val scanned = shadowOf(app).broadcastIntents.filter { it.action == Intent.ACTION_MEDIA_SCANNER_SCAN_FILE }.map { it.data!!.path }
        assertTrue(scanned.containsAll(listOf(device[0].absolutePath, File(defaultPictures, "zz.jpg").absolutePath)))
    }

    @Test
    fun selectedPicturesAreSharedOrDeleted() {
        hidden("Pictures", "a.jpg", "b.jpg", "c.jpg")
        val screen = AppTestSupport.launch(LocalPicturesActivity::class.java)
        screen.longPress(0, 2)
        actionMode(screen).menu.performIdentifierAction(R.id.menu_share, 0)
        val share = nextStarted(screen)
        assertEquals(Intent.ACTION_SEND_MULTIPLE, share.action)
        assertEquals("image/*", share.type)
        assertEquals(2, share.getParcelableArrayListExtra<Uri>(Intent.EXTRA_STREAM)!!.size)

        screen.longPress(1)
        actionMode(screen).menu.performIdentifierAction(R.id.menu_delete, 0)
        assertEquals(2, screen.grid().adapter.count)
        assertEquals(2, vault("Pictures").list()!!.size)
    }

    @Test
    fun pickedVideosAreHiddenAndTheirOptionsPlayUnhideShareAndDelete() {
        val device = FakeMediaStore.install("video", "Movies/clip.mp4", "DCIM/clip.mp4")
        val screen = AppTestSupport.launch(LocalVideosActivity::class.java)
        screen.findViewById<View>(R.id.fab).performClick()
        val start = shadowOf(screen).nextStartedActivityForResult
        assertTrue(start.intent.getBooleanExtra(ImagePickerActivity.EXTRA_VIDEO, false))
        val picker = Robolectric.buildActivity(ImagePickerActivity::class.java, start.intent).setup().get()
        assertEquals(listOf("Movies (1)", "DCIM (1)"), picker.grid().labels())

        shadowOf(screen).receiveResult(start.intent, Activity.RESULT_OK, Intent().putParcelableArrayListExtra(
            ImagePickerActivity.EXTRA_RESULT, ArrayList(device.map { Image(0, it.name, it.absolutePath) })))
        waitUntil("the videos hidden") { screen.grid().adapter.count == 2 }
        // a name that is hidden already is numbered
        assertEquals(setOf("clip.mp4", "clip (1).mp4"), vault("Videos").list()!!.toSet())
        allowEachConsent(screen)
        assertTrue(device.none { it.exists() })

        val first = screen.files[0]
        sheet(screen, 0, R.id.menu_open)
        val play = nextStarted(screen)
        assertEquals(first.absolutePath, play.getStringExtra("videoPath"))
        val player = Robolectric.buildActivity(VideoPlayActivity::class.java, play).setup().get()
        assertEquals(first.absolutePath, shadowOf(player.findViewById<VideoView>(R.id.videoView)).videoPath)

        sheet(screen, 0, R.id.menu_share)
        assertEquals(Intent.ACTION_SEND, nextStarted(screen).action)
        sheet(screen, 0, R.id.menu_unhide)
        val origin = if (first.name == "clip.mp4") "Movies/" else "DCIM/"
        waitUntil("the video unhidden") { File(Environment.getExternalStorageDirectory(), origin + first.name).exists() && !first.exists() }

        screen.longPress(0)
        actionMode(screen).menu.performIdentifierAction(R.id.menu_delete, 0)
        waitUntil("the last video deleted") { vault("Videos").list()!!.isEmpty() }
    }

    /** Taps the video at the position and picks the option of the bottom sheet that opens. */
    private fun sheet(screen: AppCompatActivity, position: Int, option: Int) {
        screen.tap(position)
        val options = findList(ShadowDialog.getLatestDialog().window!!.decorView)!!
        val index = (0 until options.adapter.count).first { (options.adapter.getItem(it) as android.view.MenuItem).itemId == option }
        options.performItemClick(null, index, option.toLong())
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun findList(view: View): AdapterView<*>? = when (view) {
        is AdapterView<*> -> view
        is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { findList(view.getChildAt(it)) }
        else -> null
    }
}
