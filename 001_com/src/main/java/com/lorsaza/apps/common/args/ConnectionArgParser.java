/*
 * Adds device-connection options to BasicArgParser: the constructor flags choose which of the SE,
 * SM and DC address options exist, each chosen one requires --password, and together they form one
 * exclusive group. Password, username and port are always registered. After parseArgs,
 * getDeviceType and getDeviceAddresses report which device option was used and its addresses, and
 * getPort falls back to a default.
 */
package com.lorsaza.apps.common.args;

import jargs.gnu.CmdLineParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ConnectionArgParser extends BasicArgParser {

	public static final int		DEVICE_TYPE_UNDEF		= 0;
	public static final int		DEVICE_TYPE_SE			= 1000;
	public static final int		DEVICE_TYPE_SM			= 1001;
	public static final int		DEVICE_TYPE_DC			= 1002;

	/**
	 * Its parsed value is read back as a List in getDeviceAddresses, unlike the single-string SM
	 * and DC options.
	 */
	public static final Option	OPTION_SE				= new SeparatedValuesOption(
																'S',
																"se",
																';');
	public static final Option	OPTION_SM				= new Option.StringOption('M',
																"sm");
	public static final Option	OPTION_DC				= new Option.StringOption('D',
																"dc");
	public static final Option	OPTION_PASSWORD			= new Option.StringOption('P',
																"password");
	public static final Option	OPTION_USERNAME			= new Option.StringOption('U',
																"username");
	public static final Option	OPTION_PORT				= new Option.StringOption('T',
																"port");

	/**
	 * Only the device options enabled in the constructor, in SE, SM, DC order; empty if none is
	 * enabled.
	 */
	private Option[]			connectionOptionGroup;

	public ConnectionArgParser(boolean allowSE, boolean allowSM, boolean allowDC) {

		List connectionOptionList = new ArrayList(3);
		if (allowSE) {
			this.addOption(OPTION_SE);
			connectionOptionList.add(OPTION_SE);
			needingOption(OPTION_SE, OPTION_PASSWORD);
		}
		if (allowSM) {
			this.addOption(OPTION_SM);
			connectionOptionList.add(OPTION_SM);
			needingOption(OPTION_SM, OPTION_PASSWORD);
		}
		if (allowDC) {
			this.addOption(OPTION_DC);
			connectionOptionList.add(OPTION_DC);
			needingOption(OPTION_DC, OPTION_PASSWORD);
		}
		connectionOptionGroup = (Option[]) connectionOptionList.toArray(new Option[0]);
		this.addOption(OPTION_PASSWORD);
		this.addOption(OPTION_USERNAME);
		this.addOption(OPTION_PORT);

		// With no device enabled the group is empty and its check never fails.
		mutualExclusiveOptionGroup(getConnectionOptionGroup());
	}

	public Option[] getConnectionOptionGroup() {
		return connectionOptionGroup;
	}

	public void parseArgs(String[] args) throws IllegalOptionValueException,
			UnknownOptionException, InvalidOptionException, DuplicateOptionException {

		super.parseArgs(args);

	}

	public int getDeviceType() {
		// Tested SE, SM, DC in turn; after parseArgs the exclusive group leaves at most one of
		// them present.
		if (getOptionValue(OPTION_SE) != null)
			return DEVICE_TYPE_SE;
		else if (getOptionValue(OPTION_SM) != null)
			return DEVICE_TYPE_SM;
		else if (getOptionValue(OPTION_DC) != null)
			return DEVICE_TYPE_DC;
		else
			return DEVICE_TYPE_UNDEF;
	}

	public List getDeviceAddresses() {
		// SM and DC hold one string, wrapped as a one-element list so every kind is returned
		// alike; null when no device option was given.
		if (getDeviceType() == DEVICE_TYPE_SE)
			return (List) getOptionValue(OPTION_SE);
		else if (getDeviceType() == DEVICE_TYPE_SM)
			return Arrays.asList(getOptionValue(OPTION_SM));
		else if (getDeviceType() == DEVICE_TYPE_DC)
			return Arrays.asList(getOptionValue(OPTION_DC));
		else
			return null;
	}

	public String getPassword() {
		return (String) getOptionValue(OPTION_PASSWORD);
	}

	public String getUsername() {
		return (String) getOptionValue(OPTION_USERNAME);
	}

	public int getPort() {
		String port = (String) getOptionValue(OPTION_PORT);
		// Without --port the default 14374 is used; a non-numeric value makes Integer.parseInt
		// throw NumberFormatException.
		if (port == null)
			return 14374;
		return Integer.parseInt(port);
	}
}
