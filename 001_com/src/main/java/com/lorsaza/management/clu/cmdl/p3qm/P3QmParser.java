/*
 * Declares the p3qm command line options, records which options each operation needs or rejects,
 * and turns the one chosen operation flag into a P3QmOperation with a numeric code. The
 * constructor registers everything with the ConnectionArgParser base before parsing. After
 * parsing, getOperation first takes any operation the base class returns, then checks the flags in
 * a fixed order. getDeviceType adds a default for when no device type was given.
 */
package com.lorsaza.management.clu.cmdl.p3qm;

import com.lorsaza.management.clu.args.ConnectionArgParser;
import com.lorsaza.management.clu.args.PropertiesOption;
import com.lorsaza.management.clu.operation.Operation;

import jargs.gnu.CmdLineParser.Option;
import jargs.gnu.CmdLineParser.Option.BooleanOption;
import jargs.gnu.CmdLineParser.Option.IntegerOption;
import jargs.gnu.CmdLineParser.Option.StringOption;

import java.util.ArrayList;

public class P3QmParser extends ConnectionArgParser {
	
	/**
     * Return a string representation.
     * @return String representation.
     */
    public String toString() {
        return super.toString();
    }
	
    /** The "show configuration" option. */
    public static final Option OPTION_SHOW_CONFIG = new BooleanOption
        (null, "show-config");

    /** The "show quotas" option. */
    public static final Option OPTION_SHOW_QUOTA = new BooleanOption
        (null, "show-quota");

    /**
     * Operation flag for listing subscribers in breach; the constructor rejects the subscriber,
     * package, network element and bucket options when it is present.
     */
    public static final Option OPTION_SHOW_BREACH_SUBS = new BooleanOption
        (null, "show-subs-in-breach");

    /**
     * Operation flag for listing subscribers in penalty; the same four filter options are rejected
     * with it.
     */
    public static final Option OPTION_SHOW_PENALTY_SUBS = new BooleanOption
        (null, "show-subs-in-penalty");

    /** The "show connections" option. */
    public static final Option OPTION_SHOW_CONNECTIONS = new BooleanOption
        (null, "show-connections");

    /** The "show statistics" option. */
    public static final Option OPTION_SHOW_STAT = new BooleanOption
        (null, "show-statistics");

    /** The "reset statistics" option. */
    public static final Option OPTION_RESET_STAT = new BooleanOption
        (null, "reset-statistics");

    /** The "replenish quota" option. */
    public static final Option OPTION_REPLENISH_QUOTA = new BooleanOption
        (null, "replenish-quota");

    /**
     * Operation flag that needs both a subscriber and a bucket option.
     */
    public static final Option OPTION_SET_QUOTA = new BooleanOption
        (null, "set-quota");

    /**
     * Operation flag that, like set-quota, needs both a subscriber and a bucket option.
     */
    public static final Option OPTION_ADD_QUOTA = new BooleanOption
        (null, "add-quota");

    /**
     * Operation flag that needs a subscriber option.
     */
    public static final Option OPTION_GET_QUOTA = new BooleanOption
        (null, "get-quota");

    /** The "enable logging" option. */
    public static final Option OPTION_ENABLE_LOGGING = new BooleanOption
        (null, "enable-logging");

    /** The "disable logging" option. */
    public static final Option OPTION_DISABLE_LOGGING = new BooleanOption
        (null, "disable-logging");

    /** The "subscriber" option. */
    public static final Option OPTION_SUBSCRIBER = new StringOption
        ("s", "subscriber");

    /** The package id option. */
    public static final Option OPTION_PACKAGE = new IntegerOption
        (null, "package");

    /** The network element name option. */
    public static final Option OPTION_SCE_NAME = new StringOption
        ("n", "ne-name");

    /** The bucket id option. */
    public static final Option OPTION_BUCKET_ID = new PropertiesOption
        ("b", "bucket", ',');

    /** The quota profile option. */
    public static final Option OPTION_PROFILE_NAME = new StringOption
        ("q", "quota-profile");

