/*
 * Keeps recent encoded video and audio output in two fixed-capacity circular buffers so that a
 * replay can be cut on demand. Encoder output is copied in through addVideoFrame and
 * addAudioFrame. freeze snapshots both buffers, trims the video so it starts on a key frame within
 * the configured duration, keeps audio from that start time onward, and bundles both lists with
 * the current formats. configure replaces both buffers, so any frames already collected are
 * discarded. clear empties them but keeps their capacity.
 */
package com.zenbetro.buffer

import android.media.MediaCodec
import android.media.MediaFormat
import android.util.Log
import java.nio.ByteBuffer
import javax.inject.Inject
import javax.inject.Singleton

private const val TAG = "ReplayBufferManager"

@Singleton
class ReplayBufferManager @Inject constructor() {

    private var maxVideoFrames = DEFAULT_BUFFER_SECONDS * MAX_FPS  // Default 90 frames/second at 30s = 2700
    private var maxAudioFrames = DEFAULT_BUFFER_SECONDS * DEFAULT_AUDIO_CHUNKS_PER_SEC  // ~43 chunks/second at 30s
    private var videoBuffer = CircularBuffer<EncodedFrame>(maxVideoFrames)
    private var audioBuffer = CircularBuffer<EncodedAudioFrame>(maxAudioFrames)

    @Volatile
    var videoFormat: MediaFormat? = null

    @Volatile
    var audioFormat: MediaFormat? = null

    private var bufferDurationUs = 30_000_000L  // 30 seconds default

    // Configure max buffer duration
    fun configure(bufferSeconds: Int, fps: Int = DEFAULT_FPS) {
        // Capacity sized for up to 90 FPS
        maxVideoFrames = bufferSeconds * MAX_FPS
        maxAudioFrames = bufferSeconds * DEFAULT_AUDIO_CHUNKS_PER_SEC    // ~43 chunks/second for audio
        bufferDurationUs = bufferSeconds * 1_000_000L

        // Reinitialize buffers with new capacity
        videoBuffer = CircularBuffer(maxVideoFrames)
        audioBuffer = CircularBuffer(maxAudioFrames)

        Log.d(TAG, "Configured: ${bufferSeconds}s, maxVideoFrames=$maxVideoFrames (supports up to 90fps)")
    }

    // Add video frame from encoder output
    fun addVideoFrame(outputBuffer: ByteBuffer, info: MediaCodec.BufferInfo) {
        // Copies exactly info.size bytes starting at info.offset into a new array, so later reuse
        // of the codec's buffer cannot change the stored frame.
        val data = ByteArray(info.size)
        outputBuffer.position(info.offset)
        outputBuffer.get(data)
        
        val frame = EncodedFrame(
            data = data,
            presentationTimeUs = info.presentationTimeUs,
            flags = info.flags
        )
        
        videoBuffer.add(frame)
    }

    // Add audio frame from encoder output
    fun addAudioFrame(outputBuffer: ByteBuffer, info: MediaCodec.BufferInfo) {
        val data = ByteArray(info.size)
        outputBuffer.position(info.offset)
        outputBuffer.get(data)
        
        val frame = EncodedAudioFrame(
            data = data,
            presentationTimeUs = info.presentationTimeUs,
            flags = info.flags
        )
        
        audioBuffer.add(frame)
    }

    // Freeze buffer and get snapshot for muxing
    fun freeze(): BufferSnapshot {
        val allVideo = videoBuffer.snapshot()
        val allAudio = audioBuffer.snapshot()
        
        // With no video, audio is discarded as well, but the formats are still returned.
        if (allVideo.isEmpty()) {
            return BufferSnapshot(
                videoFrames = emptyList(),
                audioFrames = emptyList(),
                videoFormat = videoFormat,
                audioFormat = audioFormat
            )
        }

        // Find keyframe at start of our window
        val latestTimeUs = allVideo.last().presentationTimeUs
        // For example, a latest frame at 40_000_000 µs with a 30 s duration gives a cutoff of
        // 10_000_000 µs.
        val cutoffTimeUs = latestTimeUs - bufferDurationUs

        // If no key frame lies at or after the cutoff, this falls back to the earliest key frame,
        // which can give a clip longer than the duration. If there is no key frame at all, -1 is
        // coerced to 0 and every frame is kept.
        val startIndex = allVideo
            .indexOfFirst { it.presentationTimeUs >= cutoffTimeUs && it.isKeyFrame }
            .takeIf { it >= 0 }
            ?: allVideo.indexOfFirst { it.isKeyFrame }.coerceAtLeast(0)

        val videoFrames = allVideo.drop(startIndex)
        
        // Get audio frames that match our video time range
        val videoStartTime = videoFrames.firstOrNull()?.presentationTimeUs ?: 0L
        // There is no upper bound, so audio later than the last video frame is kept too.
        val audioFrames = allAudio.filter { it.presentationTimeUs >= videoStartTime }

        // Only used for the log. For example, frames from 1_000_000 to 4_500_000 µs give 3500 ms,
        // and a single frame gives 0.
        val actualDurationMs = if (videoFrames.size > 1) {
            (videoFrames.last().presentationTimeUs - videoStartTime) / 1000
        } else 0L

        Log.d(TAG, "Frozen: ${videoFrames.size} video frames, ${audioFrames.size} audio frames, ~${actualDurationMs}ms")

        return BufferSnapshot(
            videoFrames = videoFrames,
            audioFrames = audioFrames,
            videoFormat = videoFormat,
            audioFormat = audioFormat
        )
    }

    fun clear() {
        videoBuffer.clear()
        audioBuffer.clear()
    }

    fun getVideoFrameCount(): Int = videoBuffer.size
    fun getAudioFrameCount(): Int = audioBuffer.size

    companion object {
        private const val DEFAULT_AUDIO_CHUNKS_PER_SEC = 43
        private const val DEFAULT_BUFFER_SECONDS = 30
        private const val DEFAULT_FPS = 30
        private const val MAX_FPS = 90
    }
}
