/*
 * Builds and sends HTTP requests for a caller that first configures an instance through setters
 * and init, then calls call and handleResponse. The newer path encodes the url in init(String,
 * String) and builds an HttpClient 5 request with headers, a plain or multipart body and optional
 * preemptive Basic auth. It runs that request on a caller-supplied CloseableHttpClient and turns
 * the response into a key/value map through HttpResponseHandler. The older path, on
 * commons-httpclient 3, builds and runs the method itself and packs the status line, headers and
 * body parts into an HTTPDelegateResponse. Both paths share the auth fields and the P7M, raw and
 * encoding flags kept on the instance, and all log lines go to the registered LogListeners.
 */
package com.telbetix.wscspi.httpdelegate.client;

import com.telbetix.wscspi.httpdelegate.logger.LogListener;
import com.telbetix.wscspi.httpdelegate.utility.HTTPResponseManagement;
import com.telbetix.wscspi.httpdelegate.utility.Utils;

import java.io.File;
import java.net.URI;
import java.net.URLConnection;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.logging.Level;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpMethodBase;
import org.apache.commons.httpclient.UsernamePasswordCredentials;
import org.apache.commons.httpclient.auth.AuthScope;
import org.apache.commons.httpclient.methods.DeleteMethod;
import org.apache.commons.httpclient.methods.EntityEnclosingMethod;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.PutMethod;
import org.apache.commons.httpclient.methods.StringRequestEntity;
import org.apache.commons.httpclient.methods.multipart.FilePart;
import org.apache.commons.httpclient.methods.multipart.MultipartRequestEntity;
import org.apache.commons.httpclient.methods.multipart.Part;
import org.apache.commons.httpclient.methods.multipart.StringPart;
import org.apache.hc.client5.http.entity.EntityBuilder;
import org.apache.hc.client5.http.entity.mime.HttpMultipartMode;
import org.apache.hc.client5.http.entity.mime.MultipartEntityBuilder;
import org.apache.hc.client5.http.impl.classic.CloseableHttpClient;
import org.apache.hc.client5.http.impl.classic.CloseableHttpResponse;
import org.apache.hc.core5.http.ClassicHttpRequest;
import org.apache.hc.core5.http.ClassicHttpResponse;
import org.apache.hc.core5.http.ContentType;
import org.apache.hc.core5.http.HttpEntity;
import org.apache.hc.core5.http.message.BasicClassicHttpRequest;
import org.apache.hc.core5.net.URIBuilder;

/**
 * Instances hold per-request state that is never reset, so values set for one request stay in
 * place for the next until they are overwritten.
 */
public class HttpDelegateClient implements LogListener {

    /**
     * Holds the already percent-encoded address from init(String, String); every request built by
     * instantiateHttpRequestMethod targets it.
     */
    private URI uriAddress                  = null;
    /**
     * Matched exactly and case-sensitively against "GET", "POST", "PUT", "PATCH" and "DELETE"; a
     * null value makes the string switch throw NullPointerException.
     */
    private String httpMode                 = null;
    /**
     * Auth is on when this is non-empty and not "none" in any letter case; any other text selects
     * Basic auth.
     */
    private String httpAuthMode             = null;
    private String httpAuthUser             = null;
    private String httpAuthPassword         = null;
    /**
     * Body text for POST, PUT and PATCH; in multipart mode it becomes a text part.
     */
    private String requestBody              = null;
    /**
     * Handed to HttpResponseHandler only when the status code counts as success.
     */
    private String responseFilePath         = null;

    private boolean isHttpDebugMode         = false;
    private boolean isP7MExtraction         = false;
    private boolean isRawResponse           = false;
    private boolean isForceEncodingResponse = false;

    /**
     * Optional upload for POST, PUT and PATCH; it also sets the multipart choice in
     * addEntitiesToRequest.
     */
    private File postFile                   = null;
    /**
     * Header name to value; entries with empty values are not sent, and the Content-Type lookup
     * matches only the exact key "Content-Type".
     */
    private HashMap<String, String> headerMap = null;
    /**
     * Receives every message passed to logger, in the order the listeners were added.
     */
    private ArrayList<LogListener> logListeners = new ArrayList<>();

