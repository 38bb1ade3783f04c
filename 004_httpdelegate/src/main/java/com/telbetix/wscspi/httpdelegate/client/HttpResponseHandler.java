/*
 * Turns one HTTP response into a map of string results. The constructor buffers the entity, the
 * setters choose debug output, P7M extraction, raw Base64 output, forced charset detection and an
 * output file, and then `process` runs. `process` picks one handler from the content type and
 * those flags, and each handler stores the decoded body under "ResponseRawText" or, for multipart,
 * under "ResponsePartN". `process` then turns the raw text into "ResponseString", either the text
 * itself or the path of a file it was written to, and adds "Status" and "ResponseCode". Handlers
 * record failures as "Status" "*ERROR" plus a "Value" message instead of throwing, and all logging
 * goes through the registered `LogListener` list.
 */
package com.telbetix.wscspi.httpdelegate.client;

import com.ibm.icu.text.CharsetDetector;
import com.ibm.icu.text.CharsetMatch;
import com.telbetix.wscspi.httpdelegate.logger.LogListener;
import com.telbetix.wscspi.httpdelegate.utility.Base64Encoder;
import com.telbetix.wscspi.httpdelegate.utility.MimeMessageUtility;
import com.telbetix.wscspi.httpdelegate.utility.P7MUtility;
import com.telbetix.wscspi.httpdelegate.utility.Utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.mail.MessagingException;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.hc.core5.http.ClassicHttpResponse;
import org.apache.hc.core5.http.ContentType;
import org.apache.hc.core5.http.Header;
import org.apache.hc.core5.http.ParseException;
import org.apache.hc.core5.http.io.entity.BufferedHttpEntity;
import org.apache.hc.core5.http.io.entity.EntityUtils;
import org.bouncycastle.cms.CMSException;
import org.dom4j.Document;
import org.dom4j.Element;
import org.json.JSONObject;

/**
 * Each instance wraps one response and fills `responseMap` in place, so calling `process` again
 * adds to the same map that was returned before.
 */
public class HttpResponseHandler {

	private ClassicHttpResponse httpResponse = null;

	/**
	 * Buffered so the body can be read more than once: the debug hex dump reads it and then a
	 * handler reads it again, and the multipart fallback rereads it as text.
	 */
	private BufferedHttpEntity responseEntity = null;

	private Header[] responseHeaders = null;

	private boolean isDebug = false;

	/**
	 * Checked first in `handleASPriorityType`, so it wins over `isRawResponse` and
	 * `isForceEncodingResponse` when several flags are set.
	 */
	private boolean isP7MExtraction = false;

	private boolean isRawResponse = false;

	private boolean isForceEncodingResponse = false;

	/**
	 * When set and raw text exists, `process` writes the text to this path and reports the path,
	 * not the text, as "ResponseString".
	 */
	private String responseFilePath = null;

	// Return value with key-values of interpreted response
	private HashMap<String, String> responseMap = new HashMap<>();

	/**
	 * Every log message is passed to each listener in this list; `setLogListeners` replaces the
	 * whole list.
	 */
	private ArrayList<LogListener> logListeners = new ArrayList<>();

	/** Constructor
	 *
	 * @param httpResponse
	 */

	public HttpResponseHandler(final ClassicHttpResponse httpResponse) throws IOException {

		this.httpResponse = httpResponse;
		// Wrapping the entity in `BufferedHttpEntity` reads the body into memory when it is not
		// repeatable, so a read failure surfaces here as the constructor's `IOException`.
		responseEntity = new BufferedHttpEntity(httpResponse.getEntity());
		responseHeaders = httpResponse.getHeaders();
	}

	// Consideriamo status code positivi tutti quelli appartenenti alla categoria 2xx
	public boolean isSuccessStatusCode(int statusCode) {
		// For example, 204 returns true, while 199 and 300 both return false.
		return statusCode >= 200 && statusCode < 300;
	}

	/**
	 * Process response entity with ContentType sensitive management
	 */

