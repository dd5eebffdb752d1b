/*
 * Stores recorded clips: it saves buffer snapshots as media files with database rows, trims them
 * in place, deletes them, and turns stored rows into Clip models. Saving asks MediaStoreHelper for
 * a target file and URI, has ClipExporter write the file, then publishes it and inserts a
 * ClipEntity. Trimming writes a temp file in the cache through ClipTrimmer, copies it over the
 * source, makes a new thumbnail and rewrites the row. The clips flow and getClipById both convert
 * entities through the same private mapping.
 */
package com.zenbetro.storage

import android.content.Context
import android.util.Log
import com.zenbetro.buffer.BufferSnapshot
import com.zenbetro.core.database.ClipDao
import com.zenbetro.core.database.ClipEntity
import com.zenbetro.core.model.Achievement
import com.zenbetro.core.model.Clip
import com.zenbetro.recording.ClipExporter
import com.zenbetro.recording.ExportResult
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.File
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

private const val TAG = "ClipRepository"

@Singleton
class ClipRepository @Inject constructor(
    @ApplicationContext private val context: Context,
    private val clipDao: ClipDao,
    private val mediaStoreHelper: MediaStoreHelper,
    private val clipExporter: ClipExporter,
    private val clipTrimmer: ClipTrimmer,
    private val thumbnailGenerator: ThumbnailGenerator,
) {
    /**
     * Each list the DAO emits is mapped again in full, so collectors get Clip models rather than
     * entities.
     */
    val clips: Flow<List<Clip>> = clipDao.getAllClips().map { entities ->
        entities.map { it.toClip() }
    }

    /**
     * Returns true only when the export succeeds and the row is inserted; a null from
     * createClipFile or a failed export returns false and writes nothing to the database.
     */
    suspend fun saveClip(
        snapshot: BufferSnapshot,
        gameName: String?,
        achievement: Achievement?,
    ): Boolean {
        val (tempFile, contentUri) = mediaStoreHelper.createClipFile(gameName) ?: run {
            Log.e(TAG, "Failed to create output file")
            return false
        }

        return when (val result = clipExporter.export(snapshot, tempFile)) {
            is ExportResult.Success -> {
                mediaStoreHelper.publishClip(tempFile, contentUri)
                // Uses the path MediaStore reports for the published URI, and falls back to the
                // exporter's own path when that lookup gives null.
                val path = mediaStoreHelper.getFilePath(contentUri) ?: result.filePath
                val entity = ClipEntity(
                    filePath = path,
                    thumbnailPath = result.thumbnailPath,
                    gameName = gameName,
                    durationSeconds = result.durationSeconds,
                    createdAt = System.currentTimeMillis(),
                    achievementId = achievement?.id,
                    achievementTitle = achievement?.title,
                    achievementIconUrl = achievement?.iconUrl,
                )
                clipDao.insertClip(entity)
                Log.d(TAG, "Clip saved: ${entity.filePath}")
                true
            }
            is ExportResult.Failure -> {
                // Removes the temp file and the pending entry made for this clip.
                tempFile.delete()
                context.contentResolver.delete(contentUri, null, null)
                Log.e(TAG, "Clip save failed: ${result.reason}")
                false
            }
        }
    }

    /**
     * Returns false when the source can't be read, the trim fails, or replacing the file or
     * writing the row throws; the temp file is deleted on every path once it has been named.
     */
    suspend fun trimClip(
        clip: Clip,
        startMs: Long,
        endMs: Long,
    ): Boolean {
        val sourceFile = File(clip.filePath)
        if (!sourceFile.canRead()) {
            Log.e(TAG, "Cannot read source file: ${clip.filePath}")
            return false
        }

        // Write to a temp file first, then copy it over the source.
        val tempDir = File(context.cacheDir, "clips_tmp").also { it.mkdirs() }
        // The millisecond timestamp gives trims made at different times different temp file names.
        val tempFile = File(tempDir, "trim_${System.currentTimeMillis()}.mp4")

        return when (val result = clipTrimmer.trim(sourceFile, tempFile, startMs, endMs)) {
            is ClipTrimmer.TrimResult.Success -> {
                try {
                    // Replace source with the trimmed file
                    tempFile.copyTo(sourceFile, overwrite = true)
                    tempFile.delete()

                    // Regenerate thumbnail from the trimmed video
                    val oldThumb = clip.thumbnailPath
                    val newThumb = thumbnailGenerator.generate(sourceFile)
                    // The old thumbnail is deleted only when a new one was made at a different
                    // path, so a generator that reuses the same path keeps its file.
                    if (newThumb != null && newThumb != oldThumb) {
                        oldThumb?.let { runCatching { File(it).delete() } }
                    }

                    // Keeps the id, path and createdAt, and takes the duration from the trim range
                    // cut to whole seconds; for example, 2000 to 12500 ms gives 10500 / 1000 = 10.
                    clipDao.insertClip(
                        ClipEntity(
                            id = clip.id,
                            filePath = clip.filePath,          // path unchanged
                            thumbnailPath = newThumb ?: clip.thumbnailPath,
                            gameName = clip.gameName,
                            durationSeconds = ((endMs - startMs) / 1000L).toInt(),
                            createdAt = clip.createdAt,
                            achievementId = clip.achievement?.id,
                            achievementTitle = clip.achievement?.title,
                            achievementIconUrl = clip.achievement?.iconUrl,
                        )
                    )
                    Log.d(TAG, "Clip trimmed: ${clip.filePath}")
                    true
                } catch (e: Exception) {
                    Log.e(TAG, "Failed to replace file after trim", e)
                    // At this point the source may already hold the trimmed data; only the temp
                    // copy is removed.
                    tempFile.delete()
                    false
                }
            }
            is ClipTrimmer.TrimResult.Failure -> {
                tempFile.delete()
                Log.e(TAG, "Trim failed: ${result.reason}")
                false
            }
        }
    }

    /**
     * The row goes before the files, so if deleting a file throws, that is only logged and the
     * clip has no row left.
     */
    suspend fun deleteClip(clip: Clip) {
        clipDao.deleteClipById(clip.id)
        try {
            File(clip.filePath).delete()
            clip.thumbnailPath?.let { File(it).delete() }
        } catch (e: Exception) {
            Log.w(TAG, "Failed to delete clip files", e)
        }
    }

    /**
     * Returns null when the DAO finds no row for the id.
     */
    suspend fun getClipById(id: Long): Clip? = clipDao.getClipById(id)?.toClip()

    /**
     * An achievement is rebuilt only when achievementId is non-null.
     */
    private fun ClipEntity.toClip() = Clip(
        id = id,
        filePath = filePath,
        thumbnailPath = thumbnailPath,
        gameName = gameName,
        durationSeconds = durationSeconds,
        createdAt = createdAt,
        achievement = achievementId?.let {
            // Only id, title and icon URL are stored. A missing title becomes "", description is
            // blank, there is no game id, and the clip's creation time stands for unlockedAt.
            Achievement(
                id = it,
                title = achievementTitle ?: "",
                description = "",
                iconUrl = achievementIconUrl,
                gameId = null,
                gameName = gameName,
                unlockedAt = createdAt,
            )
        },
    )
}
