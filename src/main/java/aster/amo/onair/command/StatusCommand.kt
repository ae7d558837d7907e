/*
 * Registers the /status command tree for players and the admin-only /onair listing, and routes
 * each subcommand to a handler. Each handler reads or changes per-player data in LinkDataManager
 * or prefix settings in OnAirConfig. Handlers that act for a player first require a player source,
 * then write the override, custom status or channel link. They then reply and call
 * OnAir.refreshAllPlayerDisplayNames so that displayed names pick up the change. Read-only
 * handlers combine stored data with lookups from StatusManager, TwitchProvider and
 * OnAir.isPlayerLive, and every handler returns 1 on success and 0 when it rejects the request, as
 * Brigadier expects.
 */
package aster.amo.onair.command

import aster.amo.onair.OnAir
import aster.amo.onair.config.OnAirConfig
import aster.amo.onair.data.LinkDataManager
import aster.amo.onair.status.StatusManager
import aster.amo.onair.status.providers.TwitchProvider

import com.mojang.brigadier.CommandDispatcher
import com.mojang.brigadier.arguments.StringArgumentType
import com.mojang.brigadier.context.CommandContext

import net.minecraft.class_2168
import net.minecraft.class_2170
import net.minecraft.class_2561

import org.slf4j.LoggerFactory

/**
 * Command registration for OnAir status prefixes.
 */
object StatusCommand {

    /**
     * Changes to player data are logged here with the player's name before anything is written;
     * the prefix setters do not log.
     */
    private val LOGGER = LoggerFactory.getLogger("OnAir/StatusCommand")

    /**
     * Builds one literal tree under "status" in which nodes that take an argument also have their
     * own executes. So "/status set" with no name lists the configured statuses, "/status prefix
     * twitch" with no value shows the current prefix, and a bare "/status" shows the caller's own
     * status. Prefix arguments are greedy strings and keep spaces up to the end of the input,
     * while channel and status names are single words. The requires check with argument 2 on
     * "prefix" covers every node below it.
     */
    fun register(dispatcher: CommandDispatcher<class_2168>) {
        LOGGER.info("[OnAir] Registering /status command...")

        // Player commands (available to all)
        dispatcher.register(
            class_2170.method_9247("status")
                .then(class_2170.method_9247("live")
                    .executes { ctx -> setLive(ctx) })
                .then(class_2170.method_9247("offline")
                    .executes { ctx -> setOffline(ctx) })
                .then(class_2170.method_9247("auto")
                    .executes { ctx -> setAuto(ctx) })
                .then(class_2170.method_9247("link")
                    .then(class_2170.method_9244("channel", StringArgumentType.word())
                        .executes { ctx -> linkChannel(ctx) }))
                .then(class_2170.method_9247("unlink")
                    .executes { ctx -> unlinkChannel(ctx) })
                .then(class_2170.method_9247("set")
                    .then(class_2170.method_9244("status", StringArgumentType.word())
                        .suggests { _, builder ->
                            OnAirConfig.getCustomStatusNames().forEach { builder.suggest(it) }
                            // Suggestions are rebuilt from OnAirConfig on each request, so the
                            // list follows the current config. They are only hints:
                            // setCustomStatus still rejects names that are not configured.
                            builder.buildFuture()
                        }
                        .executes { ctx -> setCustomStatus(ctx) })
                    .executes { ctx -> showCustomStatuses(ctx) })
                .then(class_2170.method_9247("clear")
                    .executes { ctx -> clearCustomStatus(ctx) })
                // Admin-only prefix commands
                .then(class_2170.method_9247("prefix")
                    .requires { it.method_9259(2) }
                    .then(class_2170.method_9247("twitch")
                        .then(class_2170.method_9244("prefix", StringArgumentType.greedyString())
                            .executes { ctx -> setTwitchPrefix(ctx) })
                        .executes { ctx -> showTwitchPrefix(ctx) })
                    .then(class_2170.method_9247("manual")
                        .then(class_2170.method_9244("prefix", StringArgumentType.greedyString())
                            .executes { ctx -> setManualPrefix(ctx) })
                        .executes { ctx -> showManualPrefix(ctx) })
                    .executes { ctx -> showAllPrefixes(ctx) })
                .executes { ctx -> showStatus(ctx) }
        )

        // Admin-only /onair command to view all players
        dispatcher.register(
            class_2170.method_9247("onair")
                .requires { it.method_9259(2) }
                .executes { ctx -> showAllStatus(ctx) }
        )

        LOGGER.info("[OnAir] Commands registered")
    }

