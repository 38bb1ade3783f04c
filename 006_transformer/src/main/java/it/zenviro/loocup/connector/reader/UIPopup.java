package it.zenviro.loocup.connector.reader;

import java.io.Serializable;

/**
 * A popup the answer asks the UI to show. Nothing in this part reads one.
 */
public class UIPopup implements Serializable {

	private static final long serialVersionUID = 1L;
}
