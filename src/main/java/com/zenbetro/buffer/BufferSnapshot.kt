package com.zenbetro.buffer

import android.media.MediaFormat

/**
 * Frozen contents of the replay buffer, ready for muxing. A format is null until its encoder has
 * reported one.
 */
data class BufferSnapshot(
    val videoFrames: List<EncodedFrame>,
    val audioFrames: List<EncodedAudioFrame>,
    val videoFormat: MediaFormat?,
    val audioFormat: MediaFormat?,
)
