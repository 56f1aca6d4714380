/*
 * Exposes a process-wide Statistics singleton as a JMX dynamic MBean, and also takes part in
 * configuration files and in the CLI. startMBean and stopMBean start and stop the singleton.
 * postAllRegister creates the scheduler client that activateStatsFile, stopStatsFile and
 * registerUpdateRates depend on. The two scheduled tasks call back into the object named
 * "Framework:name=Statistics", invoking updateRates and dumpToFile, which forward to the
 * singleton. The isStatsFileEnabled flag is the shared state: configuration, JMX attributes and
 * CLI commands all read and change it, and while it is false several readers report the default
 * file size and backup count instead of the file's actual values.
 */
package com.lorsaza.management.framework.agent;

import com.lorsaza.management.api.SchedulerApi;
import com.lorsaza.management.api.SchedulerApiFactory;
import com.lorsaza.management.common.MBeanNames;
import com.lorsaza.management.common.configuration.CompleteConfiguration;
import com.lorsaza.management.common.configuration.ConfigurationParticipant;
import com.lorsaza.management.common.configuration.ValidationResult;
import com.lorsaza.management.framework.functionality.Arguments;
import com.lorsaza.management.framework.jdmk.ExtendedMBean;
import com.lorsaza.management.se.cli.CliCommand;
import com.lorsaza.management.se.cli.CliCommandInfo;
import com.lorsaza.management.se.cli.CliFeedbackWriter;
import com.lorsaza.management.se.cli.CliParticipant;
import com.lorsaza.management.se.cli.CliSessionInfo;
import com.lorsaza.management.se.cli.CliSetAttributeCommand;

import java.util.Arrays;
import java.util.Date;

import javax.management.Attribute;
import javax.management.AttributeNotFoundException;
import javax.management.InvalidAttributeValueException;
import javax.management.MBeanAttributeInfo;
import javax.management.MBeanException;
import javax.management.MBeanServer;
import javax.management.ReflectionException;

import org.apache.log4j.Logger;

public class StatisticsMBean extends ExtendedMBean implements ConfigurationParticipant, CliParticipant {
   public String toString() {
      return super.toString();
   }

   /**
    * The base lifecycle runs before the shared Statistics instance is started; stopMBean keeps the
    * same order, stopping the base first and then the singleton.
    */
   @Override
   public void startMBean() {
      super.startMBean();
      Statistics.getInstance().start();
   }

   @Override
   public void stopMBean() {
      super.stopMBean();
      Statistics.getInstance().stop();
   }

   @Override
   public void postAllRegister() {
      // Built from this MBean's own server and assigned before the superclass's post-registration
      // step runs. Until this point schedulerApi is null, so any scheduler call before it fails
      // inside the try blocks and is only logged.
      schedulerApi = SchedulerApiFactory.createSchedulerApi(getMBeanServer());
      super.postAllRegister();
   }

   /**
    * @see com.lorsaza.management.common.configuration.ConfigurationParticipant.validateConfiguration()
    */
   @Override
   public ValidationResult validateConfiguration(CompleteConfiguration configuration,
                                                 boolean isBoot) {
      // Checks stop at the first bad value, so at most one error is reported per call and later
      // parameters go unchecked. Zero passes every check; only negatives fail.
      ValidationResult res = new ValidationResult();

      // Validate section parameters
      configuration.getBooleanParam(STATS_SECTION, ENABLE_LABEL, STATS_FILE_ENABLED_DEFAULT);

      // Example: rate_interval = -5 adds "Statistics - rate_interval cannot be negative", marks
      // the result FAILURE and returns without reading stats_file_frequency or any later key.
      int interval = configuration.getIntParam(STATS_SECTION, RATE_INTERVAL_LABEL, RATE_INTERVAL_DEFAULT);
      if (interval < 0) {
         res.addError("Statistics - " + RATE_INTERVAL_LABEL + " cannot be negative");
         res.setResult("FAILURE");
         return res;
      }

      int frequency = configuration.getIntParam(STATS_SECTION,
                                                STATS_FILE_FREQUENCY_LABEL,
                                                STATS_FILE_FREQUENCY_DEFAULT);
      if (frequency < 0) {
         res.addError("Statistics - " + STATS_FILE_FREQUENCY_LABEL + " cannot be negative");
         res.setResult("FAILURE");
         return res;
      }

      // This default must match the 1024000 sentinel that applyConfiguration compares against, so
      // an omitted key validates and applies the same way.
      long maxFileSize = configuration.getLongParam(STATS_SECTION,
                                                    MAX_FILE_SIZE_LABEL,
                                                    1024000L);
      if (maxFileSize < 0) {
         res.addError("Statistics - " + MAX_FILE_SIZE_LABEL + " cannot be negative");
         res.setResult("FAILURE");
         return res;
      }

      // The header file's keys are written as literals here and in applyConfiguration and
      // getConfiguration; the three places must agree.
      long maxHeaderFileSize = configuration.getLongParam(STATS_SECTION,
                                                    "max_header_file_size",
                                                    2048000L);
      if (maxHeaderFileSize < 0) {
         res.addError("Statistics - max_header_file_size cannot be negative");
         res.setResult("FAILURE");
         return res;
      }

      int maxBackupFiles = configuration.getIntParam(STATS_SECTION,
                                                     MAX_BACKUP_FILES,
                                                     10);
      if (maxBackupFiles < 0) {
         res.addError("Statistics - " + MAX_BACKUP_FILES + " cannot be negative");
         res.setResult("FAILURE");
         return res;
      }

      int maxHeaderBackupFiles = configuration.getIntParam(STATS_SECTION,
                                                     "max_header_backup_files",
                                                     10);
      if (maxHeaderBackupFiles < 0) {
         res.addError("Statistics - max_header_backup_files cannot be negative");
         res.setResult("FAILURE");
         return res;
      }
      // On success res is returned exactly as constructed, with no result set explicitly.
      return res;
   }

