package net.londatiga.android.twitter.util;

import java.io.UnsupportedEncodingException;

/**
 * Percent-encoding as RFC 3986 and OAuth 1.0a define it: the unreserved characters
 * (ALPHA, DIGIT, "-", ".", "_", "~") are kept, every other UTF-8 byte becomes %XX in upper case.
 */
public class URIUtil {
	private static final String HEX = "0123456789ABCDEF";
	
	public static String encode(String value) {
		byte[] bytes;
		
		try {
			bytes = value.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
		
		StringBuilder result = new StringBuilder();
		
		for (byte b : bytes) {
			// Masking maps a negative byte to 0-255: (byte) 0xC3 gives 195, not -61.
			int c = b & 0xff;
			
			if ((c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z') || (c >= '0' && c <= '9')
					|| c == '-' || c == '.' || c == '_' || c == '~') {
				result.append((char) c);
			} else {
				// High nibble first: a space (32) becomes %20, and 'é' becomes %C3%A9.
				result.append('%').append(HEX.charAt(c >> 4)).append(HEX.charAt(c & 0xf));
			}
		}
		
		return result.toString();
	}
}
