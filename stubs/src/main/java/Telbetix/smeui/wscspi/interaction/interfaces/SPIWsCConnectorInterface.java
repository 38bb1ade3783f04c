/*
 * Stand-in for the host connector framework's API (not served anywhere): what the host calls on
 * a plug-in.
 */
package Telbetix.smeui.wscspi.interaction.interfaces;

import Telbetix.smeui.wscspi.datastructure.interfaces.SezInterface;
import Telbetix.smeui.wscspi.datastructure.wscconnector.SPIWsCConnectorConf;
import Telbetix.smeui.wscspi.datastructure.wscconnector.SPIWsCConnectorInput;
import Telbetix.smeui.wscspi.datastructure.wscconnector.SPIWsCConnectorResponse;

public interface SPIWsCConnectorInterface {

	boolean init(SezInterface aSez, SPIWsCConnectorConf aConfiguration);

	SPIWsCConnectorResponse invoke(String aSubMethod, SPIWsCConnectorInput aInput);

	boolean ping();

	boolean unplug();

	SezInterface getSez();
}