   /**
    * @see com.lorsaza.management.common.configuration.ConfigurationParticipant.applyConfiguration()
    */
   @Override
   public void applyConfiguration(CompleteConfiguration configuration, boolean isBoot) {
      // Read section parameters
      boolean isActiveCfg = configuration.getBooleanParam(STATS_SECTION, ENABLE_LABEL, STATS_FILE_ENABLED_DEFAULT);
      // Both intervals are stored unconditionally. statsFileFrequency reaches the scheduler only
      // when the dump task is next added.
      rateInterval = configuration.getIntParam(STATS_SECTION, RATE_INTERVAL_LABEL, RATE_INTERVAL_DEFAULT);
      statsFileFrequency = configuration.getIntParam(STATS_SECTION,
                                                     STATS_FILE_FREQUENCY_LABEL,
                                                     STATS_FILE_FREQUENCY_DEFAULT);
      long maxFileSize = configuration.getLongParam(STATS_SECTION,
                                                    MAX_FILE_SIZE_LABEL,
                                                    1024000L);

      int maxBackupFiles = configuration.getIntParam(STATS_SECTION,
                                                     MAX_BACKUP_FILES,
                                                     10);

      // A size is pushed to the stats file only when it differs from the default. Example: after
      // an earlier apply set 2048000, a later configuration of 1024000, or one that omits the key,
      // leaves the file at 2048000.
      if (maxFileSize != 1024000L) {
         Statistics.getInstance().getStatisticsFile().setMaxFileSize(maxFileSize);
      }

      // The same sentinel rule applies with 10: a configured value of exactly 10 leaves the file's
      // current backup count as it is.
      if (maxBackupFiles != 10) {
         Statistics.getInstance().getStatisticsFile().setMaxBackupIndex(maxBackupFiles);
      }

      long maxHeaderFileSize = configuration.getLongParam(STATS_SECTION,
                                                    "max_header_file_size",
                                                    2048000L);

      int maxHeaderBackupFiles = configuration.getIntParam(STATS_SECTION,
                                                     "max_header_backup_files",
                                                     10);

      // The header file is a separate object from the stats file, with its own defaults of 2048000
      // bytes and 10 backups and the same only-if-different rule.
      if (maxHeaderFileSize != 2048000L) {
         Statistics.getInstance().getStatisticsHeaderFile().setMaxFileSize(maxHeaderFileSize);
      }

      if (maxHeaderBackupFiles != 10) {
         Statistics.getInstance().getStatisticsHeaderFile().setMaxBackupIndex(maxHeaderBackupFiles);
      }
      // Runs on every apply, whether boot or reload, so the rate task is added again under the
      // same name each time with the current rateInterval.
      registerUpdateRates();

      // Activate stats file if required
      if (isActiveCfg && !isStatsFileEnabled) {
         // Activation happens only on a change from off to on. If the file is already enabled, the
         // dump task is not re-added here, so a new stats_file_frequency is stored but not handed
         // to the scheduler.
         activateStatsFile();
      } else if (!isActiveCfg && isStatsFileEnabled) {
         // stopStatsFile clears the flag even if removing the task fails.
         stopStatsFile();
      }
   }

