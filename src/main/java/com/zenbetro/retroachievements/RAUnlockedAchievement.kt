package com.zenbetro.retroachievements

/**
 * An achievement the user has earned, as the recent-unlocks call reports it. unlockedAt is epoch
 * milliseconds; rarity carries the same field as [RAGameAchievement.rarity].
 */
data class RAUnlockedAchievement(
    val id: String,
    val title: String,
    val description: String,
    val points: Int,
    val rarity: Float,
    val iconUrl: String?,
    val gameId: String,
    val gameTitle: String,
    val unlockedAt: Long,
)
