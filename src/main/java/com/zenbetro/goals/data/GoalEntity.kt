/*
 * Maps one row of the goals table. The default id of 0 lets Room assign the key on insert. Period,
 * type and category are plain strings that GoalDao compares against literals such as 'DAILY'.
 */
package com.zenbetro.goals.data

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "goals")
data class GoalEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val title: String,
    val description: String = "",
    val type: String,
    val category: String,
    val period: String,
    val targetValue: Int,
    val currentValue: Int = 0,
    val xpReward: Int,
    val isCompleted: Boolean = false,
    val gameId: Long? = null,
    val achievementId: String? = null,
    val sourceTag: String = "",
    val createdAt: Long,
    val completedAt: Long? = null,
    val expiresAt: Long,
)