   /**
    * @see com.lorsaza.management.common.configuration.ConfigurationParticipant.getConfiguration()
    */
   @Override
   public void getConfiguration(CompleteConfiguration configuration) {
      // Create section
      configuration.addSection(STATS_SECTION);

      // Write section parameters
      configuration.setProperty(STATS_SECTION, ENABLE_LABEL, isStatsFileEnabled);
      // The interval fields are written as stored, whether or not the file is enabled.
      configuration.setProperty(STATS_SECTION, RATE_INTERVAL_LABEL, rateInterval);
      configuration.setProperty(STATS_SECTION, STATS_FILE_FREQUENCY_LABEL, statsFileFrequency);
      // When enabled, the live values are read back from the stats file. When disabled, the
      // defaults are written whatever the file actually holds.
      if (isStatsFileEnabled) {
         configuration.setProperty(STATS_SECTION,
                                   MAX_FILE_SIZE_LABEL,
                                   Statistics.getInstance().getStatisticsFile().getMaxFileSize());
         configuration.setProperty(STATS_SECTION,
                                   MAX_BACKUP_FILES,
                                   Statistics.getInstance().getStatisticsFile().getMaxBackupIndex());
      } else {
         // These must stay equal to the defaults used in validateConfiguration and
         // applyConfiguration, or a save-and-reload round trip would push non-default values.
         configuration.setProperty(STATS_SECTION, MAX_FILE_SIZE_LABEL, 1024000L);
         configuration.setProperty(STATS_SECTION, MAX_BACKUP_FILES, 10);
      }   
      // Same split for the header file: live values when enabled, 2048000 and 10 otherwise.
      if (isStatsFileEnabled) {
          configuration.setProperty(STATS_SECTION,
                  "max_header_file_size",
                   Statistics.getInstance().getStatisticsHeaderFile().getMaxFileSize());
           configuration.setProperty(STATS_SECTION,
                  "max_header_backup_files",
                   Statistics.getInstance().getStatisticsHeaderFile().getMaxBackupIndex());
       } else {
           configuration.setProperty(STATS_SECTION, "max_header_file_size", 2048000L);
           configuration.setProperty(STATS_SECTION, "max_header_backup_files", 10);
       }   
   }

   /**
    * @see com.lorsaza.management.common.configuration.ConfigurationParticipant.getConfigurationKeys()
    */
   @Override
   public void getConfigurationKeys(CompleteConfiguration configuration) {
      // The key list is produced by writing the current values, so it holds exactly the keys
      // getConfiguration writes.
      getConfiguration(configuration);
   }

   /**
    * Adds a scheduler task that invokes dumpToFile, with an empty parameter and signature list, on
    * the MBean named "Framework:name=Statistics", passing statsFileFrequency and the current date.
    * The remaining numeric and boolean arguments are passed as they stand. Calling it while
    * already enabled adds the same task name again; setAttribute relies on this to apply a new
    * frequency.
    */
   public void activateStatsFile() {
      // Activate dump to stats file
      try {
         // The task name must match removeTask in stopStatsFile exactly, or disabling would not
         // remove this task.
         schedulerApi.addTask("statisics_task.dumpToFile",
                              "Framework:name=Statistics",
                              "dumpToFile",
                              new Object[] {},
                              new String[] {},
                              0,
                              new Date(),
                              statsFileFrequency,
                              1,
                              true,
                              false);
         // The flag is set only once the task is added, so a later enable tries again.
         isStatsFileEnabled = true;
      } catch (Exception e) {
         // Any failure, including a null schedulerApi, is logged and the flag stays false, so
         // callers such as setAttribute return normally while the file stays disabled.
         logcat.error("Failed adding statistics task dumpToFile", e);
      }
   }

   /**
    * A no-op when already disabled, so calling it twice never calls removeTask twice.
    */
   public void stopStatsFile() {
      if (!isStatsFileEnabled)
         return;

      try {
         schedulerApi.removeTask("statisics_task.dumpToFile");
      } catch (Exception e) {
         logcat.error("Failed removing statistics task dumpToFile", e);
      }
      // Cleared even when removeTask threw, so a later enable adds the task again rather than
      // being skipped.
      isStatsFileEnabled = false;
   }

   /**
    * Unlike activateStatsFile, there is no guard flag: each call adds the updateRates task under
    * the same name with the current rateInterval.
    */
   private void registerUpdateRates() {
      try {
         schedulerApi.addTask("statisics_task.updateRates",
                              "Framework:name=Statistics",
                              "updateRates",
                              new Object[] {},
                              new String[] {},
                              0,
                              new Date(),
                              rateInterval,
                              1,
                              true,
                              false);
      } catch (Exception e) {
         // A failed registration is not retried until the next applyConfiguration or rateInterval
         // change.
         logcat.error("Failed adding statistics task updateRates", e);
      }
   }

   /**
    * Invoked by name by the scheduled updateRates task; renaming it would break the string passed
    * in registerUpdateRates.
    */
   public void updateRates() {
      Statistics.getInstance().updateRates();
   }

