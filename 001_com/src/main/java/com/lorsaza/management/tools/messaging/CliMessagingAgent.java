/*
 * Drives a device's command-line interface through connections addressed by integer handle, the
 * index of a SingleCliConnection in a Vector. Nearly every operation looks up the connection and
 * moves the session into the mode its command needs: exitAll for top-level show and debug
 * commands, gotoConfigureState for configuration, gotoInterfaceState(slot) for per-slot commands.
 * It then sends text from a static format method, passes the reply to checkCliError and parses it
 * with a static extract or create method. Those parsers share regular expressions compiled once,
 * pick reply lines by position and strip fixed prefixes, so they depend on the exact layout of
 * replies.
 */
package com.lorsaza.management.tools.messaging;

import com.lorsaza.management.common.GenUtilities;
import com.lorsaza.management.common.NameValuePair;
import com.lorsaza.management.framework.flowfilter.ActionConditionalBypass;
import com.lorsaza.management.framework.flowfilter.ActionDefaultClass;
import com.lorsaza.management.framework.flowfilter.ActionDefaultMetering;
import com.lorsaza.management.framework.flowfilter.ActionTargetPPC;
import com.lorsaza.management.framework.flowfilter.BypassDropFlowAction;
import com.lorsaza.management.framework.flowfilter.BypassDropPacketAction;
import com.lorsaza.management.framework.flowfilter.Flags;
import com.lorsaza.management.framework.flowfilter.FlowFilterLine;
import com.lorsaza.management.framework.flowfilter.IPRestrictions;
import com.lorsaza.management.framework.flowfilter.IncrementCountersAction;
import com.lorsaza.management.framework.flowfilter.PortRestrictions;
import com.lorsaza.management.framework.flowfilter.Protocol;
import com.lorsaza.management.framework.flowfilter.TosRestrictions;

import gnu.regexp.RE;
import gnu.regexp.REException;
import gnu.regexp.REMatch;
import gnu.regexp.RESyntax;

import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Properties;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.Vector;

/**
 * Handles are positions in connections and are never removed or reused, so a handle stays valid
 * after disconnectFromSanityBox. A handle outside the Vector makes elementAt throw
 * ArrayIndexOutOfBoundsException in every method that takes one, before any command is sent.
 */
public class CliMessagingAgent extends MessagingAgentImpl {

  /**
   * Accepts a run of word characters, parentheses and spaces ending in # or >, optionally followed
   * by one more >. A prompt such as "Box(config)#" fits, while one containing a dash or a dot does
   * not.
   */
  protected static final String PROMPT = "(\\w|\\(|\\)| )+(#|>)>?";

  /**
   * Looser than PROMPT: any run of non-space characters ending in # or > fits.
   */
  protected static final String FIRST_PROMPT = "(\\S)+(#|>)";

  protected static final String SAFE_PROMPT = "A1B2C3D4E5F6G7>";

  protected static final String CISCO_PROMPT = "Password:";

  /**
   * checkCliError removes this prefix and then compares the rest of the reply with the exact texts
   * below to pick a numeric error code. The text after the prefix must match in full, including
   * case and punctuation, or the generic code-less exception is used.
   */
  protected static final String ERROR_PREFIX = "Error - ";

  /**
   * A reply starting with this prefix is always turned into an exception by checkCliError: code 4
   * for LINE_CARD_NOT_RESPONDING and code 5 for any other warning text.
   */
  protected static final String WARNING_PREFIX = "Warning - ";

  /**
   * reloadControlCard hands this text to the connection's wait method, which can throw
   * REException, so the text is treated as a regular expression and characters with regex meaning
   * would change what is matched.
   */
  protected static final String REBOOT_MESSAGE = "the system is about to reboot, this will end your CLI session";

  /**
   * Error text that checkCliError maps to code 1.
   */
  protected static final String NO_APP_ASSIGNED = "No application is assigned to slot";

  /**
   * Error text that checkCliError maps to code 2.
   */
  protected static final String NO_SUCH_TUNEABLE = "Tunable not found";

  /**
   * Error text that checkCliError maps to code 3; it is the concatenation of both literals, with
   * exactly one space after the first period.
   */
  protected static final String SLOT_ALREADY_ASSIGNED = "Slot already assigned. "
    + "You must UnAssign the slot before you can assign it again";

  /**
   * Warning text that checkCliError maps to code 4.
   */
  protected static final String LINE_CARD_NOT_RESPONDING = "Line card missing or not responding";

  /**
   * Compared with the whole reply by extractSliAssignedFromCLiOutput to return null. It differs
   * from NO_APP_ASSIGNED in saying "this slot", and checkCliError does not look for it.
   */
  protected static final String APPLICATION_NOT_ASSIGNED_MESSAGE = "No application is assigned to this slot";

  /**
   * extractLoggerStatusFromOutput removes as many characters as this prefix has from the first
   * non-empty line and expects "Enabled" to remain.
   */
  protected static final String LOGGER_STATUS_PREFIX = "Logger status: ";

  /**
   * extractSoftwareVersionFromOutput cuts this many characters off the start of the whole reply,
   * not off a chosen line, so any leading blank line would shift the cut.
   */
  protected static final String SOFTWARE_VERSION_PREFIX = "Software version is:";

  /* Constants relating to the formatter status output */
  protected static final String FORMATTER_STATUS_PREFIX = "Status:  ";

  /**
   * extractTelnetdStatusFromOutput removes the length of this prefix from the first non-empty line
   * and compares the remainder with "enabled." including the final period.
   */
  protected static final String TELNETD_STATUS_PREFIX = "Telnet deamon is ";

  /* Constants relating to the flow-filter max-rules output */
  protected static final String FLOW_FILTER_MAX_RULES_PREFIX = "Flow-filter max rules: ";

  /* Constants relating to $ debug db get CcDb.cards.CardMinSlot 0 */
  protected static final String MIN_SLOT_NUMBER_PREFIX = "CardMinSlot[0]=";

  /* Constants relating to $ debug db get CcDb.cards.CardMaxSlot 0$ output */
  protected static final String MAX_SLOT_NUMBER_PREFIX = "CardMaxSlot[0]=";

  /* Lines to parse in the Logger info output */
  protected static final int LOGGER_STATUS_LINE = 0;

  /**
   * Index among the non-empty reply lines, as counted by getLineFromCliOutput, where
   * extractLoggerMinSeverityLevel expects "Device <name> severity: ".
   */
  protected static final int LOGGER_MIN_SEVERITY_LINE = 0;

  /* Lines to parse in the formatter info output */
  protected static final int FORMATTER_STATUS_LINE = 0;

  /* Lines to parse in the telnetd info output */
  protected static final int TELNETD_STATUS_LINE = 0;

  /* Lines to parse in the flow-filter max-table output */
  protected static final int FLOW_FILTER_MAX_RULES_LINE = 0;

  /* Size of the flow-filter rule textual representation in lines */
  protected static final int FLOW_FILTER_RULE_SIZE_IN_LINES = 18;

  /* Maximum command total length */
  protected static final int MAX_CLI_COMMAND_TOTAL_LENGTH = 1000;

  /* Maximum command tokens */
  protected static final int MAX_CLI_COMMAND_TOKENS = 80;

  /* a suffix that appears at the end of tunables name length of tunables that are not default */
  protected static final String TUNABLES_TEXT = "has";

  /**
   * Remove CRLF anywhere, generic, not necessarily (start or end)
   */
  public static String removeCRLFs(String text) {

    // Both passes remove only the carriage return of a CR/LF pair and keep the line feed; for
    // example "a\n\rb\r\nc" becomes "a\nb\nc".
    int i;
    // For "\n\r" found at i, the text keeps everything through the "\n" at i and resumes after the
    // "\r" at i+1. Each removal restarts the search from the beginning, so a run such as
    // "\n\r\n\r" is reduced to "\n\n".
    while ((i = text.indexOf("\n\r")) >= 0)
      text = text.substring(0, i + 1) + text.substring(i + 2);

    // For "\r\n" found at i, the "\r" at i is dropped. The index-0 branch gives the same result as
    // the general one and only avoids building an empty leading substring.
    while ((i = text.indexOf("\r\n")) >= 0)
      if (0 == i)
        text = text.substring(i + 1);
      else
        text = text.substring(0, i) + text.substring(i + 1);

    // Text with no carriage returns comes back unchanged; a lone "\r" not next to a "\n" is kept.
    // Null input throws NullPointerException at the first indexOf.
    return text;
  }

  /**
   * Perl-5 syntax with "\n" as the line separator, so in the REG_MULTILINE patterns compiled with
   * it ^ and $ anchor at each "\n". A "\r" left before a "\n" stays inside the matched line text,
   * which is why several parsers trim lines or strip a leading "\r".
   */
  static final RESyntax reSyntax = new RESyntax(RESyntax.RE_SYNTAX_PERL5)
    .setLineSeparator("\n");

  /* use int handle to connection */
  Vector connections = new Vector();

  /**
   * Finds the line of dir output ending in "total bytes free"; extractFreeSpaceFromDirOutput
   * requires exactly one such line.
   */
  static RE freeSpaceLines = null;

  /**
   * The leading (^|\s+) keeps a match from starting in the middle of a digit run, and the trailing
   * \s+ requires whitespace after the digits. On "65081344 total bytes free" the first match is
   * "65081344 ".
   */
  static RE numbersRegexp = null;

  static {

    /* The line is something like this: "65081344 total bytes free" */
    try {
      // A failure to compile any fixed pattern in these static blocks becomes a RuntimeException,
      // which makes loading the class fail with ExceptionInInitializerError rather than failing
      // later at a parse.
      freeSpaceLines = new RE("^.*total bytes free$", RE.REG_MULTILINE,
          reSyntax);
    } catch (gnu.regexp.REException re) {
      throw new RuntimeException("Unexpected regexp error " + re);
    }

    numbersRegexp = null;
    try {
      /* surrounding white_spaces (or the line start) to assure that "106" does not match part of "1067" */
      numbersRegexp = new RE("(^|\\s+)[0-9]+\\s+", RE.REG_MULTILINE, reSyntax);
    } catch (gnu.regexp.REException re) {
      throw new RuntimeException("Unexpected regexp error " + re);
    }

    /** a line terminates with a linebreak */
    try {
      linesRegexp = new RE("^(.+)$", RE.REG_MULTILINE, reSyntax);
    } catch (gnu.regexp.REException re) {
      throw new RuntimeException("Unexpected regexp error " + re);
    }

    /** a line terminates with a linebreak, including empty lines */
    try {
      // "(.*)" also matches empty lines, so blank lines count. The tunable and IP-mapping parsers
      // rely on this when they skip exactly one leading line.
      linesIncEmptyRegexp = new RE("^(.*)$", RE.REG_MULTILINE, reSyntax);
    } catch (gnu.regexp.REException re) {
      throw new RuntimeException("Unexpected regexp error " + re);
    }

  }

  /**
   * Assigned in the static block above. This declaration has no initializer, so Java's textual
   * initialization order leaves the compiled pattern in place; adding "= null" here would run
   * after that block and wipe the pattern out.
   */
  static RE linesRegexp; // a line terminates with a linebreak

  /**
   * Same rule as linesRegexp: it must stay without an initializer, or the pattern compiled above
   * is overwritten.
   */
  static RE linesIncEmptyRegexp; // a line terminates with a linebreak, including empty lines

  /**
   * Compiled on the first call to buildFileDescriptorsFromDirOutput, together with entryRegexp,
   * and then reused.
   */
  static RE headerRegexp = null;

  static RE entryRegexp = null;

  /**
   * Set only after both directory patterns compile, so a compile failure leaves it false and the
   * next call tries again.
   */
  static boolean fdRegsInitiated = false;

  /**
   * Compiled in plain syntax. createDateFromBoxTime uses this pattern to replace the device's
   * "UTC" with "GMT" before parsing.
   */
  static RE utcRE;

  /**
   * Used by createDateFromBoxTime to collapse whitespace runs, newlines included, into one space.
   */
  static RE whitespaceRE;

  /**
   * Splits a trimmed line into name and value at ": ". The first group is greedy, so the split
   * falls at the last ": " on the line: "a: b: c" yields name "a: b" and value "c".
   */
  static RE propertyRE;

  /**
   * Return values of getUMStatusParsed. configureDefaultStuffAndSave compares against them to
   * decide whether to wait, start the agent or go on.
   */
  private static final int AGENT_SHUTTING = 0;

  private static final int AGENT_UP = 1;

  private static final int AGENT_STARTING = 2;

  private static final int AGENT_DOWN = 3;

  static {

    try {
      // Plain-syntax patterns without flags, applied to the whole clock reply.
      utcRE = new RE("UTC");
      whitespaceRE = new RE("\\s+");
    } catch (gnu.regexp.REException re) {
      throw new RuntimeException("Unexpected regexp error " + re);
    }

    try {
      // No REG_MULTILINE flag, so this pattern is only ever applied to a single trimmed line by
      // extractPropertiesFromCliOutput.
      propertyRE = new RE("^(.*): (.*)$");
    } catch (gnu.regexp.REException re) {
      throw new RuntimeException("Unexpected regexp error " + re);
    }
  }

  /**
   * Cuts the reply of a rule-range query into blocks of 22 consecutive non-empty lines, one per
   * rule. This count matches the 22 line patterns in extractFlowFilterLine, and an empty line
   * inside a rule breaks the block.
   */
  private static RE ffOneRuleLinesRegexp = null;

  static {
    /**
     * This RE breaks the flow filter table into single rules of 22 lines each.
     */
    try {
      // Each "(.+$\n?)" needs at least one character before a line end. With REG_MULTILINE and the
      // "\n" separator, $ sits before each "\n", and the optional "\n" lets the last rule end
      // without a trailing newline.
      ffOneRuleLinesRegexp = new RE("(.+$\n?){22}", RE.REG_MULTILINE, reSyntax);
    } catch (gnu.regexp.REException re) {
      throw new RuntimeException("Unexpected REException " + re);
    }
  }

  /**
   * One compiled pattern per expected rule line, built lazily by extractFlowFilterLine; pattern i
   * is applied only to the i-th non-empty line of a rule.
   */
  private static RE[] ffLinesRegexp = null;

  private static boolean ffLineRegexpInitiated = false;

  /**
   * Positions in the fields Vector that extractFlowFilterLine fills with every capture group of
   * the 22 line patterns in order. The rule number is at 0. Min, max and inverse for IP 1, IP 2,
   * port 1, port 2 and TOS take 1 through 15. Protocol is 16, interface 17 and swap 18.
   */
  private static final int FF_RULE_NUMBER = 0;

  private static final int FF_IP1_MIN_INDEX = 1;

  private static final int FF_IP1_MAX_INDEX = 2;

  private static final int FF_IP1_INVERSE_INDEX = 3;

  private static final int FF_IP2_MIN_INDEX = 4;

  private static final int FF_IP2_MAX_INDEX = 5;

  private static final int FF_IP2_INVERSE_INDEX = 6;

  private static final int FF_PORT1_MIN_INDEX = 7;

  private static final int FF_PORT1_MAX_INDEX = 8;

  private static final int FF_PORT1_INVERSE_INDEX = 9;

  private static final int FF_PORT2_MIN_INDEX = 10;

  private static final int FF_PORT2_MAX_INDEX = 11;

  private static final int FF_PORT2_INVERSE_INDEX = 12;

  private static final int FF_TOS_MIN_INDEX = 13;

  private static final int FF_TOS_MAX_INDEX = 14;

  private static final int FF_TOS_INVERSE_INDEX = 15;

  private static final int FF_PROTOCOL_INDEX = 16;

  private static final int FF_NETWORK_INTERFACE_INDEX = 17;

  private static final int FF_SWAP_INTERFACE_INDEX = 18;

  /**
   * The TCP Flags line yields six groups in the order SYN, FIN, PSH, ACK, URG, RST, which fill
   * indices 19 through 24.
   */
  private static final int FF_SYN_FLAG_INDEX = 19;

  private static final int FF_FIN_FLAG_INDEX = 20;

  private static final int FF_PSH_FLAG_INDEX = 21;

  private static final int FF_ACK_FLAG_INDEX = 22;

  private static final int FF_URG_FLAG_INDEX = 23;

  private static final int FF_RST_FLAG_INDEX = 24;

  /**
   * The "Action fields:" line after all-inverse has no groups, so the action values continue
   * directly at 26.
   */
  private static final int FF_ALL_INVERSE_INDEX = 25;

  /**
   * Actions run from bypass-flow at 26 to increment-counters at 35. Reordering the line patterns,
   * or adding a group to any of them, shifts every later index.
   */
  private static final int FF_BYPASS_FLOW_INDEX = 26;

  private static final int FF_DROP_FLOW_INDEX = 27;

  private static final int FF_BYPASS_PACKET_INDEX = 28;

  /**
   * The RUC data group keeps the device's hex text; extractFlowFilterLine converts it after
   * skipping two characters.
   */
  private static final int FF_RUC_DATA_INDEX = 29;

  private static final int FF_TARGET_PPC = 30;

  private static final int FF_DEFAULT_CLASS = 31;

  private static final int FF_DEFAULT_METERING = 32;

  private static final int FF_COND_BYPASS_DROP = 33;

  private static final int FF_STOP_COND_BYPASS_DROP = 34;

  private static final int FF_INCREMENT_COUNTERS_INDEX = 35;

  /**
   * a table breaking the string of the mac and dp counters and allow to know
   * what counter has what value the table of strings (the names of the counters)
   * is in the same order as the appearence of the counter got from the box
   */
  private static final String[] MAC_AND_DP_COUNTER_NAMES = { "DP Packets in",
      "DP Packets out", "DP IP Packets in", "DP Non IP Packets",
      "DP IP CRC Errors", "DP IP Length Errors", "DP IP Broadcast Packets",
      "DP IP Multicast Packets", "DP IP Fragmented Packets",
      "DP IP TTL Errors", "DP Non Tcp/Udp Packets", "DP TCP/UDP CRC Errors",
      "DP Flow ID Errors", "DP Flows Filtered", "DP Flows Blocked",
      "DP Packets filtered", "MAC Bytes In", "MAC Unicast Packets In",
      "MAC Multicast Packets In", "MAC Broadcast Packets In",
      "MAC Discarded PAckets In", "MAC CRC Alignment Error Packets",
      "MAC Undersized Packets", "MAC Oversized Packets", };

  /**
   * An regular expression that is used to extract the numeric values from an
   * random alphanumeric string. the expected values are on the form of :
   * "value123 ; * $
   */
  static RE numericValuePattern = null;
  static {
    try {
      // Captures the digit run after a colon and whitespace when optional spaces and then a
      // semicolon or a line end follow. For "in: 42 ; out: 7" the captures are "42" and "7"; text
      // such as "42kb" or "-3" yields nothing.
      numericValuePattern = new RE(":\\s+(\\d+)\\s*(;|$)", RE.REG_MULTILINE,
          reSyntax);
    } catch (REException re) {
      throw new RuntimeException("Unexpected regexp error " + re);
    }
  }

  /* number of leading numeric values in the flow filter counters output to skip */
  private static final int UNNEEDED_PREFIX = 11;

  /* position of the surplus values removed from the RUC statistics output */
  private static final int NOT_WANTED_PARAMS_INDEX = 11;

  /**
   * A table breaking the output of get ruc statistics into parameters name this
   * table assumes that the number of parameters that is got from the box is the
   * same as the number of all parameter strings in this table.
   */
  private static final String[] RUC_STATISTICS_PARAMTERS_NAME = {
      "RUC Total Number Of Flow Contexts", "RUC Free Flow Context Ids",
      "RUC Allocated Flow Context Ids", "RUC Classifier Max Flow Context Ids",
      "RUC Classifier Flow ContextIds Threshold",
      "RUC Number Of FCs Currently In Use", "RUC Number Of Handled Packets",
      "RUC Number Of Traversed Packets", "RUC Number Of Traversed Threads",
      "Ruc Number Of Traversed Nodes", "RUC Number Of Create EOFs",
      "RUC Number Of Error Packets", "RUC Number Of Payloads Non Established",
      "RUC AGING Flow Context Cycles", "RUC Aged Flow Contexts",
      "RUC Flow EOCs", "RUC Flow Graph OOSs", "RUC No Root Node States",
      "RUC No Nodes In Thread", "RUC To Many Threads", "RUC To Many Nodes",
      "RUC New First In Flow", "Ruc Replace First In Flow",
      "RUC Create Unite Static Flows", "RUC Create Unite Star Flows",
      "RUC Create Relate Static Flows", "RUC Create Relate Star Flows",
      "RUC Degraphed Flows", "RUC Killed Flows", "RUC Killed Flow Contexts",
      "RUC Error First Exist Flows", "RUC First Non Exist Flows",
      "RUC Other Rucs", "RUC Traverser Exceptions", "RUC Linecard Exceptions",
      "RUC Report Nodes", "RUC Disabled Reports", "RUC Reports Sent To Control",
      "RUC Reports Sent To Shell" };

  /**
   * Opens a new SingleCliConnection and appends it; the returned handle is its index. The
   * constructor runs before the Vector is touched, so a failed connect adds nothing and uses up no
   * handle.
   */
  public synchronized int connectToSanityBox(String hostname, int port)
    throws java.io.IOException, MessagingException {

    SingleCliConnection connection = new SingleCliConnection(hostname, port);

    // Appending under the agent's lock is what makes size() - 1 the index of this connection and
    // not one added by another thread.
    this.connections.addElement(connection);

    /* return the index of the just added connection */
    return this.connections.size() - 1;
  }

