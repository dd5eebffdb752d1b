package com.zenbetro.goals.domain

// ── Goal period ───────────────────────────────────────────────────────────────
enum class GoalPeriod { DAILY, WEEKLY }
