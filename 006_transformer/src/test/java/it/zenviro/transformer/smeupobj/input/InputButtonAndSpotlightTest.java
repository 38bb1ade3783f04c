/*
 * Tests XMLToInputButton and SpotlightItem: a button is read from a single Btn start element
 * parsed with InputPanelTest's reader, and spotlight items are built either from a Row of cells
 * keyed by the column constants or from a bare string.
 */
package it.zenviro.transformer.smeupobj.input;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import it.zenviro.transformer.smeupobj.TelbetixObject;
import it.zenviro.transformer.table.Cell;
import it.zenviro.transformer.table.Row;

import java.util.LinkedHashMap;

import javax.xml.stream.XMLEventReader;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.events.StartElement;

import org.junit.jupiter.api.Test;

class InputButtonAndSpotlightTest {

	private static InputButton button(String xml) throws XMLStreamException {
		XMLEventReader r = InputPanelTest.reader(xml);
		// nextTag skips any leading whitespace and yields the first start element; the rest of the
		// stream is left unread.
		StartElement element = r.nextTag().asStartElement();
		return new XMLToInputButton().apply(element);
	}

	@Test
	void buttonReadsBtnSetAndBtnExtParams() throws XMLStreamException {
		// Expects the icon from Codice, the setup from BtnSet and the extra parameters from
		// BtnExtParams.
		InputButton btn = button("<Btn Tipo=\"J1\" Parametro=\"ICO\" Codice=\"save\" BtnSet=\"S1\" BtnExtParams=\"P1\"/>");
		assertEquals("save", btn.getIcon());
		assertEquals("S1", btn.getBtnSetup());
		assertEquals("P1", btn.getExtParameters());
	}

	@Test
	void buttonWithoutThemKeepsTheDefaults() throws XMLStreamException {
		InputButton btn = button("<Btn Codice=\"save\"/>");
		assertNull(btn.getBtnSetup());
		// Without BtnExtParams the extra parameters are expected to equal the BTN_SET constant
		// rather than null, while the setup stays null.
		assertEquals(XMLToInputButton.BTN_SET, btn.getExtParameters());
	}

	@Test
	void spotlightItemFromRowReadsColumnsAndMissingOnesAreEmpty() {
		Row row = new Row(new LinkedHashMap<>());
		// Each value sits in the Codice slot of its cell's object; INF gets no cell and is
		// expected to read as an empty string.
		row.put(SpotlightItem.SUG, new Cell(new TelbetixObject("", "", "label")));
		row.put(SpotlightItem.VAR, new Cell(new TelbetixObject("", "", "v")));
		SpotlightItem item = new SpotlightItem(row);
		assertEquals("label", item.getLabel());
		assertEquals("v", item.getVar());
		assertEquals("", item.getInf());
	}

	@Test
	void spotlightItemFromStringIsLabelAndInfWithItsOwnId() {
		SpotlightItem item = new SpotlightItem("x");
		assertEquals("x", item.getLabel());
		assertEquals("x", item.getInf());
		assertEquals("", item.getPar());
		// Items built from different strings must get different ids.
		assertNotEquals(item.getId(), new SpotlightItem("y").getId());
	}
}
