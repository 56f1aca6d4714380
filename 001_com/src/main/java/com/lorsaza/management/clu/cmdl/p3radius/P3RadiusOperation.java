package com.lorsaza.management.clu.cmdl.p3radius;

import com.lorsaza.management.clu.args.FieldValueOption;
import com.lorsaza.management.clu.operation.Operation;
import com.lorsaza.management.common.Exceptions;
import com.lorsaza.management.common.configuration.SMCompleteConf;
import com.lorsaza.management.common.regexputils.RegExpUtility;
import com.lorsaza.management.framework.client.SessionObject;
import com.lorsaza.management.framework.functionality.Arguments;
import com.lorsaza.management.radiusproxy.RadiusProxyApi;
import com.lorsaza.management.radiusproxy.RadiusProxyApiFactory;

import java.io.File;

import org.apache.log4j.Logger;

/**
 * Runs one radius CLU command chosen by the operation type. Results use 3000 for success and 3001
 * for failure throughout.
 */
public class P3RadiusOperation extends Operation {
    private String lineSeperator = System.getProperty("line.separator");

    /**
     * constant for radius show operation
     * implement display of radius properties.
     */
    public static final int OPERATION_SHOW = 2;

    /**
     * constant for radius show stat operation
     * implement display of radius statistics.
     */
    public static final int OPERATION_SHOW_STAT = 8;


    /**
     * constant for radius manipulation operation.
     * implement manipulation of radius packet.
     */
    public static final int OPERATION_MANIPULATION = 9;

    /**
     * constant for  regExpression operation.
     * implement regExpression of radius packet.
     */
    public static final int OPERATION_REG_EXP = 10;

    /**
     * constant for  reduction rule operation.
     * implement test reduction rule of radius packet.
     */
    public static final int OPERATION_REDUCTION = 11;

    /**
     * constant for  matching rule operation.
     * implement test matching rule of radius packet.
     */
    public static final int OPERATION_MATCHING = 12;

    /**
     * constant for reset statistics operation
     */
    public static final int OPERATION_RESET_STATS = 13;

    /**
     * Default value for logonOnAcctActivation option
     */
    public static final boolean DEFUALT_LOGIN_ON_ACCT = true;

    /**
     * default radius authentication port
     */
    public static final int DEFAULT_AUTH_PORT = 1812;

    /**
     * default radius accounting port
     */
    public static final int DEFAULT_ACCT_PORT = 1813;

    /**
     * Number of missed keep alives before failing over to secondary
     */
    public static final int FAIL_OVER_THRSLD = 5;
    
    
    /**
     * Logger.
     */
    private static Logger logcat = Logger.getLogger(P3RadiusOperation.class);

    
    
    /**
     * Operation type.
     */
    private int myOperationType = -1;
    
    /**
     * Parser.
     */
    private P3RadiusParser myParser = null;

    
    /**
     * Number of iteration for test matching and reduction rule
     * */
    private static final int NUMBER_OF_ITERATION_FOR_PERFORMANCE = 1000;
    
    /**
     * Constructor.
     *
     * @param argOpType    operation type.
     * @param argParser    parser.
     */
    public P3RadiusOperation(int argOpType, P3RadiusParser argParser) {
        // The handler starts with no operation; run binds it to this instance before any step that
        // can fail.
        this(argOpType, argParser, new P3RadiusExceptionHandler());
    }

    /**
     * Constructor.
     *
     * @param argOpType    Operation type.
     * @param argParser    Parser.
     * @param  argExceptionHandler the exception handler
     */
    public P3RadiusOperation(int argOpType, P3RadiusParser argParser, P3RadiusExceptionHandler argExceptionHandler) {
        super(argExceptionHandler);
        
        myOperationType = argOpType;
        myParser = argParser;
    }



