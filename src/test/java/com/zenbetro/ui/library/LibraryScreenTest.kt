package com.zenbetro.ui.library

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.zenbetro.ui.app
import com.zenbetro.ui.insertClip
import com.zenbetro.ui.launchApp
import com.zenbetro.ui.waitFor
import com.zenbetro.ui.waitForText
import com.zenbetro.ui.withDatabase
import java.io.File
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LibraryScreenTest {

    @get:Rule val compose = createEmptyComposeRule()

    /** Game names of the shown rows, top to bottom. */
    private fun rowsTopToBottom() = listOf("Zelda", "Metroid").sortedBy {
        compose.onNodeWithText(it, useUnmergedTree = true).fetchSemanticsNode().positionInRoot.y
    }

    @Test
    fun sortsByTheChosenOrderAndDeleteRemovesRowAndFile() {
        val zeldaFile = File(app.filesDir, "zelda.mp4").apply { writeText("clip") }
        val zeldaId = insertClip("Zelda", durationSeconds = 20, createdAt = 2_000, filePath = zeldaFile.path)
        insertClip("Metroid", durationSeconds = 40, createdAt = 1_000, filePath = File(app.filesDir, "metroid.mp4").path)
        runBlocking { app.preferences.setClipSortOrder("NEWEST") }

        launchApp(onboarded = true).use {
            compose.waitForText("Zelda")
            assertEquals(listOf("Zelda", "Metroid"), rowsTopToBottom())

            compose.onNodeWithContentDescription("Sort: Newest").performClick()
            compose.onNodeWithText("Longest").performClick()
            compose.waitFor { runBlocking { app.preferences.clipSortOrder.first() } == "LONGEST" }
            assertEquals(listOf("Metroid", "Zelda"), rowsTopToBottom())

            compose.onNodeWithContentDescription("Delete Zelda").performClick()
            compose.waitFor { compose.onAllNodesWithText("Zelda").fetchSemanticsNodes().isEmpty() }
            assertFalse(zeldaFile.exists())
            assertNull(withDatabase { it.clipDao().getClipById(zeldaId) })
        }
    }
}
