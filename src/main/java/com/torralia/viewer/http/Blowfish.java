package com.torralia.viewer.http;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Blowfish in ECB mode over 8-byte blocks, the cipher of the vendor's HTTP protocol. Callers pad
 * the data to whole blocks; a trailing partial block is copied unchanged.
 */
public class Blowfish {
    private static final int BLOCK = 8;
    private SecretKeySpec key;

    /**
     * The key is the string's UTF-8 bytes.
     */
    public void setKey(String key) {
        this.key = new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "Blowfish");
    }

    public void encrypt(byte[] in, int inOff, byte[] out, int outOff, int len) {
        crypt(Cipher.ENCRYPT_MODE, in, inOff, out, outOff, len);
    }

    public void decrypt(byte[] in, int inOff, byte[] out, int outOff, int len) {
        crypt(Cipher.DECRYPT_MODE, in, inOff, out, outOff, len);
    }

    private void crypt(int mode, byte[] in, int inOff, byte[] out, int outOff, int len) {
        int whole = len / BLOCK * BLOCK;
        if (whole > 0) {
            try {
                Cipher cipher = Cipher.getInstance("Blowfish/ECB/NoPadding");
                cipher.init(mode, key);
                cipher.doFinal(in, inOff, whole, out, outOff);
            } catch (GeneralSecurityException e) {
                throw new IllegalStateException("Blowfish", e);
            }
        }
        System.arraycopy(in, inOff + whole, out, outOff + whole, len - whole);
    }
}
