/*
 * Sends two kinds of JSON POST requests to a remote web API. One is a password-grant token request
 * built from a user name and password. The other is an upload whose body holds a file name and a
 * buffer field, with a token in an X-Authorization header. Each request has two forms: one calls
 * HttpDelegateClient directly with a header map and reads the raw response parts, and the other
 * sets up an HttpDelegatePlugin with an inline SezInterface and a connector configuration, then
 * invokes it with named input entries. The methods share no state, and each builds its own client
 * or plugin; main runs the plugin-based token request and then the plugin-based upload.
 */
package com.telbetix.wscspi.httpdelegate;

import Telbetix.smeui.wscspi.datastructure.interfaces.SezConfInterface;
import Telbetix.smeui.wscspi.datastructure.interfaces.SezInterface;
import Telbetix.smeui.wscspi.datastructure.interfaces.SubInterface;
import Telbetix.smeui.wscspi.datastructure.wscconnector.SPIWsCConnectorConf;
import Telbetix.smeui.wscspi.datastructure.wscconnector.SPIWsCConnectorInput;
import Telbetix.smeui.wscspi.datastructure.wscconnector.SPIWsCConnectorResponse;
import Telbetix.smeui.wscspi.interfaces.SPIWsCFrameworkInterface;

import com.telbetix.wscspi.httpdelegate.client.HTTPDelegateResponse;
import com.telbetix.wscspi.httpdelegate.client.HttpDelegateClient;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

/**
 * Holds only static methods, so callers use it without creating an instance.
 */
public class IXAbletechConnector {
	
