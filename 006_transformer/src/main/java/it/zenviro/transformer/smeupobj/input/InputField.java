package it.zenviro.transformer.smeupobj.input;

/**
 * A named field of an input panel with its value.
 */
public abstract class InputField {

	private String name;
	private String value;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