    /**
     * Forces the caller to appear live by storing a true override. Any custom status is left in
     * place, so showStatus can afterwards list both; the refresh after writing is what makes the
     * change visible on display names.
     */
    private fun setLive(ctx: CommandContext<class_2168>): Int {
        val player = ctx.source.method_44023()
        if (player == null) {
            ctx.source.method_9213(class_2561.method_43470("This command can only be used by players"))
            return 0
        }

        LOGGER.info("[OnAir] /status live by ${player.method_7334().name}")
        LinkDataManager.setManualOverride(player.method_5667(), true)
        ctx.source.method_9226(
            { class_2561.method_43470("You are now manually set as \u00a7aLIVE\u00a7r. Use /status auto to return to automatic detection.") },
            false
        )

        OnAir.refreshAllPlayerDisplayNames()
        return 1
    }

    /**
     * Mirror of setLive that stores a false override; it also leaves any custom status and channel
     * link untouched.
     */
    private fun setOffline(ctx: CommandContext<class_2168>): Int {
        val player = ctx.source.method_44023()
        if (player == null) {
            ctx.source.method_9213(class_2561.method_43470("This command can only be used by players"))
            return 0
        }

        LOGGER.info("[OnAir] /status offline by ${player.method_7334().name}")
        LinkDataManager.setManualOverride(player.method_5667(), false)
        ctx.source.method_9226(
            { class_2561.method_43470("You are now manually set as \u00a77OFFLINE\u00a7r. Use /status auto to return to automatic detection.") },
            false
        )

        OnAir.refreshAllPlayerDisplayNames()
        return 1
    }

    /**
     * Clears both the manual override and the custom status, so the caller falls back to automatic
     * detection. The reply differs only by whether a channel is linked, and it points unlinked
     * players to /status link.
     */
    private fun setAuto(ctx: CommandContext<class_2168>): Int {
        val player = ctx.source.method_44023()
        if (player == null) {
            ctx.source.method_9213(class_2561.method_43470("This command can only be used by players"))
            return 0
        }

        LOGGER.info("[OnAir] /status auto by ${player.method_7334().name}")
        LinkDataManager.clearManualOverride(player.method_5667())
        LinkDataManager.clearCustomStatus(player.method_5667())

        val channel = LinkDataManager.getChannelForPlayer(player.method_5667())
        if (channel != null) {
            ctx.source.method_9226(
                { class_2561.method_43470("Returned to automatic detection. Your linked channel '$channel' will be checked.") },
                false
            )
        } else {
            ctx.source.method_9226(
                { class_2561.method_43470("Returned to automatic detection. Link a Twitch channel with /status link <channel>") },
                false
            )
        }

        OnAir.refreshAllPlayerDisplayNames()
        return 1
    }

    /**
     * Validates the name and stores the caller's channel link. linkPlayer returns the previously
     * linked channel or null, and that value picks between the "updated" and the "linked" reply.
     */
    private fun linkChannel(ctx: CommandContext<class_2168>): Int {
        val player = ctx.source.method_44023()
        if (player == null) {
            ctx.source.method_9213(class_2561.method_43470("This command can only be used by players"))
            return 0
        }

        val channelName = StringArgumentType.getString(ctx, "channel")

        // Validate channel name
        if (!channelName.matches(Regex("^[a-zA-Z0-9_]{4,25}$"))) {
            ctx.source.method_9213(class_2561.method_43470("Invalid Twitch channel name. Must be 4-25 characters, alphanumeric and underscores only."))
            return 0
        }

        LOGGER.info("[OnAir] /status link $channelName by ${player.method_7334().name}")
        val oldChannel = LinkDataManager.linkPlayer(player.method_5667(), channelName)

        if (oldChannel != null) {
            ctx.source.method_9226(
                { class_2561.method_43470("Updated your linked Twitch channel from '$oldChannel' to '$channelName'") },
                false
            )
        } else {
            ctx.source.method_9226(
                { class_2561.method_43470("Linked your account to Twitch channel '$channelName'") },
                false
            )
        }

        OnAir.refreshAllPlayerDisplayNames()
        return 1
    }

