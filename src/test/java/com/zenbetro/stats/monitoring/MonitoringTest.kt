package com.zenbetro.stats.monitoring

import android.Manifest
import android.app.usage.UsageEvents
import android.app.usage.UsageStatsManager
import android.content.Intent
import android.os.Environment
import android.os.Looper
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.performClick
import com.zenbetro.goals.data.GoalRepository
import com.zenbetro.goals.domain.Goal
import com.zenbetro.goals.domain.GoalPeriod
import com.zenbetro.goals.domain.GoalType
import com.zenbetro.stats.data.GameEntity
import com.zenbetro.stats.data.GameStatsRepository
import com.zenbetro.ui.app
import com.zenbetro.ui.launchApp
import com.zenbetro.ui.waitForText
import com.zenbetro.ui.withDatabase
import java.io.File
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowEnvironment

@RunWith(RobolectricTestRunner::class)
class MonitoringTest {

    @get:Rule val compose = createEmptyComposeRule()

    private val usage get() = shadowOf(app.getSystemService(UsageStatsManager::class.java))

    /** RetroArch's history names Sonic; [pkg]'s activity resumes [inMs] ms from now. */
    private fun resume(pkg: String, inMs: Long = 1_000) {
        File(Environment.getExternalStorageDirectory(), "RetroArch").apply { mkdirs() }
            .resolve("content_history.lpl")
            .writeText("""{"items":[{"path":"/roms/Sonic.md","label":"Sonic the Hedgehog"}]}""")
        usage.addEvent(pkg, System.currentTimeMillis() + inMs, UsageEvents.Event.ACTIVITY_RESUMED)
    }

    @Test
    fun emulatorInFrontStartsSessionForItsGameAndLeavingEndsItWithItsMinutes() {
        resume("com.retroarch.aarch64", inMs = -1_000)

        val controller = Robolectric.buildService(EmulatorMonitorService::class.java).create()
        val session = waitFor { withDatabase { it.sessionDao().getActiveSession() } }
        assertEquals("Sonic the Hedgehog", withDatabase { it.gameDao().getById(session.gameId).first() }?.title)

        // Three minutes of play, then the launcher comes to the front.
        withDatabase { it.openHelper.writableDatabase.execSQL("UPDATE sessions SET startTime = startTime - 180000") }
        resume("com.android.launcher")

        val ended = waitFor { withDatabase { db -> db.sessionDao().getAll().first().single().takeIf { !it.isActive } } }
        assertEquals(3, ended.durationMinutes)
        assertEquals(3L, withDatabase { it.gameDao().getById(session.gameId).first() }?.totalPlaytimeMinutes)
        controller.destroy()
    }

    @Test
    @Config(qualifiers = "h2000dp")
    fun endedSessionsSetPlayGoalsAndOnlyTheGameASessionCreatesIsNew() {
        val now = System.currentTimeMillis()
        fun goal(title: String, type: GoalType, period: GoalPeriod, target: Int, gameId: Long? = null) =
            Goal(title = title, type = type, period = period, targetValue = target, xpReward = 10, gameId = gameId, createdAt = now, expiresAt = now + 3_600_000)
        fun insertGoal(goal: Goal) = withDatabase { GoalRepository(it.goalDao()).insertGoals(listOf(goal)) }
        // A game not played here, with a goal of its own that Sonic's minutes must not advance.
        val mario = withDatabase { it.gameDao().insert(GameEntity(title = "Super Mario World", system = "snes", lastPlayed = now, addedAt = now)) }
        insertGoal(goal("Play 1 hour of Super Mario World", GoalType.PLAYTIME, GoalPeriod.WEEKLY, 60, gameId = mario))
        withDatabase { GoalRepository(it.goalDao()).insertGoals(listOf(
            goal("Play for 30 minutes", GoalType.PLAYTIME, GoalPeriod.DAILY, 30),
            // Target 2, so that a second count would still show.
            goal("Play 2 new games", GoalType.NEW_GAME, GoalPeriod.DAILY, 2),
            goal("Play 3 hours this week", GoalType.PLAYTIME, GoalPeriod.WEEKLY, 180),
            goal("Play 3 different systems", GoalType.SYSTEM_VARIETY, GoalPeriod.WEEKLY, 3),
            goal("Play 4 days this week", GoalType.CONSISTENCY, GoalPeriod.WEEKLY, 4)
        )) }

        val controller = Robolectric.buildService(EmulatorMonitorService::class.java).create()
        // Two sessions of Sonic, the first one (three minutes) on the game it creates.
        for (minutes in listOf(3, 0)) {
            resume("com.retroarch.aarch64")
            val sonic = waitFor { withDatabase { it.sessionDao().getActiveSession() } }.gameId
            if (minutes == 3) insertGoal(goal("Play 2 more hours of Sonic", GoalType.PLAYTIME, GoalPeriod.WEEKLY, 120, gameId = sonic))
            withDatabase { it.openHelper.writableDatabase.execSQL("UPDATE sessions SET startTime = startTime - ? WHERE isActive = 1", arrayOf(minutes * 60_000L)) }
            resume("com.android.launcher")
            waitFor { withDatabase { db -> db.sessionDao().getAll().first().takeIf { all -> all.none { it.isActive } } } }
        }
        controller.destroy()

        launchApp(onboarded = true).use {
            compose.onNode(hasText("Goals") and hasClickAction()).performClick()
            for (progress in listOf("3 / 30", "1 / 2", "3 / 180", "3 / 120", "0 / 60", "1 / 3", "1 / 4")) compose.waitForText(progress)
        }
    }

