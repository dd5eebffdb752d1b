package com.zenbetro.goals.data

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * The single stats row (id 1) that UserStatsDao reads and updates. The defaults are the fresh
 * row: level 1, no XP, no streak, and empty dates, which never equal today.
 */
@Entity(tableName = "user_stats")
data class UserStatsEntity(
    @PrimaryKey
    val id: Int = 1,
    @ColumnInfo(name = "total_xp") val totalXp: Int = 0,
    @ColumnInfo(name = "xp_today") val xpToday: Int = 0,
    @ColumnInfo(name = "level") val currentLevel: Int = 1,
    @ColumnInfo(name = "current_streak") val currentStreak: Int = 0,
    @ColumnInfo(name = "longest_streak") val longestStreak: Int = 0,
    @ColumnInfo(name = "last_session_date") val lastActiveDate: String = "", // yyyy-MM-dd
    @ColumnInfo(name = "xp_reset_date") val xpResetDate: String = "", // yyyy-MM-dd
    @ColumnInfo(name = "goals_completed_today") val goalsCompletedToday: Int = 0,
    @ColumnInfo(name = "goals_completed_total") val goalsCompleted: Int = 0
)
