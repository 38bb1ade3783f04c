/*
 * Stand-in for the host connector framework's API (not served anywhere): the service entry (Sez)
 * the host hands a plug-in, with its endpoint, HTTP settings and configuration.
 */
package Telbetix.smeui.wscspi.datastructure.interfaces;

import Telbetix.smeui.wscspi.interfaces.SPIWsCFrameworkInterface;

import java.util.HashMap;

public interface SezInterface {

	void log(String aMessage);

	boolean init(SPIWsCFrameworkInterface aFramework, String aId, String aName);

	String getUrl();

	int getTimeout();

	int getType();

	String getTOgg();

	HashMap<String, SubInterface> getSubTable();

	String getPluginClass();

	String getPgm();

	String getOgg();

	String getName();

	String getId();

	String getHttpMode();

	String getHttpAuthUser();

	String getHttpAuthPassword();

	String getHttpAuthMode();

	SezConfInterface getConf();
}
