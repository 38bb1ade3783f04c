/*
 * A table cell wrapping one TelbetixObject; Row maps column codes to these.
 */
package it.zenviro.transformer.table;

import it.zenviro.transformer.smeupobj.TelbetixObject;

import java.io.Serializable;

public class Cell implements Serializable {

	private static final long serialVersionUID = 1L;
	private final TelbetixObject telbetixObject;

	public Cell(TelbetixObject telbetixObject) {
		this.telbetixObject = telbetixObject;
	}

	public TelbetixObject getTelbetixObject() {
		return telbetixObject;
	}

	@Override
	public String toString() {
		// String.valueOf prints null for a cell without an object instead of throwing.
		return String.valueOf(telbetixObject);
	}
}
