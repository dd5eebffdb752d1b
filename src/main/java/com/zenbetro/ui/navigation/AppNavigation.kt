/*
 * Builds the app's top-level navigation: a Scaffold whose NavHost maps each route to a
 * destination, plus a bottom tab bar and shoulder-button handling that appear only while a home
 * tab route is current. AppNavigation reads the onboarding flag to choose the start route and
 * watches the back stack for the current route. It hands one navigateToTab lambda to both the key
 * handler and PlayGoalsBottomBar, so clicks, D-pad selection and L1/R1 all navigate the same way.
 * Each BottomBarTab animates its scale and colour from selection and focus, and turns key presses
 * into callbacks that move focus or select the tab.
 */
package com.zenbetro.ui.navigation

import android.view.KeyEvent as AndroidKeyEvent
import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.Spring
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.spring
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.scale
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navArgument
import com.zenbetro.ui.onboarding.OnboardingViewModel
import com.zenbetro.ui.theme.playAccent

@Composable
fun AppNavigation() {
    val navController = rememberNavController()

    val onboardingViewModel: OnboardingViewModel = hiltViewModel()
    // The initial value of false means the onboarding route is chosen until the flow emits; a
    // later true recomposes this function with the home route as the start destination.
    val onboardingComplete by onboardingViewModel.onboardingComplete
        .collectAsState(initial = false)

    val startDestination = if (onboardingComplete) Screen.Home.route else Screen.Onboarding.route

    val navBackStackEntry by navController.currentBackStackEntryAsState()
    // Null before the NavHost has placed any entry on the back stack; no tab route equals null, so
    // the bar and the shoulder keys stay off in that case.
    val currentRoute = navBackStackEntry?.destination?.route

    // True only while one of the tab routes is on top, which gates both the bottom bar and the
    // L1/R1 handler below.
    val isHomeScreen = HomeTab.entries.any { it.route == currentRoute }

    // Single-top navigation — no intermediate back-stack entries per tab.
    val navigateToTab: (HomeTab) -> Unit = { tab ->
        if (currentRoute != tab.route) {
            navController.navigate(tab.route) {
                // Pops everything above the Clips entry and saves its state, so each tab switch
                // leaves Clips at the base; restoreState then brings back any state saved for the
                // target tab.
                popUpTo(HomeTab.Clips.route) { saveState = true }
                launchSingleTop = true
                restoreState = true
            }
        }
    }

    Scaffold(
        // Shoulder buttons switch between the home tabs.
        modifier = if (isHomeScreen) Modifier.onKeyEvent { event ->
            if (event.nativeKeyEvent.action != AndroidKeyEvent.ACTION_DOWN) return@onKeyEvent false
            val tabs = HomeTab.entries
            // Never -1 here, because this handler is only installed while isHomeScreen holds, so
            // currentRoute matches some entry.
            val currentIndex = tabs.indexOfFirst { it.route == currentRoute }
            when (event.nativeKeyEvent.keyCode) {
                AndroidKeyEvent.KEYCODE_BUTTON_L1 -> {
                    // With three entries and Stats at index 1, L1 goes to index 0 and R1 to index
                    // 2. At either end nothing moves, but the press still returns true so it is
                    // consumed.
                    if (currentIndex > 0) navigateToTab(tabs[currentIndex - 1])
                    true
                }
                AndroidKeyEvent.KEYCODE_BUTTON_R1 -> {
                    if (currentIndex < tabs.lastIndex) navigateToTab(tabs[currentIndex + 1])
                    true
                }
                else -> false
            }
        } else Modifier,
        bottomBar = {
            if (isHomeScreen) {
                // L1 and R1 presses pass unhandled through BottomBarTab's key handler, which
                // returns false for them, and so reach the Scaffold's onKeyEvent above.
                PlayGoalsBottomBar(currentRoute = currentRoute, onTabSelected = navigateToTab)
            }
        },
    ) { paddingValues ->
        NavHost(
            navController = navController,
            startDestination = startDestination,
            modifier = Modifier.padding(paddingValues),
        ) {
            composable(Screen.Onboarding.route) {
                onboardingDestination(navController)
            }

            composable(Screen.Home.route) {
                homeDestination(navController)
            }

            composable(HomeTab.Clips.route) {
                clipsDestination(navController)
            }
            composable(HomeTab.Stats.route)  { statsDestination() }
            composable(HomeTab.Goals.route)  { goalsDestination() }

            // clipId is parsed as a Long, so the route must carry a numeric value in that slot to
            // match.
            composable(
                route = Screen.Player.route,
                arguments = listOf(navArgument("clipId") { type = NavType.LongType }),
            ) {
                playerDestination(navController)
            }

            composable(Screen.Settings.route) {
                settingsDestination(navController)
            }
        }
    }
}

// ---------------------------------------------------------------------------
// Bottom bar
// ---------------------------------------------------------------------------

