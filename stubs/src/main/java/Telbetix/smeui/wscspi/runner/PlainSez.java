/*
 * Stand-in for the host connector framework (not served anywhere): a plain Sez built from the
 * runner's arguments; its configuration holds the conf.* values.
 */
package Telbetix.smeui.wscspi.runner;

import Telbetix.smeui.wscspi.datastructure.interfaces.SezConfInterface;
import Telbetix.smeui.wscspi.datastructure.interfaces.SezInterface;
import Telbetix.smeui.wscspi.datastructure.interfaces.SubInterface;
import Telbetix.smeui.wscspi.interfaces.SPIWsCFrameworkInterface;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class PlainSez implements SezInterface, SezConfInterface {

	private final Map<String, String> iSez;
	private final LinkedHashMap<String, String> iConf;
	private String iId;
	private String iName;

	public PlainSez(Map<String, String> aSez, LinkedHashMap<String, String> aConf) {
		iSez = aSez;
		iConf = aConf;
	}

	@Override
	public void log(String aMessage) {
		System.out.println("[sez] " + aMessage);
	}

	@Override
	public boolean init(SPIWsCFrameworkInterface aFramework, String aId, String aName) {
		iId = aId;
		iName = aName;
		return true;
	}

	@Override
	public String getUrl() {
		return iSez.get("url");
	}

	@Override
	public int getTimeout() {
		return Integer.parseInt(iSez.getOrDefault("timeout", "30"));
	}

	@Override
	public int getType() {
		return 0;
	}

	@Override
	public String getTOgg() {
		return null;
	}

	@Override
	public HashMap<String, SubInterface> getSubTable() {
		return new HashMap<String, SubInterface>();
	}

	@Override
	public String getPluginClass() {
		return iSez.get("pluginClass");
	}

	@Override
	public String getPgm() {
		return null;
	}

	@Override
	public String getOgg() {
		return null;
	}

	@Override
	public String getName() {
		return iName;
	}

	@Override
	public String getId() {
		return iId;
	}

	@Override
	public String getHttpMode() {
		return iSez.getOrDefault("httpMode", "GET");
	}

	@Override
	public String getHttpAuthUser() {
		return iSez.get("authUser");
	}

	@Override
	public String getHttpAuthPassword() {
		return iSez.get("authPassword");
	}

	@Override
	public String getHttpAuthMode() {
		return iSez.getOrDefault("authMode", "none");
	}

	@Override
	public SezConfInterface getConf() {
		return this;
	}

	@Override
	public String getValue(String aKey) {
		return iConf.get(aKey);
	}

	@Override
	public ArrayList<String> getKeys() {
		return new ArrayList<String>(iConf.keySet());
	}
}
