/*
 * Kinds of GtwMessage; REF marks replies sent back to the sender.
 */
package com.telbetix.gateway.models.message;

public enum MessageType {
	REF
}