    /**
     * Content type used when headerMap names none.
     */
    private static final String X_WWW_URL_ENCODE = "application/x-www-form-urlencoded";

    /** Methods of the older API (init(String, boolean, boolean) and call(Method, ...)). */
    public enum Method { GET, POST, PUT, DELETE }

    /**
     * Returns false when url encoding throws; otherwise the result depends on the stored address
     * and mode being non-empty.
     */
    public boolean init(String urlAddress, String httpMode) {

        /*
         *  URL encoding
         */
        try {
            // Only these characters are percent-encoded by hand before parsing, e.g. "a b,c"
            // becomes "a%20b%2Cc"; existing "%xx" sequences are left alone, so an already encoded
            // url is not encoded twice. A null url throws here and the method returns false.
            setURIAddress(new URIBuilder(urlAddress.replaceAll(" ","%20").replaceAll("\"", "%22").replaceAll("\\[","%5B").replaceAll("\\]","%5D").replaceAll("\\{","%7B").replaceAll("\\}","%7D").replaceAll(",", "%2C")).build());
            // Logs the decoded form for reading and the encoded form that is actually sent.
            logger(Level.INFO, "Url: " + Utils.formsDataURLDecoder(getURIAddress().toString()));
            logger(Level.INFO, "UrlEncoded: " + getURIAddress().toString());
        } catch (Exception exc) {
            logger(Level.SEVERE, "Exception during Url Encoding/Decoding");
            exc.printStackTrace();
            return false;
        }

        // The mode is stored without validation; an unknown value only fails later in call.
        setHttpMode(httpMode);
        logger(Level.INFO, "Method: " + this.httpMode);

        //Init is OK if both url and method of request are not null and not empty.
        return (Utils.isNotNullAndNotEmpty(getURIAddress().toString()) && Utils.isNotNullAndNotEmpty(getHttpMode()));
    }

    /**
     * Needs init(String, String) first so that uriAddress and httpMode are set. The caller owns
     * the returned response and must close it; handleResponse reads it without closing it.
     */
    public ClassicHttpResponse call(CloseableHttpClient httpClient) throws Exception {
        //verify httpAuth and httpAuthUser
        /*  if auth mode is enabled:
                -> httpAuthUser can't be null or empty
            if auth mode is disabled:
                -> no checks
        */
        if ( !Utils.isNotNullAndNotEmpty(getHttpAuthUser()) && !isAuthModeDisabled()){
            // The anonymous class resolves the enclosing method name, so the message starts with
            // "call"; it names the url, auth mode and user but not the password.
            throw new Exception(new Object() {} .getClass().getEnclosingMethod().getName() +
                    ": Parameters Not defined or incorrected: " + uriAddress + " - httpAuth= " + httpAuthMode + " - httpAuthUser= " + httpAuthUser);
        }

        // Builds the request with its body (for POST, PUT and PATCH) and headers already attached.
        ClassicHttpRequest httpRequest = instantiateHttpRequestMethod(httpMode);

        if (Utils.isNotNull(httpRequest)){
            //If AUTH Mode is enabled, add Authorization Header
            if (isAuthModeEnabled()){
                // Runs after the headers from headerMap have been set, and setHeader replaces
                // them, so this Authorization value wins over any in headerMap.
                addPreemptiveBasicAuth(httpRequest);
            }

            //Execute request
            logger(Level.INFO, "--- Executing Http Request ---");
            long performanceTime_i = System.currentTimeMillis();

            // Transport exceptions propagate to the caller; no timing is logged for them.
            CloseableHttpResponse response = httpClient.execute(httpRequest);

            long performanceTime_f = System.currentTimeMillis();
            logger(Level.CONFIG, Utils.formatPerformanceString("Process Http Request", performanceTime_i, performanceTime_f));

            return response;
        } else {
            // Reached when instantiateHttpRequestMethod returned null, that is when httpMode is
            // not one of the five accepted names.
            throw new IllegalArgumentException(new Object() {} .getClass().getEnclosingMethod().getName() +
                    ": Http method not supported: " + httpMode);
        }
    }

