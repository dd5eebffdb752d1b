/*
 * Holds one encoded video frame. isKeyFrame tests the key-frame bit of flags; infix and binds
 * tighter than !=.
 */
package com.zenbetro.buffer

import android.media.MediaCodec

/**
 * One encoded video access unit copied out of the encoder, with its codec flags.
 */
class EncodedFrame(
    val data: ByteArray,
    val presentationTimeUs: Long,
    val flags: Int,
) {
    val isKeyFrame: Boolean
        get() = flags and MediaCodec.BUFFER_FLAG_KEY_FRAME != 0
}
