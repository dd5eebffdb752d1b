/*
 * Once the Hilt base has run, onCreate sets the Compose content: the app navigation inside a
 * Material 3 dark theme whose primary color is playAccent.
 */
package com.zenbetro

import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import com.zenbetro.ui.navigation.AppNavigation
import com.zenbetro.ui.theme.playAccent
import dagger.hilt.android.AndroidEntryPoint

/** The launcher activity; it shows the whole app through [AppNavigation]. */
@AndroidEntryPoint
class MainActivity : Hilt_MainActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        // This must come first, because injection and the saved-state holder setup happen inside
        // it.
        super.onCreate(savedInstanceState)
        setContent {
            MaterialTheme(colorScheme = darkColorScheme(primary = playAccent)) {
                AppNavigation()
            }
        }
    }
}
