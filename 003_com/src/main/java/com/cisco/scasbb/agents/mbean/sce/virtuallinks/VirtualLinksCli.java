/*
 * Exposes virtual-links configuration and display as CLI commands: each static CliCommandInfo
 * pairs a word pattern with an AppCfgCliCommand whose executeWhenAppIsReady forwards the typed
 * tokens to one static handler here. Handlers read arguments from fixed token positions, turn the
 * direction word into an int through SeCardsApi, and change state through the VirtualLinksManager
 * held by the singleton. Show handlers wrap the MBeanServer in a ProxyHandlerApiDispatcher and
 * print per-AGC values read through SeCardsApi. init must hand the manager to the singleton before
 * any command or dump runs. dumpConfiguration writes current state back as lines in the layouts
 * the set commands accept.
 */
package com.cisco.scasbb.agents.mbean.sce.virtuallinks;

import com.cisco.scasbb.agents.mbean.sce.AppCfgCliCommand;
import com.lorsaza.apps.engage.policy.AgcInfo;
import com.lorsaza.apps.engage.policy.SeCardsApi;
import com.lorsaza.management.api.common.Api;
import com.lorsaza.management.api.common.ProxyHandlerApiDispatcher;
import com.lorsaza.management.common.ArrayUtilities;
import com.lorsaza.management.common.WrapperException;
import com.lorsaza.management.se.cli.CliCommandInfo;
import com.lorsaza.management.se.cli.CliFeedbackWriter;
import com.lorsaza.management.se.cli.CliSessionInfo;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.StringTokenizer;

import javax.management.MBeanServer;

import org.apache.log4j.Logger;

/**
 * Every handler is static and reaches state only through the singleton below, so all CLI sessions
 * share one VirtualLinksManager; the class keeps no per-command fields.
 */
public class VirtualLinksCli
{
   private static Logger logcat = Logger.getLogger(VirtualLinksCli.class);
   /**
    * Built when the class loads, but its manager stays null until init runs; a command executed
    * before that makes getVlMgr return null, so handlers with a try block report it through their
    * final catch as an internal failure and the others throw a NullPointerException.
    */
   static VirtualLinksCli instance = new VirtualLinksCli();
   /**
    * Assigned only by init; dumpConfiguration and its write helpers read it directly, while static
    * handlers reach it through getInstance().getVirtualLinksManager().
    */
   private VirtualLinksManager virtualLinksManager;


/* ------------------------------------------------------------
 *
 *  command info for virtual links - show
 *
 * ------------------------------------------------------------ */
   public static final CliCommandInfo
      CLI_INFO_VL_SHOW_VL_BY_IDX_DOWNSTREAM_AGC_MAPPING
         = new CliCommandInfo(
              new String[] {
                    "Command=show", "Command=interface", "Command=LineCard",
                    "Type=decimal", "Command=virtual-links,Help=Show Virtual Links",
                    "Command=index,Help=virtual link index",
                    "Type=string",
                    "Command=direction,Help=virtual link direction - upstream or downstream",
                    "Command=downstream,Help=downstream direction",
                    "Command=agc-mapping,Help=show virtual link to agc index mapping"
                 }, 5, 0,
                new AppCfgCliCommand() {
                           // The framework hands over every typed word, values included. For "show
                           // interface LineCard 0 virtual-links index 3 direction downstream
                           // agc-mapping" the array is show, interface, LineCard, 0,
                           // virtual-links, index, 3, direction, downstream, agc-mapping, so the
                           // handler parses tokens[6]=3 as the link index, validates tokens[8] as
                           // the direction and compares tokens[9] with counter, which here is
                           // false.
                           public void executeWhenAppIsReady(MBeanServer s,
                                   String[] t, CliSessionInfo i,
                                   CliFeedbackWriter w) {
                              showVirtualLinkMappingOrCounterByIndex(s, t, i, w);
                           }
                });

   public static final CliCommandInfo
   CLI_INFO_VL_SHOW_VL_BY_IDX_DOWNSTREAM_COUNTER
      = new CliCommandInfo(
           new String[] {
                 "Command=show", "Command=interface", "Command=LineCard",
                 "Type=decimal", "Command=virtual-links,Help=Show Virtual Links",
                 "Command=index,Help=virtual link index",
                 "Type=string",
                 "Command=direction,Help=virtual link direction - upstream or downstream",
                 "Command=downstream,Help=downstream direction",
                 "Command=counter,Help=show virtual link to agc index mapping and counter"
              }, 5, 0,
             new AppCfgCliCommand() {
                        // Same words except the last is counter, so tokens[9].equals("counter")
                        // holds and the handler asks SeCardsApi for AGC data with counter=true and
                        // prints it with toString(true).
                        public void executeWhenAppIsReady(MBeanServer s,
                                String[] t, CliSessionInfo i,
                                CliFeedbackWriter w) {
                           showVirtualLinkMappingOrCounterByIndex(s, t, i, w);
                        }
             });

   public static final CliCommandInfo
      CLI_INFO_VL_SHOW_VL_BY_IDX_UPSTREAM_AGC_MAPPING
         = new CliCommandInfo(
              new String[] {
                    "Command=show", "Command=interface", "Command=LineCard",
                    "Type=decimal", "Command=virtual-links,Help=Show Virtual Links",
                    "Command=index,Help=virtual link index",
                    "Type=string",
                    "Command=direction,Help=virtual link direction - upstream or downstream",
                    "Command=upstream,Help=upstream direction",
                    "Command=agc-mapping,Help=show virtual link to agc index mapping"
                 }, 5, 0,
                new AppCfgCliCommand() {
                           // Upstream form: only tokens[8] changes, and
                           // validateAndGetDirectionAsInt turns the word into the int direction
                           // used as the manager's key. The index value is declared Type=string,
                           // so a non-numeric value only fails later in Integer.parseInt and is
                           // reported as an invalid number format.
                           public void executeWhenAppIsReady(MBeanServer s,
                                   String[] t, CliSessionInfo i,
                                   CliFeedbackWriter w) {
                              showVirtualLinkMappingOrCounterByIndex(s, t, i, w);
                           }
                });

   public static final CliCommandInfo
   CLI_INFO_VL_SHOW_VL_BY_IDX_UPSTREAM_COUNTER
      = new CliCommandInfo(
           new String[] {
                 "Command=show", "Command=interface", "Command=LineCard",
                 "Type=decimal", "Command=virtual-links,Help=Show Virtual Links",
                 "Command=index,Help=virtual link index",
                 "Type=string",
                 "Command=direction,Help=virtual link direction - upstream or downstream",
                 "Command=upstream,Help=upstream direction",
                 "Command=counter,Help=show virtual link to agc index mapping and counter"
              }, 5, 0,
             new AppCfgCliCommand() {
                        public void executeWhenAppIsReady(MBeanServer s,
                                String[] t, CliSessionInfo i,
                                CliFeedbackWriter w) {
                           showVirtualLinkMappingOrCounterByIndex(s, t, i, w);
                        }
             });

   public static final CliCommandInfo
      CLI_INFO_VL_SHOW_VL_BY_NAME_DOWNSTREAM_AGC_MAPPING
         = new CliCommandInfo(
              new String[] {
                    "Command=show", "Command=interface", "Command=LineCard",
                    "Type=decimal", "Command=virtual-links,Help=Show Virtual Links",
                    "Command=name,Help=virtual link name",
                    "Type=string",
                    "Command=direction,Help=virtual link direction - upstream or downstream",
                    "Command=downstream,Help=downstream direction",
                    "Command=agc-mapping,Help=show virtual link to agc index mapping"
                 }, 5, 0,
                new AppCfgCliCommand() {
                           // Same layout as the index commands, but tokens[6] is kept as a name
                           // string and looked up with getVirtualLinkInfoByVLName instead of being
                           // parsed.
                           public void executeWhenAppIsReady(MBeanServer s,
                                   String[] t, CliSessionInfo i,
                                   CliFeedbackWriter w) {
                              showVirtualLinkMappingOrCounterByName(s, t, i, w);
                           }
                });

   public static final CliCommandInfo
   CLI_INFO_VL_SHOW_VL_BY_NAME_DOWNSTREAM_COUNTER
      = new CliCommandInfo(
           new String[] {
                 "Command=show", "Command=interface", "Command=LineCard",
                 "Type=decimal", "Command=virtual-links,Help=Show Virtual Links",
                 "Command=name,Help=virtual link name",
                 "Type=string",
                 "Command=direction,Help=virtual link direction - upstream or downstream",
                 "Command=downstream,Help=downstream direction",
                 "Command=counter,Help=show virtual link to agc index mapping and counter"
              }, 5, 0,
             new AppCfgCliCommand() {
                        // Name lookup with counter output; tokens[9] is counter, so AGC data is
                        // fetched and printed with counter=true.
                        public void executeWhenAppIsReady(MBeanServer s,
                                String[] t, CliSessionInfo i,
                                CliFeedbackWriter w) {
                           showVirtualLinkMappingOrCounterByName(s, t, i, w);
                        }
             });

   public static final CliCommandInfo
      CLI_INFO_VL_SHOW_VL_BY_NAME_UPSTREAM_AGC_MAPPING
         = new CliCommandInfo(
              new String[] {
                    "Command=show", "Command=interface", "Command=LineCard",
                    "Type=decimal", "Command=virtual-links,Help=Show Virtual Links",
                    "Command=name,Help=virtual link name",
                    "Type=string",
                    "Command=direction,Help=virtual link direction - upstream or downstream",
                    "Command=upstream,Help=upstream direction",
                    "Command=agc-mapping,Help=show virtual link to agc index mapping"
                 }, 5, 0,
                new AppCfgCliCommand() {
                           // Upstream name lookup; the direction word at tokens[8] picks which
                           // per-direction VirtualLinkInfoArray is searched for the name.
                           public void executeWhenAppIsReady(MBeanServer s,
                                   String[] t, CliSessionInfo i,
                                   CliFeedbackWriter w) {
                              showVirtualLinkMappingOrCounterByName(s, t, i, w);
                           }
                });

   public static final CliCommandInfo
   CLI_INFO_VL_SHOW_VL_BY_NAME_UPSTREAM_COUNTER
      = new CliCommandInfo(
           new String[] {
                 "Command=show", "Command=interface", "Command=LineCard",
                 "Type=decimal", "Command=virtual-links,Help=Show Virtual Links",
                 "Command=name,Help=virtual link name",
                 "Type=string",
                 "Command=direction,Help=virtual link direction - upstream or downstream",
                 "Command=upstream,Help=upstream direction",
                 "Command=counter,Help=show virtual link to agc index mapping and counter"
              }, 5, 0,
             new AppCfgCliCommand() {
                        public void executeWhenAppIsReady(MBeanServer s,
                                String[] t, CliSessionInfo i,
                                CliFeedbackWriter w) {
                           showVirtualLinkMappingOrCounterByName(s, t, i, w);
                        }
             });

   public static final CliCommandInfo
      CLI_INFO_VL_SHOW_VL_DEFAULT_DOWNSTREAM_AGC_MAPPING
         = new CliCommandInfo(
              new String[] {
                    "Command=show", "Command=interface", "Command=LineCard",
                    "Type=decimal", "Command=virtual-links,Help=Show Virtual Links",
                    "Command=default,Help=default virtual link",
                    "Command=direction,Help=virtual link direction - upstream or downstream",
                    "Command=downstream,Help=downstream direction",
                    "Command=agc-mapping,Help=show virtual link to agc index mapping"
                 }, 5, 0,
                new AppCfgCliCommand() {
                           // No value follows the default keyword, so every later word moves left
                           // by one: the direction is at tokens[7] and the agc-mapping or counter
                           // choice at tokens[8], and the link comes from
                           // getDefaultVirtualLinkInfo.
                           public void executeWhenAppIsReady(MBeanServer s,
                                   String[] t, CliSessionInfo i,
                                   CliFeedbackWriter w) {
                              showVirtualLinkMappingOrCounterDefault(s, t, i, w);
                           }
                });

   public static final CliCommandInfo
   CLI_INFO_VL_SHOW_VL_DEFAULT_DOWNSTREAM_COUNTER
      = new CliCommandInfo(
           new String[] {
                 "Command=show", "Command=interface", "Command=LineCard",
                 "Type=decimal", "Command=virtual-links,Help=Show Virtual Links",
                 "Command=default,Help=default virtual link",
                 "Command=direction,Help=virtual link direction - upstream or downstream",
                 "Command=downstream,Help=downstream direction",
                 "Command=counter,Help=show virtual link to agc index mapping and counter"
              }, 5, 0,
             new AppCfgCliCommand() {
                        // Default link with counters; tokens[8] equals counter, so AGC queries run
                        // with counter=true.
                        public void executeWhenAppIsReady(MBeanServer s,
                                String[] t, CliSessionInfo i,
                                CliFeedbackWriter w) {
                           showVirtualLinkMappingOrCounterDefault(s, t, i, w);
                        }
             });

   public static final CliCommandInfo
      CLI_INFO_VL_SHOW_VL_DEFAULT_UPSTREAM_AGC_MAPPING
         = new CliCommandInfo(
              new String[] {
                    "Command=show", "Command=interface", "Command=LineCard",
                    "Type=decimal", "Command=virtual-links,Help=Show Virtual Links",
                    "Command=default,Help=default virtual link",
                    "Command=direction,Help=virtual link direction - upstream or downstream",
                    "Command=upstream,Help=upstream direction",
                    "Command=agc-mapping,Help=show virtual link to agc index mapping"
                 }, 5, 0,
                new AppCfgCliCommand() {
                           public void executeWhenAppIsReady(MBeanServer s,
                                   String[] t, CliSessionInfo i,
                                   CliFeedbackWriter w) {
                              showVirtualLinkMappingOrCounterDefault(s, t, i, w);
                           }
                });

   public static final CliCommandInfo
   CLI_INFO_VL_SHOW_VL_DEFAULT_UPSTREAM_COUNTER
      = new CliCommandInfo(
           new String[] {
                 "Command=show", "Command=interface", "Command=LineCard",
                 "Type=decimal", "Command=virtual-links,Help=Show Virtual Links",
                 "Command=default,Help=default virtual link",
                 "Command=direction,Help=virtual link direction - upstream or downstream",
                 "Command=upstream,Help=upstream direction",
                 "Command=counter,Help=show virtual link to agc index mapping and counter"
              }, 5, 0,
             new AppCfgCliCommand() {
                        public void executeWhenAppIsReady(MBeanServer s,
                                String[] t, CliSessionInfo i,
                                CliFeedbackWriter w) {
                           showVirtualLinkMappingOrCounterDefault(s, t, i, w);
                        }
             });


/* ------------------------------------------------------------
 *
 *  command info for virtual links - set
 *
 * ------------------------------------------------------------ */
   public static final CliCommandInfo
   CLI_INFO_VL_SET_DOWN_DEFAULT_TEMPLATE_EX_GC_ARRAY_TOTAL_ONLY_NO_GLOBAL
      = new CliCommandInfo(
           new String[] {
                 "Command=virtual-links",
                 "Command=template-gc-array,Help=Configure the template virtual link gc array",
                 "Command=direction,Help=virtual link direction - upstream or downstream",
                 "Command=downstream,Help=downstream direction",
                 "Command=total-virtual-link-gc-name,Help=total virtual link bandwidth name",
                 "Type=string",
                 "Command=total-virtual-link-gc-value,Help=comma separated timebased values - represent total virtual link bandwidth gc",
                 "Type=string",
                 "Command=total-virtual-link-gc-default-value,Help=comma separated timebased values - represent default total virtual link bandwidth gc",
                 "Type=string"
              }, 15, 2,
             new AppCfgCliCommand() {
                        // Total-only with default value and no global indexes: the words run
                        // virtual-links, template-gc-array, direction, downstream,
                        // total-virtual-link-gc-name, name, total-virtual-link-gc-value, value,
                        // total-virtual-link-gc-default-value, default, ten tokens, so tokens[9]
                        // is the default and the handler's tokens.length >= 11 test leaves the
                        // global list empty.
                        public void executeWhenAppIsReady(MBeanServer s,
                                String[] t, CliSessionInfo i,
                                CliFeedbackWriter w) {
                           setTemplateVirtualLinkGcExArrayTotalGCOnlyWithDefault(s, t, i, w);
                        }
             });

   public static final CliCommandInfo
   CLI_INFO_VL_SET_DOWN_DEFAULT_TEMPLATE_EX_GC_ARRAY_TOTAL_ONLY
      = new CliCommandInfo(
           new String[] {
                 "Command=virtual-links",
                 "Command=template-gc-array,Help=Configure the template virtual link gc array",
                 "Command=direction,Help=virtual link direction - upstream or downstream",
                 "Command=downstream,Help=downstream direction",
                 "Command=total-virtual-link-gc-name,Help=total virtual link bandwidth name",
                 "Type=string",
                 "Command=total-virtual-link-gc-value,Help=comma separated timebased values - represent total virtual link bandwidth gc",
                 "Type=string",
                 "Command=total-virtual-link-gc-default-value,Help=comma separated timebased values - represent default total virtual link bandwidth gc",
                 "Type=string",
                 "Command=global-gc-indexes,Help=global GC indexes in quotes - each index separated by space",
                 "Type=string"
              }, 15, 2,
             new AppCfgCliCommand() {
                        // Adds global-gc-indexes as a twelfth token, so tokens[11] is split on
                        // whitespace; a quoted "97 98" becomes the int array {97, 98} that goes to
                        // the manager beside the single total entry.
                        public void executeWhenAppIsReady(MBeanServer s,
                                String[] t, CliSessionInfo i,
                                CliFeedbackWriter w) {
                           setTemplateVirtualLinkGcExArrayTotalGCOnlyWithDefault(s, t, i, w);
                        }
             });

   public static final CliCommandInfo
   CLI_INFO_VL_SET_DOWN_DEFAULT_TEMPLATE_EX_GC_ARRAY_NO_GLOBAL
      = new CliCommandInfo(
           new String[] {
                 "Command=virtual-links",
                 "Command=template-gc-array,Help=Configure the template virtual link gc array",
                 "Command=direction,Help=virtual link direction - upstream or downstream",
                 "Command=downstream,Help=downstream direction",
                 "Command=total-virtual-link-gc-name,Help=total virtual link bandwidth name",
                 "Type=string",
                 "Command=total-virtual-link-gc-value,Help=comma separated timebased values - represent total virtual link bandwidth gc",
                 "Type=string",
                 "Command=total-virtual-link-gc-default-value,Help=comma separated timebased values - represent default total virtual link bandwidth gc",
                 "Type=string",
                 "Command=gc-names,Help=gc names in quotes - each name separated by space",
                 "Type=string",
                 "Command=gc-values,Help=comma separated timebased values in quotes - each set of gc values separated with space",
                 "Type=string",
                 "Command=gc-default-values,Help=comma separated timebased values in quotes - each set of gc values separated with space. ",
                 "Type=string"
              }, 15, 2,
             new AppCfgCliCommand() {
                        // Full template with defaults but no globals: names, values and default
                        // values sit at tokens[11], [13] and [15], each a space separated list
                        // whose counts the handler requires to match before it builds the offset
                        // arrays.
                        public void executeWhenAppIsReady(MBeanServer s,
                                String[] t, CliSessionInfo i,
                                CliFeedbackWriter w) {
                           setTemplateVirtualLinkGcExArrayWithDefault(s, t, i, w);
                        }
             });

