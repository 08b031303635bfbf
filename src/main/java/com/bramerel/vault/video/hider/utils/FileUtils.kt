package com.bramerel.vault.video.hider.utils

import android.content.Context
import java.io.File

object FileUtils {
    /** The app's folder on external storage, under which the vault and its backups live. */
    @JvmStatic
    fun getExternalFolder(context: Context): String {
        return (context.getExternalFilesDir(null) ?: context.filesDir).absolutePath
    }

    /** Where the preference files are copied when the app goes to the background. */
    @JvmStatic
    fun getExternalPrefFolder(context: Context): File {
        val folder = File(getExternalFolder(context), "prefs")
        folder.mkdirs()
        return folder
    }

    @JvmStatic
    fun deleteCache(context: Context) {
        context.cacheDir.listFiles()?.forEach { it.deleteRecursively() }
    }
}
