package com.zenbetro.stats.data

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * lastPlayed and addedAt have no defaults and must always be supplied.
 */
@Entity(tableName = "games")
data class GameEntity(
    @PrimaryKey(autoGenerate = true)
    val id: Long = 0,
    
    val title: String,
    val system: String, // e.g., "NES", "SNES", "PS1", "N64"
    val romPath: String? = null, // Path to ROM file
    val boxArtUri: String? = null, // Local file URI for custom cover art
    val lastPlayed: Long,
    val totalPlaytimeMinutes: Long = 0,
    val sessionCount: Int = 0,
    val achievementsUnlocked: Int = 0,
    val isFavorite: Boolean = false,
    val addedAt: Long
)
