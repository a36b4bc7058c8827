package unnamed;

import java.security.InvalidKeyException;

/**
 * RC4 with a text key, over Rc4Crypto's RC4. The key's bytes are its UTF-8 bytes.
 */
public class Rc4Cipher {
	private byte[] _key;

	public Rc4Cipher(String key) throws InvalidKeyException {
		if (key == null || key.length() == 0) {
			throw new InvalidKeyException("RC4 needs a key of at least one byte");
		}
		_key = key.getBytes();
	}

	public byte[] decrypt(byte[] data) {
		return Rc4Crypto.Decrypt(_key, data);
	}
}