    /**
     * tell what to do.
     *
     * @param  argSession session object
     * @throws Exception  excep
     */
    public void run(SessionObject argSession)
        throws Exception {
        ((P3RadiusExceptionHandler) getExceptionHandler()).setOperation(this);
        // The verbosity flag only adds progress lines around the remote calls; the output of each
        // operation is the same either way.
        boolean verbose = myParser.getVerbose();


        FieldValueOption.FieldNameValue fields = (FieldValueOption.FieldNameValue)
                myParser.getOptionValue(P3RadiusParser.OPTION_FIELDS);

        String strRegExp = (String) myParser.getOptionValue(P3RadiusParser.OPTION_REG_EXP);
        String section = (String) myParser.getOptionValue(P3RadiusParser.OPTION_SECTION);
        String string = (String) myParser.getOptionValue(P3RadiusParser.OPTION_INPUT);
        File srcFile = (File) myParser.getOptionValue(P3RadiusParser.OPTION_SOURCE_FILE);
        Boolean performance = (Boolean) myParser.getOptionValue(P3RadiusParser.OPTION_PERFORMANCE);
        String engine = (String) myParser.getOptionValue(P3RadiusParser.OPTION_ENGINE);
        
        // Checking RE Engine option
        if (translateRegExpEngine(engine) == -1) {
            // An unknown engine stops every operation type, including show and statistics, which
            // never use it. A missing engine passes this check.
            logcat.error("RE Engine is unknown " + engine);
            setResult(3001,
                      "RE Engine is unknown " + engine + ", possible values are: "
                      + "jdk"
                      + " or " + "gnu");
            return;
        }


        logcat.debug("run() called: type=" + myOperationType + " ver=" + verbose);
        switch (myOperationType) {
        case OPERATION_SHOW:
            show(argSession, verbose);
            break;

        case OPERATION_SHOW_STAT:
            showStatistics(argSession, verbose);
            break;

        case OPERATION_MANIPULATION:
            performManipulation(argSession, fields, section, srcFile, performance, engine, verbose);
            break;

        case OPERATION_REG_EXP:
            testRegExpression(strRegExp, engine);
            break;

        case OPERATION_REDUCTION:
            testReductionRule(strRegExp, string, performance, engine);
            break;

        case OPERATION_MATCHING:
            testMatchingRule(strRegExp, string, performance, engine);
            break;

        case OPERATION_RESET_STATS:
            resetStatistics(argSession, myParser.getVerbose());
            break;

        // An unlisted operation type does nothing and sets no result.
        default:
          //do nothing;
        }
    }

    /**
     * Translate a given string to a supported reg exp engine
     * @param engine
     * @return RE engine constant, -1 if the engine is unknown
     */
    private short translateRegExpEngine(final String engine) {
        // A missing engine counts as jdk here. run only uses this result to reject the -1 case.
        if (engine == null) {
            return 1;
        }
        
        if (engine.equals("gnu")) {
            return 0;
        }
        if (engine.equals("jdk")) {
            return 1;
        }
        
        return -1;
    }
    
    /**
     * get and display RADIUS client information.
     *
     * @param  argSession  session object
     * @param  argVerbose  verbosity flag
     * @throws Exception   excep
     */
    private void show(SessionObject argSession, boolean argVerbose)
        throws Exception {
        if (argVerbose) {
            printInNewLine("Getting radius info ... ");
        }

        ((P3RadiusExceptionHandler) getExceptionHandler()).setPrefix("Failed to ...");
        // The prefix is set before the API is created, so any failure from here on reaches the
        // handler with that prefix.
        RadiusProxyApi api =  RadiusProxyApiFactory.createRadiusProxyApi(argSession);
        
        Object[] info = api.getFormattedInfo();

        // TODO: check if rad is running and issue compatible warning if not
        // "The RADIUS Listener is not running"

        if (argVerbose) {
            println("done");
        }

        // Indices 0 to 6 are all read below, so fewer than seven entries count as invalid info.
        // Sections print in the order 0, 1, 2, 4, 6, 3, 5 rather than index order, and null or
        // empty optional sections are left out.
        if ((info != null) && (info.length >= 7)) {
            println("RADIUS Listener information");
            println("============================");
            println(info[0].toString());

            String[] nases = (String[]) info[1];
            if ((nases == null) || (nases.length == 0)) {
                println(lineSeperator + "NASs: none" + lineSeperator);
            } else {
                println(lineSeperator + "NASs:" + lineSeperator + "====");

                for (int i = 0; i < nases.length; i++) {
                    println(nases[i]);
                }
            }
            
            String subId = (String) info[2];
            
            if (subId != null && subId.length() > 0) {
                println("Subscriber ID");
                println("=============");
                println(subId);
            }

            String subIp = (String) info[4];

            if (subIp != null && subIp.length() > 0) {
                println("Subscriber IP Address");
                println("=====================");
                println(subIp);
            }

            String subIpv6 = (String) info[6];

            if (subIpv6 != null && subIpv6.length() > 0) {
                println("Subscriber IPv6 Address");
                println("=======================");
                println(subIpv6);
            }

            String[] properties = (String[]) info[3];

            if (properties != null && properties.length > 0) {
                println("Properties");
                println("==========");

                for (int i = 0; i < properties.length; i++) {
                    println(properties[i]);
                }
            }

            String attributes = (String) info[5];

            if (attributes != null && attributes.length() > 0) {
                println("Attributes");
                println("==========");
                println(attributes);
            }

            setResult(3000);
        } else {
            setResult(3001, msgFormat.get("p3radius.invalidInfo", null));
        }
    }

