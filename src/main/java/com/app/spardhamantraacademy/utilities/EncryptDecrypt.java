/*
 * Two string encryption schemes built on javax.crypto. encrypt and decrypt use CryptLib with a key
 * made of the first 32 hex characters of the passphrase's SHA-256 and a random 16-character IV,
 * stored together as "ciphertext~iv". aesEnc_CBC and aesDec_CBC first obtain their transformation
 * name, hex key and hex IV by passing fixed "~"-joined strings through decrypt. They then encrypt
 * to, or decrypt from, a hex string. The hex helpers convert between bytes and text for both.
 */
package com.app.spardhamantraacademy.utilities;

import android.annotation.SuppressLint;

import java.util.Locale;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class EncryptDecrypt {

    @SuppressLint("NewApi")
    public static String decrypt(String textToDecrypt, String keyNamePhrase) {
        String outputString = "";
        try {


            String myKey = "";
            String IV = "";

            // The part before the first "~" is the Base64 ciphertext and the second part the IV;
            // parts after the second are ignored.
            String[] str = textToDecrypt.split("~");
            for (int i = 0; i < str.length; i++) {
                if (i == 0) {
                    myKey = str[0];
                } else {
                    IV = str[1];
                }
            }

            CryptLib _crypt = new CryptLib();

            // Any failure, such as a wrong passphrase or malformed input, is swallowed and "" is
            // returned.
            outputString = _crypt.decrypt(myKey, _crypt.SHA256(keyNamePhrase, 32), IV);

            return outputString;
        } catch (Exception ex) {
        }


        return outputString;

    }

    /**
     * Returns null on failure, unlike decrypt, which returns "".
     */
    public static String encrypt(String dataToEncrypt, String keyNamePhrase) {
        try {


            CryptLib _crypt = new CryptLib();
            String IV = _crypt.generateRandomIV(16); // to get a 16 character random hex string
            String key = _crypt.SHA256(keyNamePhrase, 32); //32 bytes = 256 bit
            String encrypted = _crypt.encrypt(dataToEncrypt, key, IV);

            // Removing the Base64 line breaks keeps the result on one line so decrypt's split on
            // "~" sees just two parts.
            String cipherParameters = encrypted.replace("\n", "");

            cipherParameters += "~" + IV;

            return cipherParameters;
        } catch (Exception e) {
            return null;
        }


    }

    /**
     * Encryption on given string
     */

    public static String aesEnc_CBC(String plainText) {

        byte[] ivBytes = null;
        // The transformation, key and IV are recovered through decrypt on every call. If that
        // setup or the encryption fails, ivBytes stays null and bytesToHexStr throws a
        // NullPointerException to the caller.
        String transformation = decrypt("YvaCsSbP/fTDrVJ+2wNNCTa21unm9C02NxzEyQaI3bE=~c64d54295d7e3d33", "iniwhsa");

        byte[] keyBytes = hexStringToByteArray(decrypt("78zYLhHHgI/NrJr//GCR3wYkZaXnM8av0/L99sKkAthTmxAzQj4JN1U8k0qUww9/~e6ec5761a95fdd4c", "iniwhsa"));

        try {
            SecretKey key = new SecretKeySpec(keyBytes, "AES");
            Cipher cipher = Cipher.getInstance(transformation);
            cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(hexStringToByteArray(decrypt("IDxI4BbP3vl9dh3ckf3IRZgg9AxZNISvX3TIKM2/SXJJ0PeO+W6BesPInmDBONpN~90baf7de14d0b91c", "iniwhsa"))));
            ivBytes = cipher.doFinal(plainText.getBytes("UTF-8"));
        } catch (Exception e) {
        }

        // Output is uppercase hex; bytes 0x0a and 0xff give "0AFF".
        return bytesToHexStr(ivBytes).toUpperCase(Locale.getDefault());
    }

    /**
     * Decryption on given string
     */

    public static String aesDec_CBC(String cipherText) {
        byte[] ivBytes = null;
        String transformation = decrypt("YvaCsSbP/fTDrVJ+2wNNCTa21unm9C02NxzEyQaI3bE=~c64d54295d7e3d33", "iniwhsa");

        byte[] keyBytes = hexStringToByteArray(decrypt("78zYLhHHgI/NrJr//GCR3wYkZaXnM8av0/L99sKkAthTmxAzQj4JN1U8k0qUww9/~e6ec5761a95fdd4c", "iniwhsa"));
        String decryptedString = "";

        try {
            SecretKey key = new SecretKeySpec(keyBytes, "AES");
            Cipher cipher = Cipher.getInstance(transformation);
            cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(hexStringToByteArray(decrypt("IDxI4BbP3vl9dh3ckf3IRZgg9AxZNISvX3TIKM2/SXJJ0PeO+W6BesPInmDBONpN~90baf7de14d0b91c", "iniwhsa"))));
            ivBytes = cipher.doFinal(hexStringToByteArray(cipherText));
            decryptedString = new String(ivBytes);
        } catch (Exception e) {
        }

        return decryptedString;
    }


    /**
     * converts a hex string to byte[]
     */
    public static byte[] hexStringToByteArray(String s) {
        // Two characters make one byte, so "0aff" gives {10, -1}; an odd trailing character is
        // ignored, and a non-hex pair throws NumberFormatException.
        byte[] b = new byte[s.length() / 2];
        for (int i = 0; i < b.length; i++) {
            int index = i * 2;
            int v = Integer.parseInt(s.substring(index, index + 2), 16);
            b[i] = (byte) v;
        }
        return b;
    }

    /**
     * converts byte[] to a hex string
     */
    public static String bytesToHexStr(byte[] buf) {
        StringBuffer strbuf = new StringBuffer(buf.length * 2);
        int i;

        for (i = 0; i < buf.length; i++) {
            // >>> works on the sign-extended int, so the 0x0f mask is needed: byte -1 becomes
            // 0xFFFFFFFF, shifts to 0x0FFFFFFF, and masks to 15, giving 'f'.
            strbuf.append("0123456789abcdef".charAt(buf[i] >>> 4 & 0x0f));
            strbuf.append("0123456789abcdef".charAt(buf[i] & 0x0f));
        }

        return strbuf.toString();
    }
}
