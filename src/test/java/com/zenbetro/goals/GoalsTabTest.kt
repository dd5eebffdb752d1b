/*
 * Drives GoalsViewModel end to end over an in-memory Room database with real repositories,
 * generator, reward engine and streak manager. Creating the view model generates daily and weekly
 * goals, and every flow is awaited with a timeout because the writes land asynchronously.
 * GoalCompletionService then feeds enough events to finish every goal, and the test checks the XP
 * and level that follow. Dispatchers.Main is swapped for Unconfined around each test, so
 * viewModelScope coroutines start right away on the calling thread.
 */
package com.zenbetro.goals

import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import com.zenbetro.core.database.AppDatabase
import com.zenbetro.core.preferences.AppPreferences
import com.zenbetro.goals.data.GoalRepository
import com.zenbetro.goals.domain.GoalCompletionService
import com.zenbetro.goals.domain.GoalGenerator
import com.zenbetro.goals.domain.GoalPeriod
import com.zenbetro.goals.domain.RewardEngine
import com.zenbetro.goals.domain.StreakManager
import com.zenbetro.goals.ui.GoalsViewModel
import com.zenbetro.retroachievements.AchievementRepository
import com.zenbetro.retroachievements.RetroAchievementsApi
import com.zenbetro.stats.data.GameStatsRepository
import com.zenbetro.stats.data.SessionRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.test.resetMain
import kotlinx.coroutines.test.setMain
import kotlinx.coroutines.withTimeout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Job 13, Goals tab: opening it generates and lists goals; completing them awards XP and levels.
 */
@OptIn(ExperimentalCoroutinesApi::class)
@RunWith(RobolectricTestRunner::class)
class GoalsTabTest {
    private val db = Room.inMemoryDatabaseBuilder(ApplicationProvider.getApplicationContext(), AppDatabase::class.java)
        .allowMainThreadQueries().build()
    private val goalRepo = GoalRepository(db.goalDao())
    private val rewardEngine = RewardEngine(db.userStatsDao())
    private val generator = GoalGenerator(
        goalRepo,
        GameStatsRepository(db.gameDao()),
        SessionRepository(db.sessionDao(), db.gameDao()),
        AchievementRepository(RetroAchievementsApi(), AppPreferences(ApplicationProvider.getApplicationContext()))
    )
    private val completion = GoalCompletionService(goalRepo, rewardEngine)

    /**
     * Set before the view model is created, since its coroutines are launched on Dispatchers.Main
     * during construction.
     */
    @Before
    fun setUp() = Dispatchers.setMain(Dispatchers.Unconfined)

    @After
    fun tearDown() {
        Dispatchers.resetMain()
        db.close()
    }

    @Test
    fun openingGeneratesGoalsAndCompletingThemAwardsXpAndLevels() = runBlocking {
        val vm = GoalsViewModel(goalRepo, generator, rewardEngine, StreakManager(db.userStatsDao()))
        // Waits for the first emission holding three goals; earlier emissions may hold fewer while
        // generation is still writing.
        val daily = withTimeout(5_000) { vm.dailyGoals.first { it.size == 3 } }
        val weekly = withTimeout(5_000) { vm.weeklyGoals.first { it.size == 3 } }
        assertTrue(daily.all { it.period == GoalPeriod.DAILY && !it.isCompleted })
        assertTrue(weekly.all { it.period == GoalPeriod.WEEKLY && !it.isCompleted })
        // Streak 1 shows that opening the tab recorded today's activity; with no XP yet, the level
        // is 1.
        assertEquals(1, vm.userProgress.first { it.currentStreak == 1 }.level)

        // Enough of every event to reach every generated goal's target.
        completion.onPlaytimeUpdate(todayMinutes = 600, weekMinutes = 600)
        repeat(5) { completion.onAchievementUnlocked() }
        completion.onNewGamePlayed()
        completion.onSystemPlayed(3)
        completion.onDayPlayed(4)

        // The sum of all six goals' rewards. The wait below expects one level per 100 XP, starting
        // at 1: for example 130 XP gives 130 / 100 + 1 = level 2.
        val xp = (daily + weekly).sumOf { it.xpReward }
        // The level is written after the award's count, so it is waited for.
        val progress = withTimeout(5_000) { vm.userProgress.first { it.goalsCompleted == 6 && it.level == xp / 100 + 1 } }
        assertEquals(xp, progress.totalXp)
        assertEquals(xp, progress.xpToday)
        // At least 100 XP means the level check proves a level-up and not just the starting level.
        assertTrue(xp >= 100)
        withTimeout(5_000) { vm.dailyGoals.first { list -> list.size == 3 && list.all { it.isCompleted } } }
        withTimeout(5_000) { vm.weeklyGoals.first { list -> list.size == 3 && list.all { it.isCompleted } } }
        // runBlocking returns the value of its last expression; ending on Unit keeps the test
        // method returning nothing, as JUnit needs.
        Unit
    }
}
