/*
 * Serves an OpenAPI YAML document at services/openapi.yaml, filled in on each request from
 * FreeMarker templates loaded from the classpath root. At startup, init loads the main template,
 * the common template and, if it is present, the frontend template. It stores them with the
 * selected service's UUID in fields that every request then reads. Each GET builds a model holding
 * the request's base URL, the common template's text, the UUID and, when loaded, the frontend
 * text. It then renders the main template straight into the response body.
 */
package com.telbetix.gateway.commons.api;

import com.telbetix.gateway.commons.utilities.Utilities;

import freemarker.template.Configuration;
import freemarker.template.Template;
import freemarker.template.TemplateException;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.HashMap;
import java.util.Map;

import javax.annotation.PostConstruct;
import javax.enterprise.context.ApplicationScoped;
import javax.inject.Inject;
import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.StreamingOutput;

@ApplicationScoped
@Path("services/openapi.yaml")
@Produces("text/plain")
public class OpenAPI {

	/**
	 * Set once in init and only read afterwards; the bean is application scoped, so all requests
	 * share these values.
	 */
	private Template template;
	private Template common_template;
	private Template frontend_template;
	private String uuid;

	@Inject
	private ServletContext servletContext;

	@Inject
	private Utilities utilities;

	/**
	 * Runs once after injection, so utilities is already available here. A missing main or common
	 * template, or an unreadable one, ends startup with an Error instead of serving a partial
	 * document.
	 */
	@PostConstruct
	public void init() {
		Configuration cfg = new Configuration(Configuration.VERSION_2_3_23);
		cfg.setClassForTemplateLoading(this.getClass(), "/");
		Template unitTemplate = null;
		Template unitTemplateCommon = null;
		Template unitTemplateFrontend = null;
		try {
			unitTemplate = cfg.getTemplate("openapi.yaml");
			unitTemplateCommon = cfg.getTemplate("openapi_common.yaml");
			// Any exception is caught only around the frontend template, so only that one may be
			// absent.
			try {
				unitTemplateFrontend = cfg.getTemplate("openapi_frontend.yaml");
			} catch (Exception e) {
				// Frontend section is optional
			}
			// The UUID is read once at startup; a later change to the selected service's
			// definition is not seen by requests.
			String microserviceId = utilities.selectService().getMicroserviceDefinition().getUuid();
			setTemplate(unitTemplate);
			setCommonTemplate(unitTemplateCommon);
			// When the frontend template is not loaded, its field stays null, and that null is how
			// the request path knows to leave frontendOpenapi out of the model.
			if (unitTemplateFrontend != null) {
				setFrontendTemplate(unitTemplateFrontend);
			}
			setUUID(microserviceId);
		} catch (IOException e) {
			throw new Error(e);
		}
	}

	@GET
	public Response getOpenApiYAML(@Context HttpServletRequest request) {

		Template unitTemplate = getTemplate();
		Template unitTemplateCommon = getCommonTemplate();
		Template unitTemplateFrontend = getFrontendTemplate();
		String microserviceId = getUUID();

		// Rendering is deferred until the container writes the body, so a template error surfaces
		// only after the OK response has been built.
		StreamingOutput stream = new StreamingOutput() {
			@Override
			public void write(OutputStream os) throws IOException, WebApplicationException {
				Writer writer = new BufferedWriter(new OutputStreamWriter(os));
				try {
					Map<String, Object> root = new HashMap<String, Object>();
					String apiURL = request.getRequestURL().toString().replace("openapi.yaml", "");
					// The common template is passed as its string form, not processed against the
					// model, so the main template receives its text to embed.
					String commonOpenapi = unitTemplateCommon.toString();
					root.put("apiURL", apiURL);
					root.put("commonOpenapi", commonOpenapi);
					root.put("uuid", microserviceId);
					if (unitTemplateFrontend != null) {
						String frontendOpenapi = unitTemplateFrontend.toString();
						root.put("frontendOpenapi", frontendOpenapi);
					}
					unitTemplate.process(root, writer);
				} catch (TemplateException e) {
					throw new Error(e);
				}
			}
		};
		return Response.ok(stream).build();
	}

	public Template getTemplate() {
		return template;
	}

	public void setTemplate(Template template) {
		this.template = template;
	}

	public Template getCommonTemplate() {
		return common_template;
	}

	public void setCommonTemplate(Template common_template) {
		this.common_template = common_template;
	}

	public Template getFrontendTemplate() {
		return frontend_template;
	}

	public void setFrontendTemplate(Template frontend_template) {
		this.frontend_template = frontend_template;
	}

	/**
	 * Nothing in this class reads the servlet context; it is only exposed through these accessors.
	 */
	public ServletContext getServletContext() {
		return servletContext;
	}

	public void setServletContext(ServletContext servletContext) {
		this.servletContext = servletContext;
	}

	private String getUUID() {
		return uuid;
	}

	private void setUUID(String uuid) {
		this.uuid = uuid;
	}

}
