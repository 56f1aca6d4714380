package com.lorsaza.management.smm.adaptors.cable;

/**
 * Public API for retrieving information about cable modems.
 * 
*/
public interface CMProviderApi {
	/**
	 * Retrieve the configuration of the cable modem. If the cable modem
	 * doesn't exist, return null.
	 * @param cmMac the cablemodem's MAC address.
	 * @return the cable modem's configuration or null if cable modem doesn't
	 * exist. 
	 * @throws Exception 
	 */
	public CableModem getCM(String cmMac) throws Exception;
	/**
	 * Stores a cable modem record. propertyKeys and propertyValues are matched by index, so both
	 * arrays must be the same length.
	 */
	public void saveCM(String cmMac, String ip, int leaseTime, String domain,
		String[] propertyKeys, String[] propertyValues) throws Exception;
	
	/**
	 * Export the cable modems to the given file.
	 *
	 * @param fileName the file to export to.
	 * @param resultsFileName the file to write the status of the operation
	 * to.
	 * @throws Exception
	 */
	public void exportCM(String fileName, String resultsFileName)
		throws Exception;
	
	/**
	 * Import cable modems from the given file.
	 *
	 * @param fileName the file to import from.
	 * @param resultsFileName the file to write the status of the operation
	 * to.
	 * @throws Exception
	 */
	public void importCM(String fileName, String resultsFileName)
		throws Exception;

	/**
	 * Removes every stored cable modem record.
	 */
	public void clearAllCM();

	/**
	 * Amount of the current import or export done so far. Compare it with
	 * getTotalImportExportProgressSize: 250 of 1000 means a quarter is done.
	 */
	public long getCurrentImportExportProgress();

	public long getTotalImportExportProgressSize();

	public int getImportExportErrorsNum();

	/**
	 * Number of cable modems handled by the last import or export.
	 */
	public int getImportExportCMNum();

	/**
	 * Builds a CableModem from one line of import text.
	 */
	public CableModem createCMFromLine(String lineToParse);
}
