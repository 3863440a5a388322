/*
 * Serializable OTP send request; callers supply only mobile and context, since purpose, consent
 * and channel have defaults.
 */
package tech.dorbevex.retailer.core.model

import kotlinx.serialization.Serializable

@Serializable
data class OtpSendRequest(
    val purpose: String = "LOGIN",
    val mobile: String,
    val context: String,
    val consent: Boolean = true,
    val channel: String = "WHATSAPP"
)
