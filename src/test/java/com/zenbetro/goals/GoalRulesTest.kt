/*
 * Robolectric tests of the goal and progress rules, run against an in-memory Room database that
 * each test instance builds and tearDown closes. The streak, XP and expiry tests write rows
 * through the DAOs directly and read the results back, so each rule is checked without the UI or a
 * view model. The generator test wires real repositories around one RetroAchievementsApi and sets
 * its credentials partway through, which switches on the rare-achievement template.
 */
package com.zenbetro.goals

import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import com.zenbetro.core.database.AppDatabase
import com.zenbetro.core.preferences.AppPreferences
import com.zenbetro.goals.data.GoalRepository
import com.zenbetro.goals.data.UserStatsEntity
import com.zenbetro.goals.domain.Goal
import com.zenbetro.goals.domain.GoalGenerator
import com.zenbetro.goals.domain.GoalPeriod
import com.zenbetro.goals.domain.GoalType
import com.zenbetro.goals.domain.RewardEngine
import com.zenbetro.goals.domain.StreakManager
import com.zenbetro.retroachievements.AchievementRepository
import com.zenbetro.retroachievements.RetroAchievementsApi
import com.zenbetro.stats.data.GameStatsRepository
import com.zenbetro.stats.data.SessionRepository
import java.time.LocalDate
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The rules the Goals tab rests on: streaks, XP today, expired-goal deletion, and goal templates.
 */
@RunWith(RobolectricTestRunner::class)
class GoalRulesTest {
    /**
     * allowMainThreadQueries lets the test bodies, which run on the main thread under Robolectric,
     * call blocking DAO methods without Room rejecting them.
     */
    private val db = Room.inMemoryDatabaseBuilder(ApplicationProvider.getApplicationContext(), AppDatabase::class.java)
        .allowMainThreadQueries().build()
    private val statsDao = db.userStatsDao()
    private val goalRepo = GoalRepository(db.goalDao())

    @After
    fun tearDown() = db.close()

    @Test
    fun streakContinuesFromYesterdayAndResetsAfterAGap() = runBlocking {
        val streak = StreakManager(statsDao)
        val today = LocalDate.now()
        // Streak 4, longest 6, last active yesterday: recording today continues the streak to 5,
        // longest stays 6 because 5 is below it, and the date moves to today.
        statsDao.upsert(UserStatsEntity(currentStreak = 4, longestStreak = 6, lastActiveDate = today.minusDays(1).toString()))
        streak.recordActivity()
        streak.recordActivity() // same day: no change
        assertEquals(listOf(5, 6, today.toString()), statsDao.get()!!.let { listOf(it.currentStreak, it.longestStreak, it.lastActiveDate) })

        // Last active two days ago: the missed day resets the current streak to 1, and longest
        // keeps 6.
        statsDao.upsert(UserStatsEntity(currentStreak = 5, longestStreak = 6, lastActiveDate = today.minusDays(2).toString()))
        streak.recordActivity()
        assertEquals(1 to 6, statsDao.get()!!.let { it.currentStreak to it.longestStreak })
    }

    @Test
    fun xpTodayFromYesterdayShowsZero() = runBlocking {
        // Its xpReset date is yesterday, so observeProgress reports 0 XP today while totalXp keeps
        // all 40.
        statsDao.upsert(UserStatsEntity(totalXp = 40, xpToday = 25, xpResetDate = LocalDate.now().minusDays(1).toString()))
        assertEquals(0 to 40, RewardEngine(statsDao).observeProgress().first().let { it.xpToday to it.totalXp })
    }

    @Test
    fun onlyUnfinishedExpiredDailyGoalsAreDeleted() = runBlocking {
        val now = System.currentTimeMillis()
        fun goal(id: Long, period: GoalPeriod, expiresAt: Long, done: Boolean = false) =
            Goal(id = id, title = "g$id", type = GoalType.PLAYTIME, period = period, targetValue = 30, xpReward = 10, isCompleted = done, createdAt = now, expiresAt = expiresAt)
        // One goal per case: only goal 1 is daily, unfinished and past expiry; goal 2 is
        // completed, goal 3 is weekly, and goal 4 expires a minute from now.
        goalRepo.insertGoals(listOf(
            goal(1, GoalPeriod.DAILY, now - 1),
            goal(2, GoalPeriod.DAILY, now - 1, done = true),
            goal(3, GoalPeriod.WEEKLY, now - 1),
            goal(4, GoalPeriod.DAILY, now + 60_000)
        ))
        goalRepo.deleteExpired()
        assertNull(goalRepo.getById(1))
        assertNotNull(goalRepo.getById(2))
        assertNotNull(goalRepo.getById(3))
        // Goal 2 survives deletion but is not listed, so only goal 4 is both shown and counted as
        // active.
        assertEquals(listOf(4L), goalRepo.getDailyGoals().first().map { it.id })
        assertEquals(1, goalRepo.countActiveGoals(GoalPeriod.DAILY))
    }

    @Test
    fun rareAchievementGoalIsOfferedOnlyWithCredentials() = runBlocking {
        val api = RetroAchievementsApi()
        val generator = GoalGenerator(
            goalRepo,
            GameStatsRepository(db.gameDao()),
            SessionRepository(db.sessionDao(), db.gameDao()),
            AchievementRepository(api, AppPreferences(ApplicationProvider.getApplicationContext()))
        )
        // Templates are picked at random: 40 draws of 3 from 6 miss one template with p = 2^-40.
        suspend fun drawnTypes() = (1..40).flatMap {
            // The previous draw's goals all expire before Long.MAX_VALUE, so this clears them and
            // each draw generates a fresh three.
            db.goalDao().deleteExpired(Long.MAX_VALUE)
            generator.generateDailyGoals().also { goals -> assertEquals(3, goals.size) }
        }.map { it.type }.toSet()

        assertTrue(GoalType.RARE_ACHIEVEMENT !in drawnTypes())
        // The credentials go on the same api instance the AchievementRepository wraps, so later
        // draws can offer the rare-achievement template.
        api.setCredentials("demo", "demo-key")
        assertTrue(GoalType.RARE_ACHIEVEMENT in drawnTypes())
    }
}
