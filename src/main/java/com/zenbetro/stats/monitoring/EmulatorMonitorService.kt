/*
 * A foreground service that polls every five seconds. It turns foreground-app changes into play
 * sessions and ended sessions into goal progress. Each poll may first import content history; it
 * then reads usage events since the previous poll and compares the emulator in front with the one
 * whose session is open. The polling coroutine reads and writes the session fields and the query
 * window. onDestroy cancels that coroutine and then closes any open session itself. A static flag
 * lets other code ask whether an instance is alive.
 */
package com.zenbetro.stats.monitoring

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.usage.UsageEvents
import android.app.usage.UsageStatsManager
import android.content.Context
import android.content.Intent
import android.content.pm.ServiceInfo
import android.os.Build
import android.os.IBinder
import android.util.Log
import com.zenbetro.R
import com.zenbetro.clips.ClipGoalLinker
import com.zenbetro.game.RetroArchGameDetector
import com.zenbetro.goals.domain.GoalCompletionService
import com.zenbetro.stats.data.GameStatsRepository
import com.zenbetro.stats.data.SessionRepository
import com.zenbetro.stats.domain.EmulatorInfo
import com.zenbetro.stats.domain.PlaytimeTracker
import dagger.hilt.android.AndroidEntryPoint
import java.time.DayOfWeek
import java.time.LocalDate
import java.time.ZoneId
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

/**
 * Foreground service that watches which app is in front (usage stats) and logs play sessions:
 *  - a supported emulator ([EmulatorInfo]) comes to the front → [PlaytimeTracker.startSession]
 *  - RetroArch's current game becomes known → [PlaytimeTracker.refreshSessionGame]
 *  - the emulator leaves the front or the service stops → [PlaytimeTracker.endSession]
 *
 * Play goals follow the sessions: a session on a game it creates counts as a new game, and each
 * ended session updates the playtime, systems and days goals.
 *
 * It also runs [ContentHistoryImporter] when it starts and every few minutes after. Without
 * usage access no app is seen in front, so no session starts; without all-files access the
 * importer imports nothing.
 */
@AndroidEntryPoint
class EmulatorMonitorService : Hilt_EmulatorMonitorService() {

    @Inject lateinit var playtimeTracker        : PlaytimeTracker
    @Inject lateinit var contentHistoryImporter : ContentHistoryImporter
    @Inject lateinit var clipGoalLinker         : ClipGoalLinker
    @Inject lateinit var goalCompletionService  : GoalCompletionService
    @Inject lateinit var sessionRepository      : SessionRepository
    @Inject lateinit var gameStatsRepository    : GameStatsRepository
    @Inject lateinit var gameDetector           : RetroArchGameDetector

    /**
     * SupervisorJob stops a child failure from cancelling the scope itself. IO suits the blocking
     * usage and database calls made inside the loop. The scope is cancelled in onDestroy.
     */
    private val serviceScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /** Last app seen resumed, kept between polls that bring no new events. */
    private var foregroundApp: String? = null
    /**
     * Starting 60 s in the past lets the first poll see an app resumed in the minute before the
     * service came up; otherwise that app would stay unseen until it is resumed again.
     */
    private var lastQueryTime = System.currentTimeMillis() - USAGE_LOOKBACK_MS

    /**
     * The three fields are set and cleared together. activeEmulator holds a package name, and
     * activeGame holds the last game passed to the tracker.
     */
    private var activeSessionId: Long? = null
    private var activeEmulator: String? = null
    private var activeGame: String? = null

    // -----------------------------------------------------------------------
    // Lifecycle
    // -----------------------------------------------------------------------

    override fun onCreate() {
        super.onCreate()
        isRunning = true

        // A notification can only be posted on a channel that exists. Creating it on every
        // onCreate is allowed by the platform.
        val manager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        manager.createNotificationChannel(
            NotificationChannel(
                CHANNEL_ID,
                getString(R.string.monitor_channel_name),
                NotificationManager.IMPORTANCE_MIN
            )
        )
        val notification = Notification.Builder(this, CHANNEL_ID)
            .setContentTitle(getString(R.string.monitor_notification_title))
            .setContentText(getString(R.string.monitor_notification_text))
            .setSmallIcon(R.drawable.ic_notification)
            .setOngoing(true)
            .build()
        // From Android 14 startForeground takes the foreground service type; this service runs as
        // special use.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            startForeground(NOTIFICATION_ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_SPECIAL_USE)
        } else {
            startForeground(NOTIFICATION_ID, notification)
        }

