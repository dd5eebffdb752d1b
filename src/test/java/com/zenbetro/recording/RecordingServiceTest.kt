/*
 * Robolectric tests of RecordingService: starting with a granted capture consent, saving a clip,
 * stopping, and dropping a save that arrives while another is running. Each test builds the
 * service with a ServiceController, waits for the encoder's output format, feeds synthetic encoded
 * frames into its replay buffer and sends more command intents through the same controller.
 * awaitUntil, shared with other test classes in the package, polls while idling the main looper
 * because saves and state changes finish asynchronously.
 */
package com.zenbetro.recording

import android.app.Activity
import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import android.media.MediaCodec
import android.os.Looper
import com.zenbetro.buffer.ReplayBufferManager
import com.zenbetro.core.model.RecordingState
import java.io.File
import java.nio.ByteBuffer
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController

@RunWith(RobolectricTestRunner::class)
class RecordingServiceTest {

    private val app = RuntimeEnvironment.getApplication()
    private lateinit var controller: ServiceController<RecordingService>

    @After
    fun tearDown() {
        // Every test sets controller through startRecording; destroying it ends the service and
        // its capture before the next test.
        controller.destroy()
    }

    // -----------------------------------------------------------------------
    // Jobs
    // -----------------------------------------------------------------------

    @Test
    fun startWithConsentReachesActiveAndEncoderReportsFormat() {
        val service = startRecording()

        assertEquals(RecordingState.Active(30), RecordingService.recordingState.value)
        assertNotNull(service.replayBuffer.videoFormat)
    }

    @Test
    fun volumeShortcutSaveStoresClipInChosenFolderAndShowsSavedNotification() {
        val service = startRecording()
        service.replayBuffer.addTwoSecondsOfVideo()
        // A folder picked with the system folder picker: Movies/Retro on the primary volume.
        runBlocking { service.preferences.setClipFolderUri(FOLDER_TREE_URI) }

        send(RecordingService.buildSaveIntent(app, "volume_shortcut"))
        // The wait relies on the state leaving Active while the clip is saved and returning to
        // Active once it is done.
        awaitUntil { RecordingService.recordingState.value is RecordingState.Active }

        val clip = runBlocking { service.clipRepository.clips.first() }.single()
        // The 61 frames run from 0 to 2 s, which gives a 2-second clip.
        assertEquals(2, clip.durationSeconds)
        assertTrue(File(clip.filePath).length() > 0)
        assertTrue(clip.filePath.contains("/Movies/Retro/"))
        val notifications = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications
        assertTrue(notifications.any { it.extras.getString(Notification.EXTRA_TITLE) == "Clip saved" })
    }

    @Test
    fun stopClearsBufferAndGoesIdle() {
        val service = startRecording()
        service.replayBuffer.addTwoSecondsOfVideo()

        send(RecordingService.buildStopIntent(app))

        // Checked right after the command, with no wait, so stopping finishes within the start
        // command itself.
        assertEquals(RecordingState.Idle, RecordingService.recordingState.value)
        assertEquals(0, service.replayBuffer.getVideoFrameCount())
        assertTrue(shadowOf(service).isStoppedBySelf)
    }

    // -----------------------------------------------------------------------
    // Rules
    // -----------------------------------------------------------------------

    @Test
    fun secondSaveWhileSavingIsDropped() {
        val service = startRecording()
        service.replayBuffer.addTwoSecondsOfVideo()

        send(RecordingService.buildSaveIntent(app))
        // Sent before the looper is idled, so it arrives while the first save is still running.
        send(RecordingService.buildSaveIntent(app))
        awaitUntil { RecordingService.recordingState.value is RecordingState.Active }

        assertEquals(1, runBlocking { service.clipRepository.clips.first() }.size)
    }

    // -----------------------------------------------------------------------
    // Helpers
    // -----------------------------------------------------------------------

    private companion object {
        const val FOLDER_TREE_URI =
            "content://com.android.externalstorage.documents/tree/primary%3AMovies%2FRetro"
    }

    /**
     * Builds the service through the app's component, starts capture with a granted consent and
     * waits for the screen encoder's output format to reach the replay buffer.
     */
    private fun startRecording(): RecordingService {
        val start = RecordingService.buildStartIntent(app, Activity.RESULT_OK, projectionGrant())
        controller = Robolectric.buildService(RecordingService::class.java, start).create().startCommand(0, 1)
        awaitUntil { controller.get().replayBuffer.videoFormat != null }
        return controller.get()
    }

    private fun send(intent: Intent) {
        // The start ID 2 follows the 1 used at launch; the controller keeps the same service
        // instance.
        controller.withIntent(intent).startCommand(0, 2)
    }

    /** Encoded frames as the screen encoder hands them over: a key frame every second, 30 fps. */
    private fun ReplayBufferManager.addTwoSecondsOfVideo() {
        // 61 frames at 30 fps cover 0 to 2 s, with key frames at i = 0, 30 and 60, which is 0, 1
        // and 2 s; each payload is filled with its index.
        for (i in 0..60) {
            val flags = if (i % 30 == 0) MediaCodec.BUFFER_FLAG_KEY_FRAME else 0
            // Integer division truncates the time: i = 1 gives 1,000,000 / 30 = 33,333 µs, and i =
            // 30 gives exactly 1,000,000 µs.
            val info = MediaCodec.BufferInfo().apply { set(0, 64, i * 1_000_000L / 30, flags) }
            addVideoFrame(ByteBuffer.wrap(ByteArray(64) { i.toByte() }), info)
        }
    }
}

/** Polls [condition] (idling the main looper between tries) until it holds, for up to 5 s. */
internal fun awaitUntil(condition: () -> Boolean) {
    // The condition is tested before any idling, so one that already holds returns at once; check
    // throws IllegalStateException once 5 s have passed.
    val deadline = System.currentTimeMillis() + 5_000
    while (!condition()) {
        check(System.currentTimeMillis() < deadline) { "Condition not met within 5 s" }
        shadowOf(Looper.getMainLooper()).idle()
        // The short sleep gives background threads time to post their results before the next
        // idle.
        Thread.sleep(10)
    }
}
