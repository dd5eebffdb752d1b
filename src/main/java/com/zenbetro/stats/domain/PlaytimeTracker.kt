/*
 * Records play sessions against games. startSession looks up the identifier first as a title and
 * then as a ROM path, creates a game when neither matches, and inserts an active session tagged
 * with the device model. endSession acts only on the session that is currently active: it converts
 * elapsed time to whole minutes and adds them to the game's running total. refreshSessionGame
 * re-points an existing session at a game using the same find-or-create rule.
 */
package com.zenbetro.stats.domain

import android.os.Build
import com.zenbetro.stats.data.GameStatsRepository
import com.zenbetro.stats.data.SessionRepository
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Tracks game sessions and logs playtime
 */
@Singleton
class PlaytimeTracker @Inject constructor(
    private val gameRepo: GameStatsRepository,
    private val sessionRepo: SessionRepository
) {
    /**
     * Start a new game session
     */
    suspend fun startSession(
        emulatorPackage: String,
        gameIdentifier: String?
    ): Long {
        val now = System.currentTimeMillis()
        
        // Find or create game
        var game: Game? = null
        // A null identifier skips the lookup, so each such start creates a new game titled
        // "Unknown Game" with a null ROM path.
        if (gameIdentifier != null) {
            game = gameRepo.findByTitle(gameIdentifier)
                ?: gameRepo.findByRomPath(gameIdentifier)
        }
        
        val gameId = if (game != null) {
            game.id
        } else {
            // Auto-create game
            val system = EmulatorInfo
                .getEmulatorByPackage(emulatorPackage)?.defaultSystem ?: "unknown"
            val title = gameIdentifier?.let { extractTitle(it) } ?: "Unknown Game"
            
            val newGame = Game(
                title = title,
                system = system,
                romPath = gameIdentifier,
                lastPlayed = now,
                addedAt = now
            )
            // The value returned by insert is used as the new game's id, which the session below
            // references.
            gameRepo.insert(newGame)
        }
        
        // Create new session
        val session = Session(
            gameId = gameId,
            startTime = now,
            emulatorPackage = emulatorPackage,
            deviceName = Build.MODEL,
            isActive = true
        )
        
        // Returns the id from the session insert, and endSession only acts when it is given the id
        // of the currently active session.
        return sessionRepo.insert(session)
    }

    /**
     * End an active session and finalize stats
     */
    suspend fun endSession(sessionId: Long) {
        val now = System.currentTimeMillis()
        
        // Any id other than the active session's, such as a stale or already ended one, is ignored
        // without error.
        val activeSession = sessionRepo.getActiveSession() ?: return
        if (activeSession.id != sessionId) return
        
        // Calculate duration in minutes
        val durationMs = now - activeSession.startTime
        // Integer division truncates: 59999 ms counts as 0 minutes and 150000 ms as 2.
        val durationMinutes = (durationMs / 60000).toInt()
        
        // Update session
        sessionRepo.endSession(sessionId, now, durationMinutes)
        
        // Update game stats
        val game = gameRepo.findById(activeSession.gameId) ?: return
        // Reached only when the game row exists; if it is missing, the session is still ended but
        // no playtime is added.
        val newTotalMinutes = game.totalPlaytimeMinutes + durationMinutes
        gameRepo.updatePlaytime(game.id, newTotalMinutes, now)
    }

    /**
     * Point a session at the game named by gameIdentifier, creating the game if it is unknown.
     */
    suspend fun refreshSessionGame(
        sessionId: Long,
        emulatorPackage: String,
        gameIdentifier: String?
    ) {
        // A null or blank identifier leaves the session unchanged, whereas startSession creates an
        // "Unknown Game" entry for null.
        if (gameIdentifier.isNullOrBlank()) return

        val existingGame = gameRepo.findByTitle(gameIdentifier)
            ?: gameRepo.findByRomPath(gameIdentifier)
        val now = System.currentTimeMillis()

        // Uses the same find-or-create rule as startSession, but the title always comes from
        // extractTitle because the identifier is known to be non-blank here.
        val gameId = existingGame?.id ?: run {
            val system = EmulatorInfo
                .getEmulatorByPackage(emulatorPackage)?.defaultSystem ?: "unknown"
            val newGame = Game(
                title = extractTitle(gameIdentifier),
                system = system,
                romPath = gameIdentifier,
                lastPlayed = now,
                addedAt = now
            )
            gameRepo.insert(newGame)
        }

        // Only the session's game link changes here; this method updates no game's playtime
        // totals.
        sessionRepo.updateSessionGame(sessionId, gameId)
    }

    /**
     * Extract a readable title from a ROM path or filename
     */
    private fun extractTitle(path: String): String {
        // Example: "roms/Super_Mario-World (USA) [!].sfc" becomes "Super_Mario-World (USA) [!]"
        // after the path and extension are stripped, then "Super Mario World (USA) [!]", and
        // finally "Super Mario World" once the tags are removed and the spaces are collapsed and
        // trimmed. A result that ends up blank falls back to "Unknown Game".
        return path
            .substringAfterLast('/')
            .substringBeforeLast('.')
            .replace('_', ' ')
            .replace('-', ' ')
            .replace(Regex("\\[.*?\\]"), "") // Remove [brackets]
            .replace(Regex("\\(.*?\\)"), "") // Remove (parentheses)
            .replace(Regex("\\s+"), " ")
            .trim()
            .ifBlank { "Unknown Game" }
    }
}
