package aster.amo.onair.status

import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList
import org.slf4j.LoggerFactory

/**
 * Central manager for all status providers.
 * Chains providers by priority - first active status wins.
 */
object StatusManager {

    private val LOGGER = LoggerFactory.getLogger("OnAir/StatusManager")

    private val providers = CopyOnWriteArrayList<StatusProvider>()

    /**
     * Register a status provider.
     * Providers are sorted by priority (highest first).
     */
    fun register(provider: StatusProvider) {
        // Remove existing provider with same ID
        providers.removeIf { it.id == provider.id }

        // Add and sort
        providers.add(provider)
        // The sort is stable, so providers with equal priority keep their registration order. A
        // re-registered ID is removed first and then re-sorted with its possibly new priority.
        providers.sortByDescending { it.priority }

        LOGGER.info("[OnAir] Registered status provider: ${provider.id} (priority: ${provider.priority})")
    }

    /**
     * Unregister a status provider by ID
     */
    fun unregister(providerId: String) {
        providers.removeIf { it.id == providerId }
    }

    /**
     * Get a specific provider by ID
     */
    fun getProvider(providerId: String): StatusProvider? {
        return providers.find { it.id == providerId }
    }

    /**
     * Get all registered providers
     */
    fun getAllProviders(): List<StatusProvider> {
        return providers.toList()
    }

    /**
     * Get the active status for a player.
     * Returns the first active status from providers by priority.
     * Manual offline status stops the check.
     *
     * @return StatusInfo if active status exists, null otherwise
     */
    fun getActiveStatus(playerUUID: UUID): StatusInfo? {
        // Iterating a CopyOnWriteArrayList walks a snapshot, so a register or unregister during
        // the loop cannot throw.
        for (provider in providers) {
            val statusInfo = provider.getStatusInfo(playerUUID)

            if (statusInfo != null) {
                if (statusInfo.isActive) {
                    return statusInfo
                }

                // Manual provider negative status stops the chain
                if (provider.id == "manual") {
                    return null
                }
            }
        }
        return null
    }

    /**
     * Get all active statuses
     */
    fun getAllActiveStatuses(playerUUID: UUID): List<StatusInfo> {
        // The manual stop is not applied here, so this can list an active custom status while
        // getActiveStatus returns null.
        return providers.mapNotNull { it.getStatusInfo(playerUUID) }
            .filter { it.isActive }
    }

    /**
     * Check if a player has any active status
     */
    fun hasActiveStatus(playerUUID: UUID): Boolean {
        return getActiveStatus(playerUUID) != null
    }
}
