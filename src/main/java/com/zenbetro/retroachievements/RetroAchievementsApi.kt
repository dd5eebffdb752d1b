/*
 * Wraps the RetroAchievements Web API for the signed-in user. Each public suspend method moves to
 * Dispatchers.IO, builds a query URL from baseUrl and the credentials, fetches it through
 * fetchText or fetchJson, and maps the reply into RA model objects. The stored username and apiKey
 * are shared mutable state set by setCredentials; until both are non-blank, the three fetch
 * methods return empty or null without touching the network. Failures are logged and turned into
 * an empty list, null or false, so callers never see an exception.
 */
package com.zenbetro.retroachievements

import android.util.Log
import java.net.HttpURLConnection
import java.net.URL
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

/**
 * With a javax.inject container that honours this scope, one instance serves all callers, so
 * credentials set once are seen everywhere.
 */
@Singleton
class RetroAchievementsApi @Inject constructor() {

    companion object {
        private const val TAG = "RetroAchievementsApi"
        private const val BASE_URL = "https://retroachievements.org/API"

        /**
         * System property that, when set, replaces [BASE_URL] (for example the stand-in server of
         * stubs/: "http://127.0.0.1:8080/API"). Read on every request.
         */
        const val BASE_URL_PROPERTY = "zenbetro.ra.baseUrl"
    }

    /**
     * The getter runs on each access, so a property set at runtime applies to the next URL built;
     * when the property is unset, the constant is used.
     */
    private val baseUrl: String
        get() = System.getProperty(BASE_URL_PROPERTY) ?: BASE_URL

    /**
     * Readable from outside, but only setCredentials changes it.
     */
    var username: String? = null
        private set
    private var apiKey: String? = null

    /**
     * Nothing is checked here; blank values are stored, and hasCredentials then reports false.
     */
    fun setCredentials(username: String, apiKey: String) {
        this.username = username
        this.apiKey = apiKey
    }

    /**
     * For example, username "bob" with apiKey " " gives false, because the key is only whitespace.
     */
    fun hasCredentials(): Boolean =
        !username.isNullOrBlank() && !apiKey.isNullOrBlank()

    /**
     * Fetch achievements for a game, including user unlock status.
     * Uses API_GetGameInfoAndUserProgress.php
     */
    suspend fun fetchGameAchievements(gameId: Long): List<RAGameAchievement> =
        withContext(Dispatchers.IO) {
            if (!hasCredentials()) return@withContext emptyList()
            try {
                val url = "$baseUrl/API_GetGameInfoAndUserProgress.php" +
                    "?z=$username&y=$apiKey&g=$gameId&u=$username"
                val json = fetchJson(url) ?: return@withContext emptyList()
                // Achievements is an object keyed by achievement ID rather than an array; if it is
                // absent, the result is empty.
                val achievementsObj = json.optJSONObject("Achievements") ?: return@withContext emptyList()
                val result = mutableListOf<RAGameAchievement>()
                val keys = achievementsObj.keys()
                // The result order follows the key iterator of JSONObject, not any sort by ID.
                while (keys.hasNext()) {
                    val key = keys.next()
                    val ach = achievementsObj.getJSONObject(key)
                    // Earned is true when DateEarned is a positive number or any non-blank string;
                    // an absent field gives 0 and "", so false.
                    result.add(
                        RAGameAchievement(
                            ach.optString("ID"),
                            ach.optString("Title"),
                            ach.optString("Description"),
                            ach.optInt("Points"),
                            ach.optDouble("TrueRatio", 0.0).toFloat(),
                            ach.optInt("DateEarned", 0) > 0 ||
                                ach.optString("DateEarned", "").isNotBlank(),
                            badgeUrl(ach)
                        )
                    )
                }
                result
            } catch (e: Exception) {
                // One malformed entry throws, and the whole list is dropped rather than partly
                // returned.
                Log.w(TAG, "Failed to fetch RA game achievements", e)
                emptyList()
            }
        }

