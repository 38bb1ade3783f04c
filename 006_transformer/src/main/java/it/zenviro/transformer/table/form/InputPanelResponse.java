package it.zenviro.transformer.table.form;

import it.zenviro.loocup.connector.reader.TelbeTixMessage;
import it.zenviro.setup.TelbetixVariables;

import java.util.ArrayList;
import java.util.List;

/**
 * The answer to an input panel's exit: its messages in document order and its variables.
 */
public class InputPanelResponse {

	private final List<TelbeTixMessage> messages = new ArrayList<>();
	private TelbetixVariables variables;

	public List<TelbeTixMessage> getMessages() {
		return messages;
	}

	public TelbetixVariables getVariables() {
		return variables;
	}

	public void setVariables(TelbetixVariables variables) {
		this.variables = variables;
	}
}