        // polls counts from 0, so imports run on polls 0, 60, 120 and so on. That is once at start
        // and then about every five minutes plus the time the work itself takes.
        serviceScope.launch {
            var polls = 0
            while (isActive) {
                if (polls % IMPORT_EVERY_POLLS == 0) importHistory()
                checkForeground()
                polls++
                delay(POLL_INTERVAL_MS)
            }
        }
    }

    /**
     * START_STICKY asks the system to recreate the service after it is killed. onCreate then
     * starts a new loop with empty session state.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int = START_STICKY

    /**
     * Null: the service can be started but not bound.
     */
    override fun onBind(intent: Intent?): IBinder? = null

    override fun onDestroy() {
        isRunning = false
        // Cancelling first stops the loop from opening or ending sessions while the final one is
        // closed below.
        serviceScope.cancel()
        // The open session ends with the service, so its minutes are counted.
        activeSessionId?.let { id -> runBlocking(Dispatchers.IO) { endSession(id) } }
        activeSessionId = null
        super.onDestroy()
    }

    // -----------------------------------------------------------------------
    // Monitoring
    // -----------------------------------------------------------------------

    private suspend fun importHistory() {
        try {
            contentHistoryImporter.importFromContentHistory()
        } catch (e: Exception) {
            // A failed import leaves monitoring running; the next import tries again.
            Log.w(TAG, "Content history import failed", e)
        }
    }

    private suspend fun checkForeground() {
        // Null when nothing has been seen in front yet or the front app is not a known emulator.
        // Any other app in front therefore ends the open session.
        val emulator = readForegroundApp()?.takeIf { EmulatorInfo.getEmulatorByPackage(it) != null }

        activeSessionId?.let { id ->
            if (emulator == activeEmulator) return@let
            endSession(id)
            activeSessionId = null
            activeEmulator = null
            activeGame = null
        }
        if (emulator == null) return

        // Null unless RetroArch is in front and its history names a game.
        val game = gameDetector.detectCurrentGame()
        // Read after the end step: null means a new session is needed, and non-null means the same
        // emulator is still in front.
        val sessionId = activeSessionId
        if (sessionId == null) {
            // Counting games before and after startSession shows whether it inserted one. For
            // example, 12 before and 13 after means a new game.
            val knownGames = gameStatsRepository.getGameCount().first()
            // game may be null. The session then opens without a game, and refreshSessionGame
            // fills it in on a later poll.
            activeSessionId = playtimeTracker.startSession(emulator, game)
            activeEmulator = emulator
            activeGame = game
            // startSession created the game: its first session counts as a new game.
            if (gameStatsRepository.getGameCount().first() > knownGames) clipGoalLinker.onNewGameDetected()
        } else if (game != null && game != activeGame) {
            // Only a different non-null game triggers a refresh, so a poll where detection yields
            // null keeps the session's game.
            playtimeTracker.refreshSessionGame(sessionId, emulator, game)
            activeGame = game
        }
    }

    /**
     * Ends the session, then sets the play goals from the sessions: minutes today (from local
     * midnight) and this week (from Monday, as in StatsAggregator), in all and by game, systems
     * and days this week.
     */
    private suspend fun endSession(sessionId: Long) {
        // The session is ended first, so its own minutes fall inside the ranges read below.
        playtimeTracker.endSession(sessionId)
        val now = System.currentTimeMillis()
        val today = LocalDate.now()
        // Uses the device's current zone. If called at 15:00 local time, todayStart is 00:00 of
        // the same day.
        val todayStart = today.atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli()
        // with(MONDAY) stays within the Monday-to-Sunday week: on a Wednesday it gives the Monday
        // two days back, and on a Sunday the Monday six days back.
        val weekStart = today.with(DayOfWeek.MONDAY).atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli()
        // One read feeds both the per-game minutes and the distinct-system count.
        val weekSessions = sessionRepository.getSessionsInRange(weekStart, now).first()
        // For example, sessions of 30 and 45 minutes on one game and 20 on another give 75 and 20,
        // a week total of 95.
        val gameWeekMinutes = weekSessions.groupBy { it.gameId }.mapValues { (_, sessions) -> sessions.sumOf { it.durationMinutes } }
        clipGoalLinker.onSessionEnded(
            sessionRepository.getPlaytimeInRange(todayStart, now).first() ?: 0,
            gameWeekMinutes.values.sum(),
            gameWeekMinutes
        )
        // Counts distinct systems this week; three sessions on two systems give 2.
        goalCompletionService.onSystemPlayed(weekSessions.distinctBy { it.gameSystem }.size)
        goalCompletionService.onDayPlayed(sessionRepository.getActiveDaysInRange(weekStart, now).first())
    }

    /**
     * Reads usage events since the last poll, as [RetroArchGameDetector] does: the last resumed
     * activity's package is in front. With no new events the previous answer stands.
     */
    private fun readForegroundApp(): String? {
        // Null when the system service is unavailable, which the caller treats as no emulator in
        // front.
        val usm = getSystemService(UsageStatsManager::class.java) ?: return null
        val now = System.currentTimeMillis()
        // A null result leaves lastQueryTime as it is, so the next poll queries the same start
        // again with a later end.
        val events = usm.queryEvents(lastQueryTime, now) ?: return foregroundApp
        // Moving the window start means each event is read once. The package found stays in
        // foregroundApp through polls with no events.
        lastQueryTime = now
        val event = UsageEvents.Event()
        while (events.hasNextEvent()) {
            events.getNextEvent(event)
            // Events arrive in time order, so the last ACTIVITY_RESUMED wins. Pauses are ignored,
            // so an app counts as in front until another app resumes.
            if (event.eventType == UsageEvents.Event.ACTIVITY_RESUMED) {
                foregroundApp = event.packageName
            }
        }
        return foregroundApp
    }

    companion object {
        private const val TAG = "EmulatorMonitorService"
        private const val CHANNEL_ID = "emulator_monitor"
        private const val NOTIFICATION_ID = 2001
        private const val POLL_INTERVAL_MS = 5_000L
        private const val USAGE_LOOKBACK_MS = 60_000L

        /** 60 polls of 5 s: the history is imported again every 5 minutes. */
        private const val IMPORT_EVERY_POLLS = 60

        /**
         * Shared by all instances, and the platform runs at most one instance of a service at a
         * time. It is written on the main thread and may be read from other threads, so volatile
         * makes each write visible right away.
         */
        @Volatile
        private var isRunning = false

        fun start(context: Context) {
            // startForegroundService requires the service to call startForeground soon after it
            // starts, which onCreate does.
            context.startForegroundService(Intent(context, EmulatorMonitorService::class.java))
        }

        fun stop(context: Context) {
            // Stopping leads to onDestroy, which closes any open session and updates the goals.
            context.stopService(Intent(context, EmulatorMonitorService::class.java))
        }

        fun isServiceRunning(): Boolean = isRunning
    }
}
