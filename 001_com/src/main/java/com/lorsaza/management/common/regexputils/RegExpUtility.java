package com.lorsaza.management.common.regexputils;

import com.lorsaza.management.common.CompleteConfFile.Property;
import com.lorsaza.management.common.CompleteConfFile.Section;
import com.lorsaza.management.common.configuration.CompleteConfiguration;
import com.lorsaza.management.common.configuration.SMCompleteConf;
import com.lorsaza.management.common.configuration.ValidationResult;

import java.util.Vector;

import org.apache.log4j.Logger;

/****************************************************************************
 * Contains a couple of regular expression based methods, useful for managing
 * different operations on a list of strings
 *
 ****************************************************************************/
public class RegExpUtility {

    public String toString() {
        return super.toString();
    }

    public RegExpUtility(String applicationName) {
        appName = applicationName + ": ";
        // Every instance first resets the shared engine to "jdk". Constructing a new instance
        // therefore overrides an engine chosen earlier by another instance.
        setEngine(JDK_RE_ENGINE_DESCRIPTION);
    }

    /**
     * The section's reg_exp_engine property is applied after the "jdk" default, so it wins when
     * present and legal.
     */
    public RegExpUtility(String applicationName, Section engine) {

        this(applicationName);

        setEngine(engine);
    }

    /**
     * Sets the regular expression engine at runtime.
     */
    public short setEngine(Section section) {
        // A missing property leaves engineValue null, which the String overload maps to the
        // default engine instead of an error.
        Property regExpEngine = section.getProperty(REG_EXP_ENGINE);

        // get the property value
        String engineValue = null;

        if (regExpEngine != null)
            engineValue = regExpEngine.getValue();

        // call the overloaded method to handle the rest
        if (!setEngine(engineValue)) {

            // throw an exception if the engine specification is not null and
            // does not match any of the supported values.
            StringBuffer strBuff = new StringBuffer();
            strBuff.append("Property ");
            strBuff.append(REG_EXP_ENGINE);
            strBuff.append(" in Section ");
            strBuff.append(section.getName());
            strBuff.append(
                " does not have legal value, " +
                "possible values are: empty data, or ");
            strBuff.append(REG_EXP_RE_ENGINE_DESCRIPTION);
            strBuff.append(" or ");
            strBuff.append(JDK_RE_ENGINE_DESCRIPTION);

            throw new IllegalArgumentException(strBuff.toString());
        }


        // Returns the shared engine code: 0 for gnu or 1 for jdk.
        return reEngine;
    }

    /**
     * Sets the regular expression engine at runtime.
     */
    public boolean setEngine(String regExpEngine) {
        // set the internal engine variable to the correct value
        if (regExpEngine == null) {
            // A null specification is legal and selects DEFAULT_RE_ENGINE (jdk).
            reEngine = DEFAULT_RE_ENGINE;

            // no problem so return an ok value
            return true;
        }

        // can be either "gnu" or "jdk"
        if (regExpEngine.equals(REG_EXP_RE_ENGINE_DESCRIPTION)) {
            reEngine = REG_EXP_RE_ENGINE;
            return true;
        }

        if (regExpEngine.equals(JDK_RE_ENGINE_DESCRIPTION)) {
            reEngine = JDK_RE_ENGINE;
            return true;
        }

        // meaning that spacification is not empty but not legal
        return false;
    }

    /**
     * Reurns the currently set RE engine as String
     */
    public static String getEngine() {
        // Any value other than the gnu code is reported as "jdk", including the unset -1.
        if (reEngine == REG_EXP_RE_ENGINE) {
            return REG_EXP_RE_ENGINE_DESCRIPTION;
        } else { // jdk is the default
            return JDK_RE_ENGINE_DESCRIPTION;
        }
    }

    public void validateConfigurationRules(Section section, ValidationResult report, boolean isBoot, String defaultSeperator) {
        // The rules are built only to collect errors in the report. They are cleaned and never
        // returned; isBoot is not used.
        RegExpRules regRules = new RegExpRules();

        validateAndReadConfiguration(section, regRules, report, defaultSeperator);

        // clean the memory before continuing
        regRules.clean();

        return;
    }

    public final RegExpRules getRules(Section section, String defaultSeperator) {
        // The report is local and dropped, so an invalid rule is simply left unset in the returned
        // rules. Validate first if errors matter.
        ValidationResult report = new ValidationResult();

        RegExpRules regRules = new RegExpRules();

        validateAndReadConfiguration(section, regRules, report, defaultSeperator);

        return regRules;
    }

    /**
     * The main method that should be used to do the manipulation process
     */
    public final RegExpResult manipulateString(String[] regData, RegExpRules rules) throws IllegalArgumentException {
        return manipulateString(regData, rules, null);
    }

