/*
 * Installs a protocol pack on a device. It logs in, checks version compatibility, fetches the
 * policy and optionally backs it up. It then merges the pack's dynamic signature script into the
 * local default script, merges that into the policy, optionally copies and swaps in a new SLI, and
 * applies the policy. Script merges add a source protocol to the target only when the target does
 * not already contain it, and scripts are read and written through temporary files. SLI
 * replacement depends on assignSliInSce first backing up tunnel and port configuration, because
 * the non-hitless path of replaceSli restores that backup.
 */
package com.cisco.scabb.backend.signatures;

import com.lorsaza.apps.dsstool.model.DSScript;
import com.lorsaza.apps.dsstool.model.ModelValidator;
import com.lorsaza.apps.dsstool.model.Protocol;
import com.lorsaza.apps.dsstool.model.ProtocolCollection;
import com.lorsaza.apps.dsstool.model.StringUtils;
import com.lorsaza.apps.dsstool.model.VersionInfo;
import com.lorsaza.apps.dsstool.script.ScriptReader;
import com.lorsaza.apps.dsstool.script.ScriptWriter;
import com.lorsaza.apps.engage.Connection;
import com.lorsaza.apps.engage.Engage;
import com.lorsaza.apps.engage.PolicyAPI;
import com.lorsaza.apps.engage.common.CipherUtil;
import com.lorsaza.apps.engage.common.ImportExportException;
import com.lorsaza.apps.engage.common.ImportExportUtils;
import com.lorsaza.apps.engage.management.Utilities;
import com.lorsaza.apps.engage.policy.CLIScript;
import com.lorsaza.apps.engage.policy.DssImporter;
import com.lorsaza.apps.engage.policy.DynamicSignaturesScript;
import com.lorsaza.apps.engage.policy.Policy;
import com.lorsaza.apps.engage.policy.SEPolicyMediator;
import com.lorsaza.apps.engage.policy.SePlatformData;
import com.lorsaza.management.api.SEApiFactory;
import com.lorsaza.management.common.InvocationHelper;
import com.lorsaza.management.common.MBeanNames;
import com.lorsaza.management.common.WrapperException;
import com.lorsaza.management.framework.client.SessionObject;
import com.lorsaza.management.framework.functionality.Arguments;
import com.lorsaza.management.framework.rpc.RpcErrorException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import javax.management.MBeanException;

import org.apache.log4j.Category;

public final class DssManager {
	
	/**
	 * Key looked up in the result of TASKS_getReplaceSupportCfg; isHitlessUpgradeEnabled treats
	 * its absence as disabled.
	 */
	public static final String IS_HITLESS_UPGRADE_ENABLED_KEY = "enable";

	private static final int FILE_READ_BLOCK_SIZE = 1024;

	/**
	 * Remote SLI file names longer than this are cut to their last 12 characters.
	 */
	private static final int MAX_SCE_FILENAME_LENGTH = 12;

	private DssManager() {
	}

	private static Category logcat = Category.getInstance(DssManager.class);

	/**
	 * Requires the device to already have an assigned application and throws FileNotFoundException
	 * when the reported appName is null or empty. The backup is taken before the copy so that
	 * replaceSli can restore it if it has to unassign and reassign.
	 */
	public static void assignSliInSce(String taskName, Connection con, File sliFile) throws WrapperException,
			IOException {

		SessionObject se = con.getSessionObject();

		Arguments args = InvocationHelper.createArgumentsFromResult(SEApiFactory.createSEApi(se).getAssignedApplication());
		String sli = args.getAsString("appName");
		if (sli == null || sli.length() == 0)
			throw new FileNotFoundException("SE has no application");

		// backup tunnel and port configuration
		SEApiFactory.createSEApi(se).backupCurrentSliConfiguration(
				"tmptun",
				"tmpprt", true);

		String prefix = "";
		String seip = se.getHost();
		Engage.fireNotification(prefix + "Copying SLI file to SCE ...", seip);
		String newSli = sliFile.getName().toLowerCase();
		// Lowercases the name and puts an underscore before each dot; e.g. "protocolpack.sli"
		// becomes "protocolpack_.sli" (17 chars), which is then cut to "colpack_.sli".
		newSli = StringUtils.replace(newSli, ".", "_.");
		if (newSli.length() > MAX_SCE_FILENAME_LENGTH)
			newSli = newSli.substring(newSli.length() - MAX_SCE_FILENAME_LENGTH);
		// When the running application's name starts with the new name, the first character is
		// dropped so the copied file gets a different name; e.g. "engage_.sli" becomes
		// "ngage_.sli".
		if (sli.toLowerCase().indexOf(newSli) == 0)
			newSli = newSli.substring(1);

		// copySliToSe reports failure only as false, so it is turned into an exception here to
		// stop before the swap.
		if (!copySliToSe(se, newSli, sliFile))
			throw new RuntimeException("Failed to copy SLI file to SCE");

		replaceSli(taskName, se, newSli);
	}