  /**
   * Disconnects but leaves the entry in connections, so the handle keeps pointing at the same
   * object, indexes of later connections do not shift, and reconnect can reuse it.
   */
  public synchronized void disconnectFromSanityBox(int handle)
    throws java.io.IOException, MessagingException {
    SingleCliConnection connection = (SingleCliConnection) this.connections
      .elementAt(handle);
    connection.connection.disconnect();
  }

  /**
   * Switches the connection's match and command debug flags on or off together; no command is
   * sent.
   */
  public synchronized void setDebug(int handle, boolean debug_mode) {
    SingleCliConnection connection = (SingleCliConnection) this.connections
      .elementAt(handle);
    connection.connection.debugMatch = debug_mode;
    connection.connection.debugCommands = debug_mode;
  }

  /**
   * Returns the host the connection was opened with; no command is sent.
   */
  public synchronized String getConnectionHostnameOrIp(int handle)
    throws java.io.IOException, MessagingException {
    SingleCliConnection connection = (SingleCliConnection) this.connections
      .elementAt(handle);
    return connection.hostname;
  }

  /**
   * Returns the port the connection was opened with; no command is sent.
   */
  public synchronized int getConnectionPort(int handle)
    throws java.io.IOException, MessagingException {
    SingleCliConnection connection = (SingleCliConnection) this.connections
      .elementAt(handle);
    return connection.port;
  }

  public synchronized void setAuthorizationLevel(int handle,
                                                 int authorizationLevel, String password)
    throws java.io.IOException, MessagingException {
    SingleCliConnection connection = (SingleCliConnection) this.connections
      .elementAt(handle);

    // exit to make sure that the set access is legal
    connection.exitAll();

    // Delegated to the connection only after exitAll has left any configuration or interface mode.
    connection.setAuthorizationLevel(authorizationLevel, password);

  }

  /**
   * Reads the password the connection object holds; no command is sent.
   */
  protected synchronized String getCurrentPassword(int handle)
    throws java.io.IOException, MessagingException {
    SingleCliConnection connection = (SingleCliConnection) this.connections
      .elementAt(handle);
    return connection.getCurrentPassword();
  }

  /**
   * Hands the settings to the connection. sendFileToBox and getFileFromBox later read ftpUserName,
   * ftpPassword, ftpHost and ftpPort from it to build FTP URLs.
   */
  public synchronized void setFtpParameters(int handle, String username,
                                            String password, String host) throws java.io.IOException,
    MessagingException {
    SingleCliConnection connection = (SingleCliConnection) this.connections
      .elementAt(handle);
    connection.setFtpParameters(username, password, host);
  }

  /**
   * This overload also sets a port. formatFtpPath writes host:port when the stored port is not
   * null and the bare host otherwise.
   */
  public synchronized void setFtpParameters(int handle, String username,
                                            String password, String host, String port)
    throws java.io.IOException, MessagingException {
    SingleCliConnection connection = (SingleCliConnection) this.connections
      .elementAt(handle);

    connection.setFtpParameters(username, password, host, port);
  }

  /**
   * Read path: exitAll puts the session at top level, checkCliError raises MessagingException on
   * an error or warning prefix, and the raw reply is returned unparsed.
   */
  public synchronized String getTunableValue(int handle, String tunableName,
                                             int slot) throws java.io.IOException, MessagingException {
    SingleCliConnection con = (SingleCliConnection) this.connections
      .elementAt(handle);
    con.exitAll();

    String result = con.connection.sendCommand(formatGetTunableCliCommand(
        tunableName, slot));
    checkCliError(result, false);
    return result;
  }

  /**
   * Wraps the name in double quotes; for slot 2 and name a.b the command is show applications slot
   * 2 tunable "a.b".
   */
  public static String formatGetTunableCliCommand(String tunableName, int slot) {
    return "show applications slot " + slot + " tunable " + "\"" + tunableName
      + "\"";
  }

  /**
   * Returns one NameValuePair per changed tunable, parsed from the changed-tunables listing of the
   * slot.
   */
  public synchronized Vector getAllTunablesThatAreNotDefault(int handle,
                                                             int slot) throws java.io.IOException, MessagingException {
    SingleCliConnection con = (SingleCliConnection) this.connections
      .elementAt(handle);
    con.exitAll();

    String result = con.connection.sendCommand(formatGetAllTunablesCliCommand(slot));
    checkCliError(result, false);

    return createAllTunablesThatAreNotDefaultVectorFromCliOutput(result);
  }

  public static String formatGetAllTunablesCliCommand(int slot) {
    return "show applications slot " + slot + " changed-tunables";
  }

  /**
   * Same parsing as createGetPartyAllTunablesCliOutput, except that carriage returns are removed
   * with GenUtilities.removeCRLFs instead of this class's removeCRLFs.
   */
  public static Vector createAllTunablesThatAreNotDefaultVectorFromCliOutput(String output)
    throws MessagingException {

    Vector v = new Vector();

    output = GenUtilities.removeCRLFs(output);

    // Blank lines are kept so that ParseNameValuePairFromOutput sees the reply's real line layout;
    // the start index 1 below skips the first line.
    REMatch[] lines = linesIncEmptyRegexp.getAllMatches(output);

    // first line is seperation from rest of output
    ParseNameValuePairFromOutput parse = new ParseNameValuePairFromOutput(
      output, lines, 1);

    // The loop ends only when the parser's line counter reaches the number of lines, so each
    // getNextNameValuePair call has to consume at least one line. A reply of one line gives an
    // empty Vector.
    while (parse.getLineCnt() < lines.length) {
      NameValuePair p = parse.getNextNameValuePair();
      v.addElement(p);
    }
    return v;
  }

  /**
   * Like getTunableValue, with the index fragment appended inside the quoted name.
   */
  public synchronized String getTunableArrayIndexValue(int handle,
                                                       String tunableName, int[] index, int slot)
    throws java.io.IOException, MessagingException {
    SingleCliConnection con = (SingleCliConnection) this.connections
      .elementAt(handle);
    con.exitAll();

    String result = con.connection.sendCommand(formatGetTunableArrayCliCommand(
        tunableName, index, slot));
    checkCliError(result, false);
    return result;
  }

  /**
   * For name t, index {1, 4} and slot 3 the command is show applications slot 3 tunable "t[1][4]".
   */
  public static String formatGetTunableArrayCliCommand(String tunableName,
                                                       int[] index, int slot) {
    return "show applications slot " + slot + " tunable " + "\"" + tunableName
      + formatArrayIndexFragment(index) + "\"";
  }

  /**
   * Write path: gotoInterfaceState(slot) enters that slot's interface mode, so the command itself
   * carries no slot. checkCliError is told the reply must be empty, so any output at all makes the
   * call fail.
   */
  public synchronized void setTunableValue(int handle, String tunableName,
                                           int slot, String value) throws java.io.IOException, MessagingException {

    SingleCliConnection con = (SingleCliConnection) this.connections
      .elementAt(handle);

    con.gotoInterfaceState(slot);

    String result = con.connection.sendCommand(formatSetTunableCliCommand(
        tunableName, value));
    checkCliError(result, true);
  }

  /**
   * Name and value are each wrapped in double quotes. For t and 5 the command is tunable "t" value
   * "5"; a value containing a double quote is passed through unchanged.
   */
  public static String formatSetTunableCliCommand(String tunableName,
                                                  String value) {
    return "tunable" + " \"" + tunableName + "\" value" + " \"" + value + "\"";
  }

  /**
   * Same as setTunableValue for one array element, again in the slot's interface mode and with an
   * empty reply required.
   */
  public synchronized void setTunableArrayIndexValue(int handle,
                                                     String tunableName, int[] index, int slot, String value)
    throws java.io.IOException, MessagingException {

    SingleCliConnection con = (SingleCliConnection) this.connections
      .elementAt(handle);

    con.gotoInterfaceState(slot);

    String result = con.connection.sendCommand(formatSetTunableArrayCliCommand(
        tunableName, index, value));
    checkCliError(result, true);
  }

  /**
   * For t, {0, 2} and 5 the command is tunable "t[0][2]" value "5".
   */
  public static String formatSetTunableArrayCliCommand(String tunableName,
                                                       int[] index, String value) {
    return "tunable" + " \"" + tunableName + formatArrayIndexFragment(index)
      + "\" value" + " \"" + value + "\"";
  }

  /**
   * Builds one bracket pair per index: {2, 5} becomes "[2][5]" and an empty array becomes "[]".
   * Negative indexes are written as given.
   */
  private static String formatArrayIndexFragment(int[] index) {

    String s = "[";

    for (int i = 0; i < index.length; i++) {
      s += index[i] + "";
      // The "][" separator goes between entries only, never after the last one.
      if (i != index.length - 1)
        s += "][";
    }
    s += "]";

    return s;
  }

  /**
   * Reads one lookup entry; of the two-line reply only the value part is returned.
   */
  public synchronized String getLookupKeyValue(int handle,
                                               String tunableName, String key, int slot)
    throws java.io.IOException, MessagingException {
    SingleCliConnection con = (SingleCliConnection) this.connections
      .elementAt(handle);

    con.exitAll();

    String result = con.connection.sendCommand(formatGetLookupKeyCliCommand(
        tunableName, key, slot));
    checkCliError(result, false);

    return createGetLookupKeyValueCliOutput(result);
  }

  /**
   * The table name and the key are both quoted; for L, k and slot 1 the command is show
   * applications slot 1 lookup "L" key "k".
   */
  public static String formatGetLookupKeyCliCommand(String tunableName,
                                                    String key, int slot) {
    return "show applications slot " + slot + " lookup" + " \"" + tunableName
      + "\"" + " key" + " \"" + key + "\"";
  }

  /**
   * Parse the CLI output after a get(key-value) request
   */
  public static String createGetLookupKeyValueCliOutput(String output)
    throws MessagingException {

    // Counts only non-empty lines, so blank lines in the reply do not affect the two-line check.
    REMatch[] lines = linesRegexp.getAllMatches(output);

    if (lines.length != 2)
      throw new MessagingException(
        "Unexpected number of lines in lookup-key reply (should return 2 lines)");

    // The group offsets are positions in output, so substring on output gives each line's text
    // without its newline.
    String key = output.substring(lines[0].getSubStartIndex(1),
        lines[0].getSubEndIndex(1));
    String value = output.substring(lines[1].getSubStartIndex(1),
        lines[1].getSubEndIndex(1));

    // delete any initial carriage return
    if (key.startsWith("\r"))
      key = key.substring(1);
    if (value.startsWith("\r"))
      value = value.substring(1);

    // The key line is checked for format, but its content is not returned.
    if (!key.startsWith("key = "))
      throw new MessagingException("key line should start with \"key = \" :"
        + key);
    if (!value.startsWith("value = "))
      throw new MessagingException(
        "value line should start with \"value = \" :" + value);

    // For a value line "value = 17" the result is "17". Only a leading "\r" was removed above, so
    // a trailing one would stay.
    value = value.substring("value = ".length());

    return value;
  }

  /**
   * Returns every key of a lookup table as NameValuePairs in reply order.
   */
  public synchronized Vector getLookupAllKeys(int handle,
                                              String tunableName, int slot) throws java.io.IOException,
    MessagingException {
    SingleCliConnection con = (SingleCliConnection) this.connections
      .elementAt(handle);

    con.exitAll();

    String result = con.connection.sendCommand(formatGetLookupAllKeysCliCommand(
        tunableName, slot));
    checkCliError(result, false);

    return createGetLookupAllKeysCliOutput(result);
  }

  /**
   * For table L and slot 1 the command is show applications slot 1 lookup "L" all-key.
   */
  public static String formatGetLookupAllKeysCliCommand(String tunableName,
                                                        int slot) {

    return "show applications slot" + " " + slot + " lookup" + " \""
      + tunableName + "\" all-key";
  }

  /**
   * Parse the CLI output after a get(all-keys) request
   */
  public static Vector createGetLookupAllKeysCliOutput(String output)
    throws MessagingException {

    Vector v = new Vector();
    // Non-empty lines only; blank separator lines do not disturb the pairing below.
    REMatch[] lines = linesRegexp.getAllMatches(output);

    // The reply is one leading line followed by key and value line pairs, so a valid count is odd.
    // An even count, zero included, is rejected.
    if (lines.length % 2 == 0)
      throw new MessagingException(
        "Unexpected even number of lines in lookup all-keys reply");

    for (int i = 1; i < lines.length; i += 2) {
      String key = output.substring(lines[i].getSubStartIndex(1),
          lines[i].getSubEndIndex(1));
      String value = output.substring(lines[i + 1].getSubStartIndex(1),
          lines[i + 1].getSubEndIndex(1));

      // delete any initial carriage return
      if (key.startsWith("\r"))
        key = key.substring(1);
      if (value.startsWith("\r"))
        value = value.substring(1);

      if (!key.startsWith("key = "))
        throw new MessagingException(
          "key line should start with \"key = \" line " + i + ":" + key);
      // For "key = ab" the stored key is "ab".
      key = key.substring("key = ".length());

      if (!value.startsWith("value = "))
        throw new MessagingException(
          "value line should start with \"value = \" line " + i + ":" + value);
      value = value.substring("value = ".length());

      // Duplicate keys are kept as separate pairs; nothing is merged.
      NameValuePair pair = new NameValuePair(key, value);
      v.addElement(pair);
    }
    return v;
  }

  /**
   * Returns the raw info text of a lookup table from top level.
   */
  public synchronized String getLookupInfo(int handle, String lookupName,
                                           int slot) throws java.io.IOException, MessagingException {
    SingleCliConnection con = (SingleCliConnection) this.connections
      .elementAt(handle);
    con.exitAll();

    String result = con.connection.sendCommand(formatGetLookupInfoCliCommand(
        lookupName, slot));
    checkCliError(result, false);
    return result;
  }

  /**
   * For table L and slot 1 the command is show application slot 1 lookup "L" info.
   */
  public static String formatGetLookupInfoCliCommand(String lookupName, int slot) {
    return "show application" + " slot " + slot + " lookup" + " \""
      + lookupName + "\"" + " info";
  }

  /**
   * Runs in the slot's interface mode. The reply is checked only for error and warning text, not
   * for being empty, and is returned to the caller.
   */
  public synchronized String insertLookupKeyValue(int handle,
                                                  String tunableName, String key, String value, int slot)
    throws java.io.IOException, MessagingException {
    SingleCliConnection con = (SingleCliConnection) this.connections
      .elementAt(handle);

    con.gotoInterfaceState(slot);

    String result = con.connection
      .sendCommand(formatInsertLookupKeyCliCommand(tunableName, key, value,
        slot));
    checkCliError(result, false);
    return result;
  }

  /**
   * The slot is not part of the text because the command runs inside the interface mode chosen by
   * the caller; the command is lookup "L" insert-key "k" value "v".
   */
  public static String formatInsertLookupKeyCliCommand(String tunableName,
                                                       String key, String value, int slot) {
    return "lookup" + " \"" + tunableName + "\" insert-key" + " \"" + key
      + "\" value" + " \"" + value + "\"";
  }

  /**
   * Runs the tunable get profiling on the box and returns the raw CLI output
   */
  public synchronized String profileGetTuneable(int handle, String tunableName,
                                                int total, int numberInBatch)
    throws java.io.IOException, MessagingException {

    SingleCliConnection con = (SingleCliConnection) this.connections
      .elementAt(handle);

    con.exitAll();

    // Uses the two-argument sendCommand with an explicit long value; profileSetTuneable and
    // runCliScript pass ten times this value.
    String result = con.connection.sendCommand(formatProfileGetTuneable(tunableName,
        total, numberInBatch), (long) 1000000);
    checkCliError(result, false);
    return result;
  }

  /**
   * Always targets slot 0, and the name is not quoted. For t, 1000 and 10 the command is debug
   * slot 0 profile tunable get name t amount 1000 batch-size 10.
   */
  public static String formatProfileGetTuneable(String tunableName,
                                                int total, int numberInBatch) {
    return "debug slot 0 profile tunable " + "get" + " " + "name "
      + tunableName + " amount " + total + " batch-size " + numberInBatch;
  }

  /**
   * Runs the tunable set profiling on the box and returns the raw CLI output
   */
  public synchronized String profileSetTuneable(int handle, String tunableName,
                                                int total, int numberInBatch)
    throws java.io.IOException, MessagingException {

    SingleCliConnection con = (SingleCliConnection) this.connections
      .elementAt(handle);
    con.exitAll();

    // Passes the same long value as runCliScript, ten times the one used for the get profile.
    String result = con.connection.sendCommand(formatProfileSetTuneable(tunableName,
        total, numberInBatch), (long) 10000000);
    checkCliError(result, false);
    return result;
  }

  /**
   * Same layout as formatProfileGetTuneable with set in place of get.
   */
  public static String formatProfileSetTuneable(String tunableName,
                                                int total, int numberInBatch) {
    return "debug slot 0 profile tunable " + "set" + " " + "name " + tunableName
      + " amount " + total + " batch-size " + numberInBatch;
  }

  /**
   * Replaces the value of a key in the slot's interface mode and returns the checked reply.
   */
  public synchronized String replaceLookupKeyValue(int handle,
                                                   String tunableName, String key, String value, int slot)
    throws java.io.IOException, MessagingException {
    SingleCliConnection con = (SingleCliConnection) this.connections
      .elementAt(handle);

    con.gotoInterfaceState(slot);

    String result = con.connection.sendCommand(formatReplaceLookupKeyCliCommand(
        tunableName, key, value, slot));
    checkCliError(result, false);
    return result;
  }

  /**
   * Builds lookup "<table>" replace-key "<key>" value "<value>"; the slot comes from the interface
   * mode.
   */
  public static String formatReplaceLookupKeyCliCommand(String tunableName,
                                                        String key, String value, int slot) {
    return "lookup" + " \"" + tunableName + "\" replace-key" + " \"" + key
      + "\" value" + " \"" + value + "\"";
  }

  /**
   * Overwrites a key's value in the slot's interface mode and returns the checked reply.
   */
  public synchronized String overwriteLookupKeyValue(int handle,
                                                     String tunableName, String key, String value, int slot)
    throws java.io.IOException, MessagingException {
    SingleCliConnection con = (SingleCliConnection) this.connections
      .elementAt(handle);

    con.gotoInterfaceState(slot);

    String result = con.connection
      .sendCommand(formatOverwriteLookupKeyCliCommand(tunableName, key, value,
        slot));
    checkCliError(result, false);
    return result;
  }

  /**
   * Builds lookup "<table>" overwrite-key "<key>" value "<value>"; the slot comes from the
   * interface mode.
   */
  public static String formatOverwriteLookupKeyCliCommand(String tunableName,
                                                          String key, String value, int slot) {
    return "lookup" + " \"" + tunableName + "\" overwrite-key" + " \"" + key
      + "\" value" + " \"" + value + "\"";
  }

  /**
   * Removes one key in the slot's interface mode; error text throws, other output is returned.
   */
  public synchronized String removeLookupKey(int handle, String tunableName,
                                             String key, int slot) throws java.io.IOException,
    MessagingException {
    SingleCliConnection con = (SingleCliConnection) this.connections
      .elementAt(handle);

    con.gotoInterfaceState(slot);

    String result = con.connection.sendCommand(formatRemoveLookupKeyCliCommand(
        tunableName, key, slot));
    checkCliError(result, false);
    return result;
  }

  /**
   * Builds lookup "<table>" remove-key "<key>"; the slot is not part of the text.
   */
  public static String formatRemoveLookupKeyCliCommand(String tunableName,
                                                       String key, int slot) {
    return "lookup" + " \"" + tunableName + "\" remove-key" + " \"" + key
      + "\"";
  }

  /**
   * Runs a CLI script file on the box
   */
  public synchronized String runCliScript(int handle, String filename)
    throws java.io.IOException, MessagingException {

    SingleCliConnection con = (SingleCliConnection) this.connections
      .elementAt(handle);
    con.exitAll();

    // Uses the same long value as profileSetTuneable. checkCliError then requires an empty reply,
    // so any output printed by the script makes the call fail.
    String result = con.connection.sendCommand(formatRunCliScriptCliCommand(filename),
      (long) 10000000);
    checkCliError(result, true);
    return result;
  }

  /**
   * The filename is appended unquoted after "script run".
   */
  public static String formatRunCliScriptCliCommand(String filename) {
    return "script" + " run " + filename;
  }

  /**
   * Clears every key of a lookup table in the slot's interface mode.
   */
  public synchronized String removeAllLookupKeys(int handle,
                                                 String tunableName, int slot) throws java.io.IOException,
    MessagingException {
    SingleCliConnection con = (SingleCliConnection) this.connections
      .elementAt(handle);

    con.gotoInterfaceState(slot);

    String result = con.connection.sendCommand(formatRemoveAllLookupKeysCliCommand(
        tunableName, slot));
    checkCliError(result, false);
    return result;
  }

  /**
   * Builds lookup "<table>" remove-all.
   */
  public static String formatRemoveAllLookupKeysCliCommand(String tunableName,
                                                           int slot) {
    return "lookup" + " \"" + tunableName + "\" remove-all";
  }

  /**
   * Appends the bracket fragment to a plain name: "t" with {3} becomes "t[3]".
   */
  public static String buildTunableName(String tunableName, int[] index) {
    return tunableName + formatArrayIndexFragment(index);
  }

  /**
   * Wraps a single element write into a one-pair updatePartyTunable call, so the same batching and
   * error rules apply.
   */
  public synchronized String setPartyTunableArrayIndexValue(int handle,
                                                            String partyName, String tunableName, int[] index, String value)
    throws java.io.IOException, MessagingException {

    NameValuePair[] nameValue = new NameValuePair[1];
    nameValue[0] = new NameValuePair(buildTunableName(tunableName, index),
      value);

    return updatePartyTunable(handle, partyName, nameValue);
  }