    /**
     * The main method that should be used to do the manipulation process,
     * it append a debug string with the flow of the algorithm
     * @return the result of the manipulation
     */
    public final RegExpResult manipulateString(String[] regData, RegExpRules rules, StringBuffer strBuffer)
            throws IllegalArgumentException {
        // A null array is rejected. A null rules object is only logged below.
        if (regData == null) {
            throw new IllegalArgumentException(
                appName +
                " Recieving null data array to manipualte");
        }

        // declare the variable that will hold the result
        RegExpResult result = new RegExpResult();

        // check if the debug information should be retrieved
        boolean isDebugEnabled = logcat.isDebugEnabled();

        // With no rules, the single field is passed through unchanged only when exactly one field
        // is given. Otherwise the result stays null; the code is NO_RULES_OBJECT in both cases.
        if (rules == null) {
            logcat.warn(
                appName +
                "manipulateString: RegExpRules object is null.");

            // case of empty manipulation object
            // if the incoming regData is of size 1 then this is the result
            // without any manipulation even if it is an empty string, this
            // allows working on non-manipulated data.

            if (regData.length == 1) {
                if (regData[0] != null && isDebugEnabled)
                    logcat.debug(appName + " after trim <" + regData[0] + ">");

                result.result = regData[0];

                // anyway leave the method since there is nothing else to do
                // without reduction rules

            }
            result.returnCode = RegExpResult.REG_EXP_RESULT_CODE_NO_RULES_OBJECT;

            return result;
        }

        if (isDebugEnabled) {
            logcat.debug(
                appName +
                PrintRecievedData(regData) +
                ", rules = " + rules.toString());
        }

        // get and check the lenghts
        // This is the number of fields in the original command
        int regDataSize = regData.length;

        // An empty array skips reduction entirely, so matching runs on a null string. Only
        // non-default rules can then match.
        if (regDataSize > 0) {
            // reduction can be invoked only if the function received
            // a data to reduct
            // get the expected number of manipulation items from the manipulation rule
            int reductionLength = rules.getNumOfReductionRules();

            // we allow manipulation only if the recieved data matching the amount
            // of expected reduction rules
            if (reductionLength == regDataSize) {
                // do the manipulation
                reductAndConcatString(regData, rules, result, strBuffer);

                // check the result of the actual reduction
                if (result.returnCode == RegExpResult.REG_EXP_RESULT_CODE_SUCCESS) {

                    // Runs only after a successful per-field reduction, since it reworks that
                    // concatenated result.
                    reductConcatenatedString(rules, result, strBuffer);

                    // check the result of the reduction after concatenation

                    if (result.returnCode != RegExpResult.REG_EXP_RESULT_CODE_SUCCESS) {
                        // it says that there is some kind of mistake in the
                        // configuration file
                        return result;
                    }



                } else {
                    // something is wrong with the reduction or with the
                    // configuration file
                    return result;
                }




                // perform the matching with the result of the reduction functions
            } else {
                // error case which means that the configuration rules
                // are wrong
                throw new IllegalArgumentException(
                    appName +
                    "manipulateString: The length of input data is " +
                    regDataSize +
                    ", while the rules manipualtion data size is:" +
                    reductionLength);
            }
        }

        // match the reduced string against the mapping table
        matchConcatenatedString(
            result.result == null ? null : result.result,
            rules,
            result,
            strBuffer);

        return result;
    }

    /**
     * Sets empty manipulation keys of the given section in the configuration
     */
    public final void getSectionIDCfgKeys(CompleteConfiguration cfg, String section, boolean reductInfo, boolean matchInfo) {
        // With both flags false the section is left untouched.
        if (!reductInfo && !matchInfo) {
            return;
        }

        // How can we simply remove all the currently existing sub-properties??
        cfg.setProperty(section, SECTION_FIELD_MAN_PROPERTY, "");
        cfg.setProperty(section, SECTION_FIELD_SEPERATOR, "");
        cfg.setProperty(section, SECTION_CONCATENATED_MAN_PROPERTY, "");
        // The mapping table key is blanked only when match info is requested.
        if (matchInfo) {
            cfg.setProperty(section, SECTION_FIELD_MATCH_PROPERTY, "");
        }
    }

    public void getManipulationConfiguration(CompleteConfiguration cfg, String sectionName, RegExpRules rules) {
        if (rules == null) {
            if (logcat != null) {
                logcat.debug(
                    appName +
                    "getManipulationConfiguration: RegExpRules is null, doing nothing");
            }

            // there is no error mechanism here
            return;
        }
        // Writes the rules back as configuration properties, the reverse of
        // validateAndReadConfiguration.
        String tmpStr = rules.getSeperatorRule();

        if (tmpStr != null) {
            cfg.setProperty(sectionName, SECTION_FIELD_SEPERATOR, tmpStr);
        }

        // field manipulation
        int length = rules.getNumOfReductionRules();
        RegExpReductRule reductRule = null;
        String regExpPattern = null;
        for (int i = 0; i < length; i++) {
            reductRule = rules.getReductionRule(i);

            regExpPattern = reductRule.getRegExpPatternStr();

            // Fields with no pattern get no field_manipulation key, so reading back leaves them
            // pass-through.
            if (regExpPattern != null) {
                tmpStr = SECTION_FIELD_MAN_PROPERTY + reductRule.getFieldName();

                // set the new value to the configuration
                cfg.setProperty(sectionName, tmpStr, regExpPattern);
            }
        }

        // field matching
        length = rules.getMatchRulesSize();
        RegExpMatchRule matchRule = null;
        for (int i = 0; i < length; i++) {
            matchRule = rules.getMatchRule(i);
            // For the mapping table the pattern is part of the key and the mapped value is the
            // property value. Example: key "mapping_table.^ab.*" with value "3".
            tmpStr = SECTION_FIELD_MATCH_PROPERTY + matchRule.getRegExpStr();

            // set the new value to the configuration
            cfg.setProperty(
                sectionName,
                tmpStr,
                matchRule.getMatchResult());
        }

    }

    /**
     * Check if the given pattern is a valid regular expression
     */
    public RegExpResult checkPatternValidity(String pattern) {
        // declare the variable that will hold the result
        RegExpResult result = new RegExpResult();

        // get the rule
        getRule(pattern, result, null);

        // return the result
        return result;
    }

    /**
     * This method returns the string that was reduced by the rule
     */
    public RegExpResult stringReductionTest(String pattern, String string) {
        RegExpResult result = new RegExpResult();

        // first get the RegExp Rule
        RegExpPattern re = getRule(pattern, result, null);

        // getRule sets SUCCESS or REG_EXP_FAILURE on a fresh result, so this check covers every
        // failed compile.
        if (result.returnCode == RegExpResult.REG_EXP_FAILURE) {
            // an error occured
            return result;
        }

        result.result = performReduction(re, string);
        result.returnCode = RegExpResult.REG_EXP_RESULT_CODE_SUCCESS;

        return result;
    }

    private String performReduction(RegExpPattern re, String string) {
        // an empty string stands for no match
        String tmpResult = re.findMatch(string);

        // No match is reported as "" with a SUCCESS code, so "no match" and "matched empty text"
        // look the same.
        return tmpResult != null ? tmpResult : "";
    }

