/*
 * Collects the default values of an input panel's fields from an XML event stream, reading until
 * the stream ends. A flag marks when the reader is inside a Fields element. Each Field start
 * inside it becomes a placeholder field holding its Name and DefaultValue attributes, in document
 * order. Fields from several Fields blocks are all appended to the same list.
 */
package it.zenviro.transformer.smeupobj.input;

import java.util.ArrayList;
import java.util.List;

import javax.xml.namespace.QName;
import javax.xml.stream.XMLEventReader;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.events.EndElement;
import javax.xml.stream.events.StartElement;
import javax.xml.stream.events.XMLEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class XMLToInputPanelInit {

	private static final Logger LOGGER = LoggerFactory.getLogger(XMLToInputPanelInit.class);
	private static final String FIELD_TAG_NAME = "Field";
	private static final String FIELDS_TAG_NAME = "Fields";
		
	public static List<InputField> completeForm(XMLEventReader xmlEventReader) throws XMLStreamException {
        // Field elements seen before any Fields start are skipped.
        boolean infields = false;
        List<InputField> fields = new ArrayList<>();
        while (xmlEventReader.hasNext()) {
            XMLEvent event = xmlEventReader.nextEvent();
            if (event.isStartElement()) {
                StartElement element = event.asStartElement();
                LOGGER.debug("OPEN_TAG: {}",element.getName().getLocalPart());
                
                switch (element.getName().getLocalPart()) {
                
                case FIELD_TAG_NAME:
                	if(infields) {
                		// Every Field is expected to carry both Name and DefaultValue, because
                		// getValue is called on the lookup result directly. For example,
                		// Name="QTA" DefaultValue="5" gives a placeholder named QTA with value 5.
                		String fieldName = element.getAttributeByName(new QName("Name")).getValue();
                		String fieldValue = element.getAttributeByName(new QName("DefaultValue")).getValue();
                		InputFieldPlaceHolder f = new InputFieldPlaceHolder();
                		f.setName(fieldName);
                		f.setValue(fieldValue);
                		fields.add(f);
                	}
                	break;
                case FIELDS_TAG_NAME:
                	infields=true;
                	break;
                }
                
            } else
                if (event.isEndElement()) {
                    EndElement element = event.asEndElement();
                    LOGGER.debug("CLOSE_TAG: {}",element.getName().getLocalPart());
                    switch (element.getName().getLocalPart()) {
                    // A Field end changes nothing; only the Fields end clears the flag.
                    case FIELD_TAG_NAME:
                    	break;
                    case FIELDS_TAG_NAME:
                    	infields=false;
                    	break;
                    }
                }
        }
				
		return fields;
	}
	
}
