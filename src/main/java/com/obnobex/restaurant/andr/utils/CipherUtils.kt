package com.obnobex.restaurant.andr.utils

import java.security.MessageDigest

/**
 * Digests for what the app sends instead of plain text (passwords).
 */
object CipherUtils {

    /**
     * MD5 of the UTF-8 bytes of str, as 32 lower-case hex digits, e.g. "123456" gives
     * "e10adc3949ba59abbe56e057f20f883e".
     */
    fun md5(str: String): String {
        val digest = MessageDigest.getInstance("MD5").digest(str.toByteArray(Charsets.UTF_8))
        val sb = StringBuilder(digest.size * 2)
        for (b in digest) {
            sb.append(String.format("%02x", b.toInt() and 0xff))
        }
        return sb.toString()
    }
}
