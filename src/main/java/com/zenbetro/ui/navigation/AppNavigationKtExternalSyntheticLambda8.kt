package com.zenbetro.ui.navigation

import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester

/**
 * Holds one tab's state, callbacks and flags so they can be passed on together when invoked.
 */
class AppNavigationKtExternalSyntheticLambda8(
    val tab: HomeTab,
    val selected: Boolean,
    val onClick: () -> Unit,
    val focusRequester: FocusRequester,
    val onSecondAction: () -> Unit,
    val onThirdAction: () -> Unit,
    val onFourthAction: () -> Unit,
    val modifier: Modifier,
    val changedFlags: Int,
    val defaultFlags: Int
) : Function2<Composer, Int, Any?> {
    override fun invoke(composer: Composer, flags: Int): Any? {
        // Arguments are passed by position, so this order must match appNavigationLambda's
        // parameters.
        return appNavigationLambda(tab, selected, onClick, focusRequester, onSecondAction, onThirdAction, onFourthAction, modifier, changedFlags, defaultFlags, composer, flags)
    }
}