   public static final CliCommandInfo
   CLI_INFO_VL_SET_DOWN_DEFAULT_TEMPLATE_EX_GC_ARRAY
      = new CliCommandInfo(
           new String[] {
                 "Command=virtual-links",
                 "Command=template-gc-array,Help=Configure the template virtual link gc array",
                 "Command=direction,Help=virtual link direction - upstream or downstream",
                 "Command=downstream,Help=downstream direction",
                 "Command=total-virtual-link-gc-name,Help=total virtual link bandwidth name",
                 "Type=string",
                 "Command=total-virtual-link-gc-value,Help=comma separated timebased values - represent total virtual link bandwidth gc",
                 "Type=string",
                 "Command=total-virtual-link-gc-default-value,Help=comma separated timebased values - represent default total virtual link bandwidth gc",
                 "Type=string",
                 "Command=gc-names,Help=gc names in quotes - each name separated by space",
                 "Type=string",
                 "Command=gc-values,Help=comma separated timebased values in quotes - each set of gc values separated with space",
                 "Type=string",
                 "Command=gc-default-values,Help=comma separated timebased values in quotes - each set of gc values separated with space. ",
                 "Type=string",
                 "Command=global-gc-indexes,Help=global GC indexes in quotes - each index separated by space",
                 "Type=string"
              }, 15, 2,
             new AppCfgCliCommand() {
                        // With global-gc-indexes the array reaches eighteen tokens and tokens[17]
                        // holds the global list; this full shape is also what
                        // writeSetTemplateExCli emits when application GCs and global indexes both
                        // exist, so a dumped template reloads through this command.
                        public void executeWhenAppIsReady(MBeanServer s,
                                String[] t, CliSessionInfo i,
                                CliFeedbackWriter w) {
                           setTemplateVirtualLinkGcExArrayWithDefault(s, t, i, w);
                        }
             });

   public static final CliCommandInfo
   CLI_INFO_VL_SET_DOWN_TEMPLATE_EX_GC_ARRAY_NO_GLOBAL
      = new CliCommandInfo(
           new String[] {
                 "Command=virtual-links",
                 "Command=template-gc-array,Help=Configure the template virtual link gc array",
                 "Command=direction,Help=virtual link direction - upstream or downstream",
                 "Command=downstream,Help=downstream direction",
                 "Command=total-virtual-link-gc-name,Help=total virtual link bandwidth name",
                 "Type=string",
                 "Command=total-virtual-link-gc-value,Help=comma separated timebased values - represent total virtual link bandwidth gc",
                 "Type=string",
                 "Command=gc-names,Help=gc names in quotes - each name separated by space",
                 "Type=string",
                 "Command=gc-values,Help=comma separated timebased values in quotes - each set of gc values separated with space",
                 "Type=string"
              }, 15, 2,
             new AppCfgCliCommand() {
                        // No default values here: names sit at tokens[9] and values at tokens[11],
                        // and the handler passes the same value array to the manager as both
                        // current and default template values.
                        public void executeWhenAppIsReady(MBeanServer s,
                                String[] t, CliSessionInfo i,
                                CliFeedbackWriter w) {
                           setTemplateVirtualLinkGcExArray(s, t, i, w);
                        }
             });

   public static final CliCommandInfo
   CLI_INFO_VL_SET_DOWN_TEMPLATE_EX_GC_ARRAY
      = new CliCommandInfo(
           new String[] {
                 "Command=virtual-links",
                 "Command=template-gc-array,Help=Configure the template virtual link gc array",
                 "Command=direction,Help=virtual link direction - upstream or downstream",
                 "Command=downstream,Help=downstream direction",
                 "Command=total-virtual-link-gc-name,Help=total virtual link bandwidth name",
                 "Type=string",
                 "Command=total-virtual-link-gc-value,Help=comma separated timebased values - represent total virtual link bandwidth gc",
                 "Type=string",
                 "Command=gc-names,Help=gc names in quotes - each name separated by space",
                 "Type=string",
                 "Command=gc-values,Help=comma separated timebased values in quotes - each set of gc values separated with space",
                 "Type=string",
                 "Command=global-gc-indexes,Help=global GC indexes in quotes - each index separated by space",
                 "Type=string"
              }, 15, 2,
             new AppCfgCliCommand() {
                        // Fourteen tokens, so tokens[13] carries the global index list that the
                        // handler range-checks against the manager's GC count.
                        public void executeWhenAppIsReady(MBeanServer s,
                                String[] t, CliSessionInfo i,
                                CliFeedbackWriter w) {
                           setTemplateVirtualLinkGcExArray(s, t, i, w);
                        }
             });

   public static final CliCommandInfo
   CLI_INFO_VL_SET_DOWN_TEMPLATE_EX_GC_ARRAY_TOTAL_ONLY
      = new CliCommandInfo(
           new String[] {
                 "Command=virtual-links",
                 "Command=template-gc-array,Help=Configure the template virtual link gc array",
                 "Command=direction,Help=virtual link direction - upstream or downstream",
                 "Command=downstream,Help=downstream direction",
                 "Command=total-virtual-link-gc-name,Help=total virtual link bandwidth name",
                 "Type=string",
                 "Command=total-virtual-link-gc-value,Help=comma separated timebased values - represent total virtual link bandwidth gc",
                 "Type=string",
                 "Command=global-gc-indexes,Help=global GC indexes in quotes - each index separated by space",
                 "Type=string"
              }, 15, 2,
             new AppCfgCliCommand() {
                        public void executeWhenAppIsReady(MBeanServer s,
                                String[] t, CliSessionInfo i,
                                CliFeedbackWriter w) {
                           // Total-only form without defaults: the global list follows the total
                           // value directly and is read from tokens[9].
                           setTemplateVirtualLinkGcExArrayTotalGCOnly(s, t, i, w);
                        }
             });

   public static final CliCommandInfo
   CLI_INFO_VL_SET_DOWN_TEMPLATE_EX_GC_ARRAY_TOTAL_ONLY_NO_GLOBAL
      = new CliCommandInfo(
           new String[] {
                 "Command=virtual-links",
                 "Command=template-gc-array,Help=Configure the template virtual link gc array",
                 "Command=direction,Help=virtual link direction - upstream or downstream",
                 "Command=downstream,Help=downstream direction",
                 "Command=total-virtual-link-gc-name,Help=total virtual link bandwidth name",
                 "Type=string",
                 "Command=total-virtual-link-gc-value,Help=comma separated timebased values - represent total virtual link bandwidth gc",
                 "Type=string"
              }, 15, 2,
             new AppCfgCliCommand() {
                        public void executeWhenAppIsReady(MBeanServer s,
                                String[] t, CliSessionInfo i,
                                CliFeedbackWriter w) {
                           // Eight tokens, the shortest template form; the handler's tokens.length
                           // >= 9 test fails and the manager receives an empty global index array.
                           setTemplateVirtualLinkGcExArrayTotalGCOnly(s, t, i, w);
                        }
             });

   public static final CliCommandInfo
   CLI_INFO_VL_SET_DOWNSTREAM_TEMPLATE_GC_ARRAY
      = new CliCommandInfo(
           new String[] {
                 "Command=virtual-links",
                 "Command=template-gc-array,Help=Configure the template virtual link gc array",
                 "Command=direction,Help=virtual link direction - upstream or downstream",
                 "Command=downstream,Help=downstream direction",
                 "Command=values,Help=comma separated timebased values in quotes - each set of gc values separated with space. The first one represents total virtual link bandwidth. All the other represent application gcs.",
                 "Type=string"
              }, 15, 2,
             new AppCfgCliCommand() {
                        public void executeWhenAppIsReady(MBeanServer s,
                                String[] t, CliSessionInfo i,
                                CliFeedbackWriter w) {
                           // Single quoted values string at tokens[5]; the handler splits it on
                           // whitespace and lets VLUtilities generate a GC name per entry, so only
                           // time-based values are typed. Per the help text, the first entry is
                           // the total link bandwidth.
                           setTemplateVirtualLinkGcArray(s, t, i, w);
                        }
             });

   public static final CliCommandInfo
   CLI_INFO_VL_SET_DOWNSTREAM_VL_ARRAY
      = new CliCommandInfo(
          new String[] {
              "Command=virtual-links",
              "Command=array,Help=Configure the virtual links array",
              "Command=direction,Help=virtual link direction - upstream or downstream",
              "Command=downstream,Help=downstream direction",
              "Command=values,Help=virtual link values in quotes separated by space",
              "Type=string"
           }, 15, 2,
          new AppCfgCliCommand() {
                     public void executeWhenAppIsReady(MBeanServer s,
                             String[] t, CliSessionInfo i,
                             CliFeedbackWriter w) {
                        // tokens[5] is a quoted, space separated list of link indexes, each parsed
                        // with Integer.parseInt; a non-numeric entry stops the whole command
                        // before any link is added.
                        setVirtualLinkArray(s, t, i, w);
                     }
           });

   public static final CliCommandInfo
   CLI_INFO_VL_SET_PIR_CIR_AL_DOWNSTREAM_GC
      = new CliCommandInfo(
         new String[] {
            "Command=virtual-links",
            "Command=index,Help=Configure the parameters of the virtual link",
            "Type=decimal,Help=virtual link index",
            "Command=direction,Help=virtual link direction - upstream or downstream",
            "Command=downstream,Help=downstream direction",
            "Command=gc,Help=Configure the parameters of an Aggregated Global Controller",
            "Type=decimal,Help=Aggregated Global Controller index"
            , "Command=set-PIR,Help=set the PIR values", "Command=value",
            "Type=string,Help=default PIR value or time frame values in quotes separated by spaca"
            , "Command=set-CIR,Help=set the CIR values", "Command=value",
            "Type=decimal,Help=CIR value"
            , "Command=set-AL,Help=set the AL values", "Command=value",
            "Type=decimal,Help=AL value"
           }, 15, 2,
         new AppCfgCliCommand() {
                    public void executeWhenAppIsReady(MBeanServer s,
                            String[] t, CliSessionInfo i,
                            CliFeedbackWriter w) {
                       // Full layout: virtual-links index N direction D gc G set-PIR value V
                       // set-CIR value C set-AL value A, so the handler reads N, D, G, V, C and A
                       // at tokens[2], [4], [6], [9], [12] and [15].
                       setVLPirCirAl(s, t, i, w);
                    }
         });

   public static final CliCommandInfo
   CLI_INFO_VL_SET_PIR_CIR_AL_UPSTREAM_GC
      = new CliCommandInfo(
         new String[] {
            "Command=virtual-links",
            "Command=index,Help=Configure the parameters of the virtual link",
            "Type=decimal,Help=virtual link index", "Command=direction,Help=virtual link direction - upstream or downstream",
            "Command=upstream,Help=upstream direction", "Command=gc,Help=Configure the parameters of an Aggregated Global Controller",
            "Type=decimal,Help=Aggregated Global Controller index", "Command=set-PIR,Help=set the PIR values",
            "Command=value", "Type=string,Help=default PIR value or time frame values in quotes separated by space",
            "Command=set-CIR,Help=set the CIR values",
            "Command=value", "Type=decimal,Help=CIR value",
            "Command=set-AL,Help=set the AL values", "Command=value",
            "Type=decimal,Help=AL value"
           }, 15, 2,
         new AppCfgCliCommand() {
                    public void executeWhenAppIsReady(MBeanServer s,
                            String[] t, CliSessionInfo i,
                            CliFeedbackWriter w) {
                       // Upstream twin; the same positions apply because only the direction word
                       // differs.
                       setVLPirCirAl(s, t, i, w);
                    }
         });

   public static final CliCommandInfo
   CLI_INFO_VL_SET_PIR_DOWNSTREAM_GC
      = new CliCommandInfo(
           new String[] {
              "Command=virtual-links", "Command=index,Help=Configure the parameters of the virtual link",
              "Type=decimal,Help=virtual link index", "Command=direction,Help=virtual link direction - upstream or downstream",
              "Command=downstream,Help=downstream direction",
              "Command=gc,Help=Configure the parameters of an Aggregated Global Controller",
              "Type=decimal,Help=Aggregated Global Controller index",
              "Command=set-PIR,Help=set the PIR values",
              "Command=value", "Type=string,Help=default PIR value or time frame values in quotes separated by space"
           }, 10, 2,
           new AppCfgCliCommand() {
                      public void executeWhenAppIsReady(MBeanServer s,
                              String[] t, CliSessionInfo i,
                              CliFeedbackWriter w) {
                         // Stops after the PIR value at tokens[9]; the handler fills CIR and AL
                         // with VirtualLinksManager.CIR_PIR_AL_DONT_CARE_VALUE.
                         setVLPir(s, t, i, w);
                      }
           });

   public static final CliCommandInfo
   CLI_INFO_VL_SET_PIR_UPSTREAM_GC
     = new CliCommandInfo(
         new String[] {
            "Command=virtual-links", "Command=index,Help=Configure the parameters of the virtual link",
            "Type=decimal,Help=virtual link index", "Command=direction,Help=virtual link direction - upstream or downstream",
            "Command=upstream,Help=upstream direction",
            "Command=gc,Help=Configure the parameters of an Aggregated Global Controller",
            "Type=decimal,Help=Aggregated Global Controller index",
            "Command=set-PIR,Help=set the PIR values",
            "Command=value", "Type=string,Help=default PIR value or time frame values in quotes separated by space"
         }, 10, 2,
         new AppCfgCliCommand() {
                    public void executeWhenAppIsReady(MBeanServer s,
                            String[] t, CliSessionInfo i,
                            CliFeedbackWriter w) {
                       setVLPir(s, t, i, w);
                    }
         });

   public static final CliCommandInfo
   CLI_INFO_VL_SET_UP_DEFAULT_TEMPLATE_EX_GC_ARRAY
      = new CliCommandInfo(
           new String[] {
              "Command=virtual-links",
              "Command=template-gc-array,Help=Configure the template virtual link gc array",
              "Command=direction,Help=virtual link direction - upstream or downstream",
              "Command=upstream,Help=upstream direction",
              "Command=total-virtual-link-gc-name,Help=total virtual link bandwidth name",
              "Type=string",
              "Command=total-virtual-link-gc-value,Help=comma separated timebased values - represent total virtual link bandwidth gc",
              "Type=string",
              "Command=total-virtual-link-gc-default-value,Help=comma separated timebased values - represent default total virtual link bandwidth gc",
              "Type=string",
              "Command=gc-names,Help=gc names in quotes - each name separated by space",
              "Type=string",
              "Command=gc-values,Help=comma separated timebased values in quotes - each set of gc values separated with space",
              "Type=string",
              "Command=gc-default-values,Help=comma separated timebased values in quotes - each set of gc values separated with space. ",
              "Type=string",
              "Command=global-gc-indexes,Help=global GC indexes in quotes - each index separated by space",
              "Type=string"
           }, 15, 2,
           new AppCfgCliCommand() {
                      public void executeWhenAppIsReady(MBeanServer s,
                              String[] t, CliSessionInfo i,
                              CliFeedbackWriter w) {
                         // Upstream full template with defaults and globals; token positions match
                         // the downstream form, so tokens[17] is the global list.
                         setTemplateVirtualLinkGcExArrayWithDefault(s, t, i, w);
                      }
           });

   public static final CliCommandInfo
   CLI_INFO_VL_SET_UP_DEFAULT_TEMPLATE_EX_GC_ARRAY_NO_GLOBAL
      = new CliCommandInfo(
           new String[] {
              "Command=virtual-links",
              "Command=template-gc-array,Help=Configure the template virtual link gc array",
              "Command=direction,Help=virtual link direction - upstream or downstream",
              "Command=upstream,Help=upstream direction",
              "Command=total-virtual-link-gc-name,Help=total virtual link bandwidth name",
              "Type=string",
              "Command=total-virtual-link-gc-value,Help=comma separated timebased values - represent total virtual link bandwidth gc",
              "Type=string",
              "Command=total-virtual-link-gc-default-value,Help=comma separated timebased values - represent default total virtual link bandwidth gc",
              "Type=string",
              "Command=gc-names,Help=gc names in quotes - each name separated by space",
              "Type=string",
              "Command=gc-values,Help=comma separated timebased values in quotes - each set of gc values separated with space",
              "Type=string",
              "Command=gc-default-values,Help=comma separated timebased values in quotes - each set of gc values separated with space. ",
              "Type=string"
           }, 15, 2,
           new AppCfgCliCommand() {
                      public void executeWhenAppIsReady(MBeanServer s,
                              String[] t, CliSessionInfo i,
                              CliFeedbackWriter w) {
                         setTemplateVirtualLinkGcExArrayWithDefault(s, t, i, w);
                      }
           });

   public static final CliCommandInfo
   CLI_INFO_VL_SET_UP_DEFAULT_TEMPLATE_EX_GC_ARRAY_TOTAL_ONLY
      = new CliCommandInfo(
           new String[] {
              "Command=virtual-links",
              "Command=template-gc-array,Help=Configure the template virtual link gc array",
              "Command=direction,Help=virtual link direction - upstream or downstream",
              "Command=upstream,Help=upstream direction",
              "Command=total-virtual-link-gc-name,Help=total virtual link bandwidth name",
              "Type=string",
              "Command=total-virtual-link-gc-value,Help=comma separated timebased values - represent total virtual link bandwidth gc",
              "Type=string",
              "Command=total-virtual-link-gc-default-value,Help=comma separated timebased values - represent default total virtual link bandwidth gc",
              "Type=string",
              "Command=global-gc-indexes,Help=global GC indexes in quotes - each index separated by space",
              "Type=string"
           }, 15, 2,
           new AppCfgCliCommand() {
                      public void executeWhenAppIsReady(MBeanServer s,
                              String[] t, CliSessionInfo i,
                              CliFeedbackWriter w) {
                         setTemplateVirtualLinkGcExArrayTotalGCOnlyWithDefault(s, t, i, w);
                      }
           });

