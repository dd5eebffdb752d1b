/*
 * Intercepts volume key presses through an accessibility service to detect both volume keys held
 * together, and replays solo presses as volume changes. Pressing the second key arms a delayed
 * trigger on the main thread, and if both keys are still down when it runs and a recording is
 * active, it asks RecordingService to save. Each key release cancels the pending trigger, and once
 * both keys are up the chord state resets for the next press.
 */
package com.zenbetro.input

import android.accessibilityservice.AccessibilityService
import android.accessibilityservice.AccessibilityServiceInfo
import android.media.AudioManager
import android.os.Handler
import android.os.Looper
import android.view.KeyEvent
import android.view.accessibility.AccessibilityEvent
import com.zenbetro.core.model.RecordingState
import com.zenbetro.recording.RecordingService

class VolumeShortcutAccessibilityService : AccessibilityService() {

    private val audioManager by lazy { getSystemService(AUDIO_SERVICE) as AudioManager }
    private val mainHandler = Handler(Looper.getMainLooper())

    private var isVolumeUpPressed = false
    private var isVolumeDownPressed = false
    private var hasTriggeredShortcut = false
    /**
     * Marks a key as used in the chord so that its release doesn't change the volume.
     */
    private var isVolumeUpPartOfChord = false
    private var isVolumeDownPartOfChord = false

    // Saves a clip once both volume keys have been held during an active recording.
    private val triggerRunnable = Runnable {
        if (!isVolumeUpPressed || !isVolumeDownPressed || hasTriggeredShortcut) {
            return@Runnable
        }
        // Holding the chord with no active recording does nothing, yet the keys stay marked as
        // chord keys, so neither release changes the volume.
        if (RecordingService.recordingState.value !is RecordingState.Active) return@Runnable
        hasTriggeredShortcut = true
        isVolumeUpPartOfChord = true
        isVolumeDownPartOfChord = true
        startService(RecordingService.buildSaveIntent(this, "volume_shortcut"))
    }

    override fun onServiceConnected() {
        super.onServiceConnected()
        // Without this flag, onKeyEvent receives no key events.
        serviceInfo = serviceInfo?.apply {
            flags = flags or AccessibilityServiceInfo.FLAG_REQUEST_FILTER_KEY_EVENTS
        }
    }

    override fun onAccessibilityEvent(event: AccessibilityEvent?) = Unit

    override fun onInterrupt() = Unit

    override fun onKeyEvent(event: KeyEvent): Boolean {
        if (!isVolumeKey(event.keyCode)) return false
        // Auto-repeat events are consumed, so holding one key changes the volume only once, on
        // release.
        if (event.repeatCount > 0) return true

        when (event.action) {
            KeyEvent.ACTION_DOWN -> onVolumeKeyDown(event.keyCode)
            KeyEvent.ACTION_UP -> onVolumeKeyUp(event.keyCode)
        }
        // Every volume event is consumed, so the system never changes the volume itself, and
        // onVolumeKeyUp reapplies the change for solo presses.
        return true
    }

    override fun onDestroy() {
        mainHandler.removeCallbacks(triggerRunnable)
        super.onDestroy()
    }

    private fun onVolumeKeyDown(keyCode: Int) {
        when (keyCode) {
            KeyEvent.KEYCODE_VOLUME_UP -> isVolumeUpPressed = true
            KeyEvent.KEYCODE_VOLUME_DOWN -> isVolumeDownPressed = true
        }

        // Example: volume up goes down, then volume down goes down, and the trigger fires 1000 ms
        // later unless either key is released first.
        if (isVolumeUpPressed && isVolumeDownPressed && !hasTriggeredShortcut) {
            isVolumeUpPartOfChord = true
            isVolumeDownPartOfChord = true
            mainHandler.removeCallbacks(triggerRunnable)
            mainHandler.postDelayed(triggerRunnable, VolumeShortcutAccessibilityManager.HOLD_DURATION_MS)
        }
    }

    private fun onVolumeKeyUp(keyCode: Int) {
        when (keyCode) {
            KeyEvent.KEYCODE_VOLUME_UP -> {
                if (!isVolumeUpPartOfChord && !hasTriggeredShortcut) {
                    adjustVolume(AudioManager.ADJUST_RAISE)
                }
                isVolumeUpPressed = false
            }

            KeyEvent.KEYCODE_VOLUME_DOWN -> {
                if (!isVolumeDownPartOfChord && !hasTriggeredShortcut) {
                    adjustVolume(AudioManager.ADJUST_LOWER)
                }
                isVolumeDownPressed = false
            }
        }

        // Releasing either key cancels a pending trigger, so both keys must stay down for the
        // whole hold time.
        mainHandler.removeCallbacks(triggerRunnable)
        if (!isVolumeUpPressed && !isVolumeDownPressed) {
            hasTriggeredShortcut = false
            isVolumeUpPartOfChord = false
            isVolumeDownPartOfChord = false
        }
    }

    private fun adjustVolume(direction: Int) {
        audioManager.adjustSuggestedStreamVolume(
            direction,
            AudioManager.USE_DEFAULT_STREAM_TYPE,
            AudioManager.FLAG_SHOW_UI
        )
    }

    private fun isVolumeKey(keyCode: Int): Boolean {
        return keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN
    }
}