    /**
     * Removes the link and reports the channel it had. When unlinkPlayer returns null nothing
     * changed, so no refresh runs and the command returns 0.
     */
    private fun unlinkChannel(ctx: CommandContext<class_2168>): Int {
        val player = ctx.source.method_44023()
        if (player == null) {
            ctx.source.method_9213(class_2561.method_43470("This command can only be used by players"))
            return 0
        }

        LOGGER.info("[OnAir] /status unlink by ${player.method_7334().name}")
        val oldChannel = LinkDataManager.unlinkPlayer(player.method_5667())

        if (oldChannel != null) {
            ctx.source.method_9226(
                { class_2561.method_43470("Unlinked your account from Twitch channel '$oldChannel'") },
                false
            )
            OnAir.refreshAllPlayerDisplayNames()
            return 1
        } else {
            ctx.source.method_9213(class_2561.method_43470("You don't have a linked Twitch channel"))
            return 0
        }
    }

    /**
     * Shows the caller's state in a fixed order: linked channel with its live check, custom
     * status, override, then the prefix currently applied. Each value is read separately, so the
     * channel line reflects TwitchProvider's answer at this moment regardless of any stored
     * override.
     */
    private fun showStatus(ctx: CommandContext<class_2168>): Int {
        val player = ctx.source.method_44023()
        if (player == null) {
            ctx.source.method_9213(class_2561.method_43470("This command can only be used by players"))
            return 0
        }

        val channel = LinkDataManager.getChannelForPlayer(player.method_5667())
        val manualOverride = LinkDataManager.getManualOverride(player.method_5667())
        val customStatus = LinkDataManager.getCustomStatus(player.method_5667())
        val activeStatus = StatusManager.getActiveStatus(player.method_5667())

        ctx.source.method_9226({ class_2561.method_43470("\u00a76=== Your OnAir Status ===") }, false)

        if (channel != null) {
            val twitchLive = TwitchProvider.isChannelLive(channel)
            val twitchStatus = if (twitchLive) "\u00a7aLIVE" else "\u00a77OFFLINE"
            ctx.source.method_9226({ class_2561.method_43470("Linked channel: $channel ($twitchStatus\u00a7r)") }, false)
        } else {
            ctx.source.method_9226({ class_2561.method_43470("Linked channel: \u00a77None\u00a7r") }, false)
        }

        if (customStatus != null) {
            val prefix = OnAirConfig.getFormattedCustomStatusPrefix(customStatus) ?: ""
            ctx.source.method_9226({ class_2561.method_43470("Custom status: $prefix$customStatus") }, false)
        }

        // The override line is left out only when there is no override and a custom status exists,
        // since the custom status line above already covers that case. With neither an override
        // nor a custom status, it reports Automatic.
        when (manualOverride) {
            true -> ctx.source.method_9226({ class_2561.method_43470("Manual override: \u00a7aFORCED LIVE") }, false)
            false -> ctx.source.method_9226({ class_2561.method_43470("Manual override: \u00a77FORCED OFFLINE") }, false)
            null -> if (customStatus == null) {
                ctx.source.method_9226({ class_2561.method_43470("Manual override: \u00a7eAutomatic") }, false)
            }
        }

        // A status that exists but is not active counts the same as none, so only an active status
        // contributes its formattedPrefix to the preview.
        if (activeStatus != null && activeStatus.isActive) {
            val prefix = activeStatus.formattedPrefix
            ctx.source.method_9226({ class_2561.method_43470("Current display: $prefix${player.method_7334().name}") }, false)
        } else {
            ctx.source.method_9226({ class_2561.method_43470("Current display: \u00a77(no prefix)") }, false)
        }

        return 1
    }

