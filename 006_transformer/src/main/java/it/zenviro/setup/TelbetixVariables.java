package it.zenviro.setup;

import java.util.LinkedHashMap;

/**
 * Variables of a backend answer, value by name, in document order.
 */
public class TelbetixVariables extends LinkedHashMap<String, String> {

	private static final long serialVersionUID = 1L;
}
