/*
 * Encrypts and decrypts strings with AES through the "BC" provider, using a key passed as Base64.
 * encrypt prepends the key string to the text and encrypts it twice, Base64-encoding each
 * ciphertext. decrypt reverses those two rounds, stripping the prefix each time. The two methods
 * are inverses only when given the same key string and the same Base64 key.
 */
package com.lanravo.util;

import android.util.Base64;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableEntryException;
import java.security.cert.CertificateException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class CryptoUtil {

    //Number of times salt is concatinated
    private static final int SALTING_ITERATION = 2;

    /**
     * With SALTING_ITERATION at 2, text P becomes B64(E(key+P)), and then
     * B64(E(key+B64(E(key+P)))), which is returned. base64pk must decode to 16, 24 or 32 bytes for
     * AES to accept it.
     */
    public String encrypt(String passwordContent, String key, String base64pk)
            throws NoSuchPaddingException, NoSuchAlgorithmException, CertificateException, InvalidKeyException,
            UnrecoverableEntryException, IOException, KeyStoreException, NoSuchProviderException,
            InvalidAlgorithmParameterException, BadPaddingException, IllegalBlockSizeException {


        byte[] encryptionKeyBytes = Base64.decode(base64pk, Base64.DEFAULT);
        SecretKey secretKey = new SecretKeySpec(encryptionKeyBytes, "AES");
        String AES_MODE = "AES/ECB/PKCS7Padding";
        Cipher cipher = Cipher.getInstance(AES_MODE, "BC");
        cipher.init(Cipher.ENCRYPT_MODE, secretKey);
        // Each pass overwrites finalResult, so the last pass's text is returned.
        String finalResult = "";
        String tmpStr = passwordContent;
        for(int i = 0; i < SALTING_ITERATION; i++)
        {
            tmpStr = key + tmpStr;
            byte[] cipherText = cipher.doFinal(tmpStr.getBytes());
            // Base64.DEFAULT output contains line breaks, and that text, breaks included, is what
            // the next round prefixes and encrypts.
            tmpStr = Base64.encodeToString(cipherText, Base64.DEFAULT);
            finalResult = tmpStr;
        }
        return finalResult;
    }

    /**
     * passwordContent must be the output of encrypt with the same key and base64pk. A wrong AES
     * key usually surfaces as BadPaddingException.
     */
    public String decrypt(String passwordContent, String key, String base64pk)
            throws NoSuchPaddingException, NoSuchAlgorithmException, CertificateException, InvalidKeyException,
            UnrecoverableEntryException, IOException, KeyStoreException, NoSuchProviderException,
            InvalidAlgorithmParameterException, BadPaddingException, IllegalBlockSizeException {
        byte[] encryptedBytes = Base64.decode(base64pk, Base64.DEFAULT);
        SecretKey secretKey = new SecretKeySpec(encryptedBytes, "AES");
        String AES_MODE = "AES/ECB/PKCS7Padding";
        byte[] encryptedDecoded = Base64.decode(passwordContent, Base64.DEFAULT);
        Cipher cipher = Cipher.getInstance(AES_MODE, "BC");
        cipher.init(Cipher.DECRYPT_MODE, secretKey);

        String result = "";
        String tmpStr = passwordContent;
        for(int i = 0; i < SALTING_ITERATION; i++)
        {
            // Each round decodes the current text, decrypts it, and drops the first key.length()
            // characters, which are the prefix that encrypt added in the matching round.
            byte[] base64Decoded = Base64.decode(tmpStr.getBytes(), Base64.DEFAULT);
            byte[] decryptedResult = cipher.doFinal(base64Decoded);
            tmpStr = new String(decryptedResult);
            // If the decrypted text is shorter than key, substring throws
            // StringIndexOutOfBoundsException.
            String tmpResult = tmpStr.substring(key.length());
            tmpStr = tmpResult;
            result = tmpResult;
        }
        return result;

    }
}
