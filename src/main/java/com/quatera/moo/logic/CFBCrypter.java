/*
 * Encrypts and decrypts byte arrays with AES in CFB mode without padding. Both directions use the
 * same built-in IV, so a given key and input always give the same output. Failures come back as
 * unchecked RuntimeExceptions.
 */
package com.quatera.moo.logic;

import java.nio.charset.Charset;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class CFBCrypter {
	private static final String CIPHER_TYPE = "AES/CFB/NoPadding"; // 暗号化方式　AES CFBモード、パディングなし
	/**
	 * The string is 16 ASCII bytes, which is the AES block size that the IV must match.
	 */
	private static final byte[] IV = "MOO-AndroidiOSIV".getBytes(Charset.forName("UTF-8"));
	/**
	 * One shared spec object serves every call, and a new Cipher is made on each call.
	 */
	private static IvParameterSpec ivSpec = new IvParameterSpec(IV);

	/**
	 * The key must have an AES key length (16, 24 or 32 bytes), or init fails and the error is
	 * rethrown as a RuntimeException.
	 */
	public static byte[] decode(byte[] src, byte[] key) {
		Cipher cipher;
		try {
			// Cipherインスタンスを取得
			cipher = Cipher.getInstance(CIPHER_TYPE);
		} catch (Exception ex) {
			throw new RuntimeException("Ciper error", ex);
		}

		try {
			SecretKeySpec keySpec = new SecretKeySpec(key, "AES");

			// 復号化モードで初期化
			cipher.init(Cipher.DECRYPT_MODE, keySpec, ivSpec);
			// CFB without padding gives output as long as the input, so 10 encrypted bytes decode
			// to 10 bytes.
			byte[] cryptoSrc = cipher.doFinal(src);
			return cryptoSrc;
		} catch (InvalidAlgorithmParameterException | InvalidKeyException | IllegalBlockSizeException | BadPaddingException e) {
			throw new RuntimeException("複合化に失敗しました。", e);
		}
	}

	/**
	 * Must use the same key as decode to round-trip, because the IV is fixed.
	 */
	public static byte[] encode(byte[] src, byte[] key) {
		Cipher cipher;
		try {
			// Cipherインスタンスを取得
			cipher = Cipher.getInstance(CIPHER_TYPE);
		} catch (Exception ex) {
			throw new RuntimeException("Ciper error", ex);
		}

		try {
			SecretKeySpec keySpec = new SecretKeySpec(key, "AES");

			// 暗号化モードで初期化
			cipher.init(Cipher.ENCRYPT_MODE, keySpec, ivSpec);
			byte[] cryptoSrc = cipher.doFinal(src);
			return cryptoSrc;
		} catch (InvalidAlgorithmParameterException | InvalidKeyException | IllegalBlockSizeException | BadPaddingException e) {
			throw new RuntimeException("暗号化に失敗しました。", e);
		}
	}
}
