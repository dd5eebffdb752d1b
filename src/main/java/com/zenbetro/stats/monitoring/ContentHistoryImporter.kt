/*
 * Imports game records and playtime into GameStatsRepository by reading emulator files from shared
 * storage. importFromContentHistory is the only entry point. It checks all-files access, finds and
 * caches a config root, and re-parses content_history.lpl only when its text hash changes. On the
 * first call that reaches that point it also runs fullScan. fullScan feeds playlists, per-game
 * runtime logs, logs near ROM folders and content_runtime.log into parsers that either insert a
 * new Game or raise a stored playtime that is lower. The system name for each game comes from the
 * core name, the playlist name, the folder or the file path, using the two companion tables and
 * substring fallbacks.
 */
package com.zenbetro.stats.monitoring

import android.os.Build
import android.os.Environment
import android.util.Log
import com.zenbetro.stats.data.GameStatsRepository
import com.zenbetro.stats.domain.Game
import java.io.File
import java.util.Calendar
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.first

/**
 * importa jogos do RetroArch via FileSystem API (File).
 *
 * requer MANAGE_EXTERNAL_STORAGE (Android 11+) para acessar /storage/.../RetroArch/;
 * sem essa permissão nada é importado.
 *
 * fontes:
 *   1. content_history.lpl e as demais playlists
 *   2. logs de runtime por jogo
 *   3. content_runtime.log — texto com ROM + runtime
 */
