package com.evdavia.android.guidatvfree.utils;

import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Decrypts the crypted server lists: AES in CBC mode with the zero padding of PHP's mcrypt. The
 * key and the IV are settings (system properties guidatv.mcrypt.key and guidatv.mcrypt.iv, 16
 * characters each): the app holds no key of its own.
 */
public class MCrypt {
	public static final String KEY_SETTING = "guidatv.mcrypt.key";
	public static final String IV_SETTING = "guidatv.mcrypt.iv";

	private final SecretKeySpec keyspec;
	private final IvParameterSpec ivspec;

	public MCrypt() {
		String key = System.getProperty(KEY_SETTING);
		String iv = System.getProperty(IV_SETTING);
		if (key == null || iv == null)
			throw new IllegalStateException("No decryption key set");

		keyspec = new SecretKeySpec(key.getBytes(), "AES");
		ivspec = new IvParameterSpec(iv.getBytes());
	}

	public byte[] decrypt(byte[] data, boolean hex) throws Exception {
		if (hex)
			data = hexToBytes(new String(data).trim());

		Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
		cipher.init(Cipher.DECRYPT_MODE, keyspec, ivspec);
		byte[] decrypted = cipher.doFinal(data);

		int length = decrypted.length;
		while (length > 0 && decrypted[length - 1] == 0)
			length--;
		return Arrays.copyOf(decrypted, length);
	}

	static byte[] hexToBytes(String str) {
		byte[] buffer = new byte[str.length() / 2];
		for (int i = 0; i < buffer.length; i++)
			buffer[i] = (byte) Integer.parseInt(str.substring(i * 2, i * 2 + 2), 16);
		return buffer;
	}
}