    /**
     * get and display RADIUS statistics.
     *
     * @param  argSession  session object
     * @param  argVerbose  verbosity flag
     */
    private void showStatistics(SessionObject argSession, boolean argVerbose) {
        if (argVerbose) {
            printInNewLine("Getting statistics ... ");
        }

        ((P3RadiusExceptionHandler) getExceptionHandler()).setPrefix("Failed to ...");
        RadiusProxyApi api =  RadiusProxyApiFactory.createRadiusProxyApi(argSession);


        // A stopped listener is reported as text but still ends with 3000, so callers see success.
        if (!api.isRunning()) {
            println("The RADIUS Listener is not running");
            setResult(3000);
            return;
        }

        Arguments args = api.getStatistics();

        if (argVerbose) {
            println("done");
        }

        if (args == null) {
            setResult(3001, msgFormat.get("p3radius.invalidInfo", null));
            return;
        }

        // The CoA block is printed only when totalCoAPackets is present; otherwise its three lines
        // are left out of the output entirely.
        Long coaRequests = (Long) args.get("totalCoAPackets");
        Long totalDropped = (Long) args.get("totalDroppedPackets");
        Long smmtotalFailedLogin =(Long) args.get("smmEngineTotalFailedLogin");
        Long smmtotalFailedLogout =(Long) args.get("smmEngineTotalFailedLogout");
        // Dropped sums three counters. For example, 10 dropped packets, 2 failed logins and 1
        // failed logout print as 13.
        Long dropped = totalDropped +smmtotalFailedLogin+smmtotalFailedLogout;

        /*
         * total in packets,
         * total out packets
         * total accounting packets
         * total start acct
         * total interim update acct
         * total stop acct
         * total successful logins
         * total failed login
         * total succesful logouts
         * total failed logouts
         * smm engine total logins
         * smm engine total logouts
         */
        String stats = "Statistics:" + lineSeperator + "===========" + lineSeperator
                + "Packets Received         : " + args.get("totalInPackets")
                + lineSeperator + "Packets Transmitted      : "
                + args.get("totalOutPackets") + lineSeperator
                + "Accounting Request       : "
                + args.get("totalAccountingPackets") + lineSeperator
                + "Accounting Start         : "
                + args.get("totalAccountingRequestStartEvents") + lineSeperator
                + "Accounting Interim       : "
                + args.get("totalAccountingRequestInterimEvents") + lineSeperator
                + "Accounting Stop          : "
                + args.get("totalAccountingRequestStopEvents") + lineSeperator
                + "Dropped                  : " + dropped + '\n'
                + "Total Successful logins  : "
                + args.get("totalSuccessfulLogins") + lineSeperator
                + "Total Failed logins      : " + args.get("totalFailedLogins")
                + lineSeperator + "Total Successful logouts : "
                + args.get("totalSuccessfulLogouts") + lineSeperator
                + "Total Failed logouts     : " + args.get("totalFailedLogouts")
                + lineSeperator + "Successful IPv4 logins   : "
                + args.get("smmEngineTotalLogin") + lineSeperator
                + "Successful IPv4 logouts  : "
                + args.get("smmEngineTotalLogout") + lineSeperator
                + "Successful IPv6 logins   : "
                + args.get("smmEngineTotalIPv6Login") + lineSeperator
                + "Successful IPv6 logouts  : "
                + args.get("smmEngineTotalIPv6Logout") + lineSeperator
                + (coaRequests == null ? ""
                        : "CoA Requests             : " + coaRequests + lineSeperator
                                + "CoA ACKs Sent            : "
                                + args.get("totalCoAACKSent") + lineSeperator
                                + "CoA NAKs Sent            : "
                                + args.get("totalCoANAKSent") + lineSeperator);

        println(stats);
        setResult(3000);
    }

