package com.zenbetro.ui.settings

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.ArrowBack
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.LifecycleResumeEffect
import com.zenbetro.input.VolumeShortcutAccessibilityManager
import com.zenbetro.ui.onboarding.folderLabel
import com.zenbetro.ui.theme.playAccent

/** The replay buffer lengths offered, in seconds. */
private val BUFFER_CHOICES = listOf(15, 30, 60, 120)

/**
 * Recording, clip folder, achievements, monitoring and volume-shortcut settings.
 */
@Composable
fun SettingsScreen(
    onBack: () -> Unit,
    viewModel: SettingsViewModel = hiltViewModel(),
) {
    val context = LocalContext.current
    val audioCaptureEnabled by viewModel.audioCaptureEnabled.collectAsState()
    val clipFolderUri by viewModel.clipFolderUri.collectAsState()
    val bufferDurationSeconds by viewModel.bufferDurationSeconds.collectAsState()
    val retroAchievementsEnabled by viewModel.retroAchievementsEnabled.collectAsState()
    val monitoringEnabled by viewModel.monitoringEnabled.collectAsState()
    val raUsername by viewModel.raUsername.collectAsState()
    val raLoginState by viewModel.raLoginState.collectAsState()

    val folderLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.OpenDocumentTree()
    ) { uri -> if (uri != null) viewModel.setClipFolderUri(uri.toString()) }

    // Re-read on every resume, since the shortcut is switched on in the system settings.
    var shortcutEnabled by rememberSaveable { mutableStateOf(false) }
    LifecycleResumeEffect(Unit) {
        shortcutEnabled = VolumeShortcutAccessibilityManager.isServiceEnabled(context)
        onPauseOrDispose { }
    }

    Column(
        modifier            = Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(horizontal = 16.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        Row(modifier = Modifier.padding(vertical = 8.dp), verticalAlignment = Alignment.CenterVertically) {
            IconButton(onClick = onBack) {
                Icon(Icons.AutoMirrored.Outlined.ArrowBack, contentDescription = "Back")
            }
            Text("Settings", style = MaterialTheme.typography.headlineSmall)
        }

        // ---- Recording ----
        SectionTitle("Recording")
        SwitchRow("Record game audio", audioCaptureEnabled, viewModel::setAudioCaptureEnabled)
        Text("Replay length")
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            BUFFER_CHOICES.forEach { seconds ->
                FilterChip(
                    selected = seconds == bufferDurationSeconds,
                    onClick  = { viewModel.setBufferDurationSeconds(seconds) },
                    label    = { Text("${seconds}s") },
                )
            }
        }
        Text("Clip folder: ${clipFolderUri?.let(::folderLabel) ?: "Movies (default)"}")
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            OutlinedButton(onClick = { folderLauncher.launch(null) }) { Text("Choose folder") }
            if (clipFolderUri != null) {
                OutlinedButton(onClick = { viewModel.setClipFolderUri(null) }) { Text("Use default") }
            }
        }

        // ---- Volume-key shortcut ----
        SectionTitle("Volume-key shortcut")
        Text(
            if (shortcutEnabled) "On: hold both volume keys for 1 second to save a clip"
            else "Off: turn it on in the accessibility settings",
        )
        OutlinedButton(onClick = { VolumeShortcutAccessibilityManager.openAccessibilitySettings(context) }) {
            Text("Open accessibility settings")
        }

        // ---- Play time ----
        SectionTitle("Play time")
        SwitchRow("Track emulator play time", monitoringEnabled, viewModel::setMonitoringEnabled)

        // ---- RetroAchievements ----
        SectionTitle("RetroAchievements")
        SwitchRow("Save a clip when an achievement unlocks", retroAchievementsEnabled, viewModel::setRetroAchievementsEnabled)
        val signedInAs = raUsername
        if (signedInAs != null) {
            Text("Signed in as $signedInAs")
            OutlinedButton(onClick = { viewModel.logoutRA(); viewModel.resetLoginState() }) { Text("Sign out") }
        } else {
            RASignIn(onSignIn = viewModel::loginRA)
        }
        when (val state = raLoginState) {
            RALoginState.Idle     -> Unit
            RALoginState.Loading  -> Text("Signing in…")
            RALoginState.Success  -> Text("Signed in", color = playAccent)
            is RALoginState.Error -> Text(state.message, color = MaterialTheme.colorScheme.error)
        }
    }
}

@Composable
private fun SectionTitle(text: String) {
    Text(text, style = MaterialTheme.typography.titleMedium, color = playAccent, modifier = Modifier.padding(top = 16.dp))
}

@Composable
private fun SwitchRow(text: String, checked: Boolean, onCheckedChange: (Boolean) -> Unit) {
    Row(
        modifier          = Modifier.fillMaxWidth().toggleable(value = checked, role = Role.Switch, onValueChange = onCheckedChange),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(text, modifier = Modifier.weight(1f).padding(end = 8.dp))
        Switch(checked = checked, onCheckedChange = null)
    }
}

@Composable
private fun RASignIn(onSignIn: (String, String) -> Unit) {
    var username by rememberSaveable { mutableStateOf("") }
    var apiKey by rememberSaveable { mutableStateOf("") }
    RACredentialFields(username, { username = it }, apiKey, { apiKey = it })
    OutlinedButton(onClick = { onSignIn(username.trim(), apiKey.trim()) }) { Text("Sign in") }
}

/** The achievements username and web API key fields, shared with onboarding's sign-in. */
@Composable
internal fun RACredentialFields(
    username: String,
    onUsernameChange: (String) -> Unit,
    apiKey: String,
    onApiKeyChange: (String) -> Unit,
) {
    OutlinedTextField(
        value         = username,
        onValueChange = onUsernameChange,
        label         = { Text("Username") },
        singleLine    = true,
        modifier      = Modifier.fillMaxWidth(),
    )
    OutlinedTextField(
        value                = apiKey,
        onValueChange        = onApiKeyChange,
        label                = { Text("Web API key") },
        singleLine           = true,
        visualTransformation = PasswordVisualTransformation(),
        keyboardOptions      = KeyboardOptions(keyboardType = KeyboardType.Password),
        modifier             = Modifier.fillMaxWidth(),
    )
}
