/*
 * EVT and NOT count as event or notice payloads; MSG does not.
 */
package com.telbetix.gateway.models.message;

public enum PayloadType {
	MSG, EVT, NOT
}
