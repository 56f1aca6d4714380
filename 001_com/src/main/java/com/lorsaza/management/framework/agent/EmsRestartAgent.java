package com.lorsaza.management.framework.agent;

import com.lorsaza.management.common.MBeanNames;
import com.lorsaza.management.framework.fsmanager.FileName;
import com.sun.jdmk.ProxyHandler;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Class that implements Agent.restart() for EMS.
 */
class EmsRestartAgent extends RestartManager {

    public String toString() {
        return super.toString();
    }

	private ProxyHandler proxy;

    EmsRestartAgent(ProxyHandler proxy) throws Exception {
		this.proxy = proxy;
    }

	/**
	 * The flag file must exist before the delegate is told to stop, since after the suicide call
	 * nothing further here is guaranteed to run.
	 */
	void doRestart(boolean restartDueToError) throws Exception {
        // Restart is done in two steps:
        // 1. Create an empty restart flag file.
        // 2. Ask the agent delegate to commit suicide.
        //
        // Create flag file
        File flagFile = FileName.createRelative("agent_restart.tmp").getAbsoluteFile();
        // Opening the stream creates or truncates the file to zero length; its presence alone acts
        // as the flag.
        FileOutputStream file = new FileOutputStream(flagFile);
        file.close();

        proxy.invoke(MBeanNames.AGENT_DELEGATE, "commitSuicide", new Object[]{new Boolean(restartDueToError)}, new String[]{"boolean"});

    }
}