	/**
	 * A path that is not an existing directory, including one that does not exist yet, is used
	 * directly as the backup file. A directory gets a file name derived from the device IP.
	 */
	public static void backupPolicy(Policy policy, File backupDirectory, String seIp)
			throws ImportExportException, FileNotFoundException {
		File backupFile = null;
		
		if (backupDirectory.isDirectory()) {
			backupFile = getPolicyBackupFile(backupDirectory, seIp);
		} else {
			backupFile = backupDirectory;
		}
				
		ImportExportUtils.exportPolicy(policy, backupFile);
	}

	/**
	 * Copies the SLI to the user directory on the SCE.
	 */
	public static boolean copySliToSe(SessionObject seSessionObject, String remoteFileName, File sliFile) {
		// Every exception is logged and turned into false. The remote path is the user directory
		// concatenated with the file name with no separator added.
		try {
			logcat.info("SLI exists = " + sliFile.exists() + " ; absolute path = " + sliFile.getAbsolutePath()
					+ " ; remote filename = " + remoteFileName);
			Utilities.copyLocalToDeviceRMI(seSessionObject, sliFile.getAbsolutePath(), SePlatformData
					.fetchUserDir(seSessionObject)
					+ remoteFileName);
			return true;
		} catch (Exception e) {
			logcat.error("Failed to put file in SE", e);
			return false;
		}

	}

	/**
	 * Returns null when the policy holds no script; the reader is closed even when reading fails.
	 */
	public static DSScript extractFromPolicy(Policy policy) throws Exception {
		DynamicSignaturesScript dynamicSignatureScript = policy.getDynamicSignatureScript();
		if (dynamicSignatureScript.isEmpty()) {
			return null;
		} else {
			ScriptReader reader = null;
			try {
				CLIScript scriptFile = dynamicSignatureScript.getScriptFile();
				reader = new ScriptReader(scriptFile.getContents());
				return reader.read();
			} finally {
				if (reader != null) {
					reader.close();
				}
			}
		}
	}

	public static File getPolicyBackupFile(File backuDirectory, String seIp) {
		return new File(backuDirectory.getAbsolutePath() + File.separator + "backupPolicy_" + seIp + ".pqb");
	}

	/**
	 * Despite the name, this returns the flattened stub signatures of every protocol, or an empty
	 * list when the policy has no script.
	 */
	public static List getStubDssProtocolFromPolicy(Policy policy) throws Exception {
		DSScript dssExtractedFromPolicy = DssManager.extractFromPolicy(policy);
		List stubProtocols = getStubProtocolSignatureList(dssExtractedFromPolicy);
		return stubProtocols;
	}

	/**
	 * Keeps only protocols whose isStub is true, in script order; a null script yields an empty
	 * list.
	 */
	public static List getStubProtocolList(DSScript dssExtractedFromPolicy) {
		if (dssExtractedFromPolicy == null) {
			return new ArrayList();
		}

		List protocolList = dssExtractedFromPolicy.getProtocols().getProtocols();
		ArrayList stubProtocols = new ArrayList();
		for (Iterator iter = protocolList.iterator(); iter.hasNext();) {
			Protocol protocol = (Protocol) iter.next();
			if (protocol.isStub()) {
				stubProtocols.add(protocol);
			}
		}
		return stubProtocols;
	}