    public RegExpResult stringMatchingTest(String pattern, String string) {
        // declare the variable that will hold the result
        RegExpResult result = new RegExpResult();

        // create the pattern
        RegExpPattern re = getRule(pattern, result, null);

        if (result.returnCode == RegExpResult.REG_EXP_FAILURE) {
            // wrong pattern
            return result;
        }

        // try to match the string
        String reMatch = re.findMatch(string);

        // Only whether a match exists counts here; the matched text is discarded.
        if (reMatch != null) {
            result.returnCode = RegExpResult.REG_EXP_RESULT_CODE_SUCCESS;
        } else {
            result.returnCode = RegExpResult.REG_EXP_RESULT_CODE_MATCH_NOT_FOUND;
        }

        // return the result
        return result;
    }

    /**
     * The method returns whether there was an error trying to perform
     * the test or running the string matching
     */
    public boolean testReductionRule(
        String regExpStr,
        String string,
        Boolean _performance,
        int numOfIterationPerformance,
        StringBuffer printResult) {
        String lineSeperator = LINE_SEPARARTOR;
        RegExpResult result = null;

        // False is returned only when an exception escapes. An invalid pattern is reported in
        // printResult and still returns true.
        try {
            result = stringReductionTest(regExpStr, string);
        } catch (Throwable e) {
            printResult.append(
                "Error while trying to " + "perform reduction operation: ");

            printResult.append(e.toString());

            return false;
        }

        // check if it is really a legal expression
        if (result.returnCode == RegExpResult.REG_EXP_RESULT_CODE_SUCCESS) {
            // now do it with performance

            double time;
            double aveTime = 0.0;

            boolean performance =
                _performance == null ? false : _performance.booleanValue();

            // Every timed iteration recompiles the pattern, so the average includes compile time.
            if (performance) {
                time = System.currentTimeMillis();
                for (int count = 0; count < numOfIterationPerformance;
                    count++) {
                    result = stringReductionTest(regExpStr, string);
                }

                // The division is done in double, since time is a double. Example: 50 ms over 100
                // iterations gives 0.5. With zero iterations the average is not a finite number.
                aveTime =
                    (System.currentTimeMillis() - time)
                        / numOfIterationPerformance;
            }

            // the return value is filled here
            printResult.append("Pattern: \'");
            printResult.append(regExpStr);
            printResult.append("\'; String to reduce: \'");
            printResult.append(string);
            printResult.append("\'; Reduction result: \'");
            printResult.append(
                (result.result == null ? "null" : result.result)
                    + '\''
                    + lineSeperator);

            if (performance) {
                printResult.append(
                    "Regular Expression operation time is "
                        + aveTime
                        + " ms"
                        + lineSeperator);
            }
        } else {
            // the return value is filled here
            printResult.append("Pattern: \'");
            printResult.append(regExpStr);
            printResult.append(
                "\'; is an invalid regular expression pattern, "
                    + "system Exception is: ");
            // On failure getRule stores its error text in result.result, so the engine's message
            // is printed here.
            printResult.append(
                (result.result == null ? "null" : result.result)
                    + lineSeperator);
        }

        return true;
    }

    /**
     * Performs a matching template check for a single rule, the call gives each
     * one of the match rules an attempt to find a match and returns
     * the accordant result if there was a match
     */
    public boolean testMatchingRule(String regExpList, String string, Boolean _performance, int numOfIterationPerformance, StringBuffer printResult) {
        String lineSeperator = LINE_SEPARARTOR;

        RegExpResult result = null;
        double time;
        double aveTime = 0.0;

        boolean performance =
            _performance == null ? false : _performance.booleanValue();
        // The same rules as testReductionRule apply: false only on a thrown exception. Invalid
        // patterns and non-matches return true.
        try {
            result = stringMatchingTest(regExpList, string);
        } catch (Throwable e) {

            printResult.append("Error while trying to " + "perform matching operation: ");

            printResult.append(
                e.toString());

            return false;
        }

        // check if it is really a legal expression
        switch (result.returnCode) {
            case RegExpResult.REG_EXP_RESULT_CODE_SUCCESS :
                {
                    if (performance) {
                        time = System.currentTimeMillis();
                        for (int count = 0;
                            count < numOfIterationPerformance;
                            count++) {
                            result = stringMatchingTest(regExpList, string);
                        }

                        aveTime =
                            (System.currentTimeMillis() - time)
                                / numOfIterationPerformance;
                    }

                    // the return value is filled here
                    printResult.append("Pattern: " + "\'");

                    printResult.append(
                        regExpList);
                    printResult.append(
                        "\'; String to match: \'");
                    printResult.append(
                        string + "\'; " + "Match found" + lineSeperator);

                    if (performance) {
                        printResult.append(
                            "Regular Expression operation time is "
                                + aveTime
                                + " ms."
                                + lineSeperator);
                    }

                    return true;
                }

            case RegExpResult.REG_EXP_RESULT_CODE_MATCH_NOT_FOUND :
                {
                    // the return value is filled here
                    printResult.append("Pattern: " + '\'');

                    printResult.append(
                        regExpList);
                    printResult.append(
                        "\'; String to match: \'");
                    printResult.append(
                        string + "\'; " + "Matching not found" + lineSeperator);

                    // The not-found branch never runs the timing loop, so the time printed here is
                    // always 0.0.
                    if (performance) {
                        printResult.append(
                            "Regular Expression operation time is "
                                + aveTime
                                + " ms."
                                + lineSeperator);
                    }

                    return true;
                }

            case RegExpResult.REG_EXP_FAILURE :
                {

                    printResult.append(regExpList);
                    printResult.append(
                        " is an invalid regular expression pattern");
                    printResult.append(
                        "System Exception is: ");

                    printResult.append(
                        (result.result == null ? "null" : result.result)
                            + lineSeperator);

                    return true;
                }

            // Any other code is treated as an unknown outcome, and only this path returns false.
            default :
                {
                    printResult.append(
                        "operation failure unkown error");

                    return false;
                }

        }

    }

