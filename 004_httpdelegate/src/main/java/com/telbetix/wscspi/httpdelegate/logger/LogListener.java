package com.telbetix.wscspi.httpdelegate.logger;

import java.util.logging.Level;

/**
 * Receives the log messages of the HTTP client and of its response handler.
 */
public interface LogListener {

	void logger(Level level, String logMessage);
}