    /**
     * Older API: keeps the P7M and raw-response flags; true when the url is not empty.
     */
    public boolean init(String urlAddress, boolean p7mExtraction, boolean rawResponse) {
        // The url is not stored here; it is passed again to call(Method, ...).
        setP7MExtraction(p7mExtraction);
        setRawResponse(rawResponse);
        return Utils.isNotNullAndNotEmpty(urlAddress);
    }

    /**
     * Older API, on commons-httpclient 3. Part 0 of the answer is the status line and the
     * headers, parts 1.. are the body part(s) as HTTPResponseManagement returns them.
     */
    public HTTPDelegateResponse call(Method method, String authMode, String user, String password, String url,
            String data, File postFile, HashMap<String, String> headers, boolean forceEncodingResponse) throws Exception {
        // The auth values stay on the instance after this call, so a later
        // call(CloseableHttpClient) also uses them.
        setHttpAuthMode(authMode);
        setHttpAuthUser(user);
        setHttpAuthPassword(password);
        HttpMethodBase httpMethod;
        switch (method) {
            case POST: httpMethod = new PostMethod(url); break;
            case PUT: httpMethod = new PutMethod(url); break;
            case DELETE: httpMethod = new DeleteMethod(url); break;
            // Every method that is not POST, PUT or DELETE is sent as GET.
            default: httpMethod = new GetMethod(url);
        }
        // Entries with empty values are skipped, as on the newer path.
        if (Utils.isNotNull(headers)) {
            for (Map.Entry<String, String> entryMap : headers.entrySet()) {
                if (Utils.isNotNullAndNotEmpty(entryMap.getValue())) {
                    httpMethod.setRequestHeader(entryMap.getKey(), entryMap.getValue());
                }
            }
        }
        // Only POST and PUT carry a body; for GET and DELETE, data and postFile are ignored.
        if (httpMethod instanceof EntityEnclosingMethod) {
            EntityEnclosingMethod entityMethod = (EntityEnclosingMethod) httpMethod;
            if (Utils.isValidFile(postFile)) {
                // a file is sent as multipart, with the data (if any) as the "input" part
                Part filePart = new FilePart(postFile.getName(), postFile);
                // When data is present, the "input" text part comes before the file part.
                Part[] parts = Utils.isNotNullAndNotEmpty(data) ? new Part[] { new StringPart("input", data, "UTF-8"), filePart } : new Part[] { filePart };
                entityMethod.setRequestEntity(new MultipartRequestEntity(parts, entityMethod.getParams()));
            } else if (Utils.isNotNull(data)) {
                // Any non-null data is sent, empty text included, with no content type of its own,
                // so the type comes from the headers if one is given there.
                entityMethod.setRequestEntity(new StringRequestEntity(data, null, "UTF-8"));
            }
        }
        // A new client is created on each call, so no connections are shared between calls.
        HttpClient httpClient = new HttpClient();
        if (isAuthModeEnabled()) {
            // Preemptive mode sends the credentials on the first request; AuthScope.ANY applies
            // them to any host and realm.
            httpClient.getParams().setAuthenticationPreemptive(true);
            httpClient.getState().setCredentials(AuthScope.ANY, new UsernamePasswordCredentials(user, password));
        }
        try {
            HTTPDelegateResponse response = new HTTPDelegateResponse();
            // executeMethod returns the status code; unlike handleResponse, an error status is
            // stored here and not treated specially.
            response.setStatusCode(httpClient.executeMethod(httpMethod));
            // For example "HTTP/1.1 200 OK" plus CRLF, then each header in its external form,
            // which ends with its own CRLF.
            StringBuilder head = new StringBuilder(httpMethod.getStatusLine().toString()).append("\r\n");
            for (org.apache.commons.httpclient.Header header : httpMethod.getResponseHeaders()) {
                head.append(header.toExternalForm());
            }
            HTTPResponseManagement responseManagement = new HTTPResponseManagement();
            // Reads the body from the executed method, so it must run before releaseConnection in
            // the finally block.
            String[] bodyParts = responseManagement.process(httpMethod, isP7MExtraction, isRawResponse, forceEncodingResponse);
            ArrayList<String> parts = new ArrayList<>();
            parts.add(head.toString());
            if (Utils.isNotNull(bodyParts)) {
                parts.addAll(Arrays.asList(bodyParts));
            }
            // Part 0 is always the head, even when processing returned no body parts.
            response.setResponsePartArr(parts.toArray(new String[0]));
            response.setHexResponse(responseManagement.getHexResponse());
            return response;
        } finally {
            // Returns the connection even when execution or processing throws.
            httpMethod.releaseConnection();
        }
    }