@Singleton
class ContentHistoryImporter @Inject constructor(
    private val gameRepo: GameStatsRepository
) {
    /**
     * Cached config root found by autoFindRetroArchConfig. Once set it is never cleared, so every
     * later call reuses the first root found.
     */
    private var configRoot: File? = null
    /**
     * Flips to true just before fullScan starts, so the full scan runs at most once for the life
     * of this singleton, even if parts of it fail.
     */
    private var hasScannedFully = false
    /**
     * Hash of the last content_history.lpl text that was parsed. When the file text hashes to the
     * same value, the parse is skipped. A hash collision between different texts would also skip
     * it.
     */
    private var lastImportHash = 0

    /**
     * Runs on the IO dispatcher because every step does blocking file reads. It returns early and
     * leaves all three fields unchanged when access or the root is missing, so the next call tries
     * again from the start.
     */
    suspend fun importFromContentHistory() = withContext(Dispatchers.IO) {
        // From API 30 upward, shared-storage paths are readable only with the all-files grant, so
        // nothing is attempted without it.
        if (!hasAllFilesAccess()) {
            Log.d(TAG, "No all-files-access permission")
            return@withContext
        }

        // Elvis chain: use the cached root if there is one, otherwise search for it and cache the
        // result, otherwise log and stop. A failed search leaves configRoot null, so the search
        // repeats on the next call.
        val root = configRoot ?: autoFindRetroArchConfig()?.also {
            configRoot = it
            Log.d(TAG, "Found RetroArch config root: ${it.absolutePath}")
        } ?: run {
            Log.d(TAG, "RetroArch config root not found")
            return@withContext
        }

        // findFileFS checks the root itself and then up to two folder levels below it, returning
        // the first match.
        val histFile = findFileFS(root, "content_history.lpl")
        if (histFile != null) {
            // A read failure gives null and skips the parse without touching lastImportHash, so
            // the file is retried next time.
            val content = runCatching { histFile.readText() }.getOrNull()
            // The hash is stored before parsing, and parseLplFile reads the file a second time. If
            // that parse fails, the same text is not retried until it changes.
            if (content != null && content.hashCode() != lastImportHash) {
                lastImportHash = content.hashCode()
                parseLplFile(histFile)
            }
        }

        // The full scan runs after the history parse. Games inserted from the history therefore
        // already exist when the playlists and logs are matched against the repository.
        if (!hasScannedFully) {
            hasScannedFully = true
            fullScan(root)
        }
    }

    // ─── scan completo via FileSystem ─────────────────────────

    private suspend fun fullScan(root: File) {
        // Scan roots are the config root plus a folder named RetroArch directly under external
        // storage, when that folder exists.
        val storage = Environment.getExternalStorageDirectory()
        val retroArchDir = File(storage, "RetroArch")
        val roots = listOfNotNull(
            root,
            retroArchDir.takeIf { it.isDirectory }
        )

        val extraDirs = mutableListOf<File>()
        // Every mounted volume under /storage is probed for a RetroArch child folder, which also
        // covers removable cards.
        val storageDir = File("/storage")
        if (storageDir.isDirectory) {
            storageDir.listFiles()
                ?.filter { it.isDirectory }
                ?.forEach { vol ->
                    val retroArch = File(vol, "RetroArch")
                    if (retroArch.isDirectory) extraDirs.add(retroArch)
                }
        }
        // Duplicates are removed by absolutePath, which does not resolve symlinks. The same folder
        // reached through two different mount paths is therefore scanned twice.
        val dirsToScan = (roots + extraDirs).distinctBy { it.absolutePath }

        // 1. lê as playlists do diretório de playlists
        val playlistsDir = findPlaylistsDir(root)
        if (playlistsDir != null) {
            val lpls = playlistsDir.listFiles()?.filter { it.name.endsWith("") } ?: emptyList()
            Log.d(TAG, "Scanning ${lpls.size} playlists")
            // Each playlist goes through parseLplFile, which loads a fresh repository snapshot.
            // Games inserted by one playlist can therefore be matched by the next.
            for (lpl in lpls) {
                parseLplFile(lpl)
            }
        }

        // 2. procura logs de runtime em todas as fontes possíveis
        val logDirs = findAllRuntimeLogDirs(dirsToScan, root)
        // Log folders are checked first with a cheap walk, so parseRuntimeLogsFS runs only where
        // matching files exist.
        for (logDir in logDirs) {
            // Walk errors such as permission failures count as zero, so an unreadable folder is
            // skipped instead of stopping the scan.
            val lrtlCount = runCatching {
                logDir.walkTopDown().maxDepth(4).count { it.name.endsWith("") }
            }.getOrDefault(0)
            if (lrtlCount > 0) {
                Log.d(TAG, "Found $lrtlCount runtime logs in ${logDir.name}/")
                // With maxDepth 4, parseRuntimeLogsFS reads files from one to four levels below
                // logDir. The call at depth 4 lists its children, and subfolders there are called
                // with 0 and return at once. This matches the walk depth used for the count above.
                // Nested log folders such as logs and logs/runtime_log can both be in the list, so
                // one file may be processed twice. The second pass only updates when its minutes
                // are higher.
                parseRuntimeLogsFS(logDir, maxDepth = 4)
            }
        }

        // 3. busca logs de runtime em diretórios de ROMs
        val potentialRomDirs = listOf(
            File(storage, ""),
            File(storage, "Roms"),
            File(storage, "roms"),
            File(storage, "Games"),
            File(storage, "games")
        )
        // Each candidate ROM folder that exists is walked to depth 3, and any runtime logs found
        // there go to parseLrtlFilesDirect in one batch.
        for (romDir in potentialRomDirs) {
            if (!romDir.isDirectory) continue
            // The result is discarded, so any exception here only skips this folder.
            runCatching {
                val lrtlFiles = romDir.walkTopDown().maxDepth(3)
                    .filter { it.name.endsWith("") }.toList()
                if (lrtlFiles.isNotEmpty()) {
                    Log.d(TAG, "Found ${lrtlFiles.size} runtime logs near ROMs")
                    parseLrtlFilesDirect(lrtlFiles)
                }
            }
        }

        // 4. content_runtime.log
        for (dir in dirsToScan) {
            // content_runtime.log is looked up in each scan root and two levels below it.
            // Overlapping roots can find and parse the same file more than once.
            val runtimeLog = findFileFS(dir, "content_runtime.log")
            if (runtimeLog != null) {
                Log.d(TAG, "Reading content_runtime.log from ${dir.name}")
                parseContentRuntimeLog(runtimeLog)
            }
        }
    }

    /**
     * Below API 30 this returns true without checking the legacy storage permission. Reads that
     * fail later are absorbed by the null listFiles checks and the runCatching blocks.
     */
    private fun hasAllFilesAccess(): Boolean {
        return if (Build.VERSION.SDK_INT >= 30) {
            Environment.isExternalStorageManager()
        } else true
    }

    // ─── config root autodetect ──────────────────────────────

    private fun autoFindRetroArchConfig(): File? {
        // Candidates are tried in list order, and the first one holding any marker file or folder
        // wins.
        val storage = Environment.getExternalStorageDirectory()

        // todos os caminhos possíveis, do mais típico para o mais raro
        val candidates = mutableListOf(
            // acesso direto (MANAGE_EXTERNAL_STORAGE)
            File(storage, "RetroArch"),
            File(storage, "RetroArch/.config/retroarch"),

            // app-private
            File(storage, "Android/data/com.retroarch/files"),
            File(storage, "Android/data/com.retroarch.aarch64/files"),
            File(storage, "Android/data/com.retroarch.ra32/files"),

            // data folder
            File("/data/user/0/com.retroarch/files"),
            File("/data/user/0/com.retroarch.aarch64/files"),
            File("/data/data/com.retroarch/files"),
            File("/data/data/com.retroarch.aarch64/files"),

            // mounts comuns
            File("/storage/sdcard0/RetroArch"),
            File("/storage/sdcard1/RetroArch")
        )

        // procura volumes de storage via /storage
        val storageDir = File("/storage")
        // Extra volume folders are appended after the fixed candidates and skipped when their
        // absolutePath is already listed.
        if (storageDir.isDirectory) {
            storageDir.listFiles()
                ?.filter { it.isDirectory }
                ?.forEach { vol ->
                    val retroArch = File(vol, "RetroArch")
                    if (retroArch.isDirectory && candidates.none { it.absolutePath == retroArch.absolutePath }) {
                        candidates.add(retroArch)
                    }
                }
        }

        // A candidate counts only if it exists, is a readable folder and has one of these markers:
        // content_history.lpl, content_runtime.log, a runtime_log folder or a logs/runtime_log
        // folder. Otherwise its direct subfolders are tested with the same markers. listFiles has
        // no fixed order, so when several subfolders match, which one is returned is not fixed.
        for (dir in candidates) {
            if (dir.exists() && dir.isDirectory && dir.canRead()) {
                val hasConfig = File(dir, "content_history.lpl").exists() ||
                        File(dir, "content_runtime.log").exists() ||
                        File(dir, "runtime_log").isDirectory ||
                        File(dir, "logs/runtime_log").isDirectory
                if (hasConfig) return dir
                // também procura subdiretorios
                dir.listFiles()?.forEach { sub ->
                    if (sub.isDirectory && (File(sub, "content_history.lpl").exists() ||
                            File(sub, "content_runtime.log").exists() ||
                            File(sub, "runtime_log").isDirectory ||
                            File(sub, "logs/runtime_log").isDirectory)
                    ) return sub
                }
            }
        }

        // fallback: retorna <storage>/RetroArch se for legível
        val defaultRa = File(storage, "RetroArch")
        // Fallback with no marker check. The scan can then run on a folder that has none of the
        // expected files, and find nothing.
        if (defaultRa.exists() && defaultRa.isDirectory && defaultRa.canRead()) {
            return defaultRa
        }
        return null
    }

    // ─── dirs helpers ────────────────────────────────────────

    private fun findPlaylistsDir(root: File): File? {
        // Search order: root/playlists, then RetroArch/playlists under external storage, then a
        // playlists folder beside the root. For example, a root at RetroArch/.config/retroarch
        // with no playlists folder falls through to RetroArch/playlists, then to
        // RetroArch/.config/playlists.
        val direct = File(root, "playlists")
        if (direct.isDirectory) return direct

        // tenta caminhos conhecidos para playlists do RetroArch
        val storage = Environment.getExternalStorageDirectory()
        val retroArchPlaylists = File(storage, "RetroArch/playlists")
        if (retroArchPlaylists.isDirectory) return retroArchPlaylists

        // parentFile is null for a root with no parent path, so the sibling check is skipped then.
        val parent = root.parentFile
        if (parent != null) {
            val parentPlaylists = File(parent, "playlists")
            if (parentPlaylists.isDirectory) return parentPlaylists
        }
        return null
    }

    /**
     * procura TODOS os diretórios possíveis de runtime_log, incluindo os
     * caminhos configurados no retroarch.cfg.
     */
    private fun findAllRuntimeLogDirs(dirsToScan: List<File>, root: File): List<File> {
        // seen holds absolute paths, so each folder appears once in result, in the order it was
        // first added.
        val seen = mutableSetOf<String>()
        val result = mutableListOf<File>()

        // Only existing directories are kept, so the many guessed paths below cost only an
        // isDirectory check each.
        fun addIfValid(dir: File) {
            if (dir.isDirectory && dir.absolutePath !in seen) {
                seen.add(dir.absolutePath)
                result.add(dir)
            }
        }

        // 0. lê retroarch.cfg para descobrir caminhos customizados
        val cfgPaths = readRetroArchCfgPaths(root)
        // The map keeps insertion order, so cfg-defined folders come first in the result. For each
        // value, the folder itself and its runtime_log and runtime children are all tried.
        for (cfgDir in cfgPaths.values) {
            if (cfgDir.isNotBlank()) {
                addIfValid(File(cfgDir, "runtime_log"))
                addIfValid(File(cfgDir, "runtime"))
                addIfValid(File(cfgDir))
            }
        }

        // 1. caminhos explícitos conhecidos
        val explicitPaths = mutableListOf<File>()
        // Fixed guesses under external storage. Ones that do not exist are dropped by addIfValid.
        val storage = Environment.getExternalStorageDirectory()
        explicitPaths.add(File(storage, "RetroArch/playlists/logs"))
        explicitPaths.add(File(storage, "RetroArch/playlists/runtime"))
        explicitPaths.add(File(storage, "RetroArch/saves"))
        explicitPaths.add(File(storage, "RetroArch/saves/runtime_log"))
        explicitPaths.add(File(storage, "RetroArch/runtime"))
        explicitPaths.add(File(storage, "RetroArch/runtime_log"))
        explicitPaths.add(File(storage, "RetroArch/logs/runtime_log"))
        explicitPaths.add(File(storage, "RetroArch/logs"))
        explicitPaths.add(File(storage, "RetroArch/log/runtime_log"))
        explicitPaths.add(File(storage, "RetroArch/config/runtime_log"))

        // /storage/* paths
        val storageDir = File("/storage")
        // The same two guesses are made on every /storage volume. They are pre-filtered here and
        // filtered again by addIfValid.
        if (storageDir.isDirectory) {
            storageDir.listFiles()
                ?.filter { it.isDirectory }
                ?.forEach { vol ->
                    // mesmos caminhos conhecidos em volumes alternativos
                    val volPlaylists = File(vol, "RetroArch/playlists/logs")
                    if (volPlaylists.isDirectory) explicitPaths.add(volPlaylists)
                    val volLogs = File(vol, "RetroArch/logs")
                    if (volLogs.isDirectory) explicitPaths.add(volLogs)
                }
        }

        for (p in explicitPaths) addIfValid(p)

        // 2. subdiretórios de retroArch roots que potencialmente guardam logs
        for (dir in dirsToScan) {
            // Per-root guesses mirror the fixed list above, but relative to each scan root, so a
            // config root outside external storage is covered too.
            addIfValid(File(dir, "playlists/logs"))

            // runtime_log direct
            addIfValid(File(dir, "runtime_log"))
            addIfValid(File(dir, "runtime"))
            addIfValid(File(dir, "logs/runtime_log"))
            addIfValid(File(dir, "logs"))
            addIfValid(File(dir, "log/runtime_log"))
            addIfValid(File(dir, "saves/runtime_log"))
            addIfValid(File(dir, "saves"))
            addIfValid(File(dir, "config/runtime_log"))

            addIfValid(File(dir, "playlists/runtime"))

            // qualquer subdiretório com padrão conhecido
            dir.listFiles()?.forEach { sub ->
                if (sub.isDirectory) {
                    // Direct subfolders of a root are checked for runtime_log, runtime and logs
                    // children. This reaches one level deeper than the fixed guesses.
                    addIfValid(File(sub, "runtime_log"))
                    addIfValid(File(sub, "runtime"))
                    addIfValid(File(sub, "logs"))
                }
            }
        }

        // 3. walk recursivo como último recurso
        if (result.isEmpty()) {
            // The deep walk to depth 5 runs only when every guess above found nothing. It collects
            // only folders named exactly runtime_log or runtime.
            for (dir in dirsToScan) {
                runCatching {
                    dir.walkTopDown().maxDepth(5).forEach { d ->
                        if (d.isDirectory) {
                            val name = d.name
                            if (name == "runtime_log" || name == "runtime") {
                                addIfValid(d)
                            }
                        }
                    }
                }
            }
        }

        // Broad folders such as logs and saves can be listed together with folders nested inside
        // them. fullScan may then reach the same log file through more than one entry.
        return result
    }

    /**
     * lê retroarch.cfg e extrai paths de runtime_log / log / saves.
     * retroarch.cfg é um arquivo no diretório de config que contém as
     * configurações do usuário, incluindo caminhos customizados.
     */
    private fun readRetroArchCfgPaths(root: File): Map<String, String> {
        // Maps each cfg key of interest to its raw path value. If a key repeats, the last line
        // wins.
        val result = mutableMapOf<String, String>()
        val keysOfInterest = setOf(
            "savefile_directory", "savestate_directory",
            "log_dir", "runtime_log_directory",
            "content_runtime_log_directory",
            "system_directory",
            "rgui_config_directory"
        )
        // Only a retroarch.cfg directly in the root is read. With no file the map is empty, and
        // the callers fall back to fixed guesses.
        val cfgFile = File(root, "retroarch.cfg")
        if (!cfgFile.isFile) return result

        // If reading fails partway, the keys collected before the failure are still returned.
        runCatching {
            cfgFile.useLines { lines ->
                for (line in lines) {
                    val trimmed = line.trim()
                    // Comment lines and lines without '=' are skipped before splitting.
                    if (trimmed.startsWith("#") || !trimmed.contains("=")) continue
                    // The split uses the first '=', so a value may itself contain '='. For
                    // example, log_dir = "/sdcard/logs" gives key log_dir and value /sdcard/logs
                    // after trimming and quote removal.
                    val eq = trimmed.indexOf('=')
                    val key = trimmed.substring(0, eq).trim()
                    if (key in keysOfInterest) {
                        val value = trimmed.substring(eq + 1).trim().removeSurrounding("\"")
                        // Blank values and the placeholders default and ~ are dropped, because
                        // they are not usable folder paths.
                        if (value.isNotBlank() && value != "default" && value != "~") {
                            result[key] = value
                        }
                    }
                }
            }
        }
        return result
    }

    // ─── parse .lpl ──────────────────────────────────────────

    private suspend fun parseLplFile(file: File) {
        // All work is inside runCatching, so one bad playlist is logged and the scan goes on.
        // Games inserted before the failure stay.
        runCatching {
            val content = file.readText()
            if (content.isBlank()) return@runCatching

            val items = parsePlaylistJson(content)
            if (items.isEmpty()) return@runCatching

            // One repository snapshot per playlist. The two local maps are extended after each
            // insert, so a ROM listed twice in the same playlist is inserted once.
            val existingGames = gameRepo.getAllGames().first()
            // associateBy keeps the last game for each lowercase title, so duplicate titles in the
            // repository collapse to one match candidate.
            val existingTitles = existingGames
                .associateBy { it.title.lowercase() }
                .toMutableMap()
            val existingRomPaths = existingGames
                .filter { it.romPath != null }
                .associateBy { it.romPath!! }
                .toMutableMap()
            // The same timestamp is used for lastPlayed and addedAt of every game inserted from
            // this playlist.
            val now = System.currentTimeMillis()
            // The playlist file name is tried as a db name. It is used only when both the core
            // name and the entry's db_name give unknown.
            val playlistSystem = inferSystemFromDbName(file.nameWithoutExtension)

            for (item in items) {
                // An entry without a path is skipped. A missing label falls back to a title built
                // from the path.
                val romPath = item["path"] ?: continue
                val title = item["label"] ?: extractTitleFromPath(romPath)
                val coreName = item["core_name"] ?: ""
                val dbName = item["db_name"] ?: ""

                // pula entradas que não são jogos (BIOS, arquivos genéricos)
                if (title.isBlank() || isLikelyNotAGame(title, romPath)) continue

                // Seconds are ignored and missing or non-numeric values count as 0. For example,
                // runtime_hours 2 and runtime_minutes 15 give 135 minutes.
                val runtimeHours = item["runtime_hours"]?.toLongOrNull() ?: 0L
                val runtimeMinutes = item["runtime_minutes"]?.toLongOrNull() ?: 0L
                val totalRuntimeMin = runtimeHours * 60 + runtimeMinutes

                // Fallback order for the system: core name, then db_name, then the playlist name,
                // then the ROM path. Each step runs only while the result is still unknown.
                var system = inferSystemFromCoreName(coreName)
                if (system == "unknown") {
                    // tenta inferir do db_name, depois do nome da playlist, depois da extensão
                    system = if (dbName.isNotBlank()) inferSystemFromDbName(dbName) else "unknown"
                    if (system == "unknown") system = playlistSystem
                    if (system == "unknown") system = inferSystemFromPath(romPath)
                }

                // A ROM path match is preferred. A case-insensitive title match is used only when
                // no game has this exact path.
                val existing = existingRomPaths[romPath]
                    ?: existingTitles[title.lowercase()]

                if (existing == null) {
                    // insert returns the new row id, which is used to build the in-memory copy
                    // added to the lookup maps.
                    val newId = gameRepo.insert(Game(
                        title = title,
                        system = system,
                        romPath = romPath,
                        lastPlayed = now,
                        totalPlaytimeMinutes = totalRuntimeMin,
                        addedAt = now
                    ))
                    // The copy mirrors the inserted row, so later entries in this playlist can
                    // match it by path or title.
                    val inserted = Game(
                        id = newId, title = title, system = system,
                        romPath = romPath, lastPlayed = now,
                        totalPlaytimeMinutes = totalRuntimeMin, addedAt = now
                    )
                    existingTitles[title.lowercase()] = inserted
                    existingRomPaths[romPath] = inserted
                    Log.d(TAG, "Imported: $title ($system, $totalRuntimeMin" + "")
                } else if (totalRuntimeMin > 0 && totalRuntimeMin > existing.totalPlaytimeMinutes) {
                    gameRepo.updatePlaytime(existing.id, totalRuntimeMin, now)
                }
            }
        }.onFailure { Log.w(TAG, "Failed to parse ${file.name}", it) }
    }

    /**
     * Scan recursivo: itera arquivos e subdiretórios até a profundidade dada.
     * O nome do jogo vem do nome do arquivo e o sistema do nome da pasta.
     */
    private suspend fun parseRuntimeLogsFS(dir: File, maxDepth: Int = 3) {
        // Each recursion level takes one off maxDepth, and 0 stops it, which bounds how deep the
        // walk goes. A non-directory argument also returns at once.
        if (maxDepth <= 0 || !dir.isDirectory) return
        val now = System.currentTimeMillis()

        // pre-load existentes para matching rápido
        val existingGames = gameRepo.getAllGames().first()

        // listFiles returns null for unreadable folders, which ends this level quietly.
        val children = dir.listFiles() ?: return

        for (file in children) {
            when {
                // Recursion reloads the repository snapshot for each subfolder.
                file.isDirectory -> {
                    // mergulha em subdiretórios com um nível a menos
                    parseRuntimeLogsFS(file, maxDepth - 1)
                }
                file.name.endsWith("") -> {
                    runCatching {
                        val content = file.readText()
                        // parseRuntimeFile gives whole minutes. Zero or unparsable content
                        // produces no game.
                        val runtimeMinutes = parseRuntimeFile(content)
                        if (runtimeMinutes <= 0) return@runCatching

                        // When no last-played stamp can be read, the current time is used.
                        val lastPlayedMillis = parseLastPlayed(content) ?: now
                        // Underscores become spaces and the first letter of each space-separated
                        // word is uppercased. For example, super_mario_world becomes Super Mario
                        // World. Runs of spaces leave empty words, which are kept, so double
                        // spaces survive.
                        val gameName = file.nameWithoutExtension
                            .replace('_', ' ').trim()
                            .split(' ').joinToString(" ") { w ->
                                if (w.isNotEmpty()) w[0].uppercase() + w.substring(1) else w
                            }
                        // A file name made only of underscores or spaces gives a blank name and is
                        // skipped.
                        if (gameName.isBlank()) return@runCatching

                        // tenta pegar system pelo nome da pasta
                        val systemFromFolder = CORE_TO_SYSTEM[file.parentFile?.name?.lowercase() ?: ""]
                            ?: inferSystemFromCoreName(file.parentFile?.name?.lowercase() ?: "")

                        // match reverso: procura jogo existente pelo nome limpo E pelo nome original
                        val match = findMatchingGame(existingGames, gameName, file.nameWithoutExtension)
                        // The system comes from the parent folder name, first as an exact
                        // CORE_TO_SYSTEM key and then through inferSystemFromCoreName. A folder
                        // named genesis_plus_gx gives genesis. The match tries both the cleaned
                        // name and the raw file name.
                        if (match == null) {
                            // Games created from these logs have no romPath, so later path-based
                            // matching cannot find them, only title-based matching.
                            gameRepo.insert(Game(
                                title = gameName,
                                system = systemFromFolder,
                                lastPlayed = lastPlayedMillis,
                                totalPlaytimeMinutes = runtimeMinutes,
                                addedAt = now
                            ))
                            // Logs the inserted game name with its runtime in minutes.
                            Log.d(TAG, "Imported from lrtl: $gameName ($runtimeMinutes" + "")
                        } else {
                            // Only a higher runtime replaces the stored one, and the log's own
                            // last-played time is written with it.
                            if (runtimeMinutes > match.totalPlaytimeMinutes) {
                                gameRepo.updatePlaytime(match.id, runtimeMinutes, lastPlayedMillis)
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * importa logs de runtime encontrados fora do diretório principal.
     * o nome do jogo vem do nome do arquivo da ROM.
     */
    private suspend fun parseLrtlFilesDirect(lrtlFiles: List<File>) {
        // One timestamp is used for every game created in this batch.
        val now = System.currentTimeMillis()
        // cada jogo inserido entra na lista, então outro log com o mesmo nome o encontra
        val existingGames = gameRepo.getAllGames().first().toMutableList()

        // Each file is handled inside its own runCatching, so a failure skips only that file.
        for (file in lrtlFiles) {
            runCatching {
                val content = file.readText()
                // Zero or unreadable runtime skips the file.
                val runtimeMinutes = parseRuntimeFile(content)
                if (runtimeMinutes <= 0) return@runCatching

                // romFileName keeps the file name. The text before its last '.' is used both as
                // the raw name for matching and as the source of the title.
                val romFileName = file.name.removeSuffix("")
                // Underscores and dashes become spaces, then the first letter of each word is
                // uppercased. For example, chrono_trigger-usa.sfc gives Chrono Trigger Usa.
                val gameName = romFileName.substringBeforeLast('.')
                    .replace('_', ' ').replace('-', ' ').trim()
                    .split(' ').joinToString(" ") { w ->
                        if (w.isNotEmpty()) w[0].uppercase() + w.substring(1) else w
                    }
                if (gameName.isBlank()) return@runCatching

                // The system is guessed from the log's full path: first from its extension, then
                // from folder hints in the path.
                val system = inferSystemFromPath(file.absolutePath)
                // Matching runs against the growing list, so a game inserted earlier in this batch
                // is found again instead of being duplicated.
                val match = findMatchingGame(existingGames, gameName, romFileName.substringBeforeLast('.'))
                // A new game stores the log's path as romPath, unlike parseRuntimeLogsFS, which
                // stores none.
                if (match == null) {
                    val game = Game(
                        title = gameName,
                        system = system,
                        romPath = file.absolutePath.removeSuffix(""),
                        lastPlayed = now,
                        totalPlaytimeMinutes = runtimeMinutes,
                        addedAt = now
                    )
                    // The repository id is copied into the in-memory game, so a later match can
                    // update the right row.
                    existingGames += game.copy(id = gameRepo.insert(game))
                } else if (runtimeMinutes > match.totalPlaytimeMinutes) {
                    // The update uses the current time, not a time read from the log.
                    gameRepo.updatePlaytime(match.id, runtimeMinutes, now)
                }
            }
        }
    }

    /**
     * Parse do content_runtime.log (texto puro):
     *
     *   /caminho/para/ROM                ← path da ROM
     *   core                             ← core (opcional)
     *   1:50                             ← "H:MM" runtime direto
     *   linha extra                      ← opcional, ignorada
     *
     * Ou formato alternativo com "runtime: H:MM:SS":
     *   /path/to/rom
     *   core
     *   runtime: 1:50:30
     */
    private suspend fun parseContentRuntimeLog(file: File) {
        // Read or repository errors abort the whole file and are logged. Games already inserted
        // stay.
        runCatching {
            val lines = file.readLines()
            // One snapshot for the whole file, and it is not extended after inserts.
            val existingGames = gameRepo.getAllGames().first()
            val now = System.currentTimeMillis()

            // parseia entries do formato de texto puro
            val entries = parseRuntimeEntries(lines)

            // Each entry is a ROM path with its minutes, in file order.
            for ((romPath, runtimeMinutes) in entries) {
                // Entries whose runtime line was missing or unparsable carry 0 and are skipped
                // here.
                if (runtimeMinutes <= 0) continue

                // Takes the text after the last '/' and before the last '.', so
                // /roms/snes/Game_One.sfc gives Game_One.
                val romFileName = romPath.substringAfterLast('/').substringBeforeLast('.')
                // Underscores and dashes become spaces before the name is formatted into a title.
                val cleaned = romFileName.replace('_', ' ').replace('-', ' ')
                    .replace(Regex(""), "")
                    .replace(Regex(""), "")
                    .trim()
                // Names that are empty after cleaning are skipped, so no untitled game is created.
                if (cleaned.isBlank()) continue
                val formatted = cleaned.split(*charArrayOf())
                    .filter { it.isNotBlank() }
                    .joinToString(" ") { w ->
                        if (w.isNotEmpty()) w[0].uppercase() + w.substring(1) else w
                    }

                // The system is inferred from the ROM path alone, because this format carries no
                // db name.
                val system = inferSystemFromPath(romPath)
                // An exact romPath match is tried first, then the fuzzy name match against the
                // formatted title and the raw file name.
                val existing = existingGames.find { it.romPath == romPath }
                    ?: findMatchingGame(existingGames, formatted, romFileName)

                // An existing game is raised only when this log reports more minutes.
                if (existing != null) {
                    if (runtimeMinutes > existing.totalPlaytimeMinutes) {
                        gameRepo.updatePlaytime(existing.id, runtimeMinutes, now)
                    }
                } else {
                    // New games keep the full ROM path, so later imports can match them by path.
                    gameRepo.insert(Game(
                        title = formatted, system = system, romPath = romPath,
                        lastPlayed = now, totalPlaytimeMinutes = runtimeMinutes,
                        addedAt = now
                    ))
                }
            }
        }.onFailure { Log.w(TAG, "Error parsing content_runtime.log", it) }
    }

    /**
     * parseia entradas do formato texto puro (content_runtime.log).
     *
     *   Linha 1: path completo da ROM (começa com /)
     *   Linha 2: path do core (opcional)
     *   Linha 3: runtime "H:MM", "H:MM:SS" ou "runtime: ..."
     *   Linha 4: "last_played: ..." etc (pulada)
     */
    private fun parseRuntimeEntries(lines: List<String>): List<Pair<String, Long>> {
        // Walks the lines with a manual index. Each ROM path line starts an entry, and the lines
        // after it are consumed only when they look like a core, a runtime or a last-played line.
        val entries = mutableListOf<Pair<String, Long>>()

        // A line matching timeRegex is treated as a bare runtime line.
        val timeRegex = Regex("")
        // padrão "runtime: 1:50:30"
        val runtimeLineRegex = Regex("^runtime:\\s*(.+)$", RegexOption.IGNORE_CASE)

        // i always moves forward by at least one line per pass, which guarantees the loop ends.
        var i = 0
        while (i < lines.size) {
            // Blank lines and lines that are not ROM paths are skipped one at a time, so stray
            // text between entries is tolerated.
            val line = lines[i].trim()
            if (line.isEmpty()) { i++; continue }

            // detecta se essa linha é um path de ROM
            if (!looksLikeRomPath(line)) { i++; continue }

            // Trace: lines /roms/a.sfc, /cores/x_libretro.so and 1:50. The first becomes romPath,
            // the second is skipped as a core, the third gives 110 minutes.
            val romPath = line
            i++

            // pula a linha do core (se existir e parecer path/core)
            if (i < lines.size && looksLikeCorePath(lines[i].trim())) {
                // The core line is optional. If it does not look like a core path, the index stays
                // on it and it is tried as the runtime line.
                i++
            }

            // próxima linha pode ser runtime direto ou "runtime: H:MM:SS"
            var runtimeMinutes = 0L
            // A runtime: prefix, a bare time match and a plain parse attempt are tried in that
            // order, and each consumes the line only on success.
            if (i < lines.size) {
                val rtLine = lines[i].trim()
                val runtimeMatch = runtimeLineRegex.find(rtLine)
                if (runtimeMatch != null) {
                    runtimeMinutes = parseTimeString(runtimeMatch.groupValues[1].trim())
                    i++
                } else if (timeRegex.matches(rtLine)) {
                    runtimeMinutes = parseTimeString(rtLine)
                    i++
                } else {
                    // tenta parsear como tempo mesmo assim
                    runtimeMinutes = parseTimeString(rtLine)
                    // A line that parses to zero is not consumed, so it is checked again as a
                    // possible ROM path on the next pass.
                    if (runtimeMinutes > 0) i++
                }
            }

            // pula uma linha de last_played que pode vir depois
            if (i < lines.size) {
                // One trailing last_played line may be consumed. Anything else is left for the
                // next pass.
                val extraLine = lines[i].trim()
                if (extraLine.startsWith("last_played:") || Regex("").containsMatchIn(extraLine)) {
                    i++
                }
            }

            // Entries are added even with 0 minutes. parseContentRuntimeLog skips those.
            entries.add(Pair(romPath, runtimeMinutes))
        }

        // Returned in file order, and a ROM listed twice appears twice.
        return entries
    }

    /**
     * A ROM path must start with '/' and must not look like a core path. Lines matching either
     * exclusion pattern are rejected.
     */
    private fun looksLikeRomPath(line: String): Boolean {
        // deve começar com /
        if (!line.startsWith("/")) return false
        if (looksLikeCorePath(line)) return false
        if (line.contains(Regex(""))) return false
        if (line.matches(Regex(""))) return false
        // detecta extensão de ROM comum
        val ext = line.substringAfterLast('.').lowercase()
        // Besides the listed extensions, any path whose text after the last '.' is 1 to 4 letters
        // or digits passes. So /roms/a.sfc passes, while /roms/game has no dot, its tail contains
        // '/', and it fails the alphanumeric check.
        val romExts = setOf(
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "gg",
            "", "", "", "", "", "", "", "", ""
        )
        // path com extensão de ROM conhecido OU simplesmente um caminho de arquivo
        return ext in romExts || (line.contains('/') && ext.length in 1..4 && ext.all { it.isLetterOrDigit() })
    }

    /**
     * A line counts as a core when it contains _libretro or cores/, or has one of the two suffixes
     * tested here.
     */
    private fun looksLikeCorePath(line: String): Boolean {
        return line.contains("_libretro") || line.endsWith("") || line.endsWith("") ||
                line.contains("cores/")
    }

    /**
     * parseia string de tempo como "1:50" ou "1:50:30" para minutos.
     */
    private fun parseTimeString(timeStr: String): Long {
        // formato "H:MM" ou "H:MM:SS"
        val parts = timeStr.split(":")
        // Two or more colon-separated parts are read as hours and minutes, with seconds truncated.
        // For example, 1:50:30 gives 110. A non-numeric part counts as 0.
        if (parts.size >= 2) {
            val hours = parts[0].trim().toLongOrNull() ?: 0L
            val mins = parts[1].trim().toLongOrNull() ?: 0L
            return hours * 60 + mins
        }
        // formato "X hours Y minutes"
        val hoursMatch = Regex("(\\d+)\\s*hours?", RegexOption.IGNORE_CASE).find(timeStr)
        val minsMatch = Regex("(\\d+)\\s*minutes?", RegexOption.IGNORE_CASE).find(timeStr)
        if (hoursMatch != null || minsMatch != null) {
            val h = hoursMatch?.groupValues?.get(1)?.toLongOrNull() ?: 0L
            val m = minsMatch?.groupValues?.get(1)?.toLongOrNull() ?: 0L
            return h * 60 + m
        }
        // Anything else gives 0, which callers treat as no runtime.
        return 0
    }

    /**
     * procura um arquivo no diretório e em até dois níveis de subdiretórios.
     */
    private fun findFileFS(dir: File, name: String): File? {
        // Search order: the folder itself, then each child folder, then each grandchild folder.
        val direct = File(dir, name)
        if (direct.isFile) return direct

        // An unreadable or missing folder yields null here.
        val children = dir.listFiles() ?: return null
        for (child in children) {
            if (child.isDirectory) {
                val found = File(child, name)
                if (found.isFile) return found
                // The return inside forEach leaves findFileFS itself, so the first grandchild hit
                // ends the search.
                child.listFiles()?.forEach { sub ->
                    if (sub.isDirectory) {
                        val deep = File(sub, name)
                        if (deep.isFile) return deep
                    }
                }
            }
        }
        return null
    }

    // ─── parsers json-like text ──────────────────────────────

    private fun parsePlaylistJson(content: String): List<Map<String, String>> {
        // Reads a playlist line by line with two key-value patterns instead of a JSON parser. It
        // keeps only the keys in the set below, as strings.
        val entries = mutableListOf<Map<String, String>>()
        // Keys not in this set are ignored even when the pattern matches.
        val keys = setOf(
            "path", "label", "core_name", "core_path", "db_name",
            "runtime_hours", "runtime_minutes", "runtime_seconds",
            "last_played_year", "last_played_month", "last_played_day",
            "last_played_hour", "last_played_minute", "last_played_second"
        )

        val stringRegex = Regex("")
        val numberRegex = Regex("")

        // current holds the entry being built. It is flushed each time a new path key starts the
        // next entry.
        var current = mutableMapOf<String, String>()

        // A line can give at most one pair. The string pattern wins over the number pattern.
        for (line in content.lines()) {
            val trimmed = line.trim()

            val stringMatch = stringRegex.find(trimmed)
            val numberMatch = numberRegex.find(trimmed)

            // A line that yields no tracked key is skipped by continue without changing current.
            val kv = when {
                stringMatch != null && stringMatch.groupValues[1] in keys ->
                    stringMatch.groupValues[1] to stringMatch.groupValues[2]
                numberMatch != null && numberMatch.groupValues[1] in keys ->
                    numberMatch.groupValues[1] to numberMatch.groupValues[2]
                else -> continue
            }

            // cada "path" inicia um novo item
            if (kv.first == "path" && current.isNotEmpty()) {
                // Entries are split at each path key, so the format is expected to have path as
                // the first tracked key of every entry. A key that came before path would be
                // attached to the previous entry.
                entries.add(current)
                current = mutableMapOf()
            }

            // Within one entry a repeated key overwrites the earlier value.
            current[kv.first] = kv.second
        }

        // The last entry has no following path to flush it, so it is added here.
        if (current.isNotEmpty()) entries.add(current)
        return entries
    }

    /**
     * parse arquivo de runtime (JSON ou texto puro).
     * formatos suportados:
     *   1. JSON, ex. {"runtime": "1:50"}
     *   2. runtime_hours: 1 / runtime_minutes: 50  (text)
     *   3. "X hours Y minutes" ou "1:50" (tempo puro)
     */
    private fun parseRuntimeFile(content: String): Long {
        // Tried in order: two JSON patterns when the text starts with '{', then runtime_hours and
        // runtime_minutes lines, then word or colon formats. Callers wrap this in runCatching, so
        // a digit run too long for toLong fails only that file.
        val trimmed = content.trim()

        // caso 1: JSON
        if (trimmed.startsWith("{")) {
            Regex("").find(trimmed)?.let {
                return it.groupValues[1].toLong() * 60 + it.groupValues[2].toLong()
            }
            // tenta "runtime": "H:MM"
            Regex("\"runtime\"\\s*:\\s*\"(\\d+):(\\d+)\"").find(trimmed)?.let {
                // For example, {"runtime": "1:50"} gives 1 × 60 + 50 = 110.
                return it.groupValues[1].toLong() * 60 + it.groupValues[2].toLong()
            }
        }

        // caso 2: text (runtime_hours / runtime_minutes)
        val lines = trimmed.lines()
        // These stay nullable so that an absent key can be told apart from a written 0. Only when
        // both are absent do the fallbacks run.
        var hours: Long? = null
        var minutes: Long? = null

        for (line in lines) {
            // A leading dash is stripped, so list-style lines such as - runtime_hours: 1 read as
            // 1. The value after the first ':' is used, and a later line overrides an earlier one.
            val t = line.trim().removePrefix("-").trim()
            if (t.startsWith("runtime_hours", ignoreCase = true)) {
                hours = t.substringAfter(':').trim().toLongOrNull()
            } else if (t.startsWith("runtime_minutes", ignoreCase = true)) {
                minutes = t.substringAfter(':').trim().toLongOrNull()
            }
        }

        // fallback: tenta parsear como "X hours Y minutes" ou "X:YY"
        if (hours == null && minutes == null) {
            // The first line mentioning hours or minutes decides the result. For example, 1 hour
            // 20 minutes gives 80.
            for (line in lines) {
                val hMatch = Regex("(\\d+)\\s*hours?", RegexOption.IGNORE_CASE).find(line)
                val mMatch = Regex("(\\d+)\\s*minutes?", RegexOption.IGNORE_CASE).find(line)
                if (hMatch != null || mMatch != null) {
                    val h = hMatch?.groupValues?.get(1)?.toLongOrNull() ?: 0
                    val m = mMatch?.groupValues?.get(1)?.toLongOrNull() ?: 0
                    return h * 60 + m
                }
            }
            // tenta como "X:YY" ou "X:YY:ZZ"
            for (line in lines) {
                // Accepts H:MM or H:MM:SS lines whose first part is a number. The minutes fall
                // back to 0 and seconds are ignored.
                val parts = line.trim().split(":")
                if (parts.size in 2..3) {
                    val h = parts[0].trim().toLongOrNull()
                    val m = parts[1].trim().toLongOrNull() ?: 0
                    if (h != null) return h * 60 + m
                }
            }
        }

        // With only one of the two keys present, the other counts as 0. For example,
        // runtime_minutes: 45 alone gives 45.
        return (hours ?: 0) * 60 + (minutes ?: 0)
    }

    /**
     * Returns null when no stamp is found, and callers then fall back to the current time.
     */
    private fun parseLastPlayed(content: String): Long? {
        val regex = Regex("")
        val match = regex.find(content) ?: return null
        // Bad numbers in the match make toInt throw, and runCatching turns that into null.
        return runCatching {
            // Groups 1 to 6 feed Calendar.set as year, month, day, hour, minute and second. The
            // month is lowered by one because Calendar months start at 0. The default time zone
            // applies.
            val g = match.groupValues
            Calendar.getInstance().apply {
                set(g[1].toInt(), g[2].toInt() - 1, g[3].toInt(), g[4].toInt(), g[5].toInt(), g[6].toInt())
                set(Calendar.MILLISECOND, 0)
            }.timeInMillis
        }.getOrNull()
    }

    // ─── system inference ────────────────────────────────────

    private fun inferSystemFromCoreName(coreName: String): String {
        // Lowercased before lookup, because CORE_TO_SYSTEM keys are lowercase.
        val c = coreName.lowercase()

        // exact match primeiro
        CORE_TO_SYSTEM[c]?.let { return it }

        // Substring checks run top to bottom and the first true one decides. Names matching none
        // give unknown, which callers use to try the next source.
        return when {
            "" in c || "" in c || "" in c -> ""
            "" in c || "bsnes" in c || "snes" in c -> "snes"
            "nestopia" in c || "" in c || "mesen" in c || "quicknes" in c -> ""
            "genesis" in c || "picodrive" in c || "blastem" in c -> "genesis"
            "mupen" in c || "parallel_n64" in c -> ""
            "gambatte" in c || "gearboy" in c || "sameboy" in c -> ""
            "" in c || "rearmed" in c || "duckstation" in c || "swanstation" in c || "beetle_psx" in c || "mednafen_psx" in c -> ""
            "" in c -> ""
            "desmume" in c || "melonds" in c -> ""
            "dolphin" in c -> "gamecube"
            "citra" in c -> ""
            "flycast" in c || "reicast" in c -> "dreamcast"
            "beetle_saturn" in c || "yabause" in c || "kronos" in c -> "saturn"
            "mednafen_pce" in c || "beetle_pce" in c -> ""
            "stella" in c -> "atari2600"
            "" in c || "fbalpha" in c || "mame" in c -> "arcade"
            else -> "unknown"
        }
    }

    /**
     * The name is lowercased and trimmed, and the result here is also used for playlist file names
     * in parseLplFile.
     */
    private fun inferSystemFromDbName(dbName: String): String {
        val d = dbName.lowercase().removeSuffix("").trim()
        // The first true branch wins, so the order of these checks decides overlaps between
        // similar names.
        return when {
            "game boy advance" in d || d == "" -> ""
            "game boy color" in d || d == "" -> ""
            "" in d || d == "" -> ""
            "super nintendo" in d || "super nes" in d || d == "snes" -> "snes"
            "nintendo entertainment" in d || "famicom" in d || d == "" || d == "" -> ""
            "nintendo 64" in d || d == "" -> ""
            "nintendo ds" in d || d == "" -> ""
            "nintendo 3ds" in d || d == "" -> ""
            "gamecube" in d || d == "" -> "gamecube"
            "mega drive" in d || "genesis" in d || d == "" -> "genesis"
            "master system" in d || d == "sms" -> "mastersystem"
            "game gear" in d || d == "gg" -> "gamegear"
            "playstation 2" in d || d == "" -> ""
            "playstation portable" in d || d == "" -> ""
            "playstation" in d || d == "" || d == "" -> ""
            "dreamcast" in d || d == "" -> "dreamcast"
            "saturn" in d -> "saturn"
            "pc engine" in d || "turbografx" in d || d == "" -> ""
            "" in d || d == "" || d == "" -> "neogeopocket"
            "" in d || "" in d -> ""
            "arcade" in d || "mame" in d || "" in d || "" in d -> "arcade"
            "wonderswan" in d -> "wonderswan"
            else -> "unknown"
        }
    }

    /**
     * The path is lowercased first. The text after the last '.' is its extension, or the whole
     * path when there is no dot.
     */
    private fun inferSystemFromPath(romPath: String): String {
        val p = romPath.lowercase()
        val ext = p.substringAfterLast('.')

        // An extension in EXT_TO_SYSTEM decides the system before any folder hint is considered.
        // For example, /roms/x.gen gives genesis.
        EXT_TO_SYSTEM[ext]?.let { return it }

        // contains-based match em ordem de especificidade
        val hints = mapOf(
            "/snes/" to "snes", "super nintendo" to "snes",
            "" to "", "" to "", "famicom" to "",
            "" to "",
            "game boy advance" to "", "" to "",
            "game boy color" to "", "" to "",
            "gameboy/" to "", "" to "",
            "nintendo 64" to "", "" to "", "" to "", "" to "",
            "/genesis/" to "genesis", "" to "genesis",
            "mega drive" to "genesis", "" to "",
            "" to "",
            "playstation/" to "", "" to "", "" to "",
            "gamecube" to "gamecube", "" to "gamecube",
            "dreamcast" to "dreamcast", "" to "dreamcast",
            "/arcade/" to "arcade", "/mame/" to "arcade", "" to "arcade"
        )
        // mapOf keeps insertion order, and a repeated key keeps its first position with its last
        // value. Hints are tried in that order, and the first substring found wins. For example,
        // /roms/snes/game.zip matches /snes/, the first hint.
        for ((hint, sys) in hints) {
            if (p.contains(hint)) return sys
        }

        // No extension or hint match gives unknown.
        return "unknown"
    }

    /**
     * Only the file name after the last '/' and before the last '.' is used, with underscores and
     * dashes turned into spaces.
     */
    private fun extractTitleFromPath(romPath: String): String {
        return romPath.substringAfterLast('/').substringBeforeLast('.')
            .replace(Regex(""), "")
            .replace(Regex(""), "")
            .replace('_', ' ').replace('-', ' ').replace(Regex(""), " ")
            .trim().split(*charArrayOf()).joinToString(" ") { w ->
                if (w.isNotEmpty()) w[0].uppercase() + w.substring(1) else w
            }
    }

    /**
     * detecta entradas que NÃO são jogos/ROMs jogáveis.
     * ex: BIOS, arquivos de config, readmes, etc.
     */
    private fun isLikelyNotAGame(label: String, path: String): Boolean {
        // Both texts are lowercased so the patterns match regardless of case.
        val lowerLabel = label.lowercase()
        val lowerPath = path.lowercase()

        // padrões de arquivos que NÃO são jogos
        val nonGamePatterns = listOf(
            "bios", "firmware",
            "", "",
            "syscard", "readme", "changelog",
            ".txt", ".xml", ".json", ".cfg",
            "", ".log", "",
            "", ".opt", ".remap"
        )

        // se o nome contém padrão de BIOS/sistema, não é jogo
        for (pattern in nonGamePatterns) {
            // A pattern rejects an entry when it appears anywhere in the label or at the end of
            // the path. Because this is a plain substring test, a title such as Symbiosis also
            // contains bios and is rejected.
            if (lowerLabel.contains(pattern) || lowerPath.endsWith(pattern)) return true
        }

        // Two more path endings mark non-game entries.
        if (lowerPath.endsWith("") || lowerPath.endsWith("")) return true

        return false
    }

    /**
     * match reverso: procura jogo existente com matching flexível.
     * tenta: exact title → nome normalizado → nome bruto (igual, ou o outro mais uma tag como
     * "(USA)" ou "[!]") → arquivo da ROM. outro jogo cujo nome começa igual (ex. "Sonic 2" e
     * "Sonic") não casa.
     */
    private fun findMatchingGame(
        games: List<Game>,
        cleanName: String,
        rawFileName: String
    ): Game? {
        // 1. exact match pelo nome formatado
        games.find { it.title.equals(cleanName, ignoreCase = true) }?.let { return it }

        // 2. clean name no lower contra title no lower
        val cleanLower = cleanName.lowercase().replace(Regex(""), "")
        // Step 2 compares titles after both sides pass through the same regex cleanup, so
        // differences removed by it do not block a match.
        games.find { g ->
            g.title.lowercase().replace(Regex(""), "") == cleanLower
        }?.let { return it }

        // 3. raw filename match
        val rawLower = rawFileName.lowercase().replace(Regex(""), "")
        // withTag is true when long is short followed, after optional spaces, by '(' or '['. For
        // example, tetris [!] against tetris is true, while tetris dx is not.
        fun withTag(long: String, short: String) = long.startsWith(short) &&
            long.removePrefix(short).trimStart().let { it.startsWith("(") || it.startsWith("[") }
        // The tag check runs in both directions, so either the stored title or the file name may
        // carry the extra tag.
        games.find { g ->
            val titleLower = g.title.lowercase().replace(Regex(""), "")
            titleLower == rawLower || withTag(rawLower, titleLower) || withTag(titleLower, rawLower)
        }?.let { return it }

        // 4. romPath match
        games.find { g ->
            g.romPath?.substringAfterLast('/')?.substringBeforeLast('.')
                ?.equals(rawFileName, ignoreCase = true) == true
        }?.let { return it }

        // null tells the caller to insert a new game.
        return null
    }

    companion object {
        private const val TAG = "ContentHistoryImporter"

        /**
         * Maps a lowercase file extension to a system name. inferSystemFromPath reads it before
         * its folder hints. With mapOf, a repeated key keeps only its last value.
         */
        private val EXT_TO_SYSTEM = mapOf(
            "" to "snes", "" to "snes", "" to "",
            "" to "", "" to "", "" to "",
            "" to "", "" to "", "" to "",
            "" to "", "" to "", "" to "",
            "" to "", "gen" to "genesis", "" to "genesis",
            "" to "genesis", "iso" to "", "bin" to "",
            "" to "", "" to "", "" to "",
            "" to "switch", "" to "switch", "gcm" to "gamecube",
            "" to "gamecube", "" to "", "" to "",
            "" to "", "gg" to "gamegear", "sms" to "mastersystem",
            "" to "dreamcast", "" to "dreamcast", "" to "dreamcast",
            "" to "wonderswan", "" to "wonderswan"
        )

        /**
         * Maps a lowercase core name to a system name. It is used by inferSystemFromCoreName and,
         * for runtime logs, with the parent folder name as the key.
         */
        private val CORE_TO_SYSTEM = mapOf(
            "" to "", "" to "",
            "" to "", "" to "", "" to "snes",
            "" to "snes", "" to "snes", "bsnes" to "snes",
            "bsnes_mercury" to "snes", "nestopia" to "", "" to "",
            "mesen" to "", "quicknes" to "", "genesis_plus_gx" to "genesis",
            "genesis_plus_gx_wide" to "genesis", "picodrive" to "genesis",
            "blastem" to "genesis", "" to "",
            "parallel_n64" to "", "gambatte" to "", "gearboy" to "",
            "sameboy" to "", "" to "", "pcsx_rearmed" to "",
            "beetle_psx" to "", "" to "",
            "mednafen_psx" to "", "mednafen_psx_hw" to "",
            "duckstation" to "", "swanstation" to "", "" to "",
            "desmume" to "", "desmume2015" to "", "melonds" to "",
            "dolphin" to "gamecube", "citra" to "", "citra_canary" to "",
            "flycast" to "dreamcast", "reicast" to "dreamcast",
            "beetle_saturn" to "saturn", "yabause" to "saturn",
            "kronos" to "saturn", "mednafen_pce" to "",
            "mednafen_pce_fast" to "", "beetle_pce" to "",
            "beetle_pce_fast" to "", "stella" to "atari2600",
            "stella2014" to "atari2600", "prosystem" to "atari7800",
            "" to "arcade", "fbalpha" to "arcade", "fbalpha2012" to "arcade",
            "mame" to "arcade", "mame2003" to "arcade",
            "mame2003_plus" to "arcade", "mame2010" to "arcade", "handy" to "",
            "mednafen_lynx" to "", "mednafen_ngp" to "neogeopocket",
            "beetle_ngp" to "neogeopocket", "mednafen_wswan" to "wonderswan",
            "beetle_wswan" to "wonderswan", "beetle_vb" to "virtualboy",
            "mednafen_vb" to "virtualboy", "vecx" to "vectrex",
            "" to "", "dosbox_pure" to "", "dosbox_svn" to "",
            "puae" to "amiga", "" to "", "" to ""
        )
    }
}
