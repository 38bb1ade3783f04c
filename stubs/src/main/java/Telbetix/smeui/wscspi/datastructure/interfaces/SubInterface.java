/*
 * Stand-in for the host connector framework's API (not served anywhere): a sub-service entry of a Sez.
 */
package Telbetix.smeui.wscspi.datastructure.interfaces;

public interface SubInterface {
}
