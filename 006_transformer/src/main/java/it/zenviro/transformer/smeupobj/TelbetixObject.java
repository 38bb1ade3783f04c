/*
 * Immutable triple of strings, filled by XMLToTelbetixObject from Tipo, Parametro and Codice;
 * serializable, as are the Cell and Row that hold it.
 */
package it.zenviro.transformer.smeupobj;

import java.io.Serializable;

/**
 * An object of the backend: type, parameter and code.
 */
public class TelbetixObject implements Serializable {

	private static final long serialVersionUID = 1L;
	private final String tipo;
	private final String parametro;
	private final String codice;

	public TelbetixObject(String tipo, String parametro, String codice) {
		this.tipo = tipo;
		this.parametro = parametro;
		this.codice = codice;
	}

	public String getCodice() {
		return codice;
	}

	@Override
	public String toString() {
		// Semicolon-joined: J1, ICO and save give J1;ICO;save, and a null field prints as null.
		return tipo + ";" + parametro + ";" + codice;
	}
}
