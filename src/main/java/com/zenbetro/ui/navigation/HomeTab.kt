/*
 * Lists the home tabs, each with its route, visible label and outlined icon.
 */
package com.zenbetro.ui.navigation

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.EmojiEvents
import androidx.compose.material.icons.outlined.Timeline
import androidx.compose.material.icons.outlined.VideoLibrary
import androidx.compose.ui.graphics.vector.ImageVector

enum class HomeTab(
    val route: String,
    val label: String,
    val icon: ImageVector
) {
    /**
     * Clips' route is the one ClipsComposable redirects Home to; declaration order sets each tab's
     * ordinal.
     */
    Clips("clips", "Clips", Icons.Outlined.VideoLibrary),
    Stats("stats", "Stats", Icons.Outlined.Timeline),
    Goals("goals", "Goals", Icons.Outlined.EmojiEvents)
}
