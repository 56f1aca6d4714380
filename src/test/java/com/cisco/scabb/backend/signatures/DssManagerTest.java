package com.cisco.scabb.backend.signatures;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.velocity.app.Velocity;
import org.apache.velocity.runtime.RuntimeConstants;
import org.apache.velocity.runtime.log.NullLogChute;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import com.lorsaza.apps.dsstool.model.DSScript;
import com.lorsaza.apps.dsstool.model.Id;
import com.lorsaza.apps.dsstool.model.Name;
import com.lorsaza.apps.dsstool.model.Protocol;
import com.lorsaza.apps.dsstool.model.Signature;
import com.lorsaza.apps.dsstool.model.SignatureFactory;
import com.lorsaza.apps.dsstool.model.SignatureType;
import com.lorsaza.apps.dsstool.model.StringMatchBasedSignature;
import com.lorsaza.apps.engage.PolicyAPI;
import com.lorsaza.apps.engage.common.ImportExportException;
import com.lorsaza.apps.engage.policy.DssImporter;
import com.lorsaza.apps.engage.policy.DynamicSignaturesScript;
import com.lorsaza.apps.engage.policy.Policy;

public class DssManagerTest {

	private File dir;

	@BeforeClass
	public static void noVelocityLogFile() {
		// Velocity's log goes nowhere, so the tests leave no velocity.log in the working
		// directory.
		Velocity.setProperty(RuntimeConstants.RUNTIME_LOG_LOGSYSTEM_CLASS, NullLogChute.class.getName());
	}

	@Before
	public void createDir() throws Exception {
		dir = Files.createTempDirectory("dss").toFile();
	}

	@After
	public void deleteDir() {
		// Only one level is deleted, so a test must leave no subdirectory in dir.
		for (File f : dir.listFiles())
			f.delete();
		dir.delete();
	}

	private static DSScript script(String protocolName, int protocolId, String string) {
		DSScript script = new DSScript(new Name("Pack"), new Id(0));
		script.setAppVersion("5.1");
		Protocol p = new Protocol(new Name(protocolName), new Id(protocolId));
		script.getProtocols().add(p);
		StringMatchBasedSignature s = (StringMatchBasedSignature) SignatureFactory.newInstance(
				SignatureType.STRING_MATCH_TYPE, new Id(Signature.MIN_SIGNATURE_ID + protocolId), new Name(protocolName + " sig"));
		s.getByteArrayCond().setString(string.toCharArray());
		p.addSignature(s);
		return script;
	}

	/** A protocol pack's DSS is merged with the protocols of another script, written with its properties and read back; the policy is backed up per device. */
	@Test
	public void dssIsMergedWrittenAndThePolicyBackedUp() throws Exception {
		DSScript current = script("MyP2P", 1, "HELO");
		DSScript pack = script("OtherP2P", 2, "EHLO");
		DssManager.mergeDSScripts(current, pack);
		// A second merge adds no duplicates, and a null first script leaves pack unchanged. Pack
		// then holds its own protocol first, followed by the merged one.
		DssManager.mergeDSScripts(current, pack);
		DssManager.mergeDSScripts(null, pack);

		File file = new File(dir, "pack.dss");
		DssManager.writeScript(pack, file);
		DSScript back = DssManager.readScript(file);
		List protocols = back.getProtocols().getProtocols();
		assertEquals(protocols.toString(), 2, protocols.size());
		assertEquals(new Name("OtherP2P"), ((Protocol) protocols.get(0)).getName());
		assertEquals(new Name("MyP2P"), ((Protocol) protocols.get(1)).getName());
		// The written file carries the script's properties as "#!" lines: the app version, each
		// protocol's name by id, and its signature ids.
		String text = new String(Files.readAllBytes(file.toPath()), "ISO-8859-1");
		assertTrue(text, text.contains("#!App.version=5.1"));
		assertTrue(text, text.contains("#!protocol.2.name=OtherP2P"));
		assertTrue(text, text.contains("#!protocol.1.sigids=" + (Signature.MIN_SIGNATURE_ID + 1)));

		DynamicSignaturesScript forPolicy = new DynamicSignaturesScript(file);
		assertEquals("5.1", forPolicy.getCreatedForAppVer());
		assertTrue(DssImporter.isDssEngageCompatible(forPolicy));
		List classProtocols = forPolicy.getProtocols();
		assertEquals(2, classProtocols.size());
		// The order of the policy's protocols is not fixed, so the one with index 2 is picked by
		// its index.
		com.cisco.scasbb.backend.classification.Protocol other = (com.cisco.scasbb.backend.classification.Protocol) classProtocols.get(
				((com.cisco.scasbb.backend.classification.Protocol) classProtocols.get(0)).getIndex() == 2 ? 0 : 1);
		assertEquals("OtherP2P", other.getName());
		assertEquals(1, forPolicy.getSignatures().size() / 2);

		File stripped = new File(DssManager.removeScriptAttachmentFromDss(file.getPath()));
		assertTrue(stripped.getName().endsWith("_noattachment.dss"));
		assertEquals(2, DssManager.readScript(stripped).getProtocols().getProtocols().size());
		stripped.delete();

		Policy policy = PolicyAPI.loadDefaultPolicy();
		// The default policy holds no DSS, so nothing is extracted from it.
		assertNull(DssManager.extractFromPolicy(policy));
		DssManager.backupPolicy(policy, dir, "10.0.0.1");
		File backup = DssManager.getPolicyBackupFile(dir, "10.0.0.1");
		// The backup file name is built from the device address: backupPolicy_<address>.pqb.
		assertEquals("backupPolicy_10.0.0.1.pqb", backup.getName());
		assertTrue(PolicyAPI.loadPolicy(backup).getDynamicSignatureScript().isEmpty());
	}

