/*
 * Builder for the picker's launch intent. Each option call writes one extra into a single Intent
 * and returns the builder. start then names ImagePickerActivity as the target and launches it for
 * a result from the activity, or from the fragment when no activity was given. The create
 * factories set exactly one of the two, and the protected constructor lets VideoPicker set video
 * to true.
 */
package com.bramerel.vault.video.hider.picker.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.fragment.app.Fragment
import com.bramerel.vault.video.hider.picker.model.Image

/**
 * Opens the picker screen over the device's pictures (videos for VideoPicker); the chosen ones
 * come back to onActivityResult under "selectedImages".
 */
open class ImagePicker protected constructor(
    private val activity: Activity?, private val fragment: Fragment?, video: Boolean
) {
    private val intent = Intent().putExtra(ImagePickerActivity.EXTRA_VIDEO, video)

    fun folderMode(folderMode: Boolean) = apply { intent.putExtra(ImagePickerActivity.EXTRA_FOLDER_MODE, folderMode) }

    fun folderTitle(title: String) = apply { intent.putExtra(ImagePickerActivity.EXTRA_FOLDER_TITLE, title) }

    fun imageTitle(title: String) = apply { intent.putExtra(ImagePickerActivity.EXTRA_IMAGE_TITLE, title) }

    /**
     * Cannot be turned off; without it a single tap returns one item at once.
     */
    fun multi() = apply { intent.putExtra(ImagePickerActivity.EXTRA_MULTI, true) }

    /**
     * Only read when multi is set.
     */
    fun limit(limit: Int) = apply { intent.putExtra(ImagePickerActivity.EXTRA_LIMIT, limit) }

    fun showCamera(showCamera: Boolean) = apply { intent.putExtra(ImagePickerActivity.EXTRA_SHOW_CAMERA, showCamera) }

    fun imageDirectory(directory: String) = apply { intent.putExtra(ImagePickerActivity.EXTRA_IMAGE_DIRECTORY, directory) }

    /**
     * Preselects these items; they are matched by path and returned along with any new choices.
     */
    fun origin(images: ArrayList<Image>?) = apply { intent.putParcelableArrayListExtra(ImagePickerActivity.EXTRA_SELECTED, images) }

    fun start(requestCode: Int) {
        val context: Context = activity ?: fragment!!.requireContext()
        intent.setClass(context, ImagePickerActivity::class.java)
        if (activity != null) activity.startActivityForResult(intent, requestCode) else fragment!!.startActivityForResult(intent, requestCode)
    }

    companion object {
        @JvmStatic
        fun create(activity: Activity) = ImagePicker(activity, null, false)

        @JvmStatic
        fun create(fragment: Fragment) = ImagePicker(null, fragment, false)
    }
}