    /**
     * Lists every player that has a link, an override, or both. Players whose only stored data is
     * a custom status do not appear, because only links and overrides are gathered.
     */
    private fun showAllStatus(ctx: CommandContext<class_2168>): Int {
        val links = LinkDataManager.getAllLinks()
        val overrides = LinkDataManager.getAllManualOverrides()

        ctx.source.method_9226({ class_2561.method_43470("\u00a76=== OnAir Status (All) ===") }, false)

        if (links.isEmpty() && overrides.isEmpty()) {
            ctx.source.method_9226({ class_2561.method_43470("No players have linked channels or overrides.") }, false)
            return 1
        }

        val server = ctx.source.method_9211()
        // The combined list puts link holders first and then override-only players. distinct drops
        // players found in both maps, so each is printed once.
        val allUUIDs = (links.keys + overrides.keys).distinct()

        for (uuid in allUUIDs) {
            // A null from method_3793() or an empty lookup result both fall back to printing the
            // raw UUID string.
            val playerName = server.method_3793()?.method_14512(uuid)?.map { it.name }?.orElse(uuid.toString()) ?: uuid.toString()
            val channel = links[uuid]
            val override = overrides[uuid]
            // The live icon comes from OnAir.isPlayerLive, separately from the override text, so
            // the two are shown side by side.
            val isLive = OnAir.isPlayerLive(uuid)
            val statusIcon = if (isLive) "\u00a7a[LIVE]" else "\u00a77[OFF]"
            val channelInfo = if (channel != null) " -> $channel" else ""
            val overrideInfo = when (override) {
                true -> " \u00a7e(forced live)"
                false -> " \u00a7e(forced offline)"
                null -> ""
            }
            ctx.source.method_9226({ class_2561.method_43470("$statusIcon \u00a7r$playerName$channelInfo$overrideInfo") }, false)
        }

        return 1
    }

    /**
     * Stores the raw prefix, then reads back the formatted form for the reply, so the preview
     * shows what OnAirConfig produces after its own conversion. This is one of the two prefix
     * setters that pass true as the second feedback argument, where the other handlers pass false.
     * The refresh then applies the new prefix to players' names.
     */
    private fun setTwitchPrefix(ctx: CommandContext<class_2168>): Int {
        val newPrefix = StringArgumentType.getString(ctx, "prefix")
        OnAirConfig.setTwitchPrefix(newPrefix)
        val formatted = OnAirConfig.getFormattedTwitchPrefix()
        ctx.source.method_9226({ class_2561.method_43470("Twitch live prefix updated to: ${formatted}(example)") }, true)
        OnAir.refreshAllPlayerDisplayNames()
        return 1
    }

    /**
     * Shows both the formatted preview and the raw stored value, so the formatting codes stay
     * readable in the raw line.
     */
    private fun showTwitchPrefix(ctx: CommandContext<class_2168>): Int {
        val current = OnAirConfig.getTwitchLivePrefix()
        val formatted = OnAirConfig.getFormattedTwitchPrefix()
        ctx.source.method_9226({ class_2561.method_43470("Current Twitch prefix: ${formatted}(example)") }, false)
        ctx.source.method_9226({ class_2561.method_43470("Raw value: $current") }, false)
        return 1
    }

    /**
     * Uses the same write, read-back and refresh flow as setTwitchPrefix, applied to the manual
     * prefix.
     */
    private fun setManualPrefix(ctx: CommandContext<class_2168>): Int {
        val newPrefix = StringArgumentType.getString(ctx, "prefix")
        OnAirConfig.setManualPrefix(newPrefix)
        val formatted = OnAirConfig.getFormattedManualPrefix()
        ctx.source.method_9226({ class_2561.method_43470("Manual live prefix updated to: ${formatted}(example)") }, true)
        OnAir.refreshAllPlayerDisplayNames()
        return 1
    }

    private fun showManualPrefix(ctx: CommandContext<class_2168>): Int {
        val current = OnAirConfig.getManualLivePrefix()
        val formatted = OnAirConfig.getFormattedManualPrefix()
        ctx.source.method_9226({ class_2561.method_43470("Current manual prefix: ${formatted}(example)") }, false)
        ctx.source.method_9226({ class_2561.method_43470("Raw value: $current") }, false)
        return 1
    }