   /**
    * Invoked by name by the scheduled dump task added in activateStatsFile.
    */
   public void dumpToFile() {
      Statistics.getInstance().dumpToFile();
   }

   public void resetCounter(String counterName) {
      Statistics.getInstance().resetCounter(counterName);
   }

   public void resetCounters(String[] counterNames) {
      Statistics.getInstance().resetCounters(counterNames);
   }

   public void resetCounters(String counterNamePrefix) {
      Statistics.getInstance().resetCounters(counterNamePrefix);
   }

   public void resetAllCounters() {
      Statistics.getInstance().resetAllCounters();
   }

   /**
    * The result comes straight from the singleton. CliShowStatsVars reads its elements 0, 1 and 2
    * as counts, rates and global peak rates keyed by counter name.
    */
   public Arguments[] getCounter(String counterName) {
      return Statistics.getInstance().getCounter(counterName);
   }

   public Arguments[] getCounters(String[] counterNames) {
      return Statistics.getInstance().getCounters(counterNames);
   }

   /**
    * CliShowStatsVars calls this with null for the full listing and with the user's string for
    * prefix matching.
    */
   public Arguments[] getCounters(String counterNamePrefix) {
      return Statistics.getInstance().getCounters(counterNamePrefix);
   }

   public Arguments[] getCountersBySuffix(String counterNameSuffix) {
      return Statistics.getInstance().getCountersBySuffix(counterNameSuffix);
   }

   /**
    * Formats each counter as "name = { count=C, rate=R, peak=P }", for example "rx = { count=12,
    * rate=3, peak=7 }". The whole strings are then sorted, so output order follows the counter
    * names. Backs the read-only "counters" attribute.
    */
   public String[] getAllCountersAsStringArray() {
      StatsVar[] counters = (StatsVar[]) Statistics.getInstance().getAllCounters();
      String[] retval = new String[counters.length];
      StringBuffer stringBuf = null;

      for (int i = 0; i < counters.length; i++) {
         // A fresh buffer per counter keeps each entry independent.
         stringBuf = new StringBuffer();
         stringBuf.append(counters[i].getName());
         stringBuf.append(" = { count=");
         stringBuf.append(counters[i].getCounter());
         stringBuf.append(", rate=");
         stringBuf.append(counters[i].getRate());
         stringBuf.append(", peak=");
         stringBuf.append(counters[i].getGlobalPeakRate());
         stringBuf.append(" }");
         retval[i] = stringBuf.toString();
      }
      Arrays.sort(retval);
      return retval;
   }

   @Override
   protected void buildDynamicMBeanInfo() {
      // The attribute table is filled before the superclass call. Every name here must match a
      // string tested in getAttribute and setAttribute. Per the JMX constructor, "counters" is
      // readable but not writable, the rest are readable and writable, and none uses an "is"
      // getter.
      mBeanAttributes = new MBeanAttributeInfo[] { new MBeanAttributeInfo("isStatsFileEnabled",
                                                                          "java.lang.Boolean",
                                                                          "status of the stats file (enabled/disabled)",
                                                                          true,
                                                                          true,
                                                                          false),
                                                   new MBeanAttributeInfo("rateInterval",
                                                                          "java.lang.Integer",
                                                                          "Interval for rate sampling",
                                                                          true,
                                                                          true,
                                                                          false),
                                                   new MBeanAttributeInfo("statsFileFrequency",
                                                                          "java.lang.Integer",
                                                                          "Frequency of dumping stats information to file (if enabled)",
                                                                          true,
                                                                          true,
                                                                          false),
                                                   new MBeanAttributeInfo("counters",
                                                                          "java.lang.String[]",
                                                                          "list of all counter names and values",
                                                                          true,
                                                                          false,
                                                                          false),
                                                   new MBeanAttributeInfo("maxFileSize",
                                                                          "java.lang.Long",
                                                                          "maximum size of the stats files",
                                                                          true,
                                                                          true,
                                                                          false),
                                                   new MBeanAttributeInfo("maxBackupIndex",
                                                                          "java.lang.Integer",
                                                                          "maximum number of backup stats files",
                                                                          true,
                                                                          true,
                                                                          false) };

      // Runs after mBeanAttributes is assigned, so the superclass sees this table.
      super.buildDynamicMBeanInfo();
   }

