package com.zenbetro.goals.domain

import com.zenbetro.goals.data.UserStatsDao
import com.zenbetro.goals.data.UserStatsEntity
import java.time.LocalDate
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

@Singleton
class RewardEngine @Inject constructor(
    private val userStatsDao: UserStatsDao
) {
    /**
     * A missing stats row is shown as default values. xpForNextLevel is the total XP at which the
     * next level starts, e.g. level 3 gives 300. XP today from another day shows as 0.
     */
    fun observeProgress(): Flow<UserProgress> = userStatsDao.observe().map { stats ->
        val s = stats ?: UserStatsEntity()
        UserProgress(
            totalXp = s.totalXp,
            level = s.currentLevel,
            currentStreak = s.currentStreak,
            longestStreak = s.longestStreak,
            xpToday = if (s.xpResetDate == LocalDate.now().toString()) s.xpToday else 0,
            goalsCompleted = s.goalsCompleted,
            xpForNextLevel = UserProgress.xpForLevel(s.currentLevel + 1)
        )
    }

    suspend fun awardXp(amount: Int) {
        // Creates the row first so the get() below does not return null on first use.
        ensureInitialized()
        val today = LocalDate.now().toString()
        val stats = userStatsDao.get() ?: return
        // Handled before adding so the award lands on today's date.
        if (stats.xpResetDate != today) {
            userStatsDao.resetDailyXp(today)
        }
        userStatsDao.addXp(amount)
        // Each award also counts as one completed goal.
        userStatsDao.incrementGoalsCompleted()

        // Check if user leveled up
        val updated = userStatsDao.get() ?: return
        // Level comes from the re-read total, e.g. 250 XP gives level 3, and is only written when
        // it changed.
        val newLevel = UserProgress.levelForXp(updated.totalXp)
        if (newLevel != updated.currentLevel) {
            userStatsDao.updateLevel(newLevel)
        }
    }

    suspend fun ensureInitialized() {
        if (userStatsDao.get() == null) {
            userStatsDao.upsert(UserStatsEntity())
        }
    }
}