    /**
     * Runs for "/status prefix" with no subcommand; it shows only the formatted previews, not the
     * raw values.
     */
    private fun showAllPrefixes(ctx: CommandContext<class_2168>): Int {
        ctx.source.method_9226({ class_2561.method_43470("\u00a76=== OnAir Prefixes ===") }, false)
        val twitchFormatted = OnAirConfig.getFormattedTwitchPrefix()
        ctx.source.method_9226({ class_2561.method_43470("Twitch: ${twitchFormatted}(example)") }, false)
        val manualFormatted = OnAirConfig.getFormattedManualPrefix()
        ctx.source.method_9226({ class_2561.method_43470("Manual: ${manualFormatted}(example)") }, false)
        ctx.source.method_9226({ class_2561.method_43470("Use /status prefix <twitch|manual> <prefix> to change") }, false)
        return 1
    }

    /**
     * The name is lowercased before lookup, so "/status set Chill" looks up "chill". A null prefix
     * means no such status, and the reply lists the configured names. On success the manual
     * override is cleared before the custom status is stored.
     */
    private fun setCustomStatus(ctx: CommandContext<class_2168>): Int {
        val player = ctx.source.method_44023()
        if (player == null) {
            ctx.source.method_9213(class_2561.method_43470("This command can only be used by players"))
            return 0
        }

        val statusName = StringArgumentType.getString(ctx, "status").lowercase()
        val prefix = OnAirConfig.getCustomStatusPrefix(statusName)

        if (prefix == null) {
            val available = OnAirConfig.getCustomStatusNames().joinToString(", ")
            ctx.source.method_9213(class_2561.method_43470("Unknown status '$statusName'. Available: $available"))
            return 0
        }

        LOGGER.info("[OnAir] /status set $statusName by ${player.method_7334().name}")
        LinkDataManager.clearManualOverride(player.method_5667())
        LinkDataManager.setCustomStatus(player.method_5667(), statusName)

        // Config prefixes use '&' for formatting codes; replacing each one with the section sign
        // turns, for example, "&5" into "§5" so that the preview renders it.
        val formatted = prefix.replace('&', '\u00a7')
        ctx.source.method_9226(
            { class_2561.method_43470("Status set to: $formatted${player.method_7334().name}\u00a7r. Use /status clear to remove.") },
            false
        )

        OnAir.refreshAllPlayerDisplayNames()
        return 1
    }

    /**
     * Reads the status before clearing it so the handler can tell whether anything changed. Unlike
     * unlinkChannel, it returns 1 even when nothing was set, and in that case it skips the
     * refresh.
     */
    private fun clearCustomStatus(ctx: CommandContext<class_2168>): Int {
        val player = ctx.source.method_44023()
        if (player == null) {
            ctx.source.method_9213(class_2561.method_43470("This command can only be used by players"))
            return 0
        }

        LOGGER.info("[OnAir] /status clear by ${player.method_7334().name}")
        val hadStatus = LinkDataManager.getCustomStatus(player.method_5667()) != null
        LinkDataManager.clearCustomStatus(player.method_5667())

        if (hadStatus) {
            ctx.source.method_9226({ class_2561.method_43470("Custom status cleared. Returning to automatic detection.") }, false)
            OnAir.refreshAllPlayerDisplayNames()
        } else {
            ctx.source.method_9226({ class_2561.method_43470("You don't have a custom status set.") }, false)
        }

        return 1
    }

    /**
     * Runs for "/status set" with no name. An empty config map gives a single notice and still
     * counts as success, and each prefix gets the same '&' conversion as in setCustomStatus.
     */
    private fun showCustomStatuses(ctx: CommandContext<class_2168>): Int {
        val statuses = OnAirConfig.getCustomStatuses()

        if (statuses.isEmpty()) {
            ctx.source.method_9226({ class_2561.method_43470("No custom statuses defined in config.") }, false)
            return 1
        }

        ctx.source.method_9226({ class_2561.method_43470("\u00a76=== Available Custom Statuses ===") }, false)
        for ((name, prefix) in statuses) {
            val formatted = prefix.replace('&', '\u00a7')
            ctx.source.method_9226({ class_2561.method_43470("  $name: ${formatted}(example)") }, false)
        }
        ctx.source.method_9226({ class_2561.method_43470("Use /status set <name> to set your status") }, false)

        return 1
    }
}