@Composable
private fun PlayGoalsBottomBar(
    currentRoute: String?,
    onTabSelected: (HomeTab) -> Unit,
) {
    val tabs = HomeTab.entries
    // Remembered so the same requesters stay attached across recompositions; list order matches
    // tabs, which is what the index arithmetic in onDpadLeft and onDpadRight relies on.
    val focusRequesters = remember { tabs.map { FocusRequester() } }

    Box(
        modifier = Modifier
            .fillMaxWidth()
            .background(MaterialTheme.colorScheme.surface)
            .windowInsetsPadding(WindowInsets.navigationBars),
        contentAlignment = Alignment.TopStart,
    ) {
        Row(
            modifier              = Modifier.fillMaxWidth().height(56.dp).padding(horizontal = 24.dp),
            horizontalArrangement = Arrangement.SpaceEvenly,
            verticalAlignment     = Alignment.CenterVertically,
        ) {
            tabs.forEachIndexed { index, tab ->
                val isSelected = currentRoute == tab.route
                BottomBarTab(
                    tab            = tab,
                    isSelected     = isSelected,
                    onClick        = { onTabSelected(tab) },
                    focusRequester = focusRequesters[index],
                    onDpadLeft     = { if (index > 0) focusRequesters[index - 1].requestFocus() },
                    onDpadRight    = { if (index < tabs.lastIndex) focusRequesters[index + 1].requestFocus() },
                    onSelect       = { onTabSelected(tab) },
                    modifier       = Modifier.weight(1f),
                )
            }
        }
    }
}

@Composable
private fun BottomBarTab(
    tab: HomeTab,
    isSelected: Boolean,
    onClick: () -> Unit,
    focusRequester: FocusRequester,
    onDpadLeft: () -> Unit,
    onDpadRight: () -> Unit,
    onSelect: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Written only by onFocusChanged below; it drives the scale and colour targets.
    var isFocused by remember { mutableStateOf(false) }

    // A tab grows to 105% when it is selected or merely focused, so a D-pad user sees where focus
    // is even on an unselected tab.
    val scale by animateFloatAsState(
        targetValue   = if (isSelected || isFocused) 1.05f else 1.0f,
        animationSpec = spring(stiffness = Spring.StiffnessHigh),
        label         = "tab_scale",
    )

    // The selected tab gets the full accent colour. A focused but unselected tab gets the accent
    // at 70% alpha, and any other tab uses onSurfaceVariant.
    val iconColor  by animateColorAsState(
        targetValue   = if (isSelected) playAccent else if (isFocused) playAccent.copy(alpha = 0.7f) else MaterialTheme.colorScheme.onSurfaceVariant,
        label         = "tab_color",
    )
    // Same rule as the icon, except an idle label is also dimmed to 70% alpha.
    val labelColor by animateColorAsState(
        targetValue   = if (isSelected) playAccent else if (isFocused) playAccent.copy(alpha = 0.7f) else MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.7f),
        label         = "label_color",
    )

    // Paired with indication = null, so a click shows no ripple; the scale and colour animations
    // are the only visual feedback.
    val interactionSource = remember { MutableInteractionSource() }

    Column(
        modifier = modifier
            .scale(scale)
            .focusRequester(focusRequester)
            .onFocusChanged { isFocused = it.isFocused }
            .focusable()
            .onKeyEvent { event ->
                if (event.nativeKeyEvent.action != AndroidKeyEvent.ACTION_DOWN) return@onKeyEvent false
                when (event.nativeKeyEvent.keyCode) {
                    // Center, Enter and the A button all select the tab. onSelect and onClick are
                    // both given onTabSelected(tab) by the caller, so keys and touch behave alike.
                    AndroidKeyEvent.KEYCODE_DPAD_CENTER,
                    AndroidKeyEvent.KEYCODE_ENTER,
                    AndroidKeyEvent.KEYCODE_BUTTON_A        -> { onSelect();    true }
                    AndroidKeyEvent.KEYCODE_DPAD_LEFT       -> { onDpadLeft();  true }
                    AndroidKeyEvent.KEYCODE_DPAD_RIGHT      -> { onDpadRight(); true }
                    else                                    -> false
                }
            }
            .clickable(interactionSource = interactionSource, indication = null, onClick = onClick),
        verticalArrangement   = Arrangement.Center,
        horizontalAlignment   = Alignment.CenterHorizontally,
    ) {
        // The label also serves as the icon's content description, so accessibility services
        // announce the tab name.
        Icon(tab.icon, contentDescription = tab.label, modifier = Modifier.size(22.dp), tint = iconColor)
        Text(tab.label, color = labelColor, style = MaterialTheme.typography.labelSmall)
    }
}

/**
 * Re-invokes [BottomBarTab] with the given arguments, in the order of
 * [BottomBarTabContent]'s fields, under that lambda's composer.
 */
@Suppress("UNCHECKED_CAST")
fun invokeBottomBarTab(
    tab: HomeTab,
    isSelected: Boolean,
    onClick: () -> Unit,
    focusRequester: FocusRequester,
    onDpadLeft: () -> Unit,
    onDpadRight: () -> Unit,
    onSelect: () -> Unit,
    modifier: Modifier,
    changedFlags: Int,
    defaultFlags: Int,
    composer: Composer,
    flags: Int,
): Any? {
    val content: @Composable () -> Unit = {
        BottomBarTab(tab, isSelected, onClick, focusRequester, onDpadLeft, onDpadRight, onSelect, modifier)
    }
    return (content as (Composer, Int) -> Unit)(composer, flags or changedFlags)
}
