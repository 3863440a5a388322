/*
 * Serializable preview result saying whether a VLE request can be submitted, with verification
 * flags and any existing match.
 */
package tech.dorbevex.retailer.core.model

import kotlinx.serialization.Serializable

/**
 * When decoding, absent flags default to false and absent existing to null; the first three fields
 * are required.
 */
@Serializable
data class VlePreviewResponseDto(
    val normalizedMobile: String,
    val requestedVleId: String,
    val canSubmit: Boolean,
    val verificationRequired: Boolean = false,
    val mobileVerified: Boolean = false,
    val emailVerified: Boolean = false,
    val existing: VleExistingMatchDto? = null,
)
