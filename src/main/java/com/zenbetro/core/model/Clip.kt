/*
 * Immutable record of a saved clip, optionally linked to an achievement.
 */
package com.zenbetro.core.model

data class Clip(
    val id: Long,
    val filePath: String,
    val thumbnailPath: String?,
    val gameName: String?,
    val durationSeconds: Int,
    val createdAt: Long,
    val achievement: Achievement? = null,
) {
    /**
     * Falls back to "EmuClip" when gameName is null.
     */
    val displayName: String
        get() = gameName ?: "EmuClip"
}