  /**
   * Tries to set parameters in blocks of 1000 or less total chars, and no more
   * than about 80 tokens
   */
  public synchronized String updatePartyTunable(int handle,
                                                String partyName, NameValuePair[] namesValues)
    throws java.io.IOException, MessagingException {

    SingleCliConnection con = (SingleCliConnection) this.connections
      .elementAt(handle);

    // Party commands are sent in configure mode.
    con.gotoConfigureState();

    // Stays "" when namesValues is empty: the while loop never runs and no command is sent.
    String result = "";
    String cmd = null;
    int i = 0;

    // Each pass sends one party tunables command carrying as many pairs as fit the token and
    // length limits.
    while (i < namesValues.length) {
      cmd = formatUpdatePartyTunableCliCommand(partyName);

      // the command prefix takes four tokens, each tunable adds four more
      int maxTunables = ((MAX_CLI_COMMAND_TOKENS - 4) / 4);
      // With MAX_CLI_COMMAND_TOKENS at 80, maxTunables is (80 - 4) / 4 = 19, so 45 pairs go out as
      // 19, 19 and 7 when no length limit is reached.
      for (int j = 0; j < maxTunables && i < namesValues.length; j++, i++) {
        // Each pair adds name "<n>" value "<v>", the four tokens counted above.
        String tmp = cmd + " name" + " \"" + namesValues[i].getName()
          + "\" value " + "\"" + namesValues[i].getValue() + "\"";
        // A pair that would push the command past 1000 characters is left for the next command. i
        // is not advanced on break, so that pair leads the next batch. A single pair too long for
        // an empty command is sent alone, so the box can reject it.
        if (tmp.length() > MAX_CLI_COMMAND_TOTAL_LENGTH && j > 0) {
          break; // the last i will go to the next block
        } else {
          cmd = tmp; // update a safe cmd
        }
      }
      // A batch that fails throws before later batches are sent, and the batches already sent stay
      // applied.
      result = con.connection.sendCommand(cmd);
      checkCliError(result, false);
    }

    // Only the reply of the last batch is returned; earlier replies are checked and then
    // discarded.
    return result;
  }

  /**
   * Sets a single tunable of a party; returns null if the resulting command
   * would exceed the maximum command length
   */
  public synchronized String updatePartySingleTunable(int handle,
                                                      String partyName, String tunable_name, String tunable_value)
    throws java.io.IOException, MessagingException {
    SingleCliConnection con = (SingleCliConnection) this.connections
      .elementAt(handle);

    // The session enters configure mode even when the call ends up returning null without sending
    // anything.
    con.gotoConfigureState();

    String result = "";

    String cmd = formatUpdatePartyTunableCliCommand(partyName);
    String tmp = cmd + " name" + " \"" + tunable_name + "\" value " + "\""
      + tunable_value + "\"";

    // The length counted is that of the whole command, prefix included. Unlike updatePartyTunable,
    // an oversized pair is never sent.
    if (tmp.length() > MAX_CLI_COMMAND_TOTAL_LENGTH) {
      return null;
    } else {
      cmd = tmp; // update a safe cmd
    }

    result = con.connection.sendCommand(cmd);
    checkCliError(result, false);

    return result;
  }

  /**
   * For party p the prefix is party name "p" tunables, to which the name and value pairs are
   * appended.
   */
  public static String formatUpdatePartyTunableCliCommand(String partyName) {
    return "party" + " name" + " \"" + partyName + "\"" + " tunables";
  }

  /**
   * Maps an IP address to a party in configure mode and returns the checked reply.
   */
  public synchronized String setPartyIPMapping(int handle, String ip,
                                               String partyName) throws java.io.IOException,
    MessagingException {
    SingleCliConnection con = (SingleCliConnection) this.connections
      .elementAt(handle);

    con.gotoConfigureState();

    String result = con.connection
      .sendCommand(formatSetPartyIPMappingCliCommand(ip, partyName));
    checkCliError(result, false);

    return result;
  }

  /**
   * Builds party IP-mapping IP-address "<ip>" name "<party>".
   */
  public static String formatSetPartyIPMappingCliCommand(String ip,
                                                         String partyName) {
    return "party" + " IP-mapping" + " IP-address" + " " + "\"" + ip + "\""
      + " name" + " " + "\"" + partyName + "\"";
  }

  /**
   * Removes the party mapping of one IP address in configure mode.
   */
  public synchronized String removeIPMapping(int handle, String ip)
    throws java.io.IOException, MessagingException {
    SingleCliConnection con = (SingleCliConnection) this.connections
      .elementAt(handle);

    con.gotoConfigureState();

    String result = con.connection
      .sendCommand(formatRemoveIPMappingCliCommand(ip));
    checkCliError(result, false);

    return result;
  }

  /**
   * The "no" form of the mapping command, with the address quoted.
   */
  public static String formatRemoveIPMappingCliCommand(String ip) {
    return "no" + " party IP-mapping" + " IP-address" + " \"" + ip + "\"";
  }

  /**
   * Creates a party in configure mode. The command is built inline, not by a format method: party
   * name "<name>".
   */
  public String addParty(int handle, String partyName) throws java.io.IOException,
    MessagingException {
    SingleCliConnection con = (SingleCliConnection) this.connections
      .elementAt(handle);

    con.gotoConfigureState();

    String result = "";
    String command = new String("party" + " name" + " \"" + partyName)
      + "\"";
    result = con.connection.sendCommand(command);
    checkCliError(result, false);

    return result;
  }

  /**
   * Removes a party by name in configure mode.
   */
  public synchronized String removeParty(int handle, String partyName)
    throws java.io.IOException, MessagingException {
    SingleCliConnection con = (SingleCliConnection) this.connections
      .elementAt(handle);

    con.gotoConfigureState();

    String result = con.connection
      .sendCommand(formatRemovePartyCliCommand(partyName));
    checkCliError(result, false);

    return result;
  }

  /**
   * Builds no party name "<name>".
   */
  public static String formatRemovePartyCliCommand(String partyName) {
    return "no" + " party name" + " " + "\"" + partyName + "\"";
  }

  /**
   * Sets the default party in configure mode.
   */
  public synchronized String setDefaultParty(int handle, String partyName)
    throws java.io.IOException, MessagingException {
    SingleCliConnection con = (SingleCliConnection) this.connections
      .elementAt(handle);

    con.gotoConfigureState();

    String result = con.connection
      .sendCommand(formatSetDefaultPartyCliCommand(partyName));
    checkCliError(result, false);

    return result;
  }

  /**
   * Builds party default-name "<name>".
   */
  public static String formatSetDefaultPartyCliCommand(String partyName) {
    return "party" + " default-name" + " " + "\"" + partyName + "\"";
  }

  /**
   * Builds show party name "<name>".
   */
  public static String formatGetPartyCliCommand(String partyName) {
    return "show" + " party name" + " " + "\"" + partyName + "\"";
  }

  /**
   * Lists every tunable of a party as NameValuePairs.
   */
  public synchronized Vector getPartyAllTunables(int handle, String partyName)
    throws java.io.IOException, MessagingException {
    SingleCliConnection con = (SingleCliConnection) this.connections
      .elementAt(handle);

    con.exitAll();

    String result = con.connection
      .sendCommand(formatGetPartyAllTunablesCliCommand(partyName));
    checkCliError(result, false);

    return createGetPartyAllTunablesCliOutput(result);
  }

  /**
   * Builds show party name "<name>" all-tunables.
   */
  public static String formatGetPartyAllTunablesCliCommand(String partyName) {
    return "show party name \"" + partyName + "\" all-tunables";
  }

  public static Vector createGetPartyAllTunablesCliOutput(String output)
    throws MessagingException {

    Vector v = new Vector();

    // This class's removeCRLFs is used here, while the slot tunables parser uses the GenUtilities
    // one.
    output = removeCRLFs(output);

    REMatch[] lines = linesIncEmptyRegexp.getAllMatches(output);

    // first line is seperation from rest of output
    ParseNameValuePairFromOutput parse = new ParseNameValuePairFromOutput(
      output, lines, 1);

    // Same loop contract as in createAllTunablesThatAreNotDefaultVectorFromCliOutput: each parser
    // call has to consume at least one line.
    while (parse.getLineCnt() < lines.length) {
      NameValuePair p = parse.getNextNameValuePair();
      v.addElement(p);
    }
    return v;
  }

  /**
   * Lists only the party's changed tunables; the reply is parsed by
   * createGetPartyAllTunablesCliOutput.
   */
  public synchronized Vector getPartyChangedTunables(int handle,
                                                     String partyName) throws java.io.IOException, MessagingException {
    SingleCliConnection con = (SingleCliConnection) this.connections
      .elementAt(handle);

    con.exitAll();

    String result = con.connection
      .sendCommand(formatGetPartyChangedTunablesCliCommand(partyName));
    checkCliError(result, false);

    return createGetPartyAllTunablesCliOutput(result);
  }

  /**
   * Builds show party name "<name>" changed-tunables.
   */
  public static String formatGetPartyChangedTunablesCliCommand(String partyName) {
    return "show party name \"" + partyName + "\" changed-tunables";
  }

  /**
   * Reads one array element by building "name[i]..." and delegating to getPartyTunable.
   */
  public synchronized String getPartyTunableArrayIndexValue(int handle,
                                                            String partyName, String tunableName, int[] index)
    throws java.io.IOException, MessagingException {

    return getPartyTunable(handle, partyName, buildTunableName(tunableName,
      index));
  }

  /**
   * Reads one party tunable from top level and returns its value line.
   */
  public synchronized String getPartyTunable(int handle, String partyName,
                                             String tunableName) throws java.io.IOException, MessagingException {
    SingleCliConnection con = (SingleCliConnection) this.connections
      .elementAt(handle);

    con.exitAll();

    String result = con.connection
      .sendCommand(formatGetPartyTunableCliCommand(partyName, tunableName));
    checkCliError(result, false);

    return createGetPartyTunableCliOutput(result);
  }

  /**
   * Builds show party name "<party>" tunable "<name>".
   */
  public static String formatGetPartyTunableCliCommand(String partyName,
                                                       String tunableName) {
    return "show party name " + "\"" + partyName + "\"" + " tunable" + " \""
      + tunableName + "\"";
  }

  public static String createGetPartyTunableCliOutput(String output)
    throws MessagingException {

    output = removeCRLFs(output);
    // Blank lines count toward the total, since this matcher keeps empty lines.
    REMatch[] lines = linesIncEmptyRegexp.getAllMatches(output);

    // Exactly two lines are accepted: a leading line and the value line. Any other count, blank
    // lines included, throws with the count in the message.
    if (lines.length != 2)
      throw new MessagingException(
        "Unexpected number of lines in response to get party tunable: "
          + lines.length + " lines");

    // The second line is returned whole and untrimmed.
    return lines[1].toString();
  }

  /**
   * Lists a party's IP mappings as strings.
   */
  public synchronized Vector getPartyIPMappings(int handle, String partyName)
    throws java.io.IOException, MessagingException {
    SingleCliConnection con = (SingleCliConnection) this.connections
      .elementAt(handle);
    con.exitAll();

    String result = con.connection
      .sendCommand(formatGetPartyIPMappingsCliCommand(partyName));
    checkCliError(result, false);

    return createGetPartyIPMappingsCliOutput(result);
  }

  public static String formatGetPartyIPMappingsCliCommand(String partyName) {
    return "show party name \"" + partyName + "\" IP-mappings";
  }

  /**
   * Every line after the first is returned as a String, blank lines included, in reply order.
   */
  public static Vector createGetPartyIPMappingsCliOutput(String output)
    throws MessagingException {

    output = removeCRLFs(output);

    REMatch[] lines = linesIncEmptyRegexp.getAllMatches(output);
    Vector v = new Vector();

    for (int i = 1; i < lines.length; i++)
      v.addElement(new String(lines[i].toString()));

    return v;
  }

  /**
   * Asks which party an address is mapped to and returns the quoted party name from the reply.
   */
  public synchronized String getPartyIPMappingOfIPAddress(int handle,
                                                          String ipAddress) throws java.io.IOException, MessagingException {
    SingleCliConnection con = (SingleCliConnection) this.connections
      .elementAt(handle);

    con.exitAll();

    String result = con.connection
      .sendCommand(formatGetPartyIPMappingOfIPAddressCliCommand(ipAddress));
    checkCliError(result, false);

    return createGetPartyIPMappingOfIPAddressCliOutput(result);
  }

  public static String formatGetPartyIPMappingOfIPAddressCliCommand(
                                                                    String ipAddress) {
    return "show party IP-mapping IP-address" + " \"" + ipAddress + "\"";
  }

  /**
   * Returns the text between the first and the last double quote; for a reply x "party1" y the
   * result is party1.
   */
  public static String createGetPartyIPMappingOfIPAddressCliOutput(String output)
    throws MessagingException {

    int firstDoubleQuotes = output.indexOf('\"');
    int lastDoubleQuotes = output.lastIndexOf('\"');

    // With no quote both indexes are -1, and with a single quote they are equal, so both cases
    // throw.
    if (lastDoubleQuotes == firstDoubleQuotes)
      throw new MessagingException(
        "IP address mapping response is expected "
          + "to have at lease two double quotes: " + output);

    return output.substring(firstDoubleQuotes + 1, lastDoubleQuotes);
  }

  /**
   * Builds show party all.
   */
  public static String formatGetAllPartiesCliCommand() {
    return "show party all";
  }

  /**
   * Returns the raw party database statistics from top level.
   */
  public synchronized String getPartyDbStatistics(int handle)
    throws java.io.IOException, MessagingException {
    SingleCliConnection con = (SingleCliConnection) this.connections
      .elementAt(handle);

    con.exitAll();

    String result = con.connection
      .sendCommand(formatGetPartyDbStatisticsCliCommand());
    checkCliError(result, false);

    return result;
  }

  public static String formatGetPartyDbStatisticsCliCommand() {
    return "show party db-statistics";
  }

  /**
   * Returns the raw default-party reply from top level, untrimmed.
   */
  public synchronized String getDefaultParty(int handle)
    throws java.io.IOException, MessagingException {
    SingleCliConnection con = (SingleCliConnection) this.connections
      .elementAt(handle);

    con.exitAll();

    String result = con.connection
      .sendCommand(formatGetDefaultPartyCliCommand());
    checkCliError(result, false);

    return result;
  }

  public static String formatGetDefaultPartyCliCommand() {
    return "show party default-name";
  }

  /**
   * Assigns an application file to a slot from its interface mode. Any reply fails the call,
   * including the SLOT_ALREADY_ASSIGNED error, which checkCliError raises with code 3.
   */
  public synchronized void assignSli(int handle, int slot, String filename)
    throws java.io.IOException, MessagingException {
    SingleCliConnection con = (SingleCliConnection) this.connections
      .elementAt(handle);

    con.gotoInterfaceState(slot);

    String result = con.connection
      .sendCommand(formatAssignApplicationCliCommand(filename));
    checkCliError(result, true);
  }

  public static String formatAssignApplicationCliCommand(String application) {
    return "application" + " " + application;
  }

  /**
   * Removes the slot's application assignment in its interface mode; the reply must be empty.
   */
  public synchronized void unassignSli(int handle, int slot)
    throws java.io.IOException, MessagingException {
    SingleCliConnection con = (SingleCliConnection) this.connections
      .elementAt(handle);

    con.gotoInterfaceState(slot);

    String result = con.connection
      .sendCommand(formatUnassignApplicationCliCommand());
    checkCliError(result, true);
  }

  public static String formatUnassignApplicationCliCommand() {
    return "no" + " " + "application" + " ";
  }

  /**
   * Returns the assigned application text, or null when the reply is exactly
   * APPLICATION_NOT_ASSIGNED_MESSAGE.
   */
  public synchronized String getSliAssigned(int handle, int slot)
    throws java.io.IOException, MessagingException {
    SingleCliConnection con = (SingleCliConnection) this.connections
      .elementAt(handle);

    con.exitAll();

    String result = con.connection
      .sendCommand(formatGetSliAssignedCliCommand(slot));
    checkCliError(result, false);

    return extractSliAssignedFromCLiOutput(result, slot);
  }

  /**
   * The slot parameter is not consulted. The reply is compared untrimmed, so only the exact
   * message with nothing around it yields null.
   */
  public static String extractSliAssignedFromCLiOutput(String output, int slot) {

    if (output.equals(APPLICATION_NOT_ASSIGNED_MESSAGE)) {
      return null;
    }
    return output;

  }

  /**
   * Reads the lowest legal slot number from the device database entry CardMinSlot element 0.
   */
  public synchronized int getMinLegalSlotNumber(int handle)
    throws java.io.IOException, MessagingException {

    SingleCliConnection con = (SingleCliConnection) this.connections
      .elementAt(handle);
    con.exitAll();

    String result = con.connection
      .sendCommand(formatGetMinSlotNumberCliCommand());
    checkCliError(result, false);

    return extractMinSlotNumberFromCliOutput(result);
  }

  public static String formatGetMinSlotNumberCliCommand() {
    return "debug db get CcDb.cards.CardMinSlot 0";
  }

  /**
   * Throws NumberFormatException when the extracted text is not a plain integer.
   */
  public static final int extractMinSlotNumberFromCliOutput(String result) {

    return Integer.parseInt(extractDBVariableValue(result));
  }

  /**
   * Reads the highest legal slot number from the database entry CardMaxSlot element 0.
   */
  public synchronized int getMaxLegalSlotNumber(int handle)
    throws java.io.IOException, MessagingException {

    SingleCliConnection con = (SingleCliConnection) this.connections
      .elementAt(handle);
    con.exitAll();

    String result = con.connection
      .sendCommand(formatGetMaxSlotNumberCliCommand());
    checkCliError(result, false);

    return extractMaxSlotNumberFromCliOutput(result);
  }

  public static String formatGetMaxSlotNumberCliCommand() {
    return "debug db get CcDb.cards.CardMaxSlot 0";
  }

  public static final int extractMaxSlotNumberFromCliOutput(String result) {
    return Integer.parseInt(extractDBVariableValue(result));
  }

  /**
   * Takes the text after the last '=' and drops the final character of the reply, so
   * "CardMaxSlot[0]=12" followed by one trailing character gives "12". Without an '=' the index is
   * -1 and the text starts at 0.
   */
  private static String extractDBVariableValue(String value) {

    int index = value.lastIndexOf('=');
    value = value.substring(index + 1, value.length() - 1);
    return value;
  }

  /**
   * Reads the processor count of one slot from the CardSlotNumTotalPpcs database entry.
   */
  public synchronized int getNumberOfPrcessors(int handle, int slot)
    throws java.io.IOException, MessagingException {

    SingleCliConnection con = (SingleCliConnection) this.connections
      .elementAt(handle);
    con.exitAll();

    String result = con.connection
      .sendCommand(formatGetNumberOfPrecessorsCliCommand(slot));
    checkCliError(result, false);

    return extractNumberOfPrecessorsFromCliOutput(result);
  }

  public static String formatGetNumberOfPrecessorsCliCommand(int slot) {
    return "debug db get CcDb.cards.CardSlotNumTotalPpcs " + slot;
  }

  public static int extractNumberOfPrecessorsFromCliOutput(String result) {
    return Integer.parseInt(extractDBVariableValue(result));
  }

  /**
   * File operations first change to the connection's base directory, so relative names resolve
   * against it wherever an earlier command left the session.
   */
  public synchronized void makeDirectory(int handle, String fullDirname)
    throws java.io.IOException, MessagingException {
    SingleCliConnection con = (SingleCliConnection) this.connections
      .elementAt(handle);

    con.exitAll();
    // changeToDirectory repeats exitAll itself, and its reply must be empty or the operation stops
    // here.
    changeToDirectory(handle, con.getBaseDir());

    String result = con.connection
      .sendCommand(formatMakeDirectoryCLiCommand(fullDirname));
    checkCliError(result, true);
  }

  public static String formatMakeDirectoryCLiCommand(String dirname) {

    return "mkdir" + " " + dirname;
  }

  /**
   * Shared by the file operations and listDirectory: sends cd from top level, and any reply counts
   * as a failure.
   */
  private synchronized void changeToDirectory(int handle, String dirName)
    throws java.io.IOException, MessagingException {
    SingleCliConnection con = (SingleCliConnection) this.connections
      .elementAt(handle);
    con.exitAll();

    // The directory name is appended unquoted.
    String result = con.connection.sendCommand("cd" + " " + dirName);
    checkCliError(result, true);
  }

  /**
   * Removes a directory relative to the base directory; the reply must be empty.
   */
  public synchronized void removeDirectory(int handle, String fullDirname)
    throws java.io.IOException, MessagingException {
    SingleCliConnection con = (SingleCliConnection) this.connections
      .elementAt(handle);

    con.exitAll();
    changeToDirectory(handle, con.getBaseDir());

    String result = con.connection
      .sendCommand(formatRemoveDirectoryCLiCommand(fullDirname));
    checkCliError(result, true);
  }

  public static String formatRemoveDirectoryCLiCommand(String dirname)
    throws java.io.IOException, MessagingException {

    return "rmdir" + " " + dirname;
  }

  /**
   * Copies a file on the device relative to the base directory; the reply must be empty.
   */
  public synchronized void copyFile(int handle, String source, String dest)
    throws java.io.IOException, MessagingException {

    SingleCliConnection con = (SingleCliConnection) this.connections
      .elementAt(handle);

    con.exitAll();
    changeToDirectory(handle, con.getBaseDir());

    String result = con.connection
      .sendCommand(formatCopyFileCLiCommand(source, dest));
    checkCliError(result, true);
  }