   /**
    * Returns the value of the named statistics attribute; unknown names are
    * passed to the superclass.
    *
    * @param attributeName
    *           - The name of the attribute to read.
    * @return The attribute value.
    */
   @Override
   public Object getAttribute(String attributeName) throws AttributeNotFoundException,
                                                           MBeanException,
                                                           ReflectionException {
      // A null name throws NullPointerException at the first equals. In the maxFileSize and
      // maxBackupIndex branches each inner if has its own else, so the following else-if still
      // attaches to the outer chain. Those two branches report the defaults, 1024000 and 10, while
      // the file is disabled, even if a size was set through setAttribute.
      if (attributeName.equals("isStatsFileEnabled"))
         return isStatsFileEnabled ? Boolean.TRUE : Boolean.FALSE;
      else if (attributeName.equals("rateInterval"))
         return new Integer(rateInterval);
      else if (attributeName.equals("statsFileFrequency"))
         return new Integer(statsFileFrequency);
      else if (attributeName.equals("counters"))
         return getAllCountersAsStringArray();
      else if (attributeName.equals("maxFileSize"))
         if (isStatsFileEnabled)
            return new Long(Statistics.getInstance().getStatisticsFile().getMaxFileSize());
         else
            return new Long(1024000L);
      else if (attributeName.equals("maxBackupIndex"))
         if (isStatsFileEnabled)
            return new Integer(Statistics.getInstance().getStatisticsFile().getMaxBackupIndex());
         else
            return new Integer(10);
      else
         return super.getAttribute(attributeName);
   }

   /**
    * Sets the value of the named statistics attribute; unknown names are
    * passed to the superclass.
    *
    * @param attribute
    *           - The identification of the attribute to be set and the new
    *           value.
    * @exception javax.management.InvalidAttributeValueException
    *               The specified value for the attribute is not valid.
    */
   @Override
   public void setAttribute(Attribute attribute) throws AttributeNotFoundException,
                                                        InvalidAttributeValueException,
                                                        MBeanException,
                                                        ReflectionException {
      // Unknown names go to the superclass; each known name checks the value's exact wrapper type
      // and throws InvalidAttributeValueException on a mismatch.
      String name = attribute.getName();

      // Setting the value it already has does nothing; only a change calls activateStatsFile or
      // stopStatsFile.
      if (name.equals("isStatsFileEnabled")) {
         if (attribute.getValue() instanceof Boolean) {
            boolean newEnabled = ((Boolean) attribute.getValue()).booleanValue();

            if (newEnabled && !isStatsFileEnabled) {
               // If the scheduler rejects the task, the error is only logged and the attribute
               // stays false, with no exception to the caller.
               activateStatsFile();
            } else if (!newEnabled && isStatsFileEnabled) {
               stopStatsFile();
            }
         } else
            throw new InvalidAttributeValueException("Expecting boolean value");
      } else if (name.equals("rateInterval")) {
         // Any Integer is accepted here, zero and negatives included, and the rate task is
         // registered again straight away with the new value.
         if (attribute.getValue() instanceof Integer) {
            rateInterval = ((Integer) attribute.getValue()).intValue();
            registerUpdateRates();
         } else
            throw new InvalidAttributeValueException("Expecting integer value");
      } else if (name.equals("statsFileFrequency")) {
         if (attribute.getValue() instanceof Integer) {
            statsFileFrequency = ((Integer) attribute.getValue()).intValue();
            // When enabled, the dump task is added again under the same name carrying the new
            // frequency. When disabled, the value waits for the next activation.
            if (isStatsFileEnabled)
               activateStatsFile();
         } else
            throw new InvalidAttributeValueException("Expecting integer value");
      } else if (name.equals("maxFileSize")) {
         // Only a Long strictly above zero is accepted. Example: Long 0 or an Integer 2048 both
         // end in the exception below. The size is written to the file even while it is disabled,
         // but getAttribute keeps reporting 1024000 until it is enabled.
         if (attribute.getValue() instanceof Long) {
            long newFileSize = ((Long) attribute.getValue()).longValue();
            if (newFileSize > 0) {
               Statistics.getInstance().getStatisticsFile().setMaxFileSize(newFileSize);
               return;
            }
         }
         // Reached for a wrong type or a value of zero or less, since the success path returns
         // early.
         throw new InvalidAttributeValueException("Expecting positive integer value");
      } else if (name.equals("maxBackupIndex")) {
         // Must be an Integer greater than zero; the same early-return pattern as maxFileSize,
         // applied to the stats file's backup count.
         if (attribute.getValue() instanceof Integer) {
            int newBackupIndex = ((Integer) attribute.getValue()).intValue();
            if (newBackupIndex > 0) {
               Statistics.getInstance().getStatisticsFile().setMaxBackupIndex(newBackupIndex);
               return;
            }
         }

         throw new InvalidAttributeValueException("Expecting positive integer value");
      } else
         super.setAttribute(attribute);
   }

