/*
 * Room DAO for the games table: reads return Flows that re-emit whenever the table changes, writes
 * are suspend calls, and playtime, box art and achievements change through targeted UPDATE
 * statements.
 */
package com.zenbetro.stats.data

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import kotlinx.coroutines.flow.Flow

@Dao
interface GameDao {
    
    @Query("SELECT * FROM games ORDER BY lastPlayed DESC")
    fun getAll(): Flow<List<GameEntity>>
    
    @Query("SELECT * FROM games WHERE id = :id")
    fun getById(id: Long): Flow<GameEntity?>
    
    /**
     * Substring match; SQLite LIKE ignores ASCII case, and any % or _ in query also acts as a
     * wildcard.
     */
    @Query("SELECT * FROM games WHERE title LIKE '%' || :query || '%'")
    fun searchByTitle(query: String): Flow<List<GameEntity>>
    
    @Query("SELECT * FROM games WHERE system = :system ORDER BY title")
    fun getBySystem(system: String): Flow<List<GameEntity>>
    
    @Query("SELECT * FROM games ORDER BY lastPlayed DESC LIMIT :limit")
    fun getRecentlyPlayed(limit: Int = 10): Flow<List<GameEntity>>
    
    @Query("SELECT * FROM games ORDER BY totalPlaytimeMinutes DESC LIMIT :limit")
    fun getMostPlayed(limit: Int = 10): Flow<List<GameEntity>>
    
    @Query("SELECT COUNT(*) FROM games")
    fun getGameCount(): Flow<Int>
    
    /**
     * SUM yields NULL when the table is empty, hence the nullable type.
     */
    @Query("SELECT SUM(totalPlaytimeMinutes) FROM games")
    fun getTotalPlaytimeMinutes(): Flow<Long?>
    
    @Query("SELECT COUNT(DISTINCT system) FROM games")
    fun getUniqueSystemCount(): Flow<Int>
    
    /**
     * REPLACE deletes any row with the same id before inserting; an id of 0 gets a new generated
     * id, which is returned.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(game: GameEntity): Long
    
    @Update
    suspend fun update(game: GameEntity)
    
    @Delete
    suspend fun delete(game: GameEntity)
    
    /**
     * Overwrites the total rather than adding to it, so the caller passes the new sum;
     * sessionCount is left unchanged.
     */
    @Query("UPDATE games SET totalPlaytimeMinutes = :totalMinutes, lastPlayed = :lastPlayed WHERE id = :id")
    suspend fun updatePlaytime(id: Long, totalMinutes: Long, lastPlayed: Long)
    
    @Query("UPDATE games SET boxArtUri = :uri WHERE id = :id")
    suspend fun updateBoxArt(id: Long, uri: String?)
    
    @Query("UPDATE games SET achievementsUnlocked = achievementsUnlocked + 1 WHERE id = :id")
    suspend fun incrementAchievements(id: Long)
    
    @Query("SELECT * FROM games WHERE title = :title LIMIT 1")
    suspend fun findByTitle(title: String): GameEntity?
    
    @Query("SELECT * FROM games WHERE romPath = :romPath LIMIT 1")
    suspend fun findByRomPath(romPath: String): GameEntity?
}
