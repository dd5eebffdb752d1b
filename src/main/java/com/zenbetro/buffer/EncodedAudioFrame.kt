package com.zenbetro.buffer

/**
 * One encoded audio (AAC) chunk copied out of the encoder, with its codec flags.
 */
class EncodedAudioFrame(
    val data: ByteArray,
    val presentationTimeUs: Long,
    val flags: Int,
)
