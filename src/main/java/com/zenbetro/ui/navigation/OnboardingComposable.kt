/*
 * Shows onboarding and, when it reports completion, moves on to Home.
 */
package com.zenbetro.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.zenbetro.ui.onboarding.OnboardingScreen

class OnboardingComposable(private val navController: NavHostController) {
    
    @Composable
    operator fun invoke(scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        OnboardingScreen(
            onFinished = {
                navController.navigate(Screen.Home.route) {
                    // Popping Onboarding inclusively takes it off the back stack, so Back from
                    // Home does not return to the onboarding flow.
                    popUpTo(Screen.Onboarding.route) { inclusive = true }
                }
            }
        )
    }
}
