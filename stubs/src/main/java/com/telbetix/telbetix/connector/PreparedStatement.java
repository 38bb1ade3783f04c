/*
 * Stand-in for the backend connection (the application server is not rebuilt here): a prepared
 * FUN whose answer is the XML text the connection was given.
 */
package com.telbetix.telbetix.connector;

import com.telbetix.telbetix.connector.fun.FUN;

import java.io.StringReader;

import javax.xml.stream.XMLEventReader;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;

public class PreparedStatement {

	private static final String REPORT_CDATA = "http://java.sun.com/xml/stream/properties/report-cdata-event";
	private final FUN fun;
	private final String xml;

	PreparedStatement(FUN fun, String xml) {
		this.fun = fun;
		this.xml = xml;
	}

	/** The answer as a StAX reader; a connection without an answer fails. */
	public XMLEventReader executeQuery() throws XMLStreamException {
		if (xml == null) throw new TelbeTixException("No answer for FUN " + fun);
		XMLInputFactory factory = XMLInputFactory.newInstance();
		// The JDK's reader hands CDATA sections on as plain text unless asked to report them.
		if (factory.isPropertySupported(REPORT_CDATA)) factory.setProperty(REPORT_CDATA, Boolean.TRUE);
		return factory.createXMLEventReader(new StringReader(xml));
	}

	public String executeToXMLString() {
		return xml;
	}

	public String getDebugInfo() {
		return "FUN " + fun + " answered by the stand-in connection";
	}
}