    /**
     * resets the statistics counters.
     * @param argSession session object
     * @param argVerbose  verbosity flag
     */
    private void resetStatistics(SessionObject argSession, boolean argVerbose) {
        if (argVerbose) {
            printInNewLine("resetting the statistics counters ... ");
        }

        RadiusProxyApi api =  RadiusProxyApiFactory.createRadiusProxyApi(argSession);

        // As with statistics, a stopped listener still yields 3000 and no reset is attempted.
        if (!api.isRunning()) {
            println("The RADIUS Listener is not running");
            setResult(3000);
            return;
        }

        api.resetStatistics();

        if (argVerbose) {
            println("done");
        }

        setResult(3000);
    }


    /**
     * Perform manipulation for test purpose according to defined fields.
     *
     * @param argSession session object
     * @param argFields fields to check
     * @param section configuration section
     * @param _srcFile source configuration file
     * @param _performance flag to calculate performance of the operation
     * @param engine regular expression engine
     * @param verbose verbosity flag
     */
    private void performManipulation(
        SessionObject argSession,
        FieldValueOption.FieldNameValue argFields,
        String section,
        File _srcFile,
        Boolean _performance,
        String engine,
        boolean verbose) {
        
        if (verbose) {
            printInNewLine("start testing ... ");
        }

        ((P3RadiusExceptionHandler) getExceptionHandler()).setPrefix("Failed to ...");
        SMCompleteConf configurationFile = new SMCompleteConf();

        try {
            // Without a source file, an empty path is handed to readConfFile.
            String fileName = (_srcFile != null) ? _srcFile.getAbsolutePath() : "";
            configurationFile.readConfFile(fileName);
            
        } catch (Exception ex) {
            // A load failure ends the operation here, before any test runs, with the root cause
            // message in the result.
            logcat.error(ex, ex);
            setResult(3001,
                    msgFormat.get("p3radius.failToLoadCfg", new String[] { Exceptions.getRoot(ex).getMessage() }));
            return;
        }

        try {
            // A missing performance option means no timing loop is run.
            boolean performance = ((_performance == null) ? false : _performance.booleanValue());
            double aveTime = 0.0;
            StringBuffer strResult = new StringBuffer();
            
            RegExpUtility regExpUtility = new RegExpUtility("P3RadiusOperation");
            regExpUtility.setEngine(engine);
            
            String[] fieldNameArray = (String[]) argFields.nameList.toArray(new String[0]);
            String[] fieldValueArray = (String[]) argFields.valueList.toArray(new String[0]);
            
            // Change none to null
            int strValueLength = fieldValueArray.length;
            // Only an exact, case-sensitive "none" is turned into null, so the manipulation test
            // receives null for that field.
            for (int i = 0; i < strValueLength; i++) {
                if (fieldValueArray[i].equals("none")) {
                    fieldValueArray[i] = null;
                }
            }
            
            // Only this first run writes into strResult. The timed runs below pass null, so they
            // add nothing to the printed report.
            RegExpUtility.RegExpResult result = regExpUtility.performManipulationTest(fieldNameArray, fieldValueArray, section, configurationFile, strResult);

            if (performance) {
                double time = System.currentTimeMillis();

                // The average is elapsed time over 500 runs, so 1500 ms elapsed prints 3.0 ms.
                // Because time is a double, the division keeps the fraction.
                int numOfIterForPerformance = 500;
                for (int count = 0; count < numOfIterForPerformance; count++) {
                    regExpUtility.performManipulationTest(fieldNameArray, fieldValueArray, section, configurationFile, null);
                }

                aveTime = (System.currentTimeMillis() - time) / numOfIterForPerformance;
            }

            if (strResult == null) {
                setResult(3001);
                return;
            }
            
            strResult.append("Manipulation result='" + ((result.result == null ? "null" :  result.result)) + '\'' + lineSeperator);

            if (performance) {
                strResult.append("Manipulation operation average time is " + aveTime + " ms" + lineSeperator);
            }

            try {
                // Only the parse outcome is used. A null result also throws NumberFormatException,
                // so it gets the note as well.
                Integer.parseInt(result.result);
            } catch (NumberFormatException numberExeption) {
                strResult.append("Note: since '" + ((result.result == null ? "null" :  result.result)) + "' can not be parsed to integer value, it is not valid value for policy.");
            }

            printInNewLine(strResult.toString());

            setResult(3000);
        } catch (Exception e) {
            String errorMsg = "message: " + e.getMessage();
            printInNewLine("Operation Failure " + (e.getCause() != null ? e.getCause().toString() : e.toString()));
            setResult(3001, errorMsg + "");
        }
    }

