/*
 * Keeps three per-player tables in memory, keyed by UUID: a channel name, a manual live flag and a
 * custom status, each mirrored to its own pretty-printed JSON file under the config directory.
 * load reads all three files and save writes all three, while each mutator rewrites only the file
 * of the table it just changed. The maps are concurrent, so different threads can read and write
 * entries, and the getAll methods hand out copies rather than the live maps. Read and write
 * failures are logged and swallowed, so callers never see an I/O exception.
 */
package aster.amo.onair.data

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import org.slf4j.Logger
import org.slf4j.LoggerFactory
import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.Paths
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

object LinkDataManager {
    private val LOGGER: Logger = LoggerFactory.getLogger("OnAir/LinkDataManager")
    private val GSON: Gson = GsonBuilder().setPrettyPrinting().create()
    /**
     * The relative path resolves against the process working directory, as do the other two file
     * paths.
     */
    private val linksPath: Path = Paths.get("config", "onair_links.json")
    private val overridesPath: Path = Paths.get("config", "onair_overrides.json")
    private val customStatusPath: Path = Paths.get("config", "onair_custom_status.json")
    
    // Maps: UUID -> channel name
    private val playerLinks = ConcurrentHashMap<UUID, String>()
    // Maps: UUID -> manual live override (true = live, false = offline)
    private val manualOverrides = ConcurrentHashMap<UUID, Boolean>()
    // Maps: UUID -> custom status (stored lowercased)
    private val customStatuses = ConcurrentHashMap<UUID, String>()

    /**
     * Until this runs, and for any file that is absent, the matching table keeps whatever it
     * already held, which is empty at startup.
     */
    fun load() {
        loadLinks()
        loadOverrides()
        loadCustomStatuses()
    }

    private fun loadLinks() {
        try {
            // A missing file leaves the current entries untouched rather than clearing them.
            if (Files.exists(linksPath)) {
                val json = Files.readString(linksPath)
                val type = object : TypeToken<Map<String, String>>() {}.type
                // Gson yields null for an empty file, so that case becomes an empty map and the
                // table is cleared below. Malformed JSON throws here, before clear, so the old
                // entries survive.
                val data: Map<String, String> = GSON.fromJson(json, type) ?: emptyMap()
                
                playerLinks.clear()
                // Each key is parsed on its own, so one bad UUID string drops only that entry. For
                // example, a file with one valid key and one invalid key loads one link.
                data.forEach { (uuidStr, channel) ->
                    try {
                        playerLinks[UUID.fromString(uuidStr)] = channel
                    } catch (e: Exception) {
                        LOGGER.warn("[OnAir] Invalid UUID in links: $uuidStr")
                    }
                }
            }
        } catch (e: Exception) {
            LOGGER.error("[OnAir] Failed to load links", e)
        }
    }

    private fun loadOverrides() {
        try {
            // Follows the same missing-file, empty-file and bad-key rules as loadLinks.
            if (Files.exists(overridesPath)) {
                val json = Files.readString(overridesPath)
                val type = object : TypeToken<Map<String, Boolean>>() {}.type
                val data: Map<String, Boolean> = GSON.fromJson(json, type) ?: emptyMap()
                
                manualOverrides.clear()
                data.forEach { (uuidStr, override) ->
                    try {
                        manualOverrides[UUID.fromString(uuidStr)] = override
                    } catch (e: Exception) {
                        LOGGER.warn("[OnAir] Invalid UUID in overrides: $uuidStr")
                    }
                }
            }
        } catch (e: Exception) {
            LOGGER.error("[OnAir] Failed to load overrides", e)
        }
    }

    /**
     * Each write catches its own errors, so a failure on one file still lets the other two be
     * written.
     */
    fun save() {
        saveLinks()
        saveOverrides()
        saveCustomStatuses()
    }

