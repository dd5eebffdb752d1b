/*
 * Runs screen capture, and audio capture when enabled, into a rolling replay buffer for as long as
 * the service lives. It saves that buffer as a clip on request or when an achievement unlocks. A
 * start intent carries the projection grant into startCapture, a save intent goes through
 * saveClip, and a stop intent through stopRecording, which ends in onDestroy. The state lives in a
 * companion-level StateFlow, so every instance shares it and it outlives the service, and
 * updateState mirrors each change into the foreground notification. Capture must reach Active
 * before any save is accepted.
 */
package com.zenbetro.recording

import android.content.Context
import android.content.Intent
import android.content.pm.ServiceInfo
import android.media.projection.MediaProjection
import android.media.projection.MediaProjectionManager
import android.os.Build
import android.os.IBinder
import android.os.VibrationEffect
import android.os.Vibrator
import android.os.VibratorManager
import android.util.Log
import com.zenbetro.achievements.RetroAchievementListener
import com.zenbetro.buffer.ReplayBufferManager
import com.zenbetro.core.model.Achievement
import com.zenbetro.core.model.RecordingState
import com.zenbetro.core.preferences.AppPreferences
import com.zenbetro.game.RetroArchGameDetector
import com.zenbetro.notifications.NotificationController
import com.zenbetro.storage.ClipRepository
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

/**
 * Foreground service that owns:
 *  - The [MediaProjection] instance (one per session)
 *  - [ScreenCaptureManager] and [AudioCaptureManager]
 *  - Wiring from [RetroAchievementListener] → [ClipRepository]
 *
 * Communication with the UI / hotkey handler is done via [Intent] actions:
 *  - [ACTION_START]       – start capture (requires a valid MediaProjection result)
 *  - [ACTION_SAVE_CLIP]   – freeze buffer and save it as a clip
 *  - [ACTION_STOP]        – tear down capture and stop the service
 *
 * Binding is not supported – communication is Intent-only.
 */
@AndroidEntryPoint
class RecordingService : Hilt_RecordingService() {

    /**
     * Shared sink for the session: both capture managers are given it, saveClip freezes it, and
     * each teardown path clears it.
     */
    @Inject lateinit var replayBuffer         : ReplayBufferManager
    @Inject lateinit var clipRepository       : ClipRepository
    @Inject lateinit var gameDetector         : RetroArchGameDetector
    @Inject lateinit var retroAchievementListener : RetroAchievementListener
    @Inject lateinit var notificationController   : NotificationController
    @Inject lateinit var preferences          : AppPreferences

    /**
     * SupervisorJob keeps one failed child coroutine, such as a save, from cancelling the others;
     * the scope itself is cancelled only in onDestroy.
     */
    private val serviceScope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    private var screenCapture : ScreenCaptureManager? = null
    private var audioCapture  : AudioCaptureManager?  = null

    /** Obtained in startCapture and held for the session lifetime. */
    private var mediaProjection: MediaProjection? = null

    /**
     * Reached when the projection ends from outside the app. stopSelf then leads to onDestroy,
     * which keeps this Error rather than overwriting it with Idle.
     */
    private val projectionCallback = object : MediaProjection.Callback() {
        override fun onStop() {
            Log.w(TAG, "MediaProjection stopped externally")
            updateState(RecordingState.Error("Screen capture permission was revoked"))
            stopSelf()
        }
    }

    // -----------------------------------------------------------------------
    // Lifecycle
    // -----------------------------------------------------------------------

