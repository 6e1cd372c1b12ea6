/*
 * Encrypts text with a Base64-encoded X.509 RSA public key and returns Base64 ciphertext with no
 * line breaks.
 */
package com.welnetra.common.control

import android.util.Base64
import java.security.KeyFactory
import java.security.PublicKey
import java.security.spec.X509EncodedKeySpec
import javax.crypto.Cipher

object RsaEncryptor {
    fun encrypt(content: String, key: String): String {
        // 解码
        val decoded = Base64.decode(key, Base64.DEFAULT)
        val keyFactory = KeyFactory.getInstance("RSA")
        val pubKey: PublicKey = keyFactory.generatePublic(X509EncodedKeySpec(decoded))
        val cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding")
        cipher.init(Cipher.ENCRYPT_MODE, pubKey)
        // Content is encoded as UTF-8; PKCS#1 padding limits it to the key size in bytes minus 11.
        return Base64.encodeToString(cipher.doFinal(content.toByteArray()), Base64.NO_WRAP)
    }
}
