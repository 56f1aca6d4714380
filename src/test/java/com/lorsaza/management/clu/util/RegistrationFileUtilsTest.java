/*
 * Saves an agent connection setting through RegistrationFileUtils into a temporary directory, then
 * loads the file with a fresh instance and checks that the stored value comes back unchanged. The
 * directory is chosen through the system property com.lorsaza.filemanager.defaultPath, which the
 * test sets for its run.
 */
package com.lorsaza.management.clu.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;

import org.junit.Test;

public class RegistrationFileUtilsTest {

	/** A connection value saved to the registration file reads back as it was given. */
	@Test
	public void savedConnectionInfoReadsBackUnchanged() throws Exception {
		File dir = Files.createTempDirectory("regfile").toFile();
		String old = System.getProperty("com.lorsaza.filemanager.defaultPath");
		System.setProperty("com.lorsaza.filemanager.defaultPath", dir.getPath());
		try {
			RegistrationFileUtils regFile = new RegistrationFileUtils();
			regFile.loadFile();
			// The protocol is set before the connection info is stored under the same agent and
			// protocol.
			regFile.setAgentConnectionProtocol("SM", "RMI");
			HashMap info = new HashMap();
			info.put("password", "Se3ret");
			assertTrue(regFile.setAgentConnectionInfo("SM", "RMI", info));
			assertTrue(regFile.saveFile());

			RegistrationFileUtils read = new RegistrationFileUtils();
			assertTrue(read.loadFile());
			assertEquals("Se3ret", read.getAgentConnectionInfo("SM").get("password"));
		} finally {
			// The previous property value is put back, or the property is cleared if there was
			// none, so later tests see the setting as it was before.
			if (old == null)
				System.clearProperty("com.lorsaza.filemanager.defaultPath");
			else
				System.setProperty("com.lorsaza.filemanager.defaultPath", old);
			// The file's name is taken from myRegFileName of a fresh instance, and the file is
			// deleted before its directory.
			new File(dir, new RegistrationFileUtils().myRegFileName).delete();
			dir.delete();
		}
	}
}
