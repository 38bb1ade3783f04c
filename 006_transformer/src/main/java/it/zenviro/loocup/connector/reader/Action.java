package it.zenviro.loocup.connector.reader;

import java.io.Serializable;

/**
 * An action the answer asks the UI to run. Nothing in this part reads one.
 */
public class Action implements Serializable {

	private static final long serialVersionUID = 1L;
}