   public static final CliCommandInfo
   CLI_INFO_VL_SET_UP_DEFAULT_TEMPLATE_EX_GC_ARRAY_TOTAL_ONLY_NO_GLOBAL
      = new CliCommandInfo(
           new String[] {
              "Command=virtual-links",
              "Command=template-gc-array,Help=Configure the template virtual link gc array",
              "Command=direction,Help=virtual link direction - upstream or downstream",
              "Command=upstream,Help=upstream direction",
              "Command=total-virtual-link-gc-name,Help=total virtual link bandwidth name",
              "Type=string",
              "Command=total-virtual-link-gc-value,Help=comma separated timebased values - represent total virtual link bandwidth gc",
              "Type=string",
              "Command=total-virtual-link-gc-default-value,Help=comma separated timebased values - represent default total virtual link bandwidth gc",
              "Type=string"
           }, 15, 2,
           new AppCfgCliCommand() {
                      public void executeWhenAppIsReady(MBeanServer s,
                              String[] t, CliSessionInfo i,
                              CliFeedbackWriter w) {
                         setTemplateVirtualLinkGcExArrayTotalGCOnlyWithDefault(s, t, i, w);
                      }
           });

   public static final CliCommandInfo
   CLI_INFO_VL_SET_UP_TEMPLATE_EX_GC_ARRAY
      = new CliCommandInfo(
           new String[] {
              "Command=virtual-links",
              "Command=template-gc-array,Help=Configure the template virtual link gc array",
              "Command=direction,Help=virtual link direction - upstream or downstream",
              "Command=upstream,Help=upstream direction",
              "Command=total-virtual-link-gc-name,Help=total virtual link bandwidth name",
              "Type=string",
              "Command=total-virtual-link-gc-value,Help=comma separated timebased values - represent total virtual link bandwidth gc",
              "Type=string",
              "Command=gc-names,Help=gc names in quotes - each name separated by space",
              "Type=string",
              "Command=gc-values,Help=comma separated timebased values in quotes - each set of gc values separated with space",
              "Type=string",
              "Command=global-gc-indexes,Help=global GC indexes in quotes - each index separated by space",
              "Type=string"
           }, 15, 2,
           new AppCfgCliCommand() {
                      public void executeWhenAppIsReady(MBeanServer s,
                              String[] t, CliSessionInfo i,
                              CliFeedbackWriter w) {
                         // Upstream templates reuse the downstream handlers unchanged, since only
                         // tokens[3] carries the direction.
                         setTemplateVirtualLinkGcExArray(s, t, i, w);
                      }
           });

   public static final CliCommandInfo
   CLI_INFO_VL_SET_UP_TEMPLATE_EX_GC_ARRAY_NO_GLOBAL
      = new CliCommandInfo(
           new String[] {
              "Command=virtual-links",
              "Command=template-gc-array,Help=Configure the template virtual link gc array",
              "Command=direction,Help=virtual link direction - upstream or downstream",
              "Command=upstream,Help=upstream direction",
              "Command=total-virtual-link-gc-name,Help=total virtual link bandwidth name",
              "Type=string",
              "Command=total-virtual-link-gc-value,Help=comma separated timebased values - represent total virtual link bandwidth gc",
              "Type=string",
              "Command=gc-names,Help=gc names in quotes - each name separated by space",
              "Type=string",
              "Command=gc-values,Help=comma separated timebased values in quotes - each set of gc values separated with space",
              "Type=string"
           }, 15, 2,
           new AppCfgCliCommand() {
                      public void executeWhenAppIsReady(MBeanServer s,
                              String[] t, CliSessionInfo i,
                              CliFeedbackWriter w) {
                         setTemplateVirtualLinkGcExArray(s, t, i, w);
                      }
           });

   public static final CliCommandInfo
   CLI_INFO_VL_SET_UP_TEMPLATE_EX_GC_ARRAY_TOTAL_ONLY
      = new CliCommandInfo(
           new String[] {
              "Command=virtual-links",
              "Command=template-gc-array,Help=Configure the template virtual link gc array",
              "Command=direction,Help=virtual link direction - upstream or downstream",
              "Command=upstream,Help=upstream direction",
              "Command=total-virtual-link-gc-name,Help=total virtual link bandwidth name",
              "Type=string",
              "Command=total-virtual-link-gc-value,Help=comma separated timebased values - represent total virtual link bandwidth gc",
              "Type=string",
              "Command=global-gc-indexes,Help=global GC indexes in quotes - each index separated by space",
              "Type=string"
           }, 15, 2,
           new AppCfgCliCommand() {
                      public void executeWhenAppIsReady(MBeanServer s,
                              String[] t, CliSessionInfo i,
                              CliFeedbackWriter w) {
                         setTemplateVirtualLinkGcExArrayTotalGCOnly(s, t, i, w);
                      }
           });

   public static final CliCommandInfo
   CLI_INFO_VL_SET_UP_TEMPLATE_EX_GC_ARRAY_TOTAL_ONLY_NO_GLOBAL
      = new CliCommandInfo(
           new String[] {
              "Command=virtual-links",
              "Command=template-gc-array,Help=Configure the template virtual link gc array",
              "Command=direction,Help=virtual link direction - upstream or downstream",
              "Command=upstream,Help=upstream direction",
              "Command=total-virtual-link-gc-name,Help=total virtual link bandwidth name",
              "Type=string",
              "Command=total-virtual-link-gc-value,Help=comma separated timebased values - represent total virtual link bandwidth gc",
              "Type=string"
           }, 15, 2,
           new AppCfgCliCommand() {
                      public void executeWhenAppIsReady(MBeanServer s,
                              String[] t, CliSessionInfo i,
                              CliFeedbackWriter w) {
                         setTemplateVirtualLinkGcExArrayTotalGCOnly(s, t, i, w);
                      }
           });

   public static final CliCommandInfo
   CLI_INFO_VL_SET_UPSTREAM_TEMPLATE_GC_ARRAY
      = new CliCommandInfo(
           new String[] {
              "Command=virtual-links",
              "Command=template-gc-array,Help=Configure the template virtual link gc array",
              "Command=direction,Help=virtual link direction - upstream or downstream",
              "Command=upstream,Help=upstream direction",
              "Command=values,Help=comma separated timebased values in quotes - each set of gc values separated with space. The first one represents total virtual link bandwidth. All the other represent application gcs.",
              "Type=string"
           }, 15, 2,
           new AppCfgCliCommand() {
                      public void executeWhenAppIsReady(MBeanServer s,
                              String[] t, CliSessionInfo i,
                              CliFeedbackWriter w) {
                         setTemplateVirtualLinkGcArray(s, t, i, w);
                      }
           });

   public static final CliCommandInfo
   CLI_INFO_VL_SET_UPSTREAM_VL_ARRAY
      = new CliCommandInfo(
          new String[] {
              "Command=virtual-links", "Command=array,Help=Configure the virtual links array",
              "Command=direction,Help=virtual link direction - upstream or downstream",
              "Command=upstream,Help=upstream direction",
              "Command=values,Help=virtual link values in quotes separated by space",
              "Type=string"
           }, 15, 2,
          new AppCfgCliCommand() {
                     public void executeWhenAppIsReady(MBeanServer s,
                             String[] t, CliSessionInfo i,
                             CliFeedbackWriter w) {
                        setVirtualLinkArray(s, t, i, w);
                     }
           });


/* ------------------------------------------------------------
 *
 *  command info for virtual links
 *
 * ------------------------------------------------------------ */
   public static final CliCommandInfo
      CLI_INFO_VL_ADD_CHANNEL_DOWNSTREAM
         = new CliCommandInfo(
              new String[] {
                 "Command=virtual-links", "Command=channel", "Command=index,Help=Configure the parameters of the virtual link channel",
                 "Type=decimal,Help=virtual link channel index",
                 "Command=name,Help=Configure the name of the virtual link channel",
                 "Type=string,Help=virtual link name channel",
                 "Command=parent-virtual-link,Help=parent virtual link", "Command=index,Help=Configure the parameters of the parent virtual link",
                 "Type=decimal,Help=parent virtual link index",
                 "Command=direction,Help=virtual link direction - upstream or downstream",
                 "Command=downstream,Help=downstream direction"
         }, 15, 2,
         new AppCfgCliCommand() {
                    public void executeWhenAppIsReady(MBeanServer s,
                            String[] t, CliSessionInfo i,
                            CliFeedbackWriter w) {
                       // Words run virtual-links channel index N name S parent-virtual-link index
                       // P direction D, so the handler reads the channel index at tokens[3], the
                       // name at tokens[5], the parent link at tokens[8] and the direction at
                       // tokens[10].
                       addVlChannel(s, t, i, w);
                    }
         });

   public static final CliCommandInfo
       CLI_INFO_VL_ADD_CHANNEL_UPSTREAM
          = new CliCommandInfo(
               new String[] {
                  "Command=virtual-links", "Command=channel", "Command=index,Help=Configure the parameters of the virtual link channel",
                  "Type=decimal,Help=virtual link channel index",
                  "Command=name,Help=Configure the name of the virtual link channel",
                  "Type=string,Help=virtual link name channel",
                  "Command=parent-virtual-link,Help=parent virtual link", "Command=index,Help=Configure the parameters of the parent virtual link",
                  "Type=decimal,Help=parent virtual link index",
                  "Command=direction,Help=virtual link direction - upstream or downstream",
                  "Command=upstream,Help=upstream direction"
          }, 15, 2,
          new AppCfgCliCommand() {
                     public void executeWhenAppIsReady(MBeanServer s,
                             String[] t, CliSessionInfo i,
                             CliFeedbackWriter w) {
                        addVlChannel(s, t, i, w);
                     }
            });

   /**
    * Adds a link by index only: tokens[2] is the index and tokens[4] the direction, and the
    * handler also creates a channel with the same index and a generated name under it.
    */
   public static final CliCommandInfo
      CLI_INFO_VL_ADD_DOWNSTREAM
         = new CliCommandInfo(
            new String[] {
               "Command=virtual-links", "Command=index,Help=Configure the parameters of the virtual link",
               "Type=decimal,Help=virtual link index",
               "Command=direction,Help=virtual link direction - upstream or downstream",
               "Command=downstream,Help=downstream direction"
         }, 10, 2,
        new AppCfgCliCommand() {
                   public void executeWhenAppIsReady(MBeanServer s,
                           String[] t, CliSessionInfo i,
                           CliFeedbackWriter w) {
                      addVl(s, t, i, w);
                   }
        });

   public static final CliCommandInfo
      CLI_INFO_VL_ADD_EX_DOWNSTREAM
         = new CliCommandInfo(
               new String[] {
                  "Command=virtual-links", "Command=index,Help=Configure the parameters of the virtual link",
                  "Type=decimal,Help=virtual link index",
                  "Command=name,Help=Configure the name of the virtual link",
                  "Type=string,Help=virtual link name",
                  "Command=direction,Help=virtual link direction - upstream or downstream",
                  "Command=downstream,Help=downstream direction"
         }, 10, 2,
         new AppCfgCliCommand() {
                    public void executeWhenAppIsReady(MBeanServer s,
                            String[] t, CliSessionInfo i,
                            CliFeedbackWriter w) {
                       // Named variant: tokens[4] holds the link name and tokens[6] the direction;
                       // unlike addVl it creates no channel, so channels come from the channel
                       // command.
                       addVlEx(s, t, i, w);
                    }
            });

  public static final CliCommandInfo
     CLI_INFO_VL_ADD_EX_UPSTREAM
        = new CliCommandInfo(
              new String[] {
                 "Command=virtual-links", "Command=index,Help=Configure the index of the virtual link",
                 "Type=decimal,Help=virtual link index",
                 "Command=name,Help=Configure the name of the virtual link",
                 "Type=string,Help=virtual link name",
                 "Command=direction,Help=virtual link direction - upstream or downstream",
                 "Command=upstream,Help=upstream direction"
              }, 10, 2,
              new AppCfgCliCommand() {
                         public void executeWhenAppIsReady(MBeanServer s,
                                 String[] t, CliSessionInfo i,
                                 CliFeedbackWriter w) {
                            addVlEx(s, t, i, w);
                         }
              });

   public static final CliCommandInfo
      CLI_INFO_VL_ADD_UPSTREAM
         = new CliCommandInfo(
           new String[] {
              "Command=virtual-links", "Command=index,Help=Configure the index of the virtual link",
              "Type=decimal,Help=virtual link index",
              "Command=direction,Help=virtual link direction - upstream or downstream",
              "Command=upstream,Help=upstream direction"
         }, 10, 2,
        new AppCfgCliCommand() {
                   public void executeWhenAppIsReady(MBeanServer s,
                           String[] t, CliSessionInfo i,
                           CliFeedbackWriter w) {
                      addVl(s, t, i, w);
                   }
        });

  public static final CliCommandInfo
     CLI_INFO_VL_CHANNEL_REMOVE_ALL_DOWNSTREAM
        = new CliCommandInfo(
              new String[] {
                 "Command=no", "Command=virtual-links,Help=Remove virtual link",
                 "Command=channel", "Command=all,Help=remove all virtual links channels",
                 "Command=direction,Help=virtual link direction - upstream or downstream",
                 "Command=downstream,Help=downstream direction"
        }, 15, 2,
        new AppCfgCliCommand() {
                   public void executeWhenAppIsReady(MBeanServer s,
                           String[] t, CliSessionInfo i,
                           CliFeedbackWriter w) {
                      // With channel and all ahead of it, the direction word is at tokens[5]; only
                      // channels are removed and the links stay.
                      deleteAllVlChannels(s, t, i, w);
                   }
        });

   public static final CliCommandInfo
   CLI_INFO_VL_CHANNEL_REMOVE_ALL_UPSTREAM
      = new CliCommandInfo(
      new String[] {
         "Command=no", "Command=virtual-links,Help=Remove virtual link",
         "Command=channel", "Command=all,Help=remove all virtual links channels",
         "Command=direction,Help=virtual link direction - upstream or downstream",
         "Command=upstream,Help=upstream direction"
      }, 15, 2,
      new AppCfgCliCommand() {
                 public void executeWhenAppIsReady(MBeanServer s,
                         String[] t, CliSessionInfo i,
                         CliFeedbackWriter w) {
                    deleteAllVlChannels(s, t, i, w);
                 }
      });

   public static final CliCommandInfo
   CLI_INFO_VL_CHANNEL_REMOVE_DOWNSTREAM
      = new CliCommandInfo(
             new String[] {
                 "Command=no", "Command=virtual-links,Help=Remove virtual link",
                 "Command=channel", "Command=index,Help=Configure the parameters of the virtual link channel",
                 "Type=decimal,Help=virtual link channel index",
                 "Command=direction,Help=virtual link direction - upstream or downstream",
                 "Command=downstream,Help=downstream direction"
       }, 15, 2,
            new AppCfgCliCommand() {
                       public void executeWhenAppIsReady(MBeanServer s,
                               String[] t, CliSessionInfo i,
                               CliFeedbackWriter w) {
                          // Words run no virtual-links channel index N direction D, so the channel
                          // index is tokens[4] and the direction tokens[6].
                          deleteVlChannel(s, t, i, w);
                       }
            });

   public static final CliCommandInfo
      CLI_INFO_VL_CHANNEL_REMOVE_UPSTREAM
         = new CliCommandInfo(
                 new String[] {
                     "Command=no", "Command=virtual-links,Help=Remove virtual link",
                     "Command=channel", "Command=index,Help=Configure the parameters of the virtual link channel",
                     "Type=decimal,Help=virtual link channel index",
                     "Command=direction,Help=virtual link direction - upstream or downstream",
                     "Command=upstream,Help=upstream direction"
           }, 15, 2,
                new AppCfgCliCommand() {
                           public void executeWhenAppIsReady(MBeanServer s,
                                   String[] t, CliSessionInfo i,
                                   CliFeedbackWriter w) {
                              deleteVlChannel(s, t, i, w);
                           }
                });

   public static final CliCommandInfo
      CLI_INFO_VL_CHANNEL_RESET_DOWNSTREAM_GC
         = new CliCommandInfo(
            new String[] {
                 "Command=virtual-links", "Command=channel", "Command=index,Help=Configure the parameters of the virtual link channel",
                 "Type=decimal,Help=virtual link index", "Command=direction,Help=virtual link direction - upstream or downstream",
                 "Command=downstream,Help=downstream direction", "Command=reset-PIR-CIR-AL,Help=reset PIR CIR and AL values to the configured template Virtual Link's values"
            }, 15, 2,
            new AppCfgCliCommand() {
                       public void executeWhenAppIsReady(MBeanServer s,
                               String[] t, CliSessionInfo i,
                               CliFeedbackWriter w) {
                          // Channel reset reads the channel index from tokens[3] and the direction
                          // from tokens[5]; the manager restores the channel's GC values.
                          resetChannelPirCirAl(s, t, i, w);
                       }
            });

   public static final CliCommandInfo
   CLI_INFO_VL_CHANNEL_RESET_UPSTREAM_GC
      = new CliCommandInfo(
             new String[] {
                  "Command=virtual-links", "Command=channel", "Command=index,Help=Configure the parameters of the virtual link channel",
                  "Type=decimal,Help=virtual link index", "Command=direction,Help=virtual link direction - upstream or downstream",
                  "Command=upstream,Help=upstream direction", "Command=reset-PIR-CIR-AL,Help=reset PIR CIR and AL values to the configured template Virtual Link's values"
             }, 15, 2,
             new AppCfgCliCommand() {
                        public void executeWhenAppIsReady(MBeanServer s,
                                String[] t, CliSessionInfo i,
                                CliFeedbackWriter w) {
                           resetChannelPirCirAl(s, t, i, w);
                        }
             });

   public static final CliCommandInfo
      CLI_INFO_VL_CHANNEL_SET_PIR_CIR_AL_DOWNSTREAM_GC
         = new CliCommandInfo(
           new String[] {
                "Command=virtual-links", "Command=channel", "Command=index,Help=Configure the parameters of the virtual link channel",
                "Type=decimal,Help=virtual link channel index", "Command=direction,Help=virtual link direction - upstream or downstream",
                "Command=downstream,Help=downstream direction", "Command=set-PIR,Help=set the PIR values",
                "Command=value", "Type=string,Help=default PIR value or time frame values in quotes separated by space",
                "Command=set-CIR,Help=set the CIR values",
                "Command=value", "Type=decimal,Help=CIR value",
                "Command=set-AL,Help=set the AL values", "Command=value",
                "Type=decimal,Help=AL value"
           }, 15, 2,
           new AppCfgCliCommand() {
                      public void executeWhenAppIsReady(MBeanServer s,
                              String[] t, CliSessionInfo i,
                              CliFeedbackWriter w) {
                         // Channel layout: virtual-links channel index N direction D set-PIR value
                         // V set-CIR value C set-AL value A, read at tokens[3], [5], [8], [11] and
                         // [14].
                         setChannelPirCirAl(s, t, i, w);
                      }
         });