    //Call the response handler
    public HashMap<String, String> handleResponse (ClassicHttpResponse httpResponse) throws Exception {
        logger(Level.INFO, "--- Response handler ---");
        long performanceTime_i = System.currentTimeMillis();
        HashMap<String, String> responseMap = null;

        // A null response throws instead of returning an empty map.
        if (Utils.isNotNull(httpResponse)){
            HttpResponseHandler responseHandler = new HttpResponseHandler(httpResponse);
            responseHandler.setLogListeners(getLogListeners());

            // On success the handler builds the map. Otherwise a map is built here: for example a
            // 404 "Not Found" gives Status "*ERROR", Value "Not Found" and ResponseCode "404".
            if(responseHandler.isSuccessStatusCode(httpResponse.getCode())) {
                logger(Level.INFO, "Received valid statusCode response");
                responseHandler.setDebug(isHttpDebugMode);
                responseHandler.setP7MExtraction(isP7MExtraction);
                responseHandler.setForceEncodingResponse(isForceEncodingResponse);
                responseHandler.setRawResponse(isRawResponse);
                responseHandler.setResponseFilePath(responseFilePath);
                responseHandler.setDebug(isHttpDebugMode());

                //Set up all parameters and run handler
                responseMap = responseHandler.process();
                // Put after process, so it replaces any "ResponseHeaders" entry that process may
                // have added.
                responseMap.put("ResponseHeaders", responseHandler.retrieveHeadersAsString());
            } else {
                logger(Level.INFO, "Received invalid statusCode response");
                //Adding "Status": "*ERROR" and "Value": error
                responseMap = new HashMap<>();
                responseMap.put("Status", "*ERROR");
                responseMap.put("Value", httpResponse.getReasonPhrase());
                responseMap.put("ResponseCode", String.valueOf(httpResponse.getCode()));
                // The body is still read on an error status, so the server's error text reaches
                // the caller.
                responseMap.put("ResponseRawText", responseHandler.resolveResponseAsString());
            }
            
            // logResponse chooses what to log by whether "Value" is present.
            logResponse(responseMap);

            long performanceTime_f = System.currentTimeMillis();
            logger(Level.CONFIG, Utils.formatPerformanceString("Response's handler",performanceTime_i,performanceTime_f));

        } else {
            throw new Exception(new Object() {} .getClass().getEnclosingMethod().getName() +
                    ": Unable to handle because received a NULL response!");
        }
        return responseMap;
    }

    /**
     * For example "Basic" or "x" enable auth, while null, "" and "NONE" disable it.
     */
    private boolean isAuthModeEnabled() {
        return ( Utils.isNotNullAndNotEmpty(getHttpAuthMode()) && !getHttpAuthMode().equalsIgnoreCase("none") );
    }

    private boolean isAuthModeDisabled() {
        return !isAuthModeEnabled();
    }

