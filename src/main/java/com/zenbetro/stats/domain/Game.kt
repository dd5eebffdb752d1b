/*
 * Models one tracked game's stored stats and derives display text from them. formattedPlaytime
 * turns the minute total into a short hours-and-minutes string through the shared formatPlaytime.
 * systemDisplayName maps the system key through a lowercase lookup table and falls back to the key
 * as stored. Both values are recomputed on each read from the immutable fields.
 */
package com.zenbetro.stats.domain

/**
 * Represents a game tracked by ZenbeTro
 */
data class Game(
    val id: Long = 0,
    val title: String,
    val system: String,
    val romPath: String? = null,
    val boxArtUri: String? = null,
    val lastPlayed: Long,
    val totalPlaytimeMinutes: Long = 0,
    val sessionCount: Int = 0,
    val achievementsUnlocked: Int = 0,
    val isFavorite: Boolean = false,
    val addedAt: Long
) {
    /** Formatted playtime for display */
    val formattedPlaytime: String
        get() = formatPlaytime(totalPlaytimeMinutes)

    /** Get the display name for this game's system */
    val systemDisplayName: String
        get() = SYSTEM_DISPLAY_NAMES[system.lowercase()] ?: system

    companion object {
        /** Minutes as "2h 5m", "2h" or "45m", as every playtime is shown. */
        fun formatPlaytime(totalMinutes: Long): String {
            // Integer division and remainder split the total: 125 gives hours 2 and minutes 5, so
            // "2h 5m"; 120 gives "2h"; 0 gives "0m".
            val hours = totalMinutes / 60
            val minutes = totalMinutes % 60
            return when {
                hours > 0 && minutes > 0 -> "${hours}h ${minutes}m"
                hours > 0 -> "${hours}h"
                else -> "${minutes}m"
            }
        }

        /**
         * Keys are all lowercase because systemDisplayName lowercases the system before lookup, so
         * "GBA" and "gba" both read "Game Boy Advance".
         */
        val SYSTEM_DISPLAY_NAMES = mapOf(
            "gba" to "Game Boy Advance",
            "ps2" to "PlayStation 2",
            "snes" to "Super Nintendo",
            "gamecube" to "GameCube",
            "nds" to "Nintendo DS",
            "psp" to "PlayStation Portable",
            "n64" to "Nintendo 64",
            "ps1" to "PlayStation",
            "gbc" to "Game Boy Color",
            "gb" to "Game Boy",
            "genesis" to "Sega Genesis",
            "nes" to "NES",
            "3ds" to "Nintendo 3DS",
            "wii" to "Nintendo Wii",
            "switch" to "Nintendo Switch",
            "saturn" to "Sega Saturn",
            "dreamcast" to "Dreamcast",
            "megadrive" to "Mega Drive",
            "mastersystem" to "Master System"
        )
    }
}
