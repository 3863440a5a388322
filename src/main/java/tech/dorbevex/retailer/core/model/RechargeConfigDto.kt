/*
 * Serializable recharge settings; absent keys decode as disabled, unconfigured, with amount limits
 * 1,000 to 1,000,000 and no operators.
 */
package tech.dorbevex.retailer.core.model

import kotlinx.serialization.Serializable

@Serializable
data class RechargeConfigDto(
    val enabled: Boolean = false,
    val configured: Boolean = false,
    val minAmount: Long = 1_000L,
    val maxAmount: Long = 1_000_000L,
    val operators: List<RechargeOperatorDto> = emptyList(),
)
