/*
 * Contract behind the qdev shell command: availability check and code generation.
 */
package com.fennonor.addon.qdev;

public interface QdevOperations {
	boolean isCommandAvailable();
	void debugBuild();
}
