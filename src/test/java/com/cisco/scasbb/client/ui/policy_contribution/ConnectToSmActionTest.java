package com.cisco.scasbb.client.ui.policy_contribution;

import static org.junit.Assert.assertTrue;

import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.swt.widgets.Text;
import org.junit.Before;
import org.junit.Test;

/**
 * Connecting to the SM from ConnectToSmAction, as the Network Navigator's view action runs it: the only SM device
 * of the sites is taken without asking, its password asked on the screen, and the job logs in to the running SM
 * agent (the console's Connection reaches the SM on its default RPC port only).
 */
public class ConnectToSmActionTest {

	@Before
	public void startDevices() throws Exception {
		Devices.start(true);
	}

	@Test
	public void logsInToTheOnlySmOfTheSites() throws Exception {
		Devices.addSmSite();

		Ui.onShell(Messages.getString("ManageSubscribersAction.INFO_MSG_CONNECTING_TO_THE_SM"), shell -> {
			Ui.find(shell, Text.class).get(0).setText(Devices.SM_PASSWORD);
			Ui.press(shell, "Finish");
		});
		Ui.Jobs jobs = new Ui.Jobs(Messages.getString("ManageSubscribersAction.INFO_MSG_CONNECT_TO"));
		new ConnectToSmAction().run(null);

		List<IStatus> results = jobs.await(1);
		assertTrue(results.get(0).toString(), results.get(0).isOK());
	}
}
