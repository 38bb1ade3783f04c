package it.zenviro.loocup.connector.reader;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The setup of an answer: the Setup element and each element inside it, by name in document order,
 * with its attributes. A repeated name keeps the later element.
 */
public class Setup extends LinkedHashMap<String, Map<String, String>> {

	private static final long serialVersionUID = 1L;
}