  public static String formatCopyFileCLiCommand(String source, String dest)
    throws java.io.IOException, MessagingException {

    return "copy" + " " + source + " " + dest;
  }

  /**
   * Same as copyFile with the copy-passive command.
   */
  public synchronized void copyFilePassive(int handle, String source,
                                           String dest) throws java.io.IOException, MessagingException {

    SingleCliConnection con = (SingleCliConnection) this.connections
      .elementAt(handle);

    con.exitAll();
    changeToDirectory(handle, con.getBaseDir());

    String result = con.connection
      .sendCommand(formatCopyFilePassiveCLiCommand(source, dest));
    checkCliError(result, true);
  }

  public static String formatCopyFilePassiveCLiCommand(String source, String dest)
    throws java.io.IOException, MessagingException {

    return "copy-passive" + " " + source + " " + dest;
  }

  /**
   * Renames a file relative to the base directory; the reply must be empty.
   */
  public synchronized void renameFile(int handle, String source, String dest)
    throws java.io.IOException, MessagingException {

    SingleCliConnection con = (SingleCliConnection) this.connections
      .elementAt(handle);

    con.exitAll();
    changeToDirectory(handle, con.getBaseDir());

    String result = con.connection
      .sendCommand(formatRenameFileCLiCommand(source, dest));
    checkCliError(result, true);
  }

  public static String formatRenameFileCLiCommand(String source, String dest)
    throws java.io.IOException, MessagingException {

    return "rename" + " " + source + " " + dest;
  }

  /**
   * Deletes a file relative to the base directory; the reply must be empty.
   */
  public synchronized void deleteFile(int handle, String name)
    throws java.io.IOException, MessagingException {
    SingleCliConnection con = (SingleCliConnection) this.connections
      .elementAt(handle);

    con.exitAll();
    changeToDirectory(handle, con.getBaseDir());

    String result = con.connection.sendCommand(formatDeleteFileCLiCommand(name));
    checkCliError(result, true);
  }

  public static String formatDeleteFileCLiCommand(String name)
    throws java.io.IOException, MessagingException {

    return "delete" + " " + name;
  }

  /**
   * Changes to the base directory and then to directory before listing; mode picks the dir
   * variant. A null or empty directory throws only after the session has already moved to the base
   * directory.
   */
  public synchronized Vector listDirectory(int handle, String directory,
                                           int mode) throws java.io.IOException, MessagingException {

    SingleCliConnection con = (SingleCliConnection) this.connections
      .elementAt(handle);
    con.exitAll();
    changeToDirectory(handle, con.getBaseDir());

    if (directory != null && !directory.equals("")) {
      // A relative directory here is taken from the base directory, since the previous step left
      // the session there.
      changeToDirectory(handle, directory);

      String result = con.connection.sendCommand(formatListDirectorCliCommand(mode));
      checkCliError(result, false);
      return buildFileDescriptorsFromDirOutput(result);
    }
    throw new MessagingException("Directory is null");
  }

  /**
   * Reads the free space from a plain dir listing taken in the base directory.
   */
  public synchronized long getFreeDiskSpace(int handle)
    throws java.io.IOException, MessagingException {

    SingleCliConnection con = (SingleCliConnection) this.connections
      .elementAt(handle);
    con.exitAll();
    changeToDirectory(handle, con.getBaseDir());

    String result = con.connection.sendCommand("dir");
    checkCliError(result, false);
    return extractFreeSpaceFromDirOutput(result);
  }

  /**
   * On "65081344 total bytes free" the result is 65081344.
   */
  private long extractFreeSpaceFromDirOutput(String output)
    throws MessagingException {

    REMatch[] lines = freeSpaceLines.getAllMatches(output);
    // No matching line, or more than one, throws.
    if (lines.length != 1) {
      throw new MessagingException(
        "Error while trying to calculate empty space on disk");
    }

    // The first number on that line is taken. Whitespace around it, captured by the pattern, is
    // removed by trim before Long.parseLong.
    REMatch[] result = numbersRegexp.getAllMatches(lines[0].toString());
    return Long.parseLong(result[0].toString().trim());
  }

  /**
   * 0 is plain dir and 1 adds -r; 2 to 4 list applications, firmware or configurations. Any other
   * mode throws RuntimeException before anything is sent, as the format call runs inside the
   * sendCommand argument.
   */
  public static String formatListDirectorCliCommand(int mode) {

    switch (mode) {
      case 0:
        return "dir";
      case 1:
        return "dir" + " -r";
      case 2:
        return "dir" + " applications";
      case 3:
        return "dir" + " firmware";
      case 4:
        return "dir" + " configurations";
      default:
        throw new RuntimeException("unexpected mode " + mode);
    }
  }

  /**
   * Walks the non-empty lines: a "File list for X" header sets the directory recorded on the
   * entries that follow, entry lines become FileDescriptorImpl objects, and any other line is
   * skipped.
   */
  public static Vector buildFileDescriptorsFromDirOutput(String output)
    throws MessagingException {
    Vector files = new Vector();
    // Fixed to the US locale so English day and month names parse whatever the default locale is.
    DateFormat dformat = new SimpleDateFormat("EEE MMM d hh:mm:ss yyyy",
      Locale.US);

    try {

      if (!fdRegsInitiated) {
        headerRegexp = new RE("^File list for (\\S+)$", RE.REG_MULTILINE,
          reSyntax);
        // Groups: 1 is the size, 2 a date made of weekday, month, two-digit day, time and
        // four-digit year, 3 the name, and 4 an optional DIR tag. A one-digit day does not match,
        // and such a line is skipped.
        entryRegexp = new RE(
          "^\\s*(\\d+)\\s+(\\w{3}\\s+\\w{3}\\s+\\d\\d\\s+\\d\\d:\\d\\d:\\d\\d\\s+\\d{4})\\s+(\\S+)\\s*(DIR)?\\s*$");
        fdRegsInitiated = true;
      }

      // Entries before any header line get "" as their directory.
      REMatch[] lines = linesRegexp.getAllMatches(output);
      String currentDir = "";

      for (int i = 0; i < lines.length; i++) {
        // Lines are trimmed before matching, so the offsets refer to the trimmed text.
        REMatch[] tmp = headerRegexp.getAllMatches(lines[i].toString().trim());
        if (tmp.length != 0) {
          // tmp[0].toString() is the matched trimmed line, which starts at offset 0, so the group
          // offsets index it directly.
          currentDir = tmp[0].toString().substring(tmp[0].getSubStartIndex(1),
            tmp[0].getSubEndIndex(1));
          // Makes the stored directory always end with "/": "File list for /apps" becomes
          // "/apps/".
          if (!currentDir.endsWith("/")) {
            currentDir += "/";
          }
        } else {
          tmp = entryRegexp.getAllMatches(lines[i].toString().trim());
          if (tmp.length != 0) {
            for (int j = 0; j < 11; j++) {
              if (tmp[0].getSubStartIndex(j) >= 0) {
                tmp[0].toString().substring(tmp[0].getSubStartIndex(j),
                  tmp[0].getSubEndIndex(j));
              }
            }
            // For an entry with size 1024, name app.sli and no DIR tag, the descriptor gets size
            // 1024 and type 1.
            long size = Long.parseLong(tmp[0]
              .toString()
              .substring(tmp[0].getSubStartIndex(1),
                tmp[0].getSubEndIndex(1)));
            String name = tmp[0].toString().substring(tmp[0].getSubStartIndex(3),
              tmp[0].getSubEndIndex(3));

            // 1 is a plain file, 0 a directory
            int type;
            // An unmatched group reports a negative start offset, which is how a missing DIR tag
            // is detected.
            if (tmp[0].getSubStartIndex(4) < 0) {
              type = 1;
            } else {
              type = 0;
            }

            Date date;
            try {
              date = dformat.parse(tmp[0]
                .toString()
                .substring(tmp[0].getSubStartIndex(2),
                  tmp[0].getSubEndIndex(2)));
            } catch (Exception e) {
              // A date that fails to parse aborts the whole listing with RuntimeException.
              throw new RuntimeException("date parse error" + e);
            }

            files.addElement(new FileDescriptorImpl(name, currentDir, type,
              size, date));
          }
        }
      }
      return files;

    } catch (gnu.regexp.REException re) {
      throw new RuntimeException("Unexpected regexp error " + re);
    }
  }

  /**
   * Sets the device clock from top level; the reply must be empty.
   */
  public synchronized void setTime(int handle, Date date)
    throws java.io.IOException, MessagingException {
    SingleCliConnection con = (SingleCliConnection) this.connections
      .elementAt(handle);

    con.exitAll();
    String result = con.connection.sendCommand(formatSetTimeCliCommand(date));
    checkCliError(result, true);
  }

  public static String formatSetTimeCliCommand(Date date) {
    // The formatted time follows "set" after a single space.
    return "clock" + " set " + dateToBoxTime(date);
  }

  public static String dateToBoxTime(Date date) {
    // Uses the 24-hour "HH" field in the default locale and time zone.
    DateFormat format = new SimpleDateFormat("HH:mm:ss dd MMM yyyy");
    return format.format(date);
  }

  /**
   * Parses the show clock reply with createDateFromBoxTime, where a parse failure surfaces as
   * RuntimeException, not MessagingException.
   */
  public synchronized Date getTime(int handle) throws java.io.IOException,
    MessagingException {
    SingleCliConnection con = (SingleCliConnection) this.connections
      .elementAt(handle);

    con.exitAll();
    String result = con.connection.sendCommand(formatGetTimeCliCommand());
    checkCliError(result, false);
    // Only the error prefixes were checked, so text that is not a clock line reaches the parser.
    return createDateFromBoxTime(result);
  }

  public static String formatGetTimeCliCommand() {
    return "show clock";
  }

  /**
   * pkgFullName is the full name of the local pkg to copy and use
   */
  public synchronized void installUM(int handle, String pkgFullName)
    throws java.io.IOException, MessagingException {
    SingleCliConnection con = (SingleCliConnection) this.connections
      .elementAt(handle);

    con.gotoConfigureState();
    String result = con.connection.sendCommand(formatInstallUM(pkgFullName));
    checkCliError(result, false);
  }

  /**
   * The package name is appended unquoted after "management-agent system".
   */
  public static String formatInstallUM(String pkgFullName) {
    return "management-agent system" + " " + pkgFullName;
  }

  /**
   * Starts the management agent service in configure mode.
   */
  public synchronized void runUM(int handle) throws java.io.IOException,
    MessagingException {
    SingleCliConnection con = (SingleCliConnection) this.connections
      .elementAt(handle);

    con.gotoConfigureState();
    String result = con.connection.sendCommand(formatRunUM());
    checkCliError(result, false);
  }

  /**
   * Same text as formatStartUM, so runUM and startUM send identical commands.
   */
  public static String formatRunUM() {
    return "service" + " management-agent";
  }

  /**
   * Stops the management agent service with the "no" form in configure mode.
   */
  public synchronized void stopUM(int handle) throws java.io.IOException,
    MessagingException {

    SingleCliConnection con = (SingleCliConnection) this.connections
      .elementAt(handle);

    con.gotoConfigureState();
    String result = con.connection.sendCommand(formatStopUM());
    checkCliError(result, false);
  }

  public static String formatStopUM() {
    return "no" + " service" + " management-agent";
  }

  public synchronized void startUM(int handle) throws java.io.IOException,
    MessagingException {
    SingleCliConnection con = (SingleCliConnection) this.connections
      .elementAt(handle);

    con.gotoConfigureState();
    String result = con.connection.sendCommand(formatStartUM());
    checkCliError(result, false);
  }

  public static String formatStartUM() {
    return "service" + " management-agent";
  }

  /**
   * Returns the trimmed reply; getUMStatusParsed searches this text for fixed phrases.
   */
  public synchronized String getUMStatus(int handle) throws java.io.IOException,
    MessagingException {
    SingleCliConnection con = (SingleCliConnection) this.connections
      .elementAt(handle);

    con.exitAll();
    String result = con.connection.sendCommand(formatGetUMStatus());
    checkCliError(result, false);
    // Trimming only strips the ends; inner line breaks remain.
    return result.trim();
  }

  public static String formatGetUMStatus() {
    return "show" + " management-agent";
  }

  /**
   * Sets the JVM input string in configure mode, quoted.
   */
  public synchronized void setJVMInputString(int handle, String input)
    throws java.io.IOException, MessagingException {
    SingleCliConnection con = (SingleCliConnection) this.connections
      .elementAt(handle);

    con.gotoConfigureState();
    String result = con.connection.sendCommand(formatSetJVMInputString(input));
    checkCliError(result, false);
  }

  public static String formatSetJVMInputString(String input) {
    return "jvm" + " input-string" + " " + "\"" + input + "\"";
  }

  /**
   * Reads the JVM input string from top level.
   */
  public synchronized String getJVMInputString(int handle)
    throws java.io.IOException, MessagingException {
    SingleCliConnection con = (SingleCliConnection) this.connections
      .elementAt(handle);

    con.exitAll();
    String result = con.connection.sendCommand("show jvm input-string");
    checkCliError(result, false);
    // Keeps the text after the first '='. With no '=', indexOf gives -1, so the whole reply is
    // kept and then trimmed.
    result = result.substring(result.indexOf('=') + 1);
    return result.trim();
  }

  /**
   * Copies a file from the FTP server configured on this connection to dest on the device, working
   * from the base directory.
   */
  public synchronized void sendFileToBox(int handle, String source, String dest)
    throws java.io.IOException, MessagingException {
    SingleCliConnection con = (SingleCliConnection) this.connections
      .elementAt(handle);

    con.exitAll();

    changeToDirectory(handle, con.getBaseDir());

    /* we set the timeout to 30 minutes */
    con.connection.setTimeout(1000 * 60 * 30);

    // The 30-minute timeout set above stays on the connection for every later command through this
    // handle until setCliConnectionTimeout changes it.
    String result = con.connection
      .sendCommand(formatSendFileToBoxCliCommand(source, dest, con.ftpUserName,
        con.ftpPassword, con.ftpHost, con.ftpPort));

    checkCliError(result, false);
  }

  /**
   * Changes the timeout held by the connection object; sendFileToBox replaces it with 30 minutes.
   */
  public synchronized void setCliConnectionTimeout(int handle, long timeout)
    throws java.io.IOException, MessagingException {
    SingleCliConnection con = (SingleCliConnection) this.connections
      .elementAt(handle);

    con.connection.setTimeout(timeout);
  }

  public synchronized long getCliConnectionTimeout(int handle)
    throws java.io.IOException, MessagingException {
    SingleCliConnection con = (SingleCliConnection) this.connections
      .elementAt(handle);

    return con.connection.getTimeout();
  }

  public static String formatSendFileToBoxCliCommand(String source,
                                                     String dest, String username, String password, String host, String port) {
    return "copy" + " " + formatFtpPath(source, username, password, host, port)
      + dest;
  }

  /**
   * The URL is quoted and always ends with a space. A non-null port is written as host:port, and
   * the credentials are inserted exactly as given.
   */
  public static String formatFtpPath(String path, String username,
                                     String password, String host, String port) {
    if (port != null) {
      return "\"" + "ftp://" + username + ":" + password + "@" + host + ":"
        + port + "/" + path + "\" ";
    } else {
      return "\"" + "ftp://" + username + ":" + password + "@" + host + "/"
        + path + "\" ";
    }
  }

  /**
   * Copies a device file to the configured FTP server, working from the base directory.
   */
  public synchronized void getFileFromBox(int handle, String source,
                                          String dest) throws java.io.IOException, MessagingException {
    SingleCliConnection con = (SingleCliConnection) this.connections
      .elementAt(handle);

    con.exitAll();
    changeToDirectory(handle, con.getBaseDir());

    String result = con.connection
      .sendCommand(formatGetFileFromBoxCliCommand(source, dest, con.ftpUserName,
        con.ftpPassword, con.ftpHost, con.ftpPort));

    checkCliError(result, false);
  }

  public static String formatGetFileFromBoxCliCommand(String source,
                                                      String dest, String username, String password, String host, String port) {

    if (port != null) {
      return "copy" + " " + source + " ftp://" + username + ":" + password
        + "@" + host + ":" + port + "/" + dest;
    } else {
      return "copy" + " " + source + " ftp://" + username + ":" + password
        + "@" + host + "/" + dest;
    }
  }

  /**
   * Normalizes the clock text and parses it with the pattern "hh:mm:ss zzz EEE MMMMM d yyyy" in
   * the default locale.
   */
  public static Date createDateFromBoxTime(String boxTime) {

    DateFormat format = new SimpleDateFormat("hh:mm:ss zzz EEE MMMMM d yyyy");

    // substitute replaces only the first "UTC".
    boxTime = utcRE.substitute(boxTime, "GMT");
    // Collapses every whitespace run, newlines included, into one space so the single-space
    // pattern lines up.
    boxTime = whitespaceRE.substituteAll(boxTime, " ");

    try {
      // DateFormat.parse reads from the start of the text and may leave trailing text unused; text
      // that does not fit the pattern throws ParseException.
      return format.parse(boxTime);
    } catch (ParseException e) {
      throw new RuntimeException("unexpected parse exception" + e);
    }
  }

  /**
   * The text that enters configuration mode.
   */
  public static String formatGotoConfigure() {
    return "configure";
  }

  /**
   * The text that enters a slot's interface mode, such as interface LineCard 0.
   */
  public static String formatGotoInterfaceState(int slot) {
    return "interface LineCard" + " " + slot;
  }

  /**
   * Enables the RDR formatter service in configure mode; the reply must be empty.
   */
  public synchronized void enableFormatter(int handle) throws java.io.IOException,
    MessagingException {
    SingleCliConnection con = (SingleCliConnection) this.connections
      .elementAt(handle);

    con.gotoConfigureState();
    String result = con.connection.sendCommand(formatEnableFormatterCliCommand());
    checkCliError(result, true);
  }

  public static String formatEnableFormatterCliCommand() {
    return "service" + " RDR-formatter";
  }

  /**
   * Disables the RDR formatter service in configure mode; the reply must be empty.
   */
  public synchronized void disableFormatter(int handle)
    throws java.io.IOException, MessagingException {
    SingleCliConnection con = (SingleCliConnection) this.connections
      .elementAt(handle);

    con.gotoConfigureState();
    String result = con.connection.sendCommand(formatDisableFormatterCliCommand());
    checkCliError(result, true);
  }

  public static String formatDisableFormatterCliCommand() {
    return "no" + " service" + " RDR-formatter";
  }

  /**
   * Sets the formatter destination in configure mode; the reply must be empty.
   */
  public synchronized void setFormatterDestinationHost(int handle, String host,
                                                       int port) throws java.io.IOException, MessagingException {
    SingleCliConnection con = (SingleCliConnection) this.connections
      .elementAt(handle);

    con.gotoConfigureState();
    String result = con.connection
      .sendCommand(formatSetFormatterDestinationHostCliCommand(host, port));
    checkCliError(result, true);
  }

  /**
   * For host h and port 33000 the command is RDR-formatter destination "h" port 33000.
   */
  public static String formatSetFormatterDestinationHostCliCommand(String host,
                                                                   int port) {
    return "RDR-formatter" + " destination" + " \"" + host + "\" port" + " "
      + port;
  }

  public synchronized TcpAddress getFormatterDestinationHost(int handle)
    throws java.io.IOException, MessagingException {
    SingleCliConnection con = (SingleCliConnection) this.connections
      .elementAt(handle);

    con.exitAll();
    String result = con.connection
      .sendCommand(formatGetFormatterDestinationHostCliCommand());
    checkCliError(result, false);

    // TODO: parse result
    return null;
  }

  public static String formatGetFormatterDestinationHostCliCommand() {
    return "show" + " RDR-formatter destination";
  }

  /**
   * Sends no shutdown in the slot's interface mode; the reply must be empty.
   */
  public synchronized void noShutdownCard(int handle, int slot)
    throws java.io.IOException, MessagingException {
    SingleCliConnection con = (SingleCliConnection) this.connections
      .elementAt(handle);
    con.gotoInterfaceState(slot);

    String result = con.connection.sendCommand(formatNoShutdownCardCliCommand());
    checkCliError(result, true);
  }

  public static String formatNoShutdownCardCliCommand() {
    return "no" + " shutdown";
  }

  /**
   * Sends shutdown in the slot's interface mode; the reply must be empty.
   */
  public synchronized void shutdownCard(int handle, int slot)
    throws java.io.IOException, MessagingException {
    SingleCliConnection con = (SingleCliConnection) this.connections
      .elementAt(handle);
    con.gotoInterfaceState(slot);

    String result = con.connection.sendCommand(formatShutdownCliCommand());
    checkCliError(result, true);
  }

  public static String formatShutdownCliCommand() {
    return "shutdown";
  }

  /**
   * Asks about the card's shutdown state from top level.
   */
  public synchronized boolean isCardShutdown(int handle, int slot)
    throws java.io.IOException, MessagingException {
    SingleCliConnection con = (SingleCliConnection) this.connections
      .elementAt(handle);

    con.exitAll();
    String result = con.connection.sendCommand(formatIsCardShutdownCliCommand(slot));
    checkCliError(result, false);

    return extractIsCardShutdownFromCliOutput(result);
  }

  public static String formatIsCardShutdownCliCommand(int slot) {
    return "show interface" + " " + "LineCard" + " " + slot + " shutdown";
  }

  /**
   * Only the exact reply "off" means not shut down; any other text, including "off" with
   * whitespace around it, reads as shut down.
   */
  public static boolean extractIsCardShutdownFromCliOutput(String output) {

    boolean result = true;
    if (output.equals("off")) {
      result = false;
    }
    return result;
  }

