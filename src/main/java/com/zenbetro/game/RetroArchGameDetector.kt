/*
 * Finds which app is in the foreground from the last minute of usage events and matches its
 * package against known emulator packages. For RetroArch packages it then finds a
 * content_history.lpl playlist on storage and takes its first entry as the current game. That
 * entry can be a JSON document or plain lines. The path of the found file is cached between calls
 * and cleared whenever reading it fails, which forces a new storage scan on the next call.
 */
package com.zenbetro.game

import android.app.usage.UsageEvents
import android.app.usage.UsageStatsManager
import android.content.Context
import android.os.Environment
import android.util.Log
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.File
import javax.inject.Inject
import javax.inject.Singleton
import org.json.JSONObject

private const val TAG = "RetroArchGameDetector"

@Singleton
class RetroArchGameDetector @Inject constructor(
    @ApplicationContext private val context: Context
) {
    private var cachedHistoryPath: String? = null

    fun detectCurrentGame(): String? {
        val pkg = getCurrentForegroundApp() ?: return null
        if (!ALL_EMULATOR_PACKAGES.contains(pkg)) return null
        // Only RetroArch packages yield a title. Any other emulator gives null here, while
        // getForegroundEmulator still reports its package.
        if (!RETROARCH_PACKAGES.contains(pkg)) return null
        return readRetroArchCurrentGame()?.first
    }

    fun getForegroundEmulator(): String? {
        val pkg = getCurrentForegroundApp() ?: return null
        return if (ALL_EMULATOR_PACKAGES.contains(pkg)) pkg else null
    }

    private fun getCurrentForegroundApp(): String? {
        val usm = context.getSystemService(Context.USAGE_STATS_SERVICE) as? UsageStatsManager
            ?: return null
        val end = System.currentTimeMillis()
        // The window is 60 seconds. If the current app was resumed earlier than that and no resume
        // event has happened since, the result is null.
        val start = end - 60_000
        val usageEvents = usm.queryEvents(start, end)
        var currentApp: String? = null
        val event = UsageEvents.Event()
        // The last ACTIVITY_RESUMED event wins. For example, if A resumed 50 s ago and B resumed
        // 10 s ago, the result is B.
        while (usageEvents.hasNextEvent()) {
            usageEvents.getNextEvent(event)
            if (event.eventType == UsageEvents.Event.ACTIVITY_RESUMED) {
                currentApp = event.packageName
            }
        }
        return currentApp
    }

    private fun readRetroArchCurrentGame(): Pair<String, String>? {
        // The cached path is reused only while the file is still readable. Otherwise storage is
        // scanned again and the new path is cached.
        val file = cachedHistoryPath?.let { File(it) }?.takeIf { it.canRead() }
            ?: findContentHistoryFile()?.also { cachedHistoryPath = it.absolutePath }

        if (file == null) {
            Log.d(TAG, "content_history.lpl not found")
            return null
        }

        return try {
            val content = file.readText()
            // The format is chosen by the first non-whitespace character: "{" means JSON, and
            // anything else is parsed as lines.
            if (content.trimStart().startsWith("{")) {
                parseJsonHistory(content)
            } else {
                parsePlainTextHistory(content)
            }
        } catch (e: Throwable) {
            Log.w(TAG, "Failed to read history file", e)
            // Clearing the cache makes the next call rescan instead of retrying a file that just
            // failed.
            cachedHistoryPath = null
            null
        }
    }

    private fun parseJsonHistory(content: String): Pair<String, String>? {
        val json = JSONObject(content)
        val items = json.optJSONArray("items") ?: return null
        if (items.length() == 0) return null

        val firstItem = items.getJSONObject(0)
        val label = firstItem.optString("label", "").trim()
        val romPath = firstItem.optString("path", "").trim()
        val name = extractTitle(label, romPath)
        return if (name != null) Pair(name, romPath) else null
    }

    private fun parsePlainTextHistory(content: String): Pair<String, String>? {
        val lines = content.lines().map { it.trim() }.filter { it.isNotEmpty() }
        // In the line format, the first non-empty line is the ROM path and the second is the
        // label. With fewer than two lines the result is null.
        if (lines.size < 2) return null

        val romPath = lines[0]
        val label = lines[1]
        val name = extractTitle(label, romPath)
        return if (name != null) Pair(name, romPath) else null
    }

    /**
     * Candidates are, in order: primary external storage, two fixed sdcard roots, then each
     * readable volume under /storage. Each one adds its RetroArch directory and one Android/data
     * files directory per RetroArch package. Duplicates by absolute path are removed, and the
     * first match in this order is returned.
     */
    private fun findContentHistoryFile(): File? {
        val candidates = mutableListOf<File>()

        val extStorage = Environment.getExternalStorageDirectory()
        candidates.add(File(extStorage, "RetroArch"))
        RETROARCH_PACKAGES.forEach { pkg ->
            candidates.add(File(extStorage, "Android/data/$pkg/files"))
        }

        listOf("/storage/sdcard0", "/storage/sdcard1").forEach { root ->
            candidates.add(File(root, "RetroArch"))
            RETROARCH_PACKAGES.forEach { pkg ->
                candidates.add(File(root, "Android/data/$pkg/files"))
            }
        }

        val storageDir = File("/storage").takeIf { it.isDirectory && it.canRead() }
        storageDir?.listFiles()?.filter { it.isDirectory }?.forEach { vol ->
            candidates.add(File(vol, "RetroArch"))
            RETROARCH_PACKAGES.forEach { pkg ->
                candidates.add(File(vol, "Android/data/$pkg/files"))
            }
        }

        // Search each candidate directory and up to two levels of subdirectories
        for (dir in candidates.filter { it.isDirectory && it.canRead() }.distinctBy { it.absolutePath }) {
            // The directory itself is checked first, then each child directory, then each
            // grandchild. The search returns as soon as it finds a readable file.
            File(dir, "content_history.lpl").takeIf { it.isFile && it.canRead() }?.let { return it }
            dir.listFiles()?.filter { it.isDirectory }?.forEach { child ->
                File(child, "content_history.lpl").takeIf { it.isFile && it.canRead() }?.let { return it }
                child.listFiles()?.filter { it.isDirectory }?.forEach { subChild ->
                    File(subChild, "content_history.lpl").takeIf { it.isFile && it.canRead() }?.let { return it }
                }
            }
        }
        return null
    }

    /**
     * The label is returned as is unless it is blank or "unknown" in any letter case. For example,
     * romPath "/roms/Super_Mario-World (USA) [!].sfc" becomes "Super Mario World (USA) [!]", then
     * "Super Mario World", after removing the tags and collapsing spaces.
     */
    private fun extractTitle(label: String, romPath: String): String? {
        if (label.isNotBlank() && label.lowercase() != "unknown") return label
        if (romPath.isBlank()) return null
        // Fall back to the ROM file name without tags like [!] or (USA)
        val filename = File(romPath).nameWithoutExtension
            .replace('_', ' ')
            .replace('-', ' ')
            .replace(Regex("\\[.*?]"), "")
            .replace(Regex("\\(.*?\\)"), "")
            .replace(Regex("\\s+"), " ")
            .trim()
        // A name made only of tags, such as "[!]", ends up blank and gives null.
        return if (filename.isNotBlank()) filename else null
    }
}

