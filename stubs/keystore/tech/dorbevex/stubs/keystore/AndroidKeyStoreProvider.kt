/*
 * Stand-in for Android's "AndroidKeyStore" JCA provider, test class path only (Robolectric has
 * none): a KeyStore of that type and an AES KeyGenerator initialised with
 * android.security.keystore.KeyGenParameterSpec, keys kept in memory for the life of the JVM.
 * With it registered, androidx.security.crypto's MasterKey and EncryptedSharedPreferences (Tink's
 * AndroidKeystoreKmsClient and AndroidKeystoreAesGcm) and the app's biometric probe key run
 * unchanged. Keys are plain SecretKeySpec values, so the JDK's own "AES/GCM/NoPadding" Cipher uses
 * them; what the real keystore enforces (user authentication, purposes, invalidation on biometric
 * enrolment) is not modelled.
 */
package tech.dorbevex.stubs.keystore

import android.security.keystore.KeyGenParameterSpec
import java.io.InputStream
import java.io.OutputStream
import java.security.InvalidAlgorithmParameterException
import java.security.Key
import java.security.KeyStore
import java.security.KeyStoreException
import java.security.KeyStoreSpi
import java.security.Provider
import java.security.SecureRandom
import java.security.Security
import java.security.cert.Certificate
import java.security.spec.AlgorithmParameterSpec
import java.util.Collections
import java.util.Date
import java.util.Enumeration
import java.util.concurrent.ConcurrentHashMap
import javax.crypto.KeyGeneratorSpi
import javax.crypto.SecretKey
import javax.crypto.spec.SecretKeySpec

class AndroidKeyStoreProvider : Provider(NAME, "1.0", "In-memory stand-in for the Android keystore") {
    init {
        putService(object : Service(this, "KeyStore", NAME, MemoryKeyStoreSpi::class.java.name, null, null) {
            override fun newInstance(constructorParameter: Any?): Any = MemoryKeyStoreSpi()
        })
        putService(object : Service(this, "KeyGenerator", "AES", MemoryAesKeyGeneratorSpi::class.java.name, null, null) {
            override fun newInstance(constructorParameter: Any?): Any = MemoryAesKeyGeneratorSpi()
        })
    }

    companion object {
        const val NAME = "AndroidKeyStore"

        /** Shared by every KeyStore instance, like the device keystore. */
        internal val entries = ConcurrentHashMap<String, KeyEntry>()

        /**
         * Installs the provider once. One left by another class loader (another Robolectric
         * sandbox) is replaced, since it could not read this loader's KeyGenParameterSpec.
         */
        @JvmStatic
        fun register() = synchronized(Security::class.java) {
            val existing = Security.getProvider(NAME)
            if (existing !is AndroidKeyStoreProvider) {
                if (existing != null) Security.removeProvider(NAME)
                Security.addProvider(AndroidKeyStoreProvider())
            }
        }
    }
}

internal class KeyEntry(val key: SecretKey, val created: Date = Date())

internal class MemoryKeyStoreSpi : KeyStoreSpi() {
    private val entries get() = AndroidKeyStoreProvider.entries

    override fun engineLoad(stream: InputStream?, password: CharArray?) {
        require(stream == null) { "AndroidKeyStore is loaded with null" }
    }

    override fun engineStore(stream: OutputStream?, password: CharArray?) =
        throw UnsupportedOperationException("AndroidKeyStore cannot be stored")

    override fun engineGetKey(alias: String, password: CharArray?): Key? = entries[alias]?.key

    override fun engineGetEntry(alias: String, protParam: KeyStore.ProtectionParameter?): KeyStore.Entry? =
        entries[alias]?.let { KeyStore.SecretKeyEntry(it.key) }

    override fun engineSetKeyEntry(alias: String, key: Key, password: CharArray?, chain: Array<out Certificate>?) {
        if (key !is SecretKey) throw KeyStoreException("Only secret keys are kept")
        entries[alias] = KeyEntry(key)
    }

    override fun engineSetKeyEntry(alias: String, key: ByteArray, chain: Array<out Certificate>?) =
        throw KeyStoreException("Encoded keys are not supported")

    override fun engineSetCertificateEntry(alias: String, cert: Certificate) =
        throw KeyStoreException("Certificates are not supported")

    override fun engineDeleteEntry(alias: String) {
        entries.remove(alias)
    }

    override fun engineGetCertificateChain(alias: String): Array<Certificate>? = null
    override fun engineGetCertificate(alias: String): Certificate? = null
    override fun engineGetCertificateAlias(cert: Certificate): String? = null
    override fun engineGetCreationDate(alias: String): Date? = entries[alias]?.created
    override fun engineAliases(): Enumeration<String> = Collections.enumeration(entries.keys.toList())
    override fun engineContainsAlias(alias: String) = entries.containsKey(alias)
    override fun engineSize() = entries.size
    override fun engineIsKeyEntry(alias: String) = entries.containsKey(alias)
    override fun engineIsCertificateEntry(alias: String) = false
}

/** Generates the key named by the spec's alias and keeps it; 128 bits unless the spec says more. */
internal class MemoryAesKeyGeneratorSpi : KeyGeneratorSpi() {
    private var alias: String? = null
    private var bits = 128
    private var random = SecureRandom()

    override fun engineInit(random: SecureRandom?) =
        throw UnsupportedOperationException("AndroidKeyStore keys need a KeyGenParameterSpec")

    override fun engineInit(keysize: Int, random: SecureRandom?) = engineInit(random)

    override fun engineInit(params: AlgorithmParameterSpec?, random: SecureRandom?) {
        val spec = params as? KeyGenParameterSpec
            ?: throw InvalidAlgorithmParameterException("AndroidKeyStore keys need a KeyGenParameterSpec")
        val size = if (spec.keySize > 0) spec.keySize else 128
        if (size !in setOf(128, 192, 256)) throw InvalidAlgorithmParameterException("Unsupported AES key size $size")
        alias = spec.keystoreAlias
        bits = size
        random?.let { this.random = it }
    }

    override fun engineGenerateKey(): SecretKey {
        val name = alias ?: throw IllegalStateException("KeyGenerator not initialised")
        val key = SecretKeySpec(ByteArray(bits / 8).also(random::nextBytes), "AES")
        AndroidKeyStoreProvider.entries[name] = KeyEntry(key)
        return key
    }
}
