package com.lorsaza.apps.framework.apply;

import com.lorsaza.apps.framework.appconf.ApplicationElementFilter;
import com.lorsaza.apps.framework.appconf.ApplicationGroupConfiguration;
import com.lorsaza.apps.framework.appconf.ApplicationTuneable;
import com.lorsaza.apps.framework.appconf.LookupTableEntry;
import com.lorsaza.apps.framework.appconf.LookupTableTuneable;
import com.lorsaza.management.api.SEApi;
import com.lorsaza.management.api.common.Api;
import com.lorsaza.management.api.common.BaseApi;
import com.lorsaza.management.api.se.DirectLinkSEApi;
import com.lorsaza.management.api.se.SEApiImpl;
import com.lorsaza.management.common.ArrayUtilities;
import com.lorsaza.management.common.SparseArray;
import com.lorsaza.management.common.SparseArrayEntry;
import com.lorsaza.management.common.WrapperException;
import com.lorsaza.management.framework.utilities.SliSectionFetcher;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import org.apache.log4j.Category;
import org.xml.sax.SAXException;

/**
 * API to apply changes in an application configuration (can contain a delta).
 * One can apply in two methods: <br>
 * 1. Apply all the parameters. <br>
 * 2. Apply the delta between two configuration objects.
 */
public class ApplicationConfigurationApiImpl extends BaseApi
    implements ApplicationConfigurationApi
{
  private static Category logcat = Category.getInstance(
      ApplicationConfigurationApiImpl.class);

  /** index of array of tuneables */
  static final int SCALAR_TUNEABLES_ARRAY_INDEX = 0;
  /** index of array of arrayTuneables */
  static final int ARRAY_TUNEABLES_ARRAY_INDEX = 1;
  /** index of array of array lut tuneables */
  static final int LOOKUP_TUNEABLES_ARRAY_INDEX = 2;
  /** the size of the extracted variables array */
  static final int VARIABLE_ARRAY_SIZE = 3;
  /**
   * The filter which determines which variables to apply
   */
  ApplicationElementFilter applyFilter = null;
  /**
   * The size of the bulk operation (for an operation that can be on multiple streams,
   * e.g. tuneables)
   */
  int bulkSize = 250;
  /** if true get the apply results */
  boolean getApplyResults = true;

  /** module id for tuneables notifications */
  static final int EMBEDDED_TUNEABLES_MODULE_ID = 800;
  /** module id for lookup notifications */
  static final int EMBEDDED_LOOKUP_MODULE_ID = 1400;
  /** the array of module IDs to set/unset for events */
  static final int[] NOTIFICATION_MODULES =
      {EMBEDDED_TUNEABLES_MODULE_ID,
      EMBEDDED_LOOKUP_MODULE_ID};

  /**
   * Constructor. Get an Api object (such as an SEApiImpl object)
   * @param dispatcher the api object
   */
  public ApplicationConfigurationApiImpl(Api dispatcher)
  {
    super(dispatcher);
  }

  /**
   * Set a variables filter for application (the default is to set all the modified variables)
   * @param applyFilter the filter for the variables to be applied
   */
  public void setVariableFilter(ApplicationElementFilter applyFilter)
  {
    this.applyFilter = applyFilter;
  }

  /**
   * Get the filter which filters the applicable variables of the configuration
   * @return the variables filter or null if there is no filter
   */
  public ApplicationElementFilter getVariableFilter()
  {
    return applyFilter;
  }

  /**
   * Set the size of the bulking operations (applying multiple dirty tuneables)
   * @param size the size of the bulking operation
   */
  public void setApplyBulkSize(int size)
  {
    bulkSize = size;
  }

  /**
   * Get the size of the bulking operations (applying multiple dirty tuneables)
   * @return the size of the bulking operation
   */
  public int getApplyBulkSize()
  {
    return bulkSize;
  }

  /**
   * Set a flag which indicates whether to retrieve the results post-apply.
   * The default is true.
   * @param val true to retrieve a value else false
   */
  public void setRetrieveResults(boolean val)
  {
    getApplyResults = val;
  }

  /**
   * Get the flag which indicates whether to retrieve the results post-apply.
   * The default is true.
   * @return val true to retrieve a value else false
   */
  public boolean getRetrieiveResults()
  {
    return getApplyResults;
  }

   /**
    * Apply changes of variable that have changed (with the filter for this object)
    * @param configuration the configuration instance
   *@param saveChanges if true save all changes
    * @throws WrapperException if an error occurs
    */
   public void applyChanges(ApplicationGroupConfiguration configuration, boolean saveChanges)
       throws WrapperException
   {
     applyChanges(configuration, saveChanges, applyFilter);
   }

  /**
     * Apply the default values to an application.
     * @param configuration the configuration instance
     */
  public void setToDefault(ApplicationGroupConfiguration configuration)
  {
    setToDefault(configuration, applyFilter);
  }

  /**
   * Set a group of new tuneables to their old values
   * @param configuration the configuration instance
   */
  public void cancelChanges(ApplicationGroupConfiguration configuration)
  {
    cancelChanges(configuration, applyFilter);
  }

  public void cancelChanges(ApplicationGroupConfiguration configuration, ApplicationElementFilter applyFilter)
  {
    // Every filtered variable, whether scalar, array or lookup table, is cast to
    // ApplicationTuneable, so the configuration is expected to hold only tuneables of those kinds.
    Object[][] variables = getVariables(configuration, applyFilter);
    for (int i = 0; i < variables.length; i++)
    {
      for (int j = 0; j < variables[i].length; j++)
        ((ApplicationTuneable) variables[i][j]).cancelChanges();
    }
  }

  /**
   * Make all current values to be the new values of the tunebales
   * @param configuration the configuration instance
   */
  public void setCurrentAsNew(ApplicationGroupConfiguration configuration)
  {
    setCurrentAsNew(configuration, applyFilter);
  }

  public void applyAll(ApplicationGroupConfiguration configuration,boolean saveChanges)
      throws WrapperException
  {
    applyAll(configuration, saveChanges,  applyFilter);
  }

  public void setToDefault(ApplicationGroupConfiguration configuration, ApplicationElementFilter applyFilter)
  {
    Object[][] variables = getVariables(configuration, applyFilter);
    for (int i = 0; i < variables.length; i++)
    {
      for (int j = 0; j < variables[i].length; j++)
        ((ApplicationTuneable) variables[i][j]).setToDefault();
    }
  }

  public void setCurrentAsNew(ApplicationGroupConfiguration configuration, ApplicationElementFilter applyFilter)
  {
      Object[][] variables = getVariables(configuration, applyFilter);
      for (int i = 0; i < variables.length; i++)
      {
        for (int j = 0; j < variables[i].length; j++)
          ((ApplicationTuneable) variables[i][j]).applyChanges();
      }
  }

  /**
   * Apply the difference between two configurations. Applies a delta between
   * the source and the second, e.g. the configuration is just a medium in which
   * the delta is being applied to the source.
   * @param source the source configuration
   * @param configuration the configuration you create from a deep copy of the source,
   *        and then modify by the user modifying a part of the configuration
   * @param saveChanges if true save all changes
   * @throws WrapperException if an error occurs
   */
  public void applyDelta(ApplicationGroupConfiguration source,
                         ApplicationGroupConfiguration configuration,
                         boolean saveChanges)
      throws WrapperException
  {
    applyDelta(source, configuration, saveChanges, applyFilter);
  }

  public ApplicationGroupConfiguration createApplicationConfiguration()
  {
    return createApplicationConfiguration((ApplicationElementFilter) null);
  }

  /**
   * Apply the difference between two configurations using the given filter.
  *@param saveChanges if true save all changes
   */
  public void applyDelta(ApplicationGroupConfiguration source,
                         ApplicationGroupConfiguration configuration,
                         boolean saveChanges,
                         ApplicationElementFilter applyFilter)
      throws WrapperException
  {
    // The configuration's current values are first made its new values, so that the later change
    // detection sees only what is copied from the source below.
    setCurrentAsNew(configuration, applyFilter);
    // filter - no need to walk over tuneables which didn't change
    ApplicationElementFilter stackedFilter = new DeltaChangedTuneablesStackedFilter(source, applyFilter);
    // The delta filter is stacked over the caller's filter, so only tuneables that differ from the
    // source and pass the caller's filter are walked.
    Object[][] variablesArray = getVariables(configuration, stackedFilter);
    Object[] scalarTuneables = variablesArray[SCALAR_TUNEABLES_ARRAY_INDEX];
    Object[] arrayTuneables = variablesArray[ARRAY_TUNEABLES_ARRAY_INDEX];
    Object[] lookupTables = variablesArray[LOOKUP_TUNEABLES_ARRAY_INDEX];
    logcat.debug("applyDelta:: number of scalar tuneables different=" + scalarTuneables.length);
    logcat.debug("applyDelta:: number of array tuneables different=" + arrayTuneables.length);
    logcat.debug("applyDelta:: number of lookup tuneables different=" + lookupTables.length);

    // Set the new values of current object to the delta
    // set scalar and array tuneables
    for (int i = 0; i < scalarTuneables.length; i++)
    {
      ApplicationTuneable t = (ApplicationTuneable) scalarTuneables[i];
      // The source is expected to hold a tuneable of the same name for every delta entry; a
      // missing one fails on the next line.
      ApplicationTuneable tSource = source.getTuneable(t.getName());
      t.setNewValue(tSource.getNewValue());
    }

    for (int i = 0; i < arrayTuneables.length; i++)
    {
      ApplicationTuneable t = (ApplicationTuneable) arrayTuneables[i];
      ApplicationTuneable tSource = source.getTuneable(t.getName());
      // Only the changed indices of the source array are copied into the target array, so the
      // later applyChanges sends just those entries.
      ArrayUtilities.applyChangedIndices((SparseArray) tSource.getNewValue(), (SparseArray) t.getNewValue());
    }

    // set lookup tables
    for (int i = 0; i < lookupTables.length; i++)
    {
      LookupTableTuneable t = (LookupTableTuneable) lookupTables[i];
      LookupTableTuneable tSource = (LookupTableTuneable)source.getTuneable(t.getName());
      // The source table is cloned so that later edits to either configuration do not show up in
      // the other.
      t.setNewValue( ((Hashtable) tSource.getNewValue()).clone() );
    }

    // The caller's filter is passed here, not the delta filter; applyChanges stacks its own
    // changed-tuneables filter, which now picks up the copied values.
    applyChanges(configuration, saveChanges, applyFilter);
  }

   /**
    * Apply all parameters from a configuration into the Application. This method is
    * not to be used in a "normal" situation since it may be lengthy in terms of applying
    * tuneables, e.g. thousands of tuneables and lookup-values.
    * @param configuration the configuration instance
    * @param saveChanges if true save all changes
    * @throws WrapperException if an error occurs
    */
   public void applyAll(ApplicationGroupConfiguration configuration,boolean saveChanges, ApplicationElementFilter applyFilter)
       throws WrapperException
   {
     // extract the variables from the configuration
     Object[][] variablesArray = getVariables(configuration, applyFilter);
     Object[] scalarTuneables = variablesArray[SCALAR_TUNEABLES_ARRAY_INDEX];
     Object[] arrayTuneables = variablesArray[ARRAY_TUNEABLES_ARRAY_INDEX];
     Object[] lookupTables = variablesArray[LOOKUP_TUNEABLES_ARRAY_INDEX];

     // buffer the description indicating which actions were incorporated into the operation
     SparseArray operationDescriptors = new SparseArray(new int[]{10000000});

     // obtain API objects
     SEApiImpl seApi = new SEApiImpl(getDispatcher());
     DirectLinkSEApi dlApi = new DirectLinkSEApi(getDispatcher());

     // Notifications for the tuneables and lookup modules are turned off before anything is set,
     // so no events arrive for the values being written.
     closeNotifications(seApi, operationDescriptors);

     // Recurring retrieve operations are reset before new values are sent.
     dlApi.directLinkResetRecurringRetrieveOperations();
     operationDescriptors.add("reset operations", 1);

     setScalarTuneables(scalarTuneables, operationDescriptors, dlApi);

     // deal with arrays
     for (int i = 0; i < arrayTuneables.length; i++)
     {
       ApplicationTuneable t = (ApplicationTuneable) arrayTuneables[i];

       // A new aggregator is made per array because each one is bound to a single tuneable name.
       SetArrayTuneableAggregator arrayTuneablesAggregator = new SetArrayTuneableAggregator(bulkSize,
                                                                                            dlApi,
                                                                                            t.getName());

       SparseArray arr = (SparseArray) t.getNewValue();

       SparseArrayEntry[] entries = arr.getEntries();
       for (int j = 0; j < entries.length; j++)
       {
         // don't set the array one by one!
         arrayTuneablesAggregator.setNextCompressedValue(entries[j].get(), entries[j].getRepetition());
       }

       // Without flush, a final bulk smaller than bulkSize would never be sent.
       arrayTuneablesAggregator.flush();

       addSetArrayTuneableDescription(operationDescriptors, t, arrayTuneablesAggregator.getDoOperationsCount());

       logcat.debug("applyAll:: applied " + entries.length + " entries for " + t.getName());
     }

     // deal with lookup tables
     for (int i = 0; i < lookupTables.length; i++)
     {
       LookupTableTuneable t = (LookupTableTuneable) lookupTables[i];
       Object newValue = t.getNewValue();
       // Lookup tables whose value is an array are not supported by this path and stop the whole
       // apply midway.
       if (newValue instanceof SparseArray)
         throw new UnsupportedOperationException("lut-arrays: " + t.getName());

       // applyAll replaces the whole table: every remote entry is removed, then all new entries
       // are written, so stale keys do not remain.
       seApi.removeAllLookupValues(t.getName());
       operationDescriptors.add("Remove all lookup values " + t.getName(), 1);

       OverwriteLookupEntryAggregator lookupAggregator = new OverwriteLookupEntryAggregator(bulkSize, dlApi, t.getName());

       Vector v = t.getAllNewEntries();
       int len = v.size();
       for (int j = 0; j < len; j++)
       {
         LookupTableEntry entry = (LookupTableEntry) v.elementAt(j);
         lookupAggregator.overwriteLookupKeyValue(entry.getKey(), entry.getValue());
       }

       lookupAggregator.flush();

       addOverwriteLookupTableTuneableDescription(operationDescriptors, t, lookupAggregator.getDoOperationsCount());

       logcat.debug("applyAll:: set lookup " + t.getName() + " with " + len + " entries. (" + lookupAggregator.getDoOperationsCount() + ") operations");
     }

     operationDescriptors.finish();
     if (saveChanges)
       setCurrentAsNew(configuration, applyFilter);
  }

  public void applyChanges(ApplicationGroupConfiguration configuration, boolean saveChanges, ApplicationElementFilter applyFilter)
      throws WrapperException
  {
    // the combination of the filter and ChangedTuneablesStackedFilter
    ApplicationElementFilter stackedFilter = new ChangedTuneablesStackedFilter(applyFilter);
    Object[][] variablesArray = getVariables(configuration, stackedFilter);

    Object[] scalarTuneables = variablesArray[SCALAR_TUNEABLES_ARRAY_INDEX];
    Object[] arrayTuneables = variablesArray[ARRAY_TUNEABLES_ARRAY_INDEX];
    Object[] lookupTables = variablesArray[LOOKUP_TUNEABLES_ARRAY_INDEX];

    SparseArray operationDescriptors = new SparseArray(new int[]{10000000});
    logcat.debug("applyChanges:: number of scalar tuneables changed=" + scalarTuneables.length);
    logcat.debug("applyChanges:: number of array tuneables changed=" + arrayTuneables.length);
    logcat.debug("applyChanges:: number of lookup tuneables changed=" + lookupTables.length);

    SEApiImpl seApi = new SEApiImpl(getDispatcher());
    DirectLinkSEApi dlApi = new DirectLinkSEApi(getDispatcher());

    closeNotifications(seApi, operationDescriptors);

    dlApi.directLinkResetRecurringRetrieveOperations();
    operationDescriptors.add("reset operations", 1);

    setScalarTuneables(scalarTuneables, operationDescriptors, dlApi);

    // deal with arrays where only the changed entries were modified
    SetScalarTuneableAggregator arrayEntriesAggregator = new SetScalarTuneableAggregator(bulkSize, dlApi);
    for (int i = 0; i < arrayTuneables.length; i++)
    {
      ApplicationTuneable t = (ApplicationTuneable) arrayTuneables[i];

      SparseArray arr = (SparseArray) t.getNewValue();
      // make sure only the modified entries are applied
      SparseArrayEntry.ChangedIndex[] changes = arr.getChanges();

      for (int j = 0; j < changes.length; j++)
      {
        // The flat index is turned into per-dimension indices here only for the debug logging of
        // this one named tuneable.
        int[] indices = t.getIndicesFromFlat(changes[j].getIndex());
        if (t.getName().equals("GT_SER_ProtocolAndListToService"))
        {
          logcat.debug("GT_SER_ProtocolAndListToService");
          for (int k=0; k < indices.length; k++)
          {
            logcat.debug("[" + indices[k] + "]");
          }
          logcat.debug("=" + changes[j].getValue());
        }
        // Each changed element is sent as a scalar set under its own per-element name.
        arrayEntriesAggregator.setTuneable(t.getNameForFlatIndex(changes[j].getIndex()), changes[j].getValue());
      }

      logcat.debug("applyChanges:: added " + changes.length + " changed entries for array" + t.getName());
    }

    arrayEntriesAggregator.flush();

    int count = arrayEntriesAggregator.getDoOperationsCount();
    if (count > 0)
      operationDescriptors.add("Set array tuneable changed entries ", count);

    // deal with lookup tables
    for (int i = 0; i < lookupTables.length; i++)
    {
      LookupTableTuneable t = (LookupTableTuneable) lookupTables[i];

      // Removals are flushed before any overwrite is sent, so a key that is removed and then added
      // is not wiped out by the remove.
      RemoveLookupEntryAggregator removeLookupAggregator = new RemoveLookupEntryAggregator(bulkSize, dlApi, t.getName());
      OverwriteLookupEntryAggregator overwriteLookupAggregator = new OverwriteLookupEntryAggregator(bulkSize, dlApi, t.getName());

      Vector v = t.getRemovedEntries();
      int len = v.size();
      for (int j = 0; j < len; j++)
      {
        LookupTableEntry entry = (LookupTableEntry) v.elementAt(j);
        removeLookupAggregator.removeLookupKeyValue(entry.getKey());
      }

      removeLookupAggregator.flush();

      addRemovedLookupTableTuneableDescription(operationDescriptors, t, removeLookupAggregator.getDoOperationsCount());

      logcat.debug("applyChanges:: remove " + len + " keys from lookup " + t.getName());

      v = t.getAddedEntries();
      len = v.size();
      for (int j = 0; j < len; j++)
      {
        LookupTableEntry entry = (LookupTableEntry) v.elementAt(j);
        overwriteLookupAggregator.overwriteLookupKeyValue(entry.getKey(), entry.getValue());
      }

      logcat.debug("applyChanges:: add " + len + " entries to lookup " + t.getName());
      // Added and changed entries share one overwrite aggregator, so both are written by the same
      // flush.
      v = t.getChangedEntries();
      len = v.size();
      for (int j = 0; j < len; j++)
      {
        LookupTableEntry entry = (LookupTableEntry) v.elementAt(j);
        overwriteLookupAggregator.overwriteLookupKeyValue(entry.getKey(), entry.getValue());
      }

      overwriteLookupAggregator.flush();

      addOverwriteLookupTableTuneableDescription(operationDescriptors, t, overwriteLookupAggregator.getDoOperationsCount());

      // len counts only the changed entries here, not the added ones logged above.
      logcat.debug("applyChanges:: overwrite " + len + " entries to lookup " + t.getName());
    }

    operationDescriptors.finish();
    if (saveChanges)
      setCurrentAsNew(configuration, stackedFilter);
  }

   /**
     * Create a new configuration object from an stream containing an sli.
     * @param sliFilename the name of the file containing the sli info for tuneables
     * @param context the context of the parameters, 1 or 2
     * @return the application configuration
     * @throws IOException if an exception is raised from the stream
     * @throws WrapperException if an error occurs
     */
    public ApplicationGroupConfiguration createApplicationConfiguration(String sliFilename, int context)
        throws IOException, WrapperException
    {
      // The fetcher owns the file stream and is always closed, even when parsing fails.
      SliSectionFetcher fetcher = new SliSectionFetcher(new FileInputStream(sliFilename));
      try
      {
        byte[] bytes = fetcher.getTunablesTextConfiguration();
        return createApplicationConfiguration(bytes, context);
      }
      finally
      {
        fetcher.close();
      }
    }

    /**
     * Create a new configuration object from an stream containing application content.
     * @param bytes the stream of content containing information for tuneables
     * @param context the context of the parameters, 1 or 2
     * @return the application configuration
     * @throws WrapperException if an error occurs while parsing the bytes input
     */
    public ApplicationGroupConfiguration createApplicationConfiguration(byte[] bytes, int context)
        throws WrapperException
    {
      if(bytes == null)
        throw new IllegalArgumentException("null bytes");
      ApplicationGroupConfiguration conf = null;
      try
      {
        // Only contexts 1 and 2 are accepted; any other value is rejected before parsing.
        switch (context)
        {
          case 1:
            conf = new ApplicationGroupConfiguration(new ByteArrayInputStream(bytes), 1);
            break;
          case 2:
            conf = new ApplicationGroupConfiguration(new ByteArrayInputStream(bytes), 2);
            break;
          default:
            throw new IllegalArgumentException("Illegal value for context");
        }
      }
      catch (IOException e)
      {
        // Stream and parse failures are wrapped so callers handle only WrapperException.
        throw new WrapperException(e);
      }
      catch(SAXException se)
      {
        throw new WrapperException(se);
      }
      return conf;
    }

    /**
     * Set a group of tuneables that are scalars
     * @param scalarTuneables an array of tuneables that are scalars
     * @param operationDescriptors buffer of the actual operations that take place
     * @param dlApi the low-level api for executing the set operations
     */
    void setScalarTuneables(Object[] scalarTuneables, SparseArray operationDescriptors, DirectLinkSEApi dlApi)
    {
      // deal with scalars (for the embedded module)
      SetScalarTuneableAggregator scalarTuneableAggregator = new SetScalarTuneableAggregator(bulkSize, dlApi);
      for (int i = 0; i < scalarTuneables.length; i++)
      {
        ApplicationTuneable t = (ApplicationTuneable) scalarTuneables[i];

        scalarTuneableAggregator.setTuneable(t.getName(), t.getNewValue());
      }

      scalarTuneableAggregator.flush();
      // announce
      addSetScalarTuneableDescription(operationDescriptors, scalarTuneableAggregator.getDoOperationsCount());

      logcat.debug("setScalarTuneables:: set " + scalarTuneableAggregator.getDoOperationsCount() + " bulks");
    }

    /**
     * Get the filtered variables from the configuration
     * @param conf the configuration object
     * @param applyFilter the filter for the apply
     * @return a 2D array where the first dimension represents the type of the variable
     *  (array, tuneable, lookup) while the second dimension is the filtered variables
     *  elements
     */
    static Object[][] getVariables( ApplicationGroupConfiguration conf, ApplicationElementFilter applyFilter)
    {
      long start = 0;
      long end = 0;

      // The clock is read only when debug is on; otherwise the logged time is 0.
      if (logcat.isDebugEnabled())
        start = System.currentTimeMillis();

      // construct filters for tuneables and lookups
      ApplicationElementFilter lookupsFilter = new LookupApplicationElementFilter(applyFilter);
      ApplicationElementFilter scalarTuneablesFilter = new ScalarTuneableApplicationElementFilter(applyFilter);
      ApplicationElementFilter arrayTuneablesFilter = new ArrayTuneableApplicationElementFilter(applyFilter);

      // Each type gets its own filter wrapped around the caller's filter; the slot order is set by
      // the index constants.
      Object[][] result = new Object[VARIABLE_ARRAY_SIZE][];
      result[LOOKUP_TUNEABLES_ARRAY_INDEX] = conf.getApplicationElements(lookupsFilter).toArray();
      result[SCALAR_TUNEABLES_ARRAY_INDEX] = conf.getApplicationElements(scalarTuneablesFilter).toArray();
      result[ARRAY_TUNEABLES_ARRAY_INDEX] = conf.getApplicationElements(arrayTuneablesFilter).toArray();
      if (logcat.isDebugEnabled())
        end = System.currentTimeMillis();
      logcat.debug("getVariables: time=" + (end - start));

      return result;
    }

    /**
     * Close the notifications for the tuneables and lookups
     * @param seApi the api for setting the notification status
     * @param operationDescriptors a buffer for description of the operation - for logging only.
     * @throws WrapperException if an error occurs in notification handling
     */
    static void closeNotifications(SEApi seApi, SparseArray operationDescriptors)
        throws WrapperException
    {
      // 1. don't get events from relevant tuneables while applying changes
      seApi.setNotificationStatusByModules(NOTIFICATION_MODULES, false);

      // The descriptor buffer may be null; only the notification call is required.
      if (operationDescriptors != null)
        operationDescriptors.add("Close tuneables and lookup notificatgion modules", 1);
    }

    static void addSetScalarTuneableDescription(SparseArray operationDescriptors, int reps)
    {
      // A zero count adds nothing, so operations that sent no bulk leave no entry in the
      // description.
      if (reps == 0)
        return;

      operationDescriptors.add("Set scalar tuneables ", reps);
    }

    static void addSetArrayTuneableDescription(SparseArray operationDescriptors, ApplicationTuneable t, int reps)
    {
      if (reps == 0)
        return;

      operationDescriptors.add("Set array tuneable " + t.getName(), reps);
    }

    static void addOverwriteLookupTableTuneableDescription(SparseArray operationDescriptors, LookupTableTuneable t, int reps)
    {
      if (reps == 0)
        return;

      operationDescriptors.add("Overwrite lookup table entries " + t.getName(), reps);
    }

    static void addRemovedLookupTableTuneableDescription(SparseArray operationDescriptors, LookupTableTuneable t, int reps)
    {
      if (reps == 0)
        return;

      operationDescriptors.add("Remove lookup table entries " + t.getName(), reps);
    }

    public ApplicationGroupConfiguration createApplicationConfiguration(ApplicationElementFilter applyFilter)
    {
      throw new UnsupportedOperationException();
    }
    
}
