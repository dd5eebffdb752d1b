/*
 * Holds one immutable set of play statistics; every field defaults to zero or empty, so
 * StatsSnapshot() builds a blank one.
 */
package com.zenbetro.stats.domain

data class StatsSnapshot(
    val totalPlaytimeMinutes: Long = 0,
    val totalGames: Int = 0,
    val totalSessions: Int = 0,
    val uniqueSystems: Int = 0,
    val sessionsThisWeek: Int = 0,
    val playtimeThisWeek: Int = 0,
    val mostPlayedGames: List<Game> = emptyList(),
    val recentGames: List<Game> = emptyList(),
    val allGames: List<Game> = emptyList()
)