	public HashMap<String, String> process() throws IOException {

		String stringContentType = responseEntity.getContentType();

		// Process ResponseEntity only with contentLength > 0
		if (responseEntity.getContentLength() > 0) {
			ContentType contentType = ContentType.parse(stringContentType);

			// This option dump response in HexString
			if (isDebug) {
				logAllResponseHeaders(responseHeaders);

				String hexString = convertResponseInHexString();
				// The hex dump reads the whole entity, and buffering keeps it readable for the
				// handler chosen below.
				responseMap.put("OriginalResponseHex", hexString);
			}

			// Branch order matters: text types take the plain text path only when no TelbeTix flag is
			// set, multipart is tested before the flags so flags never apply to it, and any other
			// type with a flag set goes to the priority handler.
			if (Utils.isNullOrVoid(contentType) || (isTextContentType(contentType) && !isSetTelbeTixVars())) {
				handleAsTextContent();

			} else if (contentType.getMimeType().contains("multipart")) {
				handleAsMultipartContent();

			} else if (isSetTelbeTixVars()) {
				handleASPriorityType();

			} else {
				handleAsVoidContentOrUnknown();
			}
		}

		// Raw response management
		if (Utils.isNotNullAndNotEmpty(responseFilePath) && Utils.isNotNull(responseMap.get("ResponseRawText"))) {
			handleResponseFilePath();

		} else if (Utils.isNotNull(responseMap.get("ResponseRawText"))) {
			// The raw text becomes UTF-8 bytes, is passed with the charset name "UTF-8" to
			// `Utils.encodeBytesToString`, and that result is stored as "ResponseString" while
			// "ResponseRawText" stays in the map.
			byte[] responseMapBytes = responseMap.get("ResponseRawText").getBytes(StandardCharsets.UTF_8);

			String encodedResponse = Utils.encodeBytesToString(responseMapBytes, StandardCharsets.UTF_8.toString());
			responseMap.put("ResponseString", encodedResponse);
		}

		// Every error path in this class puts "Value" together with "*ERROR", so "*OK" is written
		// only when no handler recorded an error.
		if (!responseMap.containsKey("Value")) {
			responseMap.put("Status", "*OK");
		}

		// Added on every run, including failed ones, as the decimal code, for example "404".
		responseMap.put("ResponseCode", String.valueOf(this.httpResponse.getCode()));

		return responseMap;
	}

	// Logging all response headers
	private void logAllResponseHeaders(final Header[] headers) {
		logger(Level.CONFIG, "Headers in response: ");
		// The stream is sequential, so headers are logged in the order the response lists them.
		Arrays.stream(headers).sequential().forEach(s -> logger(Level.CONFIG, "- " + s.toString()));
	}

	// Response convertion in HexString
	private String convertResponseInHexString() {
		logger(Level.CONFIG, "Try to convert Response in HexString");
		long performanceTime_i = System.currentTimeMillis();
		byte[] contentInBytes = null;

		try {
			// On failure the map records the error and a null array is passed on to
			// `Utils.bytesToHex`.
			contentInBytes = EntityUtils.toByteArray(responseEntity);
		} catch (IOException e) {
			responseMap.put("Status", "*ERROR");
			responseMap.put("Value", "Error in conversion to HexString: " + e.getMessage());
			e.printStackTrace();
		}

		long performanceTime_f = System.currentTimeMillis();
		logger(Level.CONFIG,
				Utils.formatPerformanceString("Response's HexString conversion ", performanceTime_i, performanceTime_f));

		return Utils.bytesToHex(contentInBytes);
	}

	// Checking flags for TelbeTixVars
	public boolean isSetTelbeTixVars() {
		// True when any one of the three flags is set; `process` uses this both to keep flagged
		// text types away from the plain text path and to reach `handleASPriorityType`.
		return isP7MExtraction || isForceEncodingResponse || isRawResponse;
	}

	// Choose priority type to use
	// Insert more priority types here
	public void handleASPriorityType() {
		// Only one handler runs, in the order P7M, then raw, then forced encoding.
		if (isP7MExtraction) {
			handleAsP7MExtraction();

		} else if (isRawResponse) {
			handleAsRawResponse();

		} else if (isForceEncodingResponse) {
			handleASForceEncoding();
		}
	}

