/*
 * Loads one clip by id and runs a trim workflow over it as a TrimState machine: Normal, then
 * Editing with a millisecond range, then Saving while the repository trims on the IO dispatcher. A
 * successful trim reloads the clip, returns to Normal and increments playerVersion; a failed one
 * restores the range and posts an error message that stays until cleared. enterTrimMode, applyTrim
 * and deleteClip do nothing until a clip has loaded.
 */
package com.zenbetro.ui.player

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.zenbetro.core.model.Clip
import com.zenbetro.storage.ClipRepository
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class ClipPlayerViewModel @Inject constructor(
    private val clipRepository: ClipRepository,
) : ViewModel() {
    private val _clip = MutableStateFlow<Clip?>(null)
    val clip: StateFlow<Clip?> = _clip.asStateFlow()

    private val _trimState = MutableStateFlow<TrimState>(TrimState.Normal)
    val trimState: StateFlow<TrimState> = _trimState.asStateFlow()

    private val _playerVersion = MutableStateFlow(0)
    val playerVersion: StateFlow<Int> = _playerVersion.asStateFlow()

    private val _trimError = MutableStateFlow<String?>(null)
    val trimError: StateFlow<String?> = _trimError.asStateFlow()

    fun loadClip(clipId: Long) {
        viewModelScope.launch {
            _clip.value = clipRepository.getClipById(clipId)
        }
    }

    fun enterTrimMode() {
        val c = _clip.value ?: return
        // Starts with the full length, so a 12-second clip yields Editing(0, 12000).
        _trimState.value = TrimState.Editing(0L, c.durationSeconds * 1000L)
    }

    fun updateTrimRange(startMs: Long, endMs: Long) {
        _trimState.value = TrimState.Editing(startMs, endMs)
    }

    fun cancelTrim() { _trimState.value = TrimState.Normal }

    fun applyTrim() {
        val currentClip = _clip.value ?: return
        // Only an Editing state can be applied, so a second call made while Saving returns here
        // instead of trimming twice.
        val editing = _trimState.value as? TrimState.Editing ?: return
        _trimState.value = TrimState.Saving
        viewModelScope.launch(Dispatchers.IO) {
            val success = clipRepository.trimClip(currentClip, editing.startMs, editing.endMs)
            if (success) {
                _clip.value = clipRepository.getClipById(currentClip.id)
                withContext(Dispatchers.Main) {
                    _trimState.value = TrimState.Normal
                    // Changes on every successful trim, giving observers a new value even when the
                    // reloaded clip compares equal.
                    _playerVersion.value++
                }
            } else {
                withContext(Dispatchers.Main) {
                    // Restores the submitted range so a retry needs no new selection.
                    _trimState.value = TrimState.Editing(editing.startMs, editing.endMs)
                    _trimError.value = "Trim failed. Please try again."
                }
            }
        }
    }

    fun clearTrimError() { _trimError.value = null }

    fun deleteClip(onDeleted: () -> Unit) {
        val c = _clip.value ?: return
        viewModelScope.launch {
            clipRepository.deleteClip(c)
            // Runs only after deleteClip returns, on the main thread that viewModelScope uses.
            onDeleted()
        }
    }
}
