/*
 * Serializable login lock status; omitted keys fall back to defaults: unlocked, zero counts,
 * nextWaitSeconds 60.
 */
package tech.dorbevex.retailer.core.model

import kotlinx.serialization.Serializable

@Serializable
data class LoginStatusDto(
    val locked: Boolean = false,
    val retryAfterSeconds: Int = 0,
    val lockedUntil: String? = null,
    val failedAttempts: Int = 0,
    val nextWaitSeconds: Int = 60,
)
