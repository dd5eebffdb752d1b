package com.zenbetro.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

class ClipsComposable(private val navController: NavHostController) {
    
    @Composable
    operator fun invoke(scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        navController.navigate(HomeTab.Clips.route) {
            // Clears Home and everything above it, so the Clips tab becomes the base entry.
            popUpTo(Screen.Home.route) { inclusive = true }
            // Keeps a second Clips entry from stacking when it is already on top.
            launchSingleTop = true
        }
    }
}
