/*
 * Holds a fixed, in-memory catalogue of Android emulator apps, each pairing an app package name
 * with a display label and a default system key. The catalogue sits in a private list inside the
 * companion object, so callers reach it only through two read paths: the supportedPackages set for
 * membership tests and getEmulatorByPackage for a full record. Nothing changes the list after it
 * is built, so both paths always see the same entries and need no call order. Several packages
 * share one display label, such as the five RetroArch builds, so the label cannot serve as a key
 * in place of the package.
 */
package com.zenbetro.stats.domain

/**
 * Information about a supported emulator
 */
data class EmulatorInfo(
    val packageName: String,
    val displayName: String,
    val defaultSystem: String
) {
    /**
     * The list is the sole source for both lookups below. Every packageName in it is distinct, so
     * the derived set has as many elements as the list has entries, and a package lookup can match
     * at most one record. Every defaultSystem value except "multi" is also a key of
     * Game.SYSTEM_DISPLAY_NAMES, so a Game whose system is "multi" gets the raw key back from
     * systemDisplayName. supportedPackages has a custom getter, so it maps the list and builds a
     * fresh set on every read rather than keeping one.
     */
    companion object {
        /** All supported emulators and their package names */
        private val EMULATORS = listOf(
            // RetroArch (multi-system)
            EmulatorInfo(
                packageName = "org.retroarch",
                displayName = "RetroArch",
                defaultSystem = "multi"
            ),
            EmulatorInfo(
                packageName = "com.retroarch",
                displayName = "RetroArch",
                defaultSystem = "multi"
            ),
            EmulatorInfo(
                packageName = "com.retroarch.aarch64",
                displayName = "RetroArch",
                defaultSystem = "multi"
            ),
            EmulatorInfo(
                packageName = "com.retroarch.ra32",
                displayName = "RetroArch",
                defaultSystem = "multi"
            ),
            EmulatorInfo(
                packageName = "org.libretro.retroarch",
                displayName = "RetroArch",
                defaultSystem = "multi"
            ),

            // GameCube
            EmulatorInfo(
                packageName = "org.dolphinemu.dolphinemu",
                displayName = "Dolphin",
                defaultSystem = "gamecube"
            ),
            EmulatorInfo(
                packageName = "org.dolphinemu.dolphinemu.debug",
                displayName = "Dolphin",
                defaultSystem = "gamecube"
            ),
            EmulatorInfo(
                packageName = "org.mm.jr",
                displayName = "Dolphin MMJR",
                defaultSystem = "gamecube"
            ),

            // PlayStation Portable
            EmulatorInfo(
                packageName = "org.ppsspp.ppsspp",
                displayName = "PPSSPP",
                defaultSystem = "psp"
            ),
            EmulatorInfo(
                packageName = "org.ppsspp.ppssppgold",
                displayName = "PPSSPP Gold",
                defaultSystem = "psp"
            ),

            // PlayStation 2
            EmulatorInfo(
                packageName = "xyz.aethersx2.android",
                displayName = "AetherSX2",
                defaultSystem = "ps2"
            ),
            EmulatorInfo(
                packageName = "xyz.aethersx2.android.debug",
                displayName = "AetherSX2",
                defaultSystem = "ps2"
            ),
            EmulatorInfo(
                packageName = "net.nethersx2.android",
                displayName = "NetherSX2",
                defaultSystem = "ps2"
            ),

            // PlayStation
            EmulatorInfo(
                packageName = "com.github.stenzek.duckstation",
                displayName = "DuckStation",
                defaultSystem = "ps1"
            ),

            // 3DS
            EmulatorInfo(
                packageName = "org.citra.emu",
                displayName = "Citra",
                defaultSystem = "3ds"
            ),
            EmulatorInfo(
                packageName = "org.citra.citra_emu",
                displayName = "Citra",
                defaultSystem = "3ds"
            ),

            // Nintendo Switch
            EmulatorInfo(
                packageName = "org.yuzu.yuzu_emu",
                displayName = "Yuzu",
                defaultSystem = "switch"
            ),
            EmulatorInfo(
                packageName = "org.ryujinx.android",
                displayName = "Ryujinx",
                defaultSystem = "switch"
            ),

            // Nintendo DS
            EmulatorInfo(
                packageName = "com.dsemu.drastic",
                displayName = "DraStic",
                defaultSystem = "nds"
            ),
            EmulatorInfo(
                packageName = "me.magnum.melonds",
                displayName = "melonDS",
                defaultSystem = "nds"
            ),

            EmulatorInfo(
                packageName = "com.explusalpha.GbaEmu",
                displayName = "GBA.emu",
                defaultSystem = "gba"
            ),
            EmulatorInfo(
                packageName = "com.explusalpha.GbcEmu",
                displayName = "GBC.emu",
                defaultSystem = "gbc"
            ),
            EmulatorInfo(
                packageName = "com.explusalpha.NesEmu",
                displayName = "NES.emu",
                defaultSystem = "nes"
            ),
            EmulatorInfo(
                packageName = "com.explusalpha.Snes9xPlus",
                displayName = "Snes9x EX+",
                defaultSystem = "snes"
            ),
            EmulatorInfo(
                packageName = "com.explusalpha.MdEmu",
                displayName = "MD.emu",
                defaultSystem = "genesis"
            ),

            // GBA / GBC
            EmulatorInfo(
                packageName = "com.fms.emu",
                displayName = "Pizza Boy GBA",
                defaultSystem = "gba"
            ),
            EmulatorInfo(
                packageName = "it.dbtecno.pizzaboygba",
                displayName = "Pizza Boy GBA",
                defaultSystem = "gba"
            ),
            EmulatorInfo(
                packageName = "it.dbtecno.pizzaboygbc",
                displayName = "Pizza Boy GBC",
                defaultSystem = "gbc"
            ),
            EmulatorInfo(
                packageName = "com.fastemulator.gba",
                displayName = "My Boy!",
                defaultSystem = "gba"
            ),

            // GBC
            EmulatorInfo(
                packageName = "com.fastemulator.gbc",
                displayName = "My OldBoy!",
                defaultSystem = "gbc"
            ),

            // Lemuroid
            EmulatorInfo(
                packageName = "com.swordfish.lemuroid",
                displayName = "Lemuroid",
                defaultSystem = "multi"
            )
        )

        /** Set of all supported emulator package names for quick lookup */
        val supportedPackages: Set<String>
            get() = EMULATORS.map { it.packageName }.toSet()

        /** Get emulator info by package name */
        fun getEmulatorByPackage(pkg: String): EmulatorInfo? {
            // Scans the list in order and compares strings exactly, with case sensitivity, so
            // "org.PPSSPP.ppsspp" finds nothing; pkg is not trimmed or normalised. Because package
            // names are unique, the first match is the only match. Returns null when no entry
            // matches, so callers must handle null before reading displayName or defaultSystem.
            // The cost of this scan grows with the length of the list. By contrast, a contains
            // check on supportedPackages first rebuilds the set and then uses a hash lookup.
            return EMULATORS.find { it.packageName == pkg }
        }
    }
}
