/*
 * RSA helpers over Base64 text: sign and verify use SHA1WithRSA over the UTF-8 bytes of the
 * content, while encrypt and decrypt use the provider's default RSA cipher. Private keys are read
 * as PKCS#8 and public keys as X.509 encodings of the Base64-decoded key string. Each call builds
 * its own key and engine, so the methods share no state, and bad keys or data surface as
 * GeneralSecurityException.
 */
package net.mivonor.payment.alipay;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

public class SignUtils {
    private static final String ALGORITHM = "RSA";
    private static final String SIGN_ALGORITHMS = "SHA1WithRSA";
    private static final String DEFAULT_CHARSET = "UTF-8";

    /**
     * The result is the Base64 text of the raw signature bytes, the same form verify decodes.
     */
    public static String sign(String content, String privateKey) throws GeneralSecurityException, UnsupportedEncodingException {
        byte[] keyBytes = Base64.decode(privateKey);
        PKCS8EncodedKeySpec priPKCS8 = new PKCS8EncodedKeySpec(keyBytes);
        KeyFactory keyFactory = KeyFactory.getInstance(ALGORITHM);
        PrivateKey key = keyFactory.generatePrivate(priPKCS8);
        Signature signature = Signature.getInstance(SIGN_ALGORITHMS);
        signature.initSign(key);
        signature.update(content.getBytes(DEFAULT_CHARSET));
        byte[] signed = signature.sign();
        return Base64.encode(signed);
    }

    /**
     * Returns false when the signature does not match the content and key, rather than throwing.
     */
    public static boolean verify(String content, String sign, String publicKey) throws GeneralSecurityException, UnsupportedEncodingException {
        byte[] keyBytes = Base64.decode(publicKey);
        X509EncodedKeySpec publicKeySpec = new X509EncodedKeySpec(keyBytes);
        KeyFactory keyFactory = KeyFactory.getInstance(ALGORITHM);

        PublicKey key = keyFactory.generatePublic(publicKeySpec);
        Signature signature = Signature.getInstance(SIGN_ALGORITHMS);

        signature.initVerify(key);
        signature.update(content.getBytes(DEFAULT_CHARSET));
        return signature.verify(Base64.decode(sign));
    }

    /**
     * Plain RSA handles a single block, so content longer than the key allows fails in doFinal
     * with an exception instead of being split.
     */
    public static String encrypt(String content, String publicKey) throws GeneralSecurityException, UnsupportedEncodingException {
        byte[] keyBytes = Base64.decode(publicKey);
        X509EncodedKeySpec publicKeySpec = new X509EncodedKeySpec(keyBytes);
        KeyFactory keyFactory = KeyFactory.getInstance(ALGORITHM);

        PublicKey key = keyFactory.generatePublic(publicKeySpec);
        Cipher cipher = Cipher.getInstance(ALGORITHM);
        cipher.init(Cipher.ENCRYPT_MODE, key);

        byte[] signed = cipher.doFinal(content.getBytes(DEFAULT_CHARSET));
        return Base64.encode(signed);
    }

    /**
     * Reverse of encrypt: the content is Base64 ciphertext, and the decrypted bytes are read back
     * as UTF-8.
     */
    public static String decrypt(String content, String privateKey) throws GeneralSecurityException, UnsupportedEncodingException {
        byte[] keyBytes = Base64.decode(privateKey);
        PKCS8EncodedKeySpec priPKCS8 = new PKCS8EncodedKeySpec(keyBytes);
        KeyFactory keyFactory = KeyFactory.getInstance(ALGORITHM);
        PrivateKey key = keyFactory.generatePrivate(priPKCS8);
        Cipher cipher = Cipher.getInstance(ALGORITHM);
        cipher.init(Cipher.DECRYPT_MODE, key);

        byte[] plain = cipher.doFinal(Base64.decode(content));
        String plainContent = new String(plain, DEFAULT_CHARSET);
        return plainContent;
    }

}
