package it.zenviro.loocup.connector.reader;

import javax.xml.stream.XMLEventReader;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.events.StartElement;
import javax.xml.stream.events.XMLEvent;
import javax.xml.stream.util.EventReaderDelegate;

/**
 * A reader that hands on every event it is asked for, and collects the elements of one tag as
 * they pass: the opening tag and each element inside it, up to its close.
 */
public abstract class CollectingEventReader extends EventReaderDelegate {

	private final String tagName;
	private boolean inside = false;

	protected CollectingEventReader(XMLEventReader reader, String tagName) {
		super(reader);
		this.tagName = tagName;
	}

	@Override
	public XMLEvent nextEvent() throws XMLStreamException {
		XMLEvent event = super.nextEvent();
		if (event.isStartElement()) {
			StartElement element = event.asStartElement();
			boolean opening = tagName.equals(element.getName().getLocalPart());
			if (opening) inside = true;
			if (inside) collect(element, opening);
		} else if (event.isEndElement() && tagName.equals(event.asEndElement().getName().getLocalPart())) {
			inside = false;
		}
		return event;
	}

	/**
	 * Called for the opening tag (opening is true) and for each element inside it.
	 */
	protected abstract void collect(StartElement element, boolean opening);

	/**
	 * Reads the rest of the stream through this reader, so that everything in it is collected.
	 */
	public void flush() throws XMLStreamException {
		while (hasNext()) {
			nextEvent();
		}
	}
}
