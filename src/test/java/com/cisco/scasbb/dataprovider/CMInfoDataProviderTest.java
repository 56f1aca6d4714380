package com.cisco.scasbb.dataprovider;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.OutputStream;
import java.net.Socket;
import java.util.Iterator;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.cisco.scasbb.property_model.Property;
import com.lorsaza.management.api.LoginApiFactory;
import com.lorsaza.management.framework.agent.AgentProcess;
import com.lorsaza.management.framework.client.SessionObject;

public class CMInfoDataProviderTest {

	private AgentProcess cm;

	@Before
	public void makeAgent() throws Exception {
		cm = new AgentProcess();
	}

	@After
	public void cleanUp() throws Exception {
		cm.cleanUp();
	}

	/** The CM data provider reads the version, the adapters and the RDR rate of the CM (the stand-in) that took RDRs. */
	@Test
	public void readsTheVersionAdaptersAndRdrRateOfTheCm() throws Exception {
		int port = AgentProcess.freePort();
		int rdrPort = AgentProcess.freePort();
		File root = cm.root("pc");
		AgentProcess.edit(new File(root, "config/p3sm.cfg"), "port=14374", "port=" + port);
		AgentProcess.edit(new File(root, "mbeancfg.txt"), "MBean2.regName=Interfaces:name=RPC",
				"MBean2.regName=Interfaces:name=RPC\nMBean3.class=standin.cm.Collector\nMBean3.regName=CM:name=Collector\n"
						+ "MBean4.class=standin.cm.Categorizer\nMBean4.regName=CM:name=Categorizer\n"
						+ "MBean5.class=standin.cm.AdaptersManager\nMBean5.regName=CM:name=AdaptersManagerMBean");
		cm.start(port, "-Dcom.lorsaza.filemanager.defaultPath=" + root + File.separator,
				"-Dcom.lorsaza.filemanager.codePath=" + root + File.separator, "-Dstandin.cm.rdr.port=" + rdrPort,
				"-Dstandin.cm.adapters=com.cm.adapter.JDBCAdapter,com.cm.adapter.CSVAdapter", "standin.cm.StartCM");

		// an SCE sends 10 RDRs: PPC byte, 4 decimal digits of the length, then source/destination IP and port,
		// flow context id, tag, number of fields (none)
		byte[] rdr = new byte[20];
		System.arraycopy("\u00010015".getBytes("ISO-8859-1"), 0, rdr, 0, 5);
		rdr[15] = (byte) 0xF0;
		rdr[16] = (byte) 0xF0;
		rdr[17] = (byte) 0xF0;
		Socket sce = new Socket("127.0.0.1", rdrPort);
		OutputStream out = sce.getOutputStream();
		for (int i = 0; i < 10; i++) {
			out.write(rdr);
		}
		out.flush();
		Thread.sleep(1500);
		sce.close();

		SessionObject session = LoginApiFactory.createLoginApi().loginRpc("test", "127.0.0.1", port);
		CMInfoDataProvider provider = new CMInfoDataProvider("127.0.0.1", session, "admin", "admin");
		provider.fillData();
		StringBuilder shown = new StringBuilder();
		for (Iterator it = com.cisco.scasbb.property_model.Category.getAllChildren(provider.getDataModel()).iterator(); it.hasNext();) {
			Property p = (Property) it.next();
			shown.append(p.getName()).append('=').append(p.getValue()).append('\n');
		}
		// 10 RDRs within the last 5 full seconds
		assertEquals(cm.output(), "Adapters=JDBCAdapter, CSVAdapter\nRDR Rate=2.0\nVersions=CM stand-in 1.0\n", shown.toString());
	}
}
