/*
 * Reads the device's screen lock from KeyguardManager and its authenticators from androidx.biometric's
 * BiometricManager, and keeps an AndroidKeyStore probe key bound to the enrolled biometrics: when
 * the enrolment changes, the key is permanently invalidated and the probe reports false.
 */
package tech.dorbevex.retailer.core.security

import android.app.KeyguardManager
import android.content.Context
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyPermanentlyInvalidatedException
import android.security.keystore.KeyProperties
import androidx.biometric.BiometricManager
import androidx.biometric.BiometricManager.Authenticators.BIOMETRIC_STRONG
import androidx.biometric.BiometricManager.Authenticators.BIOMETRIC_WEAK
import androidx.biometric.BiometricManager.Authenticators.DEVICE_CREDENTIAL
import dagger.hilt.android.qualifiers.ApplicationContext
import java.security.KeyStore
import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.SecretKey
import javax.inject.Inject

class AndroidDeviceSecurityCapability @Inject constructor(
    @ApplicationContext private val context: Context,
) : DeviceSecurityCapability {

    /**
     * This is a getter, so BiometricManager.from runs on every use instead of being held in a
     * field.
     */
    private val biometricManager get() = BiometricManager.from(context)

    /**
     * A missing KeyguardManager yields null, and the == true comparison turns that into false.
     */
    override fun hasSecureScreenLock(): Boolean =
        context.getSystemService(KeyguardManager::class.java)?.isDeviceSecure == true

    /**
     * True only when the combined check returns BIOMETRIC_SUCCESS, meaning a weak-or-better
     * biometric or the device credential can be used now. Every other status gives false.
     */
    override fun canAuthenticateBiometricOrCredential(): Boolean =
        biometricManager.canAuthenticate(BIOMETRIC_WEAK or DEVICE_CREDENTIAL) == BiometricManager.BIOMETRIC_SUCCESS

    /**
     * Only biometrics of the BIOMETRIC_STRONG class count here. Weak biometrics and the device
     * credential alone give false.
     */
    override fun hasStrongBiometricEnrolled(): Boolean =
        biometricManager.canAuthenticate(BIOMETRIC_STRONG) == BiometricManager.BIOMETRIC_SUCCESS

    override fun ensureOrValidateBiometricProbeKey(): Boolean = try {
        // load(null) initialises the AndroidKeyStore, which takes no input stream.
        val keyStore = KeyStore.getInstance(ANDROID_KEYSTORE).apply { load(null) }
        // If the alias is missing or holds something other than a SecretKey, the cast gives null
        // and a new key is generated. An existing key is reused so that enrolment changes made
        // since its creation can be detected.
        val key = keyStore.getKey(PROBE_KEY_ALIAS, null) as? SecretKey ?: createProbeKey()
        // Initialising the cipher is the actual probe: a key invalidated by an enrolment change
        // throws KeyPermanentlyInvalidatedException here. Nothing is encrypted. Only that
        // exception is caught; any other keystore or cipher failure reaches the caller.
        Cipher.getInstance(PROBE_TRANSFORMATION).init(Cipher.ENCRYPT_MODE, key)
        true
    } catch (e: KeyPermanentlyInvalidatedException) {
        // Deleting the dead entry lets the next call create a fresh key, which then reports true.
        // runCatching discards any failure of the delete itself.
        runCatching { KeyStore.getInstance(ANDROID_KEYSTORE).apply { load(null) }.deleteEntry(PROBE_KEY_ALIAS) }
        false
    }

    private fun createProbeKey(): SecretKey =
        KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, ANDROID_KEYSTORE).apply {
            init(
                KeyGenParameterSpec.Builder(PROBE_KEY_ALIAS, KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT)
                    .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                    .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                    .setUserAuthenticationRequired(true)
                    .setInvalidatedByBiometricEnrollment(true)
                    .build(),
            )
        }.generateKey()

    private companion object {
        const val ANDROID_KEYSTORE = "AndroidKeyStore"
        // Every call looks up this one entry. Changing the alias would start over with a new key
        // and leave the old entry in the keystore.
        const val PROBE_KEY_ALIAS = "dorbevex_biometric_probe"
        const val PROBE_TRANSFORMATION = "AES/GCM/NoPadding"
    }
}
