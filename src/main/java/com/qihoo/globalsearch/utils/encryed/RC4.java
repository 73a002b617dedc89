/*
 * Implements the RC4 stream cipher. A password becomes the key, initState builds a 256-entry
 * permutation from it, and crypt XORs each data byte with the next keystream byte. Because the
 * same XOR works both ways, encrypt and decrypt both set the key, call crypt, and reset the fields
 * afterwards.
 */
package com.qihoo.globalsearch.utils.encryed;

import java.nio.charset.Charset;
import java.util.Arrays;

public class RC4 {
    private byte[] key = new byte[255];
    private int[] state = new int[256];

    public RC4() {
        this.reset();
    }

    private void reset() {
        java.util.Arrays.fill(this.key, (byte) 0);
        java.util.Arrays.fill(this.state, 0);
    }

    public byte[] encrypt(String plain, String pwd) throws InvalidKeyException {
        this.reset();
        this.setKey(pwd);
        // The plain text is turned into bytes with the platform default charset.
        byte[] encrypted = this.crypt(plain.getBytes());
        this.reset();
        return encrypted;
    }

    public String decrypt(byte[] encryed, String pwd) throws InvalidKeyException {
        this.reset();
        this.setKey(pwd);
        byte[] decrypted = this.crypt(encryed);
        this.reset();
        // The decrypted bytes are decoded as UTF-8.
        return new String(decrypted, Charset.forName("UTF-8"));
    }

    public byte[] crypt(byte[] data) {
        // 初始化状态及共享key密码
        this.state = this.initState(this.key);
        // The permutation is rebuilt from the key on each call, so every call starts the keystream
        // from its beginning; running crypt twice with one key restores the original data.
        byte[] p1Int = new byte[data.length];
        int index_i = 0;
        int index_j = 0;
        for (int k = 0; k < data.length; ++k) {
            index_i = (index_i + 1) % 256;
            index_j = (index_j + this.state[index_i]) % 256;
            this.swap(index_i, index_j, this.state);
            p1Int[k] = (byte) (data[k] ^ (this.state[(this.state[index_i] + this.state[index_j]) % 256]));
        }
        return p1Int;
    }

    private int[] initState(byte[] key) {
        int[] state = new int[256];
        for (int i = 0; i < 256; ++i) {
            state[i] = i;
        }
        for (int i = 0, j = 0; i < 256; ++i) {
            // Java bytes are signed, so a key byte can be negative; masking with 0xFF still keeps
            // j between 0 and 255.
            j = (j + state[i] + key[i % key.length]) & 0xFF;
            j %= 256;
            this.swap(i, j, state);
        }
        return state;
    }

    private void swap(int i, int j, int[] state) {
        int t = state[i];
        state[i] = state[j];
        state[j] = t;
    }

    public void setKey(String key) throws InvalidKeyException {
        // Length is counted in characters, not bytes: "abcd" is rejected and "abcde" is accepted.
        if (key.length() < 5 || key.length() >= 256) {
            throw new InvalidKeyException(
                    "Key length has to be between 5 and 255");
        }
        this.key = key.getBytes();
    }

    /**
     * Inner (non-static) class, so creating one needs an enclosing RC4 instance.
     */
    public class InvalidKeyException extends RuntimeException {

        private static final long serialVersionUID = -2412232436238451574L;

        public InvalidKeyException(String msg) {
            super(msg);
        }
    }
}
