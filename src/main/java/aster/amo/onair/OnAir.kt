/*
 * Wires the mod together at startup: it loads config and link data, registers the manual, custom
 * and Twitch providers with StatusManager, and hooks command registration and the server
 * lifecycle. When the server starts, it keeps the server reference and starts a TwitchChecker. The
 * checker's callback pushes the live channels into TwitchProvider and then rebuilds every player's
 * tab entry. On stopping, it stops the checker, clears the reference and saves link data. Live
 * state and prefix lookups both read StatusManager's active status for a UUID.
 */
package aster.amo.onair

import aster.amo.onair.command.StatusCommand
import aster.amo.onair.config.OnAirConfig
import aster.amo.onair.data.LinkDataManager
import aster.amo.onair.status.StatusManager
import aster.amo.onair.status.providers.CustomStatusProvider
import aster.amo.onair.status.providers.ManualProvider
import aster.amo.onair.status.providers.TwitchProvider
import aster.amo.onair.twitch.TwitchChecker
import java.util.UUID
import net.fabricmc.api.ModInitializer
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents
import net.minecraft.class_2703
import net.minecraft.class_3222
import net.minecraft.class_7828
import net.minecraft.server.MinecraftServer
import org.slf4j.LoggerFactory

object OnAir : ModInitializer {
    const val MOD_ID = "onair"
    private val LOGGER = LoggerFactory.getLogger(MOD_ID)

    /**
     * Set only between SERVER_STARTING and SERVER_STOPPING and null otherwise, so
     * refreshAllPlayerDisplayNames does nothing outside that span.
     */
    var server: MinecraftServer? = null
        private set

    private var twitchChecker: TwitchChecker? = null

    override fun onInitialize() {
        LOGGER.info("[OnAir] Initializing...")

        OnAirConfig.load()
        LinkDataManager.load()

        StatusManager.register(ManualProvider)
        StatusManager.register(CustomStatusProvider)
        StatusManager.register(TwitchProvider)

        CommandRegistrationCallback.EVENT.register { dispatcher, _, _ ->
            StatusCommand.register(dispatcher)
        }

        ServerLifecycleEvents.SERVER_STARTING.register { srv ->
            server = srv
            this.onServerStarting(srv)
        }

        ServerLifecycleEvents.SERVER_STOPPING.register {
            this.onServerStopping()
        }

        LOGGER.info("[OnAir] Initialized!")
    }

    private fun onServerStarting(srv: MinecraftServer) {
        // The interval is read once here, so the checker keeps this value until the next server
        // start even if the config changes.
        twitchChecker = TwitchChecker(OnAirConfig.getCheckIntervalSeconds()) { liveChannels ->
            TwitchProvider.updateLiveChannels(liveChannels)
            // The provider is updated first so that the rebuilt tab entries see the new live set.
            refreshAllPlayerDisplayNames()
        }
        twitchChecker?.start()
    }

    private fun onServerStopping() {
        twitchChecker?.stop()
        twitchChecker = null
        server = null
        LinkDataManager.save()
    }

    fun isPlayerLive(uuid: UUID): Boolean {
        // Comparing with true makes a missing status count as not live.
        return StatusManager.getActiveStatus(uuid)?.isActive == true
    }

    fun getPlayerPrefix(uuid: UUID): String? {
        return StatusManager.getActiveStatus(uuid)?.prefix
    }

    fun refreshAllPlayerDisplayNames() {
        val srv = server ?: return
        val players = srv.method_3760().method_14571()
        for (player in players) {
            refreshPlayerDisplayName(player)
        }
    }

    fun refreshPlayerDisplayName(player: class_3222) {
        val playerList = player.field_13995.method_3760()

        // Remove and re-add the tab list entry so clients pick up the new display name
        val removePacket = class_7828(listOf(player.method_5667()))
        playerList.method_14581(removePacket)

        val addPacket = class_2703.method_43886(listOf(player))
        playerList.method_14581(addPacket)
    }
}