    /**
     * Headers are added after the entity, for every accepted method.
     */
    private ClassicHttpRequest instantiateHttpRequestMethod(String httpType) {
        ClassicHttpRequest httpRequest = null;

        switch (httpType) {
            case "GET":
                httpRequest = new BasicClassicHttpRequest(org.apache.hc.core5.http.Method.GET, getURIAddress());
                break;
            case "POST":
                httpRequest = new BasicClassicHttpRequest(org.apache.hc.core5.http.Method.POST, getURIAddress());
                httpRequest = addEntitiesToRequest(httpRequest);
                break;
            case "PUT":
                httpRequest = new BasicClassicHttpRequest(org.apache.hc.core5.http.Method.PUT, getURIAddress());
                httpRequest = addEntitiesToRequest(httpRequest);
                break;
            case "PATCH":
                httpRequest = new BasicClassicHttpRequest(org.apache.hc.core5.http.Method.PATCH, getURIAddress());
                httpRequest = addEntitiesToRequest(httpRequest);
                break;
            case "DELETE":
                httpRequest = new BasicClassicHttpRequest(org.apache.hc.core5.http.Method.DELETE, getURIAddress());
                break;
            default:
                new IllegalArgumentException("Http method not supported");
                // A null result makes call throw IllegalArgumentException.
                return null;
        }

        //add headers to http request
        httpRequest = addHeadersToRequest(httpRequest);

        // Null only through the default branch above.
        return httpRequest;
    }

    /**
     * The content type comes from headerMap. A multipart entity is built when a valid file and a
     * non-empty body are both present, or when that type is multipart/form-data; otherwise a
     * single entity is built.
     */
    private ClassicHttpRequest addEntitiesToRequest(ClassicHttpRequest httpRequest) {
        ContentType contentType = null;

        //get http header list, in order to check if contains a contentType
        Optional<String> optionalContentType = findContentType();
        if (optionalContentType.isPresent())
        {
            // For example "application/json; charset=ISO-8859-1" gives mime type application/json
            // with that charset.
            contentType = ContentType.parse(optionalContentType.get());
        }

        //if exists a postFile and an input, then will be a multipart post
        //Or if the contentType of the request equals to multipart/form-data then will be multipart
        if ((Utils.isValidFile(postFile) && Utils.isNotNullAndNotEmpty(requestBody)) || ContentType.MULTIPART_FORM_DATA.isSameMimeType(contentType))
        {
            // A file alone, with an empty body and no multipart header, does not come here but
            // goes to the single-entity branch.
            MultipartEntityBuilder entityBuilder =  MultipartEntityBuilder.create();
            entityBuilder.setMode(HttpMultipartMode.EXTENDED);

            if ( Utils.isNotNullAndNotEmpty(requestBody)) {
                if (httpMode.equalsIgnoreCase("PUT")){
                    entityBuilder.addTextBody(requestBody, requestBody, ContentType.APPLICATION_FORM_URLENCODED);
                } else {
                    entityBuilder.addTextBody("input", requestBody, ContentType.APPLICATION_FORM_URLENCODED);
                }
            }

            if( Utils.isValidFile(postFile) ) {
                ContentType fileContentType = ContentType.parse(URLConnection.guessContentTypeFromName(postFile.getName()));
                // The plain file name is both the field name and the part's file name. The part
                // type is guessed from the name's extension.
                entityBuilder.addBinaryBody(postFile.getName(), postFile, fileContentType, postFile.getName());
                // The type is set here only when a file is attached; a multipart entity with body
                // text only keeps the builder's own type.
                entityBuilder.setContentType(ContentType.MULTIPART_FORM_DATA);
            }

            httpRequest.setEntity(entityBuilder.build());
        } // for other contentType of type text or a binary:
        else
        {
            // If contentType is null the default will be "application/x-www-form-urlencoded" i.e. X_WWW_URL_ENCODE
            if (Utils.isNull(contentType))
            {
                // Reached when headerMap has no "Content-Type" entry, including when the key is
                // written in another letter case.
                contentType = ContentType.create(X_WWW_URL_ENCODE);
            }

            // Check if charset is present. If is not, set a default charset.
            if (contentType.getCharset() == null)
            {
                // For example "application/json" becomes "application/json; charset=UTF-8", so a
                // charset is always known below.
                contentType = contentType.withCharset(Charset.forName("utf-8"));
            }

            // Create the entity and set the contentType
            EntityBuilder entityBuilder =  EntityBuilder.create();
            entityBuilder.setContentType(contentType);

            if( Utils.isNotNullAndNotEmpty(requestBody) ) {
                //if the known mimeType has a default charset, the data is treated as "text"
                ContentType knownContentType = ContentType.getByMimeType(contentType.getMimeType());
                if(knownContentType != null && knownContentType.getCharset() != null){
                    entityBuilder.setText(requestBody);
                } else {
                    //else we set the data as binary, and include the request body data
                    //as row "array of bytes", in the charset the contentType declares
                    entityBuilder.setBinary(requestBody.getBytes(contentType.getCharset()));
                }
            } else {
                // An empty body still yields an entity, so POST, PUT and PATCH always carry one.
                entityBuilder.setText("");
            }
            //Attach data if exists
            if( Utils.isValidFile(postFile) ) {
                entityBuilder.setFile(postFile);
            }
            //Attach the entity to the request
            httpRequest.setEntity(entityBuilder.build());
        }

        return httpRequest;
    }

