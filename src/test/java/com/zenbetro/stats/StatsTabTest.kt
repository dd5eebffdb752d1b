package com.zenbetro.stats

import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import com.zenbetro.core.database.AppDatabase
import com.zenbetro.stats.data.GameStatsRepository
import com.zenbetro.stats.data.SessionRepository
import com.zenbetro.stats.domain.Game
import com.zenbetro.stats.domain.Session
import com.zenbetro.stats.domain.StatsAggregator
import com.zenbetro.stats.domain.StatsSnapshot
import com.zenbetro.ui.launchApp
import com.zenbetro.ui.waitForText
import com.zenbetro.ui.withDatabase
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * Job 12, Stats tab: the snapshot StatsViewModel shows, from the app's Room database, and the
 * tab's game lists.
 */
@RunWith(RobolectricTestRunner::class)
class StatsTabTest {
    private val db = Room.inMemoryDatabaseBuilder(ApplicationProvider.getApplicationContext(), AppDatabase::class.java)
        .allowMainThreadQueries().build()
    private val games = GameStatsRepository(db.gameDao())
    private val sessions = SessionRepository(db.sessionDao(), db.gameDao())
    private val aggregator = StatsAggregator(games, sessions)

    @get:Rule val compose = createEmptyComposeRule()

    @After
    fun tearDown() = db.close()

    @Test
    fun snapshotIsZeroWhenEmptyAndSumsGamesAndSessions() = runBlocking {
        assertEquals(StatsSnapshot(), aggregator.observeStats().first())

        val now = System.currentTimeMillis()
        val mario = games.insert(Game(title = "Super Mario World", system = "snes", lastPlayed = now - 1_000, totalPlaytimeMinutes = 125, addedAt = now))
        games.insert(Game(title = "Sonic", system = "genesis", lastPlayed = now, totalPlaytimeMinutes = 45, addedAt = now))
        sessions.insert(Session(gameId = mario, startTime = now, durationMinutes = 30, emulatorPackage = "com.retroarch", deviceName = "test"))
        // A month ago: counted in the totals, not this week.
        sessions.insert(Session(gameId = mario, startTime = now - 30L * 86_400_000, durationMinutes = 95, emulatorPackage = "com.retroarch", deviceName = "test"))

        val s = aggregator.observeStats().first()
        assertEquals(170L, s.totalPlaytimeMinutes)
        assertEquals(2, s.totalGames)
        assertEquals(2, s.totalSessions)
        assertEquals(2, s.uniqueSystems)
        assertEquals(1, s.sessionsThisWeek)
        assertEquals(30, s.playtimeThisWeek)
        assertEquals(listOf("Super Mario World", "Sonic"), s.mostPlayedGames.map { it.title })
        assertEquals(listOf("Sonic", "Super Mario World"), s.recentGames.map { it.title })
        assertEquals("Super Nintendo" to "2h 5m", s.mostPlayedGames[0].let { it.systemDisplayName to it.formattedPlaytime })
    }

    @Test
    @Config(qualifiers = "h3000dp")
    fun allGamesListsEveryGameWhileTheOtherListsHoldFive() {
        val now = System.currentTimeMillis()
        val titles = (1..6).map { "Game $it" }
        withDatabase { db ->
            titles.forEachIndexed { i, title ->
                GameStatsRepository(db.gameDao()).insert(Game(title = title, system = "snes", lastPlayed = now - i, totalPlaytimeMinutes = 60L - i, addedAt = now))
            }
        }
        launchApp(onboarded = true).use {
            compose.onNode(hasText("Stats") and hasClickAction()).performClick()
            compose.waitForText("Game 1")
            val heading = compose.onNodeWithText("All games").fetchSemanticsNode().positionInRoot.y
            for (title in titles) {
                val belowHeading = compose.onAllNodesWithText(title).fetchSemanticsNodes().map { it.positionInRoot.y > heading }
                // Game 6 is neither among the five most played nor the five most recent.
                assertEquals(title, if (title == "Game 6") listOf(true) else listOf(false, false, true), belowHeading.sorted())
            }
        }
    }
}