	/** A protocol pack's DSS is imported into a policy: its protocol joins the policy's classification, the policy keeps the script and validates. */
	@Test
	public void dssIsImportedIntoAPolicy() throws Exception {
		File file = new File(dir, "pack.dss");
		DssManager.writeScript(script("OtherP2P", 2, "EHLO"), file);
		Policy policy = PolicyAPI.loadDefaultPolicy();
		DssManager.importDssToPolicy(policy, file);

		assertFalse(policy.getDynamicSignatureScript().isEmpty());
		assertEquals(new Name("OtherP2P"), ((Protocol) DssManager.extractFromPolicy(policy).getProtocols().getProtocols().get(0)).getName());
		com.cisco.scasbb.backend.classification.Protocol imported = null;
		for (Object o : policy.getClassificationCfg().getProtocolList().getProtocols())
			if ("OtherP2P".equals(((com.cisco.scasbb.backend.classification.Protocol) o).getName()))
				imported = (com.cisco.scasbb.backend.classification.Protocol) o;
		assertTrue(imported != null);
		assertTrue(org.eclipse.emf.ecore.util.Diagnostician.INSTANCE.validate(policy.getClassificationCfg()).getSeverity()
				!= org.eclipse.emf.common.util.Diagnostic.ERROR);
	}

	/** A protocol pack file is a JAR, or an SPQI archive that must hold both an SLI and a JAR. */
	@Test
	public void protocolPackFileNeedsSliAndJar() throws Exception {
		File spqi = zip("pp.spqi", new String[] { "engage.sli", "upgrade.jar" });
		ProtocolPackFile pp = ProtocolPackFile.extractAndValidatePpFile(spqi.getPath());
		assertEquals("engage.sli", pp.getSli().getName());
		assertEquals("upgrade.jar", pp.getJar().getName());
		assertTrue(pp.getJar().exists());
		pp.getSli().delete();
		pp.getJar().delete();
		// Extraction puts the JAR in a directory of its own. That directory can be deleted only
		// once the files in it are gone.
		pp.getJar().getParentFile().delete();

		// This path does not exist, yet it is accepted by its extension alone, which is matched
		// regardless of case. It comes without an SLI.
		pp = ProtocolPackFile.extractAndValidatePpFile(new File(dir, "upgrade.JAR").getPath());
		assertNull(pp.getSli());

		File noJar = zip("nojar.spqi", new String[] { "engage.sli" });
		try {
			ProtocolPackFile.extractAndValidatePpFile(noJar.getPath());
			fail("SPQI without a JAR");
		} catch (ImportExportException expected) {
			assertTrue(expected.getMessage(), expected.getMessage().contains("internal JAR is missing"));
		}
		try {
			// pp.zip does not exist either, and it is refused by its file type.
			ProtocolPackFile.extractAndValidatePpFile(new File(dir, "pp.zip").getPath());
			fail("zip is no protocol pack");
		} catch (ImportExportException expected) {
			assertTrue(expected.getMessage(), expected.getMessage().startsWith("Invalid file type"));
		}
	}

	private File zip(String name, String[] entries) throws Exception {
		File f = new File(dir, name);
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(f));
		for (int i = 0; i < entries.length; i++) {
			out.putNextEntry(new ZipEntry(entries[i]));
			out.write(("content of " + entries[i]).getBytes("ISO-8859-1"));
			out.closeEntry();
		}
		out.close();
		return f;
	}
}