	/**
	 * Posts the fixed upload body through a bare HttpDelegateClient and only prints the outcome,
	 * returning nothing. Exceptions thrown by call or while reading the response are caught and
	 * printed, so only the constructor and init, which sit outside the try, can let an exception
	 * out to the caller.
	 */
	public static void mainUploadOld(String aAuthToken) throws IOException	{
		HttpDelegateClient vClient = new HttpDelegateClient();
		// When init returns false the request is skipped entirely and the method ends without
		// printing anything.
		if (vClient.init("https://ixapidemo.arxivar.it/Invoice/api/v2/trasmissione/aoos/3f28884b-8b52-4994-b0fa-9ec5f7b964e3/fattureelettroniche",false, false))	{
			try {
				// A fresh header map is built per call; the caller's token goes in unchanged, and
				// a null token is stored as a null value because HashMap accepts null values.
				HashMap<String, String> vHeaderMap = new HashMap<String, String>();
				vHeaderMap.put("Content-Type", "application/json");
				vHeaderMap.put("Accept", "application/json");
				vHeaderMap.put("X-Authorization", aAuthToken);
				// Auth mode "none" with empty user and password strings leaves the X-Authorization
				// header as the only credential carried by this request.
				HTTPDelegateResponse vRet = vClient.call(HttpDelegateClient.Method.POST, "none", "", "", "https://ixapidemo.arxivar.it/Invoice/api/v2/trasmissione/aoos/3f28884b-8b52-4994-b0fa-9ec5f7b964e3/fattureelettroniche"
							, "{\r\n"
							+ "  \"fatturaFile\": {\r\n"
							+ "    \"nome\": \"OM2.pdf\",\r\n"
							+ "    \"buffer\": \"JVBERi0xLjQKJeLjz9MKMyAwIG9iaiA8PC9MZW5ndGggMTI4MC9GaWx0ZXIvRmxhdGVEZWNvZGU+PnN0cmVhbQr2MxCFv2bVCl9UJn1s7LYx9XGmopSIgLcWdpqbc+p7t+wZtTfz0aEwHXyeQZcSYmBwRWjSEvCW+Za5Lcq139p07H+mbQOyCZueCnI9/d2Nv+k4hymhjK6dnOCUEh0XSK4GL9Nt1f+k+/OoHy/EH4BDVX7BPkraHngRuTXZcno1XL+qrRpZsU62MvM50RWeTDN+oBzYyLabW+nUwo2unKygdL73in/PI9T5w6DxmInjx8YBPQSRKmJA6QtSW9eGY7VV/+8Wa5/mpTHFaJNuTz9YC5EhvrYmy50rqdt3zw/yA3rPDFqt5kAYNQwKihuFwApcq6y7wTmvlhywlV+8HfpNlNiSOFo8wqNb5vUYVvzWXvcviHqAGusSx4yr33LxG77QhHA+9HySOTSPdvhWk2jHQ+CUpCiR87GTL9ymgNzmMv/fBVm0QWveYeETqaZNMRQUmopBX3yVp9U1gFy8Xj4B9itXydEmTs7DjcfoWWfzLfYzh1OIBQQ/YuZ5KzItdS0AE8HnsIGEdNAAZKAbjskWmW8jjHdBB1YCT1jMG0pDyTCIFoALRaqI6mw9eR2ex5epXbClJWtz43SRMPmxiyeSLG7cQopZLHk1+Qigl45m+MIjL7KLOJEy7fuvzhBPc/CrucBoVv5eLR0VrFNQOKKc1GPYSA55OxI/snXzeCiEQkseaqnXUDzLI5RWys8/vnl+Vflne62IY8XFGCX5HgG3T5oVYN+6DaRzTJPUnoKLGmTvTpId57L920LvMKzZ+Lxq5sLLFgUulWROuIi7ZC2wihV185xJqvuo9XTrnsUFvVYbx626fGMTMhZNEVmQoq+LDDOWJSNJywKJ3qS8HXcVPvTMrXm6W2QL7adh51u+YhJy+x0GQg23B6K+ZVY2eIUSJe8kcYP4whfBxRKCDGyzk86/nEgo/iRLdP8wRP8g8ykijRAwz678BJ7wMRd0kcRAeotXUQZNab4lSk0bvhrtHhH7+zg4Sr5Bq7eEdKwID/QSIZyIKrx01FLmnYhrioK7xsaiyJxCZc3Tm3H35cjosH0a+PjlKsPxS8ycKQt8CTqkdWlpe67ZfPEWPjGVgQLeU2qTK/jQiR5VqlZLxkR4zMGezl2EIiRiwMzBx9y3C8l2OuS+2vsUIUAcZrTVu5yamD1vR+jU9xKMw/at6mwHMi+0aCZEiDRreOTmqDACe4gHn0up3xo1i4xnEo+BPh5xfMipF2oW4xtOoOcgf6MicmcQQV/attyJF6S1WSUe1TM2gz6CHWr8UOjs44eCWN5UHqy9ef3M3LBEqMcQ6eXbSbzx2DMIn/l4IyAx6dOtEHhCop8pYi4J9ROj73PNBLE62NJGgYu+dyZrvuRMh/0OabHH5dyBZLLNLlnWDZV/Q3jQYtdktrU2F8FR08jI1RxbH8wEFCQF5kh+uGBlXGop0Ccb1UbPOlJULfxKGsc65cnyp2+mPHpDY73k07o8MZZsr5VRawBrTXaesfizkDfMMPXFcBA+6Uhsg6NBfw/ssJ34PU/4qRATy0f57NjNtBgrIk3vwCFgn2keFhwZg3JU0eoYbSEy2oLlI8zs4IT6+kKAziNKwvBFs7mRD9fTbefMr40HbieAAseoyFvrsk1bQBO53CuLtGJzOMNZuW4w3VfG7qYwqPwOLy6/YqlN1vHp1IjeyWT80c1RFCCJnjXRj61Xfpp9MhYSJ+fzRfKVVwplbmRzdHJlYW0KZW5kb2JqCjUgMCBvYmo8PC9SZXNvdXJjZXM8PC9Qcm9jU2V0IFsvUERGIC9UZXh0IC9JbWFnZUIgL0ltYWdlQyAvSW1hZ2VJXS9Gb250PDwvRjEgMSAwIFIvRjIgMiAwIFI+Pj4+L01lZGlhQm94WzAgMCA1OTUgODQyXS9QYXJlbnQgNCAwIFIvQ29udGVudHMgMyAwIFIvVHlwZS9QYWdlPj4KZW5kb2JqCjEgMCBvYmo8PC9FbmNvZGluZy9XaW5BbnNpRW5jb2RpbmcvVHlwZS9Gb250L1N1YnR5cGUvVHlwZTEvQmFzZUZvbnQvQ291cmllci1Cb2xkPj4KZW5kb2JqCjIgMCBvYmo8PC9FbmNvZGluZy9XaW5BbnNpRW5jb2RpbmcvVHlwZS9Gb250L1N1YnR5cGUvVHlwZTEvQmFzZUZvbnQvQ291cmllcj4+CmVuZG9iago0IDAgb2JqPDwvQ291bnQgMS9UeXBlL1BhZ2VzL0tpZHNbNSAwIFJdPj4KZW5kb2JqCjYgMCBvYmo8PC9QYWdlcyA0IDAgUi9UeXBlL0NhdGFsb2c+PgplbmRvYmoKNyAwIG9iajw8L01vZERhdGUoSzhLOFXMmMJmAeSP1HEiHMqOWJ1d4ospL1Byb2R1Y2VyKGZWHHAQ25jdYBbnl80nawSN0R7bXG67yWjG2OrGKS9UaXRsZSgpL0F1dGhvcihCYx1tRJnQ0wdVsPOiZWRcbtaQWppcdLfAZpeHqN9VJbEPKS9DcmVhdGlvbkRhdGUoSzhLOFXMmMJmAeSP1HEiHMqOWJ1d4ospPj4KZW5kb2JqCjggMCBvYmo8PC9PICiAQ/5ZoyqG2Oo6Ze8rXG5GZRxb0Z6KE/tZROBm0VxugOBNKS9QIC00NC9SIDIvVSAospxzHZqFmtL7XCl7iUqG/T/hzQCAtFnnTEpENVp0Ff3jKS9WIDEvRmlsdGVyL1N0YW5kYXJkPj4KZW5kb2JqCnhyZWYKMCA5CjAwMDAwMDAwMDAgNjU1MzUgZiAKMDAwMDAwMTUyOCAwMDAwMCBuIAowMDAwMDAxNjE4IDAwMDAwIG4gCjAwMDAwMDAwMTUgMDAwMDAgbiAKMDAwMDAwMTcwMyAwMDAwMCBuIAowMDAwMDAxMzYzIDAwMDAwIG4gCjAwMDAwMDE3NTMgMDAwMDAgbiAKMDAwMDAwMTc5NyAwMDAwMCBuIAowMDAwMDAxOTc4IDAwMDAwIG4gCnRyYWlsZXIKPDwvU2l6ZSA5L1Jvb3QgNiAwIFIvRW5jcnlwdCA4IDAgUi9JRCBbPDU4NTk2MmJkNDhmZTNjNWQzYjg4NDRjZmEzYjdiZTkzPjwwNGJhNDZjMTE3YTVjNTQwMGJjZjc5OTU1OTYxOTA1NT5dL0luZm8gNyAwIFI+PgpzdGFydHhyZWYKMjEwNAolJUVPRgo=\"\r\n"
							+ "  }\r\n"
							+ "}"
							, null,vHeaderMap,true);
				
				// A null response skips all output; otherwise the status code prints first, then
				// every response part in array order, and the array's length is read directly, so
				// the response must supply a non-null array.
				if (vRet != null)	{
					System.out.println(vRet.getStatusCode());
					String[] vArr = vRet.getResponsePartArr();
					for (int vI=0;vI<vArr.length;vI++)	{
						String vString = vArr[vI];
						System.out.println(vString);
					}
				}
			} catch(SecurityException ex) {	ex.printStackTrace(); 	}
			  catch(Exception ex) {			ex.printStackTrace();	}
		}
		
	}
	
