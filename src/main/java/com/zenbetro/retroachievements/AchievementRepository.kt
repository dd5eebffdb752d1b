/*
 * Keeps RetroAchievements credentials in step between the API client and app preferences, and
 * passes achievement and user-summary requests straight to the client. initFromPreferences loads
 * saved credentials into the client. login writes to both places only after the client accepts the
 * pair. logout clears both.
 */
package com.zenbetro.retroachievements

import com.zenbetro.core.preferences.AppPreferences
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.first

@Singleton
class AchievementRepository @Inject constructor(
    private val api: RetroAchievementsApi,
    private val preferences: AppPreferences,
) {
    suspend fun initFromPreferences() {
        val username = preferences.raUsername.first()
        val apiKey = preferences.raApiKey.first()
        // Both values must be non-blank. If either is missing, the client keeps whatever
        // credentials it already had.
        if (!username.isNullOrBlank() && !apiKey.isNullOrBlank()) {
            api.setCredentials(username, apiKey)
        }
    }

    fun hasCredentials(): Boolean = api.hasCredentials()

    suspend fun login(username: String, apiKey: String): Boolean {
        val valid = api.validateCredentials(username, apiKey)
        // When validation fails, nothing is written, so any earlier credentials stay in place.
        if (valid) {
            api.setCredentials(username, apiKey)
            preferences.setRaUsername(username)
            preferences.setRaApiKey(apiKey)
        }
        return valid
    }

    suspend fun logout() {
        api.setCredentials("", "")
        preferences.setRaUsername(null)
        preferences.setRaApiKey(null)
    }

    suspend fun getGameAchievements(gameId: Long): List<RAGameAchievement> {
        return api.fetchGameAchievements(gameId)
    }

    suspend fun getUserSummary(): RAUserSummary? {
        return api.fetchUserSummary()
    }

    fun getUsername(): String? = api.username
}
