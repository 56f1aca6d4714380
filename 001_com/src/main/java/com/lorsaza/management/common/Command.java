package com.lorsaza.management.common;

/**
 * An action handed over to be run later, e.g. after a subscriber login completed.
 */
public interface Command {

	void execute();
}