    override fun onCreate() {
        super.onCreate()

        // Promote to foreground immediately.
        val notification = notificationController.buildForegroundNotification()
        // Both service types are declared at once, so audio capture can join the same foreground
        // session later in startCapture without promoting the service again.
        startForeground(
            NotificationController.FOREGROUND_NOTIFICATION_ID,
            notification,
            ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PROJECTION
                    or ServiceInfo.FOREGROUND_SERVICE_TYPE_MICROPHONE
        )

        // Wire achievement callback
        retroAchievementListener.setAchievementCallback { achievement ->
            notificationController.showAchievementUnlockedNotification(
                achievement.gameName, achievement.title
            )

            // The unlock notification is always shown; only the clip depends on the preference,
            // which is read fresh on each unlock, on the IO dispatcher.
            serviceScope.launch(Dispatchers.IO) {
                val achievementAutomationEnabled = preferences.retroAchievementsEnabled.first()
                if (!achievementAutomationEnabled) return@launch

                // Passing gameName means saveClip skips the detector; if the session is not Active
                // right now (Starting, Saving or Idle), saveClip drops the request.
                saveClip(
                    source = SOURCE_ACHIEVEMENT,
                    gameName = achievement.gameName,
                    achievement = achievement
                )
            }
        }
        // Registered for the whole service lifetime, even before capture starts, and unregistered
        // only in onDestroy.
        retroAchievementListener.register()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // A null intent or an unknown action matches no branch and does nothing.
        when (intent?.action) {
            ACTION_START -> {
                val resultCode = intent.getIntExtra(EXTRA_RESULT_CODE, -1)
                // The typed getParcelableExtra overload exists from API 33; older releases use the
                // deprecated untyped one.
                val data: Intent? = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    intent.getParcelableExtra(EXTRA_DATA, Intent::class.java)
                } else {
                    @Suppress("DEPRECATION")
                    intent.getParcelableExtra(EXTRA_DATA)
                }
                // A missing data extra skips startCapture entirely and leaves the state unchanged.
                if (data != null) startCapture(resultCode, data)
            }
            // The source extra only selects the feedback after saving: "volume_shortcut" gives a
            // notification and a vibration, while the builders' default "unknown" saves silently.
            ACTION_SAVE_CLIP -> saveClip(intent.getStringExtra(EXTRA_SOURCE))
            ACTION_STOP      -> stopRecording()
        }
        // START_NOT_STICKY: the service is not restarted if killed.
        return START_NOT_STICKY
    }

    override fun onBind(intent: Intent?): IBinder? = null

    // -----------------------------------------------------------------------
    // Capture lifecycle
    // -----------------------------------------------------------------------

    private fun startCapture(resultCode: Int, data: Intent) {
        // Starting is published before the blocking preference reads below.
        updateState(RecordingState.Starting)
        // runBlocking makes the read finish before configure, so the buffer has its size before
        // either capture manager writes to it.
        val bufferSeconds = runBlocking(Dispatchers.IO) {
            preferences.bufferDurationSeconds.first()
        }
        replayBuffer.configure(bufferSeconds)

        val mpm = getSystemService(MEDIA_PROJECTION_SERVICE) as MediaProjectionManager
        // getMediaProjection can return null, which the elvis branch below turns into an Error
        // state.
        mediaProjection = mpm.getMediaProjection(resultCode, data)
        // Attached before either capture manager is built, so an external stop during startup is
        // still reported through projectionCallback.
        mediaProjection?.registerCallback(projectionCallback, null)

        val projection = mediaProjection ?: run {
            updateState(RecordingState.Error("Failed to obtain MediaProjection"))
            return
        }

        // Screen and audio capture share one projection and feed the same replay buffer.
        screenCapture = ScreenCaptureManager(
            mediaProjection = projection,
            replayBuffer    = replayBuffer
        ).also { it.start(serviceScope) }

        // Audio is captured only when the audio capture setting is on.
        if (runBlocking(Dispatchers.IO) { preferences.audioCaptureEnabled.first() }) {
            audioCapture = AudioCaptureManager(
                mediaProjection = projection,
                replayBuffer    = replayBuffer
            ).also { it.start(serviceScope) }
        }

        // Active carries the configured length; a 30-second preference gives Active(30).
        updateState(RecordingState.Active(bufferSeconds))
        Log.d(TAG, "Recording started")
    }

    private fun saveClip(
        source: String? = null,
        gameName: String? = null,
        achievement: Achievement? = null
    ) {
        // Only an Active session can be saved. The state switches to Saving before the launch, in
        // one atomic step, so a second request during a save, from any thread, is dropped instead
        // of queued.
        val active = _recordingState.value as? RecordingState.Active ?: return
        if (!_recordingState.compareAndSet(active, RecordingState.Saving)) return
        notificationController.updateNotification(RecordingState.Saving)
        serviceScope.launch(Dispatchers.IO) {
            // Achievement saves pass their own name; hotkey and intent saves ask the detector at
            // save time.
            val resolvedGameName = gameName ?: gameDetector.detectCurrentGame()

            // The result only selects the notification below, since the state returns to Active
            // whether or not the save succeeded.
            val didSave = clipRepository.saveClip(
                replayBuffer.freeze(),
                resolvedGameName,
                achievement
            )

            if (didSave) {
                when {
                    // A null source matches neither branch, so such a save gets no notification or
                    // vibration.
                    source in HOTKEY_SOURCES -> {
                        notificationController.showClipSavedNotification()
                        vibrate()
                    }
                    // The source alone is not enough, because the achievement title is needed for
                    // the notification text.
                    source == SOURCE_ACHIEVEMENT && achievement != null -> {
                        notificationController.showAchievementClipNotification(
                            resolvedGameName,
                            achievement.title
                        )
                    }
                }
            }

            // Return to Active state so the buffer keeps rolling.
            val duration = preferences.bufferDurationSeconds.first()
            // The duration is read from preferences again rather than copied from the Active state
            // that was replaced before the save.
            updateState(RecordingState.Active(duration))
        }
    }

    @Suppress("DEPRECATION")
    private fun vibrate() {
        // VibratorManager exists from API 31; earlier releases fetch the Vibrator directly, which
        // is why the method suppresses deprecation warnings.
        val vibrator = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            (getSystemService(VIBRATOR_MANAGER_SERVICE) as VibratorManager).defaultVibrator
        } else {
            getSystemService(VIBRATOR_SERVICE) as Vibrator
        }
        // A single 80 ms pulse at the device's default strength.
        vibrator.vibrate(VibrationEffect.createOneShot(80, VibrationEffect.DEFAULT_AMPLITUDE))
    }

    /**
     * Tears down in reverse of startCapture: capture managers first, then the projection, then the
     * buffer.
     */
    private fun stopRecording() {
        screenCapture?.stop()
        audioCapture?.stop()
        // Unregistering before stop() keeps projectionCallback from turning this deliberate stop
        // into an Error.
        mediaProjection?.unregisterCallback(projectionCallback)
        mediaProjection?.stop()
        mediaProjection = null
        screenCapture   = null
        audioCapture    = null
        replayBuffer.clear()
        // Idle is published before stopSelf. onDestroy then repeats the teardown, finds the fields
        // already null, clears the buffer again and keeps Idle.
        updateState(RecordingState.Idle)
        stopSelf()
    }

    // -----------------------------------------------------------------------
    // Cleanup
    // -----------------------------------------------------------------------

    override fun onDestroy() {
        // Runs after stopRecording, after projectionCallback's stopSelf, or when the system
        // destroys the service; the listener is detached here only, matching its registration in
        // onCreate.
        retroAchievementListener.unregister()
        screenCapture?.stop()
        audioCapture?.stop()
        mediaProjection?.unregisterCallback(projectionCallback)
        mediaProjection?.stop()
        mediaProjection = null
        screenCapture   = null
        audioCapture    = null
        replayBuffer.clear()
        // The state is set directly instead of through updateState, so no notification update is
        // posted while the service is being destroyed. An Error, such as a revoked projection,
        // stays for the UI to show.
        if (_recordingState.value !is RecordingState.Error) _recordingState.value = RecordingState.Idle
        // Cancelling the scope last also cancels a save coroutine still in flight at its next
        // suspension point.
        serviceScope.cancel()
        super.onDestroy()
    }

    // -----------------------------------------------------------------------
    // Internal helpers
    // -----------------------------------------------------------------------

    private fun updateState(state: RecordingState) {
        // Apart from onDestroy and the compare-and-set in saveClip, which posts its own
        // notification update, every state change goes through here.
        _recordingState.value = state
        notificationController.updateNotification(state)
    }

    companion object {
        const val ACTION_START        = "com.zenbetro.action.START"
        const val ACTION_SAVE_CLIP    = "com.zenbetro.action.SAVE_CLIP"
        const val ACTION_STOP         = "com.zenbetro.action.STOP"
        const val EXTRA_RESULT_CODE   = "result_code"
        const val EXTRA_DATA          = "data"
        const val EXTRA_SOURCE        = "source"

        private const val TAG = "RecordingService"
        private const val SOURCE_ACHIEVEMENT = "achievement_auto_clip"
        /**
         * Only these sources trigger the saved-clip notification and the vibration; the builders'
         * default "unknown" is not among them.
         */
        private val HOTKEY_SOURCES = setOf("volume_shortcut")

        // Exposed state for UI (read-only).
        private val _recordingState = MutableStateFlow<RecordingState>(RecordingState.Idle)
        /**
         * Kept in the companion object, so the UI can observe it without binding; it is
         * process-wide and holds its last value after the service is destroyed.
         */
        val recordingState: StateFlow<RecordingState> = _recordingState.asStateFlow()

        /**
         * Builds the Intent that starts capture with the given MediaProjection result.
         */
        fun buildStartIntent(context: Context, resultCode: Int, data: Intent, source: String = "unknown"): Intent =
            Intent(context, RecordingService::class.java).apply {
                action = ACTION_START
                putExtra(EXTRA_RESULT_CODE, resultCode)
                putExtra(EXTRA_DATA, data)
                putExtra(EXTRA_SOURCE, source)
            }

        /**
         * Its source value ends up in saveClip, where it selects the feedback shown after saving.
         */
        fun buildSaveIntent(context: Context, source: String = "unknown"): Intent =
            Intent(context, RecordingService::class.java).apply {
                action = ACTION_SAVE_CLIP
                putExtra(EXTRA_SOURCE, source)
            }

        fun buildStopIntent(context: Context, source: String = "unknown"): Intent =
            Intent(context, RecordingService::class.java).apply {
                action = ACTION_STOP
                putExtra(EXTRA_SOURCE, source)
            }
    }
}