    /**
     * The method gets a string array and a rule and return a string concatenation
     * of the result of the reduction, performed on each string
     */
    protected final void reductAndConcatString(String[] regData, RegExpRules rules, RegExpResult result, StringBuffer strBuffer) {
        String lineSeperator = LINE_SEPARARTOR;

        boolean isDebugEnabled = logcat.isDebugEnabled();

        // number of fields in the regData array and in the reductionItem array
        int numOfFields = regData.length;

        // pointer to a specific reduction rule
        RegExpReductRule reductRuleObj = null;

        // Pointer to an array of the field that are defining the
        // required number of attributes and order
        String[] seperatorStr = rules.getFieldSeperators();

        // Leading null fields drop their own separator, and trailing null fields drop the
        // separator of the field before them. This keeps the result from starting or ending with a
        // separator. Example: fields a,b,c with separators "_","_","" and data {null,"x","y"} give
        // "x_y", not "_x_y".
        int idx;
        // clean the seperator strings that are wrapping the white spaces
        for (idx = 0; idx < numOfFields && regData[idx] == null;
            idx++) {
            // This writes straight into the array returned by getFieldSeperators().
            seperatorStr[idx] = "";
        }
        // do it from the end of the command
        for (idx = numOfFields - 1;
            idx > -1 && regData[idx] == null;
            idx--) {
            // Index 0 has no preceding separator to clear, hence the guard.
            if (idx > 0)
                seperatorStr[idx - 1] = "";
        }

        String debugOutput = null;
        String tmpResult = null; // representing the result of reduction
        StringBuffer resBuf = new StringBuffer();

        boolean findAttribute = false; // did we find any parameter to do something
        // with or not???

        // start reducting the string and concatenating all relevant
        // input arguments
        for (int i = 0; i < numOfFields; i++) {
            if (strBuffer != null) {
                if (i == 0) {
                    strBuffer.append(
                        "Reduction and Concatenation flow description"
                            + lineSeperator);

                    strBuffer.append(
                        "--------------------------------------------"
                            + lineSeperator);
                }
            }

            // debug information
            if (isDebugEnabled) {
                logcat.debug(
                    "Reduction and Concatenation " + "flow description:");
            }

            // pick the current reduction object
            reductRuleObj = rules.getReductionRule(i);

            // check if the data is null
            if (regData[i] == null) {
                if (isDebugEnabled) {
                    logcat.debug(appName + "data in index: " + i + " is null");
                }
                // there is no need to append anything to the result string
                // or to do anything else here
                // the result remains the same, but debug information if
                // debug is set still should be done
                if (strBuffer != null) {
                    debugOutput =
                        "Field["
                            + i
                            + "] is null; "
                            + "String value after iteration "
                            + (i + 1)
                            + "="
                            + resBuf.toString()
                            + lineSeperator;

                    strBuffer.append(debugOutput);
                }
            } else {
                // get the regular expression pattern
                RegExpPattern re = reductRuleObj.getRegExpPattern();

                // do the actual string reduction and concatenation here
                if (isDebugEnabled) {
                    logcat.debug(
                        appName
                            + "after trim = "
                            + "<"
                            + regData[i]
                            + ">");
                }

                // if there is no reduction rule , then the result equals the input
                if (re == null) {
                    resBuf.append(regData[i] + seperatorStr[i]);

                    if (isDebugEnabled) {
                        logcat.debug(
                            "reduction is "
                                + "not defined resBuf = "
                                + regData[i]
                                + seperatorStr[i]);
                    }
                } else {
                    // perform the actual reduction here
                    tmpResult = re.findMatch(regData[i]);

                    // apeend the result to the result buffer
                    resBuf.append(
                        (tmpResult != null ? tmpResult : "")
                            + seperatorStr[i]);

                    if (isDebugEnabled) {
                        logcat.debug(
                            "reduction defined resBuf = "
                                + (tmpResult != null ? tmpResult : "")
                                + seperatorStr[i]);
                    }
                }

                // since there is a reduction here for sure, no need for
                // checking  if the reductionItems was set
                findAttribute = true;

                if (logcat.isDebugEnabled() || strBuffer != null) {
                    debugOutput =
                        "Field["
                            + i
                            + "]="
                            + regData[i]
                            + "; "
                            + "RegExp="
                            + reductRuleObj.getRegExpPatternStr()
                            + "; String value after iteration "
                            + (i + 1)
                            + "="
                            + resBuf.toString()
                            + lineSeperator;

                    if (logcat.isDebugEnabled())
                        logcat.debug(appName + debugOutput);

                    if (strBuffer != null)
                        strBuffer.append(debugOutput);
                }
            }
        }

        // This step always reports success; the only other outcome is a null result.
        result.returnCode = RegExpResult.REG_EXP_RESULT_CODE_SUCCESS;

        // the result stays null if all fields were null
        if (findAttribute)
            result.result = resBuf.toString();
    }

    /**
     * The method gets a string that represents the reud string that was already
     * concatenated out of all field members. the string is being checked
     * against the additional reduction rule, if there is any to perform over
     * the reduction after concatenation
     */
    protected final void reductConcatenatedString(RegExpRules rules, RegExpResult result, StringBuffer strBuffer) {
        // This is the optional concatenated_string_manipulation rule. Without it, the concatenated
        // string passes through unchanged.
        RegExpPattern re = rules.getReductionConcatenateStrRule();

        if (re == null) {
            // there is nothing to do anymore, since the rule in empty
            // which means that no reduction rule defined
            return;
        }

        String strToConcat = result.result;
        // findMatch may receive null here when all input fields were null.
        String match = re.findMatch(strToConcat);

        if (strBuffer != null) {
            String lineSeperator = LINE_SEPARARTOR;
            strBuffer.append(
                "Reduction after " + "concatenation flow description:" + lineSeperator);

            strBuffer.append(
                "-----------------------------------------------"
                    + lineSeperator);

            strBuffer.append(
                "String to reduct: "
                    + (strToConcat == null ? "null" : strToConcat));

            strBuffer.append(", reduction rule: " + re.toString());

            strBuffer.append(
                ", reduction result: " + match + lineSeperator);
        }

        // set the new value of the result
        result.returnCode = RegExpResult.REG_EXP_RESULT_CODE_SUCCESS;

        // No match replaces the concatenated string with null, even though the return code stays
        // SUCCESS. Matching then treats it as empty.
        result.result = match != null ? match : null;
    }

