/*
 * Turns arrival at the Home destination into a redirect to the Clips tab, using the navigation
 * controller passed in at construction.
 */
package com.zenbetro.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

class ClipsComposable(private val navController: NavHostController) {
    
    @Composable
    operator fun invoke(scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        // Navigates once when Home enters the composition, not on every recomposition.
        LaunchedEffect(backStackEntry) {
            navController.navigate(HomeTab.Clips.route) {
                // Removing Home as well means Back from Clips cannot land on Home and trigger the
                // redirect again.
                popUpTo(Screen.Home.route) { inclusive = true }
                launchSingleTop = true
            }
        }
    }
}
