/*
 * Holds one bottom-bar tab's arguments as a function of a Composer and an Int, so the tab can be
 * drawn later by passing them, together with the call-time composer and flags, to
 * invokeBottomBarTab.
 */
package com.zenbetro.ui.navigation

import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester

class BottomBarTabContent(
    val tab: HomeTab,
    val isSelected: Boolean,
    val onClick: () -> Unit,
    val focusRequester: FocusRequester,
    val onDpadLeft: () -> Unit,
    val onDpadRight: () -> Unit,
    val onSelect: () -> Unit,
    val modifier: Modifier,
    val changedFlags: Int,
    val defaultFlags: Int
) : Function2<Composer, Int, Any?> {
    /**
     * Each call passes changedFlags and defaultFlags exactly as stored, next to the flags given at
     * call time, and returns whatever invokeBottomBarTab returns.
     */
    override fun invoke(composer: Composer, flags: Int): Any? {
        // Arguments are passed by position, so this order must match invokeBottomBarTab's
        // parameters.
        return invokeBottomBarTab(tab, isSelected, onClick, focusRequester, onDpadLeft, onDpadRight, onSelect, modifier, changedFlags, defaultFlags, composer, flags)
    }
}
