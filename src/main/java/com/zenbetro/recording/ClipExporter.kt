/*
 * export checks the snapshot, opens a MediaMuxer on the file and adds a video track, plus an audio
 * track when there is audio. It writes all video frames, then all audio frames, timed from the
 * first video frame, and stops the muxer. Any exception deletes the partial file and becomes a
 * Failure, and the muxer is released in every case. On success, the duration comes from the first
 * and last video frame times, and the thumbnail is made from the finished file.
 */
package com.zenbetro.recording

import android.content.Context
import android.media.MediaCodec
import android.media.MediaMuxer
import android.util.Log
import com.zenbetro.buffer.BufferSnapshot
import com.zenbetro.storage.ThumbnailGenerator
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.File
import java.nio.ByteBuffer
import javax.inject.Inject

private const val TAG = "ClipExporter"

/** Outcome of [ClipExporter.export]. */
sealed interface ExportResult {
    data class Success(
        val filePath: String,
        val thumbnailPath: String?,
        val durationSeconds: Int,
    ) : ExportResult

    data class Failure(val reason: String) : ExportResult
}

/**
 * Muxes a frozen replay buffer into an MP4 file and makes its thumbnail.
 */
class ClipExporter @Inject constructor(
    @ApplicationContext context: Context,
    private val thumbnailGenerator: ThumbnailGenerator,
) {
    /**
     * Writes the snapshot's frames to [file], times shifted so the clip starts at 0. The audio
     * track is added only when there is audio and its format. An empty snapshot is a failure.
     */
    fun export(snapshot: BufferSnapshot, file: File): ExportResult {
        val videoFormat = snapshot.videoFormat
        if (snapshot.videoFrames.isEmpty() || videoFormat == null) {
            return ExportResult.Failure("Replay buffer is empty")
        }
        // Audio uses the same origin, so the tracks stay aligned; audio stamped 40 ms after the
        // first video frame is written at 40 000 µs.
        val startUs = snapshot.videoFrames.first().presentationTimeUs
        var muxer: MediaMuxer? = null
        try {
            muxer = MediaMuxer(file.absolutePath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4)
            val videoTrack = muxer.addTrack(videoFormat)
            val audioFormat = snapshot.audioFormat
            // -1 marks that there is no audio track; the audio loop below is skipped in that case.
            val audioTrack = if (audioFormat != null && snapshot.audioFrames.isNotEmpty()) {
                muxer.addTrack(audioFormat)
            } else -1
            // All tracks must be added before start, because the muxer does not accept addTrack
            // afterwards.
            muxer.start()

            val info = MediaCodec.BufferInfo()
            snapshot.videoFrames.forEach {
                // One BufferInfo is reused, and set overwrites all its fields for each sample. The
                // flags pass through, so key frames stay marked.
                info.set(0, it.data.size, it.presentationTimeUs - startUs, it.flags)
                muxer.writeSampleData(videoTrack, ByteBuffer.wrap(it.data), info)
            }
            if (audioTrack >= 0) {
                snapshot.audioFrames.forEach {
                    info.set(0, it.data.size, it.presentationTimeUs - startUs, it.flags)
                    muxer.writeSampleData(audioTrack, ByteBuffer.wrap(it.data), info)
                }
            }
            muxer.stop()
        } catch (e: Exception) {
            Log.e(TAG, "Muxing failed", e)
            // Removing the partial file leaves no unplayable clip behind.
            file.delete()
            return ExportResult.Failure(e.message ?: e.javaClass.simpleName)
        } finally {
            // release can throw after a failed stop; runCatching keeps that from replacing the
            // result already chosen.
            runCatching { muxer?.release() }
        }

        // The duration is in whole seconds, rounded down: frames from 0 to 29.9 s give 29, and a
        // single frame gives 0.
        val durationSeconds =
            ((snapshot.videoFrames.last().presentationTimeUs - startUs) / 1_000_000L).toInt()
        return ExportResult.Success(
            filePath = file.absolutePath,
            thumbnailPath = thumbnailGenerator.generate(file),
            durationSeconds = durationSeconds,
        )
    }
}
