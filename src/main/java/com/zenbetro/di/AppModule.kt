/*
 * Provides one Room database for the whole app and hands out its DAOs. Each DAO provider is
 * unscoped, so every injection calls the accessor again on the shared database instance.
 */
package com.zenbetro.di

import android.content.Context
import androidx.room.Room
import com.zenbetro.core.database.AppDatabase
import com.zenbetro.core.database.ClipDao
import com.zenbetro.goals.data.GoalDao
import com.zenbetro.goals.data.UserStatsDao
import com.zenbetro.stats.data.GameDao
import com.zenbetro.stats.data.SessionDao
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton

@Module
@InstallIn(SingletonComponent::class)
object AppModule {

    /**
     * Only one database is built per singleton component. Because of
     * fallbackToDestructiveMigration, a schema version change that has no matching migration drops
     * and recreates the tables, so stored data is lost.
     */
    @Provides
    @Singleton
    fun provideDatabase(@ApplicationContext context: Context): AppDatabase =
        Room.databaseBuilder(context, AppDatabase::class.java, "playgoals.db")
            .fallbackToDestructiveMigration()
            .build()

    @Provides
    fun provideClipDao(db: AppDatabase): ClipDao = db.clipDao()

    @Provides
    fun provideGameDao(db: AppDatabase): GameDao = db.gameDao()

    @Provides
    fun provideSessionDao(db: AppDatabase): SessionDao = db.sessionDao()

    @Provides
    fun provideGoalDao(db: AppDatabase): GoalDao = db.goalDao()

    @Provides
    fun provideUserStatsDao(db: AppDatabase): UserStatsDao = db.userStatsDao()
}
