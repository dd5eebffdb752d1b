/*
 * Renders the Stats tab as one scrolling list built from the view model's stats snapshot. Totals
 * and this week's figures sit in two cards of label and value rows. Three game lists follow, each
 * with a heading, a placeholder when empty, and one card per game. StatRow and GameRow are the
 * shared row layouts, and every section recomposes from the same snapshot.
 */
package com.zenbetro.stats.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.zenbetro.stats.domain.Game

// ── Stats tab ─────────────────────────────────────────────────────────────────

/**
 * Stats destination: totals, this week's figures, and the most played, recent and all games from
 * the StatsViewModel snapshot.
 */
@Composable
fun StatsScreen(viewModel: StatsViewModel = hiltViewModel()) {
    // Collection pauses while the screen is below the started state, and each new snapshot
    // triggers recomposition.
    val stats by viewModel.stats.collectAsStateWithLifecycle()

    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(16.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        // Each heading and card is its own lazy item, so they scroll together with the game rows.
        item { Text("Stats", style = MaterialTheme.typography.headlineMedium) }
        item {
            Card(modifier = Modifier.fillMaxWidth()) {
                Column(modifier = Modifier.padding(16.dp)) {
                    // totalPlaytimeMinutes goes to formatPlaytime as it is, while playtimeThisWeek
                    // below needs toLong, so the two fields have different types.
                    StatRow("Total playtime", Game.formatPlaytime(stats.totalPlaytimeMinutes))
                    StatRow("Games", stats.totalGames.toString())
                    StatRow("Sessions", stats.totalSessions.toString())
                    StatRow("Systems", stats.uniqueSystems.toString())
                }
            }
        }
        item { Text("This week", style = MaterialTheme.typography.titleMedium) }
        item {
            Card(modifier = Modifier.fillMaxWidth()) {
                Column(modifier = Modifier.padding(16.dp)) {
                    StatRow("Sessions", stats.sessionsThisWeek.toString())
                    StatRow("Playtime", Game.formatPlaytime(stats.playtimeThisWeek.toLong()))
                }
            }
        }
        item { Text("Most played", style = MaterialTheme.typography.titleMedium) }
        // The placeholder appears only for an empty list; a non-empty list shows just its rows.
        if (stats.mostPlayedGames.isEmpty()) item { Text("No games yet") }
        // Keys carry a section prefix because one game can appear in several lists, and LazyColumn
        // keys must be unique across the whole list. For example, game 7 gets the keys most-7,
        // recent-7 and all-7.
        items(stats.mostPlayedGames, key = { "most-${it.id}" }) { GameRow(it) }
        item { Text("Recently played", style = MaterialTheme.typography.titleMedium) }
        if (stats.recentGames.isEmpty()) item { Text("No games yet") }
        items(stats.recentGames, key = { "recent-${it.id}" }) { GameRow(it) }
        item { Text("All games", style = MaterialTheme.typography.titleMedium) }
        if (stats.allGames.isEmpty()) item { Text("No games yet") }
        items(stats.allGames, key = { "all-${it.id}" }) { GameRow(it) }
    }
}

@Composable
private fun StatRow(label: String, value: String) {
    // SpaceBetween puts the label at the left edge and the value at the right.
    Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
        Text(label)
        Text(value, style = MaterialTheme.typography.titleSmall)
    }
}

@Composable
private fun GameRow(game: Game) {
    Card(modifier = Modifier.fillMaxWidth()) {
        Row(
            modifier = Modifier.fillMaxWidth().padding(12.dp),
            horizontalArrangement = Arrangement.SpaceBetween
        ) {
            // weight(1f) gives the title column all the width left after the playtime text, so a
            // long title wraps instead of pushing the playtime off the row.
            Column(modifier = Modifier.weight(1f)) {
                Text(game.title, style = MaterialTheme.typography.bodyLarge)
                Text(
                    game.systemDisplayName,
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant
                )
            }
            Text(game.formattedPlaytime)
        }
    }
}
