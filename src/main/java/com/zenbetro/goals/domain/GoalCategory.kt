package com.zenbetro.goals.domain

// ── Goal categories ───────────────────────────────────────────────────────────
enum class GoalCategory { GENERAL, EXPLORATION, GAME_SPECIFIC, CONSISTENCY }