	/**
	 * Concatenates getStubSignatures of every protocol, stub or not, into one list; a null script
	 * yields an empty list.
	 */
	public static List getStubProtocolSignatureList(DSScript dssExtractedFromPolicy) {
		if (dssExtractedFromPolicy == null) {
			return new ArrayList();
		}

		List protocolList = dssExtractedFromPolicy.getProtocols().getProtocols();
		if (logcat.isDebugEnabled()) {
			logcat.debug("extract protocols signatures from DSS " + protocolList);
		}

		ArrayList signatureProtocols = new ArrayList();
		for (Iterator iter = protocolList.iterator(); iter.hasNext();) {
			Protocol protocol = (Protocol) iter.next();
			signatureProtocols.addAll(protocol.getStubSignatures());
		}
		if (logcat.isDebugEnabled()) {
			logcat.debug("extract stub signatures from DSS " + signatureProtocols);
		}
		return signatureProtocols;
	}

	/**
	 * Asks the device to switch to the SLI at the given full path through TASKS_replaceCfg with a
	 * second argument of 0; any failure is logged and wrapped.
	 */
	public static void hitlessUpgradeReplaceSli(SessionObject se, String newSli) throws WrapperException {
		try {
			Object[] argsin = { newSli, 0 };
			String[] signature = { String.class.getName(), int.class.getName() };
			se.invoke(MBeanNames.FUNCTIONALITY, "TASKS_replaceCfg", argsin, signature);
		} catch (Exception e) {
			logcat.error(e);
			throw new WrapperException(e);
		}
	}

	/**
	 * Does nothing when the default script file does not exist.
	 */
	public static void importDefaultDssToPolicyIfExist(Policy policy) throws Exception {
		File defaultDssFile = DssImporter.getDefaultDssFile();
		if (defaultDssFile.exists()) {
			importDssToPolicy(policy, defaultDssFile);
		}
	}

	/**
	 * The policy's current protocols are added to the file's script only where the file lacks
	 * them, so protocols from the file take precedence. The merged script goes through a temporary
	 * file because the importer takes a file.
	 */
	public static void importDssToPolicy(Policy policy, File ppDssFile) throws Exception {
		DSScript currentPqbDss = extractFromPolicy(policy);
		DSScript ppDss = readScript(ppDssFile);
		mergeDSScripts(currentPqbDss, ppDss);
		File tempFile = File.createTempFile("tmp", ".dss");
		writeScript(ppDss, tempFile);
		DssImporter importer = new DssImporter(policy);
		importer.importDynamicSignatureScript(tempFile, true);
		tempFile.delete();
	}

	/**
	 * The connection is opened first and released in the finally block. Steps run in a fixed
	 * order: validate, retrieve, back up, merge scripts, replace the SLI, apply. A failure at any
	 * step leaves later steps undone.
	 */
	public static void installUnzippedProtocolPack(String sceLogicalName, String sceIpAddress, String username,
			String password, File dssFile, File sliFile, File pqbBackupDirectory) throws Exception {
		Connection con = null;
		try {
			con = Engage.login(sceIpAddress, username, password, (byte) 0);

			String prefix = "";
			Engage.fireNotification(prefix + "Validating version compatibility ...", sceIpAddress);
			SEPolicyMediator.validateVersionCompatibility(con.getSessionObject());
			Engage.fireNotification(prefix + "Retrieving Service Configuration ...", sceIpAddress);
			Policy policy = PolicyAPI.retrievePolicy(con);

			if (pqbBackupDirectory != null) {
				backupPolicy(policy, pqbBackupDirectory, sceIpAddress);
			}

			Engage.fireNotification(prefix + "Importing new signatures into Service Configuration ...", sceIpAddress);
			// merge the protocol pack DSS into the default DSS
			propagateDefaultDss(dssFile);
			
			importDssToPolicy(policy, DssImporter.getDefaultDssFile());
			// define if perform SLI replace
			if (sliFile != null) {
				Engage.fireNotification(prefix + "Preparing new SLI ...", sceIpAddress);
				String deviceName = sceLogicalName == null ? sceIpAddress
						: ("'" + sceLogicalName + "' [" + sceIpAddress + ']');
				String taskName = "PP Installation on " + deviceName;
				assignSliInSce(taskName, con, sliFile);
			}
			Engage.fireNotification(prefix + "Applying upgraded Service Configuration to SCE ...", sceIpAddress);
			Properties properties = new Properties();
			// The policy is applied with this property set to "true".
			properties.setProperty("apply.pp.upgrade", "true");
			PolicyAPI.applyPolicy(con, policy, properties);
			Engage.fireNotification(prefix + "Protocol pack installation completed successfully", sceIpAddress);
		} finally {
			// Logs out even when a step failed, as long as login succeeded.
			if (con != null) {
				Engage.logout(con);
			}
		}
	}

