/*
 * Hashes a string with MD5 and returns the 32-character uppercase hex digest, or an empty string
 * if hashing throws.
 */
package com.taltavik.athome.avs.otg.utils;

import java.security.MessageDigest;

public class MD5Util {

    public static String MD5(String sourceStr){
        String result = new String("");
        char hex[] = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

        try {
            // getBytes uses the platform default charset, so the digest of non-ASCII text depends
            // on that charset.
            byte[] btInput = sourceStr.getBytes();
            MessageDigest mdInst = MessageDigest.getInstance("MD5");
            mdInst.update(btInput);
            byte[] md = mdInst.digest();
            int j = md.length;
            char str[] = new char[j * 2];
            int k = 0;
            for (int i = 0; i < j; i++) {
                byte b = md[i];
                // Writes the high nibble, then the low nibble. The & 0xf after >>> drops the
                // sign-extended bits of negative bytes; for example, byte 0xAB becomes 'a','b',
                // which is uppercased at the end.
                str[k++] = hex[b >>> 4 & 0xf];
                str[k++] = hex[b & 0xf];
            }
            result = new String(str);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result.toUpperCase();
    }
}
