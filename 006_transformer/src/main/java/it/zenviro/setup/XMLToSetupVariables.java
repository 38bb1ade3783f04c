package it.zenviro.setup;

import it.zenviro.transformer.util.XMLUtils;

import java.util.function.Function;

import javax.xml.namespace.QName;
import javax.xml.stream.XMLEventReader;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.events.Attribute;
import javax.xml.stream.events.StartElement;
import javax.xml.stream.events.XMLEvent;

/**
 * Reads from just after an opening Variables to its close and leaves the rest of the stream to
 * the caller. Each element inside with a Name attribute is one variable, its Value attribute the
 * value. A stream error is thrown as an unchecked ConversionException.
 */
public class XMLToSetupVariables implements Function<XMLEventReader, TelbetixVariables> {

	public static final String VARIABLES_TAG_NAME = "Variables";

	@Override
	public TelbetixVariables apply(XMLEventReader xmlEventReader) {
		TelbetixVariables variables = new TelbetixVariables();
		try {
			while (xmlEventReader.hasNext()) {
				XMLEvent event = xmlEventReader.nextEvent();
				if (event.isStartElement()) {
					readVariable(event.asStartElement(), variables);
				} else if (event.isEndElement() && VARIABLES_TAG_NAME.equals(event.asEndElement().getName().getLocalPart())) {
					break;
				}
			}
		} catch (XMLStreamException e) {
			throw XMLUtils.getConversionException(e, null);
		}
		return variables;
	}

	public static void readVariable(StartElement element, TelbetixVariables variables) {
		Attribute name = element.getAttributeByName(new QName("Name"));
		Attribute value = element.getAttributeByName(new QName("Value"));
		if (name != null) variables.put(name.getValue(), value == null ? "" : value.getValue());
	}
}
