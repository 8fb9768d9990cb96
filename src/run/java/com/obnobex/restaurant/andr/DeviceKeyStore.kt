/*
 * Registers a JCA provider named "AndroidKeyStore" that offers a KeyStore and an AES KeyGenerator,
 * both sharing one map from alias to key. A generator initialised with a KeyGenParameterSpec
 * stores each key it makes under that spec's alias. The key store then reads, lists, replaces and
 * deletes entries in the same map. Nothing is written out, so keys live only as long as the
 * process. install must run before code asks for these services by provider name.
 */
package com.obnobex.restaurant.andr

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
import java.util.concurrent.ConcurrentHashMap
import javax.crypto.KeyGenerator
import javax.crypto.KeyGeneratorSpi
import javax.crypto.SecretKey

/**
 * Stand-in for the device's Android Keystore (Robolectric has none): the "AndroidKeyStore" key
 * store and its AES key generator. Keys are made by the JDK and kept, by alias, for this process,
 * where a phone keeps them in its secure hardware.
 */
object DeviceKeyStore : Provider("AndroidKeyStore", 1.0, "the device's key store") {
    /**
     * Shared by every Store and Generator instance, so a key store opened after generation sees
     * the key.
     */
    private val storedKeys = ConcurrentHashMap<String, Key>()

    init {
        // newInstance builds the SPI directly rather than loading it by class name.
        putService(object : Service(this, "KeyStore", "AndroidKeyStore", Store::class.java.name, null, null) {
            override fun newInstance(constructorParameter: Any?): Any = Store()
        })
        putService(object : Service(this, "KeyGenerator", "AES", Generator::class.java.name, null, null) {
            override fun newInstance(constructorParameter: Any?): Any = Generator()
        })
    }

    /** Installs this store, in place of one that an earlier Robolectric sandbox installed. */
    fun install() {
        // Compared by identity: a provider of the same name from another sandbox is a different
        // object, so it is replaced, while a second call with this object changes nothing.
        if (Security.getProvider(name) !== this) {
            Security.removeProvider(name)
            Security.addProvider(this)
        }
    }

    class Generator : KeyGeneratorSpi() {
        private var alias: String? = null

        /**
         * These leave alias as it was; on a fresh generator it is null, so the key is returned but
         * not stored.
         */
        override fun engineInit(random: SecureRandom?) = Unit
        override fun engineInit(keysize: Int, random: SecureRandom?) = Unit
        override fun engineInit(params: AlgorithmParameterSpec?, random: SecureRandom?) {
            // Any other spec type throws ClassCastException here.
            alias = (params as KeyGenParameterSpec).keystoreAlias
        }

        /**
         * The key comes from whichever provider KeyGenerator.getInstance picks and is always
         * 256-bit, whatever the spec asks for. A repeated alias overwrites the earlier key.
         */
        override fun engineGenerateKey(): SecretKey =
            KeyGenerator.getInstance("AES").apply { init(256) }.generateKey().also { key -> alias?.let { storedKeys[it] = key } }
    }

    class Store : KeyStoreSpi() {
        /**
         * Load and store do nothing because the map is the only storage; KeyStore.load(null) just
         * readies the store.
         */
        override fun engineLoad(stream: InputStream?, password: CharArray?) = Unit
        override fun engineStore(stream: OutputStream?, password: CharArray?) = Unit
        /**
         * The password is ignored, and an unknown alias gives null.
         */
        override fun engineGetKey(alias: String, password: CharArray?): Key? = storedKeys[alias]
        override fun engineSetKeyEntry(alias: String, key: Key, password: CharArray?, chain: Array<out Certificate>?) { storedKeys[alias] = key }
        /**
         * Only Key objects can be kept; raw key bytes and certificate entries are refused.
         */
        override fun engineSetKeyEntry(alias: String, key: ByteArray?, chain: Array<out Certificate>?) = throw UnsupportedOperationException()
        override fun engineSetCertificateEntry(alias: String, cert: Certificate?) = throw UnsupportedOperationException()
        override fun engineDeleteEntry(alias: String) { storedKeys.remove(alias) }
        /**
         * Enumerates a copy of the aliases, so deleting while iterating does not change the
         * enumeration.
         */
        override fun engineAliases(): Enumeration<String> = Collections.enumeration(storedKeys.keys.toList())
        override fun engineContainsAlias(alias: String) = storedKeys.containsKey(alias)
        override fun engineSize() = storedKeys.size
        override fun engineIsKeyEntry(alias: String) = storedKeys.containsKey(alias)
        /**
         * No certificates are kept, so every certificate query reports none.
         */
        override fun engineIsCertificateEntry(alias: String) = false
        override fun engineGetCertificate(alias: String): Certificate? = null
        override fun engineGetCertificateChain(alias: String): Array<Certificate>? = null
        override fun engineGetCertificateAlias(cert: Certificate?): String? = null
        override fun engineGetCreationDate(alias: String): Date? = null
    }
}
