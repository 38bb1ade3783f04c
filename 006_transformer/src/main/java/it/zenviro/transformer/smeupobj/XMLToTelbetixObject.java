package it.zenviro.transformer.smeupobj;

import java.util.function.Function;

import javax.xml.namespace.QName;
import javax.xml.stream.events.Attribute;
import javax.xml.stream.events.StartElement;

/**
 * Reads the object from the element's Tipo, Parametro and Codice attributes; a missing one gives "".
 */
public class XMLToTelbetixObject implements Function<StartElement, TelbetixObject> {

	@Override
	public TelbetixObject apply(StartElement startElement) {
		return new TelbetixObject(attribute(startElement, "Tipo"), attribute(startElement, "Parametro"),
				attribute(startElement, "Codice"));
	}

	private static String attribute(StartElement startElement, String name) {
		Attribute attribute = startElement.getAttributeByName(new QName(name));
		return attribute == null ? "" : attribute.getValue();
	}
}
