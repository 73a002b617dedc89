package unnamed;

/**
 * Turns the key code that the Toutiao key API hands out into the key that news requests carry:
 * the hex MD5 of the code followed by the salt (ToutiaoConfig.keySalt).
 */
class KeyEncryptor {
    String encrypt(String code, String salt) {
        return CryptoUtils.md5Salted(code, salt);
    }
}
