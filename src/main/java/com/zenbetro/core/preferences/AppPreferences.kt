/*
 * Exposes user settings stored in one Preferences DataStore file as read-only flows, plus
 * suspending setters that write them back. Every flow maps the same store's data stream, so any
 * edit makes each flow emit again with its current value. A missing key yields the default coded
 * in that flow, and that default is never written to the store. Setters run inside DataStore's
 * edit, which applies each change atomically and returns once it is persisted. Nullable settings
 * are cleared by passing null, which removes the key so its flow emits null again.
 */
package com.zenbetro.core.preferences

import android.content.Context
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/** The one Preferences DataStore file behind [AppPreferences]. */
private val Context.dataStore by preferencesDataStore(name = "settings")

/**
 * DataStore-backed application preferences.
 * Stores user settings and configuration that persists across sessions.
 */
@Singleton
class AppPreferences @Inject constructor(
    @ApplicationContext private val context: Context
) {
    /** Key constants for preference storage. */
    private object Keys {
        /**
         * The string names are the stored identifiers; changing one leaves earlier saved values
         * unreadable under the new key, and the flow falls back to its default.
         */
        val ONBOARDING_COMPLETE = booleanPreferencesKey("onboarding_complete")
        val AUDIO_CAPTURE_ENABLED = booleanPreferencesKey("audio_capture_enabled")
        val CLIP_FOLDER_URI = stringPreferencesKey("clip_folder_uri")
        /**
         * Stored as an Int with no range check here, so any value passed to the setter, including
         * zero or negative, is saved and read back as is.
         */
        val BUFFER_DURATION_SECONDS = intPreferencesKey("buffer_duration_seconds")
        val RETRO_ACHIEVEMENTS_ENABLED = booleanPreferencesKey("retro_achievements_enabled")
        val CLIP_SORT_ORDER = stringPreferencesKey("clip_sort_order")
        val RA_USERNAME = stringPreferencesKey("ra_username")
        val RA_API_KEY = stringPreferencesKey("ra_api_key")
        val MONITORING_ENABLED = booleanPreferencesKey("monitoring_enabled")
    }

    /** Whether the user has completed onboarding setup. */
    val onboardingComplete: Flow<Boolean> =
        context.dataStore.data.map { it[Keys.ONBOARDING_COMPLETE] ?: false }

    /** Whether audio capture is enabled. */
    val audioCaptureEnabled: Flow<Boolean> =
        context.dataStore.data.map { it[Keys.AUDIO_CAPTURE_ENABLED] ?: true }

    /** The URI of the clip output folder. Null if not configured. */
    val clipFolderUri: Flow<String?> =
        context.dataStore.data.map { it[Keys.CLIP_FOLDER_URI] }

    /** Buffer duration in seconds, 30 by default. */
    val bufferDurationSeconds: Flow<Int> =
        context.dataStore.data.map { it[Keys.BUFFER_DURATION_SECONDS] ?: 30 }

    /** RetroAchievements integration enabled flag. */
    val retroAchievementsEnabled: Flow<Boolean> =
        context.dataStore.data.map { it[Keys.RETRO_ACHIEVEMENTS_ENABLED] ?: false }

    /** Clip sort order, "NEWEST" by default. */
    val clipSortOrder: Flow<String> =
        context.dataStore.data.map { it[Keys.CLIP_SORT_ORDER] ?: "NEWEST" }

    /** RetroAchievements username. */
    val raUsername: Flow<String?> =
        context.dataStore.data.map { it[Keys.RA_USERNAME] }

    /** RetroAchievements API key. */
    val raApiKey: Flow<String?> =
        context.dataStore.data.map { it[Keys.RA_API_KEY] }

    /** Whether monitoring is enabled. */
    val monitoringEnabled: Flow<Boolean> =
        context.dataStore.data.map { it[Keys.MONITORING_ENABLED] ?: true }

    suspend fun setOnboardingComplete(complete: Boolean) {
        // Writes the flag even when it equals the current value; from then on onboardingComplete
        // reports it instead of the false default.
        context.dataStore.edit { it[Keys.ONBOARDING_COMPLETE] = complete }
    }

    suspend fun setAudioCaptureEnabled(enabled: Boolean) {
        // Once false is written, audioCaptureEnabled stops falling back to its true default.
        context.dataStore.edit { it[Keys.AUDIO_CAPTURE_ENABLED] = enabled }
    }

    suspend fun setClipFolderUri(uri: String?) {
        context.dataStore.edit {
            // Null removes the key rather than storing a placeholder, so clipFolderUri emits null,
            // the same as never having been set.
            if (uri != null) it[Keys.CLIP_FOLDER_URI] = uri
            else it.remove(Keys.CLIP_FOLDER_URI)
        }
    }

    suspend fun setBufferDurationSeconds(seconds: Int) {
        // For example, setting 60 makes bufferDurationSeconds emit 60; until a value is written it
        // emits 30.
        context.dataStore.edit { it[Keys.BUFFER_DURATION_SECONDS] = seconds }
    }

    suspend fun setRetroAchievementsEnabled(enabled: Boolean) {
        context.dataStore.edit { it[Keys.RETRO_ACHIEVEMENTS_ENABLED] = enabled }
    }

    suspend fun setClipSortOrder(order: String) {
        // Any string is accepted; clipSortOrder returns it unchanged and gives "NEWEST" only when
        // the key is absent.
        context.dataStore.edit { it[Keys.CLIP_SORT_ORDER] = order }
    }

    suspend fun setRaUsername(username: String?) {
        context.dataStore.edit {
            // Same removal rule as the folder URI: null clears the username.
            if (username != null) it[Keys.RA_USERNAME] = username
            else it.remove(Keys.RA_USERNAME)
        }
    }

    suspend fun setRaApiKey(apiKey: String?) {
        context.dataStore.edit {
            // Null clears the key, so raApiKey emits null.
            if (apiKey != null) it[Keys.RA_API_KEY] = apiKey
            else it.remove(Keys.RA_API_KEY)
        }
    }

    suspend fun setMonitoringEnabled(enabled: Boolean) {
        // Writes the flag; monitoringEnabled defaults to true only while no value is stored.
        context.dataStore.edit { it[Keys.MONITORING_ENABLED] = enabled }
    }
}
