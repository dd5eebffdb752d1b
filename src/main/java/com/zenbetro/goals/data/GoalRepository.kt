/*
 * Adapts GoalDao for the goals layer: each read maps stored GoalEntity rows to Goal objects, and
 * each write maps Goals back with enums kept as their name strings. Time-dependent queries and
 * updates read the current wall-clock millis when they are called, so callers never pass a clock.
 */
package com.zenbetro.goals.data

import com.zenbetro.goals.domain.Goal
import com.zenbetro.goals.domain.GoalCategory
import com.zenbetro.goals.domain.GoalPeriod
import com.zenbetro.goals.domain.GoalType
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

@Singleton
class GoalRepository @Inject constructor(
    private val goalDao: GoalDao
) {
    /**
     * The timestamp handed to the DAO is read once, when this Flow is built, and is not refreshed
     * on later emissions, so call again to query with a newer time.
     */
    fun getDailyGoals(): Flow<List<Goal>> {
        val now = System.currentTimeMillis()
        return goalDao.getDailyGoals(now).map { entities -> entities.map { it.toDomain() } }
    }

    /**
     * Uses the same single-read timestamp as getDailyGoals.
     */
    fun getWeeklyGoals(): Flow<List<Goal>> {
        val now = System.currentTimeMillis()
        return goalDao.getWeeklyGoals(now).map { entities -> entities.map { it.toDomain() } }
    }

    suspend fun countActiveGoals(period: GoalPeriod): Int {
        // toEntity stores the enum name ('DAILY', 'WEEKLY'), the spelling GoalDao's SQL reads, so
        // the lookup string must match it or no rows match.
        return goalDao.countActiveGoals(period.name, System.currentTimeMillis())
    }

    suspend fun insertGoals(goals: List<Goal>) {
        goalDao.insertAll(goals.map { it.toEntity() })
    }

    suspend fun updateProgress(goalId: Long, value: Int) {
        goalDao.updateProgress(goalId, value)
    }

    suspend fun markCompleted(goalId: Long) {
        goalDao.markCompleted(goalId, System.currentTimeMillis())
    }

    /**
     * Returns null when the DAO finds no row for the id.
     */
    suspend fun getById(id: Long): Goal? = goalDao.getById(id)?.toDomain()

    suspend fun deleteExpired() {
        goalDao.deleteExpired(System.currentTimeMillis())
    }

    // Unknown stored enum names fall back to defaults instead of failing.
    private fun GoalEntity.toDomain() = Goal(
        id = id,
        title = title,
        description = description,
        type = runCatching { GoalType.valueOf(type) }.getOrDefault(GoalType.PLAYTIME),
        category = runCatching { GoalCategory.valueOf(category) }.getOrDefault(GoalCategory.GENERAL),
        period = runCatching { GoalPeriod.valueOf(period.uppercase()) }.getOrDefault(GoalPeriod.DAILY),
        targetValue = targetValue,
        currentValue = currentValue,
        xpReward = xpReward,
        isCompleted = isCompleted,
        gameId = gameId,
        achievementId = achievementId,
        sourceTag = sourceTag,
        createdAt = createdAt,
        completedAt = completedAt,
        expiresAt = expiresAt
    )

    private fun Goal.toEntity() = GoalEntity(
        id = id,
        title = title,
        description = description,
        type = type.name,
        category = category.name,
        period = period.name,
        targetValue = targetValue,
        currentValue = currentValue,
        xpReward = xpReward,
        isCompleted = isCompleted,
        gameId = gameId,
        achievementId = achievementId,
        sourceTag = sourceTag,
        createdAt = createdAt,
        completedAt = completedAt,
        expiresAt = expiresAt
    )
}