    /**
     * Matches the concatenated string against the mapping table rules and
     * sets the value of the first matching rule as the result, describing
     * every step when debug output is requested.
     */
    protected final void matchConcatenatedString(
        String concatenatedStr,
        RegExpRules rules,
        RegExpResult result,
        StringBuffer strBuffer) {

        String lineSeperator = LINE_SEPARARTOR;

        RegExpMatchRule matchRuleObj = null;

        int size = rules.getMatchRulesSize();
        boolean isMatch = false;

        String debugOutput = null;

        boolean isDebug = logcat.isDebugEnabled();

        // Both null and the literal text "null" (any case) are matched as the empty string. This
        // is why the null case is checked separately against the default rule below.
        String concatenatedStrNoNull =
            (concatenatedStr == null
                || concatenatedStr.equalsIgnoreCase("null"))
                    ? ""
                    : concatenatedStr;

        int i;
        for (i = 0; i < size; i++) {
            if (strBuffer != null) {
                if (i == 0) {
                    strBuffer.append(lineSeperator);

                    strBuffer.append(
                        "Matching flow description" + lineSeperator);

                    strBuffer.append(
                        "-------------------------" + lineSeperator);

                    strBuffer.append(
                        "Trying to find match to string: \'");

                    strBuffer.append(
                        concatenatedStrNoNull + '\'' + lineSeperator);
                }
            }

            if (isDebug) {
                logcat.debug(
                    "Trying to find match to string: " + '\'' + concatenatedStrNoNull + '\'');
            }

            // get the current rule
            matchRuleObj = rules.getMatchRule(i);

            RegExpPattern re = matchRuleObj.getRegExpPattern();

            // a null incoming string is not matched by the default rule ".*"
            if (concatenatedStr == null
                && re.getRegExpDescription().equals(DEFAULT_MATCHING_RULE)) {
                if (isDebug) {
                    logcat.debug(
                        "concatenatedStr==null && "
                            + "re.getRegExpDescription().equals(.*)");
                }

                // leave the this iteration, since no match happened
                continue;
            }

            // we are in the parge of looking for a match in the string
            String reMatch = re.findMatch(concatenatedStrNoNull);

            // Rules are tried in the order RegExpRules keeps them, and the first match wins.
            if (reMatch != null) {
                isMatch = true;

                // Without debug output, the loop stops at the first match and skips building the
                // message.
                if (!isDebug && strBuffer == null) {
                    break;
                }

                debugOutput =
                    "Pettern ["
                        + i
                        + "]="
                        + matchRuleObj.getRegExpStr()
                        + "; Match status: MATCH"
                        + lineSeperator;

                if (isDebug) {
                    logcat.debug(appName + "matchConcatenatedString: " + debugOutput);
                }

                if (strBuffer != null) {
                    strBuffer.append(debugOutput);
                }

                // leave the loop
                break;
            } // if reMatch != null

            // No match in this iteration
            if (isDebug || strBuffer != null) {
                debugOutput =
                    "Pattern ["
                        + i
                        + "]="
                        + matchRuleObj.getRegExpStr()
                        + "; "
                        + "Match status: NO Match"
                        + lineSeperator;

                if (isDebug) {
                    logcat.debug(
                        appName + "matchConcatenatedString: " + debugOutput);
                }

                if (strBuffer != null) {
                    strBuffer.append(debugOutput);
                }
            }
        } // for

        // On a match, i and matchRuleObj still point at the rule that broke the loop, and its
        // match value becomes the result.
        if (isMatch) {
            result.returnCode = RegExpResult.REG_EXP_RESULT_CODE_SUCCESS;

            result.result = String.valueOf(matchRuleObj.getMatchResult());

            if (logcat.isDebugEnabled())
                logcat.debug(
                    appName
                        + " Matching table order is "
                        + i
                        + ", value equals to "
                        + result.result
                        + ", error code is"
                        + result.returnCode);

        } else // there was no matching so the not found code is returned in any case
             {
            // On no match the result is the reduced string itself, or "" for null. Callers must
            // read returnCode to tell this apart from a mapped value.
            result.returnCode =
                RegExpResult.REG_EXP_RESULT_CODE_MATCH_NOT_FOUND;

            // in case the matching is failed, the reduced string is returned
            // as it is
            result.result = concatenatedStr != null ? concatenatedStr : "";
        }
    }

    private final RegExpPattern getRule(
        String pattern,
        RegExpResult regExpResult,
        ValidationResult validationReport) {

        RegExpPattern re;

        try {
            // Patterns are compiled with whatever engine is set at call time. A rule compiled
            // earlier keeps the engine it was built with, even if the engine changes later.
            switch (reEngine) {
                case REG_EXP_RE_ENGINE :

                    re = new RegExpGnuPattern(pattern);
                    break;

                case JDK_RE_ENGINE :
                    re = new RegExpJdkPattern(pattern);
                    break;

                // Reached only while reEngine holds a code other than 0 or 1. The exception is
                // caught below and becomes a null return.
                default :
                    // should never get here but just to bring some info in case
                    // something is wrong
                    throw new IllegalArgumentException(
                        "getRule: "
                            + "reEngine is not defined "
                            + reEngine);

            }
        } catch (Exception e) {

            if (regExpResult != null) {
                // return the reuslt for a single regular expression test
                regExpResult.result =
                    pattern
                        + ERROR_INVALID_REG_EXP_PATTERN
                        + ", Exception information is + "
                        + e.getMessage();

                regExpResult.returnCode = RegExpResult.REG_EXP_FAILURE;
            }

            if (validationReport != null) {
                validationReport.addError(
                    '\''
                        + pattern
                        + '\''
                        + ERROR_INVALID_REG_EXP_PATTERN
                        + "; "
                        + LINE_SEPARARTOR
                        + "Regular Expression engine message: "
                        + e.getMessage());

                validationReport.setResult(
                    REG_EXP_CONFIG_VALIDATION_FAILURE);
            }

            return null;
        }

        // On success the caller's result is marked SUCCESS, which overwrites any earlier code in
        // it.
        if (regExpResult != null) {
            regExpResult.returnCode = RegExpResult.REG_EXP_RESULT_CODE_SUCCESS;
        }

        return re;
    }

