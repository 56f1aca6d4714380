/*
 * Imports one part of a policy from a CSV file in two passes: first into a copy of the policy,
 * then into the real policy, but only if the first pass does not throw. The caller picks the part
 * with a PART_ID constant, which selects the row descriptor, validator and target list for both
 * the copy and the original. The copy is made by exporting the policy to XML in memory and
 * importing it back. The returned count comes from the real pass's handler.
 */
package com.lorsaza.apps.engage.util;

import com.lorsaza.apps.engage.common.CSVParserException;
import com.lorsaza.apps.engage.common.ImportExportException;
import com.lorsaza.apps.engage.common.ImportExportUtils;
import com.lorsaza.apps.engage.policy.Policy;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;

import org.apache.log4j.Category;

public class ValidatingImporter {

    private static Category logcat =
    Category.getInstance(ValidatingImporter.class );


	/**
	 * These are the part identifiers doImport accepts; any other value raises
	 * IllegalArgumentException.
	 */
	public static final int PART_ID_SVC_ELEM     = 0;
	public static final int PART_ID_PRTCL_ELEMS  = 1;
	public static final int PART_ID_ZONES        = 2;
	public static final int PART_ID_FLAVORS        = 3;

	/**
	 * @throws ImportExportException 
	 */
	public int doImport(Policy policy, int importPolicyPartId, String csvFilename, int flavorType)
		throws FileNotFoundException, IOException, CSVParserException, ImportExportException
	{
		ImportHandler handler = null;
		Object list = null;
		ImportHandler tmpHandler = null;
		Object tmpList = null;
		
		// Import into a copy first so that invalid input is detected before the real policy is touched
		Policy tmpPolicy = duplicatePolicy(policy);

		// Each branch builds two separate handler and validator pairs, one bound to the copy and
		// one to the real policy, so the two passes keep separate handler state.
		switch(importPolicyPartId) {
			case PART_ID_SVC_ELEM:
				handler = new ServiceImportHandler(ServiceDescription.serviceDescriptor, new ServiceValidation(policy).validator, policy);
				list = policy.getServiceList();
				tmpHandler = new ServiceImportHandler(ServiceDescription.serviceDescriptor, new ServiceValidation(tmpPolicy).validator, tmpPolicy);
				tmpList = tmpPolicy.getServiceList();
				break;
			case PART_ID_PRTCL_ELEMS:
				handler = new ImportHandler(ProtocolDescription.protocolDescriptor, new ProtocolValidation(policy).validator);
			    list = policy.getProtocolList();
			    tmpHandler = new ImportHandler(ProtocolDescription.protocolDescriptor, new ProtocolValidation(tmpPolicy).validator);
			    tmpList = tmpPolicy.getProtocolList();
				break;
			case PART_ID_ZONES:
				handler = new ImportHandler(ZoneDescription.zoneDescriptor, new ZoneValidation(policy).validator);
			    list = policy.getZoneList();
			    tmpHandler = new ImportHandler(ZoneDescription.zoneDescriptor, new ZoneValidation(tmpPolicy).validator);
			    tmpList = tmpPolicy.getZoneList();
				break;
			case PART_ID_FLAVORS:
				// flavorType is used only here, to choose the flavor descriptor and validator.
				handler = new ImportHandler(new FlavorDescription(flavorType).flavorDescriptor, new FlavorValidation(policy,flavorType).validator);
				list = policy.getClassificationCfg().getFlavorList();
				tmpHandler = new ImportHandler(new FlavorDescription(flavorType).flavorDescriptor, new FlavorValidation(tmpPolicy,flavorType).validator);
				tmpList = tmpPolicy.getClassificationCfg().getFlavorList();
				break;
			default:
				throw new IllegalArgumentException("importPolicyPartId " + importPolicyPartId);
		}

		// Guards against a branch leaving a handler unset or a policy returning a null list.
		if ((handler == null) || (list == null) || (tmpHandler == null) || (tmpList == null)) {
			throw new NullPointerException();
		}

		{
			logcat.info("Importing to dummy policy\n" );
			// The file is opened once per pass, and each stream is closed in finally even when the
			// import throws.
			InputStream fin = new FileInputStream(csvFilename);
			try {
				// If this dry run throws, doImport exits before the second pass, so the real
				// policy is not modified.
				tmpHandler.handleImport(tmpList, fin, tmpPolicy);
			}
			finally {
				fin.close();
			}
		}
	
		{
			logcat.info("Importing to real policy\n" );
			InputStream fin = new FileInputStream(csvFilename);
			try {
				handler.handleImport(list, fin, policy);
			}
			finally {
				fin.close();
			}
		}
                
		// Only the real handler's count is returned; the dry-run count is discarded.
		return handler.getCount();
	}

	/**
	 * Builds the copy by exporting the policy as XML into a byte buffer and then importing that
	 * buffer as a new Policy.
	 */
	private Policy duplicatePolicy(Policy policyToDuplicate) {
		Policy tmpPolicy = null;
		ByteArrayInputStream   inputStream = null;
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
		PrintStream printStream = new PrintStream(outputStream);

		try {
			try {
				ImportExportUtils.exportPolicy(policyToDuplicate, ImportExportUtils.getXmlFormatterInstance(),
											  printStream);
				// Closing the PrintStream flushes it, so the buffer is complete before it is read.
				printStream.close();
				inputStream = new ByteArrayInputStream(outputStream.toByteArray());
				tmpPolicy = ImportExportUtils.importPolicy(ImportExportUtils.getXmlFormatterInstance(), inputStream);
			} finally {
				if (inputStream != null) {
					inputStream.close();
				}
			}
		} catch (Exception e) {
			// Any export or import failure becomes one RuntimeException, and the cause is not
			// attached.
			throw new RuntimeException("Could not duplicate policy");
		}

		return tmpPolicy;
	}
}
