/*
 * Holds one achievement's display data. Unlock state defaults to false and the icon URL to null.
 */
package com.zenbetro.retroachievements

data class RAGameAchievement(
    val id: String,
    val title: String,
    val description: String,
    val points: Int,
    val rarity: Float,
    val isUnlocked: Boolean = false,
    val iconUrl: String? = null,
)
