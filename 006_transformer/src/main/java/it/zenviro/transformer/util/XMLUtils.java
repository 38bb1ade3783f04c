/*
 * Static helpers for StAX readers: turning a checked stream error into the unchecked
 * ConversionException, and flattening a start element's attributes into an ordered map.
 */
package it.zenviro.transformer.util;

import it.zenviro.transformer.ConversionException;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.events.Attribute;
import javax.xml.stream.events.StartElement;

public class XMLUtils {

	/**
	 * Private constructor, since every member is static.
	 */
	private XMLUtils() {
	}

	/**
	 * xml may be null when the caller lacks the text; message and cause come from the stream
	 * error.
	 */
	public static ConversionException getConversionException(XMLStreamException ex, String xml) {
		return new ConversionException(ex.getMessage(), ex, xml);
	}

	/**
	 * The element's attributes by local name, in the order the StAX event gives them.
	 */
	public static Map<String, String> getAttributes(StartElement element) {
		Map<String, String> attributes = new LinkedHashMap<>();
		Iterator<Attribute> it = element.getAttributes();
		while (it.hasNext()) {
			Attribute attribute = it.next();
			// Keyed by local name, so attributes that differ only by namespace collapse into one
			// entry, the later winning.
			attributes.put(attribute.getName().getLocalPart(), attribute.getValue());
		}
		return attributes;
	}
}