    /**
     * Fetch user summary (points, rank).
     * Uses API_GetUserSummary.php
     */
    suspend fun fetchUserSummary(): RAUserSummary? =
        withContext(Dispatchers.IO) {
            if (!hasCredentials()) return@withContext null
            try {
                val url = "$baseUrl/API_GetUserSummary.php?z=$username&y=$apiKey&u=$username"
                val json = fetchJson(url) ?: return@withContext null
                // User falls back to the stored username, and a Rank of 0 or an absent rank
                // becomes null.
                RAUserSummary(
                    json.optString("User", username ?: ""),
                    json.optInt("TotalPoints"),
                    json.optInt("TotalTruePoints"),
                    json.optInt("Rank").takeIf { it > 0 }
                )
            } catch (e: Exception) {
                Log.w(TAG, "Failed to fetch RA user summary", e)
                null
            }
        }

    /**
     * Fetch the achievements the user earned between two times (epoch milliseconds).
     * Uses API_GetAchievementsEarnedBetween.php, which takes epoch seconds.
     */
    suspend fun fetchUnlocksBetween(from: Long, to: Long): List<RAUnlockedAchievement> =
        withContext(Dispatchers.IO) {
            if (!hasCredentials()) return@withContext emptyList()
            try {
                // Integer division truncates: from = 90_500 ms is sent as f=90.
                val url = "$baseUrl/API_GetAchievementsEarnedBetween.php" +
                    "?z=$username&y=$apiKey&u=$username&f=${from / 1000}&t=${to / 1000}"
                // This reply is a top-level JSON array, so it is read as text and parsed with
                // JSONArray instead of fetchJson.
                val json = fetchText(url)?.let { JSONArray(it) } ?: return@withContext emptyList()
                // Date is UTC in "yyyy-MM-dd HH:mm:ss" form.
                val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).apply {
                    // A fresh formatter per call keeps SimpleDateFormat, which holds mutable
                    // state, from being shared between concurrent requests.
                    timeZone = TimeZone.getTimeZone("UTC")
                }
                (0 until json.length()).map { i ->
                    val ach = json.getJSONObject(i)
                    // A Date that cannot be parsed throws, which empties the whole result through
                    // the catch below.
                    RAUnlockedAchievement(
                        ach.optString("AchievementID"),
                        ach.optString("Title"),
                        ach.optString("Description"),
                        ach.optInt("Points"),
                        ach.optDouble("TrueRatio", 0.0).toFloat(),
                        badgeUrl(ach),
                        ach.optString("GameID"),
                        ach.optString("GameTitle"),
                        dateFormat.parse(ach.optString("Date"))!!.time
                    )
                }
            } catch (e: Exception) {
                Log.w(TAG, "Failed to fetch RA unlocks", e)
                emptyList()
            }
        }

    /**
     * Validate credentials by hitting the Web API.
     */
    suspend fun validateCredentials(user: String, key: String): Boolean =
        withContext(Dispatchers.IO) {
            // Uses the given values, not the stored ones, and stores nothing, so it works before
            // setCredentials.
            try {
                val url = "$baseUrl/API_GetUserSummary.php?z=$user&y=$key&u=$user"
                val json = fetchJson(url) ?: return@withContext false
                // A 200 reply whose object has a User key counts as valid; any other outcome gives
                // false.
                json.has("User")
            } catch (_: Exception) {
                false
            }
        }

    /** The address of an achievement's badge image, named by the reply's BadgeName. */
    private fun badgeUrl(achievement: JSONObject) =
        "https://media.retroachievements.org/Badge/${achievement.optString("BadgeName")}.png"

    /**
     * The JSONObject constructor throws on text that is not an object; every caller catches it.
     */
    private fun fetchJson(urlString: String): JSONObject? = fetchText(urlString)?.let { JSONObject(it) }

    private fun fetchText(urlString: String): String? {
        val url = URL(urlString)
        val conn = url.openConnection() as HttpURLConnection
        // The connect and read limits are 10 seconds each.
        conn.connectTimeout = 10_000
        conn.readTimeout = 10_000
        return try {
            // Reading responseCode sends the request; any status but 200, including other 2xx
            // codes, yields null.
            if (conn.responseCode == 200) {
                conn.inputStream.bufferedReader().readText()
            } else null
        } finally {
            // This runs even when reading throws. The exception still reaches the
            // caller's catch.
            conn.disconnect()
        }
    }
}
