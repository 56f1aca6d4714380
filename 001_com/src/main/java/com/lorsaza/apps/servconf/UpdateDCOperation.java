/*
 * Pushes service configuration values from a policy to the CM through PolicyAPI.updateValuesIni,
 * as a DevicePolicyOperation with operation code 1002. The constructor keeps the reference SE,
 * update method and RPC port, and performPolicyDeviceOperation forwards them unchanged. connect
 * and disconnect are overridden to do nothing, so this class opens no session itself.
 */
package com.lorsaza.apps.servconf;

import com.lorsaza.apps.engage.ElementManagementException;
import com.lorsaza.apps.engage.PolicyAPI;
import com.lorsaza.apps.engage.common.ApplyException;
import com.lorsaza.apps.engage.policy.Policy;
import com.lorsaza.management.framework.client.SessionObject;

import java.io.File;
import java.util.List;

import org.apache.log4j.Category;

/**
 * This class has most of the logic for updating the CM with new S/C values.
 */
public class UpdateDCOperation extends DevicePolicyOperation {

	private static Category logcat = Category.getInstance(UpdateDCOperation.class);

	private String referSe;

	/**
	 * Passed through as-is to PolicyAPI.updateValuesIni; this class does not interpret it.
	 */
	private int dcUpdateMethod;

	private int rpcPort;

	/**
	 * Constructor.
	 */
	public UpdateDCOperation(List deviceAddress, String username,
			String password, int connectTimeout, String customerId,
			String license, String referSe, int dcUpdateMethod, int rpcPort,
			File pqbFile, boolean overwriteDSS, boolean useDefaultDssScript) {

		super(1002, deviceAddress, username, password,
				connectTimeout, customerId, license, pqbFile, overwriteDSS,
				useDefaultDssScript);

		this.referSe = referSe;
		this.dcUpdateMethod = dcUpdateMethod;
		this.rpcPort = rpcPort;

	}

	/**
	 * Connect to an SE.
	 */
	public void connect(String deviceAddress) {
		// not needed here.
	}

	/**
	 * Disconnect from an SE.
	 */
	public void disconnect() {
		// not needed here
	}

	protected void performPolicyDeviceOperation(SessionObject se, Policy p, boolean isPqbFromScosReqd) throws
			ElementManagementException, ApplyException {

		logcat.debug("updating CM with service configuration values");

		// Printed without a newline so that printDone completes the same line once the update
		// returns.
		System.err.print("updating CM with service configuration values ... ");

		// Only the first entry of the device address list is passed; any further addresses are not
		// used by this call.
		PolicyAPI.updateValuesIni((String) getDeviceAddresses().get(0), referSe, p,
				dcUpdateMethod, rpcPort);

		printDone();

	}

}