    /**
     * Perform regular expression check for the policy.
     * @param regExpList regExpList list of regExpressions
     * @param engine regular expression engine
     */
    private void testRegExpression(String regExpList, String engine) {
        
        RegExpUtility regExpUtility = new RegExpUtility("P3RadiusOperation");
        regExpUtility.setEngine(engine);
        
        RegExpUtility.RegExpResult result = regExpUtility.checkPatternValidity(regExpList);

        // Return code 1 marks a valid pattern. Either way the command itself ends with 3000, since
        // only the printed text differs.
        if (result.returnCode == 1) {
            printInNewLine('\'' + regExpList + "' is a valid regular expression pattern");
        } else {
            printInNewLine('\'' + regExpList + "' is an invalid regular expression pattern");
            printInNewLine("Exception: " + ((result.result == null ? "null" :  result.result)));        
        }

        setResult(3000);
    }

    /**
     * Test the reduction rule for the given string of matching rule, a user supplied string.
     * @param regExpStr regular expression string
     * @param string a sample that will be checked against matching list
     * @param _performance flag to determine performance test
     * @param engine regular expression engine
     */
    private void testReductionRule(String regExpStr, String string,
                                    Boolean _performance, String engine) {
        RegExpUtility regExpUtility = new RegExpUtility("P3RadiusOperation");
        regExpUtility.setEngine(engine);

        StringBuffer strBuffResult = new StringBuffer();
        // Reduction and matching tests use 1000 iterations when timing is requested, against 500
        // for manipulation. The utility's boolean result alone decides between 3000 and 3001.
        boolean result = regExpUtility.testReductionRule(regExpStr, string, _performance, NUMBER_OF_ITERATION_FOR_PERFORMANCE, strBuffResult);

        printInNewLine(strBuffResult.toString());

        if (result) { 
            setResult(3000);                
        } else {
            setResult(3001);            
        }
    }

    /**
     * TestMatching the matching rule for the given string of matching rule, a user supplied string.
     * @param regExpStr regular expression string
     * @param string a sample that will be checked against matching list
     * @param _performance flag to determine performance test
     * @param engine regular expression engine
     */
    private void testMatchingRule(String regExpStr, String string, Boolean _performance, String engine) {
        
        RegExpUtility regExpUtility = new RegExpUtility("P3RadiusOperation");
        regExpUtility.setEngine(engine);

        StringBuffer strBuffResult = new StringBuffer();
        // The Boolean option is passed through as given, null included; the printed text comes
        // entirely from the utility.
        boolean result = regExpUtility.testMatchingRule(regExpStr, string, _performance, NUMBER_OF_ITERATION_FOR_PERFORMANCE, strBuffResult);

        printInNewLine(strBuffResult.toString());

        if (result) { 
            setResult(3000);                
        } else {
            setResult(3001);            
        }
    }
}