    private fun saveLinks() {
        try {
            Files.createDirectories(linksPath.parent)
            // UUID keys become strings because JSON object keys are text; loading parses them
            // back.
            val data = playerLinks.mapKeys { it.key.toString() }
            // Replaces the whole file. If the write fails, the in-memory table still holds the
            // change even though the file does not.
            Files.writeString(linksPath, GSON.toJson(data))
        } catch (e: Exception) {
            LOGGER.error("[OnAir] Failed to save links", e)
        }
    }

    private fun saveOverrides() {
        try {
            Files.createDirectories(overridesPath.parent)
            val data = manualOverrides.mapKeys { it.key.toString() }
            Files.writeString(overridesPath, GSON.toJson(data))
        } catch (e: Exception) {
            LOGGER.error("[OnAir] Failed to save overrides", e)
        }
    }

    // ==================== LINKS ====================

    fun linkPlayer(uuid: UUID, channel: String): String? {
        // Returns the player's previous channel, or null if they had none. The file is rewritten
        // even when the same channel is set again.
        val previous = playerLinks.put(uuid, channel)
        saveLinks()
        return previous
    }

    fun unlinkPlayer(uuid: UUID): String? {
        val previous = playerLinks.remove(uuid)
        // The file is rewritten only when an entry actually existed.
        if (previous != null) saveLinks()
        return previous
    }

    fun getChannelForPlayer(uuid: UUID): String? {
        return playerLinks[uuid]
    }

    fun getAllLinks(): Map<UUID, String> {
        // A snapshot, so later links or unlinks do not show up in it.
        return playerLinks.toMap()
    }

    fun getAllChannels(): Set<String> {
        // Several players linked to one channel contribute a single entry here.
        return playerLinks.values.toSet()
    }

    // ==================== OVERRIDES ====================

    fun setManualOverride(uuid: UUID, live: Boolean) {
        manualOverrides[uuid] = live
        saveOverrides()
    }

    fun clearManualOverride(uuid: UUID) {
        val removed = manualOverrides.remove(uuid)
        if (removed != null) saveOverrides()
    }

    /**
     * null means no override is set, which is distinct from a stored false.
     */
    fun getManualOverride(uuid: UUID): Boolean? {
        return manualOverrides[uuid]
    }

    fun getAllManualOverrides(): Map<UUID, Boolean> {
        return manualOverrides.toMap()
    }

    // ==================== CUSTOM STATUS ====================

    private fun loadCustomStatuses() {
        try {
            if (Files.exists(customStatusPath)) {
                val json = Files.readString(customStatusPath)
                val type = object : TypeToken<Map<String, String>>() {}.type
                val data: Map<String, String> = GSON.fromJson(json, type) ?: emptyMap()
                
                customStatuses.clear()
                data.forEach { (uuidStr, status) ->
                    try {
                        // Values are kept exactly as written in the file; only setCustomStatus
                        // lowercases.
                        customStatuses[UUID.fromString(uuidStr)] = status
                    } catch (e: Exception) {
                        LOGGER.warn("[OnAir] Invalid UUID in custom statuses: $uuidStr")
                    }
                }
            }
        } catch (e: Exception) {
            LOGGER.error("[OnAir] Failed to load custom statuses", e)
        }
    }

    private fun saveCustomStatuses() {
        try {
            Files.createDirectories(customStatusPath.parent)
            val data = customStatuses.mapKeys { it.key.toString() }
            Files.writeString(customStatusPath, GSON.toJson(data))
        } catch (e: Exception) {
            LOGGER.error("[OnAir] Failed to save custom statuses", e)
        }
    }

    fun setCustomStatus(uuid: UUID, status: String) {
        // Lowercased on the way in, so "LIVE" and "live" store the same value.
        customStatuses[uuid] = status.lowercase()
        saveCustomStatuses()
    }

    fun clearCustomStatus(uuid: UUID) {
        val removed = customStatuses.remove(uuid)
        // As with the other clear methods, the file is rewritten only if a status was actually
        // removed.
        if (removed != null) saveCustomStatuses()
    }

    fun getCustomStatus(uuid: UUID): String? {
        return customStatuses[uuid]
    }

    fun getAllCustomStatuses(): Map<UUID, String> {
        return customStatuses.toMap()
    }
}
