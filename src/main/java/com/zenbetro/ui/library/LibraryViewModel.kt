/*
 * Backs the clip library screen with the repository's clips sorted by a chosen order, the
 * recording service's state, and actions that start, save or stop recording and delete clips.
 * Changing the sort order re-sorts the list, because the order flow is combined with the
 * repository flow. The order is loaded once from preferences at creation and written back on each
 * change. Starting capture takes two steps: the screen launches the intent from
 * buildScreenCaptureIntent, then hands its result to onScreenCaptureResult.
 */
package com.zenbetro.ui.library

import android.content.Context
import android.content.Intent
import android.media.projection.MediaProjectionManager
import androidx.activity.result.ActivityResult
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.zenbetro.core.model.Clip
import com.zenbetro.core.model.RecordingState
import com.zenbetro.core.preferences.AppPreferences
import com.zenbetro.recording.RecordingService
import com.zenbetro.storage.ClipRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

@HiltViewModel
class LibraryViewModel @Inject constructor(
    @ApplicationContext private val context: Context,
    private val clipRepository: ClipRepository,
    private val preferences: AppPreferences,
) : ViewModel() {

    private val _sortOrder = MutableStateFlow(ClipSortOrder.NEWEST)
    val sortOrder: StateFlow<ClipSortOrder> = _sortOrder.asStateFlow()

    val clips: StateFlow<List<Clip>> = combine(
        clipRepository.clips,
        _sortOrder,
    ) { clips, order ->
        when (order) {
            ClipSortOrder.NEWEST -> clips.sortedByDescending { it.createdAt }
            ClipSortOrder.OLDEST -> clips.sortedBy { it.createdAt }
            ClipSortOrder.GAME_NAME -> clips.sortedBy { it.gameName?.lowercase() ?: "\uFFFF" }
            ClipSortOrder.LONGEST -> clips.sortedByDescending { it.durationSeconds }
        }
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())

    val recordingState: StateFlow<RecordingState> = RecordingService.recordingState
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), RecordingState.Idle)

    // Restore the saved sort order, falling back to NEWEST if it is unknown
    init {
        viewModelScope.launch {
            // first() reads a single value, so later preference changes are not followed here.
            val saved = preferences.clipSortOrder.first()
            // valueOf throws on a name that matches no constant, and runCatching turns that into
            // NEWEST.
            _sortOrder.value = runCatching { ClipSortOrder.valueOf(saved) }.getOrDefault(ClipSortOrder.NEWEST)
        }
    }

    fun setSortOrder(order: ClipSortOrder) {
        _sortOrder.value = order
        // Stored by enum name so the init block can map it back with valueOf.
        viewModelScope.launch { preferences.setClipSortOrder(order.name) }
    }

    fun buildScreenCaptureIntent(): Intent {
        val mpm = context.getSystemService(Context.MEDIA_PROJECTION_SERVICE) as MediaProjectionManager
        return mpm.createScreenCaptureIntent()
    }

    fun onScreenCaptureResult(result: ActivityResult) {
        // Without a data Intent the service is not started.
        val data = result.data ?: return
        val intent = RecordingService.buildStartIntent(context, result.resultCode, data, "library_start_button")
        context.startForegroundService(intent)
    }

    fun onScreenCaptureCancelled() { /* no-op */ }

    fun saveClip() {
        context.startService(RecordingService.buildSaveIntent(context, "library_save_button"))
    }

    fun stopRecording() {
        context.startService(RecordingService.buildStopIntent(context, "library_stop_button"))
    }

    fun deleteClip(clip: Clip) {
        viewModelScope.launch {
            clipRepository.deleteClip(clip)
        }
    }
}
