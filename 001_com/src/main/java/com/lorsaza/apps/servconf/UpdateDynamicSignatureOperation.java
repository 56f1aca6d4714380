/*
 * Updates one device's protocol pack from a jar file. It checks engage compatibility and the pack
 * version, then retrieves the device's service configuration into a temporary .pqb file and, when
 * a backup directory is set, copies it there. It then imports the policy, exports it back to the
 * same temp file, and applies it over a new Engage connection. The temp file is shared by the
 * retrieve, backup, import and export steps, so their order matters. Progress text goes to Engage
 * notifications and to stderr.
 */
package com.lorsaza.apps.servconf;

import com.cisco.scabb.backend.signatures.DssManager;
import com.lorsaza.apps.common.se.DeviceOperation;
import com.lorsaza.apps.common.util.StreamCopier;
import com.lorsaza.apps.dsstool.model.DSScript;
import com.lorsaza.apps.engage.Connection;
import com.lorsaza.apps.engage.Engage;
import com.lorsaza.apps.engage.PolicyAPI;
import com.lorsaza.apps.engage.UpgradeApiUtils;
import com.lorsaza.apps.engage.common.ApplyException;
import com.lorsaza.apps.engage.common.ImportExportUtils;
import com.lorsaza.apps.engage.policy.DssImporter;
import com.lorsaza.apps.engage.policy.Policy;
import com.lorsaza.apps.engage.policy.ProtocolPackUpgradeHelper;
import com.lorsaza.apps.engage.policy.SEPolicyMediator;
import com.lorsaza.management.framework.client.SessionObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.Properties;

import org.apache.log4j.Category;

/*
 * Retrieves the service configuration from the SCE into a temporary .PQB,
 * optionally backs it up, and re-applies it using the given protocol pack jar.
 * Derived classes may hook in before the retrieve and before the apply.
 */
public class UpdateDynamicSignatureOperation extends DeviceOperation {
	private static Category logcat = Category.getInstance(UpdateDynamicSignatureOperation.class);
	
	/**
	 * Null means no backup copy is written.
	 */
	private File backupDirectory;
	/**
	 * Read by verifyPpVersion and by UpgradeApiUtils.setUpgradeDpiJarFile, so a setJarFile call
	 * takes effect only if made before those steps run.
	 */
	private File jarFile;

	public UpdateDynamicSignatureOperation(List seAddress, String username, String password, 
			int port, File backupDirectory, File jarFile, boolean forceDefaultDss, String customerId, String license) {
		super(1000, seAddress, username, password, port, 
				new ServConfExceptionHandler());

		this.jarFile = jarFile;
		this.backupDirectory = backupDirectory;
	}
	
	public final File getJarFile() {
		return jarFile;
	}
	
	public void performDeviceOperation(SessionObject se) throws Exception {
		// validate engage version compatibility
		SEPolicyMediator.validateVersionCompatibility(se);
		
		// Runs before verifyPpVersion, so a subclass can still swap the jar here and have the new
		// one checked.
		performPreRetrieveOperation(se);
		
		// Throws ApplyException on a mismatch, so nothing is retrieved, backed up or applied.
		verifyPpVersion(se);
		
		// Deleted only when the JVM exits, not at the end of this method; the same file receives
		// the retrieved policy and later the re-exported one.
		File tmp = File.createTempFile("tmp", ".pqb");
		tmp.deleteOnExit();
		logcat.info("retrieving policy");

		// retrieve
		RetrieveOperation retrieve = new RetrieveOperation(super.getDeviceAddresses(), 
				super.getUsername(), super.getPassword(), super.getPort(), tmp);
				
		retrieve.performDeviceOperation(se);
		// Example: host "sce1" and directory /bk give /bk/backupPolicy_sce1.pqb, and a later run
		// for the same host overwrites it.
		if (backupDirectory != null) {
			if (!backupDirectory.exists()) {
				backupDirectory.mkdirs();
			}
			File backupFile = new File(backupDirectory.getAbsolutePath() + File.separator
						+ "backupPolicy_" + se.getHost() + ".pqb");
			copyFileToBackUp(tmp, backupFile);
		}
		
		UpgradeApiUtils.setUpgradeDpiJarFile(jarFile);

		Policy policy = ImportExportUtils.importPolicy(tmp);
		
		notifyDone();
		logcat.info("saving policy temporarily (for consistency validation)");
		
		// Overwrites the retrieved copy. A backup, if any, was already taken from the retrieved
		// copy.
		ImportExportUtils.exportPolicy(policy, tmp);
		
		// Changes the hook makes to the policy are applied, but they are not in the temp file,
		// which was exported just before.
		performPreApplyOperation(se, policy);
		
		logcat.debug("applying service configuration to SCE");
		notify("applying service configuration to SCE ... ");
		Connection con = Engage.login(se);
		PolicyAPI.applyPolicy(con, policy, false, new Properties(), 
				20, 
				14375,
				false);

		notifyDone();
	}
	
