/*
 * Trim UI phases; Editing holds the chosen millisecond range.
 */
package com.zenbetro.ui.player

sealed interface TrimState {
    data object Normal : TrimState
    data class Editing(val startMs: Long, val endMs: Long) : TrimState
    data object Saving : TrimState
}
