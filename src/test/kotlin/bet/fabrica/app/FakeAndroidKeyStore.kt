/*
 * Stands in for the device's AndroidKeyStore provider by registering a JCA Provider that offers
 * two services, an AES KeyGenerator and a KeyStore. The generator takes its alias from a
 * KeyGenParameterSpec, creates a 256-bit AES key through SunJCE, and files it under that alias in
 * storedKeys. The store reads and writes the same map, so a key generated once can later be
 * fetched by alias through KeyStore.getInstance("AndroidKeyStore"). Keys live only as long as the
 * installed provider instance, and install must run before any code asks for the provider by name.
 */
package bet.fabrica.app

import android.security.keystore.KeyGenParameterSpec
import java.io.InputStream
import java.io.OutputStream
import java.security.Key
import java.security.KeyStoreSpi
import java.security.Provider
import java.security.SecureRandom
import java.security.Security
import java.security.cert.Certificate
import java.security.spec.AlgorithmParameterSpec
import java.util.Collections
import java.util.Date
import java.util.Enumeration
import javax.crypto.KeyGenerator
import javax.crypto.KeyGeneratorSpi
import javax.crypto.SecretKey

/**
 * The device's "AndroidKeyStore" provider, which Robolectric lacks: AES keys generated under a
 * KeyGenParameterSpec's alias and kept in memory for the keystore to hand back.
 */
class FakeAndroidKeyStore : Provider("AndroidKeyStore", "1.0", "AndroidKeyStore under Robolectric") {
    /**
     * Alias-to-key map shared by every Generator and Store this provider creates; it is held only
     * in memory, so a new install starts empty.
     */
    private val storedKeys = mutableMapOf<String, Key>()

    companion object {
        /** Registers a fresh one (a provider of an earlier sandbox holds its classes). */
        fun install() {
            // Removing first matters because Security.addProvider does nothing when a provider
            // with the same name is already registered, so the earlier sandbox's instance would
            // otherwise stay in place.
            Security.removeProvider("AndroidKeyStore")
            Security.addProvider(FakeAndroidKeyStore())
        }
    }

    init {
        putService(service("KeyStore", "AndroidKeyStore") { Store() })
        putService(service("KeyGenerator", "AES") { Generator() })
    }

    /**
     * Every getInstance call gets a fresh engine from make, and the constructor parameter is
     * ignored; the class name passed is only a label, because newInstance is overridden.
     */
    private fun service(type: String, algorithm: String, make: () -> Any) =
        object : Service(this, type, algorithm, FakeAndroidKeyStore::class.java.name, null, null) {
            override fun newInstance(constructorParameter: Any?) = make()
        }

    inner class Generator : KeyGeneratorSpi() {
        private lateinit var alias: String
        /**
         * Only the spec form is accepted, and a non-KeyGenParameterSpec fails the cast.
         * engineGenerateKey depends on this having run first, or reading the lateinit alias
         * throws.
         */
        override fun engineInit(params: AlgorithmParameterSpec, random: SecureRandom?) { alias = (params as KeyGenParameterSpec).keystoreAlias }
        override fun engineInit(random: SecureRandom?) = throw UnsupportedOperationException("a KeyGenParameterSpec is needed")
        override fun engineInit(keysize: Int, random: SecureRandom?) = throw UnsupportedOperationException("a KeyGenParameterSpec is needed")
        override fun engineGenerateKey(): SecretKey = KeyGenerator.getInstance("AES", "SunJCE").apply { init(256) }.generateKey().also { storedKeys[alias] = it }
    }

    inner class Store : KeyStoreSpi() {
        override fun engineLoad(stream: InputStream?, password: CharArray?) {}
        override fun engineGetKey(alias: String, password: CharArray?): Key? = storedKeys[alias]
        override fun engineContainsAlias(alias: String) = alias in storedKeys
        override fun engineIsKeyEntry(alias: String) = alias in storedKeys
        override fun engineAliases(): Enumeration<String> = Collections.enumeration(storedKeys.keys)
        override fun engineSize() = storedKeys.size
        override fun engineDeleteEntry(alias: String) { storedKeys.remove(alias) }
        override fun engineSetKeyEntry(alias: String, key: Key, password: CharArray?, chain: Array<out Certificate>?) { storedKeys[alias] = key }
        override fun engineSetKeyEntry(alias: String, key: ByteArray, chain: Array<out Certificate>?) = throw UnsupportedOperationException()
        override fun engineGetCertificateChain(alias: String): Array<Certificate>? = null
        override fun engineGetCertificate(alias: String): Certificate? = null
        override fun engineGetCreationDate(alias: String): Date? = null
        override fun engineSetCertificateEntry(alias: String, cert: Certificate) = throw UnsupportedOperationException()
        override fun engineIsCertificateEntry(alias: String) = false
        override fun engineGetCertificateAlias(cert: Certificate): String? = null
        override fun engineStore(stream: OutputStream, password: CharArray?) = throw UnsupportedOperationException()
    }
}
