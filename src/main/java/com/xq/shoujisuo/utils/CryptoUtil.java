/*
 * Hybrid encryption: the text is encrypted with AES-CBC under a 16-character key, and that key is
 * encrypted with RSA, so an EncryptResult carries the RSA-encrypted key, the Base64 ciphertext and
 * the plain 16-character nonce used as IV. Decryption reverses this: RSA recovers the key string,
 * then AES-CBC decrypts with the same nonce. Public-key encryption pairs with
 * decryptByRsaPrivateKeyAndAesKey, and private-key encryption pairs with
 * decryptByRsaPublicKeyAndAesKey. Each failure is rethrown as a RuntimeException that names the
 * RSA or AES stage.
 */
package com.xq.shoujisuo.utils;

import cn.hutool.core.util.RandomUtil;
import cn.hutool.crypto.Mode;
import cn.hutool.crypto.Padding;
import cn.hutool.crypto.asymmetric.KeyType;
import cn.hutool.crypto.asymmetric.RSA;
import cn.hutool.crypto.symmetric.AES;

import java.io.Serializable;
import java.security.SecureRandom;
import java.nio.charset.StandardCharsets;

/**
 * <p>名称：CryptoUtil.java</p>
 * <p>描述：加密、解密工具类</p>
 */
public class CryptoUtil {

    private static final SecureRandom SECURE_RANDOM = new SecureRandom();

