/*
 * Tops up daily and weekly goals so that each period has three active ones, and returns only the
 * goals it has just inserted. Both public methods follow the same path: count active goals, work
 * out when the period ends, build a pool of template goals, shuffle it, take as many as are
 * missing, stamp the times and persist them. Each pool is a fixed set of general goals. When
 * achievement credentials exist, game-specific goals are added from the three most recently played
 * games and their achievement lists.
 */
package com.zenbetro.goals.domain

import com.zenbetro.goals.data.GoalRepository
import com.zenbetro.retroachievements.AchievementRepository
import com.zenbetro.stats.data.GameStatsRepository
import com.zenbetro.stats.data.SessionRepository
import java.time.DayOfWeek
import java.time.LocalDate
import java.time.LocalTime
import java.time.ZoneId
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.first

/**
 * Keeps no state apart from the injected repositories, so every call reads current data from them.
 */
@Singleton
class GoalGenerator @Inject constructor(
    private val goalRepo: GoalRepository,
    private val gameRepo: GameStatsRepository,
    private val sessionRepo: SessionRepository,
    private val achievementRepo: AchievementRepository,
) {
    /**
     * Returns an empty list when three or more daily goals are already active. Otherwise it
     * returns the missing count, for example two new goals when one is active.
     */
    suspend fun generateDailyGoals(): List<Goal> {
        val existing = goalRepo.countActiveGoals(GoalPeriod.DAILY)
        // Using >= rather than == also covers more than three active goals, so needed below can
        // never drop to zero or below.
        if (existing >= 3) return emptyList()

        val now = System.currentTimeMillis()
        // LocalTime.MAX is 23:59:59.999999999 in the system zone, and toEpochMilli truncates it to
        // the last millisecond of today.
        val endOfDay = LocalDate.now()
            .atTime(LocalTime.MAX)
            .atZone(ZoneId.systemDefault())
            .toInstant()
            .toEpochMilli()

        val goals = mutableListOf<Goal>()
        val needed = 3 - existing

        // Build candidate goals — mix of general and game-specific
        val candidates = buildDailyTemplates()

        // Pick variety
        val selected = candidates.shuffled().take(needed)
        // The daily pool always holds at least five fixed templates and needed is at most three,
        // so take always yields the full shortfall.
        for (template in selected) {
            // Templates carry expiresAt = 0 and no creation time, so each picked goal gets real
            // timestamps only here, at the moment it is created.
            goals.add(template.copy(createdAt = now, expiresAt = endOfDay))
        }

        if (goals.isNotEmpty()) {
            goalRepo.insertGoals(goals)
        }
        return goals
    }

    suspend fun generateWeeklyGoals(): List<Goal> {
        val existing = goalRepo.countActiveGoals(GoalPeriod.WEEKLY)
        if (existing >= 3) return emptyList()

        val now = System.currentTimeMillis()
        // with(SUNDAY) moves within the ISO Monday-to-Sunday week, so a Wednesday maps to the
        // coming Sunday and a Sunday maps to itself.
        val endOfWeek = LocalDate.now()
            .with(DayOfWeek.SUNDAY)
            .atTime(LocalTime.MAX)
            .atZone(ZoneId.systemDefault())
            .toInstant()
            .toEpochMilli()

        val goals = mutableListOf<Goal>()
        val needed = 3 - existing

        val candidates = buildWeeklyTemplates()
        val selected = candidates.shuffled().take(needed)
        for (template in selected) {
            goals.add(template.copy(createdAt = now, expiresAt = endOfWeek))
        }

        if (goals.isNotEmpty()) {
            goalRepo.insertGoals(goals)
        }
        return goals
    }

    private suspend fun buildDailyTemplates(): List<Goal> {
        val list = mutableListOf<Goal>()
        // Any field a copy below leaves out keeps this base value, including period DAILY. The
        // blank title and zero expiry are always replaced.
        val base = Goal(title = "", type = GoalType.PLAYTIME, period = GoalPeriod.DAILY, targetValue = 1, xpReward = 10, expiresAt = 0)

        // General playtime goals
        list.add(base.copy(title = "Play for 30 minutes", description = "Any game counts", type = GoalType.PLAYTIME, targetValue = 30, xpReward = 10, sourceTag = "Playtime"))
        list.add(base.copy(title = "Play for 60 minutes", description = "A solid gaming session", type = GoalType.PLAYTIME, targetValue = 60, xpReward = 20, sourceTag = "Playtime"))

        // Achievement goals
        list.add(base.copy(title = "Earn 1 achievement", type = GoalType.ACHIEVEMENT_COUNT, targetValue = 1, xpReward = 20, sourceTag = "RetroAchievements"))
        list.add(base.copy(title = "Earn 3 achievements", type = GoalType.ACHIEVEMENT_COUNT, targetValue = 3, xpReward = 40, sourceTag = "RetroAchievements"))

        // Exploration
        list.add(base.copy(title = "Play a new game", description = "Try something you haven't played yet", type = GoalType.NEW_GAME, category = GoalCategory.EXPLORATION, targetValue = 1, xpReward = 15, sourceTag = "Exploration"))

        // Smart goals based on current data
        if (achievementRepo.hasCredentials()) {
            // Offered only with credentials, because checking progress on achievements relies on
            // the achievement repository.
            list.add(base.copy(title = "Earn a rare achievement", description = "An achievement with under 10% earn rate", type = GoalType.RARE_ACHIEVEMENT, targetValue = 1, xpReward = 50, sourceTag = "RetroAchievements"))

            // Game-specific goals from recently played games
            addGameSpecificDailyTemplates(list, base)
        }

        return list
    }

    private suspend fun addGameSpecificDailyTemplates(list: MutableList<Goal>, base: Goal) {
        // Get recently played games via Flow first()
        val recentGames = gameRepo.getRecentlyPlayed(limit = 3).first()
        if (recentGames.isEmpty()) return

        for (game in recentGames) {
            // A failed fetch skips only this game, and the remaining recent games are still
            // considered.
            val progress = try {
                achievementRepo.getGameAchievements(game.id)
            } catch (_: Exception) { continue }

            if (progress.isEmpty()) continue
            val unlocked = progress.filter { it.isUnlocked }
            val locked = progress.filter { !it.isUnlocked }

            // A game with every achievement unlocked gets no goals, and this also ensures the
            // minByOrNull below finds a value.
            if (locked.isEmpty()) continue

            // Suggest next easiest achievement in this game
            val easiestLocked = locked.minByOrNull { it.points }
            if (easiestLocked != null) {
                list.add(base.copy(
                    title = "Earn an achievement in ${game.title}",
                    description = "Next up: ${easiestLocked.title}",
                    type = GoalType.GAME_PROGRESSION,
                    category = GoalCategory.GAME_SPECIFIC,
                    targetValue = 1,
                    xpReward = 25,
                    gameId = game.id,
                    sourceTag = "Progression"
                ))
            }

            // Suggest a rare achievement attempt
            val rareLocked = locked
                .filter { it.rarity > 0f && it.rarity < 10f }
                .minByOrNull { it.rarity }
            // Only rarities strictly between 0 and 10 qualify, and the rarest of those is chosen.
            // The description truncates, so 4.7 shows as "4%".
            if (rareLocked != null) {
                list.add(base.copy(
                    title = "Earn \"${rareLocked.title}\" in ${game.title}",
                    description = "Only ${rareLocked.rarity.toInt()}% of players have this",
                    type = GoalType.RARE_ACHIEVEMENT,
                    category = GoalCategory.GAME_SPECIFIC,
                    targetValue = 1,
                    xpReward = 50,
                    gameId = game.id,
                    achievementId = rareLocked.id,
                    sourceTag = "RetroAchievements"
                ))
            }

            // Game completion milestone
            val total = progress.size
            val unlockedCount = unlocked.size
            // Integer division rounds down: 7 of 30 unlocked gives 23. The total > 0 check cannot
            // fail here, because an empty list was skipped above.
            val percent = if (total > 0) unlockedCount * 100 / total else 0
            // 3 of 30 gives 10 and qualifies, while 27 of 30 gives 90 and does not. At least two
            // locked achievements are needed so that a target of 2 can be reached.
            if (percent in 10..89 && locked.size >= 2) {
                list.add(base.copy(
                    title = "Make progress in ${game.title}",
                    description = "$unlockedCount / $total achievements (${percent}%)",
                    type = GoalType.GAME_PROGRESSION,
                    category = GoalCategory.GAME_SPECIFIC,
                    targetValue = 2,
                    xpReward = 30,
                    gameId = game.id,
                    sourceTag = "Progression"
                ))
            }
        }
    }

    private suspend fun buildWeeklyTemplates(): List<Goal> {
        val list = mutableListOf<Goal>()
        // The weekly base mirrors the daily one, but with period WEEKLY and a default reward of
        // 30.
        val base = Goal(title = "", type = GoalType.PLAYTIME, period = GoalPeriod.WEEKLY, targetValue = 1, xpReward = 30, expiresAt = 0)

        // Playtime targets are in minutes, so 180 means the three hours in the title.
        list.add(base.copy(title = "Play 3 hours this week", type = GoalType.PLAYTIME, targetValue = 180, xpReward = 30, sourceTag = "Playtime"))
        list.add(base.copy(title = "Play 5 hours this week", type = GoalType.PLAYTIME, targetValue = 300, xpReward = 50, sourceTag = "Playtime"))
        list.add(base.copy(title = "Earn 5 achievements this week", type = GoalType.ACHIEVEMENT_COUNT, targetValue = 5, xpReward = 50, sourceTag = "RetroAchievements"))
        list.add(base.copy(title = "Play 3 different systems", description = "Variety is the spice of retro gaming", type = GoalType.SYSTEM_VARIETY, category = GoalCategory.EXPLORATION, targetValue = 3, xpReward = 40, sourceTag = "Exploration"))
        list.add(base.copy(title = "Play 4 days this week", description = "Keep the streak going", type = GoalType.CONSISTENCY, category = GoalCategory.CONSISTENCY, targetValue = 4, xpReward = 35, sourceTag = "Consistency"))

        // Without credentials the weekly pool is only the five fixed goals, which still covers a
        // shortfall of up to three.
        if (achievementRepo.hasCredentials()) {
            addGameSpecificWeeklyTemplates(list, base)
        }

        return list
    }

    /**
     * Unlike the daily version, there is no early return here, and an empty list of recent games
     * simply skips the loop.
     */
    private suspend fun addGameSpecificWeeklyTemplates(list: MutableList<Goal>, base: Goal) {
        // Get recently played games for weekly goals
        val recentGames = gameRepo.getRecentlyPlayed(limit = 3).first()

        for (game in recentGames) {
            val progress = try {
                achievementRepo.getGameAchievements(game.id)
            } catch (_: Exception) { continue }

            if (progress.isEmpty()) continue
            val locked = progress.filter { !it.isUnlocked }

            // Requires at least five locked achievements so that the target of 5 in this game can
            // be reached.
            if (locked.size >= 5) {
                list.add(base.copy(
                    title = "Earn 5 achievements in ${game.title}",
                    description = "${locked.size} still locked",
                    type = GoalType.GAME_PROGRESSION,
                    category = GoalCategory.GAME_SPECIFIC,
                    targetValue = 5,
                    xpReward = 60,
                    gameId = game.id,
                    sourceTag = "Progression"
                ))
            }

            // Only games with strictly more than 30 minutes already played get the two-hour
            // follow-up goal.
            if (game.totalPlaytimeMinutes > 30) {
                list.add(base.copy(
                    title = "Play 2 more hours of ${game.title}",
                    description = "Already at ${game.formattedPlaytime}",
                    type = GoalType.PLAYTIME,
                    category = GoalCategory.GAME_SPECIFIC,
                    targetValue = 120,
                    xpReward = 35,
                    gameId = game.id,
                    sourceTag = "Playtime"
                ))
            }
        }
    }
}
