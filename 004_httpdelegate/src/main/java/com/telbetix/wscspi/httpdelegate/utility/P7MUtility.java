package com.telbetix.wscspi.httpdelegate.utility;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.apache.commons.codec.binary.Base64;
import org.bouncycastle.cms.CMSException;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.CMSTypedData;

/**
 * Reads P7M (CMS signed data) envelopes.
 */
public class P7MUtility {

	/**
	 * The signed content of a CMS signed-data envelope as UTF-8 text; null when the envelope
	 * carries no content (detached signature). Throws CMSException when the stream is not CMS.
	 */
	public static String extractContent(InputStream aIn) throws CMSException, IOException {
		try (InputStream vIn = aIn) {
			CMSTypedData vContent = new CMSSignedData(vIn).getSignedContent();
			if (vContent == null) {
				return null;
			}
			return new String((byte[]) vContent.getContent(), StandardCharsets.UTF_8);
		}
	}

	/**
	 * Decodes a file holding Base64 text (line breaks allowed) into a temporary binary file.
	 */
	public static File getBinaryFromBase64(File aBase64File) throws IOException {
		File vOut = File.createTempFile(System.currentTimeMillis() + "", ".p7m");
		Files.write(vOut.toPath(), Base64.decodeBase64(Files.readAllBytes(aBase64File.toPath())));
		return vOut;
	}
}
