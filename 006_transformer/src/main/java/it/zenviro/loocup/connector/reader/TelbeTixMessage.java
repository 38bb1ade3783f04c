package it.zenviro.loocup.connector.reader;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A message of the answer: the attributes of its Messaggio, value by name.
 */
public class TelbeTixMessage extends LinkedHashMap<String, String> {

	private static final long serialVersionUID = 1L;

	public TelbeTixMessage(Map<String, String> attributes) {
		super(attributes);
	}
}
