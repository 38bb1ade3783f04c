package it.zenviro.transformer;

/**
 * Unchecked failure of a transformation; carries the XML text that could not be converted, when known.
 */
public class ConversionException extends RuntimeException {

	private static final long serialVersionUID = 1L;
	private final String xml;

	public ConversionException(String message, Throwable cause, String xml) {
		super(message, cause);
		this.xml = xml;
	}

	public String getXml() {
		return xml;
	}
}
