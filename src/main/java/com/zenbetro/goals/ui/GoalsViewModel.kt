/*
 * Exposes daily goals, weekly goals and user progress to the UI as StateFlows, and runs one setup
 * pass in viewModelScope when created. Each flow is shared while collected and stays active 5
 * seconds after the last collector leaves, so brief gaps such as a configuration change don't
 * restart the upstream. The setup pass calls the reward, streak, repository and generator steps in
 * a fixed sequence, one after another.
 */
package com.zenbetro.goals.ui

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.zenbetro.goals.data.GoalRepository
import com.zenbetro.goals.domain.Goal
import com.zenbetro.goals.domain.GoalGenerator
import com.zenbetro.goals.domain.RewardEngine
import com.zenbetro.goals.domain.StreakManager
import com.zenbetro.goals.domain.UserProgress
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

@HiltViewModel
class GoalsViewModel @Inject constructor(
    goalRepository: GoalRepository,
    private val goalGenerator: GoalGenerator,
    private val rewardEngine: RewardEngine,
    private val streakManager: StreakManager
) : ViewModel() {

    /**
     * Reads as an empty list until the repository's flow first emits.
     */
    val dailyGoals: StateFlow<List<Goal>> = goalRepository.getDailyGoals()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    val weeklyGoals: StateFlow<List<Goal>> = goalRepository.getWeeklyGoals()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    /**
     * Starts from a default UserProgress until the engine's flow emits.
     */
    val userProgress: StateFlow<UserProgress> = rewardEngine.observeProgress()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), UserProgress())

    init {
        viewModelScope.launch {
            rewardEngine.ensureInitialized()
            streakManager.recordActivity()
            goalRepository.deleteExpired()
            goalGenerator.generateDailyGoals()
            goalGenerator.generateWeeklyGoals()
        }
    }
}
