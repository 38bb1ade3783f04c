/*
 * Stand-in for the host connector framework's API (not served anywhere): the configuration of a Sez.
 */
package Telbetix.smeui.wscspi.datastructure.interfaces;

import java.util.ArrayList;

public interface SezConfInterface {

	String getValue(String aKey);

	ArrayList<String> getKeys();
}
