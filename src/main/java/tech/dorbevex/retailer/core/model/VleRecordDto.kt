/*
 * Serializable record of an id and approval; missing optional fields decode to false or null
 * defaults.
 */
package tech.dorbevex.retailer.core.model

import kotlinx.serialization.Serializable

@Serializable
data class VleRecordDto(
    val id: String,
    val approval: String,
    val canCheckApproval: Boolean = false,
    val created: String? = null,
    val checked: String? = null,
)
