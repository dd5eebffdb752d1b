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
     * Only the rarity flag is forwarded; the achievement itself is not passed on.
     */
    suspend fun onAchievementUnlocked(achievement: Achievement, isRare: Boolean = false) {
        goalCompletionService.onAchievementUnlocked(isRare)
    }

    /**
     * The minutes are passed through unchanged, in the same order.
     */
    suspend fun onSessionEnded(todayMinutes: Int, weekMinutes: Int) {
        goalCompletionService.onPlaytimeUpdate(todayMinutes, weekMinutes)
    }

    suspend fun onNewGameDetected() {
        goalCompletionService.onNewGamePlayed()
    }
}
