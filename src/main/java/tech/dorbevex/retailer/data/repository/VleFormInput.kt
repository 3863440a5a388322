/*
 * The applicant and KYC fields of a VLE registration, as the view model hands them to
 * PanServicesRepository.submitVleRegistration.
 */
package tech.dorbevex.retailer.data.repository

data class VleFormInput(
    val fullName: String,
    val mobile: String,
    val email: String,
    val shopName: String,
    val location: String,
    val stateCode: String,
    val pinCode: String,
    val aadhaar: String,
    val pan: String,
)
