/*
 * Wraps one table row as a suggestion entry, reading the Sug, Inf, Var, Par and StrIni columns as
 * the codes of their cell objects, or an empty string when the row or the column is absent. Each
 * instance also takes its own id from a counter shared by the class.
 */
package it.zenviro.transformer.smeupobj.input;

import it.zenviro.transformer.smeupobj.TelbetixObject;
import it.zenviro.transformer.table.Cell;
import it.zenviro.transformer.table.Row;

import java.io.Serializable;
import java.text.MessageFormat;
import java.util.LinkedHashMap;

public class SpotlightItem implements Serializable {
	
	private static final long serialVersionUID = 1L;
	static final String ICO = "Ico";
	static final String SUG = "Sug";
	static final String INF = "Inf";
	static final String VAR = "Var";
	static final String PAR = "Par";
	static final String STRINI = "StrIni";
	static final String TIP = "Tip";
	private static long id_counter = 0;
	/**
	 * The static counter is bumped once per construction, so the first item built gets "i_1" and
	 * the second "i_2".
	 */
	private final String id = "i_"+(++id_counter);
	private final Row row;
	
	public SpotlightItem(Row row) {
		super();
		this.row = row;
	}
	
	public SpotlightItem(String value) {
		super();
		// Both Sug and Inf hold the same object, so getLabel and getInf return the same code for
		// items built from a single value.
		this.row = new Row(new LinkedHashMap<String, Cell>());
		TelbetixObject so = new TelbetixObject("","",value);
		this.row.put(SUG,new Cell(so));
		this.row.put(INF,new Cell(so));
	}

	public String getInf() {
		return returnColumnValue(INF);
	}

	public String getStrIni() {
		return returnColumnValue(STRINI);
	}
	
	public String getPar() {
		return returnColumnValue(PAR);
	}
	
	public String getVar() {
		return returnColumnValue(VAR);
	}
	
	private String returnColumnValue(String code) {
		if(row!=null && row.get(code)!=null) return row.get(code).getTelbetixObject().getCodice();
		return "";
	}
	
	public String getId() {
		return id;
	}
	
	public String getLabel() {
		return returnColumnValue(SUG);
	}

	@Override
	public String toString() {
		return MessageFormat.format("id: {0} - row: {1}",getId(),row);
	}

}
