package com.quavavo.billingutils;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public class CipherHelper {

    private Cipher ecipher;
    private Cipher dcipher;

    public CipherHelper() throws InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, NoSuchPaddingException {
        String cipherKey = "12345678";
        
        byte[] cipherKeyBytes = cipherKey.getBytes();
        DESKeySpec desKeySpec = new DESKeySpec(cipherKeyBytes);

        SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
        SecretKey key = keyFactory.generateSecret(desKeySpec);

        ecipher = Cipher.getInstance("DES");
        dcipher = Cipher.getInstance("DES");

        ecipher.init(Cipher.ENCRYPT_MODE, key);
        dcipher.init(Cipher.DECRYPT_MODE, key);
    }

    /**
     * Takes a single String as an argument and returns an Encrypted version of that String.
     * @param str String to be encrypted
     * @return <code>String</code> Encrypted version of the provided String
     */
    public String encrypt(String str) throws UnsupportedEncodingException, BadPaddingException, IllegalBlockSizeException {
        byte[] utf8 = str.getBytes("UTF8");

        byte[] enc = ecipher.doFinal(utf8);
        
        return Base64.encode(enc);
    }

    /**
     * Takes a encrypted String as an argument, decrypts and returns the decrypted String.
     * @param str Encrypted String to be decrypted
     * @return <code>String</code> Decrypted version of the provided String
     */
    public String decrypt(String str) throws Base64DecoderException, UnsupportedEncodingException, BadPaddingException, IllegalBlockSizeException {
        
        byte[] dec = Base64.decode(str);

        byte[] utf8 = dcipher.doFinal(dec);

        return new String(utf8, "UTF8");
    }
}
