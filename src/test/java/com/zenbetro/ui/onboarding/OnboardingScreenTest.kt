package com.zenbetro.ui.onboarding

import android.app.Activity
import android.content.Intent
import android.provider.DocumentsContract
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import com.zenbetro.stats.monitoring.EmulatorMonitorService
import com.zenbetro.ui.app
import com.zenbetro.ui.launchApp
import com.zenbetro.ui.waitFor
import com.zenbetro.ui.waitForText
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class OnboardingScreenTest {

    @get:Rule val compose = createEmptyComposeRule()

    @Test
    fun finishStoresFolderAndCompletionStartsMonitoringAndOpensClips() {
        runBlocking { app.preferences.setClipFolderUri(null) }
        val folder = DocumentsContract.buildTreeDocumentUri("com.android.externalstorage.documents", "primary:Movies/Clips")

        launchApp(onboarded = false).use { scenario ->
            compose.onNodeWithText("Choose folder").performScrollTo().performClick()
            // The system folder picker answers with the chosen tree.
            scenario.onActivity { activity ->
                val shadow = shadowOf(activity)
                shadow.receiveResult(shadow.nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(folder))
            }
            compose.onNodeWithText("Movies/Clips").assertExists()

            shadowOf(app).clearStartedServices()
            compose.onNodeWithText("Get started").performScrollTo().performClick()
            compose.waitForText("Start recording")

            runBlocking {
                assertTrue(app.preferences.onboardingComplete.first())
                assertEquals(folder.toString(), app.preferences.clipFolderUri.first())
            }
            var started: Intent? = null
            compose.waitFor { started = shadowOf(app).nextStartedService; started != null }
            assertEquals(EmulatorMonitorService::class.java.name, started?.component?.className)
        }
    }
}
