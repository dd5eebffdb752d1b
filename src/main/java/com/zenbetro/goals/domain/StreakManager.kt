/*
 * Tracks the consecutive-day activity streak in the stored stats row. A second call on the same
 * day changes nothing. Otherwise the streak grows by one when the last active day was yesterday,
 * and restarts at 1 after any gap.
 */
package com.zenbetro.goals.domain

import com.zenbetro.goals.data.UserStatsDao
import com.zenbetro.goals.data.UserStatsEntity
import java.time.LocalDate
import java.time.format.DateTimeParseException
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class StreakManager @Inject constructor(
    private val userStatsDao: UserStatsDao
) {
    suspend fun recordActivity() {
        val today = LocalDate.now().toString()
        val stats = userStatsDao.get()

        if (stats == null) {
            // First ever activity
            userStatsDao.upsert(
                UserStatsEntity(currentStreak = 1, lastActiveDate = today)
            )
            return
        }

        if (stats.lastActiveDate == today) {
            // Already recorded today
            return
        }

        // A stored date that cannot be parsed becomes null, which restarts the streak at 1 instead
        // of throwing.
        val lastDate = try {
            LocalDate.parse(stats.lastActiveDate)
        } catch (e: DateTimeParseException) {
            null
        }

        // If the user was last active yesterday with a streak of 4, the streak becomes 5; if two
        // days ago, it becomes 1.
        val newStreak = if (lastDate != null && lastDate.plusDays(1) == LocalDate.now()) {
            stats.currentStreak + 1
        } else {
            1 // Streak broken or first day
        }

        userStatsDao.updateStreak(newStreak, today)
    }
}