   public static final CliCommandInfo
   CLI_INFO_VL_CHANNEL_SET_PIR_CIR_AL_UPSTREAM_GC
   = new CliCommandInfo(
        new String[] {
           "Command=virtual-links", "Command=channel", "Command=index,Help=Configure the parameters of the virtual link channel",
           "Type=decimal,Help=virtual link channelindex", "Command=direction,Help=virtual link direction - upstream or downstream",
           "Command=upstream,Help=upstream direction", "Command=set-PIR,Help=set the PIR values",
           "Command=value", "Type=string,Help=default PIR value or time frame values in quotes separated by space",
           "Command=set-CIR,Help=set the CIR values",
           "Command=value", "Type=decimal,Help=CIR value",
           "Command=set-AL,Help=set the AL values", "Command=value",
           "Type=decimal,Help=AL value"
      }, 15, 2,
      new AppCfgCliCommand() {
                 public void executeWhenAppIsReady(MBeanServer s,
                         String[] t, CliSessionInfo i,
                         CliFeedbackWriter w) {
                    setChannelPirCirAl(s, t, i, w);
                 }
             });

   public static final CliCommandInfo
      CLI_INFO_VL_DISABLE
         = new CliCommandInfo(
                new String[] {
                   "Command=no", "Command=virtual-links,Help=Disable virtual links mode"
            }, 15, 2,
              new AppCfgCliCommand() {
                         public void executeWhenAppIsReady(MBeanServer s,
                                 String[] t, CliSessionInfo i,
                                 CliFeedbackWriter w) {
                            // Ignores the tokens and clears the manager's enabled flag; configured
                            // links and templates are left in place.
                            enableVirtualLinksMode(false);
                         }
              });

   public static final CliCommandInfo
      CLI_INFO_VL_ENABLE
            = new CliCommandInfo(
            new String[] {
                "Command=virtual-links,Help=Enable virtual links mode"
          }, 15, 2,
            new AppCfgCliCommand() {
                       public void executeWhenAppIsReady(MBeanServer s,
                               String[] t, CliSessionInfo i,
                               CliFeedbackWriter w) {
                          // Turns the manager's enabled flag on; show output checks this flag and
                          // prints no link data while it is off.
                          enableVirtualLinksMode(true);
                       }
            });

   public static final CliCommandInfo
      CLI_INFO_VL_REMOVE_ALL_DOWNSTREAM
         = new CliCommandInfo(
            new String[] {
                 "Command=no", "Command=virtual-links,Help=Remove virtual link",
                 "Command=all,Help=remove all virtual links", "Command=direction,Help=virtual link direction - upstream or downstream",
                 "Command=downstream,Help=downstream direction"
           }, 10, 2,
           new AppCfgCliCommand() {
                      public void executeWhenAppIsReady(MBeanServer s,
                              String[] t, CliSessionInfo i,
                              CliFeedbackWriter w) {
                         // Direction word at tokens[4]; the handler removes every channel of that
                         // direction before removing the links.
                         deleteAllVl(s, t, i, w);
                      }
           });

   public static final CliCommandInfo
   CLI_INFO_VL_REMOVE_ALL_UPSTREAM
      = new CliCommandInfo(
            new String[] {
                "Command=no", "Command=virtual-links,Help=Remove virtual link",
                "Command=all,Help=remove all virtual links", "Command=direction,Help=virtual link direction - upstream or downstream",
                "Command=upstream,Help=upstream direction"
            }, 10, 2,
            new AppCfgCliCommand() {
                       public void executeWhenAppIsReady(MBeanServer s,
                               String[] t, CliSessionInfo i,
                               CliFeedbackWriter w) {
                          deleteAllVl(s, t, i, w);
                       }
            });

   public static final CliCommandInfo
      CLI_INFO_VL_REMOVE_DOWNSTREAM
         = new CliCommandInfo(
              new String[] {
                  "Command=no", "Command=virtual-links,Help=Remove virtual link",
                  "Command=index,Help=Configure the parameters of the virtual link",
                  "Type=decimal,Help=virtual link index", "Command=direction,Help=virtual link direction - upstream or downstream",
                  "Command=downstream,Help=downstream direction"
            }, 10, 2,
            new AppCfgCliCommand() {
                       public void executeWhenAppIsReady(MBeanServer s,
                               String[] t, CliSessionInfo i,
                               CliFeedbackWriter w) {
                          // no virtual-links index N direction D puts the index at tokens[3] and
                          // the direction at tokens[5]; the link's channels are deleted first.
                          deleteVl(s, t, i, w);
                       }
            });

   public static final CliCommandInfo
   CLI_INFO_VL_REMOVE_UPSTREAM
      = new CliCommandInfo(
              new String[] {
                   "Command=no", "Command=virtual-links,Help=Remove virtual link",
                   "Command=index,Help=Configure the parameters of the virtual link",
                   "Type=decimal,Help=virtual link index", "Command=direction,Help=virtual link direction - upstream or downstream",
                   "Command=upstream,Help=upstream direction"
             }, 10, 2,
             new AppCfgCliCommand() {
                        public void executeWhenAppIsReady(MBeanServer s,
                                String[] t, CliSessionInfo i,
                                CliFeedbackWriter w) {
                           deleteVl(s, t, i, w);
                        }
             });

   public static final CliCommandInfo
      CLI_INFO_VL_RESET_DOWNSTREAM_GC
         = new CliCommandInfo(
              new String[] {
                   "Command=virtual-links", "Command=index,Help=Configure the parameters of the virtual link",
                   "Type=decimal,Help=virtual link index", "Command=direction,Help=virtual link direction - upstream or downstream",
                   "Command=downstream,Help=downstream direction", "Command=gc,Help=Configure the parameters of an Aggregated Global Controller",
                   "Type=decimal,Help=Aggregated Global Controller index", "Command=reset-PIR,Help=reset PIR values to the configured template Virtual Link's values"
           }, 10, 2,
              new AppCfgCliCommand() {
                         public void executeWhenAppIsReady(MBeanServer s,
                                 String[] t, CliSessionInfo i,
                                 CliFeedbackWriter w) {
                            // Dispatches to resetPirCirAl, the handler also bound to
                            // reset-PIR-CIR-AL, with link index at tokens[2], direction at
                            // tokens[4] and GC offset at tokens[6].
                            resetPirCirAl(s, t, i, w);
                         }
              });

   public static final CliCommandInfo
      CLI_INFO_VL_RESET_PIR_CIR_AL_DOWNSTREAM_GC
         = new CliCommandInfo(
         new String[] {
                "Command=virtual-links", "Command=index,Help=Configure the parameters of the virtual link",
                "Type=decimal,Help=virtual link index", "Command=direction,Help=virtual link direction - upstream or downstream",
                "Command=downstream,Help=downstream direction", "Command=gc,Help=Configure the parameters of an Aggregated Global Controller",
                "Type=decimal,Help=Aggregated Global Controller index", "Command=reset-PIR-CIR-AL,Help=reset PIR CIR and AL values to the configured template Virtual Link's values"
           }, 15, 2,
           new AppCfgCliCommand() {
                      public void executeWhenAppIsReady(MBeanServer s,
                              String[] t, CliSessionInfo i,
                              CliFeedbackWriter w) {
                         resetPirCirAl(s, t, i, w);
                      }
           });

   public static final CliCommandInfo
   CLI_INFO_VL_RESET_PIR_CIR_AL_UPSTREAM_GC
      = new CliCommandInfo(
              new String[] {
                   "Command=virtual-links", "Command=index,Help=Configure the parameters of the virtual link",
                   "Type=decimal,Help=virtual link index", "Command=direction,Help=virtual link direction - upstream or downstream",
                   "Command=upstream,Help=upstream direction", "Command=gc,Help=Configure the parameters of an Aggregated Global Controller",
                   "Type=decimal,Help=Aggregated Global Controller index", "Command=reset-PIR-CIR-AL,Help=reset PIR CIR and AL values to the configured template Virtual Link's values"
               }, 15, 2,
            new AppCfgCliCommand() {
                       public void executeWhenAppIsReady(MBeanServer s,
                               String[] t, CliSessionInfo i,
                               CliFeedbackWriter w) {
                          resetPirCirAl(s, t, i, w);
                       }
            });

   public static final CliCommandInfo
      CLI_INFO_VL_RESET_UPSTREAM_GC
         = new CliCommandInfo(
            new String[] {
                  "Command=virtual-links", "Command=index,Help=Configure the parameters of the virtual link",
                  "Type=decimal,Help=virtual link index", "Command=direction,Help=virtual link direction - upstream or downstream",
                  "Command=upstream,Help=upstream direction", "Command=gc,Help=Configure the parameters of an Aggregated Global Controller",
                  "Type=decimal,Help=Aggregated Global Controller index", "Command=reset-PIR,Help=reset PIR values to the configured template Virtual Link's values"
            }, 10, 2,
             new AppCfgCliCommand() {
                       public void executeWhenAppIsReady(MBeanServer s,
                               String[] t, CliSessionInfo i,
                               CliFeedbackWriter w) {
                          resetPirCirAl(s, t, i, w);
                       }
             });

   public static final CliCommandInfo
      CLI_INFO_VL_SHOW_ALL
         = new CliCommandInfo(
                new String[] {
                     "Command=show", "Command=interface", "Command=LineCard",
                     "Type=decimal", "Command=virtual-links,Help=Show Virtual Links",
                     "Command=all,Help=Show Virtual Links configuration and status"
               }, 5, 0,
                new AppCfgCliCommand() {
                           public void executeWhenAppIsReady(MBeanServer s,
                                   String[] t, CliSessionInfo i,
                                   CliFeedbackWriter w) {
                              // Shows the enabled state plus index and name of every valid link
                              // per direction; no AGC values are read.
                              showAllVirtualLinks(s, t, i, w);
                           }
                });

   public static final CliCommandInfo
      CLI_INFO_VL_SHOW_CHANGED
         = new CliCommandInfo(
                new String[] {
                   "Command=show", "Command=interface", "Command=LineCard",
                   "Type=decimal", "Command=virtual-links,Help=Show Virtual Links",
                   "HiddenCommand=changed,Help=Show Virtual Links that have a configuration which differs from the template Virtual Links"
                 }, 5, 0,
            new AppCfgCliCommand() {
                       public void executeWhenAppIsReady(MBeanServer s,
                               String[] t, CliSessionInfo i,
                               CliFeedbackWriter w) {
                          // Hidden alias of different-from-template; both bind to
                          // showDifferFromTemplateVirtualLinks.
                          showDifferFromTemplateVirtualLinks(s, t, i, w);
                       }
            });

   public static final CliCommandInfo
      CLI_INFO_VL_SHOW_DIFFERENT_FROM_TEMPLATE
         = new CliCommandInfo(
               new String[] {
                  "Command=show", "Command=interface", "Command=LineCard",
                  "Type=decimal", "Command=virtual-links,Help=Show Virtual Links",
                  "Command=different-from-template,Help=Show Virtual Links that have a configuration which differs from the template Virtual Links"
                }, 5, 0,
                  new AppCfgCliCommand() {
                             public void executeWhenAppIsReady(MBeanServer s,
                                     String[] t, CliSessionInfo i,
                                     CliFeedbackWriter w) {
                                // Lists only links whose offset-0 AGC PIR differs from the
                                // template's offset-0 value, the test made inside
                                // printVirtualLinkInfoOnly.
                                showDifferFromTemplateVirtualLinks(s, t, i, w);
                             }
                  });

   public static final CliCommandInfo
      CLI_INFO_VL_SHOW_DOWNSTREAM_TEMPLATE
         = new CliCommandInfo(
                new String[] {
                   "Command=show", "Command=interface", "Command=LineCard",
                   "Type=decimal", "Command=virtual-links,Help=Show Virtual Links",
                   "Command=template,Help=Show Virtual Links template", "Command=direction,Help=virtual link direction - upstream or downstream",
                   "Command=downstream,Help=downstream direction"
                 }, 5, 0,
                new AppCfgCliCommand() {
                           public void executeWhenAppIsReady(MBeanServer s,
                                   String[] t, CliSessionInfo i,
                                   CliFeedbackWriter w) {
                              // Direction word at tokens[7], after template and direction.
                              showTemplateVirtualLinksByDirection(s, t, i, w);
                           }
                });

   public static final CliCommandInfo
      CLI_INFO_VL_SHOW_MAPPING_DEBUG
         = new CliCommandInfo(
                new String[] {
                   "Command=show", "Command=interface", "Command=LineCard",
                   "Type=decimal", "Command=virtual-links,Help=Show Virtual Links",
                   "HiddenCommand=mapping,Help=Write virtual links mapping to log file"
                 }, 5, 0,
            new AppCfgCliCommand() {
                       public void executeWhenAppIsReady(MBeanServer s,
                               String[] t, CliSessionInfo i,
                               CliFeedbackWriter w) {
                          // Writes each direction's VirtualLinkInfoArray to the log at info level;
                          // the CLI shows only start and end notices.
                          showVirtualLinksMappingDebug(s, t, i, w);
                       }
            });

   public static final CliCommandInfo
      CLI_INFO_VL_SHOW_STATUS_DEBUG
         = new CliCommandInfo(
                new String[] {
                   "Command=show", "Command=interface", "Command=LineCard",
                   "Type=decimal", "Command=virtual-links,Help=Show Virtual Links",
                   "HiddenCommand=status,Help=enable or disable"
                 }, 5, 0,
            new AppCfgCliCommand() {
                       public void executeWhenAppIsReady(MBeanServer s,
                               String[] t, CliSessionInfo i,
                               CliFeedbackWriter w) {
                          // Prints only the enabled or disabled state.
                          showVirtualLinksStatusDebug(s, t, i, w);
                       }
            });

   public static final CliCommandInfo
      CLI_INFO_VL_SHOW_TEMPLATE
         = new CliCommandInfo(
                new String[] {
                   "Command=show", "Command=interface", "Command=LineCard",
                   "Type=decimal", "Command=virtual-links,Help=Show Virtual Links",
                   "Command=template,Help=Show Virtual Links template"
                 }, 5, 0,
            new AppCfgCliCommand() {
                       public void executeWhenAppIsReady(MBeanServer s,
                               String[] t, CliSessionInfo i,
                               CliFeedbackWriter w) {
                          // Prints both directions' templates, and no template output at all while
                          // links are disabled.
                          showTemplateVirtualLinks(s, t, i, w);
                       }
            });

   public static final CliCommandInfo
      CLI_INFO_VL_SHOW_UPSTREAM_TEMPLATE
         = new CliCommandInfo(
                new String[] {
                   "Command=show", "Command=interface", "Command=LineCard",
                   "Type=decimal", "Command=virtual-links,Help=Show Virtual Links",
                   "Command=template,Help=Show Virtual Links template",
                   "Command=direction,Help=virtual link direction - upstream or downstream",
                   "Command=upstream,Help=upstream direction"
                 }, 5, 0,
                new AppCfgCliCommand() {
                           public void executeWhenAppIsReady(MBeanServer s,
                                   String[] t, CliSessionInfo i,
                                   CliFeedbackWriter w) {
                              showTemplateVirtualLinksByDirection(s, t, i, w);
                           }
                });


   /**
    * Returns the eagerly created singleton; static helpers use it to reach the manager set by
    * init.
    */
   public static VirtualLinksCli getInstance()
   {
      return instance;
   }

   /**
    * Prints the enabled state and, when enabled, the links of direction 0 then direction 1 that
    * differ from the template. A WrapperException from either direction stops the listing, logs
    * the cause and writes one error line, so output already written for direction 0 remains above
    * it.
    */
   public static void printDifferFromTemplateStatus(Api api, PrintWriter out)
   {
      out.println("Virtual Link " + getEnabledText());
      if (isVlinkEnabled()) {
         try {
            printDifferFromTemplateDirectionalVirtualLinks(api, out, 0);
            printDifferFromTemplateDirectionalVirtualLinks(api, out, 1);
         }
         catch (WrapperException e) {
            logcat.error("Failed to get virtual links data", e);
            out.println("error in reading virtual links data - please see error log");
         }
      }
   }

   public static void printStatus(MBeanServer beanServer, PrintWriter out)
   {
      // Entry point for callers holding only an MBeanServer; wraps it in a
      // ProxyHandlerApiDispatcher and delegates to the private overload.
      printStatus(new ProxyHandlerApiDispatcher(beanServer), out);
   }

   /**
    * Prints the enabled header and, only when enabled, a direction heading followed by one link's
    * details with the template filter turned off.
    */
   public static void printVirtualLinkInfo(Api api, PrintWriter out, VirtualLinkInfo vlInfo, int direction,
         boolean counter) throws WrapperException {
      out.println("Virtual Link " + getEnabledText());
      if (isVlinkEnabled()) {
         out.println(SeCardsApi.getDirectionAsString(direction)
               + " Virtual-Link:");
         printVirtualLinkInfoOnly(api, out, vlInfo, direction, counter, false);
      }
   }

