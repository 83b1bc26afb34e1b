/*
 * AES in CBC mode with PKCS5 padding over strings, plus SHA-256 hex, SHA-512 octal and MD5 hex
 * digests and a random hex IV generator. encrypt and decrypt both go through encryptDecrypt. It
 * copies the UTF-8 bytes of the key and IV strings into 32- and 16-byte buffers held by the
 * instance, builds the key and IV specs from them and runs the instance's Cipher. Ciphertext is
 * carried as Base64 text. Calls on one instance share those buffers and the Cipher.
 */
package com.app.spardhamantraacademy.utilities;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class CryptLib {

    /**
     * A single Cipher per instance, re-initialised with the current key and IV on every
     * encryptDecrypt call.
     */
    Cipher cipher;
    /**
     * A 32-byte buffer gives AES-256; a shorter key string fills only its prefix, and the
     * remaining bytes keep whatever the buffer held before.
     */
    byte[] key = new byte[32];
    byte[] iv = new byte[16];

    // encryptor object
    public CryptLib() throws NoSuchAlgorithmException, NoSuchPaddingException {
        cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");

    }

    /**
     * The digest becomes 64 lowercase hex characters, cut to length. For length 32 the first 32
     * hex characters are returned, and their 32 UTF-8 bytes exactly fill the key buffer. A length
     * of 64 or more returns the whole string, and a negative length throws.
     */
    public static String SHA256(String text, int length) throws UnsupportedEncodingException, NoSuchAlgorithmException {
        String resultString;
        MessageDigest md = MessageDigest.getInstance("SHA-256");

        md.update(text.getBytes("UTF-8"));
        byte[] digest = md.digest();

        StringBuffer result = new StringBuffer();
        for (byte b : digest) {
            result.append(String.format("%02x", b)); //convert to hex
        }
        if (length > result.toString().length()) {
            resultString = result.toString();
        } else {
            resultString = result.toString().substring(0, length);

        }

        return resultString;

    }

    /**
     * Each signed byte is formatted as unsigned in octal and padded to five digits, so byte -1
     * becomes 255 and prints as "00377". The 64 digest bytes give 320 characters, which are then
     * cut to length as in SHA256.
     */
    public static String SHA512(String text, int length) throws UnsupportedEncodingException, NoSuchAlgorithmException {
        String resultString;
        MessageDigest md = MessageDigest.getInstance("SHA-512");

        md.update(text.getBytes("UTF-8"));
        byte[] digest = md.digest();

        StringBuffer result = new StringBuffer();
        for (byte b : digest) {
            result.append(String.format("%05o", b)); //convert to octal
        }

        if (length > result.toString().length()) {
            resultString = result.toString();
        } else {
            resultString = result.toString().substring(0, length);

        }

        return resultString;

    }

    /**
     * key and iv are used as raw UTF-8 bytes of the strings, not hex-decoded, so the same strings
     * must be passed to encrypt and decrypt.
     */
    public String decrypt(String cryptText, String key, String iv)
            throws UnsupportedEncodingException, InvalidAlgorithmParameterException, InvalidKeyException, BadPaddingException,
            IllegalBlockSizeException {
        String decryptedText = encryptDecrypt(cryptText, key, EncryptMode.DECRYPT, iv);
        return decryptedText;
    }

    public String encrypt(String plainText, String key, String iv)
            throws UnsupportedEncodingException, InvalidAlgorithmParameterException, InvalidKeyException, BadPaddingException,
            IllegalBlockSizeException {
        String encryptedText = encryptDecrypt(plainText, key, EncryptMode.ENCRYPT, iv);
        return encryptedText;
    }

    private String encryptDecrypt(String text, String key, EncryptMode mode, String initVector)
            throws UnsupportedEncodingException, InvalidAlgorithmParameterException, InvalidKeyException, BadPaddingException,
            IllegalBlockSizeException {
        String out = "";// output string



        // Keys longer than the buffer are clipped; a 40-byte key uses only its first 32 bytes.
        int len = key.getBytes("UTF-8").length; // length of the key provided
        if (key.getBytes("UTF-8").length > this.key.length)
            len = this.key.length;

        // The IV is clipped the same way to 16 bytes; the 16 hex characters from
        // generateRandomIV(16) fill it exactly.
        int ivlen = initVector.getBytes("UTF-8").length;

        if (initVector.getBytes("UTF-8").length > this.iv.length)
            ivlen = this.iv.length;

        System.arraycopy(key.getBytes("UTF-8"), 0, this.key, 0, len);
        System.arraycopy(initVector.getBytes("UTF-8"), 0, this.iv, 0, ivlen);

        SecretKeySpec keySpec = new SecretKeySpec(this.key, "AES"); // Create a new SecretKeySpec for the specified key data and algorithm name.

        IvParameterSpec ivSpec = new IvParameterSpec(this.iv); // Create a new IvParameterSpec instance with the bytes from the specified buffer iv used as initialization vector.

        // encryption
        if (mode.equals(EncryptMode.ENCRYPT)) {
            cipher.init(Cipher.ENCRYPT_MODE, keySpec, ivSpec);// Initialize this cipher instance
            byte[] results = cipher.doFinal(text.getBytes("UTF-8")); // Finish multi-part transformation (encryption)
            // Android's Base64.DEFAULT breaks lines every 76 characters and ends with a newline,
            // which callers may need to strip.
            out = Base64.encodeToString(results,Base64.DEFAULT); // ciphertext output

        }

        // decryption
        if (mode.equals(EncryptMode.DECRYPT)) {
            cipher.init(Cipher.DECRYPT_MODE, keySpec, ivSpec);// Initialize this cipher instance
            // Base64 decoding accepts the line breaks that encryption added.
            byte[] decodedValue = Base64.decode(text.getBytes(), Base64.DEFAULT);
            byte[] decryptval = cipher.doFinal(decodedValue); // Finish multi-part transformation (decryption)
            out = new String(decryptval);

        }

        return out;
    }

    /**
     * 16 random bytes become 32 hex characters, cut to length. With length 16, only the first 8
     * random bytes survive, but the 16 ASCII characters still fill the 16-byte IV buffer.
     */
    public static String generateRandomIV(int length) {

        String resultString;
        SecureRandom ranGen = new SecureRandom();
        byte[] aesKey = new byte[16];
        ranGen.nextBytes(aesKey);
        StringBuffer result = new StringBuffer();
        for (byte b : aesKey) {
            result.append(String.format("%02x", b));//convert to hex
        }

        if (length > result.toString().length()) {
            resultString = result.toString();
        } else {
            resultString = result.toString().substring(0, length);

        }

        return resultString;

    }

    /**
     * this method is used to perform md5 on given string
     */
    public final static String md5(String text) {
        String out = "";
        try {
            java.security.MessageDigest digest = java.security.MessageDigest.getInstance("MD5");
            digest.update(text.getBytes());
            byte[] messageDigest = digest.digest();
            StringBuilder builder = new StringBuilder();
            for (byte d : messageDigest) {
                // Masking with 0xFF turns a negative byte into 0–255, and a single digit is
                // padded, so each byte yields exactly two hex characters, 32 in all; if MD5 is
                // unavailable, "" is returned.
                String cast = Integer.toHexString(0xFF & d);
                if (cast.length() < 2)
                    cast = "0" + cast;
                builder.append(cast);
            }
            out = builder.toString();
        } catch (NoSuchAlgorithmException ex) {

        }

        return out;
    }

    private enum EncryptMode {ENCRYPT, DECRYPT}
}
