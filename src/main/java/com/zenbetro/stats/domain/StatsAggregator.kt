/*
 * Builds a live StatsSnapshot by merging nine repository flows into one: overall totals, this
 * week's session count and playtime, and three game lists. Each time any source emits, combine
 * rebuilds the whole snapshot from the latest value of every source. The week window runs from
 * Monday at midnight to the end of today, in the device's time zone.
 */
package com.zenbetro.stats.domain

import com.zenbetro.stats.data.GameStatsRepository
import com.zenbetro.stats.data.SessionRepository
import java.time.DayOfWeek
import java.time.LocalDate
import java.time.LocalTime
import java.time.ZoneId
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine

/**
 * Gera StatsSnapshot observando mudanças nas tabelas de stats.
 */
@Singleton
class StatsAggregator @Inject constructor(
    private val gameRepo: GameStatsRepository,
    private val sessionRepo: SessionRepository
) {
    /**
     * Each call builds a new flow with its own week window. The bounds are fixed at call time and
     * passed to both range queries.
     */
    fun observeStats(): Flow<StatsSnapshot> {
        val now = LocalDate.now()
        // with(MONDAY) stays inside the current Monday-first week, so on a Sunday it gives the
        // Monday six days earlier.
        val weekStart = now.with(DayOfWeek.MONDAY)
        val weekStartMs = weekStart.atStartOfDay(ZoneId.systemDefault())
            .toInstant().toEpochMilli()
        // LocalTime.MAX puts the upper bound at the last instant of today, so the range covers all
        // of today.
        val todayEndMs = now.atTime(LocalTime.MAX)
            .atZone(ZoneId.systemDefault())
            .toInstant().toEpochMilli()

        // The lambda's indices must follow the flow order, or the unchecked casts fail. Nothing is
        // emitted until all nine flows have emitted. The SUMs are null on an empty table and
        // count as 0.
        return combine(
            gameRepo.getTotalPlaytimeMinutes(),
            gameRepo.getGameCount(),
            sessionRepo.getSessionCount(),
            gameRepo.getUniqueSystemCount(),
            sessionRepo.getSessionCountInRange(weekStartMs, todayEndMs),
            sessionRepo.getPlaytimeInRange(weekStartMs, todayEndMs),
            gameRepo.getMostPlayed(5),
            gameRepo.getRecentlyPlayed(5),
            gameRepo.getAllGames()
        ) { values: Array<Any?> ->
            StatsSnapshot(
                totalPlaytimeMinutes = values[0] as Long? ?: 0L,
                totalGames           = values[1] as Int,
                totalSessions        = values[2] as Int,
                uniqueSystems        = values[3] as Int,
                sessionsThisWeek     = values[4] as Int,
                playtimeThisWeek     = values[5] as Int? ?: 0,
                mostPlayedGames      = values[6] as List<Game>,
                recentGames          = values[7] as List<Game>,
                allGames             = values[8] as List<Game>
            )
        }
    }
}
