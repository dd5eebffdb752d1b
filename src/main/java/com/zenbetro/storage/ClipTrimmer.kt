/*
 * Copies a time window of an MP4 by passing compressed samples from a MediaExtractor straight to a
 * MediaMuxer. Each selected extractor track is mapped to a muxer track. One seek follows, then
 * interleaved samples are copied until one lies past the end, with times shifted so the output
 * starts at zero. The extractor and the muxer are released on every path, and errors come back as
 * a Failure value instead of an exception.
 */
package com.zenbetro.storage

import android.annotation.SuppressLint
import android.media.MediaCodec
import android.media.MediaExtractor
import android.media.MediaFormat
import android.media.MediaMuxer
import android.util.Log
import java.io.File
import java.nio.ByteBuffer
import javax.inject.Inject

private const val TAG = "ClipTrimmer"

/**
 * Cuts a time range out of an MP4 without re-encoding: the samples of every audio and video track
 * from the sync frame at or before [trim]'s start up to its end are copied into a new MP4.
 */
class ClipTrimmer @Inject constructor() {

    sealed interface TrimResult {
        data object Success : TrimResult
        data class Failure(val reason: String) : TrimResult
    }

    /**
     * Suppressed because sampleFlags is passed where MediaCodec buffer flags are expected.
     */
    @SuppressLint("WrongConstant")
    fun trim(source: File, dest: File, startMs: Long, endMs: Long): TrimResult {
        val extractor = MediaExtractor()
        var muxer: MediaMuxer? = null
        return try {
            extractor.setDataSource(source.absolutePath)
            muxer = MediaMuxer(dest.absolutePath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4)

            // Extractor track index -> muxer track index.
            val trackMap = mutableMapOf<Int, Int>()
            // Starts at 1 MiB and grows to the largest KEY_MAX_INPUT_SIZE among the selected
            // tracks, so one buffer holds any sample they declare.
            var maxSampleSize = DEFAULT_BUFFER_SIZE
            for (i in 0 until extractor.trackCount) {
                val format = extractor.getTrackFormat(i)
                val mime = format.getString(MediaFormat.KEY_MIME) ?: continue
                if (!mime.startsWith("video/") && !mime.startsWith("audio/")) continue
                // Only selected tracks are read; other tracks are never selected and have no entry
                // in trackMap.
                extractor.selectTrack(i)
                trackMap[i] = muxer.addTrack(format)
                if (format.containsKey(MediaFormat.KEY_MAX_INPUT_SIZE)) {
                    maxSampleSize = maxOf(maxSampleSize, format.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE))
                }
            }
            if (trackMap.isEmpty()) return TrimResult.Failure("No audio or video track in ${source.name}")

            // Converts to microseconds, the extractor's unit; 2 500 ms becomes 2 500 000 µs.
            val startUs = startMs * 1000
            val endUs = endMs * 1000
            // Because the seek lands on a key frame, the output can begin earlier than startMs by
            // up to one key-frame interval.
            extractor.seekTo(startUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC)
            // All tracks must be added before start; none is added after this point.
            muxer.start()

            val buffer = ByteBuffer.allocate(maxSampleSize)
            val info = MediaCodec.BufferInfo()
            var firstSampleUs = -1L
            while (true) {
                val size = extractor.readSampleData(buffer, 0)
                // A negative size marks the end of the stream.
                if (size < 0) break
                val sampleUs = extractor.sampleTime
                // Samples of all tracks arrive interleaved by time, so the first sample past endUs
                // ends the copy for every track.
                if (sampleUs > endUs) break
                // The first written sample becomes time zero. Samples at 4 000 000 and 4 033 333
                // µs are written at 0 and 33 333. An earlier sample from another track is clamped
                // to 0.
                if (firstSampleUs < 0) firstSampleUs = sampleUs
                // Extractor sample flags (sync) share their values with the codec buffer flags.
                info.set(0, size, maxOf(0L, sampleUs - firstSampleUs), extractor.sampleFlags)
                // getValue always finds the track, since only tracks in trackMap were selected.
                muxer.writeSampleData(trackMap.getValue(extractor.sampleTrackIndex), buffer, info)
                extractor.advance()
            }
            // stop finalizes the MP4 index, which the file needs to be playable.
            muxer.stop()
            TrimResult.Success
        } catch (e: Exception) {
            Log.e(TAG, "Trim failed", e)
            TrimResult.Failure(e.message ?: e.javaClass.simpleName)
        } finally {
            // Releasing a muxer that never started can throw. runCatching keeps that from
            // replacing the result or skipping the extractor release.
            runCatching { muxer?.release() }
            extractor.release()
        }
    }

    companion object {
        private const val DEFAULT_BUFFER_SIZE = 1024 * 1024
    }
}
