/*
 * Gathers file helpers rooted in the app's external files folder, or in internal storage when that
 * folder is unavailable. getExternalPrefFolder builds on getExternalFolder. freeName checks the
 * disk to pick a name that is not taken. getPath tries the media path column first and the
 * provider's display name second.
 */
package com.bramerel.vault.video.hider.utils

import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import android.provider.OpenableColumns
import java.io.File

object FileUtils {
    /** Where the notes file was kept before it moved into the vault's note folder. */
    @JvmField
    val NOTE_FOLDER_PATH: String = Environment.getExternalStorageDirectory().absolutePath + File.separator + "Notes"
    const val NOTE_FILE_NAME = "Notes.json"

    /** The app's folder on external storage, under which the vault and its backups live. */
    @JvmStatic
    fun getExternalFolder(context: Context): String {
        // getExternalFilesDir returns null when shared storage is not mounted, and the internal
        // files folder is used instead.
        return (context.getExternalFilesDir(null) ?: context.filesDir).absolutePath
    }

    /**
     * The name that a file takes in that folder: its own while no file there has it, else with
     * " (1)", " (2)"… before its extension, so that no file in the folder is overwritten.
     */
    @JvmStatic
    fun freeName(folder: String, name: String): String {
        // The suffix goes before the last dot, but only when that dot is not the first character.
        // "clip.mp4" splits at 4, while ".nomedia" and "notes" take their whole length, becoming
        // ".nomedia (1)" and "notes (1)".
        val dot = name.lastIndexOf('.').let { if (it > 0) it else name.length }
        var free = name
        var n = 0
        // Each try is rebuilt from the original name, so suffixes never pile up. With "a.jpg" and
        // "a (1).jpg" taken, ++n gives "a (1).jpg" and then "a (2).jpg", which is returned.
        while (File(folder, free).exists()) free = name.substring(0, dot) + " (" + ++n + ")" + name.substring(dot)
        return free
    }

    /** Where the preference files are copied when the app goes to the background. */
    @JvmStatic
    fun getExternalPrefFolder(context: Context): File {
        val folder = File(getExternalFolder(context), "prefs")
        // mkdirs returns false when the folder already exists; the result is ignored, so repeated
        // calls just return the folder.
        folder.mkdirs()
        return folder
    }

    @JvmStatic
    fun deleteCache(context: Context) {
        // Only the cache's contents are removed, not the folder itself; listFiles gives null when
        // the folder is missing, and then nothing happens.
        context.cacheDir.listFiles()?.forEach { it.deleteRecursively() }
    }

    /** The file path of a file or media URI, or else the name that its provider gives; null if none. */
    @JvmStatic
    fun getPath(context: Context, uri: Uri): String? {
        if (uri.scheme == ContentResolver.SCHEME_FILE) return uri.path
        // A provider that lacks a column or fails the query throws; the catch moves on to the next
        // column. use closes the cursor on every path, including the early return.
        for (column in arrayOf(MediaStore.MediaColumns.DATA, OpenableColumns.DISPLAY_NAME)) {
            try {
                context.contentResolver.query(uri, arrayOf(column), null, null, null)?.use {
                    if (it.moveToFirst() && !it.isNull(0)) return it.getString(0)
                }
            } catch (e: Exception) {
            }
        }
        return null
    }
}