	/**
	 * Queries the replace-support configuration through TASKS_getReplaceSupportCfg with argument 0
	 * and returns false when the result lacks the enable key. Any failure is wrapped.
	 */
	public static boolean isHitlessUpgradeEnabled(SessionObject se) throws WrapperException {
		try {
			Object[] argsin = { 0 };
			String[] signature = { int.class.getName() };
			Object rslt = se.invoke(MBeanNames.FUNCTIONALITY, "TASKS_getReplaceSupportCfg", argsin, signature);
			Arguments args = new Arguments((Object[]) rslt);
			if (!args.containsKey(IS_HITLESS_UPGRADE_ENABLED_KEY))
				return false;
			boolean enabled = args.getAsBoolean(IS_HITLESS_UPGRADE_ENABLED_KEY);
			logcat.info("isHitlessUpgradeEnabled=" + enabled);
			return enabled;
		} catch (Exception e) {
			throw new WrapperException(e);
		}
	}

	/**
	 * Returns false when the result lacks "canReplace". When an MBeanException wraps an
	 * RpcErrorException with more than two additional data items and a non-null second item, that
	 * item's text becomes the error message. E.g. data of length 3 with a message at index 1 gives
	 * that message. Any other MBeanException is wrapped by its target exception.
	 */
	public static boolean isHitlessUpgradePossible(SessionObject se, String newSli) throws WrapperException {
		try {
			Object[] inArgs = { newSli, 0 };
			String[] signature = { String.class.getName(), int.class.getName() };
			Object rslt = se.invoke(MBeanNames.FUNCTIONALITY, "TASKS_isReplacePossible", inArgs, signature);
			Arguments outArgs = new Arguments((Object[]) rslt);
			if (!outArgs.containsKey("canReplace"))
				return false;
			boolean possible = outArgs.getAsBoolean("canReplace");
			logcat.info("isHitlessUpgradePossible=" + possible);
			return possible;
		} catch (MBeanException e) {
			Exception targetException = e.getTargetException();
			logcat.error("Failed to check isHitlessUpgradePossible", targetException);
			if ((Object) targetException instanceof RpcErrorException) {
				RpcErrorException rpcException = (RpcErrorException) (Object) targetException;
				Object[] additionalData = rpcException.getAdditionalData();
				if (additionalData != null && additionalData.length > 2 && additionalData[1] != null) {
					throw new WrapperException(rpcException, additionalData[1].toString());
				}
			} 
			throw new WrapperException(targetException);
		} catch (Exception e) {
			logcat.error("Failed to check isHitlessUpgradePossible", e);
			throw new WrapperException(e);
		}
	}

	/**
	 * Returns null rather than failing when the default script file is absent.
	 */
	public static DSScript loadDefaultDss() throws Exception {
		File defaultDssFile = DssImporter.getDefaultDssFile();
		if (defaultDssFile.exists()) {
			DSScript defaultDss = readScript(defaultDssFile);
			return defaultDss;
		} else {
			return null;
		}
	}

	/**
	 * Changes targetDss in place, and targetDss must not be null. A null source is a no-op.
	 * Duplicates are detected with contains, so they depend on Protocol equality. Validation
	 * failures are only printed and never thrown.
	 */
	public static void mergeDSScripts(DSScript sourceDss, DSScript targetDss) {
		if (targetDss == null) {
			throw new IllegalArgumentException("targetDss must not be null");
		}

		if (sourceDss == null) {
			return;
		}

		for (Iterator iter = sourceDss.getProtocols().iterator(); iter.hasNext();) {
			ProtocolCollection protocols = targetDss.getProtocols();
			Protocol nextProtocolToAdd = (Protocol) iter.next();
			boolean alreadyExists = protocols.getProtocols().contains(nextProtocolToAdd);
			logcat.info(
					"nextProtocolToAdd=" + nextProtocolToAdd.getName() + "; protocols=" + protocols.getProtocols()
							+ "; alreadyExists=" + alreadyExists);
			if (!alreadyExists) {
				protocols.add(nextProtocolToAdd);
				logcat.info(nextProtocolToAdd.getName() + " added");
			}
		}

		logcat.info("Importing protocols completed");
		ModelValidator validator = new ModelValidator(targetDss);
		if (!validator.validate()) {
			printErrors(validator);
		}
	}

