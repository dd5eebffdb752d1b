/*
 * Closed set of recording states, so a when over them can be exhaustive.
 */
package com.zenbetro.core.model

sealed interface RecordingState {
    data object Idle : RecordingState
    data object Starting : RecordingState
    /**
     * Only state that carries the number of seconds buffered.
     */
    data class Active(val bufferedSeconds: Int) : RecordingState
    data object Saving : RecordingState
    data class Error(val message: String) : RecordingState
}