private val RETROARCH_PACKAGES = setOf(
    "org.retroarch",
    "com.retroarch",
    "com.retroarch.aarch64",
    "com.retroarch.ra32",
    "org.libretro.retroarch"
)

/**
 * A package is treated as an emulator if it is in this union, which includes every RetroArch
 * package.
 */
private val ALL_EMULATOR_PACKAGES = RETROARCH_PACKAGES + setOf(
    "com.dolphinemu.dolphinemu",
    "org.dolphinemu.dolphinemu",
    "com.ppsspp.ppsspp",
    "xyz.aethersx2.android",
    "com.nethersx2.android",
    "com.duckstation.app",
    "org.citra_emu.citra",
    "org.yuzu_emu.yuzu",
    "org.ryujinx.android",
    "com.drastic.app",
    "net.sourceforge.desmume",
    "com.md.emu",
    "com.nostalgia.gbc",
    "com.pizzaboy.gba",
    "com.fastemulator.gba",
    "com.fastemulator.gbc",
    "com.myboy.app",
    "com.myoldboy.app",
    "com.explusalpha.GbcEmu",
    "com.explusalpha.GbaEmu",
    "com.explusalpha.NesEmu",
    "com.explusalpha.MdEmu",
    "com.explusalpha.Snes9xPlus"
)
