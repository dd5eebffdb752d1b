/*
 * Holds the user's XP and streak figures for display, with levels fixed at 100 XP each: level n
 * starts at (n-1)*100 XP.
 */
package com.zenbetro.goals.domain

data class UserProgress(
    val totalXp: Int = 0,
    val level: Int = 1,
    val currentStreak: Int = 0,
    val longestStreak: Int = 0,
    val xpToday: Int = 0,
    val goalsCompleted: Int = 0,
    val xpForNextLevel: Int = 100
) {
    val xpProgress: Float
        get() {
            val xpInLevel = totalXp - xpForLevel(level)
            val xpNeeded = xpForLevel(level + 1) - xpForLevel(level)
            // At 250 XP and level 3, this gives (250-200)/100 = 0.5. The result is clamped to 0..1
            // if level and XP disagree.
            return if (xpNeeded > 0) (xpInLevel.toFloat() / xpNeeded).coerceIn(0f, 1f) else 0f
        }

    companion object {
        fun xpForLevel(level: Int): Int = (level - 1) * 100
        fun levelForXp(xp: Int): Int = (xp / 100) + 1
    }
}