	/**
	 * Errors and warnings both go to the "console" category at error level; a null or empty list
	 * prints nothing.
	 */
	public static void printErrors(ModelValidator validator) {
		List errors = validator.getErrors();
		List warnings = validator.getWarnings();
		boolean hasErrors = errors != null && !errors.isEmpty();
		boolean hasWarnings = warnings != null && !warnings.isEmpty();
		
		Category console = Category.getInstance("console");

		if (hasErrors) {
			for (Iterator iter = errors.iterator(); iter.hasNext();) {
				console.error(iter.next());
			}
		}

		if (hasWarnings) {
			for (Iterator iter = warnings.iterator(); iter.hasNext();) {
				console.error(iter.next());
			}
		}
	}

	/**
	 * The previous default protocols are added to the pack only where the pack lacks them, and the
	 * result replaces the default script file.
	 */
	public static void propagateDefaultDss(File ppDssFile) throws Exception {
		DSScript defaultDss = loadDefaultDss();
		DSScript ppDss = readScript(ppDssFile);
		mergeDSScripts(defaultDss, ppDss);
		writeScript(ppDss, DssImporter.getDefaultDssFile());
	}

	/**
	 * The reader is closed in finally whether or not read succeeds.
	 */
	public static DSScript readScript(File file) throws Exception {
		ScriptReader reader = null;
		try {
			reader = new ScriptReader(file);
			return reader.read();
		} finally {
			if (reader != null)
				reader.close();
		}
	}

	/**
	 * Remove script attachment from pDssFileName.
	 * 
	 * @param pDssFileName
	 * @return output file (*.dss) name without the script attachment
	 * @throws Exception
	 */
	public static String removeScriptAttachmentFromDss(String pDssFileName) throws Exception {
		// Reads the whole file as text in 1024-character blocks. Text containing "create date" is
		// treated as plain and encrypted into a temporary file beside the input before parsing.
		// The output path is the parsed file's path plus "_noattachment.dss", e.g. "pack.dss"
		// gives "pack.dss_noattachment.dss". For plain input the temporary file's name is used.
		File sourceFile = null;
		// read file contents
		char[] charArr = new char[FILE_READ_BLOCK_SIZE];
		int numRead = 0;
		StringBuffer buff = new StringBuffer();
		FileReader reader = new FileReader(pDssFileName);
		numRead = reader.read(charArr);
		// read returns -1 at end of file, which ends the loop.
		while (numRead > 0) {
			buff.append(charArr, 0, numRead);
			numRead = reader.read(charArr);
		}
		reader.close();
		String sourceFileContents = buff.toString();
		// plain-text scripts are encrypted into a temporary file before reading
		if (sourceFileContents.indexOf("create date") != -1) {
			File tmpFile = new File(pDssFileName);
			sourceFile = File.createTempFile("dssReader_", "_dss.encrypted", tmpFile.getAbsoluteFile().getParentFile());
			// The encrypted copy is removed only when the JVM exits, so it stays on disk while the
			// output is written.
			sourceFile.deleteOnExit();
			sourceFileContents = CipherUtil.getInstance().encrypt(sourceFileContents);
			FileWriter writer = new FileWriter(sourceFile);
			writer.write(sourceFileContents);
			writer.close();
		} else {
			sourceFile = new File(pDssFileName);
		}
		// add outDssFileName suffix
		String outDssFileName = sourceFile.getPath() + "_noattachment.dss";
		DSScript script = DssManager.readScript(sourceFile);
		// The attachment is replaced by a single comment line rather than removed entirely.
		script.setScriptAttachment("# Script attachment removed\n");
		DssManager.writeScript(script, new File(outDssFileName));

		return outDssFileName;
	}

