/*
 * Stand-in for the host connector framework's API (not served anywhere): the framework handle
 * a Sez is initialised with.
 */
package Telbetix.smeui.wscspi.interfaces;

public interface SPIWsCFrameworkInterface {
}
