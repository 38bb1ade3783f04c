/*
 * Turns a start element into a TelbeTixMessage holding its attributes by local name, in event
 * order; nested elements and text are not read.
 */
package it.zenviro.loocup.connector.reader;

import it.zenviro.transformer.util.XMLUtils;

import java.util.function.Function;

import javax.xml.stream.events.StartElement;

public class XMLToMessage implements Function<StartElement, TelbeTixMessage> {

	@Override
	public TelbeTixMessage apply(StartElement startElement) {
		return new TelbeTixMessage(XMLUtils.getAttributes(startElement));
	}
}
