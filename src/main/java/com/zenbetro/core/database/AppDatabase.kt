package com.zenbetro.core.database

import androidx.room.RoomDatabase
import com.zenbetro.goals.data.GoalDao
import com.zenbetro.goals.data.UserStatsDao
import com.zenbetro.stats.data.GameDao
import com.zenbetro.stats.data.SessionDao

/**
 * Room generates the implementation of each abstract DAO accessor declared here.
 */
abstract class AppDatabase : RoomDatabase() {
    abstract fun clipDao(): ClipDao
    abstract fun goalDao(): GoalDao
    abstract fun sessionDao(): SessionDao
    abstract fun gameDao(): GameDao
    abstract fun userStatsDao(): UserStatsDao
}
