package it.zenviro.loocup.connector.reader;

import it.zenviro.setup.TelbetixVariables;
import it.zenviro.setup.XMLToSetupVariables;

import javax.xml.stream.XMLEventReader;
import javax.xml.stream.events.StartElement;

/**
 * Collects the variables inside Variables as they pass, read as XMLToSetupVariables reads them;
 * a later Variables replaces an earlier one. Null when none passed.
 */
public class VariablesEventReader extends CollectingEventReader {

	private TelbetixVariables variables;

	public VariablesEventReader(XMLEventReader reader) {
		super(reader, XMLToSetupVariables.VARIABLES_TAG_NAME);
	}

	@Override
	protected void collect(StartElement element, boolean opening) {
		if (opening) variables = new TelbetixVariables();
		else XMLToSetupVariables.readVariable(element, variables);
	}

	public TelbetixVariables getSetupVariables() {
		return variables;
	}
}
