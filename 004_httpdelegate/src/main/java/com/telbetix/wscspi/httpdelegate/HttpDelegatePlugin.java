/*
 * Each invoke builds a new HttpDelegateClient and sorts the input keys into options and headers.
 * It copies the Sez credentials and opens a short-lived pooled Apache client whose connect and
 * socket timeouts both come from the Sez. Then it calls init, sends the request and turns the
 * response into the row through handleResponse. Any exception inside the try, including the init
 * rejection, becomes a single "*ERROR" row with the exception's message. init must have set the
 * Sez before invoke runs.
 */
package com.telbetix.wscspi.httpdelegate;

import Telbetix.smeui.wscspi.datastructure.interfaces.SezInterface;
import Telbetix.smeui.wscspi.datastructure.wscconnector.SPIWsCConnectorConf;
import Telbetix.smeui.wscspi.datastructure.wscconnector.SPIWsCConnectorInput;
import Telbetix.smeui.wscspi.datastructure.wscconnector.SPIWsCConnectorResponse;
import Telbetix.smeui.wscspi.interaction.SPIWsCConnectorAdapter;

import com.telbetix.wscspi.httpdelegate.client.HttpDelegateClient;
import com.telbetix.wscspi.httpdelegate.utility.Utils;

import java.util.HashMap;

import org.apache.hc.client5.http.config.ConnectionConfig;
import org.apache.hc.client5.http.impl.classic.CloseableHttpClient;
import org.apache.hc.client5.http.impl.classic.HttpClients;
import org.apache.hc.client5.http.impl.io.PoolingHttpClientConnectionManagerBuilder;
import org.apache.hc.core5.http.ClassicHttpResponse;
import org.apache.hc.core5.util.Timeout;

/**
 * Connector plug-in that sends one HTTP request with HttpDelegateClient and answers its result as
 * one row. The Sez gives url, method, auth and timeout; the input gives the body ("Data"), the
 * response options and, under every other key, a request header.
 */
public class HttpDelegatePlugin extends SPIWsCConnectorAdapter {

	/**
	 * Set by init; invoke reads url, method, credentials and timeout from it.
	 */
	private SezInterface iSez = null;
	/**
	 * May be null; invoke checks it before reading HttpDebug.
	 */
	private SPIWsCConnectorConf iConf = null;

	@Override
	public boolean init(SezInterface aSez, SPIWsCConnectorConf aConfiguration) {
		iSez = aSez;
		iConf = aConfiguration;
		return true;
	}

	@Override
	public SPIWsCConnectorResponse invoke(String aMethod, SPIWsCConnectorInput aInput) {
		HashMap<String, String> vRow;
		HttpDelegateClient vClient = new HttpDelegateClient();
		// HttpDebug "true" (in any case) sends the client's log messages to the Sez log as "level
		// message".
		if (iConf != null && "true".equalsIgnoreCase(iConf.getData("HttpDebug"))) {
			vClient.addLogListeners((aLevel, aMessage) -> iSez.log(aLevel + " " + aMessage));
		}
		// A null or empty method falls back to the Sez HTTP mode.
		String vMethod = Utils.isNotNullAndNotEmpty(aMethod) ? aMethod : iSez.getHttpMode();
		HashMap<String, String> vHeaders = new HashMap<String, String>();
		// The key match is case-sensitive, so "data" becomes a header instead of the body.
		for (String vKey : aInput.getKeys()) {
			String vValue = aInput.getData(vKey);
			switch (vKey) {
				case "Data": vClient.setRequestBody(vValue); break;
				case "ResponseFilePath": vClient.setResponseFilePath(vValue); break;
				// Only "true", in any case, turns an option on; any other value turns it off.
				case "ResponseDebug": vClient.setHttpDebugMode("true".equalsIgnoreCase(vValue)); break;
				case "P7MExtraction": vClient.setP7MExtraction("true".equalsIgnoreCase(vValue)); break;
				case "RawResponse": vClient.setRawResponse("true".equalsIgnoreCase(vValue)); break;
				case "ForceEncodingResponse": vClient.setForceEncodingResponse("true".equalsIgnoreCase(vValue)); break;
				// Every other key goes into the headers, e.g. "Content-Type".
				default: vHeaders.put(vKey, vValue);
			}
		}
		// Set after the loop, so the map holds every remaining key.
		vClient.setHeaderMap(vHeaders);
		vClient.setHttpAuthMode(iSez.getHttpAuthMode());
		vClient.setHttpAuthUser(iSez.getHttpAuthUser());
		vClient.setHttpAuthPassword(iSez.getHttpAuthPassword());
		// The Sez value is taken in seconds and used for both the connect and the socket timeout.
		Timeout vTimeout = Timeout.ofSeconds(iSez.getTimeout());
		// The client and its pool close when this block ends, so no connection outlives one
		// invoke.
		try (CloseableHttpClient vHttpClient = HttpClients.custom()
				.setConnectionManager(PoolingHttpClientConnectionManagerBuilder.create()
						.setDefaultConnectionConfig(ConnectionConfig.custom().setConnectTimeout(vTimeout).setSocketTimeout(vTimeout).build())
						.build())
				.build()) {
			if (!vClient.init(iSez.getUrl(), vMethod)) {
				// Caught below, so the error row's Value reads "Invalid url or method: <url>
				// <method>".
				throw new IllegalArgumentException("Invalid url or method: " + iSez.getUrl() + " " + vMethod);
			}
			// The response is closed right after handleResponse, so the row must be built from it
			// inside this block.
			try (ClassicHttpResponse vResponse = vClient.call(vHttpClient)) {
				vRow = vClient.handleResponse(vResponse);
			}
		} catch (Exception e) {
			vRow = new HashMap<String, String>();
			vRow.put("Status", "*ERROR");
			// getMessage() can be null, which leaves Value null.
			vRow.put("Value", e.getMessage());
		}
		SPIWsCConnectorResponse vResp = new SPIWsCConnectorResponse();
		// invoke always answers exactly one row.
		vResp.addRow(vRow);
		return vResp;
	}

	@Override
	public SezInterface getSez() {
		return iSez;
	}

	@Override
	public boolean ping() {
		// Answers true without contacting the target URL.
		return true;
	}

	@Override
	public boolean unplug() {
		// Nothing is held between calls, so there is nothing to release.
		return true;
	}
}
