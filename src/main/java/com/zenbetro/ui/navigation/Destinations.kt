package com.zenbetro.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.zenbetro.goals.ui.GoalsScreen
import com.zenbetro.stats.ui.StatsScreen

/*
 * The destinations AppNavigation's NavHost shows. Inside a destination the NavHost provides its
 * back-stack entry as the lifecycle owner, which the *Composable classes take as an argument.
 */

@Composable
private fun currentEntry() = LocalLifecycleOwner.current as NavBackStackEntry

@Composable
fun AnimatedContentScope.onboardingDestination(navController: NavHostController) =
    OnboardingComposable(navController)(this, currentEntry())

/** The Home route hands on to the Clips tab. */
@Composable
fun AnimatedContentScope.homeDestination(navController: NavHostController) =
    ClipsComposable(navController)(this, currentEntry())

@Composable
fun AnimatedContentScope.clipsDestination(navController: NavHostController) =
    LibraryComposable(navController)(this, currentEntry())

@Composable
fun statsDestination() = StatsScreen()

@Composable
fun goalsDestination() = GoalsScreen()

@Composable
fun AnimatedContentScope.playerDestination(navController: NavHostController) =
    PlayerComposable(navController)(this, currentEntry())

@Composable
fun AnimatedContentScope.settingsDestination(navController: NavHostController) =
    SettingsComposable(navController)(this, currentEntry())