    /**
     * Validates the section and fills the manipulation rules out of it,
     * errors are added to the report
     */
    protected void validateAndReadConfiguration(
        Section section,
        RegExpRules regRules,
        ValidationResult report,
        String separator) {

        String defSeperator = DEFAULT_SEPERATOR;

        // A null section is reported, and the rules are left uninitialised.
        if (section == null) {
            report.addError(ERROR_MISSING_SECTION);

            report.setResult(REG_EXP_CONFIG_VALIDATION_FAILURE);

            logcat.error(appName + ERROR_MISSING_SECTION);

            // the caller should be aware of the fact that the report object
            // may contain error
            return;
        }

        // take the default value that will be used when creating the manipulation object
        if (separator != null) {
            defSeperator = separator;
        }

        // the only thing for sure, it retrieves the name of the fields
        // that we are getting
        Property property = section.getProperty(SECTION_FIELD_PROPERTY);

        // A missing fields property is only logged at debug level, with no error in the report.
        // The rules stay empty, so later inputs must be empty to pass the length check.
        if (property == null) {

            logcat.debug(
                appName
                    + ERROR_FIELD_LIST_IS_NOT_EXIST
                    + " in Section "
                    + section.getName());

            return;
        }

        // translate it to a vector
        Vector fieldVec = property.translateValueToCommandDelemitedFields();

        // first - read the seperator list
        property = section.getProperty(SECTION_FIELD_SEPERATOR);

        String[] seperatorList = null;

        // An absent or empty field_separator means one default separator for all fields, chosen by
        // the separator argument or "_".
        if (property != null
            && property.getValue() != null
            && !property.getValue().equals("")) {
            regRules.setUsingDefSeperatorValue(false);

            int listSize = fieldVec.size();
            seperatorList = new String[listSize];

            try {
                int currentFieldIdx;
                String field;
                String nextField;

                String propertyVal = property.getValue();

                int startSearchFrom = 0;
                int nextFieldIdx = 0;

                // The value must be the fields in order with separator text between them. Each
                // field must start the remaining text. The separator is the text between that
                // field and the next field's first occurrence after it. Example: fields a,b,c and
                // "a-b.c" give "-", ".", and the remainder "c".
                for (int i = 0; i < listSize - 1; i++) {
                    field = fieldVec.get(i).toString();
                    nextField = fieldVec.get(i + 1).toString();

                    currentFieldIdx = propertyVal.indexOf(field);
                    if (currentFieldIdx != 0) {
                        report.addError(
                            property.getValue()
                                + ERROR_ILLEGAL_CONCAT_DEFINITION
                                + ", "
                                + field
                                + " is not expected in its current "
                                + "position, please check that "
                                + "all fields are are taking part in the "
                                + "separator definition, and  that the"
                                + "order is like what defined "
                                + "in the field property.");

                        report.setResult(
                            REG_EXP_CONFIG_VALIDATION_FAILURE);

                        return;
                    }

                    // The search for the next field starts right after the current field's name,
                    // so field names inside a separator are found first.
                    startSearchFrom = field.length();
                    nextFieldIdx = propertyVal.indexOf(nextField, startSearchFrom);

                    if (currentFieldIdx == -1) {
                        report.addError(
                            property.getValue()
                                + ERROR_ILLEGAL_CONCAT_DEFINITION
                                + field
                                + ",is missing in separator definition");

                        return;
                    }

                    if (nextFieldIdx == -1) {
                        report.addError(
                            property.getValue()
                                + ERROR_ILLEGAL_CONCAT_DEFINITION
                                + ", "
                                + nextField
                                + " value is either missing "
                                + "or not in its exptected place.");

                        return;
                    }

                    // set the value
                    seperatorList[i] = propertyVal.substring(startSearchFrom, nextFieldIdx);

                    // The remaining text now starts at the next field, which is why the check
                    // above expects index 0.
                    propertyVal = propertyVal.substring(nextFieldIdx);

                }

                // After the loop, the remainder must be exactly one field name. Trailing text
                // after the last field fails here.
                if (!fieldVec.contains(propertyVal)) {
                    report.addError(
                        property.getValue()
                            + ERROR_ILLEGAL_CONCAT_DEFINITION
                            + ", field separator suffix data "
                            + "is wrong");

                    return;
                }

                // The last field has no following field, so it never appends separator text.
                seperatorList[listSize - 1] = "";

            } catch (Exception e) {
                // basically security from Array out of bound exception
                // since it can be that wrong number of field seperators are used
                report.addError(property.getValue() + ERROR_ILLEGAL_CONCAT_DEFINITION);

                report.setResult(REG_EXP_CONFIG_VALIDATION_FAILURE);

                logcat.error(
                    appName
                        + property.getValue()
                        + ERROR_ILLEGAL_CONCAT_DEFINITION);

                return;
            }
        }

        // Rules are built from the field list before any patterns are read, so reduction
        // properties can look up rules by field index.
        if (seperatorList == null) {
            // means here that the default seperator is used
            regRules.initReductionDB(fieldVec, defSeperator);
        } else {
            // initialize the reduction rules per attribute
            regRules.initReductionDB(fieldVec, seperatorList, defSeperator);
        }

        // get the relevant properties
        Property[] reductProperties =
            section.getProperties(SMCompleteConf.getPropertiesFilter(SECTION_FIELD_MAN_PROPERTY));

        Property reductAfterConcatProperties =
            section.getProperty(SECTION_CONCATENATED_MAN_PROPERTY);

        Property[] matchProperties =
            section.getProperties(SMCompleteConf.getPropertiesFilter(SECTION_FIELD_MATCH_PROPERTY));

        // run over the properties and veryfy there naming and content
        // do the validation and fill the knowledge after

        // here the field manipualtion rules
        if (reductProperties != null) {
            int length = reductProperties.length;
            for (int counter = 0; counter < length; counter++) {
                validateAndStoreReductProperty(
                    reductProperties[counter],
                    fieldVec,
                    regRules,
                    report);
            }
        }

        // concatenated object manipualtion
        if (reductAfterConcatProperties != null) {
            validateAndStoreReductConcatenatedStrProperty(
                reductAfterConcatProperties,
                fieldVec,
                regRules,
                report);
        }

        // Mapping rules are added in the order the section returns them, and that order decides
        // which rule matches first.
        if (matchProperties != null) {
            int length = matchProperties.length;
            for (int counter = 0; counter < length; counter++) {
                validateAndStoreMatchProperty(
                    matchProperties[counter],
                    fieldVec,
                    regRules,
                    report);
            }
        }

        // clean the fields vector to spare some memory
        fieldVec.clear();
    }

