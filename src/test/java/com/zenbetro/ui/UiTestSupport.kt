package com.zenbetro.ui

import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.room.Room
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.zenbetro.MainActivity
import com.zenbetro.ZenbeTroApp
import com.zenbetro.core.database.AppDatabase
import com.zenbetro.core.database.ClipEntity
import kotlinx.coroutines.runBlocking

/** The app under test, created by Robolectric from the manifest. */
internal val app: ZenbeTroApp get() = ApplicationProvider.getApplicationContext()

/**
 * Stores the first-run state and opens MainActivity. The preferences' DataStore outlives a test
 * in the same JVM, so each test sets what it reads.
 */
internal fun launchApp(onboarded: Boolean): ActivityScenario<MainActivity> {
    runBlocking { app.preferences.setOnboardingComplete(onboarded) }
    return ActivityScenario.launch(MainActivity::class.java)
}

/** Runs [block] on the app's database file through a second Room instance, closed afterwards. */
internal fun <T> withDatabase(block: suspend (AppDatabase) -> T): T {
    val db = Room.databaseBuilder(app, AppDatabase::class.java, "playgoals.db").build()
    return try { runBlocking { block(db) } } finally { db.close() }
}

/** Inserts a clip row before the app opens the database; returns its id. */
internal fun insertClip(gameName: String, durationSeconds: Int, createdAt: Long, filePath: String): Long =
    withDatabase {
        it.clipDao().insertClip(ClipEntity(0, filePath, null, gameName, durationSeconds, createdAt, null, null, null))
    }

/**
 * Waits (up to 10 s) until [condition] holds, idling in between: under Robolectric the main looper,
 * where view-model coroutines resume after background work, runs only when idled.
 */
internal fun ComposeTestRule.waitFor(condition: () -> Boolean) = waitUntil(10_000) { waitForIdle(); condition() }

/** Waits until [text] is shown. */
internal fun ComposeTestRule.waitForText(text: String) = waitFor { onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty() }
