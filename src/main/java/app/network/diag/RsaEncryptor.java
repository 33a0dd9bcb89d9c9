/*
 * Encrypts a string with an RSA public key supplied as Base64 X.509 text, using PKCS#1 v1.5
 * padding, and returns the ciphertext as Base64; any failure is reported and yields null.
 */
package app.network.diag;

import cn.hutool.core.codec.Base64;
import app.monitor.ExceptionReporter;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * RSA公钥加密
 */
public class RsaEncryptor {

    public static String encryptRsa(String data, String publicKey) throws Exception {
        try {
            PublicKey encryptKey = parsePublicKey(publicKey);
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, encryptKey);
            // The plaintext is encoded with the platform default charset and must fit in one block
            // of at most the key size minus 11 bytes, for example 245 bytes for a 2048-bit key;
            // longer input throws and the method returns null.
            return Base64.encode(cipher.doFinal(data.getBytes()));
        } catch (Throwable throwable) {
            ExceptionReporter.report(throwable);
        }

        return null;
    }

    public static PublicKey parsePublicKey(String publicKey) throws Exception {
        try {
            // Expects Base64-encoded X.509 key bytes. A parse failure returns null, and
            // encryptRsa then returns null too.
            X509EncodedKeySpec x509KeySpec = new X509EncodedKeySpec(Base64.decode(publicKey));
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            return keyFactory.generatePublic(x509KeySpec);
        } catch (Throwable throwable) {
            ExceptionReporter.report(throwable);
        }

        return null;
    }
}
