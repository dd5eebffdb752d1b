/*
 * Robolectric tests of RetroAchievements sign-in and of unlock handling during a recording, run
 * against a local HTTP server started by RetroAchievementsStub. Before each test the data file is
 * copied into a temporary folder and served on a free port, and the API's base-URL system property
 * points at it until the property is cleared after the test. A test can append lines to its copy
 * to change what the server reports, as the unlock test does to unlock an achievement
 * mid-recording.
 */
package com.zenbetro.achievements

import android.app.Activity
import android.app.Notification
import android.app.NotificationManager
import android.media.MediaCodec
import com.sun.net.httpserver.HttpServer
import com.zenbetro.goals.data.GoalEntity
import com.zenbetro.recording.RecordingService
import com.zenbetro.recording.awaitUntil
import com.zenbetro.recording.projectionGrant
import com.zenbetro.retroachievements.RetroAchievementsApi
import com.zenbetro.stubs.RetroAchievementsStub
import com.zenbetro.ui.app
import com.zenbetro.ui.withDatabase
import java.io.File
import java.nio.ByteBuffer
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AchievementsTest {

    @get:Rule val tmp = TemporaryFolder()

    private lateinit var data: File
    private lateinit var server: HttpServer

    @Before
    fun startServer() {
        // Each test gets its own copy, so appended unlock lines never reach the shared data file
        // or later tests.
        data = tmp.newFile("ra-data.txt").apply { writeText(File("stubs/retroachievements-data.txt").readText()) }
        // Port 0 lets the OS choose a free port, which is read back from server.address for the
        // URL.
        server = RetroAchievementsStub.start(0, data.toPath())
        System.setProperty(RetroAchievementsApi.BASE_URL_PROPERTY, "http://127.0.0.1:${server.address.port}/API")
    }

    @After
    fun stopServer() {
        // Cleared so later tests in the same JVM do not send requests to a server that is about to
        // stop.
        System.clearProperty(RetroAchievementsApi.BASE_URL_PROPERTY)
        // A delay of 0 stops the server at once without waiting for open exchanges to finish.
        server.stop(0)
    }

    // -----------------------------------------------------------------------
    // Job
    // -----------------------------------------------------------------------

    @Test
    fun unlockWhileRecordingIsReportedOnceWithGoalProgressAndAutoClip() {
        runBlocking {
            assertTrue(app.achievementRepository.login("demo", "demo-key"))
            app.preferences.setRetroAchievementsEnabled(true)
        }
        // Goals expire a day (86,400,000 ms) from now, so none of them counts as expired while the
        // test runs.
        val day = System.currentTimeMillis() + 86_400_000
        // Target 5 keeps this goal unfinished: a single unlock should bring its currentValue to
        // exactly 1.
        val countGoal = insertGoal("ACHIEVEMENT_COUNT", target = 5, expiresAt = day)
        val rareGoal = insertGoal("RARE_ACHIEVEMENT", target = 1, expiresAt = day)
        // Goals for one achievement: 201's, and 101's, which is rare too but not unlocked now.
        val thisAchievementGoal = insertGoal("RARE_ACHIEVEMENT", target = 1, expiresAt = day, achievementId = "201")
        val otherAchievementGoal = insertGoal("RARE_ACHIEVEMENT", target = 1, expiresAt = day, achievementId = "101")
        val start = RecordingService.buildStartIntent(app, Activity.RESULT_OK, projectionGrant())
        val controller = Robolectric.buildService(RecordingService::class.java, start).create().startCommand(0, 1)
        val service = controller.get()
        // Frames are added only once the encoder's format has reached the buffer, the same order
        // startRecording in RecordingServiceTest waits for.
        awaitUntil { service.replayBuffer.videoFormat != null }
        // 31 frames 33,333 µs apart cover 0 to 1 s at 30 fps and open on a key frame, so the
        // buffer holds video for the automatic clip.
        for (i in 0..30) {
            val flags = if (i == 0) MediaCodec.BUFFER_FLAG_KEY_FRAME else 0
            val info = MediaCodec.BufferInfo().apply { set(0, 64, i * 33_333L, flags) }
            service.replayBuffer.addVideoFrame(ByteBuffer.wrap(ByteArray(64)), info)
        }

        // Achievement 201 (true ratio 5.5: rare) is unlocked on the server; two polls follow.
        data.appendText("unlock demo 201 ${System.currentTimeMillis() / 1000}\n")
        // The second poll sees the same unlock again; the single notification title, the count
        // goal at 1 and the one clip show it is reported only once.
        runBlocking { repeat(2) { service.retroAchievementListener.checkForUnlocks() } }

        val titles = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications
            .map { it.extras.getString(Notification.EXTRA_TITLE) }
        assertTrue(titles.contains("Achievement unlocked: Yoshi's Island"))
        withDatabase { db ->
            assertEquals(1, db.goalDao().getById(countGoal)!!.currentValue)
            assertTrue(db.goalDao().getById(rareGoal)!!.isCompleted)
            assertTrue(db.goalDao().getById(thisAchievementGoal)!!.isCompleted)
            // The goal tied to achievement 101 stays at 0, so an achievement-specific goal moves
            // only for its own id even when the unlocked one is also rare.
            assertEquals(0, db.goalDao().getById(otherAchievementGoal)!!.currentValue)
        }
        // The automatic clip is written asynchronously, so the test polls until the repository
        // lists it.
        awaitUntil { runBlocking { service.clipRepository.clips.first() }.isNotEmpty() }
        // single() also fails if the unlock had produced a second clip.
        assertEquals("Yoshi's Island", runBlocking { service.clipRepository.clips.first() }.single().achievement?.title)
        controller.destroy()
    }

    // -----------------------------------------------------------------------
    // Rules
    // -----------------------------------------------------------------------

    @Test
    fun rejectedSignInKeepsCredentialsAndSignOutClearsThem() = runBlocking {
        val repo = app.achievementRepository
        assertTrue(repo.login("demo", "demo-key"))

        // A rejected login must leave the stored key from the earlier successful login in place,
        // and the summary still loads with it.
        assertFalse(repo.login("demo", "wrong-key"))
        assertEquals("demo-key", app.preferences.raApiKey.first())
        assertEquals(5, repo.getUserSummary()?.totalPoints)

        // After logout the username is gone and getUserSummary returns null, since no credentials
        // are left.
        repo.logout()
        assertNull(app.preferences.raUsername.first())
        assertNull(repo.getUserSummary())
    }

    /**
     * Inserts a goal straight through the DAO with fixed values for the fields the tests do not
     * check, and returns the new row id so the goal can be reloaded later.
     */
    private fun insertGoal(type: String, target: Int, expiresAt: Long, achievementId: String? = null): Long = withDatabase {
        it.goalDao().insert(
            GoalEntity(
                title = type, type = type, category = "GENERAL", period = "DAILY", targetValue = target,
                xpReward = 10, achievementId = achievementId, createdAt = System.currentTimeMillis(), expiresAt = expiresAt
            )
        )
    }
}
