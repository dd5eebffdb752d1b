package com.zenbetro.ui.player

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import com.zenbetro.ui.app
import com.zenbetro.ui.insertClip
import com.zenbetro.ui.launchApp
import com.zenbetro.ui.waitForText
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ClipPlayerScreenTest {

    @get:Rule val compose = createEmptyComposeRule()

    @Test
    fun failedTrimKeepsTheRangeAndShowsTheError() {
        // The clip's file is gone, so the repository's trim fails.
        insertClip("Zelda", durationSeconds = 20, createdAt = 1_000, filePath = File(app.filesDir, "gone.mp4").path)

        launchApp(onboarded = true).use {
            compose.waitForText("Zelda")
            compose.onNodeWithText("Zelda").performClick()
            compose.onNodeWithContentDescription("Trim").performClick()
            // The range slider's first thumb is the start.
            compose.onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsActions.SetProgress)).onFirst()
                .performSemanticsAction(SemanticsActions.SetProgress) { it(5_000f) }
            compose.onNodeWithText("Keep 0:05 – 0:20").assertExists()

            compose.onNodeWithText("Apply trim").performClick()
            compose.waitForText("Trim failed. Please try again.")
            compose.onNodeWithText("Keep 0:05 – 0:20").assertExists()

            compose.onNodeWithText("OK").performClick()
            compose.onNodeWithText("Trim failed. Please try again.").assertDoesNotExist()
        }
    }
}
