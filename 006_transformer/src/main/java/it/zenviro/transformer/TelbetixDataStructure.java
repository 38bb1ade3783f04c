/*
 * Contract for a transformer's result: paired getters and setters for what an answer can carry,
 * plus setters alone for setup and variables.
 */
package it.zenviro.transformer;

import com.telbetix.debug.DebugInfoType;
import com.telbetix.telbetix.connector.fun.FUN;

import it.zenviro.loocup.connector.reader.Action;
import it.zenviro.loocup.connector.reader.Setup;
import it.zenviro.loocup.connector.reader.UIPopup;
import it.zenviro.setup.TelbetixVariables;

import java.io.Serializable;
import java.util.List;

/**
 * What a transformer builds from a backend answer.
 */
public interface TelbetixDataStructure extends Serializable {

	UIPopup getUIPopup();
	void setUIPopup(UIPopup uiPopup);
	FUN getFun();
	void setFun(FUN fun);
	List<Action> getActions();
	void setActions(List<Action> actions);
	DebugInfoType getDebugInfoType();
	void setDebugInfoType(DebugInfoType debugInfoType);
	/**
	 * Boxed Boolean, so callers must allow for null before unboxing it.
	 */
	Boolean isCacheEnabled();
	void setCacheEnabled(Boolean cacheEnabled);
	/**
	 * Setup and variables have no getters here; reading them back needs the implementing type.
	 */
	void setSetup(Setup setup);
	void setVariables(TelbetixVariables variables);
}
