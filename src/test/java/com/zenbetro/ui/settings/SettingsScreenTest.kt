package com.zenbetro.ui.settings

import android.content.Intent
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import com.zenbetro.retroachievements.RetroAchievementsApi
import com.zenbetro.stats.monitoring.EmulatorMonitorService
import com.zenbetro.stubs.RetroAchievementsStub
import com.zenbetro.ui.app
import com.zenbetro.ui.launchApp
import com.zenbetro.ui.waitFor
import com.zenbetro.ui.waitForText
import java.nio.file.Path
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SettingsScreenTest {

    @get:Rule val compose = createEmptyComposeRule()

    private fun openSettings() {
        compose.waitForText("Start recording")
        compose.onNodeWithContentDescription("Settings").performClick()
    }

    @Test
    fun togglesPersistAndMonitoringOffStopsTheService() {
        runBlocking {
            app.preferences.setAudioCaptureEnabled(true)
            app.preferences.setMonitoringEnabled(true)
        }
        launchApp(onboarded = true).use {
            openSettings()
            compose.onNodeWithText("Record game audio").performClick()
            compose.onNodeWithText("Track emulator play time").performScrollTo().performClick()
            var stopped: Intent? = null
            compose.waitFor { stopped = shadowOf(app).nextStoppedService; stopped != null }

            runBlocking {
                assertEquals(false, app.preferences.audioCaptureEnabled.first())
                assertEquals(false, app.preferences.monitoringEnabled.first())
            }
            assertEquals(EmulatorMonitorService::class.java.name, stopped?.component?.className)
        }
    }

    @Test
    fun signInRefusesBlankFieldsAndTellsWrongFromRightKey() {
        val server = RetroAchievementsStub.start(0, Path.of("stubs/retroachievements-data.txt"))
        System.setProperty(RetroAchievementsApi.BASE_URL_PROPERTY, "http://127.0.0.1:${server.address.port}/API")
        try {
            runBlocking { app.achievementRepository.logout() }
            launchApp(onboarded = true).use {
                openSettings()
                fun signIn(username: String, key: String) {
                    compose.onNodeWithText("Username").performScrollTo().performTextReplacement(username)
                    compose.onNodeWithText("Web API key").performScrollTo().performTextReplacement(key)
                    compose.onNodeWithText("Sign in").performScrollTo().performClick()
                }
                signIn("", "")
                compose.onNodeWithText("Username and API key are required").assertExists()
                signIn("demo", "wrong-key")
                compose.waitForText("Invalid credentials")
                signIn("demo", "demo-key")
                compose.waitForText("Signed in as demo")
            }
        } finally {
            System.clearProperty(RetroAchievementsApi.BASE_URL_PROPERTY)
            server.stop(0)
        }
    }
}
