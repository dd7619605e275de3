/*
 * Computes the MD5 digest of a string's UTF-8 bytes as a 32-character lowercase hex string, or
 * returns null when the digest or encoding is unavailable.
 */
package com.github.garterix.vivace.musicxml.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class HashUtils {
    public static String md5(String string) {
        byte[] hash = null;

        try {
            hash = MessageDigest.getInstance("MD5").digest(string.getBytes("UTF-8"));
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }

        StringBuilder hex = new StringBuilder(hash.length * 2);
        for (byte b : hash) {
            // Masking with 0xFF turns negative bytes into 0 to 255, so -1 becomes "ff". Values
            // below 0x10 get a leading zero, so 0x0a gives "0a".
            if ((b & 0xFF) < 0x10) hex.append("0");
            hex.append(Integer.toHexString(b & 0xFF));
        }

        return hex.toString();
    }
}