	// Conversion of response to String
	public String resolveResponseAsString() {
		logger(Level.CONFIG, "Try to convert Response in String");
		long performanceTime_i = System.currentTimeMillis();
		String content = null;

		try {
			// The body is always decoded as UTF-8, whatever charset the Content-Type declares; on
			// failure the method returns null and the map holds the error.
			content = EntityUtils.toString(responseEntity, StandardCharsets.UTF_8);
		} catch (IOException | ParseException e) {
			responseMap.put("Status", "*ERROR");
			responseMap.put("Value", "Error in ResponseAsString: " + e.getMessage());
			e.printStackTrace();
		}

		long performanceTime_f = System.currentTimeMillis();
		logger(Level.CONFIG,
				Utils.formatPerformanceString("Response string conversion", performanceTime_i, performanceTime_f));

		return content;
	}

	public boolean isTextContentType(final ContentType contentType) {
		// Only "text/" is anchored to the start; the JSON and XML patterns match anywhere in the
		// MIME type, case-insensitively. So "Text/HTML" and "application/xml-patch+xml" count as
		// text, but "application/problem+json" does not.
		Matcher m = Pattern.compile("^text/", Pattern.CASE_INSENSITIVE).matcher(contentType.getMimeType());
		Matcher m1 = Pattern.compile("application/json", Pattern.CASE_INSENSITIVE).matcher(contentType.getMimeType());
		Matcher m2 = Pattern.compile("application/xml", Pattern.CASE_INSENSITIVE).matcher(contentType.getMimeType());

		return m.find() || m1.find() || m2.find();
	}

	private void handleResponseFilePath() {
		logger(Level.CONFIG, "Try to convert Response in File");
		long performanceTime_i = System.currentTimeMillis();

		String rawText = responseMap.get("ResponseRawText");

		// Removed so the returned map carries the file path as "ResponseString" and not the text
		// itself.
		responseMap.remove("ResponseRawText");

		File responseFile = new File(responseFilePath);
		File responseDir = responseFile.getParentFile();

		try {
			// Directory folder check
			if (Utils.isNotNull(responseDir) && !responseDir.exists() && !responseDir.mkdirs()) {
				responseMap.put("Status", "*ERROR");
				responseMap.put("Value", "Can't create folder: " + responseDir.getAbsolutePath());
			} else {
				// `FileWriter` encodes the text with the platform default charset.
				try (FileWriter writer = new FileWriter(responseFilePath)) {
					writer.write(rawText);
					writer.flush();
				}

				responseMap.put("ResponseString", responseFilePath);
			}
		} catch (IOException e) {
			responseMap.put("Status", "*ERROR");
			responseMap.put("Value", "Error to handle response file: " + e.getMessage());
			e.printStackTrace();
		}

		long performanceTime_f = System.currentTimeMillis();
		logger(Level.CONFIG, Utils.formatPerformanceString("Response FilePath conversion", performanceTime_i,
				performanceTime_f));
	}

