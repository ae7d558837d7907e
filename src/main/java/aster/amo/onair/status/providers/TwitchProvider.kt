package aster.amo.onair.status.providers

import aster.amo.onair.config.OnAirConfig
import aster.amo.onair.data.LinkDataManager
import aster.amo.onair.status.StatusInfo
import aster.amo.onair.status.StatusProvider
import java.util.UUID
import org.slf4j.LoggerFactory

/**
 * Gets player On Air status from Twitch stream status.
 * Checks if the player's linked Twitch channel is currently live.
 * 
 * Priority: 50
 */
object TwitchProvider : StatusProvider {
    
    private val LOGGER = LoggerFactory.getLogger("OnAir/TwitchProvider")
    
    override val id: String = "twitch"
    override val priority: Int = 50
    
    /**
     * Cache of live Twitch channels (lowercased).
     */
    @Volatile private var liveChannels: Set<String> = emptySet()
    
    /**
     * This applies the same checks as getStatusInfo but collapses every negative case to false.
     */
    override fun isActive(playerUUID: UUID): Boolean {
        // Check if manual override takes priority
        if (ManualProvider.isManuallyOffline(playerUUID)) {
            return false
        }
        
        // Check if player has a linked Twitch channel
        val channel = LinkDataManager.getChannelForPlayer(playerUUID) ?: return false
        
        // Check if that channel is currently live
        return liveChannels.contains(channel.lowercase())
    }
    
    override fun getPrefix(): String = OnAirConfig.getTwitchLivePrefix()
    
    override fun getStatusInfo(playerUUID: UUID): StatusInfo? {
        // Check if manual override takes priority
        if (ManualProvider.isManuallyOffline(playerUUID)) {
            // Returning null keeps Twitch out of getAllActiveStatuses too; the chain stop itself
            // comes from ManualProvider.
            return null // Let ManualProvider handle this
        }
        
        // Check if player has a linked Twitch channel
        val channel = LinkDataManager.getChannelForPlayer(playerUUID) ?: return null
        
        // Check if that channel is currently live
        val isLive = liveChannels.contains(channel.lowercase())
        
        // Unlike the default, a linked but offline channel yields an inactive status instead of
        // null. Its ID is not "manual", so StatusManager moves on to the next provider.
        return StatusInfo(
            providerId = id,
            prefix = getPrefix(),
            isActive = isLive,
            metadata = mapOf(
                "channel" to channel,
                "live" to isLive
            )
        )
    }
    
    /**
     * Update the list of live channels.
     */
    fun updateLiveChannels(channels: Set<String>) {
        // The set is replaced wholesale: channels missing from the new set become offline, and an
        // empty set marks everyone offline.
        // Entries are stored lowercased and every lookup lowercases too, so "Foo" and "foo" match.
        // One assignment, so readers never see a half-filled set.
        liveChannels = channels.map { it.lowercase() }.toSet()
        // This logs the input with its original casing.
        LOGGER.debug("[OnAir] Updated live channels: $channels")
    }
    
    /**
     * Check if a channel is currently live
     */
    fun isChannelLive(channel: String): Boolean {
        return liveChannels.contains(channel.lowercase())
    }
    
    /**
     * Get all currently live channels
     */
    fun getLiveChannels(): Set<String> = liveChannels.toSet()
}
