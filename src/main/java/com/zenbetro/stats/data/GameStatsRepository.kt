package com.zenbetro.stats.data

import com.zenbetro.stats.domain.Game
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map

/**
 * A single instance is shared within its injection component, so every consumer uses the same DAO.
 */
@Singleton
class GameStatsRepository @Inject constructor(
    private val gameDao: GameDao
) {
    fun getAllGames(): Flow<List<Game>> =
        gameDao.getAll().map { list -> list.map { it.toDomain() } }

    /**
     * Emits null when no row matches; the safe call keeps that null instead of converting it.
     */
    fun getGameById(id: Long): Flow<Game?> =
        gameDao.getById(id).map { it?.toDomain() }

    fun getMostPlayed(limit: Int = 10): Flow<List<Game>> =
        gameDao.getMostPlayed(limit).map { list -> list.map { it.toDomain() } }

    fun getRecentlyPlayed(limit: Int = 10): Flow<List<Game>> =
        gameDao.getRecentlyPlayed(limit).map { list -> list.map { it.toDomain() } }

    fun getBySystem(system: String): Flow<List<Game>> =
        gameDao.getBySystem(system).map { list -> list.map { it.toDomain() } }

    suspend fun findByRomPath(romPath: String): Game? =
        gameDao.findByRomPath(romPath)?.toDomain()

    suspend fun findByTitle(title: String): Game? =
        gameDao.findByTitle(title)?.toDomain()

    /**
     * Returns whatever Long the DAO insert yields; the id already on the game is copied into the
     * entity unchanged.
     */
    suspend fun insert(game: Game): Long =
        gameDao.insert(game.toEntity())

    suspend fun update(game: Game) {
        gameDao.update(game.toEntity())
    }

    suspend fun updatePlaytime(id: Long, totalMinutes: Long, lastPlayed: Long) {
        gameDao.updatePlaytime(id, totalMinutes, lastPlayed)
    }

    suspend fun updateBoxArt(id: Long, uri: String) {
        gameDao.updateBoxArt(id, uri)
    }

    suspend fun incrementAchievements(id: Long) {
        gameDao.incrementAchievements(id)
    }

    /**
     * Takes only the first emission of the observed query, so this suspends until the DAO flow
     * emits and then returns a one-shot snapshot.
     */
    suspend fun findById(id: Long): Game? =
        gameDao.getById(id).first()?.toDomain()

    fun getGameCount(): Flow<Int> = gameDao.getGameCount()

    /**
     * The total is nullable as the DAO declares it, so callers must handle a null total.
     */
    fun getTotalPlaytimeMinutes(): Flow<Long?> = gameDao.getTotalPlaytimeMinutes()

    fun getUniqueSystemCount(): Flow<Int> = gameDao.getUniqueSystemCount()

    /**
     * Copies every field by name; a field added to both types must be added here and in toEntity,
     * or it is lost on read or on write.
     */
    private fun GameEntity.toDomain() = Game(
        id = id,
        title = title,
        system = system,
        romPath = romPath,
        boxArtUri = boxArtUri,
        lastPlayed = lastPlayed,
        totalPlaytimeMinutes = totalPlaytimeMinutes,
        sessionCount = sessionCount,
        achievementsUnlocked = achievementsUnlocked,
        isFavorite = isFavorite,
        addedAt = addedAt
    )

    private fun Game.toEntity() = GameEntity(
        id = id,
        title = title,
        system = system,
        romPath = romPath,
        boxArtUri = boxArtUri,
        lastPlayed = lastPlayed,
        totalPlaytimeMinutes = totalPlaytimeMinutes,
        sessionCount = sessionCount,
        achievementsUnlocked = achievementsUnlocked,
        isFavorite = isFavorite,
        addedAt = addedAt
    )
}
