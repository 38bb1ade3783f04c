package com.telbetix.wscspi.httpdelegate.utility;

import java.io.File;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Static checks and formatting helpers shared by the HTTP client classes.
 */
public class Utils {

	private static final char[] HEX = "0123456789ABCDEF".toCharArray();

	// Log text longer than this is cut when not in debug mode.
	private static final int REDUCED_LOG_LENGTH = 200;

	public static boolean isNotNullAndNotEmpty(String aValue) {
		return aValue != null && !aValue.isEmpty();
	}

	public static boolean isNotNullAndNotEmpty(Map<?, ?> aMap) {
		return aMap != null && !aMap.isEmpty();
	}

	public static boolean isNotNull(Object aObject) {
		return aObject != null;
	}

	public static boolean isNull(Object aObject) {
		return aObject == null;
	}

	/**
	 * True when the object is null or its text form is empty.
	 */
	public static boolean isNullOrVoid(Object aObject) {
		return aObject == null || aObject.toString().isEmpty();
	}

	public static boolean isValidFile(File aFile) {
		return aFile != null && aFile.isFile() && aFile.canRead();
	}

	/**
	 * Decodes a percent-encoded (form data) string as UTF-8.
	 */
	public static String formsDataURLDecoder(String aValue) {
		return URLDecoder.decode(aValue, StandardCharsets.UTF_8);
	}

	public static String formatPerformanceString(String aLabel, long aStartMillis, long aEndMillis) {
		return aLabel + ": " + (aEndMillis - aStartMillis) + " ms";
	}

	/**
	 * The whole text in debug mode, else at most its first characters followed by ".....".
	 */
	public static String reduceOutputLogIfNotDebug(boolean aDebug, String aText) {
		if (aDebug || aText == null || aText.length() <= REDUCED_LOG_LENGTH) {
			return aText;
		}
		return aText.substring(0, REDUCED_LOG_LENGTH) + ".....";
	}

	public static String encodeBytesToString(byte[] aBytes, String aCharsetName) {
		return new String(aBytes, Charset.forName(aCharsetName));
	}

	/**
	 * Upper-case hexadecimal form of the bytes, two characters a byte; null for null.
	 */
	public static String bytesToHex(byte[] aBytes) {
		if (aBytes == null) {
			return null;
		}
		char[] vChars = new char[aBytes.length * 2];
		for (int i = 0; i < aBytes.length; i++) {
			vChars[i * 2] = HEX[(aBytes[i] >> 4) & 0x0F];
			vChars[i * 2 + 1] = HEX[aBytes[i] & 0x0F];
		}
		return new String(vChars);
	}
}