  /**
   * The query asks about silent mode, so the meaning is inverted below: silent off means reports
   * are on.
   */
  public synchronized boolean areReportsEnabled(int handle, int slot)
    throws java.io.IOException, MessagingException {
    SingleCliConnection con = (SingleCliConnection) this.connections
      .elementAt(handle);

    con.exitAll();
    String result = con.connection.sendCommand(formatAreReportsEnabledCliCommand(slot));
    checkCliError(result, false);
    return extractAreReportsEnabledFromCliOutput(result);
  }

  public static String formatAreReportsEnabledCliCommand(int slot) {
    return "show interface" + " " + "LineCard" + " " + slot + " silent";
  }

  public static boolean extractAreReportsEnabledFromCliOutput(String output) {
    // Only the exact reply "off" gives true; anything else means reports are off.
    if (output.equals("off")) {
      return true;
    }
    return false;
  }

  /**
   * Sends no silent in the slot's interface mode, which turns reports on.
   */
  public synchronized void enableReports(int handle, int slot)
    throws java.io.IOException, MessagingException {
    SingleCliConnection con = (SingleCliConnection) this.connections
      .elementAt(handle);
    con.gotoInterfaceState(slot);

    String result = con.connection.sendCommand(formatEnableReportsCliCommand());
    checkCliError(result, true);
  }

  public static String formatEnableReportsCliCommand() {
    return "no" + " " + "silent";
  }

  /**
   * Sends silent in the slot's interface mode, which turns reports off.
   */
  public synchronized void disableReports(int handle, int slot)
    throws java.io.IOException, MessagingException {
    SingleCliConnection con = (SingleCliConnection) this.connections
      .elementAt(handle);
    con.gotoInterfaceState(slot);

    String result = con.connection.sendCommand(formatDisableReportsCliCommand());
    checkCliError(result, true);
  }

  public static String formatDisableReportsCliCommand() {
    return "silent";
  }

  /**
   * Decides whether a reply is a failure. Error replies map to code 1, 2 or 3 for the three known
   * texts and to a code-less exception otherwise, while warnings always throw with code 4 or 5.
   * When shouldBeEmpty is set, any other non-empty reply throws; last, a reply containing "Error -
   * " anywhere throws.
   */
  public static void checkCliError(String result, boolean shouldBeEmpty)
    throws MessagingException {
    if (result.startsWith(ERROR_PREFIX)) {
      // The exception message carries the text without the prefix.
      result = result.substring(ERROR_PREFIX.length());
      if (result.equals(NO_APP_ASSIGNED)) {
        throw new MessagingException(result, 1);
      } else if (result.equals(NO_SUCH_TUNEABLE)) {
        throw new MessagingException(result, 2);
      } else if (result.equals(SLOT_ALREADY_ASSIGNED)) {
        throw new MessagingException(result, 3);
      } else {
        throw new MessagingException(result);
      }

    } else if (result.startsWith(WARNING_PREFIX)) {
      // For example, "Warning - Line card missing or not responding" throws with code 4.
      result = result.substring(WARNING_PREFIX.length());

      if (result.equals(LINE_CARD_NOT_RESPONDING)) {
        throw new MessagingException(result, 4);
      } else {
        throw new MessagingException(result, 5);
      }

    } else if (shouldBeEmpty && (!result.equals(""))) {
      // Meant for commands that print nothing on success: "" passes, but even a single space
      // fails.
      throw new MessagingException(result);
    }
    // Catches error text on a later line of a multi-line reply, which the startsWith tests above
    // miss. result is still the original reply here, since every branch that altered it has
    // thrown.
    if (result.indexOf(ERROR_PREFIX) >= 0) {
      throw new MessagingException(result);
    }
  }

  /**
   * Builds show interface LineCard <slot> application.
   */
  public static String formatGetSliAssignedCliCommand(int slot) {
    return "show interface" + " LineCard " + slot + " application";
  }

  /**
   * Returns the stored FTP user name; no command is sent.
   */
  public synchronized String getFtpUsername(int handle)
    throws java.io.IOException, MessagingException {
    SingleCliConnection con = (SingleCliConnection) this.connections
      .elementAt(handle);
    return con.ftpUserName;

  }

  /**
   * Returns the stored FTP password; no command is sent.
   */
  public synchronized String getFtpPassword(int handle)
    throws java.io.IOException, MessagingException {
    SingleCliConnection con = (SingleCliConnection) this.connections
      .elementAt(handle);
    return con.ftpPassword;
  }

  /**
   * Returns the stored FTP host; no command is sent.
   */
  public synchronized String getFtpHostname(int handle)
    throws java.io.IOException, MessagingException {
    SingleCliConnection con = (SingleCliConnection) this.connections
      .elementAt(handle);
    return con.ftpHost;
  }

  /**
   * Reads the connection's level field directly; no command is sent.
   */
  public synchronized int getCurrentAuthorizationLevel(int handle)
    throws java.io.IOException, MessagingException {
    SingleCliConnection con = (SingleCliConnection) this.connections
      .elementAt(handle);
    return con.currentAuthorizationLevel;
  }

  /**
   * Sets a logger device's minimum severity in configure mode; the reply must be empty.
   */
  public synchronized void setLoggerMinSeverityLevel(int handle,
                                                     String deviceName, int type) throws java.io.IOException,
    MessagingException {
    SingleCliConnection con = (SingleCliConnection) this.connections
      .elementAt(handle);
    con.gotoConfigureState();

    String result = con.connection
      .sendCommand(formatLoggerMinSeverityCliCommand(deviceName, type));
    checkCliError(result, true);
  }

  /**
   * 0 is fatal, 1 error, 2 warning and 3 info. Any other value throws RuntimeException before the
   * logger command is sent, though the session has already entered configure mode.
   */
  public static String formatMinSeverityTypeCliCommand(int type) {
    switch (type) {
      case 0:
        return "fatal";
      case 1:
        return "error";
      case 2:
        return "warning";
      case 3:
        return "info";
      default:
        throw new RuntimeException("unexpected type: " + type
          + " for min-severity level !");
    }
  }

  /**
   * For device D and type 2 the command is logger device D min-severity warning.
   */
  public static String formatLoggerMinSeverityCliCommand(String deviceName,
                                                         int type) {
    return "logger device" + " " + deviceName + " min-severity "
      + formatMinSeverityTypeCliCommand(type);
  }

  /**
   * Reads a device's minimum severity from top level and returns the text after its prefix.
   */
  public synchronized String getLoggerMinSeverityLevel(int handle,
                                                       String deviceName) throws java.io.IOException, MessagingException {
    SingleCliConnection con = (SingleCliConnection) this.connections
      .elementAt(handle);
    con.exitAll();
    String result = con.connection
      .sendCommand(formatGetLoggerMinSeverityCliCommand(deviceName));
    checkCliError(result, false);
    return extractLoggerMinSeverityLevel(result, deviceName);
  }

  public static String formatGetLoggerMinSeverityCliCommand(String deviceName) {
    return "show" + " logger" + " device " + deviceName + " min-severity";
  }

  public static String extractLoggerMinSeverityLevel(String result,
                                                     String deviceName) {

    // The prefix is only used for its length; the characters it covers are not compared.
    String prefix = "Device " + deviceName + " severity: ";

    result = parseInfoFromCliOutput(result, LOGGER_MIN_SEVERITY_LINE, prefix);
    return result;
  }

  /**
   * Enables the logger service in configure mode; the reply must be empty.
   */
  public synchronized void enableLogger(int handle) throws java.io.IOException,
    MessagingException {
    SingleCliConnection con = (SingleCliConnection) this.connections
      .elementAt(handle);
    con.gotoConfigureState();

    String result = con.connection.sendCommand(formatEnableLoggerCliCommand());
    checkCliError(result, true);
  }

  public static String formatEnableLoggerCliCommand() {
    return "service" + " logger";
  }

  /**
   * Enables one logger device in configure mode; the reply must be empty.
   */
  public synchronized void enableLoggerDevice(int handle, String deviceName)
    throws java.io.IOException, MessagingException {
    SingleCliConnection con = (SingleCliConnection) this.connections
      .elementAt(handle);
    con.gotoConfigureState();

    String result = con.connection
      .sendCommand(formatEnableLoggerDeviceCliCommand(deviceName));
    checkCliError(result, true);
  }

  public static String formatEnableLoggerDeviceCliCommand(String deviceName) {
    return "logger device" + " " + deviceName + " enabled";
  }

  /**
   * Disables the logger service in configure mode; the reply must be empty.
   */
  public synchronized void disableLogger(int handle) throws java.io.IOException,
    MessagingException {
    SingleCliConnection con = (SingleCliConnection) this.connections
      .elementAt(handle);
    con.gotoConfigureState();

    String result = con.connection.sendCommand(formatDisableLoggerCliCommand());
    checkCliError(result, true);
  }

  public static String formatDisableLoggerCliCommand() {
    return "no" + " service logger";
  }

  /**
   * Disables one logger device in configure mode; the reply must be empty.
   */
  public synchronized void disableLoggerDevice(int handle, String deviceName)
    throws java.io.IOException, MessagingException {
    SingleCliConnection con = (SingleCliConnection) this.connections
      .elementAt(handle);
    con.gotoConfigureState();

    String result = con.connection
      .sendCommand(formatDisableLoggerDeviceCliCommand(deviceName));
    checkCliError(result, true);
  }

  public static String formatDisableLoggerDeviceCliCommand(String deviceName) {
    return "logger device" + " " + deviceName + " disabled";
  }

  /**
   * Reads the logger status from top level as a boolean.
   */
  public synchronized boolean getLoggerStatus(int handle)
    throws java.io.IOException, MessagingException {
    SingleCliConnection con = (SingleCliConnection) this.connections
      .elementAt(handle);
    con.exitAll();
    String result = con.connection
      .sendCommand(formatShowLoggerStatusCliCommand());
    checkCliError(result, false);
    return extractLoggerStatusFromOutput(result);
  }

  public static String formatShowLoggerStatusCliCommand() {
    return "show" + " logger status";
  }

  /**
   * Reads one logger device's status from top level as a boolean.
   */
  public synchronized boolean getLoggerDeviceStatus(int handle,
                                                    String deviceName) throws java.io.IOException, MessagingException {
    SingleCliConnection con = (SingleCliConnection) this.connections
      .elementAt(handle);
    con.exitAll();
    String result = con.connection
      .sendCommand(formatShowLoggerDeviceStatusCliCommand(deviceName));
    checkCliError(result, false);
    return extractLoggerDeviceStatusFromOutput(result, deviceName);
  }

  public static String formatShowLoggerDeviceStatusCliCommand(String deviceName) {
    return "show" + " logger" + " device " + deviceName + " status";
  }

  /**
   * Copies the running configuration to the startup configuration from top level; output is
   * allowed, error text is not.
   */
  public synchronized void copyRunningConfigFileToStartupConfig(int handle)
    throws java.io.IOException, MessagingException {
    SingleCliConnection con = (SingleCliConnection) this.connections
      .elementAt(handle);
    con.exitAll();

    String result = con.connection
      .sendCommand(formatCopyRunningConfigStartupConfigCliCommand());
    checkCliError(result, false);
  }

  public static String formatCopyRunningConfigStartupConfigCliCommand() {
    return "copy" + " running-config-all startup-config-all";
  }

  /**
   * Returns the raw content of a file shown with more.
   */
  public synchronized String displayFile(int handle, String filename)
    throws java.io.IOException, MessagingException {
    SingleCliConnection con = (SingleCliConnection) this.connections
      .elementAt(handle);
    con.exitAll();
    String result = con.connection.sendCommand(formatMoreCliCommand(filename));
    checkCliError(result, false);
    return result;
  }

  public static String formatMoreCliCommand(String filename) {
    return "more" + " " + filename;
  }

  /**
   * Reads the software version and strips its prefix.
   */
  public synchronized String getSoftwareVersion(int handle)
    throws java.io.IOException, MessagingException {
    SingleCliConnection con = (SingleCliConnection) this.connections
      .elementAt(handle);
    con.exitAll();
    String result = con.connection
      .sendCommand(formatShowSoftwareVersionCliCommand());
    checkCliError(result, false);
    return extractSoftwareVersionFromOutput(result);
  }

  public static String formatShowSoftwareVersionCliCommand() {
    return "show version" + " software";
  }

  /**
   * Returns the full show version reply unparsed.
   */
  public synchronized String getDetailedVersion(int handle)
    throws java.io.IOException, MessagingException {
    SingleCliConnection con = (SingleCliConnection) this.connections
      .elementAt(handle);
    con.exitAll();
    String result = con.connection.sendCommand(formatShowVersionCliCommand());
    checkCliError(result, false);
    return result;
  }

  public static String formatShowVersionCliCommand() {
    return "show version";
  }

  /**
   * Returns the raw calendar reply.
   */
  public synchronized String getCalendar(int handle)
    throws java.io.IOException, MessagingException {
    SingleCliConnection con = (SingleCliConnection) this.connections
      .elementAt(handle);
    con.exitAll();
    String result = con.connection.sendCommand(formatShowCalendarCliCommand());
    checkCliError(result, false);
    return result;
  }

  public static String formatShowCalendarCliCommand() {
    return "show calendar ";
  }

  /**
   * Reads the time zone and turns it into a SimpleTimeZone.
   */
  public synchronized TimeZone getTimeZone(int handle)
    throws java.io.IOException, MessagingException {
    SingleCliConnection con = (SingleCliConnection) this.connections
      .elementAt(handle);
    con.exitAll();
    String result = con.connection.sendCommand(formatShowTimeZoneCliCommand());
    checkCliError(result, false);
    return extractTimeZoneFromOutput(result);
  }

  public static String formatShowTimeZoneCliCommand() {
    return "show timezone ";
  }

  /**
   * Returns an application file's configuration data unparsed.
   */
  public synchronized String getApplicationConfigurationData(int handle,
                                                             String fileName) throws java.io.IOException, MessagingException {
    SingleCliConnection con = (SingleCliConnection) this.connections
      .elementAt(handle);
    con.exitAll();
    String result = con.connection
      .sendCommand(formatShowApplicationFileCliCommand(fileName));
    checkCliError(result, false);
    return result;
  }

  public static String formatShowApplicationFileCliCommand(String filename) {
    return "show applications file " + filename + " configuration-data";
  }

  /**
   * Reads the formatter settings as Properties.
   */
  public synchronized Properties getFormatterProperties(int handle)
    throws java.io.IOException, MessagingException {
    SingleCliConnection con = (SingleCliConnection) this.connections
      .elementAt(handle);
    con.exitAll();
    String result = con.connection
      .sendCommand(formatShowFormatterCliCommand());
    checkCliError(result, false);
    return extractPropertiesFromCliOutput(result);
  }

  public static String formatShowFormatterCliCommand() {
    return "show RDR-formatter";
  }

  /**
   * Keeps only lines of the form "name: value": "Destination: host1" stores Destination=host1, a
   * later duplicate name overwrites an earlier one, and other lines are ignored.
   */
  public static Properties extractPropertiesFromCliOutput(String output) {

    REMatch[] lines = linesRegexp.getAllMatches(output);
    Properties props = new Properties();

    for (int i = 0; i < lines.length; i++) {
      // Trimming lets the anchored pattern fit lines with indentation or a trailing "\r", and the
      // match offsets then index this trimmed line.
      String line = lines[i].toString().trim();
      REMatch match = propertyRE.getMatch(line);
      if (match != null) {
        String name = line.substring(match.getSubStartIndex(1), match
          .getSubEndIndex(1));
        String value = line.substring(match.getSubStartIndex(2), match
          .getSubEndIndex(2));
        props.put(name, value);
      }
    }
    return props;
  }

  /**
   * Sends the FTP password to the device configuration from top level, unlike setFTPPassword,
   * which only changes the local value. The password is appended unquoted.
   */
  public synchronized void setBoxFTPPassword(int handle, String password)
    throws java.io.IOException, MessagingException {
    SingleCliConnection con = (SingleCliConnection) this.connections
      .elementAt(handle);
    con.exitAll();
    String result = con.connection
      .sendCommand(formatSetFTPPasswordCliCommand(password));
    checkCliError(result, true);
  }

  public static String formatSetFTPPasswordCliCommand(String password) {
    return "ip ftp password " + password;
  }

  /**
   * Sends the FTP user name to the device configuration from top level, unquoted; the reply must
   * be empty.
   */
  public synchronized void setBoxFTPUsername(int handle, String username)
    throws java.io.IOException, MessagingException {
    SingleCliConnection con = (SingleCliConnection) this.connections
      .elementAt(handle);
    con.exitAll();
    String result = con.connection
      .sendCommand(formatSetFTPUsernameCliCommand(username));
    checkCliError(result, true);
  }

  public static String formatSetFTPUsernameCliCommand(String username) {
    return "ip ftp userName " + username;
  }

  /**
   * Local only: no command is sent. sendFileToBox and getFileFromBox read this value when they
   * build FTP URLs.
   */
  public synchronized void setFTPPassword(int handle, String password)
    throws java.io.IOException, MessagingException {
    SingleCliConnection con = (SingleCliConnection) this.connections
      .elementAt(handle);
    con.ftpPassword = password;
  }

  /**
   * Local only, like setFTPPassword.
   */
  public synchronized void setFTPUsername(int handle, String username)
    throws java.io.IOException, MessagingException {
    SingleCliConnection con = (SingleCliConnection) this.connections
      .elementAt(handle);
    con.ftpUserName = username;
  }

  /**
   * Local only, like setFTPPassword.
   */
  public synchronized void setFTPHostname(int handle, String hostname)
    throws java.io.IOException, MessagingException {
    SingleCliConnection con = (SingleCliConnection) this.connections
      .elementAt(handle);
    con.ftpHost = hostname;
  }

  /**
   * Installs the listener on the connection object.
   */
  public synchronized void setMessagingListener(int handle,
                                                MessagingListener listener) throws MessagingException {

    SingleCliConnection con = (SingleCliConnection) this.connections
      .elementAt(handle);
    con.connection.setMessagingListener(listener);
  }

  public synchronized MessagingListener getMessagingListener(int handle)
    throws MessagingException {

    SingleCliConnection con = (SingleCliConnection) this.connections
      .elementAt(handle);
    return con.connection.getMessagingListener();
  }

  /**
   * Pings a host from the device and reports reachability by reading the third non-empty reply
   * line.
   */
  public synchronized boolean pingHostname(int handle, String hostname)
    throws java.io.IOException, MessagingException {
    SingleCliConnection con = (SingleCliConnection) this.connections
      .elementAt(handle);
    con.exitAll();
    String result = con.connection.sendCommand(formatPingHostCliCommand(hostname));
    checkCliError(result, false);
    return extractPingFromOutput(result);
  }

  public static String formatPingHostCliCommand(String hostname) {
    return "ping " + hostname;
  }

  /**
   * Clears the ARP cache from top level; the reply must be empty.
   */
  public synchronized void clearArpCache(int handle)
    throws java.io.IOException, MessagingException {
    SingleCliConnection con = (SingleCliConnection) this.connections
      .elementAt(handle);
    con.exitAll();
    String result = con.connection.sendCommand(formatClearArpCacheCliCommand());
    checkCliError(result, true);
  }

  public static String formatClearArpCacheCliCommand() {
    return "clear arp-cache";
  }

  /**
   * Starts blinking a slot from top level; the reply must be empty.
   */
  public synchronized void enableBlinkSlot(int handle, int slotNum)
    throws java.io.IOException, MessagingException {
    SingleCliConnection con = (SingleCliConnection) this.connections
      .elementAt(handle);
    con.exitAll();
    String result = con.connection.sendCommand(formatBlinkSlotCliCommand(slotNum));
    checkCliError(result, true);
  }

  public static String formatBlinkSlotCliCommand(int slotNum) {
    return "blink slot " + slotNum;
  }

  /**
   * Stops blinking a slot from top level; the reply must be empty.
   */
  public synchronized void disableBlinkSlot(int handle, int slotNum)
    throws java.io.IOException, MessagingException {
    SingleCliConnection con = (SingleCliConnection) this.connections
      .elementAt(handle);
    con.exitAll();
    String result = con.connection
      .sendCommand(formatNoBlinkSlotCliCommand(slotNum));
    checkCliError(result, true);
  }

  public static String formatNoBlinkSlotCliCommand(int slotNum) {
    return "no blink slot " + slotNum;
  }

  /**
   * Reads whether the formatter is enabled.
   */
  public synchronized boolean getFormatterState(int handle)
    throws java.io.IOException, MessagingException {
    SingleCliConnection con = (SingleCliConnection) this.connections
      .elementAt(handle);
    con.exitAll();
    String result = con.connection
      .sendCommand(formatShowFormatterEnabledCliCommand());
    checkCliError(result, false);
    return extractFormatterEnableStatus(result);
  }

  /**
   * The first non-empty line, minus the 9 characters of "Status:  ", must equal "enabled"; any
   * other text gives false.
   */
  public static boolean extractFormatterEnableStatus(String result) {

    boolean res = false;

    result = parseInfoFromCliOutput(result, FORMATTER_STATUS_LINE,
      FORMATTER_STATUS_PREFIX);

    if (result.equals("enabled")) {
      res = true;
    }

    return res;
  }

  public static String formatShowFormatterEnabledCliCommand() {
    return "show RDR-formatter enabled";
  }

