/*
 * Loads the media store once into folders, then shows either the folder list or a flat item list
 * in one GridView, swapping adapters as the user moves between them. The selected list survives
 * those swaps, and it is what done returns. The finish can come from a tap in single mode, from
 * the Done item or from a camera shot. Every option is read from the launching intent's extras
 * each time it is needed.
 */
package com.bramerel.vault.video.hider.picker.activity

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.GridView
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.FileProvider
import com.bramerel.vault.video.hider.R
import com.bramerel.vault.video.hider.picker.listeners.OnFolderClickListener
import com.bramerel.vault.video.hider.picker.listeners.OnImageClickListener
import com.bramerel.vault.video.hider.picker.model.Folder
import com.bramerel.vault.video.hider.picker.model.Image
import com.bumptech.glide.Glide
import java.io.File

/**
 * The picker screen: the device's pictures (or videos) from the media store, by folder when asked;
 * a tap selects up to the limit, "Done" returns them under "selectedImages".
 */
class ImagePickerActivity : AppCompatActivity() {
    /**
     * Keeps insertion order, so folders appear in the order their newest item was met in the
     * newest-first query.
     */
    private val folders = LinkedHashMap<String, Folder>()
    private val selected = ArrayList<Image>()
    /**
     * The list currently in the grid; imageClick indexes it by position, so it changes together
     * with the adapter.
     */
    private var shown: List<Image> = emptyList()
    private var inFolders = false
    /**
     * Remembered because the camera app writes into the given URI and returns no path.
     */
    private var cameraFile: File? = null
    private lateinit var grid: GridView

    private val folderClick = OnFolderClickListener { folder -> showImages(folder!!.images) }

