/*
 * Computes a file's MD5 digest as a lowercase hexadecimal string. One shared digest reads the file
 * in 1 KB chunks, and the helper methods turn each resulting byte into two hex characters, high
 * nibble first.
 */
package com.selratra.cleanmaster.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Util {
	protected static char hexDigits[] = { '0', '1', '2', '3', '4', '5', '6',
			'7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };
	/**
	 * One digest instance is shared by every call, one call at a time, and is reset before each
	 * file. It stays null if the algorithm lookup fails.
	 */
	protected static MessageDigest digest = null;
	static {
		try {
			digest = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Synchronized because the shared digest keeps state between updates. It returns "" when the
	 * file does not exist or reading fails; otherwise the 16-byte digest becomes 32 hex
	 * characters.
	 */
	public static synchronized String computeFileMd5(File file) {
		int numRead = 0;
		InputStream in = null;
		try {
			if (file.exists()) {
				digest.reset();
				in = new FileInputStream(file);
				byte buffer[] = new byte[1024];
				while ((numRead = in.read(buffer)) > 0) {
					digest.update(buffer, 0, numRead);
				}
				in.close();
				return bytesToHex(digest.digest());
			}
		} catch (Exception ex) {

			ex.printStackTrace();
			try {
				if (in != null)
					in.close();
			} catch (Exception e) {
			}
		}

		return "";
	}

	private static String bytesToHex(byte bytes[]) {
		return bytesToHexRange(bytes, 0, bytes.length);
	}

	private static String bytesToHexRange(byte bytes[], int start, int length) {
		StringBuffer md5str = new StringBuffer(length * 2);
		int max = start + length;
		for (int i = start; i < max; i++) {
			appendHexByte(bytes[i], md5str);
		}
		return md5str.toString();
	}

	private static void appendHexByte(byte b, StringBuffer buf) {
		// Masking with 0xf0 before shifting drops the sign-extended bits, so byte -1 (0xff) yields
		// 'f' and 'f' instead of an out-of-range index.
		char c0 = hexDigits[(b & 0xf0) >> 4];
		char c1 = hexDigits[b & 0xf];
		buf.append(c0);
		buf.append(c1);
	}

}