   /**
    * Prints one link: a header line, one line per channel with that channel's AGC values, and one
    * line per application GC offset. With differFromTemplate true, the link is skipped when its
    * offset-0 AGC PIR equals the template's offset-0 kbps value.
    */
   public static void printVirtualLinkInfoOnly(Api api, PrintWriter out, VirtualLinkInfo vlInfo, int direction,
         boolean counter, boolean differFromTemplate) throws WrapperException {
      AgcInfo tmpAgcInfo = null;
      // Channel indexes and their AGC indexes come as parallel arrays; position idx in one matches
      // position idx in the other in the channel loop below, so both must have the same length.
      int[] channelIndex = vlInfo.getChannelIndexs();
      int[] channelAgcIndex = vlInfo.getChannelAgcIndexes();
      // Maps each template GC offset to an AGC index; offset 0 is tested below, and offsets from 1
      // up are printed as application entries.
      int[] agcIndexBasedOffset = vlInfo.getOffset2AgcIndexes();
      boolean dynamicExist = false;
      // A link with no channels prints an empty notice and returns before any AGC query.
      if (channelIndex.length == 0) {
         out.println("Virtual-Link index=" + vlInfo.getVLIndex() + ", name="
               + vlInfo.getVLName() + " is empty. Channel wasn't defined");
         return;
      }
      // An empty offset map takes the else branch at the end, printing a failure notice for the
      // link.
      if (agcIndexBasedOffset.length > 0) {
         // -1 at offset 0 means no dynamic AGC is assigned to the virtual link
         if (agcIndexBasedOffset[0] != -1) {
            // The dynamic AGC is read with the dynamic-limiter call, and its values are printed on
            // the link header line rather than on a channel line.
            tmpAgcInfo = SeCardsApi.getAggeregateDynamicLimiterBandwidthCfg(api, direction, agcIndexBasedOffset[0],
                  counter);
            dynamicExist = true;
            logcat.info("*---*\n" + tmpAgcInfo.toString(counter));
         }
         else {
            // Without a dynamic AGC, the first channel's AGC is the one read for the offset-0
            // comparison below; this relies on channelAgcIndex being as long as channelIndex,
            // which was checked to be non-empty.
            tmpAgcInfo = SeCardsApi.getAggeregateLimiterBandwidthCfgEx(api, direction, channelAgcIndex[0], counter);
            logcat.info("*---*\n" + tmpAgcInfo.toString(counter));
         }
         // Template value for offset 0, compared directly with the AGC PIR; for example a template
         // total of 10000 against an AGC PIR of 10000 makes the link count as unchanged.
         int defaultPir = getVlMgr().getKbpsValueBasedTemplate(direction, 0);
         // In differ-from-template mode a matching PIR returns before anything is printed, so
         // unchanged links vanish from that listing entirely, channels and applications included.
         if (differFromTemplate) {
            if (defaultPir == tmpAgcInfo.getPir()) {
               return;
            }
         }
         // A dynamic AGC is printed with its values on the header line; otherwise the header shows
         // index and name only, since the first channel's AGC appears again on its own channel
         // line below.
         if (dynamicExist) {
            out.println("- virtual index=" + vlInfo.getVLIndex() + tmpAgcInfo.toString(counter));
         }
         else {
            out.println("- virtual index=" + vlInfo.getVLIndex() + ", name="
                  + vlInfo.getVLName());
         }
         // Queries each channel's AGC again, including the first one already read above, and
         // labels it with the channel index at the same position.
         for (int idx = 0; idx < channelAgcIndex.length; idx++) {
            tmpAgcInfo = SeCardsApi.getAggeregateLimiterBandwidthCfgEx(api, direction, channelAgcIndex[idx], counter);
            out.println("  - channel index=" + channelIndex[idx] + tmpAgcInfo.toString(counter));
         }
         // Offset 0 was handled above, so this starts at 1 and prints only offsets the manager
         // marks as application GCs; other offsets are skipped without output.
         for (int offset = 1; offset < agcIndexBasedOffset.length; offset++) {
            if (getVlMgr().isAppGCOffset(direction, offset)) {
               tmpAgcInfo = SeCardsApi.getAggeregateLimiterBandwidthCfgEx(api, direction,
                     agcIndexBasedOffset[offset], counter);
               out.println("  - application index=" + offset + tmpAgcInfo.toString(counter));
            }
         }
      }
      else {
         out.println("Virtual-Link index=" + vlInfo.getVLIndex()
               + " is empty. Something went wrong");
      }
      return;
   }


   private static String getEnabledText()
   {
      // Reads the manager flag on every call, so header text follows enable and disable commands
      // at once.
      return (isVlinkEnabled() ? "enabled" : "disabled");
   }

   private static VirtualLinkInfoArray getVlDirInfo(int direction)
   {
      return getVlMgr().getDirectionVirtualLinkInfo(direction);
   }

   private static VirtualLinkInfo getVlInfo(int index, int direction)
   {
      // Looks a link up by index in the per-direction array; the direction is the int produced by
      // validateAndGetDirectionAsInt.
      return getVlDirInfo(direction).getVirtualLinkInfoByVLIdx(index);
   }

   private static VirtualLinksManager getVlMgr()
   {
      // Single path from static code to the manager; returns null until init has run.
      return getInstance().getVirtualLinksManager();
   }

   private static boolean isVirtualChannelExist(int index, int direction)
   {
      return getVlMgr().isVirtualChannelExist(direction, index);
   }

   private static boolean isVirtualLinkExist(int index, int direction)
   {
      return getVlMgr().isVirtualLinkExist(direction, index);
   }

   private static boolean isVlinkEnabled()
   {
      return getVlMgr().isVirtualLinksEnabled();
   }

   private static void logTokens(String[] tokens)
   {
      // Guarded so the Arrays.asList view and the string concatenation are built only when debug
      // logging is on.
      if (logcat.isDebugEnabled()) {
         logcat.debug("Token 1...:" + Arrays.asList(tokens));
      }
   }

   private static void printDifferFromTemplateDirectionalVirtualLinks(Api api, PrintWriter out, int direction)
         throws WrapperException
   {
      // Only links the manager reports as valid are listed.
      Integer[] vlIndexesObj = getVlMgr().getValidVirtualLinksIndices(direction);
      // Sorted ascending so links print by index; indexes {7, 2, 5} print as 2, 5, 7 whatever
      // order the manager returns them in.
      Arrays.sort(vlIndexesObj);
      VirtualLinkInfoArray vlInfoArray = getVlDirInfo(direction);
      if (vlIndexesObj.length > 0) {
         out.println(SeCardsApi.getDirectionAsString(direction)
               + " Virtual-Link:");
         for (int idx = 0; idx < vlIndexesObj.length; idx++) {
            VirtualLinkInfo vlInfo = vlInfoArray.getVirtualLinkInfoByVLIdx(vlIndexesObj[idx]);
            // counter=false and differFromTemplate=true, so links that still match the template
            // print nothing.
            printVirtualLinkInfoOnly(api, out, vlInfo, direction, false, true);
         }
      }
      else {
         // Printed when the manager reports no valid links for this direction.
         out.println(SeCardsApi.getDirectionAsString(direction)
               + " Virtual-Link was not defined");
      }
   }


   /**
    * Lists every valid link's index and name per direction; unlike the differ listing it makes no
    * AGC queries, so no WrapperException can arise.
    */
   private static void printStatus(Api api, PrintWriter out)
   {

      out.println("Virtual Link " + getEnabledText());
      if (isVlinkEnabled()) {
         printValidDirectionalVirtualLinks(out, 0);
         printValidDirectionalVirtualLinks(out, 1);
      }
   }

   /**
    * Both-direction template listing, printed only while links are enabled; a WrapperException
    * from direction 0 leaves direction 1 unprinted and propagates to the caller.
    */
   private static void printTemplateVirtualLinks(Api api, PrintWriter out) throws WrapperException
   {
      out.println("Virtual Link " + getEnabledText());
      if (isVlinkEnabled()) {
         printTemplateVirtualLinksByDirection(api, out, 0);
         printTemplateVirtualLinksByDirection(api, out, 1);
      }
   }

   /**
    * Single-direction variant used by the show template direction commands.
    */
   private static void printTemplateVirtualLinks(Api api, PrintWriter out, int direction) throws WrapperException
   {
      out.println("Virtual Link " + getEnabledText());
      if (isVlinkEnabled()) {
         printTemplateVirtualLinksByDirection(api, out, direction);
      }
   }

   /**
    * Prints the template for one direction: first any global GCs with values read through
    * SeCardsApi, then the total entry at offset 0 and each application offset. Template entries
    * print the manager's PIR strings with the fixed DEFAULT_CIR_VALUE and DEFAULT_AL_VALUE
    * constants rather than values read from an AGC.
    */
   private static void printTemplateVirtualLinksByDirection(Api api, PrintWriter out, int direction)
   throws WrapperException
   {
      ArrayList pirValues = getVlMgr().getDirectionGCTemplateValuesArray(direction );
      ArrayList gcNames = getVlMgr().getDirectionGCTemplateNames(direction);
      // AGC indexes of the default global GCs; an empty array means none were configured and their
      // section is omitted.
      int[] globalGCIdx = getVlMgr().getDefaultGlobalGcOffset2AgcIndex(direction);
      // An empty values list means no template was set for this direction; otherwise names and
      // values are read at the same offsets.
      if (pirValues.size() > 0) {
         if(globalGCIdx.length > 0 ) {
            out.println("Global Virtual link Global Controller, "
                  + SeCardsApi.getDirectionAsString(direction) + ":");
            for (int globalGcs = 0; globalGcs < globalGCIdx.length; globalGcs++) {
               // Each global GC's name, PIR, CIR and AL come through SeCardsApi, not from the
               // template lists.
               AgcInfo agcInfo = SeCardsApi.getAggeregateLimiterBandwidthCfgEx(api, direction, globalGCIdx[globalGcs], false);
               out.println("  - name = " + agcInfo.getName() + " - pir: " +  agcInfo.getPir() + " - cir: " + agcInfo.getCir() + " - al: " +  agcInfo.getAl());
            }
         }
         out.println("Virtual link Global Controller, "
               + SeCardsApi.getDirectionAsString(direction) + " Template hierarchic:");
         out.println("Total bandwidth limit in Virtual-Link: ");
         // Offset 0 holds the total link bandwidth entry, the layout the template set handlers
         // build.
         out.println("- name = " + gcNames.get(0) + " - pir: " + pirValues.get(0)
               + " - cir: " + VirtualLinksManager.DEFAULT_CIR_VALUE + " - al: " + VirtualLinksManager.DEFAULT_AL_VALUE);
         for (int gcOffset = 1; gcOffset < pirValues.size(); gcOffset++) {
            // Offsets the manager does not treat as application GCs are left out of the listing.
            if (getVlMgr().isAppGCOffset(direction, gcOffset)) {
               out.println("  - name = " + gcNames.get(gcOffset) + " - pir: " + pirValues.get(gcOffset)
                     + " - cir: " + VirtualLinksManager.DEFAULT_CIR_VALUE + " - al: " + VirtualLinksManager.DEFAULT_AL_VALUE );
            }
         }
      }
      else {
         out.println(SeCardsApi.getDirectionAsString(direction) + " template is empty");
      }
   }


   /**
    * Prints index and name of each valid link in ascending index order, or a not-defined line when
    * there are none.
    */
   private static void printValidDirectionalVirtualLinks(PrintWriter out, int direction)
   {
      Integer[] vlIndexesObj = getVlMgr().getValidVirtualLinksIndices(direction);
      Arrays.sort(vlIndexesObj);
      VirtualLinkInfoArray vlInfoArray = getVlDirInfo(direction);
      if (vlIndexesObj.length > 0) {
         out.println(SeCardsApi.getDirectionAsString(direction)
               + " Virtual-Link:");
         for (int i = 0; i < vlIndexesObj.length; i++) {
            VirtualLinkInfo vlInfo = vlInfoArray.getVirtualLinkInfoByVLIdx(vlIndexesObj[i]);
            out.println("index=" + vlInfo.getVLIndex() + ", name="+ vlInfo.getVLName());
         }
      }
      else {
         out.println(SeCardsApi.getDirectionAsString(direction)
               + " Virtual-Link was not defined");
      }
   }

   /**
    * Sends the whole per-direction VirtualLinkInfoArray to the log through its toString; nothing
    * is written to the PrintWriter argument.
    */
   private static void printVirtualLinksMappingByDirection2Log(PrintWriter out, int direction)
   {
      VirtualLinkInfoArray vlInfoArray = getVlDirInfo(direction);
      logcat.info("Start writing " + SeCardsApi.getDirectionAsString(direction)
            + " Virtual-Link");
      logcat.info(vlInfoArray.toString());
      logcat.info("End writing " + SeCardsApi.getDirectionAsString(direction)
            + " Virtual-Link");
   }

   /**
    * Writes notice lines to the CLI around the two log dumps; the mapping itself only goes to the
    * log.
    */
   private static void printVirtualLinksMappingDebug(Api api, PrintWriter out) {

      out.println("Virtual Link " + getEnabledText());
      out.println("Start writing Virtual link Mapping to the log file");
      printVirtualLinksMappingByDirection2Log(out, 0);
      printVirtualLinksMappingByDirection2Log(out, 1);
      out.println("End writing Virtual link Mapping to the log file");
   }

   private static void printVirtualLinkStatusDebug(Api api, PrintWriter out) {
      out.println("Virtual Link is " + getEnabledText());
   }

   /**
    * Resets one channel's GC values through the manager; no existence check is done first.
    */
   private static void resetChannelPirCirAl(int direction, int channelIdx) throws WrapperException
   {
      getVlMgr().resetVirtualLinkChannelGCValues(direction, channelIdx);
      logcat.debug("reset virtual channel index: " + channelIdx);
   }

   /**
    * Restores the template default time-based PIR values for one GC offset of a link. The default
    * string is taken from the template default list at the same offset, so an offset past its end
    * raises IndexOutOfBoundsException, which the caller reports as an index error.
    */
   private static void resetPir(int direction, int index, int offset, int cir, int al) throws WrapperException
   {
      VirtualLinkInfo vlInfo = getVlInfo(index, direction);
      String timeBasedValues = (String)getVlMgr().getDirectionGCTemplateDefaultValuesArray(direction).get(offset);
      // Offset 0 of a link without a dynamic AGC goes to the channel whose index equals the link
      // index, the channel that addVl creates alongside each link.
      if (offset == 0 && vlInfo.getDynamicAgcIndex() == -1) {
         getVlMgr().setVirtualLinkChannelGCValues(direction, index, timeBasedValues, cir, al);
         logcat.debug("dynamic AGC doesn't exist, therefore set virtual channel index: " + index);
      }
      else {
         getVlMgr().setVirtualLinkGCValues(direction, index, offset, timeBasedValues, cir, al);
         logcat.debug("set virtual link index, offset: " + index + ", " + offset);
      }
   }

   /**
    * Same offset-0 routing as setPirCirAl: without a dynamic AGC the reset targets the channel
    * numbered like the link; otherwise the manager resets that link offset.
    */
   private static void resetPirCirAl(int direction, int index, int offset) throws WrapperException
   {
      VirtualLinkInfo vlInfo = getVlInfo(index, direction);
      if (offset == 0 && vlInfo.getDynamicAgcIndex() == -1) {
         getVlMgr().resetVirtualLinkChannelGCValues(direction, index);
         logcat.debug("dynamic AGC doesn't exist, therefore reset virtual channel index: " + index);
      }
      else {
         getVlMgr().resetVirtualLinkGCValues(direction, index, offset);
         logcat.debug("reset virtual link index, offset: " + index + ", " + offset);
      }
   }

   /**
    * Applies PIR time-based values with CIR and AL to one GC offset of a link. For example, index
    * 4, offset 0 and a dynamic AGC index of -1 route to setVirtualLinkChannelGCValues for channel
    * 4; offset 2, or offset 0 with a dynamic AGC, goes to setVirtualLinkGCValues.
    */
   private static void setPirCirAl(int direction, int index, int offset, String timeBasedValues, int cir, int al)
   throws WrapperException
   {
      VirtualLinkInfo vlInfo = getVlInfo(index, direction);
      // The dynamic-AGC lookup is evaluated only when offset is 0, because && short-circuits.
      if (offset == 0 && vlInfo.getDynamicAgcIndex() == -1) {
         getVlMgr().setVirtualLinkChannelGCValues(direction, index, timeBasedValues, cir, al);
         logcat.debug("dynamic AGC doesn't exist, therefore set virtual channel index: " + index);
      }
      else {
         getVlMgr().setVirtualLinkGCValues(direction, index, offset, timeBasedValues, cir, al);
         logcat.debug("set virtual link index, offset: " + index + ", " + offset);
      }
   }


   private static void writeArgError(CliFeedbackWriter writer, Throwable e)
   {
      // Maps IllegalArgumentException to a user error carrying the Illegal argument prefix.
      writeUserError(writer, "Illegal argument: ", e);
   }

   private static void writeIndexRangeError(CliFeedbackWriter writer, Throwable e)
   {
      writeUserError(writer, "Index out of bounds: ", e);
   }

   private static void writeInternalErrorMsgPrefix(CliFeedbackWriter writer, String errMsgPrefix, Throwable e)
   {
      // Internal failures keep the throwable: the prefixed message and exception go to
      // writeException, unlike user errors, which only log the stack at debug level.
      writeInternalErrorText(writer, (errMsgPrefix + e.getMessage()), e);
   }

   private static void writeInternalErrorText(CliFeedbackWriter writer, String text, Throwable e)
   {
      writer.writeException(text, e);
   }

   private static void writeNumberFormatError(CliFeedbackWriter writer, Throwable e)
   {
      // For a parseInt failure the CLI shows Invalid number format: followed by the exception's
      // own message for the bad input.
      writeUserError(writer, "Invalid number format: ", e);
   }

   private static void writeStateError(CliFeedbackWriter writer, Throwable e)
   {
      writeUserError(writer, "Illegal state: ", e);
   }

   /**
    * Shared path for user mistakes: the stack goes to the debug log and only prefix plus message
    * reach the CLI as an error line; a null message prints as the text null.
    */
   private static void writeUserError(CliFeedbackWriter writer, String errMsgPrefix, Throwable e)
   {
      logcat.debug(e.getMessage(), e);
      writer.writeError(errMsgPrefix + e.getMessage());
   }


   /**
    * Adds a link by index with a generated name, then a channel that shares the link's index and
    * names the link as parent. An existing index yields an error line and no change.
    */
   protected static void addVl(MBeanServer mbeanServer, String[] tokens,
         CliSessionInfo sessionInfo, CliFeedbackWriter writer)
   {
      if (logcat.isDebugEnabled()) {
         logcat.debug("add VL - deprecated");
         logTokens(tokens);
      }
      try {
         // Parsed before the direction, so a non-numeric index reports a number format error even
         // when the direction word is also bad.
         int index = Integer.parseInt(tokens[2]);
         int direction = SeCardsApi.validateAndGetDirectionAsInt(tokens[4]);
         String vlName = VLUtilities.generateVirtualLinkNameForDeprecatedInterface(index );
         if (isVirtualLinkExist(index, direction) == false) {
            getVlMgr().addVirtualLink(direction, index, vlName);
            String cName = VLUtilities.generateVirtualChannelNameForDeprecatedInterface(index );
            // Channel index and parent index are both the link index, which lets resetPir,
            // resetPirCirAl and setPirCirAl reach offset 0 through the channel when no dynamic AGC
            // exists.
            getVlMgr().addVirtualLinkChannel(direction, index, cName, index);

         }
         else {
            writer.writeError("Virtual link index already exist: " + index);
         }
      }
      catch (NumberFormatException e) {
         // NumberFormatException extends IllegalArgumentException, so it must be caught first;
         // with the order reversed every bad number would get the illegal-argument prefix.
         writeNumberFormatError(writer, e);
      }
      catch (IndexOutOfBoundsException e) {
         // Covers short token arrays as well as index errors thrown from manager or list calls.
         writeIndexRangeError(writer, e);
      }
      catch (IllegalArgumentException e) {
         writeArgError(writer, e);
      }
      catch (IllegalStateException e) {
         writeStateError(writer, e);
      }
      catch (Exception e) {
         // Anything else, such as a WrapperException from a manager call or a NullPointerException
         // before init, is reported as an internal failure with the stack attached.
         writeInternalErrorMsgPrefix(writer, "Add Virtual Link failed: ", e);
      }
   }

