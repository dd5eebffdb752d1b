/*
 * Turns stored session rows into domain Session objects with game details and passes stats queries
 * through. List reads map each emission of a SessionDao flow through enrichAndMap, which fetches
 * each referenced game's title and system from GameDao by taking the first value of its flow.
 * Aggregate figures such as playtime, counts and daily totals come straight from SessionDao
 * unchanged. Writes go the other way: insert converts a Session back to a SessionEntity, and
 * ending a session or changing its game are single DAO updates.
 */
package com.zenbetro.stats.data

import com.zenbetro.stats.domain.Session
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map

@Singleton
class SessionRepository @Inject constructor(
    private val sessionDao: SessionDao,
    private val gameDao: GameDao
) {
    // Get all sessions with game info
    fun getAllSessions(): Flow<List<Session>> =
        sessionDao.getAll().map { entities -> entities.enrichAndMap() }

    fun getRecentSessions(limit: Int = 20): Flow<List<Session>> =
        sessionDao.getRecentSessions(limit).map { entities -> entities.enrichAndMap() }

    fun getSessionsForGame(gameId: Long): Flow<List<Session>> =
        sessionDao.getSessionsForGame(gameId).map { entities -> entities.enrichAndMap() }

    /**
     * Returns null without touching GameDao when no active session exists; otherwise it does one
     * game lookup through the single-entity enrichAndMap.
     */
    suspend fun getActiveSession(): Session? {
        val entity = sessionDao.getActiveSession() ?: return null
        return entity.enrichAndMap()
    }

    fun getSessionsInRange(start: Long, end: Long): Flow<List<Session>> =
        sessionDao.getSessionsInRange(start, end)
            .map { entities -> entities.enrichAndMap() }

    // Daily playtime
    fun getDailyPlaytime(start: Long, end: Long): Flow<List<DailyPlaytime>> =
        sessionDao.getDailyPlaytime(start, end)

    // Stats queries (delegate to DAO methods)
    fun getPlaytimeInRange(start: Long, end: Long): Flow<Int?> =
        sessionDao.getPlaytimeInRange(start, end)

    fun getSessionCountInRange(start: Long, end: Long): Flow<Int> =
        sessionDao.getSessionCountInRange(start, end)

    fun getUniqueGamesInRange(start: Long, end: Long): Flow<Int> =
        sessionDao.getUniqueGamesInRange(start, end)

    fun getActiveDaysInRange(start: Long, end: Long): Flow<Int> =
        sessionDao.getActiveDaysInRange(start, end)

    fun getSessionCount(): Flow<Int> = sessionDao.getSessionCount()

    // Write operations
    suspend fun insert(session: Session): Long =
        sessionDao.insert(session.toEntity())

    suspend fun endSession(sessionId: Long, endTime: Long, durationMinutes: Int) {
        sessionDao.endSession(sessionId, endTime, durationMinutes)
    }

    suspend fun updateSessionGame(sessionId: Long, gameId: Long) {
        sessionDao.updateSessionGame(sessionId, gameId)
    }

    // Looks up each distinct game once, then attaches its title and system to every session
    private suspend fun List<SessionEntity>.enrichAndMap(): List<Session> {
        // Collecting into a set removes repeated ids, so five sessions across two games cost two
        // lookups; an empty list makes no lookups and yields an empty result.
        val gameIds: Set<Long> = mapTo(mutableSetOf()) { it.gameId }
        // first() takes the game flow's current value and stops listening, so a later change to a
        // game's title only shows once the session flow emits again.
        val games: Map<Long, GameEntity?> = gameIds.associateWith { gameDao.getById(it).first() }

        return map { entity ->
            val game: GameEntity? = games[entity.gameId]
            Session(
                id = entity.id,
                gameId = entity.gameId,
                gameTitle = game?.title ?: "Unknown",
                gameSystem = game?.system ?: "unknown",
                startTime = entity.startTime,
                endTime = entity.endTime,
                durationMinutes = entity.durationMinutes,
                emulatorPackage = entity.emulatorPackage,
                deviceName = entity.deviceName,
                isActive = entity.isActive
            )
        }
    }

    /**
     * The single-row form of the list version: it does one lookup with no deduplication and builds
     * the same Session.
     */
    private suspend fun SessionEntity.enrichAndMap(): Session {
        val game: GameEntity? = gameDao.getById(gameId).first()
        return Session(
            id = id,
            gameId = gameId,
            gameTitle = game?.title ?: "Unknown",
            gameSystem = game?.system ?: "unknown",
            startTime = startTime,
            endTime = endTime,
            durationMinutes = durationMinutes,
            emulatorPackage = emulatorPackage,
            deviceName = deviceName,
            isActive = isActive
        )
    }

    /**
     * gameTitle and gameSystem are dropped here because the entity stores only gameId; they are
     * rebuilt from GameDao on every read.
     */
    private fun Session.toEntity() = SessionEntity(
        id = id,
        gameId = gameId,
        startTime = startTime,
        endTime = endTime,
        durationMinutes = durationMinutes,
        emulatorPackage = emulatorPackage,
        deviceName = deviceName,
        isActive = isActive
    )
}
