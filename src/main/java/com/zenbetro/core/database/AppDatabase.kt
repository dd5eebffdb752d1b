/*
 * Declares the Room database over five entity tables: clips, goals, user stats, games and
 * sessions. Room generates an implementation of each abstract DAO accessor. The version is 1, and
 * exportSchema = false means no schema file is written.
 */
package com.zenbetro.core.database

import androidx.room.Database
import androidx.room.RoomDatabase
import com.zenbetro.goals.data.GoalDao
import com.zenbetro.goals.data.GoalEntity
import com.zenbetro.goals.data.UserStatsDao
import com.zenbetro.goals.data.UserStatsEntity
import com.zenbetro.stats.data.GameDao
import com.zenbetro.stats.data.GameEntity
import com.zenbetro.stats.data.SessionDao
import com.zenbetro.stats.data.SessionEntity

@Database(
    entities = [
        ClipEntity::class,
        GoalEntity::class,
        UserStatsEntity::class,
        GameEntity::class,
        SessionEntity::class
    ],
    version = 1,
    exportSchema = false
)
abstract class AppDatabase : RoomDatabase() {
    abstract fun clipDao(): ClipDao
    abstract fun goalDao(): GoalDao
    abstract fun sessionDao(): SessionDao
    abstract fun gameDao(): GameDao
    abstract fun userStatsDao(): UserStatsDao
}
