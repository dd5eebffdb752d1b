/*
 * register resets the window start and the reported ids, then launches a loop on a private IO
 * scope; unregister cancels that loop. Each pass waits for the interval before it polls, so the
 * first check comes one minute after register. checkForUnlocks turns API unlocks into Achievement
 * values and hands each one to the callback and then to the goal linker. The callback is read
 * again on every unlock, so it can be set before or after register.
 */
package com.zenbetro.achievements

import com.zenbetro.clips.ClipGoalLinker
import com.zenbetro.core.model.Achievement
import com.zenbetro.retroachievements.RetroAchievementsApi
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * Reports achievements the signed-in user unlocks while registered.
 *
 * Once a minute it asks [RetroAchievementsApi] for the unlocks since [register] and hands each new
 * one, once, to the callback and to [ClipGoalLinker.onAchievementUnlocked]. Without credentials
 * the API returns nothing, so nothing is reported.
 */
@Singleton
class RetroAchievementListener @Inject constructor(
    private val api: RetroAchievementsApi,
    private val clipGoalLinker: ClipGoalLinker,
) {
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    private var callback: ((Achievement) -> Unit)? = null
    private var pollJob: Job? = null

    /** Epoch milliseconds of the last [register]; earlier unlocks are never reported. */
    private var registeredAt = 0L

    /** Ids already handed on since [register]. */
    private val reportedIds = mutableSetOf<String>()

    fun setAchievementCallback(callback: (Achievement) -> Unit) {
        this.callback = callback
    }

    fun register() {
        registeredAt = System.currentTimeMillis()
        reportedIds.clear()
        pollJob = scope.launch {
            while (isActive) {
                delay(POLL_INTERVAL_MS)
                checkForUnlocks()
            }
        }
    }

    fun unregister() {
        pollJob?.cancel()
        pollJob = null
    }

    /**
     * One poll: every unlock since [register] not reported yet goes to the callback and to goal
     * progress, rare by the goal generator's rule (rarity above 0 and under 10).
     */
    internal suspend fun checkForUnlocks() {
        // The window always starts at registeredAt, so each poll fetches every earlier unlock
        // again; reportedIds filters out the repeats.
        val unlocks = api.fetchUnlocksBetween(registeredAt, System.currentTimeMillis())
        // Sorting oldest first makes the callback receive unlocks in the order they happened.
        for (unlock in unlocks.sortedBy { it.unlockedAt }) {
            // add returns false for an id that is already in the set, so an unlock is handed on at
            // most once for each register.
            if (!reportedIds.add(unlock.id)) continue
            val achievement = Achievement(
                id = unlock.id,
                title = unlock.title,
                description = unlock.description,
                iconUrl = unlock.iconUrl,
                gameId = unlock.gameId,
                gameName = unlock.gameTitle,
                unlockedAt = unlock.unlockedAt,
            )
            callback?.invoke(achievement)
            // For example, a rarity of 5.0 counts as rare, while 0.0 and 10.0 do not.
            clipGoalLinker.onAchievementUnlocked(achievement, unlock.rarity > 0f && unlock.rarity < 10f)
        }
    }

    companion object {
        /**
         * 60 000 ms, which is one minute between polls.
         */
        private const val POLL_INTERVAL_MS = 60_000L
    }
}