	/**
	 * Sends the same upload as mainUploadOld, but through HttpDelegatePlugin: init binds the
	 * plugin to the inline settings object and configuration, and only after that is invoke
	 * called. Every row of the response data table is printed as key: value lines, and the result
	 * is the response's toString form, or null when invoke returns null.
	 */
	public static String mainUpload(String aAuthToken)	{
		
		HttpDelegatePlugin vPlugin = new HttpDelegatePlugin();
		
		// Inline settings object for the plugin: it supplies the upload URL, POST mode, auth mode
		// "none" and a timeout of 30, while the other getters return null or 0 and init accepts
		// any arguments and returns true.
		SezInterface vAuthSez = new SezInterface() {
			
			// Starts false and changes only through setB64Response; nothing in this method calls
			// the setter.
			boolean iB64Response = false;
			
			public void setB64Response(boolean aFlag)	{
				iB64Response = aFlag;
			}
			public boolean getB64Response()	{
				return iB64Response;
			}
			@Override
			public void log(String aMessage) {
				System.out.println(aMessage);
			}
			public boolean init(SPIWsCFrameworkInterface aFramework, String aId, String aName) {
				return true;
			}
			@Override
			public String getUrl() {
				return "https://ixapidemo.arxivar.it/Invoice/api/v2/trasmissione/aoos/3f28884b-8b52-4994-b0fa-9ec5f7b964e3/fattureelettroniche";
			}
			public int getType() {
				return 0;
			}
			public String getTOgg() {
				return null;
			}
			@Override
			public HashMap<String, SubInterface> getSubTable() {
				return null;
			}
			public String getPluginClass() {
				return null;
			}
			public String getPgm() {
				return null;
			}
			public String getOgg() {
				return null;
			}
			public String getName() {
				return null;
			}
			public String getId() {
				return null;
			}
			@Override
			public String getHttpMode() {
				// Reports the mode as the text form of the client's POST constant rather than a
				// literal string.
				return HttpDelegateClient.Method.POST.toString();
			}
			@Override
			public String getHttpAuthUser() {
				return null;
			}
			@Override
			public String getHttpAuthPassword() {
				return null;
			}
			@Override
			public String getHttpAuthMode() {
				return "none";
			}
			public SezConfInterface getConf() {
				return null;
			}
			
			@Override
			public int getTimeout() {
				return 30;
			}
		};
		// The configuration carries a single entry, HttpDebug, given as the string "true"; it must
		// be passed to init before invoke is called.
		SPIWsCConnectorConf vAuthConf = new SPIWsCConnectorConf();
		vAuthConf.addData("HttpDebug", "true");
		vPlugin.init(vAuthSez, vAuthConf);
		
		String vBody = "{\r\n" + 
				"  \"fatturaFile\": {\r\n" + 
				"    \"nome\": \"OM2.pdf\",\r\n" + 
				"    \"buffer\": \"JVBERi0xLjQKJeLjz9MKMyAwIG9iaiA8PC9MZW5ndGggMTI4MC9GaWx0ZXIvRmxhdGVEZWNvZGU+PnN0cmVhbQr2MxCFv2bVCl9UJn1s7LYx9XGmopSIgLcWdpqbc+p7t+wZtTfz0aEwHXyeQZcSYmBwRWjSEvCW+Za5Lcq139p07H+mbQOyCZueCnI9/d2Nv+k4hymhjK6dnOCUEh0XSK4GL9Nt1f+k+/OoHy/EH4BDVX7BPkraHngRuTXZcno1XL+qrRpZsU62MvM50RWeTDN+oBzYyLabW+nUwo2unKygdL73in/PI9T5w6DxmInjx8YBPQSRKmJA6QtSW9eGY7VV/+8Wa5/mpTHFaJNuTz9YC5EhvrYmy50rqdt3zw/yA3rPDFqt5kAYNQwKihuFwApcq6y7wTmvlhywlV+8HfpNlNiSOFo8wqNb5vUYVvzWXvcviHqAGusSx4yr33LxG77QhHA+9HySOTSPdvhWk2jHQ+CUpCiR87GTL9ymgNzmMv/fBVm0QWveYeETqaZNMRQUmopBX3yVp9U1gFy8Xj4B9itXydEmTs7DjcfoWWfzLfYzh1OIBQQ/YuZ5KzItdS0AE8HnsIGEdNAAZKAbjskWmW8jjHdBB1YCT1jMG0pDyTCIFoALRaqI6mw9eR2ex5epXbClJWtz43SRMPmxiyeSLG7cQopZLHk1+Qigl45m+MIjL7KLOJEy7fuvzhBPc/CrucBoVv5eLR0VrFNQOKKc1GPYSA55OxI/snXzeCiEQkseaqnXUDzLI5RWys8/vnl+Vflne62IY8XFGCX5HgG3T5oVYN+6DaRzTJPUnoKLGmTvTpId57L920LvMKzZ+Lxq5sLLFgUulWROuIi7ZC2wihV185xJqvuo9XTrnsUFvVYbx626fGMTMhZNEVmQoq+LDDOWJSNJywKJ3qS8HXcVPvTMrXm6W2QL7adh51u+YhJy+x0GQg23B6K+ZVY2eIUSJe8kcYP4whfBxRKCDGyzk86/nEgo/iRLdP8wRP8g8ykijRAwz678BJ7wMRd0kcRAeotXUQZNab4lSk0bvhrtHhH7+zg4Sr5Bq7eEdKwID/QSIZyIKrx01FLmnYhrioK7xsaiyJxCZc3Tm3H35cjosH0a+PjlKsPxS8ycKQt8CTqkdWlpe67ZfPEWPjGVgQLeU2qTK/jQiR5VqlZLxkR4zMGezl2EIiRiwMzBx9y3C8l2OuS+2vsUIUAcZrTVu5yamD1vR+jU9xKMw/at6mwHMi+0aCZEiDRreOTmqDACe4gHn0up3xo1i4xnEo+BPh5xfMipF2oW4xtOoOcgf6MicmcQQV/attyJF6S1WSUe1TM2gz6CHWr8UOjs44eCWN5UHqy9ef3M3LBEqMcQ6eXbSbzx2DMIn/l4IyAx6dOtEHhCop8pYi4J9ROj73PNBLE62NJGgYu+dyZrvuRMh/0OabHH5dyBZLLNLlnWDZV/Q3jQYtdktrU2F8FR08jI1RxbH8wEFCQF5kh+uGBlXGop0Ccb1UbPOlJULfxKGsc65cnyp2+mPHpDY73k07o8MZZsr5VRawBrTXaesfizkDfMMPXFcBA+6Uhsg6NBfw/ssJ34PU/4qRATy0f57NjNtBgrIk3vwCFgn2keFhwZg3JU0eoYbSEy2oLlI8zs4IT6+kKAziNKwvBFs7mRD9fTbefMr40HbieAAseoyFvrsk1bQBO53CuLtGJzOMNZuW4w3VfG7qYwqPwOLy6/YqlN1vHp1IjeyWT80c1RFCCJnjXRj61Xfpp9MhYSJ+fzRfKVVwplbmRzdHJlYW0KZW5kb2JqCjUgMCBvYmo8PC9SZXNvdXJjZXM8PC9Qcm9jU2V0IFsvUERGIC9UZXh0IC9JbWFnZUIgL0ltYWdlQyAvSW1hZ2VJXS9Gb250PDwvRjEgMSAwIFIvRjIgMiAwIFI+Pj4+L01lZGlhQm94WzAgMCA1OTUgODQyXS9QYXJlbnQgNCAwIFIvQ29udGVudHMgMyAwIFIvVHlwZS9QYWdlPj4KZW5kb2JqCjEgMCBvYmo8PC9FbmNvZGluZy9XaW5BbnNpRW5jb2RpbmcvVHlwZS9Gb250L1N1YnR5cGUvVHlwZTEvQmFzZUZvbnQvQ291cmllci1Cb2xkPj4KZW5kb2JqCjIgMCBvYmo8PC9FbmNvZGluZy9XaW5BbnNpRW5jb2RpbmcvVHlwZS9Gb250L1N1YnR5cGUvVHlwZTEvQmFzZUZvbnQvQ291cmllcj4+CmVuZG9iago0IDAgb2JqPDwvQ291bnQgMS9UeXBlL1BhZ2VzL0tpZHNbNSAwIFJdPj4KZW5kb2JqCjYgMCBvYmo8PC9QYWdlcyA0IDAgUi9UeXBlL0NhdGFsb2c+PgplbmRvYmoKNyAwIG9iajw8L01vZERhdGUoSzhLOFXMmMJmAeSP1HEiHMqOWJ1d4ospL1Byb2R1Y2VyKGZWHHAQ25jdYBbnl80nawSN0R7bXG67yWjG2OrGKS9UaXRsZSgpL0F1dGhvcihCYx1tRJnQ0wdVsPOiZWRcbtaQWppcdLfAZpeHqN9VJbEPKS9DcmVhdGlvbkRhdGUoSzhLOFXMmMJmAeSP1HEiHMqOWJ1d4ospPj4KZW5kb2JqCjggMCBvYmo8PC9PICiAQ/5ZoyqG2Oo6Ze8rXG5GZRxb0Z6KE/tZROBm0VxugOBNKS9QIC00NC9SIDIvVSAospxzHZqFmtL7XCl7iUqG/T/hzQCAtFnnTEpENVp0Ff3jKS9WIDEvRmlsdGVyL1N0YW5kYXJkPj4KZW5kb2JqCnhyZWYKMCA5CjAwMDAwMDAwMDAgNjU1MzUgZiAKMDAwMDAwMTUyOCAwMDAwMCBuIAowMDAwMDAxNjE4IDAwMDAwIG4gCjAwMDAwMDAwMTUgMDAwMDAgbiAKMDAwMDAwMTcwMyAwMDAwMCBuIAowMDAwMDAxMzYzIDAwMDAwIG4gCjAwMDAwMDE3NTMgMDAwMDAgbiAKMDAwMDAwMTc5NyAwMDAwMCBuIAowMDAwMDAxOTc4IDAwMDAwIG4gCnRyYWlsZXIKPDwvU2l6ZSA5L1Jvb3QgNiAwIFIvRW5jcnlwdCA4IDAgUi9JRCBbPDU4NTk2MmJkNDhmZTNjNWQzYjg4NDRjZmEzYjdiZTkzPjwwNGJhNDZjMTE3YTVjNTQwMGJjZjc5OTU1OTYxOTA1NT5dL0luZm8gNyAwIFI+PgpzdGFydHhyZWYKMjEwNAolJUVPRgo=\"\r\n" + 
				"  }\r\n" + 
				"}";
		// Header-like entries (Content-Type, Accept, X-Authorization) sit in the same input object
		// as the body under Data and the two response options.
		SPIWsCConnectorInput vInput = new SPIWsCConnectorInput();
		vInput.addData("Content-Type", "application/json");
		vInput.addData("Data", vBody);
		vInput.addData("ResponseDebug", "true");
		// The file name is the current time in milliseconds, so a reading of 1234 gives 1234.json
		// in that folder, and two calls within the same millisecond produce the same path.
		vInput.addData("ResponseFilePath", "c:\\temp\\httpdelegate\\ix-fe\\" + System.currentTimeMillis() + ".json");
		vInput.addData("Accept", "application/json");
		vInput.addData("X-Authorization", aAuthToken);
		// The whole body, including the long buffer, goes to standard output before the request is
		// sent.
		System.out.println(vBody);
		
		// The method is passed as the string "POST" here, in addition to the mode the settings
		// object reports through getHttpMode.
		SPIWsCConnectorResponse vRespUpload = vPlugin.invoke("POST", vInput);
		if (vRespUpload != null)	{
			// Each row is a map of strings; its keys print in HashMap iteration order, which the
			// map does not guarantee, so line order within a row can differ between rows.
			ArrayList<HashMap<String,String>> vRows = vRespUpload.getDataTable();
			for (Iterator iterator = vRows.iterator(); iterator.hasNext();) {
				HashMap<String,String> vHashMap = (HashMap<String,String>) iterator.next();
				for (Iterator<String> iterator2 = vHashMap.keySet().iterator(); iterator2.hasNext();) {
					String vKey = iterator2.next();
					System.out.println(vKey + ": " + vHashMap.get(vKey));
				}
			}
		}
	
		// Returns the whole response object's text form, not a single field taken from it.
		return vRespUpload != null ? vRespUpload.toString() : null;
	}
	
