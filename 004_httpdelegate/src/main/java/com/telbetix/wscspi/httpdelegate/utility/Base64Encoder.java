/*
 * Reads the whole file into memory and returns its bytes Base64-encoded, without line breaks, as
 * ASCII bytes.
 */
package com.telbetix.wscspi.httpdelegate.utility;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.apache.commons.codec.binary.Base64;

/**
 * Base64 form of a file's content.
 */
public class Base64Encoder {

	public static byte[] encodeFile(File aFile) throws IOException {
		return Base64.encodeBase64(Files.readAllBytes(aFile.toPath()));
	}
}
