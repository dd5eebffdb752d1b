package com.zenbetro.clips

import com.zenbetro.core.model.Achievement
import com.zenbetro.goals.domain.GoalCompletionService
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Forwards achievement, session and new-game events to goal-completion tracking.
 */
@Singleton
class ClipGoalLinker @Inject constructor(
    private val goalCompletionService: GoalCompletionService
) {
    /**
     * The rarity flag and the achievement's id are forwarded, so a goal for one achievement counts
     * only its own unlock.
     */
    suspend fun onAchievementUnlocked(achievement: Achievement, isRare: Boolean = false) {
        goalCompletionService.onAchievementUnlocked(isRare, achievement.id)
    }

    /**
     * The minutes are passed through unchanged, in the same order.
     */
    suspend fun onSessionEnded(todayMinutes: Int, weekMinutes: Int, gameWeekMinutes: Map<Long, Int>) {
        goalCompletionService.onPlaytimeUpdate(todayMinutes, weekMinutes, gameWeekMinutes)
    }

    suspend fun onNewGameDetected() {
        goalCompletionService.onNewGamePlayed()
    }
}
