package com.zenbetro.ui.player

import android.widget.MediaController
import android.widget.VideoView
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.ArrowBack
import androidx.compose.material.icons.outlined.ContentCut
import androidx.compose.material.icons.outlined.Delete
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.RangeSlider
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.hilt.navigation.compose.hiltViewModel
import com.zenbetro.core.model.Clip
import com.zenbetro.ui.library.formatDuration

/**
 * Plays one clip, trims it to a chosen range, or deletes it.
 */
@Composable
fun ClipPlayerScreen(
    clipId: Long,
    onBack: () -> Unit,
    viewModel: ClipPlayerViewModel = hiltViewModel(),
) {
    LaunchedEffect(clipId) { viewModel.loadClip(clipId) }

    val clip by viewModel.clip.collectAsState()
    val trimState by viewModel.trimState.collectAsState()
    val playerVersion by viewModel.playerVersion.collectAsState()
    val trimError by viewModel.trimError.collectAsState()

    Column(modifier = Modifier.fillMaxSize().padding(horizontal = 16.dp)) {
        Row(
            modifier          = Modifier.fillMaxWidth().padding(vertical = 8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            IconButton(onClick = onBack) {
                Icon(Icons.AutoMirrored.Outlined.ArrowBack, contentDescription = "Back")
            }
            Text(clip?.displayName ?: "", style = MaterialTheme.typography.titleLarge, modifier = Modifier.weight(1f))
            if (clip != null && trimState == TrimState.Normal) {
                IconButton(onClick = viewModel::enterTrimMode) {
                    Icon(Icons.Outlined.ContentCut, contentDescription = "Trim")
                }
                IconButton(onClick = { viewModel.deleteClip(onBack) }) {
                    Icon(Icons.Outlined.Delete, contentDescription = "Delete")
                }
            }
        }

        val current = clip
        if (current == null) {
            Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) { CircularProgressIndicator() }
        } else {
            // A new playerVersion means the file was rewritten, so the old player is dropped.
            key(playerVersion) { VideoPlayer(current.filePath) }

            when (val state = trimState) {
                TrimState.Normal     -> Text(formatDuration(current.durationSeconds), modifier = Modifier.padding(top = 8.dp))
                is TrimState.Editing -> TrimPanel(
                    clip     = current,
                    state    = state,
                    onChange = viewModel::updateTrimRange,
                    onApply  = viewModel::applyTrim,
                    onCancel = viewModel::cancelTrim,
                )
                TrimState.Saving     -> Row(
                    modifier          = Modifier.padding(top = 16.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    CircularProgressIndicator(modifier = Modifier.size(24.dp))
                    Text("Saving trimmed clip…", modifier = Modifier.padding(start = 12.dp))
                }
            }
        }
    }

    trimError?.let { message ->
        AlertDialog(
            onDismissRequest = viewModel::clearTrimError,
            confirmButton    = { TextButton(onClick = viewModel::clearTrimError) { Text("OK") } },
            text             = { Text(message) },
        )
    }
}

// ---------------------------------------------------------------------------
// Player
// ---------------------------------------------------------------------------

@Composable
private fun VideoPlayer(filePath: String) {
    AndroidView(
        factory = { context ->
            VideoView(context).apply {
                setMediaController(MediaController(context))
                setVideoPath(filePath)
                setOnPreparedListener { start() }
            }
        },
        onRelease = { it.stopPlayback() },
        modifier  = Modifier.fillMaxWidth().aspectRatio(16f / 9f),
    )
}

// ---------------------------------------------------------------------------
// Trim
// ---------------------------------------------------------------------------

@Composable
private fun TrimPanel(
    clip: Clip,
    state: TrimState.Editing,
    onChange: (Long, Long) -> Unit,
    onApply: () -> Unit,
    onCancel: () -> Unit,
) {
    Column(modifier = Modifier.padding(top = 16.dp)) {
        Text(
            "Keep ${formatDuration((state.startMs / 1000).toInt())} – ${formatDuration((state.endMs / 1000).toInt())}",
            style = MaterialTheme.typography.titleMedium,
        )
        RangeSlider(
            value         = state.startMs.toFloat()..state.endMs.toFloat(),
            onValueChange = { range -> onChange(range.start.toLong(), range.endInclusive.toLong()) },
            valueRange    = 0f..(clip.durationSeconds * 1000f),
        )
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            OutlinedButton(onClick = onCancel) { Text("Cancel") }
            Button(onClick = onApply) { Text("Apply trim") }
        }
    }
}
