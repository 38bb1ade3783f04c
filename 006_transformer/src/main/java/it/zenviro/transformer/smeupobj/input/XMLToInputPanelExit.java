/*
 * Reads the exit response of an input panel from an XML event stream, consuming events until the
 * stream ends. Messaggio elements are kept only while the reader is inside a Messaggi element,
 * which is tracked by a flag set at its start and cleared at its end. A Variables element hands
 * the reader to the variables parser, whose result becomes the response's variables.
 */
package it.zenviro.transformer.smeupobj.input;

import it.zenviro.loocup.connector.reader.XMLToMessage;
import it.zenviro.setup.XMLToSetupVariables;
import it.zenviro.transformer.table.form.InputPanelResponse;

import javax.xml.stream.XMLEventReader;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.events.EndElement;
import javax.xml.stream.events.StartElement;
import javax.xml.stream.events.XMLEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class XMLToInputPanelExit {

	private static final Logger LOGGER = LoggerFactory.getLogger(XMLToInputPanelExit.class);
		
	public static InputPanelResponse getResponse(XMLEventReader xmlEventReader) throws XMLStreamException {
		
		InputPanelResponse response = new InputPanelResponse();
        boolean inmessages = false;
        
        while (xmlEventReader.hasNext()) {
            XMLEvent event = xmlEventReader.nextEvent();
            if (event.isStartElement()) {
                StartElement element = event.asStartElement();
                LOGGER.debug("OPEN_TAG: " + element.getName().getLocalPart());
                switch (element.getName().getLocalPart()) {
                case "Messaggi":
                	inmessages=true;
                	break;
                case "Messaggio":
                	// A Messaggio element found outside Messaggi is ignored.
                	if(inmessages) response.getMessages().add(new XMLToMessage().apply(element));
                	break;
                case "Variables":
	                // The variables parser is given this same reader, so any events it reads are
	                // no longer seen by this loop.
	                response.setVariables(new XMLToSetupVariables().apply(xmlEventReader));
	                break;
                }
            } else
                if (event.isEndElement()) {
                    EndElement element = event.asEndElement();
                    LOGGER.debug("CLOSE_TAG: " + element.getName().getLocalPart());
                    switch (element.getName().getLocalPart()) {
                    case "Messaggi":
                    	inmessages=false;
                    	break; 
                    }
                }
        }
        
		return response;
	}
}
