/*
 * A ContentProvider registered under the media store authority and backed by the static files list
 * that install fills. query answers rows of one kind or of every kind, and call answers a delete
 * request with a consent PendingIntent that carries the request's extras. delete never removes
 * anything: files leave the list and the disk only when a test passes that consent intent to
 * allow. install must run before a screen queries the store, and it clears the rows from earlier
 * tests.
 */
package com.bramerel.vault.video.hider

import android.app.PendingIntent
import android.content.ClipData
import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.content.Intent
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import org.robolectric.Robolectric
import java.io.File

/**
 * The device's media store for the tests: files that a test makes under external storage, listed
 * by kind ("images" or "video"); a delete request answers with a consent screen of its own to start.
 */
class FakeMediaStore : ContentProvider() {
    override fun onCreate() = true

    override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, sortOrder: String?): Cursor {
        // Without a projection, only _ID and DATA are returned.
        val columns = projection ?: arrayOf(MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA)
        val cursor = MatrixCursor(columns)
        // The second path segment picks the kind. For example, external/video/media gives video,
        // and external/file gives file, which matches every row.
        val kind = uri.pathSegments.getOrNull(1)
        // With selection args, only the row whose absolute path equals the first arg is kept; the
        // selection text itself is not read.
        files.filter { (kind == "file" || it.kind == kind) && (args == null || it.file.absolutePath == args[0]) }.forEach { row ->
            cursor.addRow(columns.map {
                // Any column not listed here is answered with null.
                when (it) {
                    MediaStore.MediaColumns._ID -> row.id
                    MediaStore.MediaColumns.DISPLAY_NAME -> row.file.name
                    MediaStore.MediaColumns.DATA -> row.file.absolutePath
                    MediaStore.MediaColumns.BUCKET_DISPLAY_NAME -> row.file.parentFile!!.name
                    else -> null
                }
            }.toTypedArray())
        }
        return cursor
    }

    override fun call(method: String, arg: String?, extras: Bundle?): Bundle {
        val consent = Intent("android.provider.action.CONSENT_TO_DELETE").putExtras(extras ?: Bundle())
        // Each request gets a new request code, so PendingIntents for different requests stay
        // distinct and do not replace one another.
        return Bundle().apply { putParcelable(MediaStore.EXTRA_RESULT, PendingIntent.getActivity(context, ++requests, consent, PendingIntent.FLAG_IMMUTABLE)) }
    }

    override fun getType(uri: Uri): String? = null
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0

    /**
     * id is the 1-based position the file had in install, and it is the id that allow reads from
     * each URI.
     */
    class Row(val id: Long, val kind: String, val file: File)

    companion object {
        val files = ArrayList<Row>()
        /**
         * The request code counter is static, so it keeps counting across provider instances and
         * installs.
         */
        private var requests = 0

        /** The user allows the delete request of this consent screen: its files leave the device. */
        fun allow(consent: Intent) = consent.getParcelableExtra<ClipData>("clip_data")!!.let { uris ->
            (0 until uris.itemCount).map { ContentUris.parseId(uris.getItemAt(it).uri) }
        }.forEach { id -> files.filter { it.id == id }.forEach { files.remove(it); it.file.delete() } }

        /** Registers the store and puts files of this kind in it, in folders under external storage. */
        fun install(kind: String, vararg paths: String): List<File> {
            // A new provider instance is registered for the authority on every call.
            Robolectric.setupContentProvider(FakeMediaStore::class.java, MediaStore.AUTHORITY)
            // files is static, so rows left by an earlier install are dropped first.
            files.clear()
            return paths.mapIndexed { i, path ->
                val file = File(Environment.getExternalStorageDirectory(), path)
                file.parentFile!!.mkdirs()
                // Each file's bytes are shifted by its index, so no two files have the same
                // content.
                file.writeBytes(ByteArray(2048) { (it + i).toByte() })
                // Ids start at 1, so the second path gets id 2.
                files.add(Row(i + 1L, kind, file))
                file
            }
        }
    }
}
