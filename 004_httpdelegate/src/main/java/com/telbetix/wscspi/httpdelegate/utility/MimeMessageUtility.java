package com.telbetix.wscspi.httpdelegate.utility;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import javax.mail.BodyPart;
import javax.mail.MessagingException;
import javax.mail.internet.MimeMultipart;
import javax.mail.util.ByteArrayDataSource;

import org.apache.commons.io.IOUtils;
import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

/**
 * Splits a multipart body into its parts. The stream holds the body only, so the boundary is the
 * first line starting with "--".
 */
public class MimeMessageUtility {

	/**
	 * The content of each body part, as text.
	 */
	public static String[] processResponse(InputStream aIn) throws MessagingException {
		try {
			MimeMultipart vMultipart = parse(aIn);
			String[] vParts = new String[vMultipart.getCount()];
			for (int i = 0; i < vParts.length; i++) {
				vParts[i] = contentOf(vMultipart.getBodyPart(i));
			}
			return vParts;
		} catch (IOException e) {
			throw new MessagingException("Error reading multipart body", e);
		}
	}

	/**
	 * One document per body part; its root holds a Part element with the part's content type
	 * (and file name, if any) as attributes and its content as text.
	 */
	public static Document[] tryToProcessMultipart(InputStream aIn) throws IOException, MessagingException {
		MimeMultipart vMultipart = parse(aIn);
		Document[] vDocuments = new Document[vMultipart.getCount()];
		for (int i = 0; i < vDocuments.length; i++) {
			BodyPart vBodyPart = vMultipart.getBodyPart(i);
			Document vDocument = DocumentHelper.createDocument();
			Element vPart = vDocument.addElement("Multipart").addElement("Part");
			vPart.addAttribute("ContentType", vBodyPart.getContentType());
			if (vBodyPart.getFileName() != null) {
				vPart.addAttribute("FileName", vBodyPart.getFileName());
			}
			vPart.setText(contentOf(vBodyPart));
			vDocuments[i] = vDocument;
		}
		return vDocuments;
	}

	private static MimeMultipart parse(InputStream aIn) throws MessagingException {
		try {
			return new MimeMultipart(new ByteArrayDataSource(aIn, "multipart/mixed"));
		} catch (IOException e) {
			throw new MessagingException("Error reading multipart body", e);
		}
	}

	private static String contentOf(BodyPart aPart) throws MessagingException, IOException {
		Object vContent = aPart.getContent();
		if (vContent instanceof String) {
			return (String) vContent;
		}
		return IOUtils.toString(aPart.getInputStream(), StandardCharsets.UTF_8);
	}
}
