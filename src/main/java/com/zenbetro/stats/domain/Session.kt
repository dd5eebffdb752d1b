/*
 * Holds one play session, together with the game title and system copied alongside it, and derives
 * display text from it. The duration text defers to Game.formatPlaytime, the date is startTime
 * shown in the device's default zone, and the emulator label maps known package names to readable
 * names.
 */
package com.zenbetro.stats.domain

import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter

data class Session(
    val id: Long = 0,
    val gameId: Long,
    val gameTitle: String = "",
    val gameSystem: String = "",
    val startTime: Long,
    val endTime: Long? = null,
    val durationMinutes: Int = 0,
    val emulatorPackage: String,
    val deviceName: String,
    val isActive: Boolean = false
) {
    /**
     * Computed on every read, so it reflects whatever durationMinutes the instance holds, which is
     * 0 when that field is not supplied.
     */
    val formattedDuration: String
        get() = Game.formatPlaytime(durationMinutes.toLong())

    /**
     * A new formatter is built on each access; with an English locale, startTime 0 shows as "Jan
     * 1, 1970" in UTC and as "Dec 31, 1969" in zones west of UTC.
     */
    val formattedDate: String
        get() = DateTimeFormatter.ofPattern("MMM d, yyyy")
            .withZone(ZoneId.systemDefault())
            .format(Instant.ofEpochMilli(startTime))

    companion object {
        // Map package names back to display names
        private val EMULATOR_DISPLAY_NAMES = mapOf(
            "org.retroarch" to "RetroArch",
            "org.retroarch.aarch64" to "RetroArch",
            "com.retroarch" to "RetroArch",
            "com.retroarch.aarch64" to "RetroArch",
            "org.dolphinemu.dolphinemu" to "Dolphin",
            "org.ppsspp.ppsspp" to "PPSSPP",
            "xyz.aethersx2.android" to "AetherSX2",
            "xyz.nethersx2.android" to "NetherSX2",
            "com.github.stenzek.duckstation" to "DuckStation",
            "org.citra.emu" to "Citra",
            "org.yuzu.yuzu_emu" to "Yuzu",
            "com.dsemu.drastic" to "DraStic"
        )
    }

    fun getEmulatorDisplayName(): String {
        // Several package variants map to the same label, and any unmapped package is returned
        // unchanged as its own display name.
        return EMULATOR_DISPLAY_NAMES[emulatorPackage] ?: emulatorPackage
    }
}
