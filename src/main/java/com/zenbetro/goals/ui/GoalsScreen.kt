/*
 * Collects three StateFlows of GoalsViewModel and lays them out in one LazyColumn. The list shows
 * a header, a progress card, then the daily and weekly goal cards. Collection pauses while the
 * lifecycle is below STARTED, and any new value recomposes the list. GoalCard draws a single Goal,
 * and days formats the streak counts.
 */
package com.zenbetro.goals.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material3.Card
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.zenbetro.goals.domain.Goal

// ── Goals tab ─────────────────────────────────────────────────────────────────

/**
 * Goals destination: level, XP progress, XP today and streaks, then the daily and weekly goals
 * with their progress, reward and completion.
 */
@Composable
fun GoalsScreen(viewModel: GoalsViewModel = hiltViewModel()) {
    // Called without an initial value, collectAsStateWithLifecycle needs StateFlows, so the first
    // frame already shows their current values.
    val progress by viewModel.userProgress.collectAsStateWithLifecycle()
    val daily by viewModel.dailyGoals.collectAsStateWithLifecycle()
    val weekly by viewModel.weeklyGoals.collectAsStateWithLifecycle()

    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(16.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        item { Text("Goals", style = MaterialTheme.typography.headlineMedium) }
        item {
            Card(modifier = Modifier.fillMaxWidth()) {
                Column(
                    modifier = Modifier.padding(16.dp),
                    verticalArrangement = Arrangement.spacedBy(4.dp)
                ) {
                    Text("Level ${progress.level}", style = MaterialTheme.typography.titleLarge)
                    // The lambda form reads xpProgress when the bar is drawn, so an XP change
                    // redraws the bar without recomposing the whole card.
                    LinearProgressIndicator(
                        progress = { progress.xpProgress },
                        modifier = Modifier.fillMaxWidth()
                    )
                    Text("${progress.totalXp} / ${progress.xpForNextLevel} XP")
                    Text("XP today: ${progress.xpToday}")
                    Text("Streak: ${days(progress.currentStreak)} (best ${days(progress.longestStreak)})")
                }
            }
        }
        item { Text("Daily goals", style = MaterialTheme.typography.titleMedium) }
        // Keys must be unique across the whole LazyColumn, both lists included, and a repeated key
        // throws. Keying by id keeps each card in place when goals are added, removed or
        // reordered.
        items(daily, key = { it.id }) { GoalCard(it) }
        item { Text("Weekly goals", style = MaterialTheme.typography.titleMedium) }
        items(weekly, key = { it.id }) { GoalCard(it) }
    }
}

@Composable
private fun GoalCard(goal: Goal) {
    Card(modifier = Modifier.fillMaxWidth()) {
        Column(
            modifier = Modifier.padding(12.dp),
            verticalArrangement = Arrangement.spacedBy(4.dp)
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // weight(1f) gives the title all the leftover width, which keeps the XP text and
                // the check icon at the end of the row.
                Text(goal.title, style = MaterialTheme.typography.bodyLarge, modifier = Modifier.weight(1f))
                Text("+${goal.xpReward} XP", color = MaterialTheme.colorScheme.primary)
                if (goal.isCompleted) {
                    Icon(
                        Icons.Filled.CheckCircle,
                        contentDescription = "Completed",
                        tint = MaterialTheme.colorScheme.primary,
                        modifier = Modifier.padding(start = 8.dp)
                    )
                }
            }
            if (goal.description.isNotBlank()) {
                Text(
                    goal.description,
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant
                )
            }
            // For example, 3 of 5 gives 0.6, and 7 of 5 clamps to 1.0, so going past the target
            // fills the bar.
            LinearProgressIndicator(
                progress = { (goal.currentValue.toFloat() / goal.targetValue).coerceIn(0f, 1f) },
                modifier = Modifier.fillMaxWidth()
            )
            // A completed goal shows the word instead of the count, whatever currentValue holds.
            Text(
                if (goal.isCompleted) "Completed" else "${goal.currentValue} / ${goal.targetValue}",
                style = MaterialTheme.typography.bodySmall
            )
        }
    }
}

/**
 * Only exactly 1 is singular: 0 gives "0 days" and 2 gives "2 days".
 */
private fun days(n: Int) = if (n == 1) "1 day" else "$n days"
