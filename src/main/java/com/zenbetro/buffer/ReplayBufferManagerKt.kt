package com.zenbetro.buffer

/**
 * Private top-level constants are file-scoped, so this does not clash with the other TAG.
 */
private const val TAG = "ReplayBufferManager"