    /** The Status Detail option. */
    public static final Option OPTION_STATUS_DETAIL = new BooleanOption
            (null, "detail");

    /** The operation options, of which at most one may be given. */
    private Option[] p3qmOperationOptionGroup;

    /**
     * Registers the filter options first, then adds each operation flag both to the parser and to
     * a local list, so that only the thirteen operation flags end up in the exclusion group and
     * the filters and --detail stay outside it.
     */
    public P3QmParser() {
        ArrayList p3qmOperationOptionList = new ArrayList();

        addOption(OPTION_SUBSCRIBER);
        addOption(OPTION_PACKAGE);
        addOption(OPTION_SCE_NAME);
        addOption(OPTION_BUCKET_ID);
        addOption(OPTION_PROFILE_NAME);

        addOption(OPTION_SHOW_CONFIG);
        p3qmOperationOptionList.add(OPTION_SHOW_CONFIG);

        addOption(OPTION_SHOW_QUOTA);
        p3qmOperationOptionList.add(OPTION_SHOW_QUOTA);
        // show-quota cannot run without -s/--subscriber.
        needingOption(OPTION_SHOW_QUOTA, OPTION_SUBSCRIBER);

        addOption(OPTION_SHOW_BREACH_SUBS);
        p3qmOperationOptionList.add(OPTION_SHOW_BREACH_SUBS);
        // The listing covers subscribers in general, so every per-subscriber filter is declared
        // invalid next to it.
        invalidAnotherOption(OPTION_SHOW_BREACH_SUBS,
                             new Option[] {OPTION_SUBSCRIBER,
                                           OPTION_PACKAGE,
                                           OPTION_SCE_NAME,
                                           OPTION_BUCKET_ID});

        addOption(OPTION_SHOW_PENALTY_SUBS);
        p3qmOperationOptionList.add(OPTION_SHOW_PENALTY_SUBS);
        invalidAnotherOption(OPTION_SHOW_PENALTY_SUBS,
                             new Option[] {OPTION_SUBSCRIBER,
                                           OPTION_PACKAGE,
                                           OPTION_SCE_NAME,
                                           OPTION_BUCKET_ID});

        addOption(OPTION_SHOW_CONNECTIONS);
        p3qmOperationOptionList.add(OPTION_SHOW_CONNECTIONS);

        addOption(OPTION_SHOW_STAT);
        p3qmOperationOptionList.add(OPTION_SHOW_STAT);

        addOption(OPTION_RESET_STAT);
        p3qmOperationOptionList.add(OPTION_RESET_STAT);

        addOption(OPTION_REPLENISH_QUOTA);
        p3qmOperationOptionList.add(OPTION_REPLENISH_QUOTA);
        needingOption(OPTION_REPLENISH_QUOTA, OPTION_SUBSCRIBER);

        addOption(OPTION_SET_QUOTA);
        p3qmOperationOptionList.add(OPTION_SET_QUOTA);
        needingOption(OPTION_SET_QUOTA, OPTION_SUBSCRIBER);
        // set-quota needs a bucket as well as a subscriber; the bucket option is a
        // PropertiesOption built with a comma separator.
        needingOption(OPTION_SET_QUOTA, OPTION_BUCKET_ID);

        addOption(OPTION_ADD_QUOTA);
        p3qmOperationOptionList.add(OPTION_ADD_QUOTA);
        needingOption(OPTION_ADD_QUOTA, OPTION_SUBSCRIBER);
        needingOption(OPTION_ADD_QUOTA, OPTION_BUCKET_ID);

        addOption(OPTION_GET_QUOTA);
        p3qmOperationOptionList.add(OPTION_GET_QUOTA);
        needingOption(OPTION_GET_QUOTA, OPTION_SUBSCRIBER);

        addOption(OPTION_ENABLE_LOGGING);
        p3qmOperationOptionList.add(OPTION_ENABLE_LOGGING);
        needingOption(OPTION_ENABLE_LOGGING, OPTION_SUBSCRIBER);

        addOption(OPTION_DISABLE_LOGGING);
        p3qmOperationOptionList.add(OPTION_DISABLE_LOGGING);
        needingOption(OPTION_DISABLE_LOGGING, OPTION_SUBSCRIBER);

        // Copies the list into the array at this point, so --detail, added afterwards, is not part
        // of the group.
        p3qmOperationOptionGroup =
            (Option[]) p3qmOperationOptionList.toArray(new Option[0]);

        addOption(OPTION_STATUS_DETAIL);
         mutualExclusiveOptionGroup(p3qmOperationOptionGroup);
    }

