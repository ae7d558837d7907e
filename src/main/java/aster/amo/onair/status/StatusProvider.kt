package aster.amo.onair.status

import java.util.UUID

/**
 * Interface for status providers that determine a player's "On Air" status.
 *
 * Implement this interface to add custom status sources.
 * Providers are chained by priority and ID for discovery.
 */
interface StatusProvider {
    /**
     * Unique identifier for this provider (e.g., "manual", "twitch", "custom")
     */
    val id: String

    /**
     * Priority for provider chains.
     * Higher values take precedence (checked first).
     * Built-in values:
     * - 100: Manual (highest priority)
     * - 75: Custom
     * - 50: Twitch
     */
    val priority: Int

    /**
     * Check if a player is currently "On Air" according to this provider
     */
    fun isActive(playerUUID: UUID): Boolean

    /**
     * Get the prefix to display when active
     */
    fun getPrefix(): String

    /**
     * Get detailed status information for a player
     * Returns null if this provider has no opinion about this player
     */
    fun getStatusInfo(playerUUID: UUID): StatusInfo? {
        // The default never produces an inactive StatusInfo, only null. A provider relying on it
        // therefore can never stop the chain.
        if (!isActive(playerUUID)) return null
        // Metadata falls back to the empty map.
        return StatusInfo(
            providerId = id,
            prefix = getPrefix(),
            isActive = true
        )
    }
}
