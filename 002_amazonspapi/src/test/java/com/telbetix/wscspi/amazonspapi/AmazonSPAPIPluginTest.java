/*
 * Runs AmazonSPAPIPlugin through PluginRunner and expects one row with response code "200" and
 * status "*OK".
 */
package com.telbetix.wscspi.amazonspapi;

import static org.junit.jupiter.api.Assertions.assertEquals;

import Telbetix.smeui.wscspi.datastructure.wscconnector.SPIWsCConnectorResponse;
import Telbetix.smeui.wscspi.runner.PluginRunner;

import java.util.HashMap;

import org.junit.jupiter.api.Test;

class AmazonSPAPIPluginTest {

	@Test
	void invokeThroughRunnerAnswersOneOkRow() throws Exception {
		// Arguments: plug-in class, sub-method, then key=value inputs.
		SPIWsCConnectorResponse vResp = PluginRunner.run(new String[] { AmazonSPAPIPlugin.class.getName(), "ANY", "X=1" });
		assertEquals(1, vResp.getDataTable().size());
		HashMap<String, String> vRow = vResp.getDataTable().get(0);
		assertEquals("200", vRow.get(AmazonSPAPIPlugin.RESPONSECODE));
		assertEquals("*OK", vRow.get(AmazonSPAPIPlugin.STATUS));
	}
}
