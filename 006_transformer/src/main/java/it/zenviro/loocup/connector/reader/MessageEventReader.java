/*
 * Wraps a StAX event reader so that, as a caller pulls events through it, each Messaggio opening
 * tag becomes a TelbeTixMessage via XMLToMessage and is appended to a list. getMessages holds only
 * what has been pulled so far, so call flush first to cover the rest of the stream.
 */
package it.zenviro.loocup.connector.reader;

import java.util.ArrayList;
import java.util.List;

import javax.xml.stream.XMLEventReader;
import javax.xml.stream.events.StartElement;

/**
 * Collects every Messaggio as it passes, in document order.
 */
public class MessageEventReader extends CollectingEventReader {

	private final List<TelbeTixMessage> messages = new ArrayList<>();

	public MessageEventReader(XMLEventReader reader) {
		super(reader, "Messaggio");
	}

	@Override
	protected void collect(StartElement element, boolean opening) {
		// Elements nested inside a Messaggio also reach collect with opening false; only the
		// Messaggio itself becomes a message.
		if (opening) messages.add(new XMLToMessage().apply(element));
	}

	public List<TelbeTixMessage> getMessages() {
		return messages;
	}
}
