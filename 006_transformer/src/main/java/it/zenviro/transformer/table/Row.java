package it.zenviro.transformer.table;

import java.io.Serializable;
import java.util.LinkedHashMap;

/**
 * The cells of a row by column code, in the order they were put.
 */
public class Row implements Serializable {

	private static final long serialVersionUID = 1L;
	private final LinkedHashMap<String, Cell> cells;

	public Row(LinkedHashMap<String, Cell> cells) {
		this.cells = cells;
	}

	public Cell put(String code, Cell cell) {
		return cells.put(code, cell);
	}

	public Cell get(String code) {
		return cells.get(code);
	}

	@Override
	public String toString() {
		return cells.toString();
	}
}
