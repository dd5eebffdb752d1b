package com.zenbetro.goals.domain

import com.zenbetro.goals.data.GoalRepository
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.first

/**
 * Updates goal progress and completes goals that reach their target,
 * awarding their XP reward.
 */
@Singleton
class GoalCompletionService @Inject constructor(
    private val goalRepo: GoalRepository,
    private val rewardEngine: RewardEngine
) {
    // Called when daily/weekly playtime changes; gameWeekMinutes holds this week's minutes by game id
    suspend fun onPlaytimeUpdate(todayMinutes: Int, weekMinutes: Int, gameWeekMinutes: Map<Long, Int> = emptyMap()) {
        checkAndComplete(GoalType.PLAYTIME, GoalPeriod.DAILY, todayMinutes)
        checkAndComplete(GoalType.PLAYTIME, GoalPeriod.WEEKLY, weekMinutes, gameWeekMinutes)
    }

    // Called when an achievement is unlocked
    suspend fun onAchievementUnlocked(isRare: Boolean = false, achievementId: String? = null) {
        incrementGoals(GoalType.ACHIEVEMENT_COUNT, GoalPeriod.DAILY, achievementId)
        incrementGoals(GoalType.ACHIEVEMENT_COUNT, GoalPeriod.WEEKLY, achievementId)
        // A rare unlock counts toward both the general and the rare achievement goals.
        if (isRare) {
            incrementGoals(GoalType.RARE_ACHIEVEMENT, GoalPeriod.DAILY, achievementId)
            incrementGoals(GoalType.RARE_ACHIEVEMENT, GoalPeriod.WEEKLY, achievementId)
        }
    }

    // Called when a new game is played (never played before)
    suspend fun onNewGamePlayed() {
        incrementGoals(GoalType.NEW_GAME, GoalPeriod.DAILY)
        incrementGoals(GoalType.NEW_GAME, GoalPeriod.WEEKLY)
    }

    // Called when a new system is played this week
    suspend fun onSystemPlayed(uniqueSystemsThisWeek: Int) {
        checkAndComplete(GoalType.SYSTEM_VARIETY, GoalPeriod.WEEKLY, uniqueSystemsThisWeek)
    }

    // Called when user plays on a new day this week
    suspend fun onDayPlayed(activeDaysThisWeek: Int) {
        checkAndComplete(GoalType.CONSISTENCY, GoalPeriod.WEEKLY, activeDaysThisWeek)
    }

    /**
     * Stores the caller's absolute count instead of adding to it, so repeating the same value
     * leaves progress unchanged. A goal for one game takes that game's count from gameValues
     * (0 when absent). Goals already marked completed are skipped, so their XP is not awarded
     * again.
     */
    private suspend fun checkAndComplete(type: GoalType, period: GoalPeriod, currentValue: Int, gameValues: Map<Long, Int> = emptyMap()) {
        // first() reads one snapshot of the list; later changes are not observed here.
        val goals = if (period == GoalPeriod.DAILY) {
            goalRepo.getDailyGoals().first()
        } else {
            goalRepo.getWeeklyGoals().first()
        }
        goals.filter { it.type == type && !it.isCompleted }.forEach { goal ->
            val value = goal.gameId?.let { gameValues[it] ?: 0 } ?: currentValue
            goalRepo.updateProgress(goal.id, value)
            // Progress is saved even below target; >= also completes overshoots, e.g. 75 minutes
            // against a 60-minute target.
            if (value >= goal.targetValue) {
                goalRepo.markCompleted(goal.id)
                rewardEngine.awardXp(goal.xpReward)
            }
        }
    }

    /** A goal for one achievement counts only that achievement's unlock. */
    private suspend fun incrementGoals(type: GoalType, period: GoalPeriod, achievementId: String? = null) {
        val goals = if (period == GoalPeriod.DAILY) {
            goalRepo.getDailyGoals().first()
        } else {
            goalRepo.getWeeklyGoals().first()
        }
        goals.filter { it.type == type && !it.isCompleted && (it.achievementId == null || it.achievementId == achievementId) }.forEach { goal ->
            val newValue = goal.currentValue + 1
            goalRepo.updateProgress(goal.id, newValue)
            if (newValue >= goal.targetValue) {
                goalRepo.markCompleted(goal.id)
                rewardEngine.awardXp(goal.xpReward)
            }
        }
    }
}
