package it.zenviro.transformer.smeupobj.input;

import it.zenviro.transformer.smeupobj.TelbetixObject;

/**
 * A button of an input panel: its object, icon, button setup and extra parameters.
 */
public class InputButton {

	private TelbetixObject telbetixObject;
	private String icon;
	private String btnSetup;
	private String extParameters;

	public TelbetixObject getTelbetixObject() {
		return telbetixObject;
	}

	public void setTelbetixObject(TelbetixObject telbetixObject) {
		this.telbetixObject = telbetixObject;
	}

	/**
	 * The icon is the code of the button's object.
	 */
	public void initIconFromTelbetixObject() {
		this.icon = telbetixObject.getCodice();
	}

	public String getIcon() {
		return icon;
	}

	public void initFromBtnSetup(String btnSetup) {
		this.btnSetup = btnSetup;
	}

	public String getBtnSetup() {
		return btnSetup;
	}

	public String getExtParameters() {
		return extParameters;
	}

	public void setExtParameters(String extParameters) {
		this.extParameters = extParameters;
	}
}