   /**
    * Returns the CLI commands information. Implements CliParticipant interface.
    */
   public CliCommandInfo[] getCliCommands() {
      // Each entry is a token path: "Command=" marks a keyword and "Type=" a free argument,
      // followed by the numbers and handler given. The show commands route to CliShow, which uses
      // the optional fifth token as the selector. The all-stats-vars commands put the user string
      // at token index 5, for example "debug sm show all-stats-vars prefix rx". The set commands
      // route through setAttribute with the attribute names used there.
      return new CliCommandInfo[] {
                                   new CliCommandInfo(new String[] {
                                                                    "Command=show",
                                                                    "Command=logger",
                                                                    "Command=device",
                                                                    "Command=SCE-agent-Statistics-Log,Help=Statistics log files of SCE agent" },
                                                      5,
                                                      0,
                                                      new CliShow()),
                                   new CliCommandInfo(new String[] {
                                                                    "Command=show",
                                                                    "Command=logger",
                                                                    "Command=device",
                                                                    "Command=SCE-agent-Statistics-Log,Help=Statistics log files of SCE agent",
                                                                    "Command=status,Help=Enable / Disable" },
                                                      5,
                                                      0,
                                                      new CliShow()),
                                   new CliCommandInfo(new String[] {
                                                                    "Command=show",
                                                                    "Command=logger",
                                                                    "Command=device",
                                                                    "Command=SCE-agent-Statistics-Log,Help=Statistics log files of SCE agent",
                                                                    "Command=max-file-size,Help=Log max file size" },
                                                      5,
                                                      0,
                                                      new CliShow()),
                                   new CliCommandInfo(new String[] {
                                                                    "Command=show",
                                                                    "Command=logger",
                                                                    "Command=device",
                                                                    "Command=SCE-agent-Statistics-Log,Help=Statistics log files of SCE agent",
                                                                    "Command=max-backup-files,Help=Log max backup files" },
                                                      5,
                                                      0,
                                                      new CliShow()),
                                   new CliCommandInfo(new String[] {
                                                                    "Command=debug",
                                                                    "Command=sm",
                                                                    "Command=show",
                                                                    "Command=all-stats-vars,Help=Show all statistics variables" },
                                                      15,
                                                      0,
                                                      new CliShowStatsVars(CliShowStatsVars.USE_FULL_MATCH)),
                                   new CliCommandInfo(new String[] {
                                                                    "Command=debug",
                                                                    "Command=sm",
                                                                    "Command=show",
                                                                    "Command=all-stats-vars,Help=Show all statistics variables",
                                                                    "Command=prefix,Help=Show statistics variables with common prefix",
                                                                    "Type=string,Help=Prefix String" },
                                                      15,
                                                      0,
                                                      new CliShowStatsVars(CliShowStatsVars.USE_PREFIX_MATCH)),
                                   new CliCommandInfo(new String[] {
                                                                    "Command=debug",
                                                                    "Command=sm",
                                                                    "Command=show",
                                                                    "Command=all-stats-vars,Help=Show all statistics variables",
                                                                    "Command=suffix,Help=Show statistics variables with common suffix",
                                                                    "Type=string,Help=Suffix String" },
                                                      15,
                                                      0,
                                                      new CliShowStatsVars(CliShowStatsVars.USE_SUFFIX_MATCH)),
                                   new CliCommandInfo(new String[] {
                                                                    "Command=logger",
                                                                    "Command=device",
                                                                    "Command=SCE-agent-Statistics-Log,Help=Statistics log files of SCE agent",
                                                                    "Command=enabled,Help=Enable device" },
                                                      10,
                                                      1,
                                                      new CliSetAttributeCommand(MBeanNames.STATISTICS,
                                                                                 "true",
                                                                                 "isStatsFileEnabled")),
                                   new CliCommandInfo(new String[] {
                                                                    "Command=logger",
                                                                    "Command=device",
                                                                    "Command=SCE-agent-Statistics-Log,Help=Statistics log files of SCE agent",
                                                                    "Command=disabled,Help=Disable device" },
                                                      10,
                                                      1,
                                                      new CliSetAttributeCommand(MBeanNames.STATISTICS,
                                                                                 "false",
                                                                                 "isStatsFileEnabled")),
                                   new CliCommandInfo(new String[] {
                                                                    "Command=logger",
                                                                    "Command=device",
                                                                    "Command=SCE-agent-Statistics-Log,Help=Statistics log files of SCE agent",
                                                                    "Command=max-file-size,Help=Set log max file size",
                                                                    "Type=decimal,Help=Size in bytes" },
                                                      10,
                                                      1,
                                                      new CliSetAttributeCommand(MBeanNames.STATISTICS,
                                                                                 4,
                                                                                 "maxFileSize")),
                                   new CliCommandInfo(new String[] {
                                                                    "Command=logger",
                                                                    "Command=device",
                                                                    "Command=SCE-agent-Statistics-Log,Help=Statistics log files of SCE agent",
                                                                    "Command=max-backup-files,Help=Set log max backup files",
                                                                    "Type=decimal,Help=Number of backup files" },
                                                      10,
                                                      1,
                                                      new CliSetAttributeCommand(MBeanNames.STATISTICS,
                                                                                 4,
                                                                                 "maxBackupIndex")) };
   }