  public synchronized void reloadControlCard(int handle)
    throws java.io.IOException, MessagingException {
    SingleCliConnection con = (SingleCliConnection) this.connections
      .elementAt(handle);
    con.exitAll();

    // Sent with send plus "\r" rather than sendCommand, and no reply is checked; the code waits
    // for REBOOT_MESSAGE instead.
    con.connection.send(formatReloadControlCardCliCommand() + "\r");

    // System is about to reboot. This would end your CLI session.
    // Are you sure? [Y/N]:

    try {
      // Waits up to 30 seconds for the reboot text; an REException from compiling it becomes a
      // RuntimeException.
      con.connection.wait(REBOOT_MESSAGE, 30 * 1000);
    } catch (REException re) {
      throw new RuntimeException("Unexpected regexp error " + re);
    }

    // The handle stays in connections, disconnected; reconnect can restore it.
    con.connection.disconnect();
  }

  public static String formatReloadControlCardCliCommand() {
    return "reload";
  }

  /**
   * No exitAll or mode change precedes this command, so it is sent in whatever mode the session is
   * in.
   */
  public synchronized void eraseStartupConfig(int handle)
    throws java.io.IOException, MessagingException {
    SingleCliConnection con = (SingleCliConnection) this.connections
      .elementAt(handle);
    String result = con.connection
      .sendCommand(formatEraseStartupConfigCliCommand());
    checkCliError(result, false);
  }

  public static String formatEraseStartupConfigCliCommand() {
    return "erase startup-config-all";
  }

  /**
   * No mode change either. The connection is closed only after an empty reply; error text throws
   * first and leaves it open.
   */
  public synchronized void loggerGetSupportFile(int handle, String filename)
    throws java.io.IOException, MessagingException {
    SingleCliConnection con = (SingleCliConnection) this.connections
      .elementAt(handle);

    String command = formatLoggerGetSupportFileCliCommand(filename);
    String result = con.connection.sendCommand(command);

    checkCliError(result, true);

    con.connection.disconnect();
  }

  public static String formatLoggerGetSupportFileCliCommand(String filename) {
    return "logger get support-file " + filename;
  }

  /**
   * Enables telnetd in configure mode; the reply must be empty.
   */
  public synchronized void enableTelnetd(int handle)
    throws java.io.IOException, MessagingException {
    SingleCliConnection con = (SingleCliConnection) this.connections
      .elementAt(handle);
    con.gotoConfigureState();

    String result = con.connection.sendCommand(formatEnableTelnetdCliCommand());
    checkCliError(result, true);
  }

  public static String formatEnableTelnetdCliCommand() {
    return "service telnetd";
  }

  /**
   * Disables telnetd in configure mode; the reply must be empty.
   */
  public synchronized void disableTelnetd(int handle)
    throws java.io.IOException, MessagingException {
    SingleCliConnection con = (SingleCliConnection) this.connections
      .elementAt(handle);
    con.gotoConfigureState();

    String result = con.connection.sendCommand(formatDisableTelnetdCliCommand());
    checkCliError(result, true);
  }

  public static String formatDisableTelnetdCliCommand() {
    return "no service telnetd";
  }

  /**
   * Reads telnetd status from top level as a boolean.
   */
  public synchronized boolean isTelnetdRunning(int handle)
    throws java.io.IOException, MessagingException {
    SingleCliConnection con = (SingleCliConnection) this.connections
      .elementAt(handle);
    con.exitAll();
    String result = con.connection
      .sendCommand(formatShowTelnetdStatusCliCommand());
    checkCliError(result, false);
    return extractTelnetdStatusFromOutput(result);
  }

  public static String formatShowTelnetdStatusCliCommand() {
    return "show telnet status";
  }

  public static boolean extractTelnetdStatusFromOutput(String result) {

    boolean res = false;

    result = parseInfoFromCliOutput(result, TELNETD_STATUS_LINE,
      TELNETD_STATUS_PREFIX);

    // Requires the trailing period; "enabled" without it gives false.
    if (result.equals("enabled.")) {
      res = true;
    }

    return res;
  }

  public synchronized void enableRmi(int handle) throws java.io.IOException,
    MessagingException {
    SingleCliConnection con = (SingleCliConnection) this.connections
      .elementAt(handle);
    con.gotoConfigureState();

    String result = con.connection.sendCommand(formatEnableRmiCliCommand());
    checkCliError(result, true);
  }

  public static String formatEnableRmiCliCommand() {
    return "";
  }

  public synchronized void disableRmi(int handle) throws java.io.IOException,
    MessagingException {
    SingleCliConnection con = (SingleCliConnection) this.connections
      .elementAt(handle);
    con.gotoConfigureState();

    String result = con.connection.sendCommand(formatDisableRmiCliCommand());
    checkCliError(result, true);
  }

  public static String formatDisableRmiCliCommand() {
    return "";
  }

  /**
   * Enables the device FTP server in configure mode; the reply must be empty.
   */
  public synchronized void enableFtpServer(int handle)
    throws java.io.IOException, MessagingException {
    SingleCliConnection con = (SingleCliConnection) this.connections
      .elementAt(handle);
    con.gotoConfigureState();

    String result = con.connection
      .sendCommand(formatEnableFtpServerCliCommand());
    checkCliError(result, true);
  }

  public static String formatEnableFtpServerCliCommand() {
    return "ip ftp-server";
  }

  /**
   * Disables the device FTP server in configure mode; the reply must be empty.
   */
  public synchronized void disableFtpServer(int handle)
    throws java.io.IOException, MessagingException {
    SingleCliConnection con = (SingleCliConnection) this.connections
      .elementAt(handle);
    con.gotoConfigureState();

    String result = con.connection
      .sendCommand(formatDisableFtpServerCliCommand());
    checkCliError(result, true);
  }

  public static String formatDisableFtpServerCliCommand() {
    return "no ip ftp-server";
  }

  /**
   * Enables the HTTP tech interface in configure mode; the reply must be empty.
   */
  public synchronized void enableHttpTechIf(int handle)
    throws java.io.IOException, MessagingException {
    SingleCliConnection con = (SingleCliConnection) this.connections
      .elementAt(handle);
    con.gotoConfigureState();

    String result = con.connection
      .sendCommand(formatEnableHttpTechIfCliCommand());
    checkCliError(result, true);
  }

  public static String formatEnableHttpTechIfCliCommand() {
    return "ip http-tech-if";
  }

  /**
   * Disables the HTTP tech interface in configure mode; the reply must be empty.
   */
  public synchronized void disableHttpTechIf(int handle)
    throws java.io.IOException, MessagingException {
    SingleCliConnection con = (SingleCliConnection) this.connections
      .elementAt(handle);
    con.gotoConfigureState();

    String result = con.connection
      .sendCommand(formatDisableHttpTechIfCliCommand());
    checkCliError(result, true);
  }

  public static String formatDisableHttpTechIfCliCommand() {
    return "no ip http-tech-if";
  }

  /**
   * Returns one of the agent states.<BR>
   * <LI>If the state is SHUTTING, should wait until shut-down
   * <LI>process is complete<BR>
   * <LI>If the state is UP, returns immediatly<BR>
   * <LI>If the state is STARTING, should wait until start-up process is
   * complete<BR>
   * <LI>If the state is DOWN, should enable the agent first<BR>
   */
  private int getUMStatusParsed(int handle) throws java.io.IOException,
    MessagingException {

    // The phrases below are checked in order. Text matching none of them throws IOException, which
    // configureDefaultStuffAndSave lets propagate.
    String result = getUMStatus(handle);

    if (result.indexOf("management agent is currently shutting down") >= 0) {
      return AGENT_SHUTTING;
    }
    if (result.indexOf("management agent is active, version:") >= 0) {
      return AGENT_UP;
    }
    if (result.indexOf("management agent is currently starting up") >= 0) {
      return AGENT_STARTING;
    }
    if (result.indexOf("management agent is not active") >= 0) {
      return AGENT_DOWN;
    }
    throw new IOException("Could not determine agent state, result=" + result);
  }

  /**
   * Adds a new logger device
   */
  public synchronized void addLoggerLogger(int handle, String category,
                                           String priority) throws java.io.IOException, MessagingException {
    // Adds a category and priority to the SCE-agent-debug-log device in configure mode; the reply
    // must be empty.
    SingleCliConnection con = (SingleCliConnection) this.connections
      .elementAt(handle);
    con.gotoConfigureState();

    String result = con.connection
      .sendCommand(formatAddLoggerLoggerCliCommand(category, priority));
    checkCliError(result, true);
  }

  public static String formatAddLoggerLoggerCliCommand(String category,
                                                       String priority) {
    return "logger device SCE-agent-debug-log category " + category
      + " priority " + priority;
  }

  /**
   * Brings the management agent to a running state, then enables FTP, the HTTP tech interface and
   * the RPC adapter, sets VLAN symmetric classify on slot 0 and saves the running configuration.
   */
  public void configureDefaultStuffAndSave(int handle)
    throws InterruptedException, java.io.IOException, MessagingException {
    System.out
      .println("Configuring SCE to enable RMI, FTP ,HTTP and RPC servers.");

    System.out.println("Making sure agent is not in transient state...");

    Thread.sleep(2000); // wait for any transients to go away

    // Any state other than the four known phrases throws here, before waiting begins.
    int state = getUMStatusParsed(handle);

    int counter = 0;

    // First we try shutting down/starting up
    while (state == AGENT_SHUTTING || state == AGENT_STARTING) {
      counter++;
      // The counter is checked before each 10-second sleep, so waiting ends with IOException on
      // the 20th pass, after 19 sleeps or about 190 seconds.
      if (counter >= 20) {
        throw new IOException(
          "Timeout while waiting for magagement agent "
            + "to finish shutting or starting");
      }

      Thread.sleep(10000);
      // wait for 10 seconds, and then check again:

      state = getUMStatusParsed(handle);
    }

    // Only a stopped agent is started; an agent already up goes straight to configuration.
    if (state == AGENT_DOWN) {
      System.out.println("Enabling the management agent...");
      counter = 0;

      SingleCliConnection con = (SingleCliConnection) this.connections
        .elementAt(handle);
      con.gotoConfigureState();
      // The start command's reply is not checked.
      con.connection.sendCommand("service management-agent");

      Thread.sleep(2000); // wait for at least 2 seconds, then we start
      // checking:

      state = getUMStatusParsed(handle);

      while (state == AGENT_STARTING) {
        counter++;
        // Same scheme with a limit of 60, allowing about 590 seconds after the first 2-second
        // pause. The loop continues only while the agent is starting, so any other state ends it
        // and configuration goes ahead.
        if (counter >= 60) {
          throw new IOException(
            "Timeout while waiting for magagement agent to start");
        }

        Thread.sleep(10000);
        // wait for 10 seconds, and then check again:

        state = getUMStatusParsed(handle);
      }
    }

    // wait a little more before doing the configuration
    Thread.sleep(10000);

    // The save comes last, so the startup configuration holds the settings made just before it.
    // Any step that throws stops the sequence and skips the save.
    enableFtpServer(handle);
    enableHttpTechIf(handle);
    startRpcServer(handle);
    setVlanSymmetricClassify(handle);
    copyRunningConfigFileToStartupConfig(handle);

  }

  /**
   * Reads one element of a database variable from top level and strips its prefix and last
   * character.
   */
  public synchronized String debugDBGetVariableElement(int handle,
                                                       String varName, int index) throws java.io.IOException, MessagingException {
    SingleCliConnection con = (SingleCliConnection) this.connections
      .elementAt(handle);
    con.exitAll();

    String result = con.connection
      .sendCommand(formatGetVariableElementCliCommand(varName, index));
    checkCliError(result, false);

    return extractDBVarElementFromOutput(result, varName, index);

  }

  /**
   * Builds debug db get <var> <index>.
   */
  public static String formatGetVariableElementCliCommand(String varName,
                                                          int index) {
    return "debug db get " + varName + " " + index;
  }

  /**
   * Returns the raw reply of extracting a system package.
   */
  public synchronized String debugPkgExtractSystem(int handle, String path)
    throws java.io.IOException, MessagingException {
    SingleCliConnection con = (SingleCliConnection) this.connections
      .elementAt(handle);
    con.exitAll();

    String result = con.connection.sendCommand(formatPkgExtractSystem(path));
    checkCliError(result, false);

    return result;

  }

  public static String formatPkgExtractSystem(String path) {
    return "debug package extract system " + path;
  }

  /**
   * Returns the raw reply of extracting a management-agent package.
   */
  public synchronized String debugPkgExtractMng(int handle, String path)
    throws java.io.IOException, MessagingException {
    SingleCliConnection con = (SingleCliConnection) this.connections
      .elementAt(handle);
    con.exitAll();

    String result = con.connection.sendCommand(formatPkgExtractMng(path));
    checkCliError(result, false);

    return result;

  }

  public static String formatPkgExtractMng(String path) {
    return "debug package extract management-agent " + path;
  }

  public static String extractDBVarElementFromOutput(String result,
                                                     String varName, int index) {

    int line = 0;
    // Used only for its length, like every prefix passed to parseInfoFromCliOutput.
    String prefix = varName + "[" + index + "]=";

    // For var x and index 0, a first line "x[0]=15" plus one trailing character gives "15".
    result = parseInfoFromCliOutput(result, line, prefix);
    // drop the last character
    return result.substring(0, result.length() - 1);

  }

  /**
   * Sets one element of a database variable from top level; the reply must be empty.
   */
  public synchronized void debugDBSetVariableElement(int handle, String varName,
                                                     int index, String newValue) throws java.io.IOException, MessagingException {
    SingleCliConnection con = (SingleCliConnection) this.connections
      .elementAt(handle);
    con.exitAll();

    String result = con.connection
      .sendCommand(formatSetVariableElementCliCommand(varName, index, newValue));
    checkCliError(result, true);

  }

  public static String formatSetVariableElementCliCommand(String varName,
                                                          int index, String newValue) {
    return "debug db set " + varName + " " + index + " " + newValue;
  }

  /**
   * Reads the number of database variables from top level.
   */
  public synchronized int debugDBHowManyVariables(int handle) throws java.io.IOException, MessagingException {
    SingleCliConnection con = (SingleCliConnection) this.connections
      .elementAt(handle);
    con.exitAll();

    String result = con.connection.sendCommand(formatDBHowManyVariablesCliCommand());

    checkCliError(result, false);
    return extractDBNumOfVariablesFromOutput(result);
  }

  public static String formatDBHowManyVariablesCliCommand() {
    return "debug db how-many";
  }

  /**
   * Cuts the 11 characters of "The DB has " from the start and reads up to the first space: "The
   * DB has 512 variables" gives 512. A reply without a space is read to its end.
   */
  public static int extractDBNumOfVariablesFromOutput(String result) {
    String prefix = "The DB has ";
    result = result.substring(prefix.length(), result.length());
    int i = 0;
    while (i < result.length() && result.charAt(i) != ' ') {
      i++;
    }

    return Integer.parseInt(result.substring(0, i));
  }

  /**
   * Reads a database variable's name by its index from top level.
   */
  public synchronized String debugDBVariableNameByIndex(int handle, int index)
    throws java.io.IOException, MessagingException {
    SingleCliConnection con = (SingleCliConnection) this.connections
      .elementAt(handle);
    con.exitAll();

    String result = con.connection
      .sendCommand(formatGetVariableNameByIndexCliCommand(index));

    checkCliError(result, false);
    return extractDBVariableNameByIndexFromOutput(result, index);
  }

  public static String formatGetVariableNameByIndexCliCommand(int index) {
    return "debug db name-by-index " + index;
  }

  public static String extractDBVariableNameByIndexFromOutput(String result,
                                                              int index) {
    int line = 0;
    // For index 7 the first line is expected to start with "Db Variable #7 is "; the name is the
    // rest minus its last character.
    String prefix = "Db Variable #" + index + " is ";

    result = parseInfoFromCliOutput(result, line, prefix);
    // drop the last character
    return result.substring(0, result.length() - 1);

  }

  /**
   * Reads how many elements a database variable holds.
   */
  public synchronized int debugDBShowElementsNumInVariable(int handle,
                                                           String varName) throws java.io.IOException, MessagingException {
    SingleCliConnection con = (SingleCliConnection) this.connections
      .elementAt(handle);
    con.exitAll();

    String result = con.connection
      .sendCommand(formatDBShowElementsInVariablesCliCommand(varName));

    checkCliError(result, false);
    return extractDBElementsNumInVariableFromOutput(result, varName);

  }

  public static String formatDBShowElementsInVariablesCliCommand(String varName) {
    return "debug db show " + varName;
  }

  /**
   * For var v, "Db Variable 'v' has 8 elements" gives 8; the prefix is removed by length only.
   */
  public static int extractDBElementsNumInVariableFromOutput(String result,
                                                             String varName) {
    String prefix = "Db Variable '" + varName + "' has ";

    result = result.substring(prefix.length(), result.length());

    int i = 0;
    while (i < result.length() && result.charAt(i) != ' ') {
      i++;
    }

    return Integer.parseInt(result.substring(0, i));
  }

  /**
   * Reads one flow-filter rule of a slot and parses it into a FlowFilterLine.
   */
  public synchronized FlowFilterLine getFlowFilterSpecificRule(int handle,
                                                               int slot, int ruleNum) throws java.io.IOException, MessagingException {
    SingleCliConnection con = (SingleCliConnection) this.connections
      .elementAt(handle);
    con.exitAll();

    String result = con.connection
      .sendCommand(formatGetFlowFilterSpecificRuleCliCommand(slot, ruleNum));
    checkCliError(result, false);

    return extractFlowFilterLine(result);
  }

  /**
   * Builds show applications slot <slot> flow-filter rule <n>.
   */
  public static String formatGetFlowFilterSpecificRuleCliCommand(int slot,
                                                                 int ruleNum) {
    return "show applications slot " + slot + " flow-filter"
      + " rule " + ruleNum;
  }

  public synchronized Vector getAllFlowFilterRules(int handle, int slot)
    throws java.io.IOException, MessagingException {
    SingleCliConnection con = (SingleCliConnection) this.connections
      .elementAt(handle);
    con.exitAll();

    // Queries the rule count first, through a nested synchronized call on the same agent.
    int max = getFlowFilterMaxRules(handle, slot);

    // Requests rules 0 through max - 1 in one command.
    String result = con.connection
      .sendCommand(formatGetFlowFilterRulesRangeCliCommand(slot, max - 1));
    checkCliError(result, false);

    return extractAllFlowFilterRules(result, max);
  }

  /**
   * Each block search starts where the previous match ended. Fewer blocks than max throws
   * RuntimeException naming the offset where matching stopped, and rules come back in reply order.
   */
  public static Vector extractAllFlowFilterRules(String allRules, int max)
    throws java.io.IOException, MessagingException {
    Vector v = new Vector();
    int next = 0;

    for (int i = 0; i < max; i++) {
      REMatch match = ffOneRuleLinesRegexp.getMatch(allRules, next);
      if (match == null)
        throw new RuntimeException("Unexpected null match " + next);

      // A block with the wrong text in any of its 22 lines throws MessagingException from
      // extractFlowFilterLine.
      FlowFilterLine l = extractFlowFilterLine(match.toString());
      v.addElement(l);
      next = match.getEndIndex();
    }

    return v;
  }

  public static String formatGetFlowFilterRulesRangeCliCommand(int slot,
                                                               int maxRuleNumber) {
    return "show applications slot " + slot + " flow-filter min-rule 0"
      + " max-rule " + maxRuleNumber;
  }

