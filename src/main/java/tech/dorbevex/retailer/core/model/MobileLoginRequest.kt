/*
 * Holds an identifier, password and device id for kotlinx serialization.
 */
package tech.dorbevex.retailer.core.model

import kotlinx.serialization.Serializable

@Serializable
data class MobileLoginRequest(
    val identifier: String,
    val password: String,
    val deviceId: String,
)