    protected boolean validateAndStoreReductProperty(
        Property property,
        Vector fieldVec,
        RegExpRules regRules,
        ValidationResult report) {
        boolean addRule = true;
        String proprtyName = property.getName();

        // The field name is whatever follows the "field_manipulation." prefix and must appear
        // exactly in the fields list.
        String fieldName =
            proprtyName.substring(SECTION_FIELD_MAN_PROPERTY.length());

        int index = fieldVec.indexOf(fieldName);
        if (index == -1) {
            report.addError(
                "Error in "
                    + '\''
                    + proprtyName
                    + '='
                    + property.getValue()
                    + '\''
                    + " manipulation rule: '"
                    + fieldName
                    + ERROR_NAME_MISSING_IN_FIELD_LIST);

            report.setResult(REG_EXP_CONFIG_VALIDATION_FAILURE);

            addRule = false;
        }

        // get the reuslt of the fact if the regular expression can be used
        String regExp = property.getValue();
        RegExpPattern re = getRule(regExp, null, report);

        if (re == null) {
            addRule = false;
        }

        // The rule's index is the field's position in the fields list, so patterns line up with
        // input positions.
        if (addRule) {
            RegExpReductRule rule = regRules.getReductionRule(index);
            rule.setRegExp(re, regExp);
        }

        return addRule;
    }

    protected boolean validateAndStoreReductConcatenatedStrProperty(
        Property property,
        Vector fieldVec,
        RegExpRules regRules,
        ValidationResult report) {

        boolean addRule = true;

        // get the regular expression
        String regExp = property.getValue();
        RegExpPattern re = getRule(regExp, null, report);

        if (re == null) {
            addRule = false;
        } else {
            regRules.setReductionConcatenateStrRule(re);
        }

        return addRule;
    }

    protected void validateAndStoreMatchProperty(
        Property property,
        Vector fieldVec,
        RegExpRules regRules,
        ValidationResult report) {

        boolean addRule = true;
        String propertyName = property.getName();
        String valueForMatch = property.getValue();

        try {
            // to validate that the value makes sense
            if (!valueForMatch.equalsIgnoreCase("illegal")) {

                Integer.parseInt(valueForMatch);
            }

        } catch (Exception e) {
            report.addError(
                appName
                    + ".validateAndStoreMatchProperty: Match value "
                    + valueForMatch
                    + ERROR_NOT_INT_VALUE);

            report.setResult(REG_EXP_CONFIG_VALIDATION_FAILURE);
            addRule = false;
            e.printStackTrace();
        }

        // For mapping entries the regular expression is the property name after "mapping_table.";
        // the property value is the result.
        String regExp =
            propertyName.substring(SECTION_FIELD_MATCH_PROPERTY.length());

        RegExpPattern re = getRule(regExp, null, report);

        if (re == null) {
            addRule = false;
        }

        if (addRule) {
            RegExpMatchRule rule =
                new RegExpMatchRule(re, regExp, valueForMatch);

            // A refused rule is reported as a policy reading failure and marks validation as
            // failed.
            if (regRules.addMatchingRule(rule) == false) {
                report.addError(ERROR_POLICY_READING +  rule.toString());
            	report.setResult(REG_EXP_CONFIG_VALIDATION_FAILURE);
                addRule = false; 
            }
        }
    }

    /**
     * Formats every element, including nulls, as "data[i]=value. " for debug logging.
     */
    private final String PrintRecievedData(String[] data) {
        if (data == null) {
            return "";
        }

        StringBuffer str = new StringBuffer();

        int strSize = data.length;
        for (int i = 0; i < strSize; i++) {
            str.append("data[" + i + "]=" + data[i] + ". ");
        }

        return str.toString();
    }

