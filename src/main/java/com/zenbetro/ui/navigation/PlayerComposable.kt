/*
 * Reads the clip id from the back-stack entry's arguments and shows the player for that clip;
 * leaving the player pops it off the stack.
 */
package com.zenbetro.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.zenbetro.ui.player.ClipPlayerScreen

class PlayerComposable(private val navController: NavHostController) {
    
    @Composable
    operator fun invoke(scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        // With no arguments bundle the composable returns early and draws nothing.
        val clipId = backStackEntry.arguments?.getLong("clipId") ?: return
        
        ClipPlayerScreen(
            clipId = clipId, 
            onBack = { navController.popBackStack() }
        )
    }
}