    private val imageClick = OnImageClickListener { _, position ->
        val image = shown[position]
        // Matches by path rather than by object, so preselected items that arrived through a
        // parcel still compare equal.
        val chosen = selected.indexOfFirst { it.path == image.path }
        when {
            // Checked first, so tapping a selected item deselects it, even in single mode.
            chosen >= 0 -> selected.removeAt(chosen)
            !intent.getBooleanExtra(EXTRA_MULTI, false) -> {
                selected.clear()
                selected.add(image)
                done()
            }
            // With a limit of 3 and three chosen, a fourth tap only shows the message with the
            // current count. The default Int.MAX_VALUE means no limit.
            selected.size >= intent.getIntExtra(EXTRA_LIMIT, Int.MAX_VALUE) ->
                Toast.makeText(this, getString(R.string.picker_limit, selected.size), Toast.LENGTH_SHORT).show()
            else -> selected.add(image)
        }
        (grid.adapter as BaseAdapter).notifyDataSetChanged()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_image_picker)
        setSupportActionBar(findViewById(R.id.toolbar))
        grid = findViewById(R.id.gridview)
        intent.getParcelableArrayListExtra<Image>(EXTRA_SELECTED)?.let { selected.addAll(it) }
        loadMedia()
        // Flat mode lists folder by folder, each folder newest first, not in one overall date
        // order: folders A and B give all of A's items, then all of B's.
        if (intent.getBooleanExtra(EXTRA_FOLDER_MODE, false)) showFolders() else showImages(folders.values.flatMap { it.images })
    }

    private fun loadMedia() {
        val uri = if (intent.getBooleanExtra(EXTRA_VIDEO, false)) MediaStore.Video.Media.EXTERNAL_CONTENT_URI else MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        val projection = arrayOf(MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DISPLAY_NAME, MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.BUCKET_DISPLAY_NAME)
        // Column indexes 0 to 3 below follow the projection order, and use closes the cursor even
        // if a row throws.
        contentResolver.query(uri, projection, null, null, MediaStore.MediaColumns.DATE_ADDED + " DESC")?.use {
            while (it.moveToNext()) {
                // Rows with no path, or whose file is no longer on disk, are skipped.
                val path = it.getString(2) ?: continue
                if (!File(path).exists()) continue
                // Without a bucket name, the parent folder's name is used, then the empty string.
                val bucket = it.getString(3) ?: File(path).parentFile?.name ?: ""
                folders.getOrPut(bucket) { Folder(bucket) }.images.add(Image(it.getLong(0), it.getString(1), path))
            }
        }
    }

    private fun showFolders() {
        inFolders = true
        title = intent.getStringExtra(EXTRA_FOLDER_TITLE)
        val list = folders.values.toList()
        // A folder exists only once an item has been added to it, so images[0], its newest item,
        // is always there. Folder cells are never marked chosen.
        grid.adapter = Thumbnails(list.map { it.images[0].path }, list.map { "${it.folderName} (${it.images.size})" }) { false }
        grid.setOnItemClickListener { _, _, position, _ -> folderClick.onFolderClick(list[position]) }
    }

    private fun showImages(images: List<Image>) {
        inFolders = false
        shown = images
        title = intent.getStringExtra(EXTRA_IMAGE_TITLE)
        // Chosen marks are recomputed from selected on every bind, so notifyDataSetChanged after a
        // tap refreshes them.
        grid.adapter = Thumbnails(images.map { it.path }, images.map { it.name }) { position -> selected.any { it.path == images[position].path } }
        grid.setOnItemClickListener { _, view, position, _ -> imageClick.onClick(view, position) }
    }

    override fun onBackPressed() {
        // In folder mode, going back from an item list returns to the folders; otherwise the
        // activity finishes without setting a result here.
        if (!inFolders && intent.getBooleanExtra(EXTRA_FOLDER_MODE, false)) showFolders() else super.onBackPressed()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_image_picker, menu)
        menu.findItem(R.id.menu_camera).isVisible = intent.getBooleanExtra(EXTRA_SHOW_CAMERA, false)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.menu_done -> done()
            R.id.menu_camera -> takePicture()
            else -> return super.onOptionsItemSelected(item)
        }
        return true
    }

    /** A new picture from the camera goes into Pictures/<imageDirectory> and is returned at once. */
    private fun takePicture() {
        // The millisecond stamp keeps file names distinct between shots; the folder defaults to
        // Camera when imageDirectory is absent.
        val folder = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), intent.getStringExtra(EXTRA_IMAGE_DIRECTORY) ?: "Camera")
        folder.mkdirs()
        val file = File(folder, "IMG_${System.currentTimeMillis()}.jpg")
        cameraFile = file
        // The authority must match a FileProvider declared for this package, or getUriForFile
        // throws.
        val output: Uri = FileProvider.getUriForFile(this, "$packageName.provider", file)
        startActivityForResult(Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, output).addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION), REQUEST_CAMERA)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val file = cameraFile
        // A cancelled shot or a missing file leaves the picker open as it was. A taken picture
        // skips the limit check and is returned at once, with id 0 because it has no media-store
        // row.
        if (requestCode == REQUEST_CAMERA && resultCode == Activity.RESULT_OK && file != null && file.exists()) {
            selected.add(Image(0, file.name, file.absolutePath))
            done()
        }
    }

    private fun done() {
        setResult(Activity.RESULT_OK, Intent().putParcelableArrayListExtra(EXTRA_RESULT, selected))
        finish()
    }

    /** Thumbnails with a label, the chosen ones marked. */
    private inner class Thumbnails(val paths: List<String>, val labels: List<String>, val isChosen: (Int) -> Boolean) : BaseAdapter() {
        override fun getCount() = paths.size

        override fun getItem(position: Int) = paths[position]

        override fun getItemId(position: Int) = position.toLong()

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            // Recycled cells are reused, and each bind resets the thumbnail, label and mark, so
            // nothing carries over.
            val view = convertView ?: LayoutInflater.from(parent.context).inflate(R.layout.item_picker, parent, false)
            Glide.with(this@ImagePickerActivity).load(File(paths[position])).centerCrop().into(view.findViewById<ImageView>(R.id.thumbnail))
            view.findViewById<TextView>(R.id.label).text = labels[position]
            view.findViewById<View>(R.id.selected).visibility = if (isChosen(position)) View.VISIBLE else View.GONE
            return view
        }
    }

    companion object {
        /**
         * ImagePicker writes its extras through these same constants: EXTRA_SELECTED carries the
         * preselection in, and EXTRA_RESULT carries the choice out.
         */
        const val EXTRA_RESULT = "selectedImages"
        const val EXTRA_SELECTED = "origin"
        const val EXTRA_VIDEO = "video"
        const val EXTRA_FOLDER_MODE = "folderMode"
        const val EXTRA_FOLDER_TITLE = "folderTitle"
        const val EXTRA_IMAGE_TITLE = "imageTitle"
        const val EXTRA_MULTI = "multi"
        const val EXTRA_LIMIT = "limit"
        const val EXTRA_SHOW_CAMERA = "showCamera"
        const val EXTRA_IMAGE_DIRECTORY = "imageDirectory"
        private const val REQUEST_CAMERA = 3000
    }
}
