/*
 * Tests the volume-key chord that saves a clip through VolumeShortcutAccessibilityService while
 * RecordingService is recording. Key events are injected by reflection, the main looper's clock is
 * advanced by hand to pass the hold time, and started services are read from the shadow
 * application. A custom AudioManager shadow records volume steps, so the test can show that a held
 * chord changes no volume while a lone press still does.
 */
package com.zenbetro.input

import android.app.Activity
import android.media.AudioManager
import android.os.Looper
import android.view.KeyEvent
import com.zenbetro.recording.RecordingService
import com.zenbetro.recording.projectionGrant
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowAudioManager

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [VolumeShortcutAccessibilityServiceTest.VolumeStepShadow::class])
class VolumeShortcutAccessibilityServiceTest {

    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun chordHeldOneSecondWhileActiveSavesAndLonePressChangesVolume() {
        val start = RecordingService.buildStartIntent(app, Activity.RESULT_OK, projectionGrant())
        val recording = Robolectric.buildService(RecordingService::class.java, start).create().startCommand(0, 1)
        val shortcut = Robolectric.buildService(VolumeShortcutAccessibilityService::class.java).create().get()
        // Clears the recording start from the log, so nextStartedService returns only what the
        // shortcut starts.
        shadowOf(app).clearStartedServices()

        shortcut.key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)
        shortcut.key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN)
        // Advances the clock by exactly the hold time while both keys are down, which is enough
        // for the chord to fire.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(VolumeShortcutAccessibilityManager.HOLD_DURATION_MS))
        shortcut.key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_UP)
        shortcut.key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_DOWN)

        val save = shadowOf(app).nextStartedService
        assertEquals(RecordingService.ACTION_SAVE_CLIP, save.action)
        assertEquals("volume_shortcut", save.getStringExtra(RecordingService.EXTRA_SOURCE))
        // No volume step was requested, so the keys that formed the chord were not also applied as
        // volume changes.
        assertEquals(emptyList<Int>(), VolumeStepShadow.steps)

        shortcut.key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)
        shortcut.key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_UP)
        // Two seconds is past the hold time, so any delayed handling of the lone press runs before
        // the checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))

        assertEquals(listOf(AudioManager.ADJUST_RAISE), VolumeStepShadow.steps)
        // The lone press started no service, so no second save was sent.
        assertNull(shadowOf(app).nextStartedService)
        recording.destroy()
    }

    /** onKeyEvent is protected: the system calls it, so the test does too, by reflection. */
    private fun VolumeShortcutAccessibilityService.key(action: Int, keyCode: Int) {
        // getDeclaredMethod finds only methods declared on this class itself, not inherited ones,
        // and isAccessible allows the call despite protected access.
        VolumeShortcutAccessibilityService::class.java
            .getDeclaredMethod("onKeyEvent", KeyEvent::class.java)
            .apply { isAccessible = true }
            .invoke(this, KeyEvent(action, keyCode))
    }

    /** Records the volume steps the service asks for; the framework's path has no shadow. */
    @Implements(AudioManager::class)
    class VolumeStepShadow : ShadowAudioManager() {
        @Implementation
        protected fun adjustSuggestedStreamVolume(direction: Int, suggestedStreamType: Int, flags: Int) {
            steps += direction
        }

        companion object {
            /**
             * The list lives in the companion, so it is shared by every shadow instance and
             * persists across tests in the JVM; this test relies on it starting empty.
             */
            val steps = mutableListOf<Int>()
        }
    }
}