   /**
    * Adds a channel under an existing parent link; the parent must exist in the same direction and
    * the channel index must be unused there, otherwise an error line is written and nothing
    * changes.
    */
   protected static void addVlChannel(MBeanServer mbeanServer, String[] tokens,
         CliSessionInfo sessionInfo, CliFeedbackWriter writer)
   {
      if (logcat.isDebugEnabled()) {
         logcat.debug("add VL Channel");
         logTokens(tokens);
      }
      try {
         int channelIndex = Integer.parseInt(tokens[3]);
         String channelName = tokens[5];
         int parentVLIndex = Integer.parseInt(tokens[8]);
         int direction = SeCardsApi.validateAndGetDirectionAsInt(tokens[10]);
         // Parent is checked before the channel, so a command failing both tests reports only the
         // missing parent.
         if (isVirtualLinkExist(parentVLIndex, direction) == true) {
            if (isVirtualChannelExist(channelIndex, direction) == false) {
               getVlMgr().addVirtualLinkChannel(direction, channelIndex,
                     channelName, parentVLIndex);
            }
            else {
               writer.writeError("Virtual channel index already exist: "
                     + channelIndex);
            }
         }
         else {
            writer.writeError("Failed to add channel: " + channelIndex
                  + ", parent virtual link index doesn't exist: "
                  + parentVLIndex);
         }
      }
      catch (NumberFormatException e) {
         writeNumberFormatError(writer, e);
      }
      catch (IndexOutOfBoundsException e) {
         writeIndexRangeError(writer, e);
      }
      catch (IllegalArgumentException e) {
         writeArgError(writer, e);
      }
      catch (IllegalStateException e) {
         writeStateError(writer, e);
      }
      catch (Exception e) {
         writeInternalErrorMsgPrefix(writer, "Add Virtual Link failed: ", e);
      }
   }

   /**
    * Adds a named link without any channel; an index already in use is rejected with an error
    * line.
    */
   protected static void addVlEx(MBeanServer mbeanServer, String[] tokens,
         CliSessionInfo sessionInfo, CliFeedbackWriter writer)
   {
      if (logcat.isDebugEnabled()) {
         logcat.debug("add VL Extension");
         logTokens(tokens);
      }
      try {
         int index = Integer.parseInt(tokens[2]);
         String name = tokens[4];
         int direction = SeCardsApi.validateAndGetDirectionAsInt(tokens[6]);
         if (isVirtualLinkExist(index, direction) == false) {
            getVlMgr().addVirtualLink(direction, index, name);
         }
         else {
            writer.writeError("Virtual link index already exist: " + index);
         }
      }
      catch (NumberFormatException e) {
         writeNumberFormatError(writer, e);
      }
      catch (IndexOutOfBoundsException e) {
         writeIndexRangeError(writer, e);
      }
      catch (IllegalArgumentException e) {
         writeArgError(writer, e);
      }
      catch (IllegalStateException e) {
         writeStateError(writer, e);
      }
      catch (Exception e) {
         writeInternalErrorMsgPrefix(writer, "Add Virtual Link failed: ", e);
      }
   }

   /**
    * Removes every channel of the direction and then every link, the same channels-first order
    * deleteVl uses for a single link.
    */
   protected static void deleteAllVl(MBeanServer mbeanServer, String[] tokens,
         CliSessionInfo sessionInfo, CliFeedbackWriter writer)
   {

      if (logcat.isDebugEnabled()) {
         logcat.debug("delete ALL VL");
         logTokens(tokens);
      }
      try {
         int direction = SeCardsApi.validateAndGetDirectionAsInt(tokens[4]);
         getVlMgr().deleteAllVirtualLinkChannels(direction);
         getVlMgr().deleteAllVirtualLinks(direction);
      }
      catch (NumberFormatException e) {
         writeNumberFormatError(writer, e);
      }
      catch (IndexOutOfBoundsException e) {
         writeIndexRangeError(writer, e);
      }
      catch (IllegalArgumentException e) {
         writeArgError(writer, e);
      }
      catch (IllegalStateException e) {
         writeStateError(writer, e);
      }
      catch (Exception e) {
         writeInternalErrorMsgPrefix(writer, "Delete All Virtual Links failed: ", e);
      }
   }

   /**
    * Deletes every channel of the direction, leaving links and templates untouched.
    */
   protected static void deleteAllVlChannels(MBeanServer mbeanServer, String[] tokens,
         CliSessionInfo sessionInfo, CliFeedbackWriter writer)
   {
      if (logcat.isDebugEnabled()) {
         logcat.debug("delete ALL VL channels");
         logTokens(tokens);
      }
      try {
         int direction = SeCardsApi.validateAndGetDirectionAsInt(tokens[5]);
         getVlMgr().deleteAllVirtualLinkChannels(direction);
      }
      catch (NumberFormatException e) {
         writeNumberFormatError(writer, e);
      }
      catch (IndexOutOfBoundsException e) {
         writeIndexRangeError(writer, e);
      }
      catch (IllegalArgumentException e) {
         writeArgError(writer, e);
      }
      catch (IllegalStateException e) {
         writeStateError(writer, e);
      }
      catch (Exception e) {
         writeInternalErrorMsgPrefix(writer, "Delete All Virtual Links channels failed: ", e);
      }
   }

   /**
    * Deletes one link: each channel listed in its VirtualLinkInfo is deleted first, then the link
    * itself. vlInfo is captured before deletion, so the debug line shows the state as it was.
    */
   protected static void deleteVl(MBeanServer mbeanServer, String[] tokens,
         CliSessionInfo sessionInfo, CliFeedbackWriter writer)
   {
      if (logcat.isDebugEnabled()) {
         logcat.debug("delete VL");
         logTokens(tokens);
      }
      try {
         int index = Integer.parseInt(tokens[3]);
         int direction = SeCardsApi.validateAndGetDirectionAsInt(tokens[5]);
         if (isVirtualLinkExist(index, direction) == true) {
            VirtualLinkInfo vlInfo = getVlInfo(index, direction);
            // Snapshot of the channel indexes; a link with no channels skips the loop and is
            // deleted directly.
            int[] channels = vlInfo.getChannelIndexs();
            for (int idx = 0; idx < channels.length; idx++) {
               getVlMgr().deleteVirtualLinkChannel(direction, channels[idx]);
            }
            getVlMgr().deleteVirtualLink(direction, index);
            logcat.debug("delete virtual link channels associate with virtual link index: " + vlInfo.toString());
         }
         else {
            writer.writeError("Virtual link index doesn't exist: " + index);
         }
      }
      catch (NumberFormatException e) {
         writeNumberFormatError(writer, e);
      }
      catch (IndexOutOfBoundsException e) {
         writeIndexRangeError(writer, e);
      }
      catch (IllegalArgumentException e) {
         writeArgError(writer, e);
      }
      catch (IllegalStateException e) {
         writeStateError(writer, e);
      }
      catch (Exception e) {
         writeInternalErrorMsgPrefix(writer, "Delate Virtual Link failed: ", e);
      }
   }

   /**
    * Deletes one channel after confirming it exists in that direction; its parent link remains.
    */
   protected static void deleteVlChannel(MBeanServer mbeanServer, String[] tokens,
         CliSessionInfo sessionInfo, CliFeedbackWriter writer)
   {
      if (logcat.isDebugEnabled()) {
         logcat.debug("delete VL channel");
         logTokens(tokens);
      }
      try {
         int index = Integer.parseInt(tokens[4]);
         int direction = SeCardsApi.validateAndGetDirectionAsInt(tokens[6]);
         if (isVirtualChannelExist(index, direction) == true) {
            getVlMgr().deleteVirtualLinkChannel(direction, index);
         }
         else {
            writer.writeError("Virtual channel index doesn't exist: " + index);
         }
      }
      catch (NumberFormatException e) {
         writeNumberFormatError(writer, e);
      }
      catch (IndexOutOfBoundsException e) {
         writeIndexRangeError(writer, e);
      }
      catch (IllegalArgumentException e) {
         writeArgError(writer, e);
      }
      catch (IllegalStateException e) {
         writeStateError(writer, e);
      }
      catch (Exception e) {
         writeInternalErrorMsgPrefix(writer, "Delate Virtual Link channel failed: ", e);
      }
   }

   protected static void enableVirtualLinksMode(boolean enabled)
   {
      // Changes the manager's enabled flag only; no links or templates are added or removed.
      getVlMgr().setVirtualLinksEnabled(enabled);
   }

   /**
    * Parses channel index and direction and delegates to the private overload, which resets the
    * channel's GC values through the manager.
    */
   protected static void resetChannelPirCirAl(MBeanServer mbeanServer, String[] tokens,
         CliSessionInfo sessionInfo, CliFeedbackWriter writer)
   {
      if (logcat.isDebugEnabled()) {
         logcat.debug("reset Channel PIR CIR AL");
         logTokens(tokens);
      }
      try {
         int channelIdx = Integer.parseInt(tokens[3]);
         int direction = SeCardsApi.validateAndGetDirectionAsInt(tokens[5]);
         resetChannelPirCirAl(direction, channelIdx);
      }
      catch (NumberFormatException e) {
         writeNumberFormatError(writer, e);
      }
      catch (IndexOutOfBoundsException e) {
         writeIndexRangeError(writer, e);
      }
      catch (IllegalArgumentException e) {
         writeArgError(writer, e);
      }
      catch (IllegalStateException e) {
         writeStateError(writer, e);
      }
      catch (Exception e) {
         writeInternalErrorMsgPrefix(writer, "Reset channel failed: ", e);
      }
   }

   /**
    * Parses link index, direction and GC offset like resetPirCirAl, but restores only the template
    * default PIR values, passing CIR_PIR_AL_DONT_CARE_VALUE for CIR and AL.
    */
   protected static void resetPir(MBeanServer mbeanServer, String[] tokens,
         CliSessionInfo sessionInfo, CliFeedbackWriter writer)
   {
      if (logcat.isDebugEnabled()) {
         logcat.debug("reset PIR");
         logTokens(tokens);
      }
      try {
         int index = Integer.parseInt(tokens[2]);
         int direction = SeCardsApi.validateAndGetDirectionAsInt(tokens[4]);
         int gcOffset = Integer.parseInt(tokens[6]);
         resetPir(direction, index, gcOffset, VirtualLinksManager.CIR_PIR_AL_DONT_CARE_VALUE.intValue(),
               VirtualLinksManager.CIR_PIR_AL_DONT_CARE_VALUE.intValue());
      }
      catch (NumberFormatException e) {
         writeNumberFormatError(writer, e);
      }
      catch (IndexOutOfBoundsException e) {
         writeIndexRangeError(writer, e);
      }
      catch (IllegalArgumentException e) {
         writeArgError(writer, e);
      }
      catch (IllegalStateException e) {
         writeStateError(writer, e);
      }
      catch (Exception e) {
         writeInternalErrorMsgPrefix(writer, "Reset Virtual link GC failed: ", e);
      }
   }

   /**
    * Takes link index, direction and offset from tokens[2], [4] and [6]; the private overload
    * chooses between channel and link reset.
    */
   protected static void resetPirCirAl(MBeanServer mbeanServer, String[] tokens,
         CliSessionInfo sessionInfo, CliFeedbackWriter writer)
   {
      if (logcat.isDebugEnabled()) {
         logcat.debug("reset PIR CIR AL");
         logTokens(tokens);
      }
      try {
         int index = Integer.parseInt(tokens[2]);
         int direction = SeCardsApi.validateAndGetDirectionAsInt(tokens[4]);
         int gcOffset = Integer.parseInt(tokens[6]);
         resetPirCirAl(direction, index, gcOffset);
      }
      catch (NumberFormatException e) {
         writeNumberFormatError(writer, e);
      }
      catch (IndexOutOfBoundsException e) {
         writeIndexRangeError(writer, e);
      }
      catch (IllegalArgumentException e) {
         writeArgError(writer, e);
      }
      catch (IllegalStateException e) {
         writeStateError(writer, e);
      }
      catch (Exception e) {
         writeInternalErrorMsgPrefix(writer, "Reset Virtual link GC failed: ", e);
      }
   }

   /**
    * Sets PIR time-based values, CIR and AL on one channel directly; the PIR string is passed
    * through unparsed, while CIR and AL must parse as ints before the manager is called.
    */
   protected static void setChannelPirCirAl(MBeanServer mbeanServer, String[] tokens,
         CliSessionInfo sessionInfo, CliFeedbackWriter writer)
   {
      if (logcat.isDebugEnabled()) {
         logcat.debug("set Channel PIR CIR AL");
         logTokens(tokens);
      }
      try {
         int index = Integer.parseInt(tokens[3]);
         int direction = SeCardsApi.validateAndGetDirectionAsInt(tokens[5]);
         String timeBasedValues = tokens[8];
         int cir = Integer.parseInt(tokens[11]);
         int al = Integer.parseInt(tokens[14]);
         getVlMgr().setVirtualLinkChannelGCValues(direction, index, timeBasedValues, cir, al);

      }
      catch (NumberFormatException e) {
         writeNumberFormatError(writer, e);
      }
      catch (IndexOutOfBoundsException e) {
         writeIndexRangeError(writer, e);
      }
      catch (IllegalArgumentException e) {
         writeArgError(writer, e);
      }
      catch (IllegalStateException e) {
         writeStateError(writer, e);
      }
      catch (Exception e) {
         writeInternalErrorMsgPrefix(writer, "Set PIR failed: ", e);
      }
   }

   /**
    * Splits the values string on whitespace, generates one GC name per value through VLUtilities,
    * and passes the values array as both current and default template values with no global GCs.
    */
   protected static void setTemplateVirtualLinkGcArray(MBeanServer mbeanServer, String[] tokens,
         CliSessionInfo sessionInfo, CliFeedbackWriter writer)
   {
      if (logcat.isDebugEnabled()) {
         logcat.debug("set Template Virtual Link GC Array - deprecated");
         logTokens(tokens);
      }

      try {
         int direction = SeCardsApi.validateAndGetDirectionAsInt(tokens[3]);
         StringTokenizer tokenizer = new StringTokenizer(tokens[5]);
         String[] values = new String[tokenizer.countTokens()];
         // Empty global list: this form has no field for global GCs.
         int[] globalAgcIndex = new int[0];
         for (int i = 0; i < values.length; i++) {
            // Every whitespace-separated entry becomes one value; a string of three entries gives
            // three values and three generated names.
            values[i] = tokenizer.nextToken();
         }
         String[] appGCNames = VLUtilities.generateAGCNamesForDeprecatedInterface(values);
         getVlMgr().setVirtualLinksGCTemplateTimeBasedValues(direction, appGCNames, values, values, globalAgcIndex);
      }
      catch (NumberFormatException e) {
         writeNumberFormatError(writer, e);
      }
      catch (IndexOutOfBoundsException e) {
         writeIndexRangeError(writer, e);
      }
      catch (IllegalArgumentException e) {
         writeArgError(writer, e);
      }
      catch (IllegalStateException e) {
         writeStateError(writer, e);
      }
      catch (Exception e) {
         writeInternalErrorMsgPrefix(writer, "Set template Virtual Links failed: ", e);
      }
   }

   /**
    * Builds template arrays where offset 0 is the total link entry and offsets 1..n the
    * application GCs, range-checks global indexes, and hands everything to the manager in one
    * call. The values array is passed twice, as current and default values.
    */
   protected static void setTemplateVirtualLinkGcExArray(MBeanServer mbeanServer, String[] tokens,
         CliSessionInfo sessionInfo, CliFeedbackWriter writer) {
      boolean isDebugEnabled = logcat.isDebugEnabled();
      if (isDebugEnabled) {
         logcat.debug("set Template Virtual Link GC Extension Array");
         logTokens(tokens);
      }
      try {
         // Highest valid GC index, used below as the upper anchor for the global index check.
         int maxGcIndex = getVlMgr().getMaxNumberOfGCs() - 1;
         String[] templateGcNames = null;
         String[] templateGcValues = null;
         int direction = SeCardsApi.validateAndGetDirectionAsInt(tokens[3]);
         String totalVlName = tokens[5];
         String totalVlTimeBasedValues = tokens[7];
         StringTokenizer nameTokenizer = new StringTokenizer(tokens[9]);
         StringTokenizer valueTokenizer = new StringTokenizer(tokens[11]);
         // Global indexes are optional; an empty tokenizer yields zero tokens and therefore an
         // empty int array.
         StringTokenizer globalTokenizer = new StringTokenizer("");
         if (tokens.length >= 13) {
            globalTokenizer = new StringTokenizer(tokens[13]);
         }
         String[] names = new String[nameTokenizer.countTokens()];
         String[] values = new String[valueTokenizer.countTokens()];
         int[] globalGcIdx = new int[globalTokenizer.countTokens()];
         // Counts are compared before any token is read, so names "a b" with values "10,20",
         // counts 2 and 1, are rejected without filling either array.
         if (names.length != values.length) {
            throw new IllegalArgumentException("gc-names and gc-values set have to be from the same size: " + names.length
                  + " , " + values.length);
         }
         for (int i = 0; i < names.length; i++) {
            names[i] = nameTokenizer.nextToken();
            // Names and values are read in step, so the i-th name pairs with the i-th value.
            values[i] = valueTokenizer.nextToken();
         }
         for (int i = 0; i < globalGcIdx.length; i++) {
            // A non-numeric global index throws NumberFormatException here, before the template is
            // built.
            globalGcIdx[i] = Integer.parseInt(globalTokenizer.nextToken());
         }
         if (isDebugEnabled) {
            logcat.debug("names 1...:" + VLUtilities.stringArrayToString(names));
            logcat.debug("values 1...:" + VLUtilities.stringArrayToString(values));
            logcat.debug("globalGcIdx 1...:" + VLUtilities.intArrayToString(globalGcIdx));
         }
         // first one represents the total bandwidth , all the others are real application GCs
         templateGcNames = new String[1 + names.length];
         templateGcValues = new String[1 + names.length];
         // With total name T, names {A, B} and values {x, y}, the arrays become {T, A, B} and
         // {totalValue, x, y}.
         int offsetIdx = 0;
         templateGcNames[offsetIdx] = totalVlName;
         templateGcValues[offsetIdx] = totalVlTimeBasedValues;
         offsetIdx++;
         for (int idx = 0; idx < names.length; idx++) {
            templateGcNames[offsetIdx] = names[idx];
            templateGcValues[offsetIdx] = values[idx];
            offsetIdx++;
         }
         int globalGcCount = globalGcIdx.length;
         // Global indexes must sit near the top of the GC range: with getMaxNumberOfGCs returning
         // 100, maxGcIndex is 99, and with three global indexes any value below 96 is rejected, so
         // 96, 97 and 98 pass while 95 fails.
         for (int i = 0; i < globalGcCount; i++) {
            if (globalGcIdx[i] < (maxGcIndex - globalGcCount)) {
               throw new IllegalArgumentException("global-gc-indexes has an illigal value: " +
                     globalGcIdx[i] + ". Valid values are greater then (maxGCIndex - numberOfGloablGcs): " +
                     (maxGcIndex - globalGcCount));
            }
         }
         if (isDebugEnabled) {
            logcat.debug("templateGcNames 1...:" + VLUtilities.stringArrayToString(templateGcNames));
            logcat.debug("templateGcValues 1...:" + VLUtilities.stringArrayToString(templateGcValues));
            logcat.debug("globalGcIdx 1...:" + VLUtilities.intArrayToString(globalGcIdx));
         }
         // One manager call carries names, values, defaults and globals, so a failing check above
         // returns before the manager is touched.
         getVlMgr().setVirtualLinksGCTemplateTimeBasedValues(direction, templateGcNames, templateGcValues, templateGcValues, globalGcIdx);
      }
      catch (NumberFormatException e) {
         writeNumberFormatError(writer, e);
      }
      catch (IndexOutOfBoundsException e) {
         writeIndexRangeError(writer, e);
      }
      catch (IllegalArgumentException e) {
         writeArgError(writer, e);
      }
      catch (IllegalStateException e) {
         writeStateError(writer, e);
      }
      catch (Exception e) {
         writeInternalErrorMsgPrefix(writer, "Set template Virtual Links failed: ", e);
      }
   }