	private void handleAsP7MExtraction() {
		logger(Level.INFO, "Try to extract P7M");
		long performanceTime_i = System.currentTimeMillis();
		File vTempFile = null;
		File vP7MFile = null;
		String result = null;

		try {

			// The prefix is the current time in milliseconds, which is long enough for
			// `createTempFile`'s minimum of three prefix characters.
			vTempFile = File.createTempFile(System.currentTimeMillis() + "", ".bin");
			FileOutputStream vFOut = new FileOutputStream(vTempFile);
			// The body is copied to a temporary file so that the Base64 fallback and the raw
			// fallback can read the same bytes again.
			int vRead = IOUtils.copy(responseEntity.getContent(), vFOut);
			vFOut.flush();
			vFOut.close();
			FileInputStream vFIn = new FileInputStream(vTempFile);

			logger(Level.INFO, "Response: " + vRead + " bytes in " + vTempFile.getAbsolutePath());

			// Up to three attempts run in turn: parse the bytes directly as CMS, then decode them
			// from Base64 and parse again, and finally return the bytes as UTF-8 text unprocessed.
			try {
				String vResponseBuffer = P7MUtility.extractContent(vFIn);
				if (vResponseBuffer != null) {
					result = vResponseBuffer;
				}
			} catch (CMSException ex) { // P7M in Base64
				ex.printStackTrace();

				logger(Level.SEVERE, "Failed to extract P7M! Try to deal P7M in Base64!");

				try {
					vP7MFile = P7MUtility.getBinaryFromBase64(vTempFile);
					FileInputStream vB64DecodedIn = new FileInputStream(vP7MFile);
					String vResponseBuffer = P7MUtility.extractContent(vB64DecodedIn);

					if (vResponseBuffer != null) {
						result = vResponseBuffer;
					}

				} catch (CMSException ex1) { // P7M is not signed, return raw response
					ex1.printStackTrace();
					logger(Level.SEVERE, "Failed to extract P7M. Return raw result without elaboration.");
					FileInputStream vResultIn = new FileInputStream(vTempFile);
					result = IOUtils.toString(vResultIn, "UTF-8");
					vResultIn.close();
				}
			}

		} catch (IOException e) {
			responseMap.put("Status", "*ERROR");
			responseMap.put("Value", "Error in P7MExtraction: " + e.getMessage());
			e.printStackTrace();
		} finally {
			// Both temporary files are removed on every path; `deleteQuietly` accepts null when a
			// file was never created.
			FileUtils.deleteQuietly(vTempFile);
			FileUtils.deleteQuietly(vP7MFile);
		}

		long performanceTime_f = System.currentTimeMillis();
		logger(Level.CONFIG,
				Utils.formatPerformanceString("Process P7MExtraction", performanceTime_i, performanceTime_f));

		// If extraction returned null and no fallback ran, no "ResponseRawText" is stored, so
		// `process` produces no "ResponseString".
		if (Utils.isNotNull(result)) {
			responseMap.put("ResponseRawText", result);
		}
	}

	private void handleAsRawResponse() {
		logger(Level.INFO, "Process RawResponse");
		long performanceTime_i = System.currentTimeMillis();
		File vTempFile = null;

		try {
			vTempFile = File.createTempFile(System.currentTimeMillis() + "", ".bin");
			try (FileOutputStream vFOut = new FileOutputStream(vTempFile)) {
				IOUtils.copy(responseEntity.getContent(), vFOut);
				vFOut.flush();
			}

			// The stored raw text is the Base64 encoding of the body bytes, which is always ASCII,
			// so decoding it as UTF-8 cannot alter it.
			byte[] b = Base64Encoder.encodeFile(vTempFile);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			baos.write(b);
			baos.close();

			String encoding = "UTF-8";

			responseMap.put("ResponseRawText", baos.toString(encoding));

			long performanceTime_f = System.currentTimeMillis();
			logger(Level.CONFIG,
					Utils.formatPerformanceString("Process RawResponse", performanceTime_i, performanceTime_f));

		} catch (IOException e) {
			responseMap.put("Status", "*ERROR");
			responseMap.put("Value", "Error in RawResponse: " + e.getMessage());
			e.printStackTrace();
		} finally {
			FileUtils.deleteQuietly(vTempFile);
		}

	}