   // *******************************************************************************************************
   // *******************************************************************************************************
   // **************************************** Private classes ************************************************
   // *******************************************************************************************************
   // *******************************************************************************************************

   private class CliShow implements CliCommand {
      public String toString() {
         return super.toString();
      }

      public void execute(MBeanServer mbeanServer,
                          String[] tokens,
                          CliSessionInfo sessionInfo,
                          CliFeedbackWriter writer) {
         // The base command "show logger device SCE-agent-Statistics-Log" has four tokens and
         // prints every line. A fifth token selects a single line, and an unrecognised one prints
         // nothing.
         String showWhat = tokens.length == 4 ? "all" : tokens[4];

         // Show status
         if (showWhat.equals("status") || showWhat.equals("all")) {
            String status = isStatsFileEnabled ? "Enabled" : "Disabled";
            writer.writeln("Device SCE-agent-Statistics-Log status: " + status);
         }
         // Show log file max size
         if (showWhat.equals("max-file-size") || showWhat.equals("all")) {
            // Matches getAttribute: while disabled the default is shown, not the file's value.
            long maxFileSize = isStatsFileEnabled ? (Statistics.getInstance().getStatisticsFile().getMaxFileSize())
                                                 : 1024000L;
            writer.writeln("Device SCE-agent-Statistics-Log max file size: " + maxFileSize);
         }
         // Show log file max backup files
         if (showWhat.equals("max-backup-files") || showWhat.equals("all")) {
            int maxBackupIndex = isStatsFileEnabled ? (Statistics.getInstance().getStatisticsFile().getMaxBackupIndex())
                                                   : 10;
            writer.writeln("Device SCE-agent-Statistics-Log max backup files: " + maxBackupIndex);
         }
      }
   }

   /**
    * Lists counters in the same text format as getAllCountersAsStringArray, selected by the match
    * type fixed at construction.
    */
   private class CliShowStatsVars implements CliCommand {
      public String toString() {
         return super.toString();
      }

      public CliShowStatsVars(int matchType) {
         this.useMatchType = matchType;
      }

      public void execute(MBeanServer mbeanServer,
                          String[] tokens,
                          CliSessionInfo sessionInfo,
                          CliFeedbackWriter writer) {
         String subString = null;

         // Full match passes null to getCounters. The other modes take the user string at
         // tokens[5]; for example, "debug sm show all-stats-vars suffix .err" gives ".err".
         if (useMatchType == USE_FULL_MATCH)
            subString = null;
         else
            subString = tokens[5];

         Arguments[] countersDump = null;

         // Only suffix mode uses getCountersBySuffix; both full and prefix modes go through
         // getCounters.
         if (useMatchType == USE_SUFFIX_MATCH)
            countersDump = getCountersBySuffix(subString);
         else
            countersDump = getCounters(subString);

         // A null result prints nothing.
         if (countersDump != null) {
            // Expects at least three elements keyed by the same counter names: counts, rates and
            // global peak rates.
            Arguments counters = countersDump[0];
            Arguments rates = countersDump[1];
            Arguments globalPeakRates = countersDump[2];

            // The count set decides which names are listed; rate and peak are looked up by the
            // same name.
            String[] counterNames = counters.getArgumentNames();
            String[] countersStrings = new String[counterNames.length];
            StringBuffer stringBuf = null;

            for (int i = 0; i < counterNames.length; i++) {
               stringBuf = new StringBuffer();
               stringBuf.append(counterNames[i]);
               stringBuf.append(" = { count=");
               stringBuf.append(counters.get(counterNames[i]));
               stringBuf.append(", rate=");
               stringBuf.append(rates.get(counterNames[i]));
               stringBuf.append(", peak=");
               stringBuf.append(globalPeakRates.get(counterNames[i]));
               stringBuf.append(" }");
               countersStrings[i] = stringBuf.toString();
            }

            // Sorted as whole strings, so the listing is ordered by counter name.
            Arrays.sort(countersStrings);

            for (int i = 0; i < countersStrings.length; i++)
               writer.writeln(countersStrings[i]);
         }
      }
      /**
       * Holds one of the three constants below, set once in the constructor.
       */
      int useMatchType;
      static final int USE_FULL_MATCH = 0;
      static final int USE_PREFIX_MATCH = 1;
      static final int USE_SUFFIX_MATCH = 2;
   }

