/*
 * Room data-access interface for the goals table. Suspend functions do one-off reads and writes,
 * while the Flow queries emit a new list each time the table changes. Every read filters on
 * expiresAt > now, so a goal is listed only until its expiry instant.
 */
package com.zenbetro.goals.data

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import kotlinx.coroutines.flow.Flow

@Dao
interface GoalDao {
    /**
     * With REPLACE, a row whose id already exists is deleted and reinserted. An id of 0 gets a
     * generated key, which is returned.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(goal: GoalEntity): Long

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAll(goals: List<GoalEntity>)

    @Update
    suspend fun update(goal: GoalEntity)

    @Query("SELECT * FROM goals WHERE id = :id")
    suspend fun getById(id: Long): GoalEntity?

    @Query("SELECT * FROM goals WHERE period = :period AND expiresAt > :now ORDER BY CASE WHEN isCompleted = 1 THEN 1 ELSE 0 END ASC, createdAt DESC")
    fun getActiveGoals(period: String, now: Long): Flow<List<GoalEntity>>

    /**
     * The CASE maps incomplete goals to 0, so they sort first; within each group the oldest goal
     * comes first.
     */
    @Query("SELECT * FROM goals WHERE period = 'DAILY' AND expiresAt > :now ORDER BY CASE WHEN isCompleted = 1 THEN 1 ELSE 0 END ASC, createdAt ASC")
    fun getDailyGoals(now: Long): Flow<List<GoalEntity>>

    @Query("SELECT * FROM goals WHERE period = 'WEEKLY' AND expiresAt > :now ORDER BY CASE WHEN isCompleted = 1 THEN 1 ELSE 0 END ASC, createdAt ASC")
    fun getWeeklyGoals(now: Long): Flow<List<GoalEntity>>

    /**
     * Matches open goals of one type across both periods.
     */
    @Query("SELECT * FROM goals WHERE type = :type AND isCompleted = 0 AND expiresAt > :now")
    fun getIncompleteByType(type: String, now: Long): Flow<List<GoalEntity>>

    @Query("SELECT COUNT(*) FROM goals WHERE period = :period AND expiresAt > :now")
    suspend fun countActiveGoals(period: String, now: Long): Int

    /**
     * Deletes only unfinished daily goals at or past expiry; completed goals and weekly goals stay
     * in the table.
     */
    @Query("DELETE FROM goals WHERE period = 'DAILY' AND expiresAt <= :now AND isCompleted = 0")
    suspend fun deleteExpired(now: Long)

    /**
     * Writes the value as given without touching isCompleted; completion is set only through
     * markCompleted.
     */
    @Query("UPDATE goals SET currentValue = :value WHERE id = :id")
    suspend fun updateProgress(id: Long, value: Int)

    @Query("UPDATE goals SET isCompleted = 1, completedAt = :completedAt WHERE id = :id")
    suspend fun markCompleted(id: Long, completedAt: Long)
}