	// Detects the charset of the response and strips a leading BOM
	private void handleASForceEncoding() {
		logger(Level.INFO, "Enabled encoding deduction (ForceEncoding)");
		long performanceTime_i = System.currentTimeMillis();
		String result = null;
		CharsetDetector cd = new CharsetDetector();
		ByteArrayOutputStream baosCD = new ByteArrayOutputStream();
		// The first three bytes are kept for the BOM check while the loop copies every byte into
		// `baosCD`.
		int[] bom = new int[3];
		int count = 0;
		int b;

		try {
			InputStream content = responseEntity.getContent();
			while ((b = content.read()) >= 0) {
				if (count < 3) {
					bom[count] = b;
					count++;
				}
				baosCD.write(b);
			}

			cd.setText(baosCD.toByteArray());
			// ICU's `CharsetDetector` guesses the charset from the byte content alone and ignores
			// any declared Content-Type.
			CharsetMatch cm = cd.detect();
			logger(Level.CONFIG, "HTTPResponseManagemet - charsetdetector. detected: " + cm);
			// Without any match the text is decoded as UTF-8.
			String charsetName = cm != null ? cm.getName() : "UTF-8";

			if (true) { // aggiornare il true con una regola
				boolean skipBom = true;
				// Bodies shorter than three bytes leave the remaining `bom` slots at 0, which
				// never match BOM values. A UTF-16 BOM drops 2 bytes, so a body of exactly FF FE
				// decodes to an empty string.
				if (skipBom && ((bom[0] == 0xFF && bom[1] == 0xFE) || (bom[0] == 0xFE && bom[1] == 0xFF))) {

					byte[] b1 = new byte[baosCD.size() - 2];
					System.arraycopy(baosCD.toByteArray(), 2, b1, 0, baosCD.size() - 2);
					result = new String(b1, charsetName);
				} else if (skipBom && bom[0] == 0xEF && bom[1] == 0xBB && bom[2] == 0xBF) {
					// Example: EF BB BF 41 leaves the single byte 41, which is then decoded with
					// the detected charset name.
					byte[] b1 = new byte[baosCD.size() - 3];
					System.arraycopy(baosCD.toByteArray(), 3, b1, 0, baosCD.size() - 3);
					result = new String(b1, charsetName);
				} else {
					try {
						result = baosCD.toString(charsetName);
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
						if (cm != null) {
							logger(Level.CONFIG, "Explicitely forcing encoding: UTF-8");
						}
						result = baosCD.toString("UTF-8");
					}
				}
				baosCD.close();
			}

		} catch (IOException e) {
			responseMap.put("Status", "*ERROR");
			responseMap.put("Value", "Error to ForceEncoding: " + e.getMessage());
			e.printStackTrace();
		}

		// Stored even after an `IOException`, in which case the value is null.
		responseMap.put("ResponseRawText", result);

		long performanceTime_f = System.currentTimeMillis();
		logger(Level.CONFIG,
				Utils.formatPerformanceString("Process ForceEncoding", performanceTime_i, performanceTime_f));
	}

	// Cases of null or anyway unknown ContentType
	// UTF-16BOM: (LE) FF FE + 2 byte, (BE) FE FF + 2byte, (UTF-8) EF BB BF + 3byte
	private void handleAsVoidContentOrUnknown() {
		logger(Level.CONFIG, "Process String response");
		long performanceTime_i = System.currentTimeMillis();
		String encoding = "UTF-8";
		InputStream inputStream = null;

		try {
			inputStream = responseEntity.getContent();
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			// `b1` and `b2` start at -1 so that bodies of one or two bytes neither match a BOM nor
			// write missing bytes.
			int b0, b1 = -1, b2 = -1, b;

			b0 = inputStream.read();
			if (b0 > -1) {
				b1 = inputStream.read();
				if (b1 > -1) {
					b2 = inputStream.read();
				}
			}

			// For a UTF-16 BOM the third byte read is already content and is kept. Example: FF FE
			// 41 00 selects "UTF-16LE", writes 41 and then 00, and decodes to "A".
			if ((b0 == 0xFF) && (b1 == 0xFE)) { // LE
				encoding = "UTF-16LE";
				if (b2 > -1) {
					baos.write(b2);
				}
			} else if ((b0 == 0xFE) && (b1 == 0xFF)) { // BE
				encoding = "UTF-16BE";
				if (b2 > -1) {
					baos.write(b2);
				}
			} else if ((b0 == 0xEF) && (b1 == 0xBB) && (b2 == 0xBF)) { // UTF8)
				// skip them
			} else {
				// With no BOM, the bytes already read are written back in their original order
				// before the rest of the stream.
				if (b0 > -1) {
					baos.write(b0);
					if (b1 > -1) {
						baos.write(b1);
						if (b2 > -1) {
							baos.write(b2);
						}
					}
				}
			}

			while ((b = inputStream.read()) >= 0) {
				baos.write(b);
			}
			baos.close();
			logger(Level.CONFIG, "Applying encoding: " + encoding);

			long performanceTime_f = System.currentTimeMillis();
			logger(Level.CONFIG,
					Utils.formatPerformanceString("Process string-response", performanceTime_i, performanceTime_f));

			responseMap.put("ResponseRawText", baos.toString(encoding));

		} catch (IOException e) {
			responseMap.put("Status", "*ERROR");
			responseMap.put("Value", "Error to handle voidContentType: " + e.getMessage());
			e.printStackTrace();
		}
	}

