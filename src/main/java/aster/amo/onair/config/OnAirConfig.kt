/*
 * Holds the mod's settings as one ConfigData instance, stored as pretty-printed JSON at
 * config/onair.json relative to the working directory. load replaces the in-memory data from disk
 * and writes the defaults when the file is absent. The two prefix setters change a field and save
 * at once. The formatted getters turn every '&' into the section sign, so "&c⬤ &r" becomes "§c⬤
 * §r".
 */
package aster.amo.onair.config

import com.google.gson.GsonBuilder
import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.Paths
import org.slf4j.LoggerFactory

object OnAirConfig {
    private val LOGGER = LoggerFactory.getLogger("OnAir/Config")
    private val GSON = GsonBuilder().setPrettyPrinting().create()
    private var configPath: Path = Paths.get("config", "onair.json")

    data class ConfigData(
        var checkIntervalSeconds: Int = 60,
        var twitchLivePrefix: String = "&c⬤ &r",
        var manualLivePrefix: String = "&c⬤ &r",
        var customStatuses: Map<String, String> = mapOf(
            "afk" to "&7[AFK] &r",
            "brb" to "&e[BRB] &r"
        )
    )

    private var config = ConfigData()

    fun getCheckIntervalSeconds(): Int = config.checkIntervalSeconds
    fun getTwitchLivePrefix(): String = config.twitchLivePrefix
    fun getManualLivePrefix(): String = config.manualLivePrefix
    fun getCustomStatuses(): Map<String, String> = config.customStatuses

    fun load() {
        try {
            if (Files.exists(configPath)) {
                val json = Files.readString(configPath)
                // Gson returns null for empty content, so an empty file also falls back to the
                // defaults.
                config = GSON.fromJson(json, ConfigData::class.java) ?: ConfigData()
                LOGGER.info("[OnAir] Config loaded from $configPath")
            } else {
                config = ConfigData()
                save()
                LOGGER.info("[OnAir] Created default config at $configPath")
            }
        } catch (e: Exception) {
            LOGGER.error("[OnAir] Failed to load config", e)
            // A read or parse failure uses the defaults in memory but does not call save, so the
            // unreadable file stays on disk unchanged.
            config = ConfigData()
        }
    }

    fun save() {
        try {
            // createDirectories does nothing if the config folder already exists.
            Files.createDirectories(configPath.parent)
            Files.writeString(configPath, GSON.toJson(config))
        } catch (e: Exception) {
            LOGGER.error("[OnAir] Failed to save config", e)
        }
    }

    fun setTwitchPrefix(prefix: String) {
        config.twitchLivePrefix = prefix
        save()
    }

    fun setManualPrefix(prefix: String) {
        config.manualLivePrefix = prefix
        save()
    }

    fun getFormattedTwitchPrefix(): String {
        return getTwitchLivePrefix().replace('&', '\u00A7')
    }

    fun getFormattedManualPrefix(): String {
        return getManualLivePrefix().replace('&', '\u00A7')
    }

    fun getCustomStatusPrefix(name: String): String? {
        // The name is lowercased before the lookup, so "AFK" finds the "afk" entry; an unknown
        // name gives null.
        return getCustomStatuses()[name.lowercase()]
    }

    fun getFormattedCustomStatusPrefix(name: String): String? {
        return getCustomStatusPrefix(name)?.replace('&', '\u00A7')
    }

    fun getCustomStatusNames(): Set<String> = getCustomStatuses().keys
}
