/*
 * Shows the settings screen and handles its back action by popping the back stack, which returns
 * to whichever destination opened settings, such as the library.
 */
package com.zenbetro.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.zenbetro.ui.settings.SettingsScreen

class SettingsComposable(private val navController: NavHostController) {
    
    @Composable
    operator fun invoke(scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        SettingsScreen(
            onBack = { navController.popBackStack() }
        )
    }
}