  /**
   * Parses one rule from its 22-line text. Line i must match pattern i, every capture group is
   * collected in order into fields, and the FF_ indices pick them out to build the restriction,
   * flag and action objects.
   */
  public static FlowFilterLine extractFlowFilterLine(String result)
    throws java.io.IOException, MessagingException {
    Object rucDataValue = null;
    new FlowFilterLine();

    if (!ffLineRegexpInitiated) {
      // Each pattern must cover a whole trimmed line. The (.+) groups are greedy, so a group
      // extends to the last occurrence of the literal that follows it.
      String[] reLines = { "^Content of rule # (\\d+):$",
          "^Ip 1: min=(.+), max=(.+), inverse=(.+)\\.$",
          "^Ip 2: min=(.+), max=(.+), inverse=(.+)\\.$",
          "^Port 1: min=(.+), max=(.+), inverse=(.+)\\.$",
          "^Port 2: min=(.+), max=(.+), inverse=(.+)\\.$",
          "^TOS: min=(.+), max=(.+), inverse=(.+)\\.$",
          "^Protocol: value=(.+)\\.$", "^Network interface: (.+)\\.$",
          "^IP Swap: (.+)\\.$",
          "^TCP Flags: SYN=(.+), FIN=(.+), PSH=(.+), ACK=(.+), URG=(.+), " +
            "RST=(.+)\\.$", "^All-inverse: (.+)\\.$", "^Action fields:$",
          "^Bypass-flow: (.+)\\.$", "^Drop-flow: (.+)\\.$",
          "^Bypass-packet: (.+)\\.$", "^RUC Data: (.+)$",
          "^Target PPC: (.+)\\.$", "^Default Class: (.+)$",
          "^Default metering type: (.+)", "^Start Conditional bypass-drop: (.+)$",
          "^Stop Conditional bypass-drop: (.+)$", "^Increment-counters: (.+)$" };

      try {
        ffLinesRegexp = new RE[reLines.length];

        for (int i = 0; i < reLines.length; i++) {
          ffLinesRegexp[i] = new RE(reLines[i]);
        }

      } catch (REException e) {
        throw new RuntimeException("Unexpected regexp error " + e);
      }

      // Set after all 22 patterns compile, so a compile failure leaves the array rebuilt on the
      // next call.
      ffLineRegexpInitiated = true;
    }

    // Non-empty lines only. A block from extractAllFlowFilterRules has exactly 22, and lines after
    // the 22nd are ignored. Fewer than 22 makes lines[i] throw ArrayIndexOutOfBoundsException,
    // which is raised outside the try below and is not wrapped.
    REMatch[] lines = linesRegexp.getAllMatches(result);
    Vector fields = new Vector();

    for (int i = 0; i < ffLinesRegexp.length; i++) {
      // Trimming removes a "\r" or indentation so the anchored pattern can fit the line.
      REMatch m = ffLinesRegexp[i].getMatch(lines[i].toString().trim());

      if (m == null) {
        throw new MessagingException("Unexpected error, flow filter regexp "
          + "line " + i + " does not match\n");

      }

      // Groups are read while their start offset is positive. Each group follows literal text on a
      // line matched from index 0, so a matched group never starts at 0, and the loop stops at the
      // first missing or unmatched group. m.toString() is the matched line, so the offsets index
      // it directly.
      for (int j = 1; m.getSubStartIndex(j) > 0; j++) {
        fields.addElement(m.toString().substring(m.getSubStartIndex(j),
          m.getSubEndIndex(j)));
      }

    }

    // now the vector holds all the strings of the numbers and boolean values
    // needed for the flow filter line
    try {
      // From here on any exception, including a bad number, comes out as MessagingException
      // "Illegal flow filter line".
      IPRestrictions ip1 = new IPRestrictions(fields.elementAt(
        FF_IP1_MIN_INDEX).toString(), fields.elementAt(FF_IP1_MAX_INDEX)
        .toString(), fields.elementAt(FF_IP1_INVERSE_INDEX).toString());

      IPRestrictions ip2 = new IPRestrictions(fields.elementAt(
        FF_IP2_MIN_INDEX).toString(), fields.elementAt(FF_IP2_MAX_INDEX)
        .toString(), fields.elementAt(FF_IP2_INVERSE_INDEX).toString());

      PortRestrictions port1 = new PortRestrictions(fields.elementAt(
        FF_PORT1_MIN_INDEX).toString(), fields.elementAt(FF_PORT1_MAX_INDEX)
        .toString(), fields.elementAt(FF_PORT1_INVERSE_INDEX).toString());

      PortRestrictions port2 = new PortRestrictions(fields.elementAt(
        FF_PORT2_MIN_INDEX).toString(), fields.elementAt(FF_PORT2_MAX_INDEX)
        .toString(), fields.elementAt(FF_PORT2_INVERSE_INDEX).toString());

      TosRestrictions tos = new TosRestrictions(fields.elementAt(
        FF_TOS_MIN_INDEX).toString(), fields.elementAt(FF_TOS_MAX_INDEX)
        .toString(), fields.elementAt(FF_TOS_INVERSE_INDEX).toString());

      Protocol protocol = new Protocol(fields.elementAt(FF_PROTOCOL_INDEX)
        .toString());

      Boolean networkInterface = FlowFilterLine
        .createNetworkInterfaceSpec(fields.elementAt(
          FF_NETWORK_INTERFACE_INDEX).toString());

      Boolean swap = FlowFilterLine.createSwapSpec(fields.elementAt(
        FF_SWAP_INTERFACE_INDEX).toString());

      Flags flags = new Flags(fields.elementAt(FF_SYN_FLAG_INDEX).toString(),
        fields.elementAt(FF_FIN_FLAG_INDEX).toString(), fields.elementAt(
        FF_PSH_FLAG_INDEX).toString(), fields.elementAt(FF_ACK_FLAG_INDEX)
        .toString(),
        fields.elementAt(FF_URG_FLAG_INDEX).toString(),
        fields.elementAt(FF_RST_FLAG_INDEX).toString());

      Boolean allInverse = FlowFilterLine
        .createAllInverseSpec(fields.elementAt(FF_ALL_INVERSE_INDEX)
          .toString());

      BypassDropFlowAction bypassFlow = new BypassDropFlowAction(fields
        .elementAt(FF_BYPASS_FLOW_INDEX).toString());
      BypassDropFlowAction dropFlow = new BypassDropFlowAction(fields.elementAt(
        FF_DROP_FLOW_INDEX).toString());
      BypassDropPacketAction bypassPacket = new BypassDropPacketAction(fields
        .elementAt(
          FF_BYPASS_PACKET_INDEX).toString());

      ActionTargetPPC targetPPC = new ActionTargetPPC(fields.elementAt(
        FF_TARGET_PPC).toString());

      ActionConditionalBypass conditionalBypass = new ActionConditionalBypass(
        fields.elementAt(FF_COND_BYPASS_DROP).toString());

      ActionDefaultClass defaultClass = new ActionDefaultClass(fields
        .elementAt(FF_DEFAULT_CLASS).toString());

      ActionDefaultMetering defaultMetering = new ActionDefaultMetering(fields
        .elementAt(
          FF_DEFAULT_METERING).toString());

      ActionConditionalBypass stopConditionalBypass = new ActionConditionalBypass(
        fields.elementAt(FF_STOP_COND_BYPASS_DROP).toString());

      rucDataValue = fields.elementAt(FF_RUC_DATA_INDEX);
      // the RUC data is shown in hex: skip the two-char prefix and convert it
      String s = rucDataValue.toString().substring(2);
      // For RUC data "0x1F" the remaining text is "1F" and the value 31; non-hex text throws and
      // is wrapped below.
      int i = Integer.parseInt(s, 16);
      Integer rucData = new Integer(i);

      IncrementCountersAction incrementCounters = new IncrementCountersAction(
        fields.elementAt(FF_INCREMENT_COUNTERS_INDEX).toString());

      // The rule number is field 0, parsed as decimal.
      return new FlowFilterLine(
        Integer.parseInt(fields.elementAt(FF_RULE_NUMBER).toString()), ip1,
        ip2, port1, port2, protocol, tos, networkInterface, swap,
        flags, allInverse, bypassFlow, dropFlow, bypassPacket, rucData,
        targetPPC, defaultClass, defaultMetering, conditionalBypass,
        stopConditionalBypass, incrementCounters);

    } catch (Exception e) {
      throw new MessagingException("Illegal flow filter line " + e);
    }

  }

  /**
   * Reads the slot's maximum rule count from top level.
   */
  public synchronized int getFlowFilterMaxRules(int handle, int slot)
    throws java.io.IOException, MessagingException {
    SingleCliConnection con = (SingleCliConnection) this.connections
      .elementAt(handle);
    con.exitAll();

    String result = con.connection
      .sendCommand(formatGetFlowFilterMaxRulesCliCommand(slot));
    checkCliError(result, false);

    return extractFlowFilterMaxRulesFromCliOutput(result);
  }

  public static String formatGetFlowFilterMaxRulesCliCommand(int slot) {
    return "show applications slot " + slot + " flow-filter max-rules";
  }

  /**
   * For "Flow-filter max rules: 32" on the first non-empty line the result is 32.
   */
  public static int extractFlowFilterMaxRulesFromCliOutput(String output) {

    output = parseInfoFromCliOutput(output, FLOW_FILTER_MAX_RULES_LINE,
      FLOW_FILTER_MAX_RULES_PREFIX);
    return Integer.parseInt(output.trim());
  }

  /**
   * Resets the whole flow filter with a set command from top level, not from interface mode; the
   * reply must be empty.
   */
  public synchronized void resetFlowFilter(int handle, int slot)
    throws java.io.IOException, MessagingException {
    SingleCliConnection con = (SingleCliConnection) this.connections
      .elementAt(handle);
    con.exitAll();

    String result = con.connection
      .sendCommand(formatResetFlowFilterCliCommand(slot));
    checkCliError(result, true);
  }

  public static String formatResetFlowFilterCliCommand(int slot) {
    return "set application slot " + slot + " flow-filter reset";
  }

  /**
   * Writes one rule in the slot's interface mode; the reply must be empty.
   */
  public synchronized void setFlowFilterRule(int handle, int slot,
                                             FlowFilterLine rule) throws java.io.IOException, MessagingException {
    SingleCliConnection con = (SingleCliConnection) this.connections
      .elementAt(handle);

    con.gotoInterfaceState(slot);

    String result = con.connection.sendCommand(formatSetFlowFilterRuleCliCommand(
        slot, rule));
    checkCliError(result, true);
  }

  /**
   * For default rule 5 the command is flow-filter set-ff rule 5 clear. A non-default rule's text
   * starts with a space, so two spaces follow the number.
   */
  public static String formatSetFlowFilterRuleCliCommand(int slot,
                                                         FlowFilterLine rule) {
    return "flow-filter" + " set-ff" + " rule" + " " + rule.getNumber() + " "
      + formatFFCliRule(rule);
  }

  /**
   * Clears one rule in the slot's interface mode.
   */
  public synchronized void resetFlowFilterRule(int handle, int slot,
                                               int ruleNumber) throws java.io.IOException, MessagingException {
    SingleCliConnection con = (SingleCliConnection) this.connections
      .elementAt(handle);

    con.gotoInterfaceState(slot);

    String result = con.connection
      .sendCommand(formatResetFlowFilterRuleCliCommand(slot, ruleNumber));
    checkCliError(result, true);
  }

  /**
   * Same text as setting a default rule: the number followed by clear.
   */
  public static String formatResetFlowFilterRuleCliCommand(int slot,
                                                           int ruleNumber) {
    return "flow-filter" + " set-ff" + " rule" + " " + ruleNumber + " "
      + "clear";
  }

  /**
   * Writes every field as a keyword-value pair in a fixed order. Tri-state fields go through
   * GenUtilities.formatBooleanStringValue with three spellings each, such as 1, 0 and BOTH for the
   * network interface or true, false and ignore for swap.
   */
  private static String formatFFCliRule(FlowFilterLine rule) {

    // A default rule is written as just clear, with no fields.
    if (rule.isDefault())
      return "clear";

    // The RUC data goes out as a decimal int taken from intValue.
    return " ip1-min" + " " + rule.getIp1().getIpMin() + " ip1-max" + " "
      + rule.getIp1().getIpMax() + " ip1-inv" + " "
      + rule.getIp1().getIpInverse() + " ip2-min" + " "
      + rule.getIp2().getIpMin() + " ip2-max" + " "
      + rule.getIp2().getIpMax() + " ip2-inv" + " "
      + rule.getIp2().getIpInverse() + " port1-min" + " "
      + rule.getPort1().getPortMin() + " port1-max" + " "
      + rule.getPort1().getPortMax() + " port1-inv" + " "
      + rule.getPort1().getPortInverse() + " port2-min" + " "
      + rule.getPort2().getPortMin() + " port2-max" + " "
      + rule.getPort2().getPortMax() + " port2-inv" + " "
      + rule.getPort2().getPortInverse() + " tos-min" + " "
      + rule.getTos().getTosMin() + " tos-max" + " "
      + rule.getTos().getTosMax() + " tos-inv" + " "
      + rule.getTos().getTosInverse() + " protocol" + " "
      + rule.getProtocol().getProtocolString() + " Net-If" + " "
      + GenUtilities.formatBooleanStringValue(
        rule.getNetworkInterface(), "1", "0", "BOTH")
      + " swap" + " "
      + GenUtilities.formatBooleanStringValue(rule.getSwap(), "true",
        "false", "ignore") + " SYN" + " "
      + GenUtilities.formatBooleanStringValue(rule.getFlags()
        .getSynFlag(), "1", "0", "ignore") + " FIN" + " "
      + GenUtilities.formatBooleanStringValue(rule.getFlags()
        .getFinFlag(), "1", "0", "ignore") + " PSH" + " "
      + GenUtilities.formatBooleanStringValue(rule.getFlags()
        .getPshFlag(), "1", "0", "ignore") + " ACK" + " "
      + GenUtilities.formatBooleanStringValue(rule.getFlags()
        .getAckFlag(), "1", "0", "ignore") + " URG" + " "
      + GenUtilities.formatBooleanStringValue(rule.getFlags()
        .getUrgFlag(), "1", "0", "ignore") + " RST" + " "

      + GenUtilities.formatBooleanStringValue(rule.getFlags()
        .getRstFlag(), "1", "0", "ignore") + " all-inv" + " "
      + rule.getAllInverse().toString() + " action-bypass-flow" + " "
      + formatBypassDropFlowActionValue(rule.getBypassFlowAction(), "bypass")
      + " action-drop-flow" + " "
      + formatBypassDropFlowActionValue(rule.getDropFlowAction(), "drop")
      + " action-bypass-packet" + " "
      + formatBypassPacketActionValue(rule.getBypassPacketAction())
      + " action-ruc-data" + " " + rule.getRucData().intValue()
      + " action-target-ppc" + " " + rule.getActionTargetPPC().toString()
      + " action-default-class" + " "
      + rule.getActionDefaultClass().toString() + " action-default-metering-type"
      + " " + rule.getActionDefaultMetering().toString()
      + " action-conditional-bypass-or-drop" + " "
      + rule.getActionConditionalBypass().toString()
      + " action-stop-conditional-bypass-or-drop" + " "
      + rule.getActionStopConditionalBypass().toString()
      + " action-increment-counters" + " "
      + formatIncrementFFCountersValue(rule.getIncrementCountersAction());
  }

  /**
   * receives a BypassDropFlowAction parameter and returns it's value as a string
   */
  private static String formatBypassDropFlowActionValue(
                                                        BypassDropFlowAction flowAction, String dontPassWord) {

    // A disabled action is written as disable.
    if (flowAction.getEnabled() == false)
      return "disable";

    String priority = flowAction.getPriority() + "";
    String action = flowAction.getPass() ? "pass" : dontPassWord;

    // For priority 3, pass false and the word drop the text is "priority 3 action drop".
    return "priority" + " " + priority + " " + "action" + " " + action;
  }

  /**
   * Receives a BypassDropPacketAction parameter and returns it's value as a
   * string
   */
  private static String formatBypassPacketActionValue(
                                                      BypassDropPacketAction packetAction) {

    // disable, no-drop or drop, depending on the enabled flag and then the pass flag.
    if (packetAction.getEnabled() == false)
      return "disable";

    if (packetAction.getPass()) {
      return "no-drop";
    } else {
      return "drop";
    }

  }

  /**
   * Recieves an IncrementCountersAction parameter and returns it's value as a
   * string
   */
  public static String formatIncrementFFCountersValue(
                                                      IncrementCountersAction counters) {

    // A default counters action is written as none.
    if (counters.isDefault())
      return "none";

    // Opens with a quote, appends "i," for each set counter, then turns the final comma into the
    // closing quote: counters 1 and 3 set give "1,3" in quotes.
    StringBuffer buf = new StringBuffer("\"");
    int max = counters.getNumberOfCounters();

    for (int i = 0; i < max; i++) {

      if (counters.getCounter(i))
        buf.append(i + ",");

    }

    // When no counter is set, the buffer holds only the opening quote, which this overwrites with
    // itself, leaving a single quote character.
    buf.setCharAt(buf.length() - 1, '\"');
    return buf.toString();
  }

  /**
   * Clears the temporary rule table in the slot's interface mode.
   */
  public synchronized void resetFlowFilterTemporaryTable(int handle, int slot)
    throws java.io.IOException, MessagingException {
    SingleCliConnection con = (SingleCliConnection) this.connections
      .elementAt(handle);

    con.gotoInterfaceState(slot);

    String result = con.connection
      .sendCommand(formatResetFlowFilterTemporaryTableCliCommand());
    checkCliError(result, true);
  }

  public static String formatResetFlowFilterTemporaryTableCliCommand() {
    return "flow-filter clear-table";
  }

  /**
   * Writes a rule into the temporary table in the slot's interface mode.
   */
  public synchronized void setFlowFilterTemporaryTableRule(int handle, int slot,
                                                           FlowFilterLine rule) throws java.io.IOException, MessagingException {
    SingleCliConnection con = (SingleCliConnection) this.connections
      .elementAt(handle);

    con.gotoInterfaceState(slot);

    String result = con.connection
      .sendCommand(formatSetFlowFilterTemporaryTableRuleCliCommand(slot, rule));
    checkCliError(result, true);
  }

  /**
   * Builds flow-filter set-table rule <n> followed by the rule text from formatFFCliRule.
   */
  public static String formatSetFlowFilterTemporaryTableRuleCliCommand(
                                                                       int slot, FlowFilterLine rule) {
    return "flow-filter" + " set-table" + " rule" + " " + rule.getNumber()
      + " " + formatFFCliRule(rule);
  }

  /**
   * Clears one temporary-table rule in the slot's interface mode.
   */
  public synchronized void resetFlowFilterTemporaryTableRule(int handle,
                                                             int slot, int ruleNumber) throws java.io.IOException,
    MessagingException {
    SingleCliConnection con = (SingleCliConnection) this.connections
      .elementAt(handle);

    con.gotoInterfaceState(slot);

    String result = con.connection
      .sendCommand(formatResetFlowFilterTemporaryTableRuleCliCommand(ruleNumber));
    checkCliError(result, true);
  }

  public static String formatResetFlowFilterTemporaryTableRuleCliCommand(
                                                                         int ruleNumber) {
    return "flow-filter" + " set-table" + " rule" + " " + ruleNumber + " "
      + "clear";
  }

  /**
   * Sends flow-filter execute-table in the slot's interface mode; it pairs with the set-table and
   * clear-table commands above.
   */
  public synchronized void setFlowFilterWithTemporaryTable(int handle, int slot)
    throws java.io.IOException, MessagingException {
    SingleCliConnection con = (SingleCliConnection) this.connections
      .elementAt(handle);
    con.gotoInterfaceState(slot);

    String result = con.connection
      .sendCommand(formatSetFlowFilterWithTemporaryTableCliCommand());
    checkCliError(result, true);
  }

  public static String formatSetFlowFilterWithTemporaryTableCliCommand() {
    return "flow-filter execute-table";
  }

  /**
   * Reads MAC and DP counters through a debug function call and names them.
   */
  public synchronized Vector debugGetMacAndDpCounters(int handle, int slot,
                                                      int interfaceNumber) throws java.io.IOException, MessagingException {
    SingleCliConnection con = (SingleCliConnection) this.connections
      .elementAt(handle);
    con.exitAll();

    String result = con.connection
      .sendCommand(formatGetMacAndDpCounters(slot, interfaceNumber));
    checkCliError(result, false);
    return extractMacAndDpDebugCountersFromCliOutput(result);
  }

  /**
   * Always addresses ppc 0; the interface number is the function's argument.
   */
  public static String formatGetMacAndDpCounters(int slot, int interfaceNumber) {
    return "debug slot " + slot + " ppc 0 func RUC_HWCNTR_PrintMasterCntrs "
      + interfaceNumber;
  }

  /**
   * returns Vector<String> of all the numeric values in the output, in the order
   * they appeared in the parameter, if the numbers are not on the form of : <<
   * value_number ; >> then they wont be accepted as numeric values, in this way
   * we can parse text ruotines that hold useful values in any form
   */
  private static final Vector getAllNumericValues(String output) {
    REMatch[] matches = numericValuePattern.getAllMatches(output);

    Vector v = new Vector();

    // Values keep their order of appearance; each match contributes only its digit group.
    for (int i = 0; i < matches.length; i++) {
      String temp = output.substring(matches[i].getSubStartIndex(1), matches[i]
        .getSubEndIndex(1));

      v.addElement(temp);
    }

    return v;
  }

  /**
   * Requires exactly 24 numbers, one per name in MAC_AND_DP_COUNTER_NAMES (16 DP, then 8 MAC), and
   * pairs them by position.
   */
  public static Vector extractMacAndDpDebugCountersFromCliOutput(String output) {
    // step 1 get as numbers only
    Vector v = getAllNumericValues(output);

    // step 2 disect to a named table
    Vector pairs = new Vector();
    // Any other count throws RuntimeException, not MessagingException.
    if (v.size() != MAC_AND_DP_COUNTER_NAMES.length)
      throw new RuntimeException("Unexpected size differences");

    for (int i = 0; i < MAC_AND_DP_COUNTER_NAMES.length; i++) {
      NameValuePair pair = new NameValuePair(MAC_AND_DP_COUNTER_NAMES[i],
        (String) v.elementAt(i));
      pairs.addElement(pair);
    }

    return pairs;
  }

  /**
   * Same command and parsing as getFlowFilterCounters.
   */
  public synchronized Vector debugGetFlowFilterCounters(int handle, int slot)
    throws java.io.IOException, MessagingException {
    SingleCliConnection con = (SingleCliConnection) this.connections
      .elementAt(handle);
    con.exitAll();

    String result = con.connection
      .sendCommand(formatGetFlowFilterCounters(slot));

    checkCliError(result, false);

    return extractFlowFilterCountersFromCliOutput(result);

  }

  /**
   * Reads the slot's counters from show interface LineCard <slot> counters.
   */
  public synchronized Vector getFlowFilterCounters(int handle, int slot)
    throws java.io.IOException, MessagingException {
    SingleCliConnection con = (SingleCliConnection) this.connections
      .elementAt(handle);
    con.exitAll();

    String result = con.connection
      .sendCommand(formatGetFlowFilterCounters(slot));

    checkCliError(result, false);

    return extractFlowFilterCountersFromCliOutput(result);

  }

  /**
   * Builds debug slot <slot> ppc 0 FF_ShowCounter.
   */
  public static String formatDebugGetFlowFilterCounters(int slot) {

    return "debug slot " + slot + " ppc 0 FF_ShowCounter";
  }

  public static String formatGetFlowFilterCounters(int slot) {

    return "show interface LineCard " + slot + " counters";
  }

  /**
   * Needs at least 11 numbers, or removeElementAt throws, and then exactly 56 must remain. The
   * result is one pair named "Flow Filter Counter" whose value is the whole Vector of 56 digit
   * strings.
   */
  public static Vector extractFlowFilterCountersFromCliOutput(String output) {
    // step 1 get as numbers only
    Vector v = getAllNumericValues(output);

    // now delete the first eleven Vector elements, they carry no useful
    // information
    for (int i = 0; i < UNNEEDED_PREFIX; i++)
      v.removeElementAt(0);

    // step 2 disect to a named table
    Vector pairs = new Vector();

    if (v.size() != 56)
      throw new RuntimeException("Unexpected size differences");

    NameValuePair pair = new NameValuePair("Flow Filter Counter", v);
    pairs.addElement(pair);

    return pairs;
  }

