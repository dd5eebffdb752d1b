/*
 * Checks how ReplayBufferManager.freeze cuts its snapshot from a two-second buffer. Video is
 * trimmed to the window ending at the newest frame and then opened at the first key frame inside
 * that window, and audio is kept only from that first video frame on. With the newest frame at 5 s
 * the window starts at 3 s, and the key frame at 3 s is missed only because the next one is at 3.5
 * s.
 */
package com.zenbetro.buffer

import android.media.MediaCodec
import java.nio.ByteBuffer
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ReplayBufferManagerTest {

    @Test
    fun freezeOpensOnFirstKeyFrameInWindowAndKeepsAudioFromFirstVideoFrame() {
        val buffer = ReplayBufferManager().apply { configure(bufferSeconds = 2) }
        // Video every 0.5 s from 0 to 5 s with key frames at 0, 1.5 and 3.5 s; audio every 0.25 s.
        for (i in 0..10) buffer.addVideoFrame(SAMPLE, info(i * 500_000L, key = i in setOf(0, 3, 7)))
        for (i in 0..20) buffer.addAudioFrame(SAMPLE, info(i * 250_000L, key = false))

        val snapshot = buffer.freeze()

        // The window reaches back to 3 s; the first key frame in it is at 3.5 s.
        assertEquals(listOf(3_500_000L, 4_000_000L, 4_500_000L, 5_000_000L),
            snapshot.videoFrames.map { it.presentationTimeUs })
        assertEquals(3_500_000L, snapshot.audioFrames.first().presentationTimeUs)
        // Audio every 0.25 s from 3.5 s to 5 s gives 3.5, 3.75, 4.0, 4.25, 4.5, 4.75 and 5.0:
        // seven frames.
        assertEquals(7, snapshot.audioFrames.size)
    }

    private fun info(timeUs: Long, key: Boolean) = MediaCodec.BufferInfo().apply {
        set(0, 4, timeUs, if (key) MediaCodec.BUFFER_FLAG_KEY_FRAME else 0)
    }

    private companion object {
        /**
         * A getter wraps a new buffer on every use, so the frames never share a ByteBuffer
         * position.
         */
        val SAMPLE: ByteBuffer get() = ByteBuffer.wrap(byteArrayOf(1, 2, 3, 4))
    }
}