    /**
     * Returns the base parser's operation when it has one, so options that ConnectionArgParser
     * handles win. Otherwise it tests the operation flags one by one and wraps the first one set
     * in a P3QmOperation that carries this parser. Because the group lets only one flag through,
     * the order of the tests only decides which flag is found first.
     */
    public Operation getOperation() {
        Operation superOper = super.getOperation();
        if (superOper != null) { return superOper; }

        // The codes do not follow the order of the tests: --show-connections gives code 2 although
        // it is tested fifth, and --reset-statistics gives 8 although it comes before replenish
        // (4).
        Boolean oper = null;

        oper = (Boolean) getOptionValue(OPTION_SHOW_CONFIG);
        if (oper != null && oper.booleanValue()) {
            return new P3QmOperation(0, this);
        }

        oper = (Boolean) getOptionValue(OPTION_SHOW_QUOTA);
        if (oper != null && oper.booleanValue()) {
            return new P3QmOperation(1, this);
        }

        oper = (Boolean) getOptionValue(OPTION_SHOW_BREACH_SUBS);
        if (oper != null && oper.booleanValue()) {
            return new P3QmOperation(11, this);
        }

        oper = (Boolean) getOptionValue(OPTION_SHOW_PENALTY_SUBS);
        if (oper != null && oper.booleanValue()) {
            return new P3QmOperation(12, this);
        }

        oper = (Boolean) getOptionValue(OPTION_SHOW_CONNECTIONS);
        if (oper != null && oper.booleanValue()) {
            return new P3QmOperation(2, this);
        }

        oper = (Boolean) getOptionValue(OPTION_SHOW_STAT);
        if (oper != null && oper.booleanValue()) {
            return new P3QmOperation(3, this);
        }

        oper = (Boolean) getOptionValue(OPTION_RESET_STAT);
        if (oper != null && oper.booleanValue()) {
            return new P3QmOperation(8, this);
        }

        oper = (Boolean) getOptionValue(OPTION_REPLENISH_QUOTA);
        if (oper != null && oper.booleanValue()) {
            return new P3QmOperation(4, this);
        }

        oper = (Boolean) getOptionValue(OPTION_SET_QUOTA);
        // For example, --set-quota -s sub1 -b with a bucket list reaches this point and gives code
        // 9; --add-quota with the same options gives 10.
        if (oper != null && oper.booleanValue()) {
            return new P3QmOperation(9, this);
        }

        oper = (Boolean) getOptionValue(OPTION_ADD_QUOTA);
        if (oper != null && oper.booleanValue()) {
            return new P3QmOperation(10, this);
        }

        oper = (Boolean) getOptionValue(OPTION_GET_QUOTA);
        if (oper != null && oper.booleanValue()) {
            return new P3QmOperation(5, this);
        }

        oper = (Boolean) getOptionValue(OPTION_ENABLE_LOGGING);
        if (oper != null && oper.booleanValue()) {
            return new P3QmOperation(6, this);
        }

        oper = (Boolean) getOptionValue(OPTION_DISABLE_LOGGING);
        if (oper != null && oper.booleanValue()) {
            return new P3QmOperation(7, this);
        }

        // No operation flag is set and the base parser gave none either.
        return null;
    }

    /**
     * Takes the base parser's value and replaces only 0; any other value, negative ones too, is
     * returned as it is.
     */
    public int getDeviceType() {
        int type = super.getDeviceType();
        // 0 means no device type was given; default to 1001
        if (type == 0)
            { type = 1001; }
        return type;
    }
}