	/**
	 * Requests a token with the password grant through HttpDelegatePlugin, using the same
	 * init-then-invoke order as mainUpload but against the token URL. The returned string is the
	 * response's toString form, not an extracted token, and it is null when invoke returns null.
	 */
	public static String mainAuth(String aUser, String aPassword)	{
		
		HttpDelegatePlugin vPlugin = new HttpDelegatePlugin();
		
		// Identical to the settings object in mainUpload except that getUrl points at the token
		// endpoint.
		SezInterface vAuthSez = new SezInterface() {
			
			boolean iB64Response = false;
			
			public void setB64Response(boolean aFlag)	{
				iB64Response = aFlag;
			}
			public boolean getB64Response()	{
				return iB64Response;
			}
			@Override
			public void log(String aMessage) {
				System.out.println(aMessage);
			}
			public boolean init(SPIWsCFrameworkInterface aFramework, String aId, String aName) {
				return true;
			}
			@Override
			public String getUrl() {
				return "https://ixapidemo.arxivar.it/Auth/api/v1/account/token";
			}
			public int getType() {
				return 0;
			}
			public String getTOgg() {
				return null;
			}
			@Override
			public HashMap<String, SubInterface> getSubTable() {
				return null;
			}
			public String getPluginClass() {
				return null;
			}
			public String getPgm() {
				return null;
			}
			public String getOgg() {
				return null;
			}
			public String getName() {
				return null;
			}
			public String getId() {
				return null;
			}
			@Override
			public String getHttpMode() {
				return HttpDelegateClient.Method.POST.toString();
			}
			@Override
			public String getHttpAuthUser() {
				return null;
			}
			@Override
			public String getHttpAuthPassword() {
				return null;
			}
			@Override
			public String getHttpAuthMode() {
				return "none";
			}
			public SezConfInterface getConf() {
				return null;
			}
			
			@Override
			public int getTimeout() {
				return 30;
			}
		};
		// As in mainUpload, HttpDebug is the only configuration entry and init must run before
		// invoke.
		SPIWsCConnectorConf vAuthConf = new SPIWsCConnectorConf();
		vAuthConf.addData("HttpDebug", "true");
		vPlugin.init(vAuthSez, vAuthConf);
		
		// Username and password go into the JSON body as quoted JSON strings. The remaining
		// fields are sent as empty strings.
		String vBody = "{\r\n" +
				"  \"grant_type\": \"password\",\r\n" +
				"  \"username\": " + JSONObject.quote(aUser) + ",\r\n" +
				"  \"password\": " + JSONObject.quote(aPassword) + ",\r\n" +
				"  \"scope\": \"\",\r\n" +
				"  \"refresh_token\": \"\",\r\n" +
				"  \"consumerusername\": \"\"\r\n" +
				"}";
		// Only Content-Type, the body and the two response options are set; no Accept or
		// X-Authorization entry is added, since this request is what produces a token.
		SPIWsCConnectorInput vInput = new SPIWsCConnectorInput();
		vInput.addData("Content-Type", "application/json");
		vInput.addData("Data", vBody);
		vInput.addData("ResponseDebug", "true");
		vInput.addData("ResponseFilePath", "c:\\temp\\httpdelegate\\ix-fe\\" + System.currentTimeMillis() + ".json");
		
		// The call goes out as POST with the input built above; any rows it returns are printed
		// before the method returns.
		SPIWsCConnectorResponse vRespAuth = vPlugin.invoke("POST", vInput);
		if (vRespAuth != null)	{
			ArrayList<HashMap<String,String>> vRows = vRespAuth.getDataTable();
			for (Iterator iterator = vRows.iterator(); iterator.hasNext();) {
				HashMap<String,String> vHashMap = (HashMap<String,String>) iterator.next();
				for (Iterator<String> iterator2 = vHashMap.keySet().iterator(); iterator2.hasNext();) {
					String vKey = iterator2.next();
					System.out.println(vKey + ": " + vHashMap.get(vKey));
				}
			}
		}
	
		return vRespAuth != null ? vRespAuth.toString() : null;
	}
	

