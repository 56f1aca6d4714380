/*
 * Declares the command-line options for VPN management and maps the chosen operation switch to a
 * VpnsOperation code. The constructor registers value options such as vpn, vlan-id and mpls-vpn
 * outside the operation group. It then registers each operation switch, adds it to a list and
 * records the options it needs, and finally passes the list to mutualExclusiveOptionGroup.
 * parseArgs runs the inherited parsing and then checks any vpn name with
 * SubscriberName.checkValidity. getOperation reads the parsed switches in a fixed order after
 * giving the superclass first choice, and getDeviceType falls back to a default when the inherited
 * type is 0.
 */
package com.lorsaza.management.clu.cmdl.p3vpn;

import com.lorsaza.management.clu.args.DeviceFileTransferArgParser;
import com.lorsaza.management.clu.args.FreeTextOptionException;
import com.lorsaza.management.clu.args.MplsVpnOption;
import com.lorsaza.management.clu.args.VlanOption;
import com.lorsaza.management.clu.operation.Operation;
import com.lorsaza.management.smm.SubscriberIllegalName;
import com.lorsaza.management.smm.SubscriberName;

import jargs.gnu.CmdLineParser;

import java.util.ArrayList;

/**
 * Parser for Vpn parameters.
 * @see DeviceFileTransferArgParser
 */
public class VpnsParser extends DeviceFileTransferArgParser
{
	public String toString()
	{
		return super.toString();
	}

	/*
	 * Operation switches (-add, -set, etc)
	 */
	public static final CmdLineParser.Option OPTION_ADD = new CmdLineParser.Option.BooleanOption(
		null, "add");
	public static final CmdLineParser.Option OPTION_SET = new CmdLineParser.Option.BooleanOption(
		null, "set");
	public static final CmdLineParser.Option OPTION_SHOW = new CmdLineParser.Option.BooleanOption(
		null, "show");
	public static final CmdLineParser.Option OPTION_REMOVE = new CmdLineParser.Option.BooleanOption(
		null, "remove");
	public static final CmdLineParser.Option OPTION_SHOW_MAPPINGS = new CmdLineParser.Option.BooleanOption(
		null, "show-all-mappings");
	public static final CmdLineParser.Option OPTION_REMOVE_MAPPINGS = new CmdLineParser.Option.BooleanOption(
		null, "remove-mappings");
	public static final CmdLineParser.Option OPTION_REMOVE_ALL_MAPPINGS = new CmdLineParser.Option.BooleanOption(
		null, "remove-all-mappings");
	public static final CmdLineParser.Option OPTION_SHOW_SUBS = new CmdLineParser.Option.BooleanOption(
		null, "show-subs");
	public static final CmdLineParser.Option OPTION_SHOW_ALL = new CmdLineParser.Option.BooleanOption(
		null, "show-all");
	public static final CmdLineParser.Option OPTION_SHOW_SIZE = new CmdLineParser.Option.BooleanOption(
		null, "show-num");
	public static final CmdLineParser.Option OPTION_REMOVE_ALL = new CmdLineParser.Option.BooleanOption(
		null, "remove-all");
	public static final CmdLineParser.Option OPTION_IMPORT = new CmdLineParser.Option.BooleanOption(
		null, "import");
	public static final CmdLineParser.Option OPTION_EXPORT = new CmdLineParser.Option.BooleanOption(
		null, "export");
	public static final CmdLineParser.Option OPTION_REMOVE_BY_FILE = new CmdLineParser.Option.BooleanOption(
		null, "remove-by-file");
	public static final CmdLineParser.Option OPTION_REMOVE_ALL_VLANS = new CmdLineParser.Option.BooleanOption(
	    null, "remove-all-vlan");
	public static final CmdLineParser.Option OPTION_REMOVE_ALL_MPLS_VPN = new CmdLineParser.Option.BooleanOption(
	    null, "remove-all-mpls-vpn");
	public static final CmdLineParser.Option OPTION_MPLS_REFRESH_AND_SYNC = new CmdLineParser.Option.BooleanOption(
	    null, "mpls-refresh-and-sync");

	/*
	 * Additional options/values
	 */
	public static final CmdLineParser.Option OPTION_VPN = new CmdLineParser.Option.StringOption(
		null, "vpn");
	public static final CmdLineParser.Option OPTION_VLAN = new VlanOption("vlan-id");
	public static final CmdLineParser.Option OPTION_MPLS_VPN = new MplsVpnOption("mpls-vpn");
	public static final CmdLineParser.Option OPTION_DOMAIN = new CmdLineParser.Option.StringOption(
		"d", "domain");
	public static final CmdLineParser.Option OPTION_NUM = new CmdLineParser.Option.IntegerOption(
		null, "num");
	public static final CmdLineParser.Option OPTION_FORCE = new CmdLineParser.Option.BooleanOption(
		null, "force");
	public static final CmdLineParser.Option OPTION_PREFIX = new CmdLineParser.Option.StringOption(
	    null, "prefix");
	public static final CmdLineParser.Option OPTION_DYNAMIC = new CmdLineParser.Option.BooleanOption(
	    null, "dynamic");
	

