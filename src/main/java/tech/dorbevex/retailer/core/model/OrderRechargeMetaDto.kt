/*
 * Holds the details of a recharge order in a serializable form; every field is nullable and
 * defaults to null, so missing JSON keys still decode.
 */
package tech.dorbevex.retailer.core.model

import kotlinx.serialization.Serializable

@Serializable
data class OrderRechargeMetaDto(
    val category: String? = null,
    val operator: String? = null,
    val operatorName: String? = null,
    val numberMasked: String? = null,
    val amount: Long? = null,
    val fee: Long? = null,
    val discount: Long? = null,
    val total: Long? = null,
)
