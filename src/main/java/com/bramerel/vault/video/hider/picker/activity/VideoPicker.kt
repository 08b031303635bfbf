/*
 * Fixes video to true in the shared builder, so ImagePickerActivity queries the media store's
 * videos; the options and the result work exactly as with ImagePicker.
 */
package com.bramerel.vault.video.hider.picker.activity

import android.app.Activity
import androidx.fragment.app.Fragment

/** The same picker over the device's videos. */
class VideoPicker private constructor(activity: Activity?, fragment: Fragment?) : ImagePicker(activity, fragment, true) {
    companion object {
        @JvmStatic
        fun create(activity: Activity) = VideoPicker(activity, null)

        @JvmStatic
        fun create(fragment: Fragment) = VideoPicker(null, fragment)
    }
}
