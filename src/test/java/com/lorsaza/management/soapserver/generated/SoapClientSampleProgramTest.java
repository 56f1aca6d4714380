package com.lorsaza.management.soapserver.generated;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lorsaza.management.clu.RunningSm;
import com.lorsaza.management.smm.SubscriberManagerApi;

import java.io.File;
import java.net.ServerSocket;

import org.junit.After;
import org.junit.Assume;
import org.junit.Test;

/**
 * SoapClientSampleProgram against the SM's SOAP server: the SOAP LEG (LEG:name=SoapLeg) starts the
 * Axis server on port 8091 (the port the sample program calls; the test is skipped when another
 * program holds it) and deploys the updateSubscriber service (soapserver/deploy.wsdd), whose calls
 * update the subscriber in the SM and log it out.
 */
public class SoapClientSampleProgramTest {

	private RunningSm sm;

	@After
	public void stop() throws Exception {
		if (sm != null)
			sm.stop();
	}

	@Test
	public void sampleProgramUpdatesAndLogsOutItsSubscriber() throws Exception {
		try (ServerSocket s = new ServerSocket(8091)) {
		} catch (Exception taken) {
			Assume.assumeTrue("port 8091 is taken", false);
		}
		sm = new RunningSm("");
		sm.write("config/soap_leg.cfg", "[SOAP-LEG]\nstart = true\nserver_url = http://127.0.0.1:" + RunningSm.freePort()
				+ "/axis/services/QueryServiceSoap\nstart_soap_server = true\nstart_soapserver_in_port = 8091\n"
				+ "supported_pull_type = introduced\n\n[Query]\nclass = com.lanravo.soap.cisco.CiscoQueryPerformerImpl\n");
		sm.start();
		assertTrue(sm.clu("p3soap", "--show")[1].contains("StartSoapServer: true"));

		String[] r = RunningSm.run(new File(System.getProperty("java.io.tmpdir")),
				"com.lorsaza.management.soapserver.generated.SoapClientSampleProgram");
		assertEquals(r[1], "0", r[0]);
		assertTrue(r[1], r[1].trim().endsWith("done"));
		SubscriberManagerApi api = sm.subscribers();
		assertEquals("124", api.getProperty("s1234", "packageId"));
		String shown = sm.clu("p3subs", "--show", "-s", "s1234")[1];
		assertTrue(shown, shown.contains("packageId=124") && !shown.contains("Mappings"));
	}
}
