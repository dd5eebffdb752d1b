package com.zenbetro.ui.onboarding

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.zenbetro.core.preferences.AppPreferences
import com.zenbetro.retroachievements.AchievementRepository
import com.zenbetro.stats.monitoring.EmulatorMonitorService
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch

class OnboardingViewModel @Inject constructor(
    @ApplicationContext private val context: Context,
    private val preferences: AppPreferences,
    private val achievementRepository: AchievementRepository,
) : ViewModel() {

    val onboardingComplete: Flow<Boolean> = preferences.onboardingComplete

    /**
     * A null folder leaves any previously saved clip folder unchanged. Suspends until all is done,
     * which no cancellation cuts short: the stored completion alone switches the app to Home, which
     * clears this view model and its scope before the monitor starts.
     */
    suspend fun completeOnboarding(clipFolderUri: String?) {
        viewModelScope.launch(NonCancellable) {
            if (clipFolderUri != null) {
                preferences.setClipFolderUri(clipFolderUri)
            }
            // Completion is written after the folder, so both are saved before monitoring starts.
            preferences.setOnboardingComplete(true)
            // Start the monitor only when it is not already reported running.
            if (!EmulatorMonitorService.isServiceRunning()) {
                EmulatorMonitorService.start(context)
            }
        }.join()
    }

    suspend fun loginRetroAchievements(username: String, apiKey: String): Boolean =
        achievementRepository.login(username, apiKey)
}
