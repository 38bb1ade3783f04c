/*
 * Stand-in for the host connector framework (not served anywhere): the host's part of a run.
 * Loads a plug-in class by name, hands it a plain Sez, a conf and an input, calls init then
 * invoke, and prints every row of the answer.
 *
 * Arguments: <plugin class> <sub-method> [KEY=VALUE ...]
 *   sez.url, sez.httpMode, sez.authMode, sez.authUser, sez.authPassword, sez.timeout (seconds): the Sez
 *   conf.KEY=VALUE: the configuration
 *   any other KEY=VALUE: the input
 */
package Telbetix.smeui.wscspi.runner;

import Telbetix.smeui.wscspi.datastructure.wscconnector.SPIWsCConnectorConf;
import Telbetix.smeui.wscspi.datastructure.wscconnector.SPIWsCConnectorInput;
import Telbetix.smeui.wscspi.datastructure.wscconnector.SPIWsCConnectorResponse;
import Telbetix.smeui.wscspi.interaction.interfaces.SPIWsCConnectorInterface;

import java.util.HashMap;
import java.util.LinkedHashMap;

public class PluginRunner {

	public static void main(String[] args) throws Exception {
		if (args.length < 2) {
			System.err.println("usage: PluginRunner <plugin class> <sub-method> [sez.K=V | conf.K=V | K=V ...]");
			System.exit(2);
		}
		SPIWsCConnectorResponse vResp = run(args);
		if (vResp == null || vResp.getDataTable() == null) {
			System.out.println("Response: null");
			return;
		}
		for (HashMap<String, String> vRow : vResp.getDataTable()) {
			System.out.println("Row: " + vRow);
		}
	}

	/**
	 * Builds the plug-in and its arguments from the command line and runs init then invoke.
	 */
	public static SPIWsCConnectorResponse run(String[] args) throws Exception {
		HashMap<String, String> vSez = new HashMap<String, String>();
		LinkedHashMap<String, String> vConfMap = new LinkedHashMap<String, String>();
		SPIWsCConnectorConf vConf = new SPIWsCConnectorConf();
		SPIWsCConnectorInput vInput = new SPIWsCConnectorInput();
		for (int i = 2; i < args.length; i++) {
			int vEq = args[i].indexOf('=');
			String vKey = vEq < 0 ? args[i] : args[i].substring(0, vEq);
			String vValue = vEq < 0 ? "" : args[i].substring(vEq + 1);
			if (vKey.startsWith("sez.")) {
				vSez.put(vKey.substring(4), vValue);
			} else if (vKey.startsWith("conf.")) {
				vConfMap.put(vKey.substring(5), vValue);
				vConf.addData(vKey.substring(5), vValue);
			} else {
				vInput.addData(vKey, vValue);
			}
		}
		vSez.put("pluginClass", args[0]);
		PlainSez vPlainSez = new PlainSez(vSez, vConfMap);
		vPlainSez.init(null, args[0], args[0]);
		SPIWsCConnectorInterface vPlugin = (SPIWsCConnectorInterface) Class.forName(args[0]).getDeclaredConstructor().newInstance();
		if (!vPlugin.init(vPlainSez, vConf)) {
			System.out.println("init returned false");
		}
		return vPlugin.invoke(args[1], vInput);
	}
}
