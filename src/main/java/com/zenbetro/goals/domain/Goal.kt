package com.zenbetro.goals.domain

/**
 * A daily or weekly goal. Generator templates leave createdAt and expiresAt at 0 until they are
 * stamped on creation.
 */
data class Goal(
    val id: Long = 0,
    val title: String,
    val description: String = "",
    val type: GoalType,
    val category: GoalCategory = GoalCategory.GENERAL,
    val period: GoalPeriod,
    val targetValue: Int,
    val currentValue: Int = 0,
    val xpReward: Int,
    val isCompleted: Boolean = false,
    val gameId: Long? = null,
    val achievementId: String? = null,
    val sourceTag: String = "",
    val createdAt: Long = 0,
    val completedAt: Long? = null,
    val expiresAt: Long
)