	public final void setJarFile(File jarFile) {
		this.jarFile = jarFile;
	}
	
	public String toString() {
		return super.toString();
	}

	/**
	 * FileOutputStream truncates an existing backup file, so each run replaces the previous copy
	 * for that host.
	 */
	private void copyFileToBackUp(File pqb, File backupFile) throws IOException {
		notify("backing-up service configuration ... ");
		FileInputStream fis = new FileInputStream(pqb);
		FileOutputStream fos = new FileOutputStream(backupFile);
		StreamCopier.copy(fis, fos, true);
		notifyDone();
	}
	
	/**
	 * Returns null when the default DSS file does not exist; otherwise the parsed script.
	 */
	private DSScript loadDefaultDss() throws Exception {
		File defaultDssFile = DssImporter.getDefaultDssFile();
		if (defaultDssFile.exists()) {
			return DssManager.readScript(defaultDssFile);
		}
		return null;
	}
	
	/*
	 * Allows derived classes to modify the application logic.
	 */
	protected void performPreRetrieveOperation(SessionObject se) throws Exception {
		/* intentionally blank */
	}

	/*
	 * Allows derived classes to insert operations between import and apply.
	 */
	protected void performPreApplyOperation(SessionObject se, Policy policy) 
			throws Exception {
		/* intentionally blank */
	}

	/**
	 * Merges the device policy's current dynamic signature script with the pack's script. The
	 * merged script is written from ppDss, then imported into the policy through a temp file that
	 * is deleted afterwards.
	 */
	protected void importDssToPolicy(Policy policy, File ppDssFile) 
			throws Exception {
		DSScript currentPqbDss = DssManager.extractFromPolicy(policy);
		DSScript ppDss = DssManager.readScript(ppDssFile);

		DssManager.mergeDSScripts(currentPqbDss, ppDss);
		
		File tempFile = File.createTempFile("tmp", "dss");
		DssManager.writeScript(ppDss, tempFile);
		
		DssImporter importer = new DssImporter(policy);
		importer.importDynamicSignatureScript(tempFile, true);
		tempFile.delete();
	}

	/**
	 * Only the Engage notification is trimmed, so notifyln's line separator reaches it as an empty
	 * string but prints a real newline on stderr.
	 */
	void notify(String msg) {
		Engage.fireNotification(msg.trim(), getSessionObject().getHost());
		System.err.print(msg);
	}

	void notifyDone() {
		notifyln("done.");
	}

	void notifyln(String msg) {
		notify(msg);
		notify(System.getProperty("line.separator"));
	}
		
	/**
	 * Example message: "SPQI installation: Cannot install PP: SPQI version 3.1 is not compatible
	 * with the engage version 3.0".
	 */
	private void verifyPpVersion(SessionObject rpcSession) throws Exception {
		boolean update = ProtocolPackUpgradeHelper.verifyPpVersion(rpcSession, jarFile);
		if (!update) {
			String upgradeVersion = ProtocolPackUpgradeHelper.getUpgradeVersion(jarFile);
			String sliVersion = ProtocolPackUpgradeHelper.getSliVersion(rpcSession);
			throw new ApplyException("SPQI installation: Cannot install PP: SPQI version " + upgradeVersion
					+ " is not compatible with the engage version " + sliVersion);
		}
	}

}
