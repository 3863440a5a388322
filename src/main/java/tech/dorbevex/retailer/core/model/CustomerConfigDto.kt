/*
 * Customer retail configuration decoded with kotlinx.serialization; every field has a default, so
 * absent keys still decode.
 */
package tech.dorbevex.retailer.core.model

import kotlinx.serialization.Serializable

/**
 * commissionRules and commissionRates share one type but default independently.
 */
@Serializable
data class CustomerConfigDto(
    val brand: String = "Acme Retail",
    val rates: RatesDto = RatesDto(),
    val commissionRules: CommissionRulesDto = CommissionRulesDto(),
    val commissionRates: CommissionRulesDto = CommissionRulesDto(),
    val commissionToken: String = "",
    val states: List<List<String>> = emptyList(),
    val supportWhatsapp: String = "",
    val servicesAvailable: Boolean = false
)