    /**
     * Empty when headerMap is null or empty or has no exact "Content-Type" key; a HashMap holds at
     * most one such key, so findFirst picks that single value.
     */
    private Optional<String> findContentType() {
        Optional<String> optionalContentType = Optional.empty();

        //Check of headerMap list: loop in the list entry and identify
        // the "Content-Type" one. If the stream finds that, extract values from the map.
        // Finally get the first token.
        if (Utils.isNotNullAndNotEmpty(headerMap)){
            optionalContentType = headerMap.entrySet().stream()
                    .filter (e -> "Content-Type".equals(e.getKey()))
                    .map (Map.Entry::getValue)
                    .findFirst();
        }

        return optionalContentType;
    }

    private <T>HttpEntity createNewEntity(ContentType contentType, T t)
    {
        EntityBuilder entityBuilder =  EntityBuilder.create();
        entityBuilder.setContentType(contentType);

        if(t instanceof File)
        {
            entityBuilder.setFile((File) t);
        }
        else
        {
            entityBuilder.setText((String) t);
        }

        return entityBuilder.build();
    }

    /**
     * Add headers (set of Name -> Value) to httpRequest
     */
    private ClassicHttpRequest addHeadersToRequest (ClassicHttpRequest httpRequest) {
        // setHeader replaces an earlier header of the same name rather than adding a second one.
        if (Utils.isNotNull(headerMap) && (headerMap.size() > 0)) {
            for (Map.Entry<String, String> entryMap : headerMap.entrySet()){
                //Get values of map entry
                String name = entryMap.getKey();
                String value = entryMap.getValue();

                //If value is not null and not empty, add the value to header
                if (Utils.isNotNullAndNotEmpty(value) && Utils.isNotNull(httpRequest)) {
                    httpRequest.setHeader(name, value);
                }
            }
        }
        return httpRequest;
    }

    /**
     * For example user "u" and password "p" give "u:p", which is encoded as "Basic dTpw".
     */
    private void addPreemptiveBasicAuth(ClassicHttpRequest httpRequest) {
        //Preemptive Basic Authentication: add an Authorization header (to the very first request)
        //with the value of the credentials
        String auth = getHttpAuthUser() + ":" + getHttpAuthPassword();
        // Characters outside ISO-8859-1 cannot be encoded in that charset and do not keep their
        // value.
        byte[] encodedAuth = Base64.encodeBase64(auth.getBytes(StandardCharsets.ISO_8859_1));
        // Base64 output is plain ASCII, so the platform default charset decodes it without change.
        String authHeader = "Basic " + new String(encodedAuth);
        httpRequest.setHeader("Authorization", authHeader);
    }

