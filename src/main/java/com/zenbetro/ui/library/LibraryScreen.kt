package com.zenbetro.ui.library

import android.app.Activity
import android.graphics.BitmapFactory
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.Sort
import androidx.compose.material.icons.outlined.Delete
import androidx.compose.material.icons.outlined.EmojiEvents
import androidx.compose.material.icons.outlined.Movie
import androidx.compose.material.icons.outlined.Settings
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import com.zenbetro.core.model.Clip
import com.zenbetro.core.model.RecordingState
import com.zenbetro.ui.theme.playAccent
import java.text.DateFormat
import java.util.Date
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The Clips tab: the recording state with its buttons, the sort order and the saved clips.
 */
@Composable
fun LibraryScreen(
    onClipClick: (Clip) -> Unit,
    onNavigateToSettings: () -> Unit,
    viewModel: LibraryViewModel = hiltViewModel(),
) {
    val clips by viewModel.clips.collectAsState()
    val sortOrder by viewModel.sortOrder.collectAsState()
    val recordingState by viewModel.recordingState.collectAsState()

    // The system consent dialog for screen capture; anything but OK counts as cancelled.
    val captureLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode == Activity.RESULT_OK) viewModel.onScreenCaptureResult(result)
        else viewModel.onScreenCaptureCancelled()
    }

    Column(modifier = Modifier.fillMaxSize().padding(horizontal = 16.dp)) {
        Row(
            modifier          = Modifier.fillMaxWidth().padding(vertical = 8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text("Clips", style = MaterialTheme.typography.headlineSmall, modifier = Modifier.weight(1f))
            SortMenu(sortOrder = sortOrder, onSortOrderSelected = viewModel::setSortOrder)
            IconButton(onClick = onNavigateToSettings) {
                Icon(Icons.Outlined.Settings, contentDescription = "Settings")
            }
        }

        RecordingCard(
            state   = recordingState,
            onStart = { captureLauncher.launch(viewModel.buildScreenCaptureIntent()) },
            onSave  = viewModel::saveClip,
            onStop  = viewModel::stopRecording,
        )

        if (clips.isEmpty()) {
            Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                Text(
                    "No clips yet. Start recording and save a clip.",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
        } else {
            LazyColumn(
                verticalArrangement = Arrangement.spacedBy(8.dp),
                modifier            = Modifier.padding(vertical = 8.dp),
            ) {
                items(clips, key = { it.id }) { clip ->
                    ClipRow(clip = clip, onClick = { onClipClick(clip) }, onDelete = { viewModel.deleteClip(clip) })
                }
            }
        }
    }
}

// ---------------------------------------------------------------------------
// Recording
// ---------------------------------------------------------------------------

@Composable
private fun RecordingCard(
    state: RecordingState,
    onStart: () -> Unit,
    onSave: () -> Unit,
    onStop: () -> Unit,
) {
    Card(modifier = Modifier.fillMaxWidth()) {
        Column(modifier = Modifier.padding(16.dp)) {
            val status = when (state) {
                RecordingState.Idle      -> "Not recording"
                RecordingState.Starting  -> "Starting…"
                is RecordingState.Active -> "Recording · ${state.bufferedSeconds}s buffered"
                RecordingState.Saving    -> "Saving clip…"
                is RecordingState.Error  -> "Error: ${state.message}"
            }
            Text(status, style = MaterialTheme.typography.titleMedium)
            Spacer(Modifier.size(8.dp))
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                when (state) {
                    RecordingState.Idle, is RecordingState.Error -> Button(onClick = onStart) { Text("Start recording") }
                    is RecordingState.Active -> {
                        Button(onClick = onSave) { Text("Save clip") }
                        OutlinedButton(onClick = onStop) { Text("Stop") }
                    }
                    RecordingState.Starting, RecordingState.Saving -> Unit
                }
            }
        }
    }
}

// ---------------------------------------------------------------------------
// Sorting
// ---------------------------------------------------------------------------

private val ClipSortOrder.label: String
    get() = when (this) {
        ClipSortOrder.NEWEST    -> "Newest"
        ClipSortOrder.OLDEST    -> "Oldest"
        ClipSortOrder.GAME_NAME -> "Game name"
        ClipSortOrder.LONGEST   -> "Longest"
    }

@Composable
private fun SortMenu(sortOrder: ClipSortOrder, onSortOrderSelected: (ClipSortOrder) -> Unit) {
    var expanded by remember { mutableStateOf(false) }
    Box {
        IconButton(onClick = { expanded = true }) {
            Icon(Icons.AutoMirrored.Outlined.Sort, contentDescription = "Sort: ${sortOrder.label}")
        }
        DropdownMenu(expanded = expanded, onDismissRequest = { expanded = false }) {
            ClipSortOrder.entries.forEach { order ->
                DropdownMenuItem(
                    text    = { Text(order.label, color = if (order == sortOrder) playAccent else MaterialTheme.colorScheme.onSurface) },
                    onClick = { onSortOrderSelected(order); expanded = false },
                )
            }
        }
    }
}

// ---------------------------------------------------------------------------
// Clip row
// ---------------------------------------------------------------------------

@Composable
private fun ClipRow(clip: Clip, onClick: () -> Unit, onDelete: () -> Unit) {
    Card(modifier = Modifier.fillMaxWidth().clickable(onClick = onClick)) {
        Row(modifier = Modifier.padding(8.dp), verticalAlignment = Alignment.CenterVertically) {
            ClipThumbnail(clip.thumbnailPath)
            Spacer(Modifier.width(12.dp))
            Column(modifier = Modifier.weight(1f)) {
                Text(clip.displayName, style = MaterialTheme.typography.titleMedium)
                Text(
                    "${formatDuration(clip.durationSeconds)} · " +
                        DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(Date(clip.createdAt)),
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
                clip.achievement?.let { achievement ->
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Icon(Icons.Outlined.EmojiEvents, contentDescription = null, tint = playAccent, modifier = Modifier.size(16.dp))
                        Spacer(Modifier.width(4.dp))
                        Text(achievement.title, style = MaterialTheme.typography.bodySmall, color = playAccent)
                    }
                }
            }
            IconButton(onClick = onDelete) {
                Icon(Icons.Outlined.Delete, contentDescription = "Delete ${clip.displayName}")
            }
        }
    }
}

/**
 * The thumbnail is decoded off the main thread; until then, or without one, a placeholder shows.
 */
@Composable
private fun ClipThumbnail(path: String?) {
    val bitmap by produceState<ImageBitmap?>(initialValue = null, path) {
        value = path?.let { withContext(Dispatchers.IO) { BitmapFactory.decodeFile(it)?.asImageBitmap() } }
    }
    val modifier = Modifier.size(width = 96.dp, height = 54.dp)
    val image = bitmap
    if (image != null) {
        Image(image, contentDescription = null, contentScale = ContentScale.Crop, modifier = modifier)
    } else {
        Box(modifier.background(MaterialTheme.colorScheme.surfaceVariant), contentAlignment = Alignment.Center) {
            Icon(Icons.Outlined.Movie, contentDescription = null, tint = MaterialTheme.colorScheme.onSurfaceVariant)
        }
    }
}

/**
 * Whole seconds as m:ss, e.g. 75 gives "1:15".
 */
internal fun formatDuration(seconds: Int): String = "%d:%02d".format(seconds / 60, seconds % 60)
