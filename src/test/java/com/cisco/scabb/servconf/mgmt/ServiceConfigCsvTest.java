package com.cisco.scabb.servconf.mgmt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

import com.lorsaza.apps.engage.policy.Service;

public class ServiceConfigCsvTest {

	/** A service configuration's services are exported as CSV and imported into another configuration. */
	@Test
	public void servicesGoOutAndComeBackAsCsv() throws Exception {
		ServiceConfig config = ServiceConfigApi.importDefaultServConf();
		Service browsing = new Service(config.policy);
		browsing.setName("Browsing");
		config.getServiceList().add(browsing);
		// The numeric id 7 is set through the service list. The exported row carries it, and
		// importing restores it into a fresh default configuration.
		config.getServiceList().setServiceIndex("Browsing", 7);

		File csv = File.createTempFile("services", ".csv");
		try {
			ImportExportApi.exportServices(config, csv);
			// Read as ISO-8859-1 with LF line ends, the form the assertions expect from the
			// export.
			String text = new String(Files.readAllBytes(csv.toPath()), "ISO-8859-1");
			assertTrue(text, text.startsWith("#Table: services\n#Version: Version 5.1\n"));
			assertTrue(text, text.contains("\nName,NumericId,Description,SampleRate,ParentName,"));
			assertTrue(text, text.contains("\nBrowsing,7,,10,Default Service,"));

			ServiceConfig other = ServiceConfigApi.importDefaultServConf();
			ImportExportApi.importServices(other, csv);
			assertEquals(7, other.getServiceList().getService("Browsing").getNumericId());
		} finally {
			// The temp file is removed even when an assertion fails.
			csv.delete();
		}
	}
}
