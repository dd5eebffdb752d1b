/*
 * Publishes recorded clips as MP4 entries in the shared video collection. createClipFile reserves
 * a pending entry together with a cache file of the same name. The caller writes the clip into
 * that file and then passes both to publishClip, which copies the bytes in, clears the pending
 * flag and deletes the file. relativePath turns the saved clip-folder preference into the entry's
 * RELATIVE_PATH.
 */
package com.zenbetro.storage

import android.content.ContentValues
import android.content.Context
import android.net.Uri
import android.os.Environment
import android.provider.DocumentsContract
import android.provider.MediaStore
import android.util.Log
import com.zenbetro.core.preferences.AppPreferences
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.first

private const val TAG = "MediaStoreHelper"

/**
 * Places clips in the shared video collection: in the folder chosen in onboarding or settings
 * when one is set, else in Movies. A clip is first written to a temp file in the cache, then
 * copied into its pending MediaStore entry, which [publishClip] makes visible.
 */
@Singleton
class MediaStoreHelper @Inject constructor(
    @ApplicationContext private val context: Context,
    private val preferences: AppPreferences,
) {
    /**
     * Inserts a pending video entry named after the game and the time, and returns a temp file to
     * write the clip to with the entry's URI; null when the entry could not be created.
     */
    suspend fun createClipFile(gameName: String?): Pair<File, Uri>? {
        // Locale.US keeps the digits ASCII whatever the device locale; a time of 14:05:09 gives
        // 140509.
        val timestamp = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(Date())
        // Characters not allowed in file names are replaced.
        val baseName = "${gameName ?: "EmuClip"}_$timestamp".replace(Regex("[\\\\/:*?\"<>|]"), "_")
        val values = ContentValues().apply {
            put(MediaStore.Video.Media.DISPLAY_NAME, "$baseName.mp4")
            put(MediaStore.Video.Media.MIME_TYPE, "video/mp4")
            // RELATIVE_PATH picks the folder under shared storage; first() reads the current
            // preference once.
            put(MediaStore.Video.Media.RELATIVE_PATH, relativePath(preferences.clipFolderUri.first()))
            // An IS_PENDING value of 1 keeps the entry hidden from other apps until publishClip
            // sets it to 0.
            put(MediaStore.Video.Media.IS_PENDING, 1)
        }
        return try {
            // The primary volume matches relativePath, which maps only folders on that volume.
            val collection = MediaStore.Video.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY)
            // insert returns null when the provider refuses the entry, which returns null here
            // without an exception.
            val uri = context.contentResolver.insert(collection, values) ?: return null
            // mkdirs does nothing when the directory already exists. The clip is written here
            // first, not into the entry itself.
            val tempDir = File(context.cacheDir, "clips_tmp").also { it.mkdirs() }
            File(tempDir, "$baseName.mp4") to uri
        } catch (e: Exception) {
            Log.e(TAG, "Failed to create MediaStore entry", e)
            null
        }
    }

    /** Copies the temp file into the entry, clears its pending flag and deletes the temp file. */
    fun publishClip(file: File, uri: Uri) {
        val resolver = context.contentResolver
        // use closes both streams before the update, so the entry's bytes are complete when it
        // becomes visible.
        resolver.openOutputStream(uri)?.use { out -> file.inputStream().use { it.copyTo(out) } }
        // Setting IS_PENDING to 0 makes the entry visible to galleries and other apps.
        resolver.update(
            uri,
            ContentValues().apply { put(MediaStore.Video.Media.IS_PENDING, 0) },
            null,
            null
        )
        file.delete()
    }

    /** The entry's file path on shared storage, or null when the provider has none. */
    @Suppress("DEPRECATION")
    fun getFilePath(uri: Uri): String? =
        context.contentResolver.query(uri, arrayOf(MediaStore.Video.Media.DATA), null, null, null)
            ?.use { cursor -> if (cursor.moveToFirst()) cursor.getString(0) else null }

    /**
     * A folder from the system folder picker is a tree URI whose document id is "volume:path";
     * one on the primary volume gives its path. Anything else falls back to Movies.
     */
    private fun relativePath(clipFolderUri: String?): String {
        // For example, a folder picked at Movies/Clips on internal storage has the document id
        // primary:Movies/Clips, which gives Movies/Clips/.
        val documentId = clipFolderUri
            ?.let { runCatching { DocumentsContract.getTreeDocumentId(Uri.parse(it)) }.getOrNull() }
        // Folders on other volumes fail the prefix test and fall back to Movies.
        val path = documentId?.takeIf { it.startsWith(PRIMARY_VOLUME) }?.removePrefix(PRIMARY_VOLUME)
        // A tree rooted at the volume itself leaves a blank path, which also falls back to
        // Movies/.
        return if (path.isNullOrBlank()) "${Environment.DIRECTORY_MOVIES}/" else "${path.trimEnd('/')}/"
    }

    companion object {
        private const val PRIMARY_VOLUME = "primary:"
    }
}
