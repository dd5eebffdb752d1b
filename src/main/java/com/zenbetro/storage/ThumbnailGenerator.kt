/*
 * Makes a still image for a clip: MediaMetadataRetriever reads a frame near the start of the
 * video, and the frame is written as a JPEG under the app's files directory.
 */
package com.zenbetro.storage

import android.content.Context
import android.graphics.Bitmap
import android.media.MediaMetadataRetriever
import android.util.Log
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.File
import javax.inject.Inject

private const val TAG = "ThumbnailGenerator"

/**
 * Saves a JPEG of a video's first frame in app storage.
 */
class ThumbnailGenerator @Inject constructor(
    @ApplicationContext private val context: Context,
) {
    /**
     * Returns the JPEG's path, or null when no frame could be read. Each call writes a new file
     * (the name carries the time), so a regenerated thumbnail never keeps the old path.
     */
    fun generate(file: File): String? {
        val retriever = MediaMetadataRetriever()
        return try {
            retriever.setDataSource(file.absolutePath)
            // OPTION_CLOSEST_SYNC takes the sync frame nearest time 0. A null frame means none
            // could be decoded.
            val frame = retriever.getFrameAtTime(0, MediaMetadataRetriever.OPTION_CLOSEST_SYNC)
                ?: return null
            val dir = File(context.filesDir, "thumbnails").also { it.mkdirs() }
            val thumb = File(dir, "${file.nameWithoutExtension}_${System.currentTimeMillis()}.jpg")
            // Quality 85 out of 100; use closes the stream even when compress throws.
            thumb.outputStream().use { frame.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, it) }
            thumb.absolutePath
        } catch (e: Exception) {
            Log.w(TAG, "No thumbnail for ${file.path}", e)
            null
        } finally {
            // Released in finally, so the native retriever is freed on the early null return and
            // on exceptions as well.
            retriever.release()
        }
    }

    companion object {
        private const val JPEG_QUALITY = 85
    }
}