    /**
     * Draws each character uniformly from Hutool's lowercase-letter-and-digit alphabet. These are
     * all ASCII, so a 16-character result is 16 bytes, which is the size AES-128 needs for a key
     * and CBC needs for an IV.
     */
    private static String secureRandomString(int length) {
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            sb.append(RandomUtil.BASE_CHAR_NUMBER.charAt(SECURE_RANDOM.nextInt(RandomUtil.BASE_CHAR_NUMBER.length())));
        }
        return sb.toString();
    }

    /**
     * RSA公钥加密
     * @param encryptData 要加密的内容
     * @return 密文
     */
    public static EncryptResult encryptByRsaPublicKey(String rsaPublicKey, String encryptData) {
        // A fresh random key is made on each call, so encrypting the same text twice gives
        // different results.
        return encryptByRsaPublicKeyAndAesKey(rsaPublicKey, secureRandomString(16), encryptData);
    }
    /**
     * RSA公钥加密
     * @param encryptData 要加密的内容
     * @param aesKey AES密钥
     * @return 密文
     */
    public static EncryptResult encryptByRsaPublicKeyAndAesKey(String rsaPublicKey, String aesKey, String encryptData) {
        // A caller-supplied aesKey must come to 16, 24 or 32 bytes or the AES step fails; RSA
        // encrypts it as UTF-8 bytes.
        EncryptResult encryptResult = new EncryptResult();
        try { // 使用RSA加密AES密钥
            encryptResult.setAesEncryptKey(new RSA(null, rsaPublicKey).encryptBase64(aesKey, StandardCharsets.UTF_8, KeyType.PublicKey));
        } catch (Exception e) {
            throw new RuntimeException("RSA加密出错", e);
        }
        try {
            // 使用AES加密数据
            String nonce = secureRandomString(16);
            // A fresh nonce serves as the CBC IV. It is stored unencrypted in the result because
            // decryption must pass the same value back.
            encryptResult.setCipherText(new AES(Mode.CBC, Padding.PKCS5Padding, aesKey.getBytes(), nonce.getBytes()).encryptBase64(encryptData));
            encryptResult.setNonce(nonce);
        } catch (Exception e) {
            throw new RuntimeException("AES加密出错", e);
        }
        return encryptResult;
    }

    /**
     * RSA私钥加密
     * @param encryptData 要加密的内容
     * @return 密文
     */
    public static EncryptResult encryptByRsaPrivateKey(String rsaPrivateKey, String encryptData) {
        return encryptByRsaPrivateKeyAndAesKey(rsaPrivateKey, secureRandomString(16), encryptData);
    }
    /**
     * RSA私钥加密
     * @param encryptData 要加密的内容
     * @param aesKey AES密钥
     * @return 密文
     */
    public static EncryptResult encryptByRsaPrivateKeyAndAesKey(String rsaPrivateKey, String aesKey, String encryptData) {
        EncryptResult encryptResult = new EncryptResult();
        try { // 使用RSA加密AES密钥
            // The key is encrypted with the private key, so only the matching public key can
            // decrypt it, in decryptByRsaPublicKeyAndAesKey.
            encryptResult.setAesEncryptKey(new RSA(rsaPrivateKey, null).encryptBase64(aesKey, StandardCharsets.UTF_8, KeyType.PrivateKey));
        } catch (Exception e) {
            throw new RuntimeException("RSA加密出错", e);
        }
        try {
            // 使用AES加密数据
            String nonce = secureRandomString(16);
            encryptResult.setCipherText(new AES(Mode.CBC, Padding.PKCS5Padding, aesKey.getBytes(), nonce.getBytes()).encryptBase64(encryptData, StandardCharsets.UTF_8));
            encryptResult.setNonce(nonce);
        } catch (Exception e) {
            throw new RuntimeException("AES加密出错", e);
        }
        return encryptResult;
    }

    /**
     * RSA私钥和AES密钥解密
     * @return 解密后的数据
     */
    public static String decryptByRsaPrivateKeyAndAesKey(String rsaPrivateKey, String aesEncryptKey, String cipherText, String nonce) {
        // The AES key must be recovered first. A mismatched RSA key fails in this stage, while an
        // altered ciphertext or nonce shows up in the AES stage as an error or garbled text.
        String decryptAesKey;
        try { // 使用RSA解密AES密钥
            decryptAesKey = new RSA(rsaPrivateKey, null).decryptStr(aesEncryptKey, KeyType.PrivateKey);
        } catch (Exception e) {
            throw new RuntimeException("RSA解密出错", e);
        }
        try { // 使用AES密钥解密数据
            return new AES(Mode.CBC, Padding.PKCS5Padding, decryptAesKey.getBytes(), nonce.getBytes()).decryptStr(cipherText);
        } catch (Exception e) {
            throw new RuntimeException("AES解密出错", e);
        }
    }

    /**
     * RSA公钥和AES密钥解密
     * @return 解密后的数据
     */
    public static String decryptByRsaPublicKeyAndAesKey(String rsaPublicKey, String aesEncryptKey, String cipherText, String nonce) {
        String decryptAesKey;
        try { // 使用RSA解密AES密钥
            decryptAesKey = new RSA(null, rsaPublicKey).decryptStr(aesEncryptKey, KeyType.PublicKey);
        } catch (Exception e) {
            throw new RuntimeException("RSA解密出错", e);
        }
        try { // 使用AES密钥解密数据
            return new AES(Mode.CBC, Padding.PKCS5Padding, decryptAesKey.getBytes(), nonce.getBytes()).decryptStr(cipherText);
        } catch (Exception e) {
            throw new RuntimeException("AES解密出错", e);
        }
    }

    /**
     * Groups the three values decryption needs, and decryption is impossible without any one of
     * them. Serializable, so it can be written with standard Java serialization.
     */
    public static class EncryptResult implements Serializable {

        private String aesEncryptKey;
        private String cipherText;
        private String nonce;

        public String getAesEncryptKey() {
            return aesEncryptKey;
        }

        public String getCipherText() {
            return cipherText;
        }

        public String getNonce() {
            return nonce;
        }

        public void setAesEncryptKey(String aesEncryptKey) {
            this.aesEncryptKey = aesEncryptKey;
        }

        public void setCipherText(String cipherText) {
            this.cipherText = cipherText;
        }

        public void setNonce(String nonce) {
            this.nonce = nonce;
        }
    }
}
