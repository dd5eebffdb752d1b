/*
 * Immutable record of one unlocked achievement; icon and game fields may be null.
 */
package com.zenbetro.core.model

data class Achievement(
    val id: String,
    val title: String,
    val description: String,
    val iconUrl: String?,
    val gameId: String?,
    val gameName: String?,
    val unlockedAt: Long,
)
