package com.zenbetro.stats.monitoring

import android.app.usage.UsageEvents
import android.app.usage.UsageStatsManager
import android.content.Intent
import android.os.Environment
import android.os.Looper
import com.zenbetro.ui.app
import com.zenbetro.ui.withDatabase
import java.io.File
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MonitoringTest {

    @Test
    fun emulatorInFrontStartsSessionForItsGameAndLeavingEndsItWithItsMinutes() {
        File(Environment.getExternalStorageDirectory(), "RetroArch").apply { mkdirs() }
            .resolve("content_history.lpl")
            .writeText("""{"items":[{"path":"/roms/Sonic.md","label":"Sonic the Hedgehog"}]}""")
        val usage = shadowOf(app.getSystemService(UsageStatsManager::class.java))
        usage.addEvent("com.retroarch.aarch64", System.currentTimeMillis() - 1_000, UsageEvents.Event.ACTIVITY_RESUMED)

        val controller = Robolectric.buildService(EmulatorMonitorService::class.java).create()
        val session = waitFor { withDatabase { it.sessionDao().getActiveSession() } }
        assertEquals("Sonic the Hedgehog", withDatabase { it.gameDao().getById(session.gameId).first() }?.title)

        // Three minutes of play, then the launcher comes to the front.
        withDatabase { it.openHelper.writableDatabase.execSQL("UPDATE sessions SET startTime = startTime - 180000") }
        usage.addEvent("com.android.launcher", System.currentTimeMillis() + 1_000, UsageEvents.Event.ACTIVITY_RESUMED)

        val ended = waitFor { withDatabase { db -> db.sessionDao().getAll().first().single().takeIf { !it.isActive } } }
        assertEquals(3, ended.durationMinutes)
        assertEquals(3L, withDatabase { it.gameDao().getById(session.gameId).first() }?.totalPlaytimeMinutes)
        controller.destroy()
    }

    @Test
    fun bootStartsMonitoringOnlyWhenEnabledAndOnboarded() {
        val receiver = shadowOf(app).registeredReceivers.single { it.broadcastReceiver is BootReceiver }.broadcastReceiver
        fun boot(enabled: Boolean, onboarded: Boolean): Intent? {
            runBlocking {
                app.preferences.setMonitoringEnabled(enabled)
                app.preferences.setOnboardingComplete(onboarded)
            }
            shadowOf(app).clearStartedServices()
            app.sendBroadcast(Intent(Intent.ACTION_BOOT_COMPLETED))
            shadowOf(Looper.getMainLooper()).idle()
            shadowOf(shadowOf(receiver).originalPendingResult).future.get(5, TimeUnit.SECONDS)
            return shadowOf(app).nextStartedService
        }

        assertEquals(EmulatorMonitorService::class.java.name, boot(enabled = true, onboarded = true)?.component?.className)
        assertNull(boot(enabled = false, onboarded = true))
        assertNull(boot(enabled = true, onboarded = false))
    }

    /** Polls [read] until it gives a value, for up to 12 s (two of the service's polls). */
    private fun <T : Any> waitFor(read: () -> T?): T {
        val deadline = System.currentTimeMillis() + 12_000
        while (true) {
            read()?.let { return it }
            check(System.currentTimeMillis() < deadline) { "No value within 12 s" }
            Thread.sleep(100)
        }
    }
}
