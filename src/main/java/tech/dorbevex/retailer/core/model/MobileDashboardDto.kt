/*
 * Gathers the user, wallet balance, several configuration sections, home preferences and recent
 * orders into one object that kotlinx serialization can encode and decode.
 */
package tech.dorbevex.retailer.core.model

import kotlinx.serialization.Serializable

@Serializable
data class MobileDashboardDto(
    val user: UserDto,
    val walletBalance: Long,
    val config: CustomerConfigDto,
    val accountVle: AccountVleDto,
    val recharge: RechargeConfigDto,
    val cashfree: CashfreeDashboardDto,
    val homePreferences: HomePreferencesDto,
    val recentOrders: List<OrderItemDto>,
)
