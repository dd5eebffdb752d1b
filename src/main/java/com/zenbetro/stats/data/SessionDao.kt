/*
 * Room DAO for the sessions table, where startTime is epoch milliseconds. Range queries use
 * BETWEEN, which includes both ends, and filter on startTime only, so a session is counted wholly
 * in the range where it started. Day grouping uses DATE with 'unixepoch' and no localtime
 * modifier, so days are UTC.
 */
package com.zenbetro.stats.data

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.Update
import kotlinx.coroutines.flow.Flow

@Dao
interface SessionDao {
    
    @Query("SELECT * FROM sessions ORDER BY startTime DESC")
    fun getAll(): Flow<List<SessionEntity>>
    
    @Query("SELECT * FROM sessions WHERE gameId = :gameId ORDER BY startTime DESC")
    fun getSessionsForGame(gameId: Long): Flow<List<SessionEntity>>
    
    @Query("SELECT * FROM sessions WHERE startTime BETWEEN :start AND :end ORDER BY startTime DESC")
    fun getSessionsInRange(start: Long, end: Long): Flow<List<SessionEntity>>
    
    /**
     * Booleans are stored as 0 or 1; if several rows are active, which one is returned is not
     * fixed.
     */
    @Query("SELECT * FROM sessions WHERE isActive = 1 LIMIT 1")
    suspend fun getActiveSession(): SessionEntity?
    
    @Query("SELECT SUM(durationMinutes) FROM sessions WHERE startTime BETWEEN :start AND :end")
    fun getPlaytimeInRange(start: Long, end: Long): Flow<Int?>
    
    @Query("SELECT COUNT(DISTINCT gameId) FROM sessions WHERE startTime BETWEEN :start AND :end")
    fun getUniqueGamesInRange(start: Long, end: Long): Flow<Int>
    
    @Query("SELECT COUNT(*) FROM sessions WHERE startTime BETWEEN :start AND :end")
    fun getSessionCountInRange(start: Long, end: Long): Flow<Int>
    
    @Insert
    suspend fun insert(session: SessionEntity): Long
    
    @Update
    suspend fun update(session: SessionEntity)
    
    @Delete
    suspend fun delete(session: SessionEntity)
    
    /**
     * Closes a session in one statement; the caller computes durationMinutes, and an unknown id
     * changes nothing.
     */
    @Query("UPDATE sessions SET isActive = 0, endTime = :endTime, durationMinutes = :durationMinutes WHERE id = :id")
    suspend fun endSession(id: Long, endTime: Long, durationMinutes: Int)
    
    @Query("SELECT * FROM sessions ORDER BY startTime DESC LIMIT :limit")
    fun getRecentSessions(limit: Int = 20): Flow<List<SessionEntity>>
    
    @Query("SELECT COUNT(*) FROM sessions")
    fun getSessionCount(): Flow<Int>
    
    @Query("SELECT COUNT(DISTINCT DATE(startTime/1000, 'unixepoch')) FROM sessions WHERE startTime BETWEEN :start AND :end")
    fun getActiveDaysInRange(start: Long, end: Long): Flow<Int>
    
    @Transaction
    @Query("UPDATE sessions SET gameId = :gameId WHERE id = :sessionId")
    suspend fun updateSessionGame(sessionId: Long, gameId: Long)
    
    /**
     * Aliases date and totalMinutes fill DailyPlaytime; days without sessions are absent, and
     * yyyy-MM-dd strings sort chronologically. Example: sessions of 30 and 45 minutes starting on
     * the same UTC day give one row with 75.
     */
    @Query("SELECT DATE(startTime/1000, 'unixepoch') as date, SUM(durationMinutes) as totalMinutes FROM sessions WHERE startTime BETWEEN :start AND :end GROUP BY DATE(startTime/1000, 'unixepoch') ORDER BY date")
    fun getDailyPlaytime(start: Long, end: Long): Flow<List<DailyPlaytime>>
}
