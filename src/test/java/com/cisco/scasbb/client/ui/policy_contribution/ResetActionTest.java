package com.cisco.scasbb.client.ui.policy_contribution;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cisco.scasbb.client.ui.netnav.site_xml.CMDevice;
import com.cisco.scasbb.client.ui.netnav.site_xml.Site_xmlFactory;
import com.cisco.scasbb.client.ui.netnav.site_xml.util.IPRange;
import com.lorsaza.management.api.LoginApiFactory;
import com.lorsaza.management.framework.agent.AgentProcess;
import com.lorsaza.management.framework.client.SessionObject;
import com.lorsaza.management.framework.rpc.RPCMBean;

import java.io.File;
import java.util.List;

import javax.management.ObjectName;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Text;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Resetting a CM from ResetAction, as its menu runs it: the password asked on the screen, the job resets the CM's
 * collector (as the agent's RPC user). The CM is the stand-in (standin.cm.StartCM with its Collector).
 */
public class ResetActionTest {
	private static final String CM_ADDRESS = "127.0.0.4";

	private static AgentProcess cm;
	private static int cmPort;

	@BeforeClass
	public static void startDevices() throws Exception {
		cm = new AgentProcess();
		File root = cm.root("pc");
		cmPort = AgentProcess.freePort();
		// The agent's configured port is replaced with a free one, and that port is used for both
		// start and login.
		AgentProcess.edit(new File(root, "config/p3sm.cfg"), "port=14374", "port=" + cmPort);
		// The RPC entry is kept and the Collector is registered after it as MBean3. The test later
		// reads its Resets attribute under CM:name=Collector.
		AgentProcess.edit(new File(root, "mbeancfg.txt"), "MBean2.regName=Interfaces:name=RPC",
				"MBean2.regName=Interfaces:name=RPC\nMBean3.class=standin.cm.Collector\nMBean3.regName=CM:name=Collector");
		cm.start(cmPort, "-Dcom.lorsaza.filemanager.defaultPath=" + root + File.separator,
				"-Dcom.lorsaza.filemanager.codePath=" + root + File.separator, "standin.cm.StartCM");
		Devices.setRpcPort(CM_ADDRESS, cmPort);
		Devices.start();
	}

	@AfterClass
	public static void stopCm() throws Exception {
		cm.cleanUp();
	}

	@Test
	public void resetsTheCollectorOfTheCm() throws Exception {
		CMDevice device = Site_xmlFactory.eINSTANCE.createCMDevice();
		device.setName("cm");
		device.setAddress(IPRange.createIPRange(CM_ADDRESS));
		// The agent's RPC user, answered below with its default password.
		device.setUserName(RPCMBean.CLU_USER);
		Ui.onShell("Reset CM", shell -> {
			Ui.find(shell, Text.class).get(0).setText(RPCMBean.CLU_USER_DEFAULT_PWD);
			Ui.press(shell, "Finish");
		});
		// The prefix is matched against the job's name exactly as written.
		Ui.Jobs jobs = new Ui.Jobs("Reseting");
		ResetAction action = new ResetAction();
		// An anonymous Action takes the menu item's place, so the test can see whether the
		// selection enables it.
		Action menuItem = new Action() {
		};
		action.selectionChanged(menuItem, new StructuredSelection(device));
		assertTrue(menuItem.isEnabled());
		action.runWithEvent(menuItem, null);

		List<IStatus> results = jobs.await(1);
		assertTrue(results.get(0).toString(), results.get(0).isOK());
		SessionObject session = LoginApiFactory.createLoginApi().loginRpc("test", "localhost", cmPort);
		try {
			// Exactly one reset is expected since the agent started, so no other test may reset
			// this CM.
			assertEquals(1, session.getAttribute(new ObjectName("CM:name=Collector"), "Resets"));
		} finally {
			session.logout();
		}
	}
}
