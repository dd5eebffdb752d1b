package com.zenbetro.goals.domain

// ── Goal types ────────────────────────────────────────────────────────────────
enum class GoalType {
    PLAYTIME,           // Play for X minutes
    ACHIEVEMENT_COUNT,  // Unlock X achievements
    RARE_ACHIEVEMENT,   // Unlock X rare achievements
    GAME_PROGRESSION,   // Make progress in a specific game
    NEW_GAME,           // Play a game never played before
    /**
     * Set from the caller's weekly count; only weekly goals of this type are checked.
     */
    SYSTEM_VARIETY,     // Play N different systems this week
    CONSISTENCY         // Play on X different days this week
}
