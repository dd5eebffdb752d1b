/*
 * Sealed states for a RetroAchievements login attempt, carrying an error message.
 */
package com.zenbetro.ui.settings

sealed interface RALoginState {
    data object Idle : RALoginState
    data object Loading : RALoginState
    data object Success : RALoginState
    data class Error(val message: String) : RALoginState
}
