/*
 * Shows the library screen and maps its callbacks to navigation: a clip opens the player, and the
 * settings action opens settings.
 */
package com.zenbetro.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.zenbetro.ui.library.LibraryScreen

class LibraryComposable(private val navController: NavHostController) {
    
    @Composable
    operator fun invoke(scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        LibraryScreen(
            onClipClick = { clip -> 
                navController.navigate(Screen.Player.createRoute(clip.id)) 
            },
            onNavigateToSettings = { 
                navController.navigate(Screen.Settings.route) 
            }
        )
    }
}
