/*
 * Registers a security provider under the name "AndroidKeyStore", so app code that asks for that
 * key store and its AES key generator works on the JVM. Generator takes the alias from the
 * KeyGenParameterSpec passed to init, makes a plain AES key with SunJCE and files it in the
 * companion's map. Store reads, lists and deletes entries in that same map, so every Store
 * instance sees every generated key. install must run before the code under test asks for the
 * store; it empties the map first, so no key outlives its test.
 */
package de.talvovio.meincongstar.testing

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
import java.util.concurrent.ConcurrentHashMap
import javax.crypto.KeyGenerator
import javax.crypto.KeyGeneratorSpi
import javax.crypto.SecretKey

/**
 * The phone's key store ("AndroidKeyStore"), which the JVM lacks: AES keys made through its key
 * generator are kept in memory under their alias. The biometric check that unlocks them on a
 * phone is Robolectric's ShadowBiometricPrompt.
 */
class DeviceKeyStore : Provider(NAME, "1", "the phone's key store, in memory") {
    init {
        // The JCA creates these classes by reflection from their names, so each needs a public
        // constructor without arguments.
        put("KeyStore.$NAME", Store::class.java.name)
        put("KeyGenerator.AES", Generator::class.java.name)
    }

    class Store : KeyStoreSpi() {
        /**
         * The password is ignored; an unknown alias gives null.
         */
        override fun engineGetKey(alias: String, password: CharArray?): Key? = keys[alias]
        override fun engineDeleteEntry(alias: String) { keys.remove(alias) }
        override fun engineContainsAlias(alias: String) = keys.containsKey(alias)
        override fun engineAliases() = Collections.enumeration(keys.keys)
        override fun engineSize() = keys.size
        override fun engineIsKeyEntry(alias: String) = keys.containsKey(alias)
        /**
         * Nothing needs reading, as keys live only in the map, so the app's load(null) simply
         * succeeds.
         */
        override fun engineLoad(stream: InputStream?, password: CharArray?) = Unit
        override fun engineSetKeyEntry(alias: String, key: Key, password: CharArray?, chain: Array<out Certificate>?) { keys[alias] = key }
        override fun engineSetKeyEntry(alias: String, key: ByteArray, chain: Array<out Certificate>?) = unsupported()
        override fun engineSetCertificateEntry(alias: String, cert: Certificate) = unsupported()
        override fun engineGetCertificateChain(alias: String): Array<Certificate>? = null
        override fun engineGetCertificate(alias: String): Certificate? = null
        override fun engineGetCreationDate(alias: String): Date? = null
        override fun engineIsCertificateEntry(alias: String) = false
        override fun engineGetCertificateAlias(cert: Certificate): String? = null
        override fun engineStore(stream: OutputStream, password: CharArray?) = unsupported()
    }

    class Generator : KeyGeneratorSpi() {
        private var alias: String? = null
        override fun engineInit(params: AlgorithmParameterSpec, random: SecureRandom?) {
            // Any other spec type throws ClassCastException here; generating a key without this
            // init makes checkNotNull throw.
            alias = (params as KeyGenParameterSpec).keystoreAlias
        }
        override fun engineInit(random: SecureRandom?) = unsupported()
        override fun engineInit(keysize: Int, random: SecureRandom?) = unsupported()
        override fun engineGenerateKey(): SecretKey =
            KeyGenerator.getInstance("AES", "SunJCE").generateKey().also { keys[checkNotNull(alias)] = it }
    }

    companion object {
        private const val NAME = "AndroidKeyStore"
        private val keys = ConcurrentHashMap<String, Key>()

        /** Puts an empty key store in place (a new one per test, as each runs in its own sandbox). */
        fun install() {
            keys.clear()
            // addProvider ignores a name that is already present, so the old provider is removed
            // first.
            Security.removeProvider(NAME)
            Security.addProvider(DeviceKeyStore())
        }

        fun remove() {
            Security.removeProvider(NAME)
        }

        private fun unsupported(): Nothing = throw UnsupportedOperationException("not kept by the phone's key store")
    }
}