    /**
     * The method gets two arrays of of the m_fields names that are being
     * analyzed and their values. Since the manipulation is created or being
     * worked with a given order of m_fields, the method validates that
     * all values appear to this order, that all names exist and finally
     * that it is possible to run the reduction section so the output
     * of this methid is a reduction string to do the actual matching with
     * Note: Similar method can be created that instead of the string value
     * will return the Reduction result only
     */
    public RegExpResult performManipulationTest(String[] fieldNameList, String[] fieldValueList, String sectionName, CompleteConfiguration configurationFile, StringBuffer retVal) {
        String lineSeperator = LINE_SEPARARTOR;

        if (fieldNameList == null) {
            throw new IllegalArgumentException(
                "performManipulationTest: fieldNameList is null");
        }
        if (fieldValueList == null) {
            throw new IllegalArgumentException(
                "performManipulationTest: fieldValueList is null");
        }

        if (fieldNameList.length != fieldValueList.length) {
            throw new IllegalArgumentException(
                "performManipulationTest: fieldNameList length ( "
                    + fieldNameList.length
                    + ") is different than fieldValueList ("
                    + fieldValueList.length
                    + ')');

        }

        // the variable that will hold the result
        RegExpResult result = new RegExpResult();

        // get the section on which we perform the manipulation
        Section sectionConfig = configurationFile.getSection1(sectionName);

        if (sectionConfig == null) {
            throw new IllegalArgumentException(
                "Section ["
                    + sectionName
                    + "] was not found in configuration file "
                    + lineSeperator);
        }

        // try to validate that the configuration file is one that is
        // possible to validate
        ValidationResult report = new ValidationResult();
        // The section is validated first with the default separator. Any error stops the test
        // before the rules are built again below.
        validateConfigurationRules(sectionConfig, report, false, null);

        String[] errors = report.getErrors();
        int arrayLength = errors.length;
        if (arrayLength > 0) {

            if (retVal != null) {
                retVal.append(
                    "Operation failure, configuration File "
                        + "has the following errors:"
                        + lineSeperator);

                for (int i = 0; i < arrayLength; i++)
                    retVal.append(i + ") " + errors[i] + lineSeperator);

                result.result = retVal.toString();
            }

            result.returnCode = RegExpResult.REG_EXP_RESULT_FAULTY_CONFIG_FILE;

            return result;
        }

        // get the reduction rules
        RegExpRules rules = getRules(sectionConfig, null);

        // get the names on which we do manipulation in the original order
        int reductionRuleLenth = rules.getReductionRuleLength();

        // create array as the one that will be given for the manipulation
        // operation
        String[] fieldValues = new String[reductionRuleLenth];

        // size of the recieved arrays
        int inputSize = fieldNameList.length;
        int pos;
        for (int i = 0; i < inputSize; i++) {

            pos = rules.getReductionRulePosition(fieldNameList[i]);

            // A name missing from the fields property is rejected here and is not silently
            // dropped.
            if (pos <= -1) {
                throw new IllegalArgumentException(
                    "field name "
                        + fieldNameList[i]
                        + " does not exist in Section "
                        + sectionName);
            }

            // set the value to the array
            fieldValues[pos] = fieldValueList[i];
        }

        if (retVal != null) {
            retVal.append(
                "The following fields parameter were being extracted:"
                    + lineSeperator);

            for (int idx = 0; idx < reductionRuleLenth; idx++) {
                retVal.append(
                    "Name="
                        + rules.getReductionRuleName(idx)
                        + "; Value="
                        + fieldValues[idx]
                        + lineSeperator);
            }

            retVal.append(lineSeperator + rules.toString() + lineSeperator);
        }

        // now everything is ready to work and the values are okay.
        // try to manipulate the entiry stuff
        result = manipulateString(fieldValues, rules, retVal);

        // since the values are ok, the result will be calculated inside of the
        // returned result object
        return result;
    }

    private Logger logcat = Logger.getLogger(RegExpUtility.class);
    // reflecting the module name for logging and error messaging
    private String appName;
    // unknown engine until set
    private static short reEngine = -1;

    /**
     * Platform line separator, used for every multi-line report and debug buffer this class
     * builds.
     */
    public static final String LINE_SEPARARTOR =
        System.getProperty("line.separator");
    public static final String DEFAULT_MATCHING_RULE = ".*";

    public static final String DEFAULT_SEPERATOR = "_";

    private static final String REG_EXP_CONFIG_VALIDATION_FAILURE = "FAILURE";

    public static final short UNKOWN_RE_ENGINE = -1;
    public static final short REG_EXP_RE_ENGINE = 0;
    public static final short JDK_RE_ENGINE = 1;

    public static final String REG_EXP_RE_ENGINE_DESCRIPTION = "gnu";
    public static final String JDK_RE_ENGINE_DESCRIPTION = "jdk";

    public static final short DEFAULT_RE_ENGINE = JDK_RE_ENGINE;
    public static final String DEFAULT_RE_ENGINE_DSCRIPTION =
        JDK_RE_ENGINE_DESCRIPTION;

    //////////////////////////////////////
    // Configuration File Parameters
    //////////////////////////////////////

    // engine definition property
    public static final String REG_EXP_ENGINE = "reg_exp_engine";

    // fields list property
    private static final String SECTION_FIELD_PROPERTY = "fields";
    public static final String SECTION_FIELD_SEPERATOR = "field_separator";
    public static final String SECTION_FIELD_MAN_PROPERTY =
        "field_manipulation.";
    public static final String SECTION_CONCATENATED_MAN_PROPERTY =
        "concatenated_string_manipulation";
    public static final String SECTION_FIELD_MATCH_PROPERTY =
        "mapping_table.";

    ////////////////////////////////////
    // Error Messages
    /////////////////////////////////////
    private static final String ERROR_ILLEGAL_CONCAT_DEFINITION = ": Illegal concatination definition.";
    private static final String ERROR_MISSING_SECTION = "Section is null";
    private static final String ERROR_FIELD_LIST_IS_NOT_EXIST = "fields property is not exist";
    private static final String ERROR_INVALID_REG_EXP_PATTERN = " is an invalid regular Expression pattern";

    private static final String ERROR_NOT_INT_VALUE = ": can not convert to Integer";

    public static final String ERROR_NAME_MISSING_IN_FIELD_LIST =
        "' is not an attribute in <fields> property.";

    private static final String ERROR_POLICY_READING = "Failed to add policy: ";

    /**
     * Class that encapsulates the result of the regular expression calls
     */
    public static class RegExpResult {
        public static final int REG_EXP_RESULT_CODE_SUCCESS = 1;
        public static final int REG_EXP_RESULT_CODE_MATCH_NOT_FOUND = 2;
        public static final int REG_EXP_RESULT_CODE_NO_RULES_OBJECT = 4;
        public static final int REG_EXP_RESULT_FAULTY_CONFIG_FILE = 8;
        public static final int REG_EXP_FAILURE = 16;

        public String toString() {
            return "result = " + (result == null ? "null" : result) + ", return code = " + returnCode;

        }

        public String result = null;
        public int returnCode = 0;
    }
}
