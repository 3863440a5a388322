/*
 * Serializable request body that submits a one-time code against its challenge for a mobile login.
 */
package tech.dorbevex.retailer.core.model

import kotlinx.serialization.Serializable

@Serializable
data class OtpVerifyLoginRequest(
    val purpose: String = "LOGIN",
    val mobile: String,
    val context: String,
    val challengeId: String,
    val code: String,
    val deviceId: String,
)
