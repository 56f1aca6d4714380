/*
 * Supplies the restart command for a NoneSERestarter subclass. The proxy is passed up unchanged.
 */
package com.lorsaza.management.framework.agent;

import com.lorsaza.management.common.SystemProperties;
import com.sun.jdmk.ProxyHandler;

/**
 * Class that implements Agent.restart() for DC
 */
class DCRestartAgent extends NoneSERestarter {

    public String toString() {
        return super.toString();
    }

	private static final String SYSTEM_KEY = "com.lorsaza.management.dc.restart.command";
	private static final String DEFAULT_COMMAND = "bash -c \"${com.lorsaza.filemanager.defaultPath}/../bin/pump restart_del_states > /dev/null 2>&1\"";

    DCRestartAgent(ProxyHandler proxy) throws Exception {
		super(proxy);
    }

	String getCommand() {
		// Uses the SYSTEM_KEY property when it is set, otherwise DEFAULT_COMMAND, whose ${...}
		// placeholder is not expanded here.
		return SystemProperties.get(SYSTEM_KEY, DEFAULT_COMMAND);
	}
}
