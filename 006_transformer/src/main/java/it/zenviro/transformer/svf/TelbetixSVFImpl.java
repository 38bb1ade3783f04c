/*
 * Holds the result of an SVF transformation: the content string, debug info text and type,
 * messages, setup and variables, each set and read through plain accessors. The popup, FUN,
 * actions and cache flag of the shared data structure contract are not stored. Their setters
 * discard the value and their getters return null.
 */
package it.zenviro.transformer.svf;

import com.telbetix.debug.DebugInfoType;
import com.telbetix.telbetix.connector.fun.FUN;

import it.zenviro.loocup.connector.reader.Action;
import it.zenviro.loocup.connector.reader.Setup;
import it.zenviro.loocup.connector.reader.TelbeTixMessage;
import it.zenviro.loocup.connector.reader.UIPopup;
import it.zenviro.setup.TelbetixVariables;
import it.zenviro.transformer.BasicTelbetixDataStructure;

import java.util.List;

public class TelbetixSVFImpl extends BasicTelbetixDataStructure implements TelbetixSVF {

	private static final long serialVersionUID = 1L;
	
	private String debugInfo;
	private List<TelbeTixMessage> messages;
	private Setup setup;
	private TelbetixVariables variables;
	private String data;
	private DebugInfoType debugInfoType;

	public TelbetixVariables getVariables() {
		return variables;
	}
	public void setVariables(TelbetixVariables variables) {
		this.variables = variables;
	}
	public Setup getSetup() {
		return setup;
	}
	public void setSetup(Setup setup) {
		this.setup = setup;
	}
	public String getDebugInfo() {
		return debugInfo;
	}
	public void setDebugInfo(String debugInfo) {
		this.debugInfo = debugInfo;
	}
	public void setMessages(List<TelbeTixMessage> msgs) {
		this.messages = msgs;
	}
	public List<TelbeTixMessage> getMessages() {
		return this.messages;
	}
	public void setData(String data) {
		this.data=data;
	}
	public String getData() {
		return data;
	}

	/**
	 * Always null, because setUIPopup keeps nothing.
	 */
	@Override
	public UIPopup getUIPopup() {
		return null;
	}

	@Override
	public void setUIPopup(UIPopup uiPopup) {
	}

	@Override
	public void setFun(FUN fun) {
	}

	@Override
	public FUN getFun() {
		return null;
	}

	@Override
	public void setActions(List<Action> actions) {	
	}

	@Override
	public List<Action> getActions() {
		return null;
	}

	/**
	 * The debug info type is stored apart from the debug info text.
	 */
	@Override
	public DebugInfoType getDebugInfoType() {
		return debugInfoType;
	}
	@Override
	public void setDebugInfoType(DebugInfoType debugInfoType) {
		this.debugInfoType = debugInfoType;
	}
	/**
	 * Returns a null Boolean rather than false, so callers must check for null before unboxing.
	 */
	@Override
	public Boolean isCacheEnabled() {
		return null;
	}
	@Override
	public void setCacheEnabled(Boolean cacheEnabled) {
	}
}