    /**
     * Error maps built in handleResponse carry "Value", so for those the body and its hex are not
     * logged; otherwise both are shortened unless debug mode is on.
     */
    private void logResponse(HashMap<String, String> responseMap) {
        logger(Level.INFO,"STATUS: " + responseMap.get("Status"));
        logger(Level.INFO,"CODE: " + responseMap.get("ResponseCode"));

        if(responseMap.get("Value") != null){
            logger(Level.INFO, "ERROR_VALUE: " + responseMap.get("Value"));
        } else {
            logger(Level.INFO,"RESP: " + Utils.reduceOutputLogIfNotDebug(isHttpDebugMode(), responseMap.get("ResponseRawText")));
            logger(Level.CONFIG,"HEX: " + Utils.reduceOutputLogIfNotDebug(isHttpDebugMode(), responseMap.get("OriginalResponseHex")));
        }
    }

    public URI getURIAddress() {
        return uriAddress;
    }

    public void setURIAddress(URI uriAddress) {
        this.uriAddress = uriAddress;
    }

    public String getHttpMode() {
        return httpMode;
    }

    public void setHttpMode(String httpMode) {
        this.httpMode = httpMode;
    }

    public String getHttpAuthMode() {
        return httpAuthMode;
    }

    public void setHttpAuthMode(String httpAuthMode) {
        this.httpAuthMode = httpAuthMode;
    }

    public String getHttpAuthPassword() {
        return httpAuthPassword;
    }

    public void setHttpAuthPassword(String httpAuthPassword) {
        this.httpAuthPassword = httpAuthPassword;
    }

    public String getHttpAuthUser() {
        return httpAuthUser;
    }

    public void setHttpAuthUser(String httpAuthUser) {
        this.httpAuthUser = httpAuthUser;
    }

    public boolean isHttpDebugMode() {
        return isHttpDebugMode;
    }

    public void setHttpDebugMode(boolean httpDebugMode) {
        isHttpDebugMode = httpDebugMode;
    }

    public boolean isP7MExtraction() {
        return isP7MExtraction;
    }

    public void setP7MExtraction(boolean p7MExtraction) {
        isP7MExtraction = p7MExtraction;
    }

    public boolean isRawResponse() {
        return isRawResponse;
    }

    public void setRawResponse(boolean rawResponse) {
        isRawResponse = rawResponse;
    }

    public boolean isForceEncodingResponse() {
        return isForceEncodingResponse;
    }

    public void setForceEncodingResponse(boolean forceEncodingResponse) {
        isForceEncodingResponse = forceEncodingResponse;
    }

    public String getRequestBody() {
        return requestBody;
    }

    public void setRequestBody(String requestBody) {
        this.requestBody = requestBody;
    }

    public File getPostFile() {
        return postFile;
    }

    public void setPostFile(File postFile) {
        this.postFile = postFile;
    }

    public HashMap<String, String> getHeaderMap() {
        return headerMap;
    }

    /**
     * The map is kept by reference, so changes made after this call affect later requests.
     */
    public void setHeaderMap(HashMap<String, String> headerMap) {
        this.headerMap = headerMap;
    }

    /**
     * Read only on the success path of handleResponse.
     */
    public void setResponseFilePath(String responseFilePath) {
        this.responseFilePath = responseFilePath;
    }

    /**
     * do logging
    */
    public void addLogListeners(LogListener listener) {
        // Duplicates are not checked, so a listener added twice receives each message twice.
        logListeners.add(listener);
    }

    /**
     * Returns the live list; handleResponse hands the same list to HttpResponseHandler, so its
     * messages reach the same listeners.
     */
    public ArrayList<LogListener> getLogListeners() {
        return logListeners;
    }

    @Override
    public void logger(Level level, String logMessage) {
        // Listeners are called in the order they were added; an exception from one stops the rest
        // and propagates to the caller.
        getLogListeners()
            .stream()
            .forEach(s -> s.logger(level, logMessage));
    }
}
