/*
 * Holds the app's top-level routes; Player's route is a template that createRoute fills, so
 * createRoute(42) gives "player/42".
 */
package com.zenbetro.ui.navigation

sealed class Screen(val route: String) {
    data object Onboarding : Screen("onboarding")
    data object Home : Screen("home")
    data object Settings : Screen("settings")
    data object Player : Screen("player/{clipId}") {
        fun createRoute(clipId: Long) = "player/$clipId"
    }
}
