package it.zenviro.loocup.connector.reader;

import it.zenviro.transformer.util.XMLUtils;

import javax.xml.stream.XMLEventReader;
import javax.xml.stream.events.StartElement;

/**
 * Collects the Setup element as it passes; a later Setup replaces an earlier one. Null when none passed.
 */
public class SetupEventReader extends CollectingEventReader {

	private Setup setup;

	public SetupEventReader(XMLEventReader reader) {
		super(reader, "Setup");
	}

	@Override
	protected void collect(StartElement element, boolean opening) {
		if (opening) setup = new Setup();
		setup.put(element.getName().getLocalPart(), XMLUtils.getAttributes(element));
	}

	public Setup getSetup() {
		return setup;
	}
}