	// Management of standard text content
	private void handleAsTextContent() {
		logger(Level.CONFIG, "Process String response");
		long performanceTime_i = System.currentTimeMillis();
		String result = resolveResponseAsString();
		long performanceTime_f = System.currentTimeMillis();
		logger(Level.CONFIG,
				Utils.formatPerformanceString("Process string-response", performanceTime_i, performanceTime_f));

		responseMap.put("ResponseRawText", result);
	}

	// Custom management for multipart message
	private void handleAsMultipartContent() {
		try {
			logger(Level.CONFIG, "Process Multipart response");
			long performanceTime_i = System.currentTimeMillis();

			// The helper parses the body into one dom4j document per part.
			Document[] multipartDocuments = MimeMessageUtility.tryToProcessMultipart(responseEntity.getContent());

			logger(Level.CONFIG, "Found " + multipartDocuments.length + " entities in multipart");

			if (Utils.isNotNull(multipartDocuments)) {
				int i = 0;

				for (Document document : multipartDocuments) {
					++i;

					// Only the root's "Part" child is kept. A part without one is skipped while
					// `i` still advances, so the keys can have gaps, such as "ResponsePart1" and
					// "ResponsePart3".
					Element partElement = document.getRootElement().element("Part");

					if (Utils.isNotNull(partElement)) {
						// The multipart path stores no "ResponseRawText" on success, so `process`
						// adds no "ResponseString" for it.
						responseMap.put("ResponsePart" + i, partElement.asXML());
						if (isDebug) {
							logger(Level.CONFIG, "Part " + i + ": " + partElement.asXML());
						}
					}
				}
			}

			long performanceTime_f = System.currentTimeMillis();
			logger(Level.CONFIG,
					Utils.formatPerformanceString("Process multipart-response", performanceTime_i, performanceTime_f));

		} catch (IOException | MessagingException ex) {
			ex.printStackTrace();
			// If multipart parsing fails, the whole body is decoded as UTF-8 text instead.
			responseMap.put("ResponseRawText", resolveResponseAsString());
		}
	}

	public String retrieveHeadersAsString() {
		JSONObject headersJson = new JSONObject();

		for (Header header : this.responseHeaders) {
			// `JSONObject.put` overwrites existing keys, so for repeated header names only the
			// last value is kept.
			headersJson.put(header.getName(), header.getValue());
		}

		return headersJson.toString();
	}

	public void setDebug(boolean debug) {
		isDebug = debug;
	}

	public void setP7MExtraction(boolean p7MExtraction) {
		isP7MExtraction = p7MExtraction;
	}

	public void setRawResponse(boolean rawResponse) {
		isRawResponse = rawResponse;
	}

	public void setForceEncodingResponse(boolean forceEncodingResponse) {
		isForceEncodingResponse = forceEncodingResponse;
	}

	public void setResponseFilePath(String responseFilePath) {
		this.responseFilePath = responseFilePath;
	}

	/** Logger functions */

	public void setLogListeners(final ArrayList<LogListener> listeners) {
		// The given list is stored as it is, so later changes the caller makes to it affect
		// logging.
		this.logListeners = listeners;
	}

	public ArrayList<LogListener> getLogListeners() {
		return this.logListeners;
	}

	public void logger(final Level level, final String logMessage) {
		// Each listener receives the level and the message, in list order.
		getLogListeners().stream().forEach(s -> s.logger(level, logMessage));
	}
}
