/*
 * Treats user_stats as a single row keyed by id = 1, and every read and UPDATE targets only that
 * row, so the updates change nothing until upsert creates it.
 */
package com.zenbetro.goals.data

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface UserStatsDao {
    @Query("SELECT * FROM user_stats WHERE id = 1")
    suspend fun get(): UserStatsEntity?

    @Query("SELECT * FROM user_stats WHERE id = 1")
    fun observe(): Flow<UserStatsEntity?>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsert(stats: UserStatsEntity)

    /**
     * Adds to both counters at once, so a total of 100 and a today value of 20 with xp 15 become
     * 115 and 35.
     */
    @Query("UPDATE user_stats SET total_xp = total_xp + :xp, xp_today = xp_today + :xp WHERE id = 1")
    suspend fun addXp(xp: Int)

    @Query("UPDATE user_stats SET level = :level WHERE id = 1")
    suspend fun updateLevel(level: Int)

    /**
     * longest_streak never drops, so with longest 7 and streak 3 it stays 7.
     */
    @Query("UPDATE user_stats SET current_streak = :streak, longest_streak = MAX(longest_streak, :streak), last_session_date = :date WHERE id = 1")
    suspend fun updateStreak(streak: Int, date: String)

    @Query("UPDATE user_stats SET xp_today = 0, goals_completed_today = 0, xp_reset_date = :date WHERE id = 1")
    suspend fun resetDailyXp(date: String)

    @Query("UPDATE user_stats SET goals_completed_total = goals_completed_total + 1 WHERE id = 1")
    suspend fun incrementGoalsCompleted()
}