	/**
	 * Operation switches as an array, built once at the end of the constructor from the list.
	 */
	private CmdLineParser.Option[] VpnsOperationOptionGroup;

	public VpnsParser()
	{
		// Superclass setup runs before any option of this class is registered.
		super(false, true, true, true, false);

		ArrayList VpnsOperationOptionList = new ArrayList();

		// These value options are registered but never added to the operation list, so they stay
		// outside the group and can accompany an operation.
		addOption(OPTION_VPN);
		addOption(OPTION_VLAN);
		addOption(OPTION_MPLS_VPN);
		addOption(OPTION_DOMAIN);
		addOption(OPTION_NUM);
		addOption(OPTION_FORCE);
		addOption(OPTION_PREFIX);
		addOption(OPTION_DYNAMIC);

		addOption(OPTION_ADD);
		VpnsOperationOptionList.add(OPTION_ADD);
		// add, set, remove, show-all-mappings and remove-all-mappings each name vpn as a needed
		// option through the single-option form.
		needingOption(OPTION_ADD, OPTION_VPN);

		addOption(OPTION_SET);
		VpnsOperationOptionList.add(OPTION_SET);
		needingOption(OPTION_SET, OPTION_VPN);

		addOption(OPTION_SHOW);
		VpnsOperationOptionList.add(OPTION_SHOW);
		// show passes vpn, vlan-id and mpls-vpn together as one array to needingOption instead of
		// naming vpn alone.
		needingOption(OPTION_SHOW, new CmdLineParser.Option[] { OPTION_VPN,
		        OPTION_VLAN, OPTION_MPLS_VPN });

		addOption(OPTION_SHOW_SIZE);
		VpnsOperationOptionList.add(OPTION_SHOW_SIZE);

		addOption(OPTION_REMOVE);
		VpnsOperationOptionList.add(OPTION_REMOVE);
		needingOption(OPTION_REMOVE, OPTION_VPN);

		addOption(OPTION_SHOW_MAPPINGS);
		VpnsOperationOptionList.add(OPTION_SHOW_MAPPINGS);
		needingOption(OPTION_SHOW_MAPPINGS, OPTION_VPN);

		addOption(OPTION_REMOVE_MAPPINGS);
		VpnsOperationOptionList.add(OPTION_REMOVE_MAPPINGS);
		needingOption(OPTION_REMOVE_MAPPINGS, OPTION_VPN);
		// remove-mappings makes two calls: one naming vpn and one passing the vlan-id and mpls-vpn
		// array.
		needingOption(OPTION_REMOVE_MAPPINGS, new CmdLineParser.Option[] {
		        OPTION_VLAN, OPTION_MPLS_VPN });

		addOption(OPTION_REMOVE_ALL_MAPPINGS);
		VpnsOperationOptionList.add(OPTION_REMOVE_ALL_MAPPINGS);
		needingOption(OPTION_REMOVE_ALL_MAPPINGS, OPTION_VPN);

		addOption(OPTION_SHOW_SUBS);
		VpnsOperationOptionList.add(OPTION_SHOW_SUBS);
		// A one-element array, unlike the plain single-option form used for add.
		needingOption(OPTION_SHOW_SUBS, new CmdLineParser.Option[] { OPTION_VPN });

		// show-all gets no needingOption call, and neither do show-num, remove-all,
		// remove-all-vlan, remove-all-mpls-vpn or mpls-refresh-and-sync.
		addOption(OPTION_SHOW_ALL);
		VpnsOperationOptionList.add(OPTION_SHOW_ALL);

		addOption(OPTION_REMOVE_ALL);
		VpnsOperationOptionList.add(OPTION_REMOVE_ALL);

		addOption(OPTION_IMPORT);
		VpnsOperationOptionList.add(OPTION_IMPORT);
		// OPTION_SOURCE_FILE and OPTION_DEST_FILE are inherited. import and remove-by-file need
		// the source file, and export needs the destination.
		needingOption(OPTION_IMPORT, OPTION_SOURCE_FILE);

		addOption(OPTION_EXPORT);
		VpnsOperationOptionList.add(OPTION_EXPORT);
		needingOption(OPTION_EXPORT, OPTION_DEST_FILE);

		addOption(OPTION_REMOVE_BY_FILE);
		VpnsOperationOptionList.add(OPTION_REMOVE_BY_FILE);
		needingOption(OPTION_REMOVE_BY_FILE, OPTION_SOURCE_FILE);

		addOption(OPTION_REMOVE_ALL_VLANS);
		VpnsOperationOptionList.add(OPTION_REMOVE_ALL_VLANS);

		addOption(OPTION_REMOVE_ALL_MPLS_VPN);
		VpnsOperationOptionList.add(OPTION_REMOVE_ALL_MPLS_VPN);

		addOption(OPTION_MPLS_REFRESH_AND_SYNC);
		VpnsOperationOptionList.add(OPTION_MPLS_REFRESH_AND_SYNC);

		VpnsOperationOptionGroup = (CmdLineParser.Option[]) VpnsOperationOptionList
			.toArray(new CmdLineParser.Option[0]);
		// Every operation switch registered above is in this group, and the value options are not.
		mutualExclusiveOptionGroup(VpnsOperationOptionGroup);
	}