	/**
	 * Requests a token directly through HttpDelegateClient and cuts the access_token value out of
	 * the raw response text. Returns null when init fails, when the response is null, when part 1
	 * lacks the exact prefix or a closing quote, or when an exception is caught and printed.
	 */
	public static String mainAuthOld(String aUser, String aPassword) throws IOException	{

		String vRet = null;
		HttpDelegateClient vClient = new HttpDelegateClient();
		// If init fails, vRet keeps its null start value and is returned as is.
		if (vClient.init("https://ixapidemo.arxivar.it/Auth/api/v1/account/token",false, false))	{
			try {
				HashMap<String, String> vHeaderMap = new HashMap<String, String>();
				vHeaderMap.put("Content-Type", "application/json");
				vHeaderMap.put("Accept", "application/json");
				// JSONObject.quote escapes characters such as a double quote or backslash in the
				// user name or password, so either value can hold them and the body stays valid
				// JSON.
				HTTPDelegateResponse vResp = vClient.call(HttpDelegateClient.Method.POST, "none", "", "", "https://ixapidemo.arxivar.it/Auth/api/v1/account/token"
						, "{\r\n"
						+ "  \"grant_type\": \"password\",\r\n"
						+ "  \"username\": " + JSONObject.quote(aUser) + ",\r\n"
						+ "  \"password\": " + JSONObject.quote(aPassword) + ",\r\n"
						+ "  \"scope\": \"\",\r\n"
						+ "  \"refresh_token\": \"\",\r\n"
						+ "  \"consumerusername\": \"\"\r\n"
						+ "}"
						, null,vHeaderMap,true);
				
				if (vResp != null)	{
					System.out.println(vResp.getStatusCode());
					String[] vArr = vResp.getResponsePartArr();
					// Every part is printed, but only the part at index 1 is searched for the
					// token.
					for (int vI=0;vI<vArr.length;vI++)	{
						String vString = vArr[vI];
						System.out.println(vString);
						if (vI==1 && vString != null)	{
							// the second response part holds the JSON body: take the access_token value
							int vPreIndex = vString.indexOf("{\"access_token\":\"");
							if (vPreIndex > -1)	{
								// Skips the 17-character prefix, so the example above leaves
								// abc","expires_in":60}.
								String vPreAuthToken = vString.substring(vPreIndex + ("{\"access_token\":\"").length());
								// An empty remainder means the text ended right after the prefix,
								// so there is no value to take.
								if (vPreAuthToken.length() > 0)	{
									// The first quote after the prefix ends the value: in the
									// example it sits at index 3, so vRet becomes abc; without any
									// quote, vRet stays null.
									int vPostIndex = vPreAuthToken.indexOf("\"");
									if (vPostIndex > -1)	{
										vRet = vPreAuthToken.substring(0, vPostIndex);
									}
								}
							}
						}
					}
				}
			} catch(SecurityException ex) {	ex.printStackTrace(); 	}
			  catch(Exception ex) {			ex.printStackTrace();	}
		}
		// Holds the value from part 1, or null if any step above did not find one.
		return vRet;
	}


