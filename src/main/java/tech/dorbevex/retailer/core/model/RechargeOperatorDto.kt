/*
 * Serializable operator entry; only fee and discountBps are optional, and they decode as null when
 * absent.
 */
package tech.dorbevex.retailer.core.model

import kotlinx.serialization.Serializable

@Serializable
data class RechargeOperatorDto(
    val code: String,
    val name: String,
    val category: String,
    val enabled: Boolean,
    val fee: Long? = null,
    val discountBps: Int? = null,
)
