/*
 * Checks that the first load of a temporary configuration file holding one IPDR policy section
 * gives back that section's policy property name as the sole policy name.
 */
package com.lorsaza.management.leg.ipdr;

import static org.junit.Assert.assertArrayEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;

public class DefaultIPDRPkgAssociationTest {

	/** The first load of a file with a policy section loads the policy. */
	@Test
	public void firstLoadLoadsThePolicies() throws Exception {
		File cfg = File.createTempFile("ipdr", ".cfg");
		try {
			Files.write(cfg.toPath(), "[IPDR.Policy.packages]\npolicy_property_name = packageId\n".getBytes(StandardCharsets.UTF_8));
			DefaultIPDRPkgAssociation association = new DefaultIPDRPkgAssociation();
			association.init(cfg.getPath(), false, false);
			assertArrayEquals(new String[] { "packageId" }, association.getPolicyNames());
		} finally {
			// Runs even when init or the assertion throws, so the temporary file is removed either
			// way.
			cfg.delete();
		}
	}
}