   /**
    * Configures only the total link entry plus optional global indexes, with no application GCs;
    * global indexes are parsed but not range-checked here.
    */
   protected static void setTemplateVirtualLinkGcExArrayTotalGCOnly(MBeanServer mbeanServer, String[] tokens,
         CliSessionInfo sessionInfo, CliFeedbackWriter writer) {
      boolean isDebugEnabled = logcat.isDebugEnabled();
      if (isDebugEnabled) {
         logcat.debug("set Template Virtual Link GC Extension Array total only");
         logTokens(tokens);
      }
      try {
         String[] templateGcNames = null;
         String[] templateGcValues = null;
         String[] defaultTemplateGcValues = null;
         int direction = SeCardsApi.validateAndGetDirectionAsInt(tokens[3]);
         String totalVlName = tokens[5];
         String totalVlTimeBasedValues = tokens[7];
         String totalDefaultVlTimeBasedValues = tokens[7];
         // Absent global indexes give an empty tokenizer and therefore an empty int array.
         StringTokenizer globalTokenizer = new StringTokenizer("");
         if (tokens.length >= 9) {
            globalTokenizer = new StringTokenizer(tokens[9]);
         }
         int[] globalGcIdx = new int[globalTokenizer.countTokens()];
         for (int i = 0; i < globalGcIdx.length; i++) {
            globalGcIdx[i] = Integer.parseInt(globalTokenizer.nextToken());
         }
         // only the total bandwidth entry is configured
         templateGcNames = new String[1];
         templateGcValues = new String[1];
         defaultTemplateGcValues = new String[1];
         // Single-element arrays, so the template holds only offset 0.
         int offsetIdx = 0;
         templateGcNames[offsetIdx] = totalVlName;
         templateGcValues[offsetIdx] = totalVlTimeBasedValues;
         defaultTemplateGcValues[offsetIdx] = totalDefaultVlTimeBasedValues;
         if (isDebugEnabled) {
            logcat.debug("templateGcNames 1...:" + VLUtilities.stringArrayToString(templateGcNames));
            logcat.debug("templateGcValues 1...:" + VLUtilities.stringArrayToString(templateGcValues));
            logcat.debug("defaultTemplateGcValues 1...:" + VLUtilities.stringArrayToString(defaultTemplateGcValues));
            logcat.debug("globalAgcIndex 1...:" + VLUtilities.intArrayToString(globalGcIdx));
         }
         getVlMgr().setVirtualLinksGCTemplateTimeBasedValues(direction, templateGcNames, templateGcValues, defaultTemplateGcValues, globalGcIdx);
      }
      catch (NumberFormatException e) {
         writeNumberFormatError(writer, e);
      }
      catch (IndexOutOfBoundsException e) {
         writeIndexRangeError(writer, e);
      }
      catch (IllegalArgumentException e) {
         writeArgError(writer, e);
      }
      catch (IllegalStateException e) {
         writeStateError(writer, e);
      }
      catch (Exception e) {
         writeInternalErrorMsgPrefix(writer, "Set template Virtual Links failed: ", e);
      }
   }

   /**
    * Total-only form with an explicit default value at tokens[9]; builds one-element name, value
    * and default arrays and parses the optional global list at tokens[11] without a range check.
    */
   protected static void setTemplateVirtualLinkGcExArrayTotalGCOnlyWithDefault(MBeanServer mbeanServer, String[] tokens,
         CliSessionInfo sessionInfo, CliFeedbackWriter writer) {
      boolean isDebugEnabled = logcat.isDebugEnabled();
      if (isDebugEnabled) {
         logcat.debug("set Template Virtual Link GC Extension Array total only with default");
         logTokens(tokens);
      }
      try {
         String[] templateGcNames = null;
         String[] templateGcValues = null;
         String[] defaultTemplateGcValues = null;
         int direction = SeCardsApi.validateAndGetDirectionAsInt(tokens[3]);
         String totalVlName = tokens[5];
         String totalVlTimeBasedValues = tokens[7];
         String totalDefaultVlTimeBasedValues = tokens[9];
         StringTokenizer globalTokenizer = new StringTokenizer("");
         if (tokens.length >= 11) {
            globalTokenizer = new StringTokenizer(tokens[11]);
         }
         int[] globalGcIdx = new int[globalTokenizer.countTokens()];
         for (int i = 0; i < globalGcIdx.length; i++) {
            globalGcIdx[i] = Integer.parseInt(globalTokenizer.nextToken());
         }
         // only the total bandwidth entry is configured
         templateGcNames = new String[1];
         templateGcValues = new String[1];
         defaultTemplateGcValues = new String[1];
         int offsetIdx = 0;
         templateGcNames[offsetIdx] = totalVlName;
         templateGcValues[offsetIdx] = totalVlTimeBasedValues;
         defaultTemplateGcValues[offsetIdx] = totalDefaultVlTimeBasedValues;
         if (isDebugEnabled) {
            logcat.debug("templateGcNames 1...:" + VLUtilities.stringArrayToString(templateGcNames));
            logcat.debug("templateGcValues 1...:" + VLUtilities.stringArrayToString(templateGcValues));
            logcat.debug("defaultTemplateGcValues 1...:" + VLUtilities.stringArrayToString(defaultTemplateGcValues));
            logcat.debug("globalAgcIndex 1...:" + VLUtilities.intArrayToString(globalGcIdx));
         }
         // Passes single-element arrays, so the manager receives a template with only the total
         // entry.
         getVlMgr().setVirtualLinksGCTemplateTimeBasedValues(direction, templateGcNames, templateGcValues, defaultTemplateGcValues, globalGcIdx);
      }
      catch (NumberFormatException e) {
         writeNumberFormatError(writer, e);
      }
      catch (IndexOutOfBoundsException e) {
         writeIndexRangeError(writer, e);
      }
      catch (IllegalArgumentException e) {
         writeArgError(writer, e);
      }
      catch (IllegalStateException e) {
         writeStateError(writer, e);
      }
      catch (Exception e) {
         writeInternalErrorMsgPrefix(writer, "Set template Virtual Links failed: ", e);
      }
   }

   /**
    * Full template with separate default values: the three lists must have equal counts, offset 0
    * takes the total name, value and default, and global indexes go through the same range check
    * as setTemplateVirtualLinkGcExArray.
    */
   protected static void setTemplateVirtualLinkGcExArrayWithDefault(MBeanServer mbeanServer, String[] tokens,
         CliSessionInfo sessionInfo, CliFeedbackWriter writer) {
      boolean isDebugEnabled = logcat.isDebugEnabled();
      if (isDebugEnabled) {
         logcat.debug("set Template Virtual Link GC Extension Array with default");
         logTokens(tokens);
      }
      try {
         int maxGcIndex = getVlMgr().getMaxNumberOfGCs() - 1;
         String[] templateGcNames = null;
         String[] templateGcValues = null;
         String[] templateGcDefaultValues = null;

         int direction = SeCardsApi.validateAndGetDirectionAsInt(tokens[3]);
         String totalVlName = tokens[5];
         String totalVlTimeBasedValues = tokens[7];
         String totalVlTimeBasedDefultValues = tokens[9];
         StringTokenizer nameTokenizer = new StringTokenizer(tokens[11]);
         StringTokenizer valueTokenizer = new StringTokenizer(tokens[13]);
         StringTokenizer defaultValueTokenizer = new StringTokenizer(tokens[15]);
         StringTokenizer globalTokenizer = new StringTokenizer("");
         if (tokens.length >= 17) {
            globalTokenizer = new StringTokenizer(tokens[17]);
         }
         String[] names = new String[nameTokenizer.countTokens()];
         String[] values = new String[valueTokenizer.countTokens()];
         String[] defaultValues = new String[defaultValueTokenizer.countTokens()];
         int[] globalGcIdx = new int[globalTokenizer.countTokens()];
         // All three counts must match; names "a b", values "1 2" and defaults "1" fail with
         // counts 2, 2 and 1.
         if (names.length != values.length || names.length != defaultValues.length) {
            throw new IllegalArgumentException("gc-names and gc-values and gc-default-values " +
                  "set have to be from the same size: " + names.length + " , " + values.length +
                  ", " + defaultValues.length);
         }
         for (int i = 0; i < names.length; i++) {
            names[i] = nameTokenizer.nextToken();
            values[i] = valueTokenizer.nextToken();
            defaultValues[i] = defaultValueTokenizer.nextToken();
         }
         for (int i = 0; i < globalGcIdx.length; i++) {
            globalGcIdx[i] = Integer.parseInt(globalTokenizer.nextToken());
         }
         if (isDebugEnabled) {
            logcat.debug("names 1...:" + VLUtilities.stringArrayToString(names));
            logcat.debug("values 1...:" + VLUtilities.stringArrayToString(values));
            logcat.debug("default values 1...:" + VLUtilities.stringArrayToString(defaultValues));
            logcat.debug("globalGcIdx 1...:" + VLUtilities.intArrayToString(globalGcIdx));
         }
         // first one represents the total bandwidth , all the others are real application GCs
         templateGcNames = new String[1 + names.length];
         templateGcValues = new String[1 + names.length];
         templateGcDefaultValues = new String[1 + names.length];
         int offsetIdx = 0;
         templateGcNames[offsetIdx] = totalVlName;
         templateGcValues[offsetIdx] = totalVlTimeBasedValues;
         templateGcDefaultValues[offsetIdx] = totalVlTimeBasedDefultValues;
         offsetIdx++;
         // Copies each name, value and default to offset i+1, keeping the three arrays aligned by
         // GC offset.
         for (int i = 0; i < names.length; i++) {
            templateGcNames[offsetIdx] = names[i];
            templateGcValues[offsetIdx] = values[i];
            templateGcDefaultValues[offsetIdx] = defaultValues[i];
            offsetIdx++;
         }
         int globalGcCount = globalGcIdx.length;
         for (int i = 0; i < globalGcCount; i++) {
            // Same bound as the form without defaults: values below maxGcIndex minus the number of
            // global indexes are rejected.
            if (globalGcIdx[i] < (maxGcIndex - globalGcCount)) {
               throw new IllegalArgumentException("global-gc-indexes has an illigal value: " +
                     globalGcIdx[i] + ". Valid values are greater then (maxGCIndex - numberOfGloablGcs): " +
                     (maxGcIndex - globalGcCount));
            }
         }
         if (isDebugEnabled) {
            logcat.debug("templateGcNames 1...:" + VLUtilities.stringArrayToString(templateGcNames));
            logcat.debug("templateGcValues 1...:" + VLUtilities.stringArrayToString(templateGcValues));
            logcat.debug("templateGcDefaultValues 1...:" + VLUtilities.stringArrayToString(templateGcDefaultValues));
            logcat.debug("globalGcIdx 1...:" + VLUtilities.intArrayToString(globalGcIdx));
         }
         getVlMgr().setVirtualLinksGCTemplateTimeBasedValues(direction, templateGcNames, templateGcValues, templateGcDefaultValues, globalGcIdx);
      }
      catch (NumberFormatException e) {
         writeNumberFormatError(writer, e);
      }
      catch (IndexOutOfBoundsException e) {
         writeIndexRangeError(writer, e);
      }
      catch (IllegalArgumentException e) {
         writeArgError(writer, e);
      }
      catch (IllegalStateException e) {
         writeStateError(writer, e);
      }
      catch (Exception e) {
         writeInternalErrorMsgPrefix(writer, "Set template Virtual Links with default failed: ", e);
      }
   }


   /**
    * Parses a list of link indexes, generates a name for each through VLUtilities and adds them in
    * one manager call; no channels are created.
    */
   protected static void setVirtualLinkArray(MBeanServer mbeanServer, String[] tokens,
         CliSessionInfo sessionInfo, CliFeedbackWriter writer)
   {
      if (logcat.isDebugEnabled()) {
         logcat.debug("set Virtual Link Array - deprecated");
         logTokens(tokens);
      }

      try {
         int direction = SeCardsApi.validateAndGetDirectionAsInt(tokens[3]);
         StringTokenizer tokenizer = new StringTokenizer(tokens[5]);
         int[] vlIndexes = new int[tokenizer.countTokens()];
         for (int i = 0; i < vlIndexes.length; i++) {
            vlIndexes[i] = Integer.parseInt(tokenizer.nextToken());
         }
         String[] vlinkNames = VLUtilities.generateVirtualLinkNamesForDeprecatedInterface(vlIndexes );

         // All indexes go to the manager at once, after every token has parsed.
         getVlMgr().addVirtualLinks(direction, vlIndexes, vlinkNames);
      }
      catch (NumberFormatException e) {
         writeNumberFormatError(writer, e);
      }
      catch (IndexOutOfBoundsException e) {
         writeIndexRangeError(writer, e);
      }
      catch (IllegalArgumentException e) {
         writeArgError(writer, e);
      }
      catch (IllegalStateException e) {
         writeStateError(writer, e);
      }
      catch (Exception e) {
         writeInternalErrorMsgPrefix(writer, "Set Virtual Links array failed: ", e);
      }
   }

   /**
    * Sets PIR time-based values for a link GC offset, passing CIR_PIR_AL_DONT_CARE_VALUE for CIR
    * and AL; setPirCirAl then chooses between channel and link target.
    */
   protected static void setVLPir(MBeanServer mbeanServer, String[] tokens,
         CliSessionInfo sessionInfo, CliFeedbackWriter writer)
   {
      if (logcat.isDebugEnabled()) {
         logcat.debug("set VL PIR - deprecated");
         logTokens(tokens);
      }
      try {
         int index = Integer.parseInt(tokens[2]);
         int direction = SeCardsApi.validateAndGetDirectionAsInt(tokens[4]);
         int gcOffset = Integer.parseInt(tokens[6]);
         String timeBasedValues = tokens[9];
         setPirCirAl(direction, index, gcOffset, timeBasedValues, VirtualLinksManager.CIR_PIR_AL_DONT_CARE_VALUE, VirtualLinksManager.CIR_PIR_AL_DONT_CARE_VALUE);
      }
      catch (NumberFormatException e) {
         writeNumberFormatError(writer, e);
      }
      catch (IndexOutOfBoundsException e) {
         writeIndexRangeError(writer, e);
      }
      catch (IllegalArgumentException e) {
         writeArgError(writer, e);
      }
      catch (IllegalStateException e) {
         writeStateError(writer, e);
      }
      catch (Exception e) {
         writeInternalErrorMsgPrefix(writer, "Set PIR failed: ", e);
      }
   }

   /**
    * Parses link index, direction, GC offset, PIR values, CIR and AL from their fixed positions
    * and applies them through setPirCirAl. All parses happen before the manager call, so a bad AL
    * value at tokens[15] leaves the link unchanged.
    */
   protected static void setVLPirCirAl(MBeanServer mbeanServer, String[] tokens,
         CliSessionInfo sessionInfo, CliFeedbackWriter writer)
   {
      if (logcat.isDebugEnabled()) {
         logcat.debug("set PIR CIR AL");
         logTokens(tokens);
      }
      try {
         int index = Integer.parseInt(tokens[2]);
         int direction = SeCardsApi.validateAndGetDirectionAsInt(tokens[4]);
         int gcOffset = Integer.parseInt(tokens[6]);
         String timeBasedValues = tokens[9];
         int cir = Integer.parseInt(tokens[12]);
         int al = Integer.parseInt(tokens[15]);
         setPirCirAl(direction, index, gcOffset, timeBasedValues, cir, al);
      }
      catch (NumberFormatException e) {
         writeNumberFormatError(writer, e);
      }
      catch (IndexOutOfBoundsException e) {
         writeIndexRangeError(writer, e);
      }
      catch (IllegalArgumentException e) {
         writeArgError(writer, e);
      }
      catch (IllegalStateException e) {
         writeStateError(writer, e);
      }
      catch (Exception e) {
         writeInternalErrorMsgPrefix(writer, "Set PIR failed: ", e);
      }
   }

   /**
    * No try block: anything thrown while printing, including a null manager before init,
    * propagates to the CLI framework.
    */
   protected static void showAllVirtualLinks(MBeanServer mbeanServer, String[] tokens,
         CliSessionInfo sessionInfo, CliFeedbackWriter writer)
   {
      if (logcat.isDebugEnabled()) {
         logcat.debug("show All Virtual Links");
         logTokens(tokens);
      }
      printStatus(new ProxyHandlerApiDispatcher(mbeanServer), new PrintWriter(writer));
   }

   protected static void showDifferFromTemplateVirtualLinks(MBeanServer mbeanServer, String[] tokens,
         CliSessionInfo sessionInfo, CliFeedbackWriter writer)
   {
      if (logcat.isDebugEnabled()) {
         logcat.debug("show Differ From Template Virtual Links");
         logTokens(tokens);
      }
      // WrapperException is handled inside printDifferFromTemplateStatus, so this handler needs no
      // try block of its own.
      printDifferFromTemplateStatus(new ProxyHandlerApiDispatcher(mbeanServer), new PrintWriter(writer));
   }

