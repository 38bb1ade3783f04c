/*
 * Tests the input panel readers on small XML strings: the form's field list, the requests inside
 * an EXU exit and the exit's response of messages and variables. The fields helper prints each
 * field as name=value joined by commas, so whole lists compare as one string.
 */
package it.zenviro.transformer.smeupobj.input;

import static org.junit.jupiter.api.Assertions.assertEquals;

import it.zenviro.transformer.table.form.InputPanelRequest;
import it.zenviro.transformer.table.form.InputPanelResponse;

import java.io.StringReader;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.xml.stream.XMLEventReader;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;

import org.junit.jupiter.api.Test;

class InputPanelTest {

	static XMLEventReader reader(String xml) throws XMLStreamException {
		// A fresh reader on the given text; InputButtonAndSpotlightTest uses it too.
		return XMLInputFactory.newInstance().createXMLEventReader(new StringReader(xml));
	}

	private static String fields(List<InputField> fields) {
		return fields.stream().map(f -> f.getName() + "=" + f.getValue()).collect(Collectors.joining(","));
	}

	@Test
	void completeFormKeepsOnlyFieldsInsideFields() throws XMLStreamException {
		// The Field outside Fields must be skipped, and DefaultValue is expected to become each
		// field's value.
		List<InputField> fields = XMLToInputPanelInit.completeForm(reader("<Form><Field Name=\"out\" DefaultValue=\"0\"/>"
				+ "<Fields><Field Name=\"a\" DefaultValue=\"1\"/><Field Name=\"b\" DefaultValue=\"2\"/></Fields></Form>"));
		assertEquals("a=1,b=2", fields(fields));
	}

	@Test
	void requestsTakeBeforeAfterOfEachLineAndStopAtFirstClosingExu() throws XMLStreamException {
		XMLEventReader r = reader("<R><Line Id=\"9\"/><EXU><Line Id=\"2\"><Before X=\"1\"/><After Y=\"2\"/></Line>"
				+ "<Line Id=\"5\"><Before/></Line><Line Id=\"2\"><After Z=\"3\"/></Line><Before Q=\"0\"/></EXU>"
				+ "<EXU><Line Id=\"7\"/></EXU></R>");
		List<InputPanelRequest> requests = XMLToInputPanelRequests.toInputPanelRequests(r);
		assertEquals(List.of(2, 5), requests.stream().map(InputPanelRequest::getOpIndex).collect(Collectors.toList()));
		// the repeated Id 2 replaced the first request in its place
		assertEquals(null, requests.get(0).getBefore());
		assertEquals("Z=3", fields(requests.get(0).getAfter()));
		// An empty Before still yields an empty list, not null.
		assertEquals("", fields(requests.get(1).getBefore()));
		// The reader must stop right after the first closing EXU, so the second EXU is the next
		// event.
		assertEquals("EXU", r.nextEvent().asStartElement().getName().getLocalPart());
	}

	@Test
	void responseKeepsMessagesInsideMessaggiAndReadsVariables() throws XMLStreamException {
		InputPanelResponse response = XMLToInputPanelExit.getResponse(reader("<R><Messaggio Text=\"out\"/>"
				+ "<Messaggi><Messaggio Text=\"in\"/><Variables><Variable Name=\"V\" Value=\"1\"/></Variables>"
				+ "<Messaggio Text=\"after\"/></Messaggi><Messaggio Text=\"out2\"/></R>"));
		// Messaggio elements outside Messaggi are skipped, while one after the nested Variables is
		// still kept.
		assertEquals(List.of(Map.of("Text", "in"), Map.of("Text", "after")), response.getMessages());
		// Variables nested inside Messaggi are read as Name to Value.
		assertEquals(Map.of("V", "1"), response.getVariables());
	}
}
