/*
 * Restarts the emulator monitor service after the device boots, but only when both stored
 * preference flags are set. The flags are read on a background coroutine while goAsync keeps the
 * broadcast alive until the check ends.
 */
package com.zenbetro.stats.monitoring

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log
import com.zenbetro.core.preferences.AppPreferences
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

/**
 * Receives [Intent.ACTION_BOOT_COMPLETED] and, if monitoring is enabled and
 * onboarding is complete, restarts [EmulatorMonitorService].
 */
@AndroidEntryPoint
class BootReceiver : Hilt_BootReceiver() {

    @Inject lateinit var preferences: AppPreferences

    override fun onReceive(context: Context, intent: Intent?) {
        // This call performs the injection of preferences, so it must run before the coroutine
        // reads them.
        super.onReceive(context, intent)
        // A null intent or any other action returns before goAsync is called.
        if (intent?.action != Intent.ACTION_BOOT_COMPLETED) return

        // Use goAsync to allow coroutine work in a BroadcastReceiver.
        val pendingResult = goAsync()
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val monitoringEnabled = preferences.monitoringEnabled.first()
                val onboardingDone = preferences.onboardingComplete.first()

                // Monitoring enabled with onboarding unfinished leaves the service stopped.
                if (monitoringEnabled && onboardingDone) {
                    Log.d(TAG, "Boot completed — restarting EmulatorMonitorService")
                    EmulatorMonitorService.start(context)
                }
            } catch (e: Exception) {
                Log.w(TAG, "Failed to check preferences on boot", e)
            } finally {
                // Runs on success or failure, so the held broadcast is always released.
                pendingResult.finish()
            }
        }
    }

    companion object {
        private const val TAG = "BootReceiver"
    }
}