   @Override
   public void dumpConfiguration(CliFeedbackWriter writer,
                                 boolean nonDefaultOnly,
                                 int tableId,
                                 String[] interfaceIds,
                                 String domainName) {
      // Output is produced only for table 1 with no domain; any other table or domain writes
      // nothing.
      if (tableId == 1 && domainName == null) {
         // In a non-default dump only "disabled" is printed, so enabled counts as the default
         // state.
         if (!isStatsFileEnabled || !nonDefaultOnly) {
            if (isStatsFileEnabled)
               writer.writeln("logger device SCE-agent-Statistics-Log enabled");
            else
               writer.writeln("logger device SCE-agent-Statistics-Log disabled");
         }

         // Unlike getAttribute and CliShow, this reads the file's real values even when disabled.
         // Example: with nonDefaultOnly and a size of 2048000 it writes "logger device
         // SCE-agent-Statistics-Log max-file-size 2048000"; at 1024000 the line is omitted.
         if (Statistics.getInstance().getStatisticsFile().getMaxFileSize() != 1024000L
             || !nonDefaultOnly) {
            writer.writeln("logger device SCE-agent-Statistics-Log max-file-size "
                           + Statistics.getInstance().getStatisticsFile().getMaxFileSize());
         }

         if (Statistics.getInstance().getStatisticsFile().getMaxBackupIndex() != 10
             || !nonDefaultOnly) {
            writer.writeln("logger device SCE-agent-Statistics-Log max-backup-files "
                           + Statistics.getInstance().getStatisticsFile().getMaxBackupIndex());
         }
      }
   }

   @Override
   public void resetConfiguration(CliFeedbackWriter writer) {
      // Sizes are reset only while enabled; when disabled the file's values are left as they are.
      if (isStatsFileEnabled) {
         // Each setter is called only when the value differs from its default.
         if (Statistics.getInstance().getStatisticsFile().getMaxFileSize() != 1024000L) {
            Statistics.getInstance().getStatisticsFile().setMaxFileSize(1024000L);
         }
         if (Statistics.getInstance().getStatisticsFile().getMaxBackupIndex() != 10) {
            Statistics.getInstance()
                      .getStatisticsFile()
                      .setMaxBackupIndex(10);
         }
      }
      // A separate check after the resets, so a disabled file is switched on without having its
      // sizes reset first.
      if (!isStatsFileEnabled) {
         activateStatsFile();
      }
   }

   // *******************************************************************************************************
   // *******************************************************************************************************
   // ************************************** Private members ************************************************
   // *******************************************************************************************************
   // *******************************************************************************************************

   private int rateInterval = RATE_INTERVAL_DEFAULT;
   /**
    * Used as the dump frequency when activateStatsFile adds the task.
    */
   private int statsFileFrequency = STATS_FILE_FREQUENCY_DEFAULT;
   /**
    * Starts false even though STATS_FILE_ENABLED_DEFAULT is true; the first applyConfiguration
    * with the default enables it. Changed only by activateStatsFile on success and by
    * stopStatsFile.
    */
   private boolean isStatsFileEnabled = false;

   /**
    * Configuration section name; all keys below are read and written under it.
    */
   private static final String STATS_SECTION = "STATS";
   private static final String ENABLE_LABEL = "enable_stats_file";
   private static final String RATE_INTERVAL_LABEL = "rate_interval";
   private static final String STATS_FILE_FREQUENCY_LABEL = "stats_file_frequency";
   private static final String MAX_FILE_SIZE_LABEL = "max_file_size";
   private static final String MAX_BACKUP_FILES = "max_backup_files";
   
   /**
    * These match the literal header-file keys used in validateConfiguration, applyConfiguration
    * and getConfiguration.
    */
   private static final String MAX_HEADER_FILE_SIZE_LABEL = "max_header_file_size";
   private static final String MAX_HEADER_BACKUP_FILES = "max_header_backup_files";

   /**
    * Defaults for the interval keys. The file-size and backup defaults, 1024000, 2048000 and 10,
    * appear as literals throughout the class and must stay consistent.
    */
   private final static int RATE_INTERVAL_DEFAULT = 10;
   private static final int STATS_FILE_FREQUENCY_DEFAULT = 60;
   private static final boolean STATS_FILE_ENABLED_DEFAULT = true;

   private static Logger logcat = Logger.getLogger(StatisticsMBean.class);
   /**
    * Null until postAllRegister sets it; every scheduler call goes through this field.
    */
   SchedulerApi schedulerApi = null;
}
