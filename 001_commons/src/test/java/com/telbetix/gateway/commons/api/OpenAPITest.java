/*
 * Renders the YAML from OpenAPI for a fake request and checks where each part comes from. The
 * title is the microservice uuid, and the server URL is the request URL with "openapi.yaml"
 * dropped. The common path is always present. A frontend template adds nothing until one is set,
 * after which its output closes the document.
 */
package com.telbetix.gateway.commons.api;

import static org.junit.jupiter.api.Assertions.*;

import com.telbetix.gateway.commons.TestHub;

import freemarker.template.*;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Proxy;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.core.StreamingOutput;

import org.junit.jupiter.api.Test;

class OpenAPITest {

	private static String render(OpenAPI api) throws Exception {
		// Every method called on the fake request returns this StringBuffer, the type
		// getRequestURL returns.
		HttpServletRequest request = (HttpServletRequest) Proxy.newProxyInstance(HttpServletRequest.class.getClassLoader(),
				new Class[] { HttpServletRequest.class }, (p, m, a) -> new StringBuffer("http://127.0.0.1:8080/gtw-demo/services/openapi.yaml"));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		((StreamingOutput) api.getOpenApiYAML(request).getEntity()).write(out);
		return out.toString("UTF-8");
	}

	@Test
	void rendersUrlUuidCommonAndFrontend() throws Exception {
		// The definition has a null hub URL; rendering talks to no hub.
		OpenAPI api = TestHub.set(new OpenAPI(), "utilities", TestHub.utilities(null, TestHub.def("DEMO_EVT", null)));
		api.init();
		String yaml = render(api);
		assertTrue(yaml.contains("title: DEMO_EVT\n"));
		// Derived from ".../gtw-demo/services/openapi.yaml": dropping the file name leaves
		// ".../gtw-demo/services/".
		assertTrue(yaml.contains("  - url: http://127.0.0.1:8080/gtw-demo/services/\n"));
		assertTrue(yaml.contains("paths:\n  /openapi.yaml:\n    get:\n"));
		assertFalse(yaml.contains("/ui"));

		api.setFrontendTemplate(new Template("f", "  /ui:\n    get: {}\n", new Configuration(Configuration.VERSION_2_3_23)));
		// The template's output plus one blank line ends the document.
		assertTrue(render(api).endsWith("  /ui:\n    get: {}\n\n"));
	}
}