   /**
    * Any failure, WrapperException included, becomes a single internal error text pointing to the
    * error log.
    */
   protected static void showTemplateVirtualLinks(MBeanServer mbeanServer, String[] tokens,
         CliSessionInfo sessionInfo, CliFeedbackWriter writer) {
      if (logcat.isDebugEnabled()) {
         logcat.debug("show Template Virtual Links");
         logTokens(tokens);
      }
      try {
         printTemplateVirtualLinks(new ProxyHandlerApiDispatcher(mbeanServer), new PrintWriter(writer));
      }
      catch (Exception e) {
         writeInternalErrorText(writer, "failed to show template virtual links data - please see error log", e);
      }
   }

   protected static void showTemplateVirtualLinksByDirection(MBeanServer mbeanServer, String[] tokens,
         CliSessionInfo sessionInfo, CliFeedbackWriter writer) {
      if (logcat.isDebugEnabled()) {
         logcat.debug("show Template Virtual Links by direction");
         logTokens(tokens);
      }
      try {
         // tokens[7] is the direction word after template and direction.
         int direction = SeCardsApi.validateAndGetDirectionAsInt(tokens[7]);
         printTemplateVirtualLinks(new ProxyHandlerApiDispatcher(mbeanServer), new PrintWriter(writer), direction);
      }
      catch (NumberFormatException e) {
         writeNumberFormatError(writer, e);
      }
      catch (IndexOutOfBoundsException e) {
         writeIndexRangeError(writer, e);
      }
      catch (IllegalArgumentException e) {
         writeArgError(writer, e);
      }
      catch (IllegalStateException e) {
         writeStateError(writer, e);
      }
      catch (Exception e) {
         writeInternalErrorText(writer,
               "failed to show template virtual links date by direction - please see error log", e);
      }
   }

   /**
    * Looks the link up by numeric index and prints its mapping, with AGC counters when the last
    * word is counter.
    */
   protected static void showVirtualLinkMappingOrCounterByIndex(MBeanServer mbeanServer, String[] tokens,
         CliSessionInfo sessionInfo, CliFeedbackWriter writer)
   {
      if (logcat.isDebugEnabled()) {
         logcat.debug("show Virtual Link Counter And Mapping By Index");
         logTokens(tokens);
      }
      try {
         // Integer.parseInt on the Type=string value; a non-numeric word typed here fails as an
         // invalid number format.
         int index = Integer.parseInt(tokens[6]);
         int direction = SeCardsApi.validateAndGetDirectionAsInt(tokens[8]);
         VirtualLinkInfo vlInfo = getVlInfo(index, direction);
         // Any word other than counter, which for the bound commands is agc-mapping, gives the
         // mapping-only output.
         if (tokens[9].equals("counter")) {
            printVirtualLinkInfo(new ProxyHandlerApiDispatcher(mbeanServer), new PrintWriter(writer), vlInfo, direction, true);
         }
         else {
            printVirtualLinkInfo(new ProxyHandlerApiDispatcher(mbeanServer), new PrintWriter(writer), vlInfo, direction, false);
         }
      }
      catch (NumberFormatException e) {
         writeNumberFormatError(writer, e);
      }
      catch (IndexOutOfBoundsException e) {
         writeIndexRangeError(writer, e);
      }
      catch (IllegalArgumentException e) {
         writeArgError(writer, e);
      }
      catch (IllegalStateException e) {
         writeStateError(writer, e);
      }
      catch (Exception e) {
         writeInternalErrorText(writer, "error in reading virtual links data - please see error log", e);
      }
   }

   /**
    * Name-based twin of the index handler: tokens[6] is passed to getVirtualLinkInfoByVLName as
    * typed.
    */
   protected static void showVirtualLinkMappingOrCounterByName(MBeanServer mbeanServer, String[] tokens,
         CliSessionInfo sessionInfo, CliFeedbackWriter writer)
   {
      if (logcat.isDebugEnabled()) {
         logcat.debug("show Virtual Link Counter And Mapping By Name");
         logTokens(tokens);
      }
      try {
         String name = tokens[6];
         int direction = SeCardsApi.validateAndGetDirectionAsInt(tokens[8]);
         VirtualLinkInfo vlInfo = getVlDirInfo(direction).getVirtualLinkInfoByVLName(name);
         if (tokens[9].equals("counter")) {
            printVirtualLinkInfo(new ProxyHandlerApiDispatcher(mbeanServer), new PrintWriter(writer), vlInfo, direction, true);
         }
         else {
            printVirtualLinkInfo(new ProxyHandlerApiDispatcher(mbeanServer), new PrintWriter(writer), vlInfo, direction, false);
         }
      }
      catch (NumberFormatException e) {
         writeNumberFormatError(writer, e);
      }
      catch (IndexOutOfBoundsException e) {
         writeIndexRangeError(writer, e);
      }
      catch (IllegalArgumentException e) {
         writeArgError(writer, e);
      }
      catch (IllegalStateException e) {
         writeStateError(writer, e);
      }
      catch (Exception e) {
         writeInternalErrorText(writer, "error in reading virtual links data - please see error log", e);
      }
   }

   /**
    * Shows the direction's default link from getDefaultVirtualLinkInfo; token positions are one
    * lower than in the index and name forms because no value follows default.
    */
   protected static void showVirtualLinkMappingOrCounterDefault(MBeanServer mbeanServer, String[] tokens,
         CliSessionInfo sessionInfo, CliFeedbackWriter writer)
   {
      if (logcat.isDebugEnabled()) {
         logcat.debug("show Virtual Link Counter And Mapping Default");
         logTokens(tokens);
      }
      try {
         int direction = SeCardsApi.validateAndGetDirectionAsInt(tokens[7]);
         VirtualLinkInfo vlInfo = getVlDirInfo(direction).getDefaultVirtualLinkInfo();
         if (tokens[8].equals("counter")) {
            printVirtualLinkInfo(new ProxyHandlerApiDispatcher(mbeanServer), new PrintWriter(writer), vlInfo, direction, true);
         }
         else {
            printVirtualLinkInfo(new ProxyHandlerApiDispatcher(mbeanServer), new PrintWriter(writer), vlInfo, direction, false);
         }
      }
      catch (NumberFormatException e) {
         writeNumberFormatError(writer, e);
      }
      catch (IndexOutOfBoundsException e) {
         writeIndexRangeError(writer, e);
      }
      catch (IllegalArgumentException e) {
         writeArgError(writer, e);
      }
      catch (IllegalStateException e) {
         writeStateError(writer, e);
      }
      catch (Exception e) {
         writeInternalErrorText(writer, "error in reading virtual links data - please see error log", e);
      }
   }

   /**
    * Debug hook: dumps the mapping to the log and writes only notices to the CLI.
    */
   protected static void showVirtualLinksMappingDebug(MBeanServer mbeanServer, String[] tokens,
         CliSessionInfo sessionInfo, CliFeedbackWriter writer) {
      printVirtualLinksMappingDebug(new ProxyHandlerApiDispatcher(mbeanServer), new PrintWriter(writer));
   }

   protected static void showVirtualLinksStatusDebug(MBeanServer mbeanServer, String[] tokens,
         CliSessionInfo sessionInfo, CliFeedbackWriter writer) {
      printVirtualLinkStatusDebug(new ProxyHandlerApiDispatcher(mbeanServer), new PrintWriter(writer));
   }

   /**
    * Private, so the static instance field holds the only object.
    */
   private VirtualLinksCli() {
   }

   /**
    * Writes the configuration as CLI lines for table 2 only: the enable line when enabled, then
    * per direction the template, the links, the channels, and finally each channel's PIR, CIR and
    * AL. The order matters for replay: addVlChannel rejects a channel whose parent link does not
    * exist yet, and channel set commands need the channel.
    */
   public void dumpConfiguration(PrintWriter writer, boolean nonDefaultOnly, int tableId)
   {

      if (logcat.isDebugEnabled()) {
         logcat.debug("dumpConfiguration");
      }
      // Any other table id returns without output.
      if (tableId != 2)
         return;
      // Written first so replaying the dump enables the mode before any template or link line.
      if(virtualLinksManager.isVirtualLinksEnabled())
         writer.println("virtual-links");
      // Directions 0 and 1 are written as a pair for each kind of line, so both templates precede
      // all links.
      writeSetTemplateExCli(0,writer);
      writeSetTemplateExCli(1,writer);
      writeVlExIndexes(0,writer);
      writeVlExIndexes(1,writer);
      writeVlChannelIndexes(0,writer);
      writeVlChannelIndexes(1,writer);
      // Blank line separating channel definitions from the channel PIR, CIR and AL lines.
      writer.println("");
      writeVlChannelAgcIndexes(0,writer);
      writeVlChannelAgcIndexes(1,writer);
      writer.println("");
   }

   /**
    * Must run before any command or dump; stores the manager every static path reaches through
    * getVlMgr.
    */
   public void init(VirtualLinksManager manager)
   {
      virtualLinksManager = manager;
   }

   /**
    * Leaves manager state untouched; nothing is cleared here.
    */
   public void resetConfiguration(CliFeedbackWriter writer)
   {
   }

   /**
    * Rebuilds one template command line from the manager's name, value and default lists and the
    * default global GC indexes. Offset 0 fills the total fields; offsets 1 and up are joined into
    * quoted, space separated lists; globals are appended only when present.
    */
   private void writeSetTemplateExCli(int direction, PrintWriter writer) {
      logcat.info("writeSetTemplateExCli, direction "+ SeCardsApi.getDirectionAsString(direction));
      ArrayList names = virtualLinksManager.getDirectionGCTemplateNames(direction);
      ArrayList values= virtualLinksManager.getDirectionGCTemplateValuesArray(direction);
      ArrayList defaultValues= virtualLinksManager.getDirectionGCTemplateDefaultValuesArray(direction);
      String dirStr = SeCardsApi.getDirectionAsString(direction);
      int[] defaultGlobalAgcIdx = virtualLinksManager.getDefaultGlobalGcOffset2AgcIndex(direction);
      // An empty values list means no template; the whole line is skipped for that direction.
      if (values.size() > 0) {
         StringBuffer buf = new StringBuffer();
         buf.append("virtual-links ")
            .append("template-gc-array ").append("direction ").append(dirStr).append(" ");
         StringBuffer gcNamesBuf = new StringBuffer();
         StringBuffer gcValuesBuf = new StringBuffer();
         StringBuffer gcDefaultValuesBuf = new StringBuffer();
         // Index of the last name, used to skip the separator after the final application entry.
         int length = names.size() - 1;
         boolean oneChannelOnly = true;
         // For names {T, A, B}, values {t, a, b} and defaults {td, ad, bd}, offset 0 writes the
         // three total fields and offsets 1 and 2 build "A B", "a b" and "ad bd", with a space
         // after A because 1 < 2 but none after B.
         for (int offset = 0; offset < names.size(); offset++) {
              if (offset == 0) {
                 buf.append("total-virtual-link-gc-name ").append("\"").append((String)names.get(offset)).append("\"");
                 buf.append(" total-virtual-link-gc-value ").append("\"").append((String)values.get(offset)).append("\"");
                 buf.append(" total-virtual-link-gc-default-value ").append("\"").append((String)defaultValues.get(offset)).append("\"");
              }
              else if (offset > 0) {
                 // Any offset past 0 means application GCs exist and the gc-names, gc-values and
                 // gc-default-values fields must be written.
                 oneChannelOnly = false;
                 gcNamesBuf.append((String)names.get(offset));
                 gcValuesBuf.append((String)values.get(offset));
                 gcDefaultValuesBuf.append((String)defaultValues.get(offset));
                 if (offset < length) {
                    gcNamesBuf.append(" ");
                    gcValuesBuf.append(" ");
                    gcDefaultValuesBuf.append(" ");
                 }
              }
         }
         // With only the total entry the line lacks the gc fields, matching the total-only
         // template command shapes.
         if (oneChannelOnly == false) {
            buf.append(" gc-names ").append("\"").append(gcNamesBuf.toString()).append("\"");
            buf.append(" gc-values ").append("\"").append(gcValuesBuf.toString()).append("\"");
            buf.append(" gc-default-values ").append("\"").append(gcDefaultValuesBuf.toString()).append("\"");
         }
         // Opens the quote before the first index and closes it after the last, so {97, 98} yields
         // global-gc-indexes "97 98" and an empty array writes nothing; the field lands last,
         // where the set commands expect it.
         length = defaultGlobalAgcIdx.length - 1;
         for (int idx = 0; idx < defaultGlobalAgcIdx.length; idx ++) {
            if (idx == 0) {
               buf.append(" global-gc-indexes ").append("\"");
            }
            buf.append(defaultGlobalAgcIdx[idx]);
            if (idx < length) {
               buf.append(" ");
            }
            if (idx == length) {
               buf.append("\"");
            }
         }
         writer.println(buf.toString());
      }
   }

   /**
    * Writes one channel command per channel, with name and parent link, in ascending channel index
    * order.
    */
   private void writeVlChannelIndexes(int direction, PrintWriter writer) {
      logcat.info("writeVlChannelIndexes, direction "+ SeCardsApi.getDirectionAsString(direction));

      try {
         VirtualLinkInfoArray dirVlInfoArray = virtualLinksManager.getDirectionVirtualLinkInfo(direction);
         Integer[] channelIndexesObj = dirVlInfoArray.getAllVirtualChannelIndexes();
         Arrays.sort(channelIndexesObj);
         // Names and parents are fetched with the sorted index array, so all three arrays line up
         // by position.
         String[] channelNames = dirVlInfoArray.getAllVirtualChannelNames(channelIndexesObj);
         int[] parentVLIndex = dirVlInfoArray.getAllVirtualLinkPerants(channelIndexesObj);
         // Converted to int[] for printing; the Integer array still drives the name and parent
         // lookups above.
         int[] channelIndexes = ArrayUtilities.convertToBasicTypeArray(channelIndexesObj);
         String dirStr = SeCardsApi.getDirectionAsString(direction);
         if (channelIndexes.length > 0) {
            StringBuffer buf = new StringBuffer();
            for (int idx = 0; idx < channelIndexes.length; idx++) {
               buf.append("virtual-links ").append("channel ").append("index ").append(channelIndexes[idx]);
               buf.append(" name ").append("\"").append(channelNames[idx]).append("\"");
               buf.append(" parent-virtual-link index ").append(parentVLIndex[idx]).append(" direction ").append(dirStr);
               writer.println(buf.toString());
               // A fresh buffer per channel keeps each println to one command.
               buf = new StringBuffer();
            }
         }
      }
      catch (Exception e) {
         // Errors are logged and not rethrown so the rest of the dump still runs; this section is
         // then missing from the output.
         String errorStr = "Failed to write virtual link channel indexes";
         logcat.error(errorStr, e);
      }
   }

   /**
    * Writes a set-PIR, set-CIR and set-AL line per channel with values read from the channel's AGC
    * through the manager's Api, so the dump carries current AGC values rather than template
    * values.
    */
   private void writeVlChannelAgcIndexes(int direction, PrintWriter writer) {
      logcat.info("writeVlChannelagcIndexes, direction "+ SeCardsApi.getDirectionAsString(direction));

      try {
         VirtualLinkInfoArray dirVlInfoArray = virtualLinksManager.getDirectionVirtualLinkInfo(direction);
         Integer[] channelIndexesObj = dirVlInfoArray.getAllVirtualChannelIndexes();
         Arrays.sort(channelIndexesObj);
         int[] channelIndexes = ArrayUtilities.convertToBasicTypeArray(channelIndexesObj);
         String dirStr = SeCardsApi.getDirectionAsString(direction);
         if (channelIndexes.length > 0) {
            StringBuffer buf = new StringBuffer();
            for (int idx = 0; idx < channelIndexes.length; idx++) {
               // Finds the link owning the channel, then the AGC index that link records for it.
               VirtualLinkInfo vlInfo = dirVlInfoArray.getVirtualLinkInfoByCIdx(channelIndexes[idx]);
               int agc = vlInfo.getChannelAgcIndex(channelIndexes[idx]);
               // counter=false: only configuration values are needed for the dumped line.
               AgcInfo tmpAgcInfo = SeCardsApi.getAggeregateLimiterBandwidthCfgEx(virtualLinksManager.getApi(), direction, agc, false);
               buf.append("virtual-links ").append("channel ").append("index ").append(channelIndexes[idx]).append(" direction ").append(dirStr);
               buf.append(" set-PIR ").append("value ").append(tmpAgcInfo.getPir());
               buf.append(" set-CIR ").append("value ").append(tmpAgcInfo.getCir());
               buf.append(" set-AL ").append("value ").append(tmpAgcInfo.getAl());
               writer.println(buf.toString());
               buf = new StringBuffer();
            }
         }
      }
      catch (Exception e) {
         String errorStr = "Failed to write virtual link channel agc indexes";
         logcat.error(errorStr, e);
      }
   }

   /**
    * Writes one named link command per link in ascending index order; channels are written
    * separately after all links.
    */
   private void writeVlExIndexes(int direction, PrintWriter writer) {
      logcat.info("writeVlExIndexes, direction "+ SeCardsApi.getDirectionAsString(direction));

      try {
         VirtualLinkInfoArray dirVlInfoArray = virtualLinksManager.getDirectionVirtualLinkInfo(direction);
         Integer[] vlIndexesObj = dirVlInfoArray.getAllVirtualLinkIndexes();
         Arrays.sort(vlIndexesObj);
         // Names are fetched for the sorted index array so each name pairs with the index at the
         // same position.
         String[] vlNames = dirVlInfoArray.getAllVirtualLinkNames(vlIndexesObj);
         int[] vlIndexes = ArrayUtilities.convertToBasicTypeArray(vlIndexesObj);
         String dirStr = SeCardsApi.getDirectionAsString(direction);
         if (vlIndexes.length > 0) {
            StringBuffer buf = new StringBuffer();
            for (int idx = 0; idx < vlIndexes.length; idx++) {
               buf.append("virtual-links ").append("index ").append(vlIndexes[idx]);
               buf.append(" name ").append("\"").append(vlNames[idx]).append("\"");
               buf.append(" direction ").append(dirStr);
               writer.println(buf.toString());
               buf = new StringBuffer();
            }
         }
      }
      catch (Exception e) {
         String errorStr = "Failed to write virtual link indexes";
         logcat.error(errorStr, e);
      }
   }

   /**
    * Instance accessor used by getVlMgr; null until init.
    */
   protected VirtualLinksManager getVirtualLinksManager() {
      return virtualLinksManager;
   }
}
