/*
 * Adds the startup work to the generated base. One IO coroutine runs it in order: it first
 * restores the sign-in, then reads two preferences once each, and only then may it start the
 * service.
 */
package com.zenbetro

import com.zenbetro.core.preferences.AppPreferences
import com.zenbetro.retroachievements.AchievementRepository
import com.zenbetro.stats.monitoring.EmulatorMonitorService
import dagger.hilt.android.HiltAndroidApp
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

/**
 * Root of the Hilt component tree. When created it restores the achievements sign-in from
 * preferences and, as [com.zenbetro.stats.monitoring.BootReceiver] does after a reboot, starts
 * [EmulatorMonitorService] when monitoring is enabled and onboarding is complete.
 */
@HiltAndroidApp
class ZenbeTroApp : Hilt_ZenbeTroApp() {

    // Not private: ZenbeTroApp_MembersInjector assigns both fields directly.
    @Inject lateinit var achievementRepository: AchievementRepository
    @Inject lateinit var preferences: AppPreferences

    /**
     * With SupervisorJob, a failed child does not cancel the scope. Nothing here cancels the
     * scope, so it lasts as long as the process.
     */
    private val appScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    override fun onCreate() {
        // super.onCreate injects both lateinit fields; reading them before this call would throw.
        super.onCreate()
        appScope.launch {
            achievementRepository.initFromPreferences()
            // first() reads the current stored value once and does not keep collecting. Because of
            // &&, onboarding is read only when monitoring is on.
            if (preferences.monitoringEnabled.first() && preferences.onboardingComplete.first()) {
                EmulatorMonitorService.start(this@ZenbeTroApp)
            }
        }
    }
}
