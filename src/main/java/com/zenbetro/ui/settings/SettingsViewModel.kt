/*
 * Exposes stored settings to the UI as StateFlows and writes changes back through AppPreferences
 * on viewModelScope coroutines. Each preference flow is shared while subscribed and starts from a
 * fixed fallback until the store emits. RetroAchievements login moves a private state flow from
 * Idle to Loading, then to Success or Error. resetLoginState returns it to Idle. Turning
 * monitoring on or off also starts or stops the monitor service after the setting is saved.
 */
package com.zenbetro.ui.settings

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.zenbetro.core.preferences.AppPreferences
import com.zenbetro.retroachievements.AchievementRepository
import com.zenbetro.stats.monitoring.EmulatorMonitorService
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

@HiltViewModel
class SettingsViewModel @Inject constructor(
    @ApplicationContext private val context: Context,
    private val preferences: AppPreferences,
    private val achievementRepo: AchievementRepository,
) : ViewModel() {

    /**
     * Shows true only until the preference flow emits. The 5000 ms grace period keeps the upstream
     * collection alive if the UI unsubscribes and resubscribes within 5 seconds.
     */
    val audioCaptureEnabled: StateFlow<Boolean> = preferences.audioCaptureEnabled
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), true)

    val clipFolderUri: StateFlow<String?> = preferences.clipFolderUri
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), null)

    /**
     * Falls back to 30 seconds until the stored duration arrives.
     */
    val bufferDurationSeconds: StateFlow<Int> = preferences.bufferDurationSeconds
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), 30)

    val retroAchievementsEnabled: StateFlow<Boolean> = preferences.retroAchievementsEnabled
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), false)

    val monitoringEnabled: StateFlow<Boolean> = preferences.monitoringEnabled
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), true)

    val raUsername: StateFlow<String?> = preferences.raUsername
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), null)

    /**
     * Only this class writes the login state, and the UI reads the read-only view below.
     */
    private val _raLoginState = MutableStateFlow<RALoginState>(RALoginState.Idle)
    val raLoginState: StateFlow<RALoginState> = _raLoginState

    fun setAudioCaptureEnabled(enabled: Boolean) {
        viewModelScope.launch {
            preferences.setAudioCaptureEnabled(enabled)
        }
    }

    fun setClipFolderUri(uri: String?) {
        viewModelScope.launch {
            preferences.setClipFolderUri(uri)
        }
    }

    fun setBufferDurationSeconds(seconds: Int) {
        viewModelScope.launch {
            preferences.setBufferDurationSeconds(seconds)
        }
    }

    fun setRetroAchievementsEnabled(enabled: Boolean) {
        viewModelScope.launch {
            preferences.setRetroAchievementsEnabled(enabled)
        }
    }

    fun setMonitoringEnabled(enabled: Boolean) {
        viewModelScope.launch {
            // The service call runs after this suspend write returns, so the saved flag is updated
            // before the service is started or stopped.
            preferences.setMonitoringEnabled(enabled)
            if (enabled) {
                EmulatorMonitorService.start(context)
            } else {
                EmulatorMonitorService.stop(context)
            }
        }
    }

    fun loginRA(username: String, apiKey: String) {
        // Rejects empty and whitespace-only input before any coroutine or repository call. For
        // example, a username of " " sets Error immediately.
        if (username.isBlank() || apiKey.isBlank()) {
            _raLoginState.value = RALoginState.Error("Username and API key are required")
            return
        }

        // Set synchronously, before launching, so the UI sees Loading at once.
        _raLoginState.value = RALoginState.Loading
        viewModelScope.launch {
            val success = achievementRepo.login(username, apiKey)
            // A false result from login becomes a generic "Invalid credentials" error.
            _raLoginState.value = if (success) {
                RALoginState.Success
            } else {
                RALoginState.Error("Invalid credentials")
            }
        }
    }

    /**
     * Logging out leaves raLoginState unchanged, so callers use resetLoginState to clear it.
     */
    fun logoutRA() {
        viewModelScope.launch {
            achievementRepo.logout()
        }
    }

    /**
     * Clears a finished Success or Error so it is not shown again.
     */
    fun resetLoginState() {
        _raLoginState.value = RALoginState.Idle
    }
}
