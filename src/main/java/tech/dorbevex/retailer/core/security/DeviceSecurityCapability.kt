/*
 * What the device offers for quick unlock: a secure screen lock, a biometric or device-credential
 * authenticator, strong biometrics, and a keystore probe key that biometric enrolment changes
 * invalidate.
 */
package tech.dorbevex.retailer.core.security

interface DeviceSecurityCapability {
    fun hasSecureScreenLock(): Boolean
    fun canAuthenticateBiometricOrCredential(): Boolean
    fun hasStrongBiometricEnrolled(): Boolean

    /** Creates the probe key when absent; false when the existing key was invalidated. */
    fun ensureOrValidateBiometricProbeKey(): Boolean
}
