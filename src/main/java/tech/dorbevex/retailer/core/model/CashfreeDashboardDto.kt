/*
 * Serializable dashboard state whose fields all have defaults, so missing keys decode as disabled,
 * unconfigured, production mode with no active top-up.
 */
package tech.dorbevex.retailer.core.model

import kotlinx.serialization.Serializable

@Serializable
data class CashfreeDashboardDto(
    val enabled: Boolean = false,
    val configured: Boolean = false,
    val mode: String = "production",
    val minAmount: Long = 100,
    val maxAmount: Long = 1_000_000,
    val activeTopup: CashfreeTopupDto? = null,
)
