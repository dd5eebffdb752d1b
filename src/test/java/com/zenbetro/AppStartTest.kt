/*
 * Robolectric UI tests that start MainActivity through the package's launcher intent and then
 * drive its Compose tree. Each test first writes the onboarding flag into AppPreferences, so the
 * first screen depends on that stored value and not on whatever an earlier test left behind. The
 * empty compose rule hosts no content itself: it finds the composition of the activity that
 * ActivityScenario launched. Native graphics mode lets the decor view be drawn into a real bitmap
 * for the screenshot.
 */
package com.zenbetro

import android.app.Application
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.KeyEvent
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performKeyInput
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.pressKey
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isFocused
import androidx.compose.ui.test.isRoot
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.zenbetro.core.preferences.AppPreferences
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/**
 * Jobs 1 and 15: the launcher's start shows Onboarding on a fresh install and the Clips tab after
 * it; the bottom bar and the shoulder buttons move between the tabs. The first test is also the
 * README's start example: it prints the texts on screen and writes target/start-screen.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@OptIn(ExperimentalTestApi::class)
class AppStartTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    private val app: Application = ApplicationProvider.getApplicationContext()

    /**
     * The flag is written before launch because the start screen is chosen at startup; the !!
     * fails at once if the package declares no launcher activity, since getLaunchIntentForPackage
     * then returns null.
     */
    private fun launchFromLauncher(onboardingComplete: Boolean): ActivityScenario<MainActivity> {
        // The preferences' DataStore outlives one test in this JVM, so each test states the flag.
        runBlocking { AppPreferences(app).setOnboardingComplete(onboardingComplete) }
        return ActivityScenario.launch(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)
    }

    @Test
    fun freshInstallShowsOnboarding() {
        launchFromLauncher(onboardingComplete = false).use { scenario ->
            compose.onNodeWithText(app.getString(R.string.app_tagline)).assertExists()
            compose.onNodeWithText("Get started").assertExists()

            // Walks every root's semantics tree level by level: generateSequence yields each
            // level's children until a level is empty, where ifEmpty returns null and ends the
            // sequence; each node's Text list, or an empty list when it has none, is flattened
            // into plain strings.
            val texts = compose.onAllNodes(isRoot()).fetchSemanticsNodes().flatMap { root ->
                generateSequence(listOf(root)) { nodes -> nodes.flatMap { it.children }.ifEmpty { null } }.flatten()
            }.flatMap { it.config.getOrElse(SemanticsProperties.Text) { emptyList() } }.map { it.text }
            println("Texts on screen:\n" + texts.joinToString("\n") { "  $it" })
            scenario.onActivity { activity ->
                val view = activity.window.decorView
                // The bitmap takes the decor view's laid-out size, and the view is drawn inside
                // onActivity, so on the activity's thread.
                val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
                view.draw(Canvas(bitmap))
                val out = File("target/start-screen.png").apply { parentFile?.mkdirs() }
                // PNG is lossless, so the quality value 100 has no effect on the output.
                out.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
                println("Screen written to ${out.absolutePath}")
            }
        }
    }

    @Test
    fun afterOnboardingOpensClipsAndTabsMoveByBarAndShoulderButtons() {
        launchFromLauncher(onboardingComplete = true).use {
            compose.onNodeWithText("Start recording").assertExists()

            // hasClickAction selects the bottom-bar tab and not some other node that also shows
            // the text Stats.
            compose.onNode(hasText("Stats") and hasClickAction()).performClick()
            compose.onNodeWithText("This week").assertExists()

            // The shoulder buttons reach the Scaffold through the focused bottom-bar tab.
            compose.onNode(hasText("Stats") and hasClickAction()).performSemanticsAction(SemanticsActions.RequestFocus)
            // Key input goes to whichever node is focused when the lambda runs, so each press
            // follows focus as the tabs change.
            val shoulder = { keyCode: Int -> compose.onNode(isFocused()).performKeyInput { pressKey(Key(keyCode)) } }
            // From Stats, R1 moves one tab on to the screen showing Daily goals; then L1 twice
            // walks back through Stats to Clips, which shows Start recording.
            shoulder(KeyEvent.KEYCODE_BUTTON_R1)
            compose.onNodeWithText("Daily goals").assertExists()
            shoulder(KeyEvent.KEYCODE_BUTTON_L1)
            compose.onNodeWithText("This week").assertExists()
            shoulder(KeyEvent.KEYCODE_BUTTON_L1)
            compose.onNodeWithText("Start recording").assertExists()
        }
    }
}
