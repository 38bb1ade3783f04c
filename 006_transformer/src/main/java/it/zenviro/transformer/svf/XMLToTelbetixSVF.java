/*
 * Extracts the text of the Contenuto element from an XML event stream into a new SVF object.
 */
package it.zenviro.transformer.svf;

import java.io.Serializable;

import javax.xml.stream.XMLEventReader;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.events.XMLEvent;

public class XMLToTelbetixSVF implements Serializable {
	
	private static final long serialVersionUID = 1L;
	private static final String CONTENUTO_TAG_NAME = "Contenuto";
		
	public static TelbetixSVF toTelbetixSVF(XMLEventReader xmlEventReader) throws XMLStreamException {

		TelbetixSVF telbetixSVF = new TelbetixSVFImpl();
		StringBuilder sb = new StringBuilder();
		// Only CDATA events after the Contenuto start are appended, and plain text events are
		// skipped. For example, two CDATA sections "ab" and "cd" give data "abcd".
		boolean contentStarted = false;
        while (xmlEventReader.hasNext()) {
            XMLEvent event = xmlEventReader.nextEvent();
            if (event.isStartElement() && CONTENUTO_TAG_NAME.equals(event.asStartElement().getName().getLocalPart())) {
            	contentStarted=true;
                continue;
            } else if (event.isEndElement() && CONTENUTO_TAG_NAME.equals(event.asEndElement().getName().getLocalPart())) {
            	// Data is set only at the Contenuto end, which also stops reading. Without that
            	// end, the returned object has no data set.
            	telbetixSVF.setData(sb.toString());
            	break;
            } else if (event.isCharacters() && event.asCharacters().isCData() && contentStarted) {
            	sb.append(event.asCharacters().getData());
            } 
        }
        return telbetixSVF;
	}

}