	/**
	 * Expects newSli to be a bare file name already copied into the device user directory; the
	 * full path is built from that directory.
	 */
	public static void replaceSli(String taskName, SessionObject se, String newSli) throws WrapperException,
			IOException {
		String prefix = "";
		String seip = se.getHost();

		String hitlessUpgradeSli = SePlatformData.fetchUserDir(se) + newSli;

		boolean hitlessUpgradeEnabled = isHitlessUpgradeEnabled(se);
		// Both checks run before deciding; the swap happens only when replace support is enabled
		// and the device accepts this SLI.
		boolean hitlessUpgradePossible = isHitlessUpgradePossible(se, hitlessUpgradeSli);
		if (hitlessUpgradeEnabled && hitlessUpgradePossible) {
			Engage.fireNotification(prefix + "Swapping to new SLI: '" + hitlessUpgradeSli + "' ...", seip);
			hitlessUpgradeReplaceSli(se, hitlessUpgradeSli);
		} else {
			if (!hitlessUpgradeEnabled) {
				Engage.fireWarningNotification("The application replace support is disabled on SCE " + se.getHost() +
						": will unassign the currently running application before assigning the new one.", seip);
			} else {
				Engage.fireWarningNotification("Application replace cannot be performed on SCE " + se.getHost() +
						": will unassign the currently running application before assigning the new one.", seip);
			}
			// Without an in-place swap, the old application is unassigned, the new one assigned,
			// and the tunnel and port backup made by assignSliInSce restored.
			SEApiFactory.createSEApi(se).unassignApplication();

			Engage.fireNotification(prefix + "Assigning new SLI: '" + hitlessUpgradeSli + "' ...", seip);
			SEApiFactory.createSEApi(se).assignApplication(hitlessUpgradeSli);

			Engage.fireNotification(prefix + "Restoring configuration ...", seip);
			SEApiFactory.createSEApi(se).restoreCurrentSliConfiguration(
					"tmptun",
					"tmpprt", true);
		}
	}

	/**
	 * The script is written to a temporary file first and then copied byte by byte, so the target
	 * is overwritten only after the write succeeds. In developer mode, for scripts whose version
	 * info sets "encryption", an unencrypted copy is also written beside the target with an
	 * underscore before its extension.
	 */
	public static void writeScript(DSScript script, File file) throws Exception {
		ScriptWriter writer = null;
		ScriptWriter nonEncryptedWriter = null;
		File tmpFile = null;
		try {
			tmpFile = File.createTempFile("tmp", ".dss");
			writer = new ScriptWriter(tmpFile);
			writer.write(script);
			// Closed before the copy so the temporary file is complete when it is read.
			writer.close();
			copyFile(tmpFile, file);

			if (VersionInfo.isDeveloperMode() && script.getVersionInfo().getBooleanValue("encryption")) {
				File nonEncryptedFile = getNonEncryptedFile(file);
				nonEncryptedWriter = new ScriptWriter(nonEncryptedFile);
				nonEncryptedWriter.write(script, false);
			}
		} finally {
			if (tmpFile != null) {
				tmpFile.delete();
			}
			if (writer != null) {
				writer.close();
			}
			if (nonEncryptedWriter != null) {
				nonEncryptedWriter.close();
			}
		}
	}

	/**
	 * Copies one byte at a time and overwrites any existing destination; both streams are closed
	 * in finally.
	 */
	private static void copyFile(File srcFile, File dstFile) throws IOException {
		FileInputStream in = new FileInputStream(srcFile);
		FileOutputStream out = new FileOutputStream(dstFile);
		try {
			int c;
			while ((c = in.read()) != -1) {
				out.write(c);
			}
		} finally {
			in.close();
			out.close();
		}
	}

	private static File getNonEncryptedFile(File file) {
		String name = file.getName();
		int lastPointIdx = name.lastIndexOf('.');
		// Inserts an underscore before the last dot; e.g. "default.dss" becomes "default_.dss".
		name = name.substring(0, lastPointIdx) + '_' + name.substring(lastPointIdx);
		return new File(file.getParentFile(), name);
	}
}
