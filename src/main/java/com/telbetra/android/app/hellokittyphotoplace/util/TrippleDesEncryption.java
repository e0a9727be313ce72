package com.telbetra.android.app.hellokittyphotoplace.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * The sticker server's replies: Base64 text of 3DES (DESede, ECB, PKCS5 padding) cipher text,
 * under the shared 24-byte key.
 */
public class TrippleDesEncryption {

	public static final String ALGORITHM = "DESede/ECB/PKCS5Padding";
	public static final String KEY = "HelloKittyPhotoPlace3Des";

	/** Base64 text to the plain reply text. */
	public String decrypt(String encrypted) throws Exception {
		return new String(decryptImage(encrypted.getBytes(StandardCharsets.US_ASCII)),
				StandardCharsets.UTF_8);
	}

	/** Base64 text, as bytes, to the plain bytes (an image file). */
	public byte[] decryptImage(byte[] encrypted) throws Exception {
		Cipher cipher = Cipher.getInstance(ALGORITHM);
		cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(
				KEY.getBytes(StandardCharsets.US_ASCII), "DESede"));
		return cipher.doFinal(Base64.decode(encrypted, Base64.DEFAULT));
	}
}
