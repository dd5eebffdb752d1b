/*
 * start builds an AudioRecord fed by playback capture from the projection, plus an AAC encoder in
 * the same format. It then runs capture on an IO coroutine in the caller's scope. stop cancels
 * that coroutine and waits for it, and only then stops and releases the recorder and encoder.
 * capture reads PCM chunks and queues them into the encoder, timed from the byte count, and drains
 * every ready output into the replay buffer. This object owns the recorder and encoder from start
 * to stop, while capture only borrows them as parameters.
 */
package com.zenbetro.recording

import android.annotation.SuppressLint
import android.media.AudioAttributes
import android.media.AudioFormat
import android.media.AudioPlaybackCaptureConfiguration
import android.media.AudioRecord
import android.media.MediaCodec
import android.media.MediaCodecInfo
import android.media.MediaFormat
import android.media.projection.MediaProjection
import android.util.Log
import com.zenbetro.buffer.ReplayBufferManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

private const val TAG = "AudioCaptureManager"

/**
 * Captures the audio other apps play (playback capture through the projection) with [AudioRecord]
 * and encodes it to AAC; encoded chunks and the output format go into the replay buffer.
 */
class AudioCaptureManager(
    private val mediaProjection: MediaProjection,
    private val replayBuffer: ReplayBufferManager,
) {
    private var audioRecord: AudioRecord? = null
    private var encoder: MediaCodec? = null
    private var captureJob: Job? = null

    // -----------------------------------------------------------------------
    // Lifecycle
    // -----------------------------------------------------------------------

    /**
     * Starts recording and encoding on IO inside [scope]. A failure (no RECORD_AUDIO permission,
     * no playback capture) is logged and leaves the session without audio.
     */
    @SuppressLint("MissingPermission")
    fun start(scope: CoroutineScope) {
        try {
            // Only sound played with media, game or unknown usage is captured; other usages, such
            // as notification sounds, are left out.
            val captureConfig = AudioPlaybackCaptureConfiguration.Builder(mediaProjection)
                .addMatchingUsage(AudioAttributes.USAGE_MEDIA)
                .addMatchingUsage(AudioAttributes.USAGE_GAME)
                .addMatchingUsage(AudioAttributes.USAGE_UNKNOWN)
                .build()
            // If the format is unsupported, this returns a negative error code, so the buffer size
            // set below is not positive and the builder throws into the catch.
            val minBufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, CHANNEL_MASK, ENCODING)
            val record = AudioRecord.Builder()
                .setAudioFormat(
                    AudioFormat.Builder()
                        .setEncoding(ENCODING)
                        .setSampleRate(SAMPLE_RATE)
                        .setChannelMask(CHANNEL_MASK)
                        .build()
                )
                .setBufferSizeInBytes(minBufferSize * 2)
                .setAudioPlaybackCaptureConfig(captureConfig)
                .build()
            audioRecord = record

            // The encoder is configured with the same rate and channel count as the recorder, so
            // every PCM byte maps to a known time.
            val format = MediaFormat.createAudioFormat(MIME_TYPE, SAMPLE_RATE, CHANNEL_COUNT).apply {
                setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC)
                setInteger(MediaFormat.KEY_BIT_RATE, BIT_RATE)
                // Input buffers should hold a whole read chunk, because capture copies only what
                // fits and drops the rest of the chunk.
                setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, minBufferSize * 2)
            }
            val codec = MediaCodec.createEncoderByType(MIME_TYPE)
            encoder = codec
            // configure must come before start, and the encoder is started before recording so
            // that it is ready for the first chunk.
            codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE)
            codec.start()
            record.startRecording()

            // Runs on IO because AudioRecord.read blocks until a chunk is available.
            captureJob = scope.launch(Dispatchers.IO) { capture(record, codec, minBufferSize) }
            Log.d(TAG, "Audio capture started")
        } catch (e: Exception) {
            Log.e(TAG, "Failed to start audio capture", e)
            // stop releases whatever was created before the failure and skips the fields that are
            // still null.
            stop()
        }
    }

    /** Stops capturing first, so nothing is written into the buffer after this returns. */
    fun stop() {
        // Cancellation is seen only at the loop's next isActive check, after the current read
        // returns. runBlocking holds the calling thread until then, so the recorder and codec are
        // not released while capture is still using them.
        captureJob?.let { runBlocking { it.cancelAndJoin() } }
        captureJob = null
        audioRecord?.let {
            // stop throws on a recorder that never started recording, for example after a failed
            // start; release still runs.
            runCatching { it.stop() }
            it.release()
        }
        audioRecord = null
        encoder?.let {
            // stop throws on a codec that was never started; release still runs.
            runCatching { it.stop() }
            it.release()
        }
        encoder = null
    }

    // -----------------------------------------------------------------------
    // PCM in, AAC out
    // -----------------------------------------------------------------------

    private fun CoroutineScope.capture(record: AudioRecord, codec: MediaCodec, chunkSize: Int) {
        val pcm = ByteArray(chunkSize)
        val info = MediaCodec.BufferInfo()
        // Same clock as the screen encoder's frame times, so both tracks line up in the buffer.
        val startUs = System.nanoTime() / 1000
        var totalBytes = 0L
        try {
            while (isActive) {
                val read = record.read(pcm, 0, pcm.size)
                // A negative value is an error code and ends the loop. Zero means no data on this
                // pass, and the loop keeps going.
                if (read < 0) {
                    Log.e(TAG, "AudioRecord read failed: $read")
                    break
                }
                // When no PCM was read, no input buffer is taken, but the output below is still
                // drained.
                val inIndex = if (read > 0) codec.dequeueInputBuffer(TIMEOUT_US) else -1
                if (inIndex >= 0) {
                    val input = codec.getInputBuffer(inIndex) ?: continue
                    val size = minOf(read, input.remaining())
                    input.put(pcm, 0, size)
                    // 44 100 Hz × 2 channels × 2 bytes gives 176 400 bytes per second. After 352
                    // 800 bytes the next chunk is stamped startUs + 2 000 000, two seconds in.
                    // Counting bytes keeps the stamps evenly spaced even when reads arrive late.
                    val ptsUs = startUs + totalBytes * 1_000_000L / (SAMPLE_RATE * CHANNEL_COUNT * 2)
                    codec.queueInputBuffer(inIndex, 0, size, ptsUs, 0)
                    totalBytes += size
                }
                // A timeout of 0 drains without waiting. The inner loop empties every ready
                // output, format notices included, before the next read.
                var outIndex = codec.dequeueOutputBuffer(info, 0)
                while (outIndex != MediaCodec.INFO_TRY_AGAIN_LATER) {
                    if (outIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                        // The encoder reports its output format before it emits any data buffer,
                        // so the buffer has the format before the first frame.
                        replayBuffer.audioFormat = codec.outputFormat
                    } else if (outIndex >= 0) {
                        // Codec-config buffers are skipped because their data is already carried
                        // in the output format stored above; empty buffers hold nothing.
                        val isConfig = info.flags and MediaCodec.BUFFER_FLAG_CODEC_CONFIG != 0
                        if (!isConfig && info.size > 0) {
                            codec.getOutputBuffer(outIndex)?.let { replayBuffer.addAudioFrame(it, info) }
                        }
                        // Every dequeued buffer is released, whether it was kept or not, so the
                        // encoder does not run out of output buffers.
                        codec.releaseOutputBuffer(outIndex, false)
                    }
                    outIndex = codec.dequeueOutputBuffer(info, 0)
                }
            }
        } catch (e: IllegalStateException) {
            // A codec or recorder failure only ends the loop. The coroutine then finishes, and
            // stop still releases both.
            Log.e(TAG, "Audio encoder failed", e)
        }
    }

    companion object {
        private const val MIME_TYPE = MediaFormat.MIMETYPE_AUDIO_AAC
        private const val SAMPLE_RATE = 44_100
        private const val CHANNEL_COUNT = 2
        private const val CHANNEL_MASK = AudioFormat.CHANNEL_IN_STEREO
        private const val ENCODING = AudioFormat.ENCODING_PCM_16BIT
        private const val BIT_RATE = 128_000
        /**
         * If no input buffer frees up within 10 ms, the chunk is dropped; totalBytes does not
         * count it, so later stamps stay contiguous.
         */
        private const val TIMEOUT_US = 10_000L
    }
}
