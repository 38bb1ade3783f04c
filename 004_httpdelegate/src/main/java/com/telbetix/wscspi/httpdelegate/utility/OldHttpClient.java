/*
 * Sends simple GET and POST requests over java.net connections and returns two strings: the status
 * code as text and the body lines joined without separators. sendGet appends aData as a query
 * string, and sendPost writes it as a UTF-8 request body. An IOException while reading the body is
 * not thrown; its message is appended to the response text instead. main calls both methods over
 * HTTP and HTTPS against public echo services.
 */
package com.telbetix.wscspi.httpdelegate.utility;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import javax.net.ssl.HttpsURLConnection;

public class OldHttpClient {

	private final String USER_AGENT = "Mozilla/5.0";

	public String[] sendGet(String aUrl, String aData) throws IOException {

		String vUrl = aUrl;
		// Null or empty data sends the URL unchanged; otherwise data "a=1" is appended as "?a=1".
		if (aData != null && !"".equalsIgnoreCase(aData)) {
			vUrl += "?" + aData;
		}

		URL vObj = new URL(vUrl);
		HttpURLConnection vCon = (HttpURLConnection) vObj.openConnection();

		// optional default is GET
		vCon.setRequestMethod("GET");

		// add request header
		vCon.setRequestProperty("User-Agent", USER_AGENT);

		// getResponseCode sends the request, so the code is known before the body is read.
		int vResponseCode = vCon.getResponseCode();
		System.out.println("\nSending 'GET' request to URL : " + vUrl);
		System.out.println("Response Code : " + vResponseCode);

		StringBuffer vResponse = new StringBuffer();

		// The reader uses the platform default charset, and readLine drops line breaks, so a body
		// with lines "a" and "b" comes back as "ab".
		try (BufferedReader vIn = new BufferedReader(new InputStreamReader(vCon.getInputStream()))) {
			String vInputLine;
			while ((vInputLine = vIn.readLine()) != null) {
				vResponse.append(vInputLine);
			}
		} catch (IOException ex) {
			// For error statuses getInputStream throws, so the exception message becomes the
			// response text while the real status code is still returned.
			vResponse.append(ex.getMessage());
			ex.printStackTrace();
		}

		return new String[]{vResponseCode + "", vResponse.toString()};
	}

	public String[] sendPost(String aUrl, String aData) throws IOException {

		String vUrl = aUrl;
		URL vObj = new URL(vUrl);
		HttpURLConnection vCon = null;

		// The HttpsURLConnection cast is made only for https URLs; afterwards both kinds of
		// connection are used through the same HttpURLConnection calls.
		if (vUrl.toLowerCase().startsWith("https")){
			vCon = (HttpsURLConnection) vObj.openConnection();
		}else{
			vCon = (HttpURLConnection) vObj.openConnection();
		}

		// add request header
		vCon.setRequestMethod("POST");

		vCon.setRequestProperty("User-Agent", USER_AGENT);
		vCon.setRequestProperty("Accept-Language", "en-US,en;q=0.5");

		// aData must not be null here, because its bytes are taken below.
		String vUrlParameters = aData;

		// Send post request
		vCon.setDoOutput(true);
		// setDoOutput must come before getOutputStream, and the body is closed before the response
		// code is requested.
		DataOutputStream vWr = new DataOutputStream(vCon.getOutputStream());
		// The data is sent as UTF-8 bytes.
		vWr.write(vUrlParameters.getBytes(StandardCharsets.UTF_8));
		vWr.flush();
		vWr.close();

		int vResponseCode = vCon.getResponseCode();
		System.out.println("\nSending 'POST' request to URL : " + vUrl);
		System.out.println("Post parameters : " + vUrlParameters);
		System.out.println("Response Code : " + vResponseCode);

		StringBuffer vResponse = new StringBuffer();

		try (BufferedReader vIn = new BufferedReader(new InputStreamReader(vCon.getInputStream()))) {
			String vInputLine;
			while ((vInputLine = vIn.readLine()) != null) {
				vResponse.append(vInputLine);
			}
		} catch (IOException ex) {
			vResponse.append(ex.getMessage());
			ex.printStackTrace();
		}

		return new String[]{vResponseCode + "", vResponse.toString()};
	}

	public static void main(String[] args) {
		// Each call has its own try block, so one failure does not stop the remaining requests.
		try {
			System.out.println(Arrays.toString(new OldHttpClient().sendGet("http://httpbin.org/response-headers", "key=" + System.currentTimeMillis())));
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		try {
			System.out.println(Arrays.toString(new OldHttpClient().sendGet("https://httpbin.org/response-headers", "key=" + System.currentTimeMillis())));
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		try {
			System.out.println(Arrays.toString(new OldHttpClient().sendPost("http://posttestserver.com/post.php", "key=" + System.currentTimeMillis())));
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		try {
			System.out.println(Arrays.toString(new OldHttpClient().sendPost("https://posttestserver.com/post.php", "key=" + System.currentTimeMillis())));
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

}
