package com.lorsaza.management.smm.adaptors.cable;

import com.lorsaza.management.api.common.Api;
import com.lorsaza.management.api.common.BaseApi;
import com.lorsaza.management.common.Exceptions;
import com.lorsaza.management.common.InvocationException;
import com.lorsaza.management.common.MBeanNames;
import com.lorsaza.management.common.WrapperException;

import java.io.IOException;

import javax.management.Attribute;

/**
 * Implementation of the cable adaptor api.
 * 
*/
class CableAdaptorApiImpl extends BaseApi implements CableAdaptorApi,
	CableAdaptorUtilityApi, CMProviderApi {

	/**
	 * Constructs this class with the given api implementor.
	 * @param dispatcher the api that implements the api.
	 */
	CableAdaptorApiImpl(Api dispatcher) {
		// All remote calls go through this dispatcher via BaseApi.
		super(dispatcher);
	}


	// =============== Overriding the interface methods ===============

	/**
	 * This method handles a login of a host to the system.
	 * @param mac the host mac address.
	 * @param cmMac the cable modem mac address.
	 * @param ip the host ip address.
	 * @param leaseTime the lease time.
	 * @param domain the host's domain name.
	 * @param propertyKeys the names of the user's properties.
	 * @param propertyValues the values of the user's properties.
	 */
	public void login(String mac, String cmMac, String ip,
		int leaseTime, String domain, String[] propertyKeys,
		String[] propertyValues) {
		try {
			// The signature array must match the argument array in order. leaseTime is boxed as an
			// Integer but declared "int", so the remote operation taking a primitive int is the
			// one found.
			invoke(MBeanNames.CABLE_ADAPTOR, "login",
				new Object[] {mac, cmMac, ip, new Integer(leaseTime),
				domain, propertyKeys, propertyValues },
				new String[] {STRING_CLASS_NAME, STRING_CLASS_NAME,
				STRING_CLASS_NAME, "int", STRING_CLASS_NAME,
				STRING_ARRAY_CLASS_NAME, STRING_ARRAY_CLASS_NAME});
		} catch (Exception exp) {
			// The trace is printed here because the RuntimeException below carries only the
			// message and not the original cause.
			exp.printStackTrace();
			throw new RuntimeException(exp.getMessage());
		}
	}

	/**
	 * Handles a host logout.
	 * @param mac the host mac address.
	 * @param cmMac the cable modem mac address.
	 * @param ip the host ip address.
	 * @param domain the host's domain name.
	 * @return true if the host was logged-out successfully.
	 */
	public boolean logout(String mac, String cmMac, String ip,
		String domain) {
		try {
			// The remote result is cast to Boolean. A null or non-Boolean result fails inside the
			// try and surfaces as an InvocationException.
			return ((Boolean)invoke(MBeanNames.CABLE_ADAPTOR, "logout",
				new Object[] {mac, cmMac, ip, domain},
				new String[] {STRING_CLASS_NAME, STRING_CLASS_NAME,
				STRING_CLASS_NAME, STRING_CLASS_NAME})).booleanValue();
		} catch (Exception exp) {
			throw new InvocationException(exp);
		}
	}

	/**
	 * Check if statistics is active.
	 * @return true if statistics is active.
	 * @throws WrapperException 
	 */
	public boolean isStatisticsActive() throws WrapperException {
		// "runStatistics" is the same attribute name written by setStatisticsActive; the two must
		// stay in step.
		return ((Boolean)getAttribute(MBeanNames.CABLE_ADAPTOR,
			"runStatistics")).booleanValue();
	}

	/**
	 * Set the statistics activation state.
	 * @param active true to make statistics active, false to make it 
	 * inactive.
	 * @throws WrapperException 
	 */
	public void setStatisticsActive(boolean active) throws WrapperException {
		// The value is boxed to Boolean because JMX attributes carry objects.
		Attribute att = new Attribute("runStatistics",
			new Boolean(active));
		setAttribute(MBeanNames.CABLE_ADAPTOR, att);
	}

	/**
	 * Reset the adaptor's statistics.
	 * @throws WrapperException 
	 */
	public void resetStatistics() throws WrapperException {
		invoke(MBeanNames.CABLE_ADAPTOR, "resetStatistics");
	}

	/**
	 * Get total number of login calls from the cable network since 
	 * last reset.
	 * @return the total number of login calls.
	 * @throws WrapperException 
	 */
	public long getTotalNumberOfLoginCalls() throws WrapperException {
		// The remote attribute must be a Long, or this cast fails.
		return ((Long)getAttribute(MBeanNames.CABLE_ADAPTOR,
			"totalLoginCalls")).longValue();
	}


	/**
	 * Get the average time per login call in milliseconds.
	 * @return the average in milliseconds.
	 * @throws WrapperException 
	 */
	public double getAverageTimePerLoginCall() throws WrapperException {
		return ((Double)getAttribute(MBeanNames.CABLE_ADAPTOR,
			"averageLoginCallTime")).doubleValue();
	}

	/**
	 * Get the max login call. This value always represents the maximum
	 * value achieved since statistics was reset.
	 * @return the max login call in milliseconds.
	 * @throws WrapperException 
	 */
	public int getMaxLoginCallTime() throws WrapperException {
		// The remote attribute must be an Integer; the value is in milliseconds.
		return ((Integer)getAttribute(MBeanNames.CABLE_ADAPTOR,
			"maxLoginCallTime")).intValue();
	}

	/**
	 * Reload the cable configuration. Warning: All conversations will be
	 * dropped.
	 * @throws IOException 
	 * @throws WrapperException 
	 */
	public void loadCableConfiguration() throws IOException, WrapperException {
		invoke(MBeanNames.CABLE_ADAPTOR, "loadCableConfiguration");
	}

	/**
	 * Get the number of allowed unknown cable mode. This value determins
	 * the number of cable modem that will be allowed logins right now.
	 * @return the number of allowed unknown cable modems.
	 * @throws WrapperException 
	 */
	public int getAllowedUnknownCMs() throws WrapperException {
		// "allowUnknownCMLogin" is the same attribute name written by setAllowedUnknownCMs.
		return ((Integer)getAttribute(MBeanNames.CABLE_ADAPTOR,
			"allowUnknownCMLogin")).intValue();
	}

	/**
	 * Set the number of allowed unknown cable modems.
	 * @param allowUnknownCm the number of new allowed unknown cable modems.
	 * @throws WrapperException 
	 */
	public void setAllowedUnknownCMs(int allowUnknownCm) throws WrapperException {
		// The value is boxed as Integer to match the int type read back by the getter.
		Attribute att = new Attribute("allowUnknownCMLogin",
			new Integer(allowUnknownCm));
		setAttribute(MBeanNames.CABLE_ADAPTOR, att);
	}

	/**
	 * Cable modem records live on the SMM MBean, not the cable adaptor. Per the interface, null
	 * means the modem does not exist.
	 */
	public CableModem getCM(String cmMac) throws Exception {
		return ((CableModem)invoke(MBeanNames.SMM, "getCM",
			new Object[] { cmMac },
			new String[] {STRING_CLASS_NAME}));
	}

	public void saveCM(String cmMac, String ip, int leaseTime, String domain,
		String[] propertyKeys, String[] propertyValues) throws Exception {
		// Also targets the SMM MBean, with leaseTime declared as a primitive int in the signature.
		invoke(MBeanNames.SMM, "saveCM",
			new Object[] { cmMac, ip, new Integer(leaseTime), domain,
				propertyKeys, propertyValues},
			new String[] { STRING_CLASS_NAME, STRING_CLASS_NAME, "int",
				STRING_CLASS_NAME, STRING_ARRAY_CLASS_NAME,
				STRING_ARRAY_CLASS_NAME });
	}
	
	/**
	 * Export and import run on the cable adaptor MBean. Their status goes to resultsFileName, and
	 * progress is read through the getters below.
	 */
	public void exportCM(String fileName, String resultsFileName)
		throws Exception {
		invoke(MBeanNames.CABLE_ADAPTOR, "exportCM",
			new Object[] { fileName, resultsFileName },
			new String[] { STRING_CLASS_NAME, STRING_CLASS_NAME });
	}
	
	public void importCM(String fileName, String resultsFileName)
		throws Exception {
		invoke(MBeanNames.CABLE_ADAPTOR, "importCM",
			new Object[] { fileName, resultsFileName },
			new String[] { STRING_CLASS_NAME, STRING_CLASS_NAME });
	}

	/**
	 * The getters below wrap any remote failure in the unchecked InvocationException, because the
	 * interface declares no checked exceptions.
	 */
	public long getCurrentImportExportProgress() {
		try {
			return ((Long)invoke(MBeanNames.CABLE_ADAPTOR,
				"getCurrentImportExportProgress")).longValue();
		} catch (Exception exp) {
			throw new InvocationException(exp);
		}
	}

	public int getImportExportErrorsNum() {
		try {
			return ((Integer)invoke(MBeanNames.CABLE_ADAPTOR,
				"getImportExportErrorsNum")).intValue();
		} catch (Exception exp) {
			throw new InvocationException(exp);
		}
	}

	public int getImportExportCMNum() {
		try {
			return ((Integer)invoke(MBeanNames.CABLE_ADAPTOR,
				"getImportExportCMNum")).intValue();
		} catch (Exception exp) {
			throw new InvocationException(exp);
		}
	}

	public void clearAllCM() {
		try {
			invoke(MBeanNames.CABLE_ADAPTOR, "clearAllCM");
		} catch (Exception exp) {
			throw new InvocationException(exp);
		}
	}
	
	public long getTotalImportExportProgressSize() {
		try {
			return ((Long)invoke(MBeanNames.CABLE_ADAPTOR,
				"getTotalImportExportProgressSize")).longValue();
		} catch (Exception exp) {
			throw new InvocationException(exp);
		}
	}

	/**
	 * This always throws. Parsing a line is not available through this remote api.
	 */
	public CableModem createCMFromLine(String cableModemDetails) {
		throw new InvocationException("Currently unsupported");
	}
	
	/**
	 * Check if root exception is of type IOException. If so, create an
	 * IOException with the stack trace of the given exception and throw.
	 * @param e the exception to check.
	 * @throws IOException 
	 */
	private void checkIOException(Exception e) throws IOException {
		// Looks at the root cause, so an IOException nested under wrapper exceptions is still
		// found.
		if (Exceptions.getRoot(e) instanceof IOException) {
			IOException e1 = (IOException)Exceptions.getRoot(e);
			// The root exception is rethrown with its stack trace reset to this point.
			e1.fillInStackTrace();
			throw e1;
		}
	}
}