	/**
	 * Runs the token request with the user and password set here, then the upload with the token
	 * string set here; both methods print their own output, and their return values are not used.
	 */
	public static void main(String[] args) {
	String vUser = "demo.user@mail.example";
	String vPassword = "<password>";
	String vToken = "77u/PD94bWwgdmVyc2lvbj0iMS4wIiBlbmNvZGluZz0idXRmLTgiPz48U2VjdXJpdHlDb250ZXh0VG9rZW4gcDE6SWQ9Il84MjBiMDYzZi02NTlmLTQwNzAtYjg3MC1iMWYwZmUzZGMxNDUtODhENkU3ODQ3M0EwMjVBMjFDNUQ2OUY4QTlBM0ZBQjQiIHhtbG5zOnAxPSJodHRwOi8vZG9jcy5vYXNpcy1vcGVuLm9yZy93c3MvMjAwNC8wMS9vYXNpcy0yMDA0MDEtd3NzLXdzc2VjdXJpdHktdXRpbGl0eS0xLjAueHNkIiB4bWxucz0iaHR0cDovL2RvY3Mub2FzaXMtb3Blbi5vcmcvd3Mtc3gvd3Mtc2VjdXJlY29udmVyc2F0aW9uLzIwMDUxMiI+PElkZW50aWZpZXI+dXJuOnV1aWQ6MTQ1YjIyYjMtZjQxYi00MmYwLTg5ZjYtMDNjNjk1NTE1NTEwPC9JZGVudGlmaWVyPjwvU2VjdXJpdHlDb250ZXh0VG9rZW4+";
	mainAuth(vUser, vPassword);
	mainUpload(vToken);
	}
}
