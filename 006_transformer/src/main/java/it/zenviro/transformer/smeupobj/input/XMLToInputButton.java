/*
 * Builds an input button from one XML start element. The element is turned into the button's
 * object, and the icon is derived from that object. The BtnSet and BtnExtParams attributes then
 * refine the button when they are present.
 */
package it.zenviro.transformer.smeupobj.input;

import it.zenviro.transformer.smeupobj.TelbetixObject;
import it.zenviro.transformer.smeupobj.XMLToTelbetixObject;

import java.util.function.Function;

import javax.xml.namespace.QName;
import javax.xml.stream.events.StartElement;

public class XMLToInputButton implements Function<StartElement, InputButton> {

	public static final String BTN_SET = "BtnSet";
	public static final String BTN_EXTPARAM = "BtnExtParams";

	@Override
	public InputButton apply(StartElement startElement) {
		
		TelbetixObject so = new XMLToTelbetixObject().apply(startElement);
		InputButton btn = new InputButton();
		btn.setTelbetixObject(so);
		btn.initIconFromTelbetixObject();
		// The default ext parameters are the literal "BtnSet". A BtnExtParams attribute replaces
		// them below.
		btn.setExtParameters(BTN_SET);
		if (startElement.getAttributeByName(new QName(BTN_SET))!=null) {
			btn.initFromBtnSetup(startElement.getAttributeByName(new QName(BTN_SET)).getValue());
		}
		if (startElement.getAttributeByName(new QName(BTN_EXTPARAM))!=null) {
			btn.setExtParameters(startElement.getAttributeByName(new QName(BTN_EXTPARAM)).getValue());
		}
		
		return btn;
	}

}