  /**
   * Reads RUC statistics of one processor with the debug sr function and names them.
   */
  public synchronized Vector debugGetRucStatistics(int handle, int slot, int ppc)
    throws java.io.IOException, MessagingException {
    SingleCliConnection con = (SingleCliConnection) this.connections
      .elementAt(handle);
    con.exitAll();

    String result = con.connection.sendCommand(formatGetRucStatistics(slot, ppc));
    checkCliError(result, false);

    return extractRucStatisticsFromCliOutput(result);
  }

  public static String formatGetRucStatistics(int slot, int ppc) {
    return "debug slot " + slot + " ppc " + ppc + " func sr";
  }

  /**
   * Expects at least the 39 values named in RUC_STATISTICS_PARAMTERS_NAME.
   */
  public static Vector extractRucStatisticsFromCliOutput(String output) {

    Vector v = getAllNumericValues(output);
    Vector pairs = new Vector();

    // Surplus values are removed at index 11: with 41 numbers, those at original positions 11 and
    // 12 go, the first 11 stay and the rest shift down.
    while (v.size() > RUC_STATISTICS_PARAMTERS_NAME.length)
      v.removeElementAt(NOT_WANTED_PARAMS_INDEX);

    // Fewer than 39 values throws RuntimeException.
    if (v.size() != RUC_STATISTICS_PARAMTERS_NAME.length)
      throw new RuntimeException("Unexpected size differences");

    for (int i = 0; i < RUC_STATISTICS_PARAMTERS_NAME.length; i++) {
      NameValuePair pair = new NameValuePair(RUC_STATISTICS_PARAMTERS_NAME[i],
        (String) v.elementAt(i));
      pairs.addElement(pair);
    }

    return pairs;
  }

  /**
   * Resets MAC and DP counters through the matching debug reset function.
   */
  public synchronized void debugResetMacAndDpCounters(int handle, int slot,
                                                      int interfaceNumber) throws java.io.IOException, MessagingException {
    SingleCliConnection con = (SingleCliConnection) this.connections
      .elementAt(handle);
    con.exitAll();

    String result = con.connection
      .sendCommand(formatDebugResetMacAndDpCountersCliCommand(slot,
        interfaceNumber));
    checkCliError(result, false);
  }

  public static String formatDebugResetMacAndDpCountersCliCommand(int slot,
                                                                  int interfaceNumber) {
    return "debug slot " + slot + " ppc 0 func RUC_HWCNTR_ResetMasterCntrs "
      + interfaceNumber;
  }

  /**
   * Resets the RUC statistics of one processor with the debug ir function.
   */
  public synchronized void debugResetRucStatistics(int handle, int slot, int ppc)
    throws java.io.IOException, MessagingException {
    SingleCliConnection con = (SingleCliConnection) this.connections
      .elementAt(handle);
    con.exitAll();

    String result = con.connection
      .sendCommand(formatDebugResetRucStatisticsCliCommand(slot, ppc));
    checkCliError(result, false);
  }

  public static String formatDebugResetRucStatisticsCliCommand(int slot, int ppc) {
    return "debug slot " + slot + " ppc " + ppc + " func ir";
  }

  /**
   * Clears one port's MAC counters from top level.
   */
  public synchronized void resetMacCounters(int handle, int slot,
                                            int interfaceNumber) throws java.io.IOException, MessagingException {
    SingleCliConnection con = (SingleCliConnection) this.connections
      .elementAt(handle);
    con.exitAll();

    String result = con.connection
      .sendCommand(formatResetMacCountersCliCommand(slot, interfaceNumber));
    checkCliError(result, false);
  }

  /**
   * For slot 0 and interface 2 the command is clear interface GigaBitEthernet 0/2.
   */
  public static String formatResetMacCountersCliCommand(int slot,
                                                        int interfaceNumber) {
    return "clear" + " interface" + " " + "GigaBitEthernet" + " " + slot + "/"
      + interfaceNumber;
  }

  /**
   * Clears the slot's line-card counters from top level.
   */
  public synchronized void resetDpAndFlowFilterCounters(int handle, int slot)
    throws java.io.IOException, MessagingException {
    SingleCliConnection con = (SingleCliConnection) this.connections
      .elementAt(handle);
    con.exitAll();

    String result = con.connection
      .sendCommand(formatResetDpAndFlowFilterCountersCliCommand(slot));
    checkCliError(result, false);
  }

  public static String formatResetDpAndFlowFilterCountersCliCommand(int slot) {
    return "clear interface" + " LineCard" + " " + slot;
  }

  /**
   * Clears one named logger file from top level. The sibling methods below differ only in the
   * device name, and each allows output without error text.
   */
  public synchronized void clearLoggerStatsArchiveFileLog(int handle)
    throws java.io.IOException, MessagingException {
    SingleCliConnection con = (SingleCliConnection) this.connections
      .elementAt(handle);
    con.exitAll();
    String result = con.connection
      .sendCommand("clear logger device Statistics-Archive-File-Log");
    checkCliError(result, false);
  }

  public synchronized void clearLoggerStatsFileLog(int handle)
    throws java.io.IOException, MessagingException {
    SingleCliConnection con = (SingleCliConnection) this.connections
      .elementAt(handle);
    con.exitAll();
    String result = con.connection
      .sendCommand("clear logger device Statistics-File-Log");
    checkCliError(result, false);
  }

  public synchronized void clearLoggerSceAgentFileLog(int handle)
    throws java.io.IOException, MessagingException {
    SingleCliConnection con = (SingleCliConnection) this.connections
      .elementAt(handle);
    con.exitAll();
    String result = con.connection
      .sendCommand("clear logger device SCE-agent-Debug-Log");
    checkCliError(result, false);
  }

  public synchronized void clearLoggerUserFileLog(int handle)
    throws java.io.IOException, MessagingException {
    SingleCliConnection con = (SingleCliConnection) this.connections
      .elementAt(handle);
    con.exitAll();
    String result = con.connection
      .sendCommand("clear logger device User-File-Log");
    checkCliError(result, false);
  }

  public synchronized void clearLoggerDbgFileLog(int handle)
    throws java.io.IOException, MessagingException {
    SingleCliConnection con = (SingleCliConnection) this.connections
      .elementAt(handle);
    con.exitAll();
    String result = con.connection
      .sendCommand("clear logger device Debug-File-Log");
    checkCliError(result, false);
  }

  /**
   * Adds a quoted debug message to the logger from top level.
   */
  public synchronized void loggerAddDbgMsg(int handle, String msg)
    throws java.io.IOException, MessagingException {
    SingleCliConnection con = (SingleCliConnection) this.connections
      .elementAt(handle);
    con.exitAll();
    String result = con.connection.sendCommand("logger add-dbg-message \"" + msg
      + "\"");
    checkCliError(result, false);
  }

  /**
   * Sets the boot image path in configure mode; output without error text is accepted.
   */
  public synchronized void setSystemBootImage(int handle, String path)
    throws java.io.IOException, MessagingException {
    SingleCliConnection con = (SingleCliConnection) this.connections
      .elementAt(handle);
    con.gotoConfigureState();
    String result = con.connection
      .sendCommand(formatSetSystemBootImageCliCommand(path));
    checkCliError(result, false);
  }

  public static String formatSetSystemBootImageCliCommand(String path) {
    return "boot system" + " " + path;
  }

  /**
   * Returns the raw JVM class path.
   */
  public synchronized String getJavaClassPath(int handle)
    throws java.io.IOException, MessagingException {
    SingleCliConnection con = (SingleCliConnection) this.connections
      .elementAt(handle);
    con.exitAll();
    String result = con.connection
      .sendCommand(formatGetJavaClassPath());
    checkCliError(result, false);
    return result;
  }

  public static String formatGetJavaClassPath() {
    return "show" + " jvm class-path";
  }

  /**
   * Returns the raw RPC adapter information.
   */
  public synchronized String showRpcInfo(int handle)
    throws java.io.IOException, MessagingException {
    SingleCliConnection con = (SingleCliConnection) this.connections
      .elementAt(handle);
    con.exitAll();
    String result = con.connection.sendCommand("show ip rpc-adapter");
    checkCliError(result, false);
    return result;
  }

  /**
   * Sets the RPC adapter port in configure mode; the reply must be empty.
   */
  public synchronized void setRpcPort(int handle, int port)
    throws java.io.IOException, MessagingException {
    SingleCliConnection con = (SingleCliConnection) this.connections
      .elementAt(handle);
    con.gotoConfigureState();
    String result = con.connection
      .sendCommand("ip rpc-adapter port" + " " + port);
    checkCliError(result, true);
  }

  /**
   * Starts the RPC adapter in configure mode; the reply must be empty.
   */
  public synchronized void startRpcServer(int handle)
    throws java.io.IOException, MessagingException {
    SingleCliConnection con = (SingleCliConnection) this.connections
      .elementAt(handle);
    con.gotoConfigureState();
    String result = con.connection.sendCommand("ip rpc-adapter");
    checkCliError(result, true);
  }

  /**
   * Runs in slot 0's interface mode regardless of any slot.
   */
  public synchronized void setVlanSymmetricClassify(int handle)
    throws java.io.IOException, MessagingException {
    SingleCliConnection con = (SingleCliConnection) this.connections
      .elementAt(handle);
    con.gotoInterfaceState(0);
    // the result of this command is not checked
    con.connection.sendCommand("VLAN symmetric classify");
  }

  /**
   * Stops the RPC adapter in configure mode; the reply must be empty.
   */
  public synchronized void stopRpcServer(int handle)
    throws java.io.IOException, MessagingException {
    SingleCliConnection con = (SingleCliConnection) this.connections
      .elementAt(handle);
    con.gotoConfigureState();
    String result = con.connection.sendCommand("no ip rpc-adapter");
    checkCliError(result, true);
  }

  /**
   * Set's back the default port for the RPC adapter
   */
  public synchronized void setToDefaultRpcServer(int handle)
    throws java.io.IOException, MessagingException {
    SingleCliConnection con = (SingleCliConnection) this.connections
      .elementAt(handle);
    con.gotoConfigureState();
    // Uses the default form of the port command; the reply must be empty.
    String result = con.connection.sendCommand("default ip rpc-adapter port");
    checkCliError(result, true);
  }

  /**
   * Sets the debug mode on the RPC server adapter
   */
  public synchronized void debugSetRpcServerDebugMode(int handle,
                                                      boolean enabled) throws java.io.IOException, MessagingException {
    SingleCliConnection con = (SingleCliConnection) this.connections
      .elementAt(handle);
    con.exitAll();

    // The flag is sent as on or off.
    String onoff = enabled ? "on" : "off";

    String result = con.connection.sendCommand("debug rpc-adapter debug-mode"
      + " " + onoff);
    checkCliError(result, true);
  }

  /**
   * Returns if the RPC server debug mode is set on or off
   */
  public synchronized boolean debugGetRpcServerDebugMode(int handle)
    throws java.io.IOException, MessagingException {
    SingleCliConnection con = (SingleCliConnection) this.connections
      .elementAt(handle);
    con.exitAll();

    String result = con.connection
      .sendCommand("debug rpc-adapter show debug-mode");
    checkCliError(result, false);

    // Boolean(String) is true only for "true" in any case with nothing around it; any other reply,
    // such as "on", gives false.
    return new Boolean(result).booleanValue();
  }

  /**
   * Returns the raw RPC session list.
   */
  public synchronized String debugGetRpcServerSessionsInfo(int handle)
    throws java.io.IOException, MessagingException {
    SingleCliConnection con = (SingleCliConnection) this.connections
      .elementAt(handle);
    con.exitAll();

    String result = con.connection.sendCommand("debug rpc-adapter show sessions");
    checkCliError(result, false);

    return result;
  }

  /**
   * Returns the raw RPC configuration.
   */
  public synchronized String debugGetRpcServerConfiguration(int handle)
    throws java.io.IOException, MessagingException {
    SingleCliConnection con = (SingleCliConnection) this.connections
      .elementAt(handle);
    con.exitAll();

    String result = con.connection
      .sendCommand("debug rpc-adapter show configuration");
    checkCliError(result, false);

    return result;
  }

  /**
   * Returns the raw RPC statistics.
   */
  public synchronized String debugGetRpcServerStatistics(int handle)
    throws java.io.IOException, MessagingException {
    SingleCliConnection con = (SingleCliConnection) this.connections
      .elementAt(handle);
    con.exitAll();

    String result = con.connection
      .sendCommand("debug rpc-adapter show statistics");
    checkCliError(result, false);

    return result;
  }

  /**
   * Resets RPC statistics; the reply must be empty.
   */
  public synchronized void debugRpcServerResetStatistics(int handle)
    throws java.io.IOException, MessagingException {
    SingleCliConnection con = (SingleCliConnection) this.connections
      .elementAt(handle);
    con.exitAll();

    String result = con.connection
      .sendCommand("debug rpc-adapter reset-statistics");
    checkCliError(result, true);
  }

  /**
   * Reloads the RPC configuration; the reply must be empty.
   */
  public synchronized void debugRpcServerReloadConfiguration(int handle)
    throws java.io.IOException, MessagingException {
    SingleCliConnection con = (SingleCliConnection) this.connections
      .elementAt(handle);
    con.exitAll();

    String result = con.connection.sendCommand("debug rpc-adapter reload-cfg");
    checkCliError(result, true);
  }

  /**
   * Returns the raw JVM free-memory reply.
   */
  public synchronized String debugJvmFreeMemory(int handle)
    throws java.io.IOException, MessagingException {
    SingleCliConnection con = (SingleCliConnection) this.connections
      .elementAt(handle);
    con.exitAll();

    String result = con.connection.sendCommand("debug jvm free-memory");
    checkCliError(result, false);

    return result;
  }

  public synchronized String debugSetNotifyStateEvenIfNoTraffic(int handle)
    throws java.io.IOException, MessagingException {
    SingleCliConnection con = (SingleCliConnection) this.connections
      .elementAt(handle);
    con.exitAll();

    // Sets a fixed database flag to true. The reply must be empty, so a successful call returns
    // "".
    String result = con.connection
      .sendCommand("debug db set CcConstDb.party.debugNotifyStateEvenIfNoTraffic 0 true");
    checkCliError(result, true);

    return result;
  }

  /**
   * Sets the JVM class path in configure mode; the reply must be empty.
   */
  public void setJavaClasspath(int handle, String classpath) throws IOException,
    MessagingException {
    SingleCliConnection con = (SingleCliConnection) this.connections
      .elementAt(handle);
    con.gotoConfigureState();
    String result = con.connection
      .sendCommand(formatSetJavaClasspathCliCommand(classpath));
    checkCliError(result, true);
  }

  /**
   * The class path is appended unquoted.
   */
  public static String formatSetJavaClasspathCliCommand(String classpath) {
    return "jvm" + " class-path" + " " + classpath;
  }

  /**
   * Reads the third non-empty line and looks only at its first word: "no" gives false, and
   * anything else, an empty word included, gives true. Fewer than three lines throws
   * ArrayIndexOutOfBoundsException.
   */
  public static boolean extractPingFromOutput(String result) {
    result = getLineFromCliOutput(result, 2);
    int i = 0;
    while (i < result.length() && result.charAt(i) != ' ') {
      i++;
    }
    result = result.substring(0, i);
    if (result.equals("no")) {
      return false;
    }
    return true;
  }

  /**
   * Removes the prefix length from the whole reply and trims; a reply shorter than the prefix
   * throws StringIndexOutOfBoundsException.
   */
  public static String extractSoftwareVersionFromOutput(String result) {
    result = result.substring(SOFTWARE_VERSION_PREFIX.length());
    return result.trim();
  }

  /**
   * Expects a first line such as "Time zone: UTC hours: 2", which gives zone GMT and an offset of
   * 7,200,000 ms.
   */
  public static TimeZone extractTimeZoneFromOutput(String result) {
    result = parseInfoFromCliOutput(result, 0, "Time zone: ");
    int i = 0;
    while (i < result.length() && result.charAt(i) != ' ') {
      i++;
    }
    // The zone name is everything up to the first space after the prefix.
    String zone = result.substring(0, i);
    // Java knows UTC as GMT
    if (zone.equals("UTC"))
      zone = "GMT";

    // The rest starts with the space after the zone name; the trim in getLineFromCliOutput removes
    // it before the "hours: " prefix is cut.
    result = result.substring(i);

    // Integer.parseInt accepts a leading minus, so "hours: -5" gives an offset of -18,000,000 ms.
    int hours = Integer.parseInt(parseInfoFromCliOutput(result, 0, "hours: "));

    // The offset is converted from hours to the milliseconds that SimpleTimeZone expects.
    return new SimpleTimeZone(hours * 60 * 60 * 1000, zone);
  }

  /**
   * Requires exactly "Enabled" with a capital E.
   */
  public static boolean extractLoggerStatusFromOutput(String result) {
    boolean res = false;
    result = parseInfoFromCliOutput(result, LOGGER_STATUS_LINE,
      LOGGER_STATUS_PREFIX);
    if (result.equals("Enabled"))
      res = true;
    return res;
  }

  public static boolean extractLoggerDeviceStatusFromOutput(String result,
                                                            String deviceName) {
    boolean res = false;
    // Removed by length only, like the other prefixes.
    String prefix = "Device " + deviceName + " status: ";
    result = parseInfoFromCliOutput(result, LOGGER_STATUS_LINE, prefix);
    if (result.equals("Enabled"))
      res = true;
    return res;
  }

  /**
   * Works on the whole reply, not a trimmed line: it removes the prefix by length and the last two
   * characters, so for x and 3, "x[3]=abc" plus two trailing characters gives "abc".
   */
  public static String extractDBGetVariableElement(String result,
                                                   String varName, int index) {
    String prefix = varName + "[" + index + "]=";
    return result.substring(prefix.length(), result.length() - 2);
  }

  /**
   * "The Db has " is 11 characters, as in extractDBNumOfVariablesFromOutput. Here only the leading
   * digits are kept, so "The Db has 512." gives 512.
   */
  public static int extractDBHowManyVariables(String result) {
    String prefix = "The Db has ";
    result = result.substring(prefix.length(), result.length());
    int i = 0;
    while (i < result.length() && Character.isDigit(result.charAt(i))) {
      i++;
    }
    return Integer.parseInt(result.substring(0, i));
  }

  /**
   * Reads digits after the prefix; "Db variable 'v' has 8 elements" gives 8.
   */
  public static int extractDBElementsNumInVariable(String result, String varName) {
    String prefix = "Db variable '" + varName + "' has ";

    result = result.substring(prefix.length(), result.length());

    int i = 0;
    while (i < result.length() && Character.isDigit(result.charAt(i))) {
      i++;
    }

    return Integer.parseInt(result.substring(0, i));
  }

  /**
   * Removes the prefix by length and the last two characters of the whole reply.
   */
  public static String extractDBVariableNameByIndex(String result, int index) {
    String prefix = "Db variable #" + index + " is ";
    return result.substring(prefix.length(), result.length() - 2);
  }

  public static String extractLoggerDeviceProperties(String result) {
    String toReturn = parseInfoFromCliOutput(result, FORMATTER_STATUS_LINE,
      FORMATTER_STATUS_PREFIX);
    toReturn += "\n"
      + parseInfoFromCliOutput(result, 1, "Logging Device size: ");
    toReturn += "\n"
      + parseInfoFromCliOutput(result, 3, "Minimum severity level recorded:  ");
    return toReturn;
  }

  /**
   * Extract the information from the CLI output. The general syntax of the CLI
   * is: (assuming output includes a certain prefix):
   * <p>
   * #### line 1
   * <p>
   * #### line 2 Status: enabled
   * <p>
   * #### line 3
   * <p>
   * Note that line numbers start from 0, meaning that line 0 is line 1 in the CLI
   * output.
   *
   * @param output
   *          the CLI output
   * @param lineNum
   *          the line number to parse
   * @param prefix
   *          the prefix to remove
   * @return the parsed string
   */
  public static String parseInfoFromCliOutput(String output, int lineNum,
                                              String prefix) {
    // Trims the chosen line and drops as many leading characters as prefix has, without checking
    // they equal it; a line shorter than prefix throws StringIndexOutOfBoundsException.
    return getLineFromCliOutput(output, lineNum).substring(prefix.length());
  }

  /**
   * Extract the line from the CLI output.
   *
   * @param output
   *          the CLI output
   * @param lineNum
   *          the line to be returned (starting from 0)
   * @return the single line, trimmed
   */
  public static String getLineFromCliOutput(String output, int lineNum) {
    // Counts non-empty lines only; a lineNum past the last one throws
    // ArrayIndexOutOfBoundsException.
    REMatch[] lines = linesRegexp.getAllMatches(output);
    // Trimming removes indentation and any "\r" that the "\n" line separator leaves at the end.
    String result = lines[lineNum].toString().trim();
    return result;
  }

  public synchronized void reconnect(int handle, int retries, int secondsBetweenRetries)
    throws Exception {
    SingleCliConnection connection = (SingleCliConnection) connections
      .elementAt(handle);
    // Reconnects the same connection object, so the handle and its stored FTP settings stay as
    // they were.
    connection.reconnect(retries, secondsBetweenRetries);

  }

  /**
   * Just in case we want to run this file directly as a program.
   */
  public static void main(String[] args) throws Exception {

    // Exits at once with status 0; no agent or connection is created.
    System.exit(0);
  }

}
