package com.telbetix.debug;

/**
 * The kind of debug info a data structure carries. Nothing in this part sets one.
 */
public enum DebugInfoType {
}