	/**
	 * @return an VpnsOperation
	 */
	public Operation getOperation()
	{
		// An operation from the superclass takes precedence over the VPN switches.
		Operation superOper = super.getOperation();

        if (superOper != null)
            return superOper;

		Boolean oper = null;

		// getOptionValue gives null for a switch that was not given, so each test checks for null
		// before unboxing. If several switches are set, the first true one in this order wins.
		oper = (Boolean) (getOptionValue(OPTION_ADD));
		if (oper != null && oper.booleanValue())
			return new VpnsOperation(0, this);

		oper = (Boolean) (getOptionValue(OPTION_SET));
		if (oper != null && oper.booleanValue())
			return new VpnsOperation(1, this);

		oper = (Boolean) (getOptionValue(OPTION_SHOW));
		if (oper != null && oper.booleanValue())
			return new VpnsOperation(2, this);

		// show-num is tested right after show but maps to 16, so the codes do not follow the test
		// order. For example, with only show-num given, the add, set and show tests see null and
		// this test returns code 16.
		oper = (Boolean) (getOptionValue(OPTION_SHOW_SIZE));
		if (oper != null && oper.booleanValue())
			return new VpnsOperation(16, this);
		
		oper = (Boolean) (getOptionValue(OPTION_REMOVE));
		if (oper != null && oper.booleanValue())
			return new VpnsOperation(3, this);

		oper = (Boolean) (getOptionValue(OPTION_SHOW_MAPPINGS));
		if (oper != null && oper.booleanValue())
			return new VpnsOperation(4, this);

		oper = (Boolean) (getOptionValue(OPTION_REMOVE_MAPPINGS));
		if (oper != null && oper.booleanValue())
			return new VpnsOperation(5, this);

		oper = (Boolean) (getOptionValue(OPTION_REMOVE_ALL_MAPPINGS));
		if (oper != null && oper.booleanValue())
			return new VpnsOperation(6, this);

		oper = (Boolean) (getOptionValue(OPTION_SHOW_SUBS));
		if (oper != null && oper.booleanValue())
			return new VpnsOperation(7, this);

		oper = (Boolean) (getOptionValue(OPTION_SHOW_ALL));
		if (oper != null && oper.booleanValue())
			return new VpnsOperation(8, this);

		oper = (Boolean) (getOptionValue(OPTION_REMOVE_ALL));
		if (oper != null && oper.booleanValue())
			return new VpnsOperation(9, this);

		oper = (Boolean) (getOptionValue(OPTION_IMPORT));
		if (oper != null && oper.booleanValue())
			return new VpnsOperation(10, this);

		oper = (Boolean) (getOptionValue(OPTION_EXPORT));
		if (oper != null && oper.booleanValue())
			return new VpnsOperation(11, this);

		oper = (Boolean) (getOptionValue(OPTION_REMOVE_BY_FILE));
		if (oper != null && oper.booleanValue())
			return new VpnsOperation(12, this);

		oper = (Boolean) (getOptionValue(OPTION_REMOVE_ALL_VLANS));
		if (oper != null && oper.booleanValue())
			return new VpnsOperation(13, this);

		oper = (Boolean) (getOptionValue(OPTION_REMOVE_ALL_MPLS_VPN));
		if (oper != null && oper.booleanValue())
			return new VpnsOperation(14, this);

		oper = (Boolean) (getOptionValue(OPTION_MPLS_REFRESH_AND_SYNC));
		if (oper != null && oper.booleanValue())
			return new VpnsOperation(15, this);

		// No operation switch was set, so no operation is returned.
		return null;
	}

	public void parseArgs(String[] args)
		throws CmdLineParser.IllegalOptionValueException,
		CmdLineParser.UnknownOptionException, CmdLineParser.DuplicateOptionException
	{
		// Parsing must run first, because getOptionValue reads the values it stores.
		super.parseArgs(args);

		String name = (String) getOptionValue(OPTION_VPN);

		// Without a vpn value there is nothing to validate, so parsing ends normally.
		if (name == null)
			return;

		try
		{
			SubscriberName.checkValidity(name);
		}
		catch (SubscriberIllegalName e)
		{
			// The name error becomes a FreeTextOptionException on the vpn option, carrying the
			// validator's message.
			throw new FreeTextOptionException(OPTION_VPN, e.getMessage());
		}
	}

    /**
     * Same fallback as the lease-query parser: an inherited 0 becomes 1001, and any other value
     * passes through unchanged.
     */
    public int getDeviceType()
    {
        int type = super.getDeviceType();

        // no device type given: fall back to this tool's default
        if (type == 0)
            type = 1001;

        return type;
    }
}
