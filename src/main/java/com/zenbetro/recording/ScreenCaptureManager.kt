/*
 * Turns a MediaProjection into a stream of H.264 frames for the replay buffer. start() builds an
 * encoder whose input surface receives the mirrored screen through a virtual display, then
 * launches a coroutine that loops over the encoder output. That coroutine forwards format changes
 * and encoded frames to the buffer. stop() ends that coroutine before it releases the display and
 * the encoder. The three nullable fields are the only state; stop() nulls all of them, so they are
 * null whenever capture is off.
 */
package com.zenbetro.recording

import android.content.res.Resources
import android.hardware.display.DisplayManager
import android.hardware.display.VirtualDisplay
import android.media.MediaCodec
import android.media.MediaCodecInfo
import android.media.MediaFormat
import android.media.projection.MediaProjection
import android.util.Log
import android.view.Surface
import com.zenbetro.buffer.ReplayBufferManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

private const val TAG = "ScreenCaptureManager"

/**
 * Encodes the screen into H.264: a virtual display of the projection renders into the encoder's
 * input surface, and every encoded frame (and the output format) goes into the replay buffer.
 */
class ScreenCaptureManager(
    private val mediaProjection: MediaProjection,
    private val replayBuffer: ReplayBufferManager,
) {
    /**
     * Kept as fields so stop() can release whatever start() managed to create, including after a
     * partial failure.
     */
    private var encoder: MediaCodec? = null
    private var virtualDisplay: VirtualDisplay? = null
    private var drainJob: Job? = null

    // -----------------------------------------------------------------------
    // Lifecycle
    // -----------------------------------------------------------------------

    /**
     * Starts the encoder and the virtual display, and drains the encoder on IO inside [scope].
     * A failure is logged and leaves capture off instead of crashing the service.
     */
    fun start(scope: CoroutineScope) {
        try {
            val metrics = Resources.getSystem().displayMetrics
            // Encoders need even dimensions.
            val width = metrics.widthPixels and 1.inv()
            // Clearing bit 0 rounds an odd size down and leaves an even one as it is. For example,
            // a height of 2341 becomes 2340.
            val height = metrics.heightPixels and 1.inv()

            val format = MediaFormat.createVideoFormat(MIME_TYPE, width, height).apply {
                // COLOR_FormatSurface makes frames arrive through the input surface instead of
                // queued input buffers, so this class never feeds input buffers.
                setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface)
                setInteger(MediaFormat.KEY_BIT_RATE, BIT_RATE)
                setInteger(MediaFormat.KEY_FRAME_RATE, FRAME_RATE)
                // At 60 fps with a 1 s interval, roughly every 60th encoded frame is a key frame.
                setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, I_FRAME_INTERVAL_SECONDS)
            }
            val codec = MediaCodec.createEncoderByType(MIME_TYPE)
            // Stored before configure, so a configure or start that throws still leaves the codec
            // for stop() to release.
            encoder = codec
            codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE)
            // Typed nullable: a codec without a surface (as on a test host) gives none, and the
            // display then renders nowhere instead of failing the start.
            val inputSurface: Surface? = codec.createInputSurface()
            // MediaCodec allows createInputSurface() only between configure and start, which fixes
            // this order.
            codec.start()

            // The display matches the screen's size and density and renders into the encoder
            // surface; AUTO_MIRROR mirrors the main display's content onto it.
            virtualDisplay = mediaProjection.createVirtualDisplay(
                "ZenbeTroCapture", width, height, metrics.densityDpi,
                DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, inputSurface, null, null
            )

            // Runs on IO because dequeueOutputBuffer blocks for up to TIMEOUT_US. The Job is kept
            // so stop() can cancel it and wait for it.
            drainJob = scope.launch(Dispatchers.IO) { drain(codec) }
            Log.d(TAG, "Screen capture started: ${width}x$height")
        } catch (e: Exception) {
            Log.e(TAG, "Failed to start screen capture", e)
            // Releases whatever was created before the failure and nulls the fields, so start()
            // can be called again later.
            stop()
        }
    }

    /** Stops draining first, so nothing is written into the buffer after this returns. */
    fun stop() {
        // Waits for the loop to see the cancellation, which takes about one dequeue timeout (10
        // ms), before the codec is released underneath it.
        drainJob?.let { runBlocking { it.cancelAndJoin() } }
        drainJob = null
        virtualDisplay?.release()
        virtualDisplay = null
        encoder?.let {
            // stop() throws on a codec that never reached the started state, as after a failed
            // start(); runCatching lets release() still run.
            runCatching { it.stop() }
            it.release()
        }
        encoder = null
    }

    // -----------------------------------------------------------------------
    // Encoder output
    // -----------------------------------------------------------------------

    private fun CoroutineScope.drain(codec: MediaCodec) {
        // One BufferInfo is reused for every dequeue; the codec fills in each buffer's offset,
        // size, time and flags.
        val info = MediaCodec.BufferInfo()
        try {
            while (isActive) {
                // Other negative results, such as INFO_TRY_AGAIN_LATER after the timeout, match no
                // branch, and the loop checks isActive again.
                val index = codec.dequeueOutputBuffer(info, TIMEOUT_US)
                when {
                    index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED ->
                        replayBuffer.videoFormat = codec.outputFormat
                    index >= 0 -> {
                        // Codec config (SPS/PPS) is already in the output format.
                        val isConfig = info.flags and MediaCodec.BUFFER_FLAG_CODEC_CONFIG != 0
                        if (!isConfig && info.size > 0) {
                            // The frame is still the codec's own buffer, so anything addVideoFrame
                            // keeps has to be copied before the release below.
                            codec.getOutputBuffer(index)?.let { replayBuffer.addVideoFrame(it, info) }
                        }
                        // Every dequeued index is released, config and empty buffers included;
                        // unreleased buffers would leave the codec without output slots and stall
                        // it.
                        codec.releaseOutputBuffer(index, false)
                    }
                }
            }
        } catch (e: IllegalStateException) {
            // A codec error ends the loop. The encoder and the display stay allocated until stop()
            // runs.
            Log.e(TAG, "Video encoder failed", e)
        }
    }

    companion object {
        private const val MIME_TYPE = MediaFormat.MIMETYPE_VIDEO_AVC
        /**
         * 8 Mbit/s at 60 fps averages about 133 kbit, or about 16.7 KB, per frame.
         */
        private const val BIT_RATE = 8_000_000
        private const val FRAME_RATE = 60
        private const val I_FRAME_INTERVAL_SECONDS = 1
        /**
         * A 10 ms wait per dequeue, which bounds how long cancellation takes to be noticed.
         */
        private const val TIMEOUT_US = 10_000L
    }
}
