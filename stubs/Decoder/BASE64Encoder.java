package Decoder;

import java.util.Base64;

/**
 * Stand-in for the base64 encoder the app was built with; it hands the work on to
 * java.util.Base64.
 */
public class BASE64Encoder {

	public String encode(byte[] bytes) {
		return Base64.getEncoder().encodeToString(bytes);
	}
}
