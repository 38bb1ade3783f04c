/*
 * Turns the EXU section of an XML event stream into one input panel request per Line element, each
 * keyed by its numeric Id. Inside EXU, a Line start opens a request and makes its Id the current
 * one. Before and After elements met while inside that line set the request's before and after
 * field lists from their attributes. Reading stops at the EXU end, which leaves later events on
 * the reader. The requests are returned in the order their ids first appeared.
 */
package it.zenviro.transformer.smeupobj.input;

import it.zenviro.transformer.table.form.InputPanelRequest;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.xml.namespace.QName;
import javax.xml.stream.XMLEventReader;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.events.Attribute;
import javax.xml.stream.events.EndElement;
import javax.xml.stream.events.StartElement;
import javax.xml.stream.events.XMLEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class XMLToInputPanelRequests {

	private static final Logger LOGGER = LoggerFactory.getLogger(XMLToInputPanelRequests.class);
	private static final String BEFORE_TAG_NAME = "Before";
	private static final String AFTER_TAG_NAME = "After";
	private static final String LINE_TAG_NAME = "Line";
	private static final String EXU_TAG_NAME = "EXU";
		
	public static List<InputPanelRequest> toInputPanelRequests(XMLEventReader xmlEventReader) throws XMLStreamException {
				
        // The map is keyed by line id. A repeated Id replaces the earlier request but keeps the
        // first position, since LinkedHashMap keeps insertion order when a key is put again.
        Map<Integer,InputPanelRequest> inputPanelRequests = new LinkedHashMap<>();
        int opIndex = 0;
        boolean inLine = false;
        boolean inExu = false;
        while (xmlEventReader.hasNext()) {
            XMLEvent event = xmlEventReader.nextEvent();
            if (event.isStartElement()) {
                StartElement element = event.asStartElement();
                LOGGER.debug("OPEN_TAG: {}",element.getName().getLocalPart());
                String vLocalPart = element.getName().getLocalPart();
                if (EXU_TAG_NAME.equals(vLocalPart)) {
                	inExu = true;
                } else if (inExu && null != vLocalPart) {
                	switch (vLocalPart) {
                	case BEFORE_TAG_NAME:
                		if(inLine) {
                			InputPanelRequest ir = inputPanelRequests.get(opIndex);
                			List<InputField> inputFields = extractInputFields(element);
                			ir.setBefore(inputFields);
                		}
                		break;	
                	case AFTER_TAG_NAME:
                		if(inLine) {
                			InputPanelRequest ir = inputPanelRequests.get(opIndex);
                			List<InputField> inputFields = extractInputFields(element);
                			ir.setAfter(inputFields);
                		}
    					break;
                	case LINE_TAG_NAME:
                		inLine=true;
                		InputPanelRequest ir = new InputPanelRequest();
                		// Id must be an integer attribute; parseInt throws NumberFormatException
                		// otherwise.
                		int id = Integer.parseInt(element.getAttributeByName(new QName("Id")).getValue());
                		ir.setOpIndex(id);
                		opIndex=id;
                		inputPanelRequests.put(id, ir);
    					break;
                	}
                }
            } else
                if (event.isEndElement()) {
                    EndElement element = event.asEndElement();
                    LOGGER.debug("CLOSE_TAG: " + element.getName().getLocalPart());
                    String ePartName = element.getName().getLocalPart();
                    if(LINE_TAG_NAME.equals(ePartName)) {
                    	inLine=false;
                    }
                    if(EXU_TAG_NAME.equals(ePartName)) {
                    	inExu=false;
                    	// This break leaves the while loop, not a switch, so the reader is left
                    	// just after the EXU end.
                    	break;
                    }
                }
        }
        
		return new LinkedList<>(inputPanelRequests.values());
	}

	/**
	 * Maps every attribute of the element to a placeholder field, name to name and value to value.
	 * For example, Before with A="1" and B="x" yields fields A=1 and B=x, and an element with no
	 * attributes gives an empty list.
	 */
	private static List<InputField> extractInputFields(final StartElement element) {
		List<InputField> inputFields = new LinkedList<>();
		Iterator<Attribute> it = element.getAttributes();
		if(it.hasNext()) {
			while (it.hasNext()) {
				Attribute attribute = it.next();
				InputField field = new InputFieldPlaceHolder();
				field.setName(attribute.getName().toString());
				field.setValue(attribute.getValue());
				inputFields.add(field);
			}
		}
		return inputFields;
	}
}