    @Test
    fun runtimeLogOfASequelIsANewGameAndOneWithARegionTagIsTheSameGame() {
        // All-files access, which the importer checks against the first external volume.
        ShadowEnvironment.addExternalDir("emulated")
        shadowOf(app).grantPermissions(Manifest.permission.MANAGE_EXTERNAL_STORAGE)
        File(Environment.getExternalStorageDirectory(), "RetroArch/runtime_log/Genesis Plus GX").apply { mkdirs() }.run {
            resolve("Sonic the Hedgehog (USA).lrtl").writeText("runtime_hours: 0\nruntime_minutes: 45")
            resolve("Sonic the Hedgehog 2.lrtl").writeText("runtime_hours: 1\nruntime_minutes: 30")
        }
        val now = System.currentTimeMillis()
        val games = withDatabase { db ->
            db.gameDao().insert(GameEntity(title = "Sonic the Hedgehog", system = "genesis", totalPlaytimeMinutes = 30, lastPlayed = now, addedAt = now))
            ContentHistoryImporter(GameStatsRepository(db.gameDao())).importFromContentHistory()
            db.gameDao().getAll().first().associate { it.title to it.totalPlaytimeMinutes }
        }
        assertEquals(mapOf("Sonic the Hedgehog" to 45L, "Sonic The Hedgehog 2" to 90L), games)
    }

    @Test
    fun bootStartsMonitoringOnlyWhenEnabledAndOnboarded() {
        val receiver = shadowOf(app).registeredReceivers.single { it.broadcastReceiver is BootReceiver }.broadcastReceiver
        fun boot(enabled: Boolean, onboarded: Boolean): Intent? {
            runBlocking {
                app.preferences.setMonitoringEnabled(enabled)
                app.preferences.setOnboardingComplete(onboarded)
            }
            shadowOf(app).clearStartedServices()
            app.sendBroadcast(Intent(Intent.ACTION_BOOT_COMPLETED))
            shadowOf(Looper.getMainLooper()).idle()
            shadowOf(shadowOf(receiver).originalPendingResult).future.get(5, TimeUnit.SECONDS)
            return shadowOf(app).nextStartedService
        }

        assertEquals(EmulatorMonitorService::class.java.name, boot(enabled = true, onboarded = true)?.component?.className)
        assertNull(boot(enabled = false, onboarded = true))
        assertNull(boot(enabled = true, onboarded = false))
    }

    /** Polls [read] until it gives a value, for up to 12 s (two of the service's polls). */
    private fun <T : Any> waitFor(read: () -> T?): T {
        val deadline = System.currentTimeMillis() + 12_000
        while (true) {
            read()?.let { return it }
            check(System.currentTimeMillis() < deadline) { "No value within 12 s" }
            Thread.sleep(100)
        }
    }
}
