/*
 * Stand-in for the host connector framework's API (not served anywhere): the base class of the
 * plug-ins, with the host's logging.
 */
package Telbetix.smeui.wscspi.interaction;

import Telbetix.smeui.wscspi.datastructure.interfaces.SezInterface;
import Telbetix.smeui.wscspi.interaction.interfaces.SPIWsCConnectorInterface;

public abstract class SPIWsCConnectorAdapter implements SPIWsCConnectorInterface {

	@Override
	public SezInterface getSez() {
		return null;
	}

	public void log(int aLevel, String aMessage) {
		SezInterface vSez = getSez();
		if (vSez != null) {
			vSez.log(aMessage);
		} else {
			System.out.println("[" + aLevel + "] " + aMessage);
		}
	}
}
