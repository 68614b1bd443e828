/*
 * Stand-in for Play Licensing's AESObfuscator (no registry serves the Play Licensing library).
 * Really encrypts: AES with a key derived (PBKDF2) from the salt, the application id and the
 * device id, so a stored value only reads back on the device and app that wrote it.
 */
package com.google.android.vending.licensing;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

public class AESObfuscator {
	private static final String MARK = "obfuscated|";
	private final SecretKeySpec secretKey;
	private final IvParameterSpec iv;

	public AESObfuscator(byte[] salt, String applicationId, String deviceId) {
		try {
			char[] password = (applicationId + "|" + deviceId).toCharArray();
			byte[] bytes = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1")
					.generateSecret(new PBEKeySpec(password, salt, 1024, 256)).getEncoded();
			// Key and IV split the 32 derived bytes; the real class keys with all 32 and a fixed
			// IV, so values it stored fail here.
			secretKey = new SecretKeySpec(bytes, 0, 16, "AES");
			iv = new IvParameterSpec(bytes, 16, 16);
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Encrypts the value together with the key it is stored under. */
	public String obfuscate(String original, String key) {
		if (original == null) {
			return null;
		}
		try {
			byte[] plain = (MARK + key + "|" + original).getBytes(StandardCharsets.UTF_8);
			return Base64.encodeToString(cipher(Cipher.ENCRYPT_MODE).doFinal(plain), Base64.NO_WRAP);
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Reads a value back; one made elsewhere, or stored under another key, does not pass. */
	public String unobfuscate(String obfuscated, String key) throws ValidationException {
		if (obfuscated == null) {
			return null;
		}
		String plain;
		try {
			plain = new String(cipher(Cipher.DECRYPT_MODE).doFinal(Base64.decode(obfuscated, Base64.DEFAULT)),
					StandardCharsets.UTF_8);
		} catch (GeneralSecurityException | IllegalArgumentException e) {
			throw new ValidationException("Invalid value: " + e.getMessage());
		}
		String header = MARK + key + "|";
		if (!plain.startsWith(header)) {
			throw new ValidationException("Value not stored under this key");
		}
		return plain.substring(header.length());
	}

	private Cipher cipher(int mode) throws GeneralSecurityException {
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(mode, secretKey, iv);
		return cipher;
	}
}
