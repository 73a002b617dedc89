/*
 * Computes a lowercase hex SHA-1 signature over a key, a timestamp and a nonce; the result does
 * not depend on the order of the arguments.
 */
package unnamed;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Sha1Signer {

	public static String sign(String key, String timestamp, String nonce) {
		List<String> l = new ArrayList<>(3);
		l.add(key);
		l.add(timestamp);
		l.add(nonce);
		
		// Sorting makes the result depend only on the three values themselves: sign("b", "a", "c")
		// hashes "abc".
		Collections.sort(l);
		
		StringBuilder sb = new StringBuilder();
		for (String s : l) {
			sb.append(s);
		}
		
		String signature = "";
		try {
			// If SHA1 is unavailable, the empty string is returned.
			signature = sha1(sb.toString());
		} catch (NoSuchAlgorithmException e) { }
		return signature;
	}

	static String sha1(String str) throws NoSuchAlgorithmException {
		MessageDigest md = MessageDigest.getInstance("SHA1");
		byte[] sha1Bytes = md.digest(str.getBytes());

		StringBuffer sha1 = new StringBuffer();
		for (int i = 0; i < sha1Bytes.length; i++) {
			// Adding 0x100 forces three hex digits, and substring(1) drops the leading 1, which
			// zero-pads each byte: 0x0a → "10a" → "0a".
			sha1.append(Integer.toString((sha1Bytes[i] & 0xff) + 0x100, 16).substring(1));
		}
		return sha1.toString();
	}
}
