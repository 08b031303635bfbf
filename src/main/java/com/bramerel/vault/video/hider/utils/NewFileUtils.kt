/*
 * Chooses the delete by URI kind. A file URI deletes the file directly, and its path must not be
 * null. A document URI goes through DocumentsContract. Any other URI goes through the content
 * resolver and counts as deleted when at least one row went.
 */
package com.bramerel.vault.video.hider.utils

import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import android.provider.DocumentsContract
import java.io.File

object NewFileUtils {
    /** Deletes a file given as a file, document or media URI; true when it is gone. */
    @JvmStatic
    fun deleteFile(context: Context, uri: Uri): Boolean {
        return when {
            uri.scheme == ContentResolver.SCHEME_FILE -> File(uri.path!!).delete()
            DocumentsContract.isDocumentUri(context, uri) -> DocumentsContract.deleteDocument(context.contentResolver, uri)
            else -> context.contentResolver.delete(uri, null, null) > 0
        }
    }
}
