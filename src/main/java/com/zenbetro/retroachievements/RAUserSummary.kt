/*
 * Holds a user's point and achievement totals. The rank may be null.
 */
package com.zenbetro.retroachievements

data class RAUserSummary(
    val username: String,
    val totalPoints: Int,
    val totalAchievements: Int,
    val rank: Int? = null,
)
