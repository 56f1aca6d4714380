/*
 * Pushes application tuneable configurations to an engine and reads them back, using one file
 * batch per call. Each entry point uses getVariables to split a configuration into scalar, array
 * and lookup-table tuneables. It queues calls on a batch through SEApiImpl and DirectLinkSEApi
 * wrappers over a BatchApiDispatcher, runs the batch once with invokeBatch, and then matches
 * results to the queued calls by position. When writing, a run-length list of operation
 * descriptions is built in the same order as the queued calls, so a failed result at index i can
 * be labelled. The instance fields hold the default filter, bulk size and result mode that every
 * call reads.
 */
package com.lorsaza.management.api.misc;

import com.lorsaza.management.api.ApplicationConfigurationApi;
import com.lorsaza.management.api.SEApi;
import com.lorsaza.management.api.common.Api;
import com.lorsaza.management.api.common.BaseApi;
import com.lorsaza.management.api.common.BatchApiDispatcher;
import com.lorsaza.management.api.se.DirectLinkSEApi;
import com.lorsaza.management.api.se.SEApiImpl;
import com.lorsaza.management.common.ArrayUtilities;
import com.lorsaza.management.common.GenUtilities;
import com.lorsaza.management.common.InvocationException;
import com.lorsaza.management.common.SparseArray;
import com.lorsaza.management.common.SparseArrayEntry;
import com.lorsaza.management.common.WrappedExceptionsSet;
import com.lorsaza.management.common.WrapperException;
import com.lorsaza.management.framework.appconf.ApplicationElementFilter;
import com.lorsaza.management.framework.appconf.ApplicationGroupConfiguration;
import com.lorsaza.management.framework.appconf.ApplicationTuneable;
import com.lorsaza.management.framework.appconf.LookupTableEntry;
import com.lorsaza.management.framework.appconf.LookupTableTuneable;
import com.lorsaza.management.framework.client.RecurringResult;
import com.lorsaza.management.framework.client.SingleResult;
import com.lorsaza.management.framework.client.filebatch.FileBatch;
import com.lorsaza.management.framework.client.filebatch.FileBatchExecutionResult;
import com.lorsaza.management.framework.functionality.Arguments;
import com.lorsaza.management.framework.utilities.SliSectionFetcher;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.xml.sax.SAXException;

/**
 * The overloads without a filter argument pass the applyFilter field to the filter-taking
 * versions, which do the work.
 */
public class ApplicationConfigurationApiImpl extends BaseApi implements ApplicationConfigurationApi
{
  private static Logger logcat = Logger.getLogger(ApplicationConfigurationApiImpl.class);
  /**
   * Default filter for the overloads that take none. It starts as null and is passed unchanged to
   * getVariables and to the wrapping filters.
   */
  ApplicationElementFilter applyFilter = null;
  /**
   * Bulk size handed to every aggregator and to the recurring get calls.
   */
  int bulkSize = 100;
  /**
   * Passed to FileBatch.setResultMode on writes. When it is false and the batch reports an error,
   * extractErrorsFromExecutionResult throws one generic error instead of reading per-operation
   * results.
   */
  boolean getApplyResults = true;
  
  public ApplicationConfigurationApiImpl(Api dispatcher)
  {
    super(dispatcher);
  }
  
  public void setVariableFilter(ApplicationElementFilter applyFilter)
  {
    this.applyFilter = applyFilter;
  }
  
  public ApplicationElementFilter getVariableFilter()
  {
    return applyFilter;
  }
  
  public void setApplyBulkSize(int size)
  {
    bulkSize = size;
  }
  
  public int getApplyBulkSize()
  {
    return bulkSize;
  }

  public void setRetrieveResults(boolean val)
  {
    this.getApplyResults = val;
  }
  
  public boolean getRetrieiveResults()
  {
    return getApplyResults;
  }
  
  public void applyChanges(ApplicationGroupConfiguration configuration, boolean saveChanges) throws WrapperException
  {
    applyChanges(configuration, saveChanges, applyFilter);  
  }

  public void setToDefault(ApplicationGroupConfiguration configuration) throws WrapperException
  {
     setToDefault(configuration, applyFilter);
  }
  
  public void cancelChanges(ApplicationGroupConfiguration configuration) throws WrapperException
  {
    cancelChanges(configuration, applyFilter);
  }
  
  /**
   * Reverts pending edits on every scalar, array and lookup tuneable the filter selects. This
   * changes only the local model; no batch is built.
   */
  public void cancelChanges(ApplicationGroupConfiguration configuration, ApplicationElementFilter applyFilter) throws WrapperException
  {
    Object[][] variables = getVariables(configuration, applyFilter);
    for (int i = 0; i < variables.length; i++)
    {
      for (int j = 0; j < variables[i].length; j++)
      {
        ApplicationTuneable t = (ApplicationTuneable) variables[i][j];
        t.cancelChanges();
      }
    }
  }
  
  public void setCurrentAsNew(ApplicationGroupConfiguration configuration) throws WrapperException
  {
    setCurrentAsNew(configuration, applyFilter);
  }
  
  public void applyAll(ApplicationGroupConfiguration configuration, boolean saveChanges) throws WrapperException
  {
    applyAll(configuration, saveChanges, applyFilter);
  }
  
  /**
   * Calls setToDefault on each selected tuneable of all three kinds. Like cancelChanges, it
   * touches only the local model and sends nothing.
   */
  public void setToDefault(ApplicationGroupConfiguration configuration, ApplicationElementFilter applyFilter) throws WrapperException
  {
    Object[][] variables = getVariables(configuration, applyFilter);
    for (int i = 0; i< variables.length; i++)
    {
      for (int j = 0; j < variables[i].length; j++)
      {
        ApplicationTuneable t = (ApplicationTuneable) variables[i][j];
        t.setToDefault();
      }
    }
  }
  
  /**
   * Commits each selected tuneable's new value as its current one by calling applyChanges on it
   * locally. The apply methods call this after a successful batch when saveChanges is set.
   */
  public void setCurrentAsNew(ApplicationGroupConfiguration configuration, ApplicationElementFilter applyFilter) throws WrapperException
  {
    Object[][] variables = getVariables(configuration, applyFilter);
    for (int i = 0; i < variables.length; i++)
    {
      for (int j = 0; j < variables[i].length; j++)
      {
        ApplicationTuneable t = (ApplicationTuneable) variables[i][j];
        t.applyChanges();
      }
    }
  }
  
  public void applyDelta(ApplicationGroupConfiguration source, ApplicationGroupConfiguration configuration, boolean saveChanges) throws WrapperException
  {
    applyDelta(source, configuration, saveChanges, applyFilter);
  }
  
  public ApplicationGroupConfiguration createApplicationConfiguration() throws WrapperException
  {
    return createApplicationConfiguration(null);
  }
 
  /**
   * Copies values from source into configuration for the tuneables chosen by a filter built from
   * source and applyFilter, then sends them with applyChanges.
   */
  public void applyDelta(ApplicationGroupConfiguration source, ApplicationGroupConfiguration configuration, boolean saveChanges, ApplicationElementFilter applyFilter) throws WrapperException
   {
    long start = 0, end = 0, batchStart = 0, batchEnd = 0;
    if (logcat.isDebugEnabled())
    {
      start = System.currentTimeMillis();
    }  
    // Commits pending edits in the target first, so the changes that applyChanges later picks up
    // through its changed-tuneables filter come from the copy below.
    setCurrentAsNew(configuration, applyFilter);
    
    ApplicationElementFilter stackedFilter = new DeltaChangedTuneablesStackedFilter(source, applyFilter);
    // Selection here uses the stacked filter, but the final applyChanges call gets the caller's
    // filter.
    Object[][] variablesArray = getVariables(configuration, stackedFilter);
    Object[] scalarTuneables = variablesArray[SCALAR_TUNEABLES_ARRAY_INDEX],
    arrayTuneables = variablesArray[ARRAY_TUNEABLES_ARRAY_INDEX],
    lookupTables = variablesArray[LOOKUP_TUNEABLES_ARRAY_INDEX];
    logcat.debug("applyDelta:: number of scalar tuneables different=" + scalarTuneables.length);
    logcat.debug("applyDelta:: number of array tuneables different=" + arrayTuneables.length);
    logcat.debug("applyDelta:: number of lookup tuneables different=" + lookupTables.length);
    
    for (int i = 0; i < scalarTuneables.length; i++)
    {
      ApplicationTuneable t = (ApplicationTuneable) scalarTuneables[i];
      
      // Values are matched between target and source by tuneable name.
      ApplicationTuneable tSource = source.getTuneable(t.getName());
      t.setNewValue(tSource.getNewValue());
    }
    
    for (int i = 0; i < arrayTuneables.length; i++)
    {
      ApplicationTuneable t = (ApplicationTuneable) arrayTuneables[i];
      ApplicationTuneable tSource = source.getTuneable(t.getName());
      
      // The array object is not replaced. ArrayUtilities.applyChangedIndices merges from the
      // source's sparse array into the target's existing SparseArray.
      ArrayUtilities.applyChangedIndices((SparseArray) tSource.getNewValue(), (SparseArray) t.getNewValue());
    }
    
    for (int i = 0; i < lookupTables.length; i++)
    {
      LookupTableTuneable t = (LookupTableTuneable) lookupTables[i];
      LookupTableTuneable tSource = (LookupTableTuneable) source.getTuneable(t.getName());
      // Hashtable.clone makes a shallow copy, so the two configurations do not share the table,
      // but they do share the key and value objects.
      t.setNewValue(((Hashtable) tSource.getNewValue()).clone());
    }
    
    // Sends only the tuneables now marked changed, and commits them if saveChanges is set.
    applyChanges(configuration, saveChanges, applyFilter);
    
  }

  /**
   * Sends the full new value of every selected tuneable in one batch, changed or not. On success
   * with saveChanges, it commits them locally.
   */
  public void applyAll(ApplicationGroupConfiguration configuration, boolean saveChanges, ApplicationElementFilter applyFilter) throws WrapperException
  {
    long start = 0, end = 0, batchStart = 0, batchEnd = 0;
    if (logcat.isDebugEnabled())
    {
      start = System.currentTimeMillis();
    }  
    // The batch is backed by a local file. The finally block deletes it, and any result file, on
    // both success and failure.
    FileBatch batch = createFileBatch();
    batch.setResultMode(getApplyResults);
    FileBatchExecutionResult executionResult = null;
    try
    {
      Object[][] variablesArray = getVariables(configuration, applyFilter);
      Object[] scalarTuneables = variablesArray[SCALAR_TUNEABLES_ARRAY_INDEX],
      arrayTuneables = variablesArray[ARRAY_TUNEABLES_ARRAY_INDEX],
      lookupTables = variablesArray[LOOKUP_TUNEABLES_ARRAY_INDEX];
      // Run-length list of descriptions indexed by batch operation position. add(text, n) covers
      // the next n operations, so add calls must come in the same order the calls are queued.
      // Sized for 10,000,000 operations.
      SparseArray operationDescriptors = new SparseArray(new int[]{10*1000*1000});
      // Calls made through these two wrappers are queued into the batch, not run at once.
      BatchApiDispatcher batchDispatcher = new BatchApiDispatcher(batch);
      SEApiImpl seApi = new SEApiImpl(batchDispatcher);
      DirectLinkSEApi dlApi = new DirectLinkSEApi(batchDispatcher);
      
      // Closing notifications is the first queued call and the reset is the second. Their
      // descriptors are added in that same order.
      closeNotifications(seApi, operationDescriptors);
      
      dlApi.directLinkResetRecurringRetrieveOperations();
      operationDescriptors.add("reset operations", 1);
      
      setScalarTuneables(scalarTuneables, operationDescriptors, dlApi);
      
      
       for (int i = 0; i < arrayTuneables.length; i++)
      {
        ApplicationTuneable t = (ApplicationTuneable) arrayTuneables[i];
        // One aggregator per array, so each array gets its own descriptor run sized by that
        // aggregator's operation count.
        SetArrayTuneableAggregator arrayTuneablesAggregator = new SetArrayTuneableAggregator(bulkSize, dlApi, t.getName());
        SparseArray arr = (SparseArray) t.getNewValue();
        arr.rebuild();
        SparseArrayEntry[] entries = arr.getEntries();
        for (int j = 0; j < entries.length; j++)
        {
          // Arrays are sent compressed: each sparse entry carries a value plus its repetition, not
          // one item per element.
          arrayTuneablesAggregator.setNextCompressedValue(entries[j].get(), entries[j].getRepetition());
        }
        // The count is read only after flush, so the descriptor run includes the last bulk.
        arrayTuneablesAggregator.flush();
        addSetArrayTuneableDescription(operationDescriptors, t, arrayTuneablesAggregator.getDoOperationsCount());
        logcat.debug("applyAll:: applied " + entries.length + " entries for " + t.getName());
      }
      
       for (int i = 0; i < lookupTables.length; i++)
      {
        LookupTableTuneable t = (LookupTableTuneable) lookupTables[i];
        // Each lookup is emptied with one remove-all call before all its new entries are written,
        // so keys missing from the configuration do not survive on the engine.
        seApi.removeAllLookupValues(t.getName());
        operationDescriptors.add("Remove all lookup values " + t.getName(), 1);
        OverwriteLookupEntryAggregator lookupAggregator = new OverwriteLookupEntryAggregator(bulkSize, dlApi, t.getName());
        Vector v = t.getAllNewEntries();
        int len = v.size();
        for (int j = 0; j <len; j++)
        {
          LookupTableEntry entry = (LookupTableEntry) v.elementAt(j);
          lookupAggregator.overwriteLookupKeyValue(entry.getKey(), entry.getValue());
        }
        lookupAggregator.flush();
        addOverwriteLookupTableTuneableDescription(operationDescriptors, t, lookupAggregator.getDoOperationsCount());
        logcat.debug("applyAll:: set lookup " + t.getName() + " with " + len + " entries. (" + lookupAggregator.getDoOperationsCount() + ") operations");
      }
      
      // The descriptor list is finalized here; no add calls follow it.
      operationDescriptors.finish();
      closeFileBatch(batch);
      
      if (logcat.isDebugEnabled())
      {
        batchStart = System.currentTimeMillis();
      }  
      // Every queued operation runs in this single call.
      executionResult = (FileBatchExecutionResult) invokeBatch(batch);
      if (logcat.isDebugEnabled())
      {
        batchEnd = System.currentTimeMillis();
      }  
      logcat.debug("applyAll:: execute batch time=" + (batchEnd - batchStart));
        
      // Throws if any operation failed, which skips the local commit below.
      extractErrorsFromExecutionResult(executionResult, operationDescriptors);
      if (saveChanges)
      {
        logcat.debug("applyAll:: setting current as new.");
        setCurrentAsNew(configuration, applyFilter);
      }
      if (logcat.isDebugEnabled())
      {
        end = System.currentTimeMillis();
      }  
      logcat.debug("applyAll:: over all time=" + (end - start));
     
    }
    finally
    {
      if (batch != null)
        batch.deleteLocalFile();
      if (executionResult != null)
        executionResult.deleteLocalFile();
    }
  
  }
  
  /**
   * Works like applyAll, but only for tuneables that pass the changed-tuneables filter, and sends
   * differences only: single array cells, plus lookup removals, additions and changes.
   */
  public void applyChanges(ApplicationGroupConfiguration configuration, boolean saveChanges, ApplicationElementFilter applyFilter) throws WrapperException
   {
    long start = 0, end = 0, batchStart = 0, batchEnd = 0;
    if (logcat.isDebugEnabled())
    {
      start = System.currentTimeMillis();
    }  
    FileBatch batch = createFileBatch();
    batch.setResultMode(getApplyResults);
    FileBatchExecutionResult executionResult = null;
    // The same filter object is reused for the commit, so saveChanges commits through the same
    // selection that was sent.
    ApplicationElementFilter stackedFilter = new ChangedTuneablesStackedFilter(applyFilter);
    try
    {
      Object[][] variablesArray = getVariables(configuration, stackedFilter);
      Object[] scalarTuneables = variablesArray[SCALAR_TUNEABLES_ARRAY_INDEX],
      arrayTuneables = variablesArray[ARRAY_TUNEABLES_ARRAY_INDEX],
      lookupTables = variablesArray[LOOKUP_TUNEABLES_ARRAY_INDEX];
      SparseArray operationDescriptors = new SparseArray(new int[]{10*1000*1000});
      logcat.debug("applyChanges:: number of scalar tuneables changed=" + scalarTuneables.length);
      logcat.debug("applyChanges:: number of array tuneables changed=" + arrayTuneables.length);
      logcat.debug("applyChanges:: number of lookup tuneables changed=" + lookupTables.length);
      
      BatchApiDispatcher batchDispatcher = new BatchApiDispatcher(batch);
      SEApiImpl seApi = new SEApiImpl(batchDispatcher);
      DirectLinkSEApi dlApi = new DirectLinkSEApi(batchDispatcher);
      
      closeNotifications(seApi, operationDescriptors);
      
      dlApi.directLinkResetRecurringRetrieveOperations();
      operationDescriptors.add("reset operations", 1);
      
      setScalarTuneables(scalarTuneables, operationDescriptors, dlApi);
      
      // One aggregator serves all arrays. Changed cells from every array go out as scalar sets and
      // share one descriptor run, added after the loop.
      SetScalarTuneableAggregator arrayEntriesAggregator = new SetScalarTuneableAggregator(bulkSize, dlApi);
      
      for (int i = 0; i < arrayTuneables.length; i++)
      {
        ApplicationTuneable t = (ApplicationTuneable) arrayTuneables[i];
        SparseArray arr = (SparseArray) t.getNewValue();
        SparseArrayEntry.ChangedIndex[] changes = arr.getChanges();
        for (int j = 0; j < changes.length; j++)
        {
          // Each changed cell is addressed by name and index; for example, cell 3 of array limits
          // becomes limits[3].
          arrayEntriesAggregator.setTuneable(t.getName() + "[" + changes[j].getIndex() + "]", changes[j].getValue());
        }
        logcat.debug("applyChanges:: added " + changes.length + " changed entries for array" + t.getName());
      }
      
        arrayEntriesAggregator.flush();
        int count = arrayEntriesAggregator.getDoOperationsCount();
        // The descriptor is added only when operations were queued, so the list stays aligned with
        // the batch results.
        if (count > 0)
          operationDescriptors.add("Set array tuneable changed entries ", count);
      
      for (int i = 0; i < lookupTables.length; i++)
      {
        LookupTableTuneable t = (LookupTableTuneable) lookupTables[i];
        // For each lookup, removals are flushed and described before the overwrites, matching the
        // order their operations enter the batch.
        RemoveLookupEntryAggregator removeLookupAggregator = new RemoveLookupEntryAggregator(bulkSize, dlApi, t.getName());
        OverwriteLookupEntryAggregator overwriteLookupAggregator = new OverwriteLookupEntryAggregator(bulkSize, dlApi, t.getName());
        Vector v = t.getRemovedEntries();
        int len = v.size();
        for (int j = 0; j <len; j++)
        {
          LookupTableEntry entry = (LookupTableEntry) v.elementAt(j);
          removeLookupAggregator.removeLookupKeyValue(entry.getKey());
        }
        removeLookupAggregator.flush();
        addRemovedLookupTableTuneableDescription(operationDescriptors, t, removeLookupAggregator.getDoOperationsCount());
        logcat.debug("applyChanges:: remove " + len + " keys from lookup " + t.getName());
        // Added and changed entries share one overwrite aggregator. Both are sent as overwrites
        // and flushed together, so a single descriptor run covers them.
        v = t.getAddedEntries();
        len = v.size();
        for (int j = 0; j <len; j++)
        {
          LookupTableEntry entry = (LookupTableEntry) v.elementAt(j);
          overwriteLookupAggregator.overwriteLookupKeyValue(entry.getKey(), entry.getValue());
        }
        logcat.debug("applyChanges:: add " + len + " entries to lookup " + t.getName());
        
        v = t.getChangedEntries();
        len = v.size();
        for (int j = 0; j <len; j++)
        {
          LookupTableEntry entry = (LookupTableEntry) v.elementAt(j);
          overwriteLookupAggregator.overwriteLookupKeyValue(entry.getKey(), entry.getValue());
        }
        overwriteLookupAggregator.flush();
        addOverwriteLookupTableTuneableDescription(operationDescriptors, t, overwriteLookupAggregator.getDoOperationsCount());
        logcat.debug("applyChanges:: overwrite " + len + " entries to lookup " + t.getName());
      }
      
      operationDescriptors.finish();
      closeFileBatch(batch);
      
      if (logcat.isDebugEnabled())
      {
        batchStart = System.currentTimeMillis();
      }  
      executionResult = (FileBatchExecutionResult) invokeBatch(batch);
      if (logcat.isDebugEnabled())
      {
        batchEnd = System.currentTimeMillis();
      }  
      logcat.debug("applyChanges:: execute batch time=" + (batchEnd - batchStart));
        
      extractErrorsFromExecutionResult(executionResult, operationDescriptors);
      if (saveChanges)
      {
        logcat.debug("applyChanges:: start setting current as new.");
        // Commits through the changed-tuneables filter, leaving tuneables that were not sent
        // untouched.
        setCurrentAsNew(configuration, stackedFilter);
        logcat.debug("applyChanges:: done setting current as new.");
      }
      if (logcat.isDebugEnabled())
      {
        end = System.currentTimeMillis();
      }  
      logcat.debug("applyChanges:: over all time=" + (end - start));
     
    }
    finally
    {
      if (batch != null)
        batch.deleteLocalFile();
      if (executionResult != null)
        executionResult.deleteLocalFile();
    }
  
  }
  
  /**
   * Reads the engine's current configuration. It first builds the model from the current XML
   * section, then fills in live values for every selected tuneable from one batch.
   */
  public ApplicationGroupConfiguration createApplicationConfiguration(ApplicationElementFilter applyFilter) throws WrapperException
  {
    long start = 0, end = 0, batchStart = 0, batchEnd = 0;
    if (logcat.isDebugEnabled())
    {
      start = System.currentTimeMillis();
    }  
    FileBatch batch = createFileBatch();
    FileBatchExecutionResult executionResult = null;
    try
    {
      // This SEApiImpl uses the instance dispatcher, not the batch, so getCurrentXMLSection runs
      // immediately.
      SEApiImpl seApi = new SEApiImpl(getDispatcher());
      byte[] bytes = GenUtilities.deflateZippedArray((byte []) seApi.getCurrentXMLSection());
      // Context is fixed at 1 here; the byte-array overload lists the accepted values.
      ApplicationGroupConfiguration conf = createApplicationConfiguration(bytes, 1);
      Object[][] variablesArray = getVariables(conf, applyFilter);
      Object[] scalarTuneables = variablesArray[SCALAR_TUNEABLES_ARRAY_INDEX],
      arrayTuneables = variablesArray[ARRAY_TUNEABLES_ARRAY_INDEX],
      lookupTables = variablesArray[LOOKUP_TUNEABLES_ARRAY_INDEX];
      
      BatchApiDispatcher batchDispatcher = new BatchApiDispatcher(batch);
      DirectLinkSEApi dlApi = new DirectLinkSEApi(batchDispatcher);
      seApi = new SEApiImpl(batchDispatcher); 
      // The reset is queued before notifications are closed. The result loop below skips two
      // results in this same order.
      dlApi.directLinkResetRecurringRetrieveOperations();
      
      // A null descriptor list is passed because read results are not labelled.
      closeNotifications(seApi, null);
      
      GetScalarTuneableAggregator scalarTuneableAggregator = new GetScalarTuneableAggregator(bulkSize, dlApi);
      for (int i = 0; i < scalarTuneables.length; i++)
      {
        // Scalars are fetched in bulks. Each bulk result holds values for consecutive tuneables in
        // this array's order.
        scalarTuneableAggregator.getTuneable((ApplicationTuneable) scalarTuneables[i]);
      }
      scalarTuneableAggregator.flush();
      logcat.debug("createApplicationConfiguration:: numScalars=" + scalarTuneables.length);
      for (int i = 0; i < arrayTuneables.length; i++)
      {
        ApplicationTuneable t = (ApplicationTuneable) arrayTuneables[i];
        // Arrays and lookups use recurring reads with bulkSize as the page size. Each one produces
        // one RecurringResult array below.
        dlApi.directLinkRecurringGetTuneableValuesCompressed(t.getName(), bulkSize);
      }
      logcat.debug("createApplicationConfiguration:: numArrays=" + arrayTuneables.length);
      for (int i = 0; i < lookupTables.length; i++)
      {
        LookupTableTuneable t = (LookupTableTuneable) lookupTables[i];
        dlApi.directLinkRecurringGetLookupKeys(t.getName(), bulkSize);
      }
      logcat.debug("createApplicationConfiguration:: numLookups=" + lookupTables.length);

      closeFileBatch(batch);
      
      if (logcat.isDebugEnabled())
      {
        batchStart = System.currentTimeMillis();
      }  
      executionResult = (FileBatchExecutionResult) invokeBatch(batch);
      if (logcat.isDebugEnabled())
      {
        batchEnd = System.currentTimeMillis();
      }  
      logcat.debug("createApplicationConfiguration:: execute batch time=" + (batchEnd - batchStart));
        
      // Results are consumed strictly in queue order: two skipped results, then one per scalar
      // bulk, one per array and one per lookup. Any change to the queued calls above needs the
      // same change here.
      RecurringResultAggregatorIterator recurringIterator = new RecurringResultAggregatorIterator(executionResult);
      
      recurringIterator.next(); // reset
      recurringIterator.next(); // close notifications
    
      // globalIndex runs across bulks. If the bulks hold 100, 100 and 50 values, the third bulk
      // fills tuneables 200 to 249.
      int len = scalarTuneableAggregator.getDoOperationsCount(), globalIndex = 0;
      for (int i = 0 ; i < len; i++)
      {
        Arguments args = (Arguments) recurringIterator.next();
        String []scalarsValues = args.getAsStringArray("values");
        for (int j = 0; j < scalarsValues.length; j++)
        {
          ApplicationTuneable t = (ApplicationTuneable) scalarTuneables[globalIndex++];
          t.setNewValue(scalarsValues[j]);
          // applyChanges makes each fetched value current, so the new model starts with no pending
          // edits.
          t.applyChanges();
        }
      }
      
      for (int i = 0; i < arrayTuneables.length; i++)
      {
        RecurringResult []valueLengthResults = (RecurringResult []) recurringIterator.next();
        ApplicationTuneable t = (ApplicationTuneable) arrayTuneables[i];
        // The array is built fresh from the compressed pages, with its shape set by the tuneable's
        // dimension sizes.
        SparseArray arr = new SparseArray(t.getDimensionSizes());
        len = valueLengthResults.length;
        for (int j = 0; j < len; j++)
        {
          Arguments args = (Arguments)  valueLengthResults[j].getResult();
          long actualSize = args.getAsLong("actualSize");
          String []values = args.getAsStringArray("values");
          long []repeatCounts = args.getAsLongArray("repeatCounts");
          // Only the first actualSize slots of each page are read.
          for (int k = 0; k < actualSize; k++)
          {
            // repeatCounts stores extra repetitions, so a count of 2 adds the value 3 times.
            arr.add(t.createBasicValue(values[k]), (int) (repeatCounts[k] + 1));
          }
        }
        // The array is finished before it becomes the tuneable's value.
        arr.finish();
        t.setNewValue(arr);
        t.applyChanges();
        logcat.debug("createApplicationConfiguration:: array " + t.getName() + " added with " + arr.getEntries().length + " entries.");
      }
      
      for (int i = 0; i < lookupTables.length; i++)
      {
        RecurringResult []keyValueResults = (RecurringResult []) recurringIterator.next();
        LookupTableTuneable t = (LookupTableTuneable) lookupTables[i];
        // Cleared first so the table holds only entries read from the engine.
        t.clear();
        for (int j = 0, len2 = keyValueResults.length; j < len2; j++)
        {
          Arguments args = (Arguments) keyValueResults[j].getResult();
          long actualSize = args.getAsLong("actualSize");
          String []keyOut = args.getAsStringArray("keyOut");
          String []valueOut = args.getAsStringArray("valueOut");
          
          for (int k = 0; k < actualSize; k++)
          {
            // Keys and values arrive as strings and are converted by the lookup's own parsers.
            t.addMapping(t.createKeyFromString(keyOut[k]), t.createValueFromString(valueOut[k]));
          }
        }
        t.applyChanges();
        logcat.debug("createApplicationConfiguration:: lookup " + t.getName() + " added with " + t.getNumberOfEntries() + " entries.");
      }

      closeFileBatchResult(executionResult);
      // An unread result left over means the queued calls and this read-back got out of step. It
      // is logged as an error, not thrown.
      if (recurringIterator.hasNext())
      {
        logcat.error("Iterator has more elements");
      }
      if (logcat.isDebugEnabled())
      {
        end = System.currentTimeMillis();
      }  
      logcat.debug("createApplicationConfiguration:: over all time=" + (end - start));
      
      return conf;
    }
    catch (IOException ioe)
    {
      // An IOException from inflating or parsing the section reaches the caller wrapped.
      throw new WrapperException(ioe);
    }
    finally
    {
      if (batch != null)
        batch.deleteLocalFile();
      if (executionResult != null)
        executionResult.deleteLocalFile();
    }
  
  }
  
  /**
   * Reads the tuneables text section from the file named sliFilename and parses it. The fetcher is
   * closed whether parsing succeeds or fails.
   */
  public ApplicationGroupConfiguration createApplicationConfiguration(String sliFilename, int context) throws IOException, WrapperException
  {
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
   * Parses configuration text into a model. Context must be 1 or 2; any other value, or null
   * bytes, raises IllegalArgumentException, and I/O or SAX errors come back wrapped.
   */
  public ApplicationGroupConfiguration createApplicationConfiguration(byte[] bytes, int context) throws WrapperException
  {

    if (bytes == null)
    {
      throw new IllegalArgumentException("null bytes");
    }
    ApplicationGroupConfiguration conf = null;
    try
    {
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
      return conf;
    }
    catch (IOException e)
    {
      throw new WrapperException(e);
    }
    catch (SAXException se)
    {
      throw new WrapperException(se);
    }

  }
 
  /**
   * Always throws when the batch reports an error, and returns quietly otherwise. For example,
   * with runs close(1), reset(1) and scalars(3), a failure at index 3 is labelled as a scalar set.
   */
  void extractErrorsFromExecutionResult(FileBatchExecutionResult executionResult, SparseArray operationDescriptors) throws WrapperException
  {
    if (executionResult.errorOccured())
    {
      if (!getApplyResults)
      {
        throw new WrapperException(new InvocationException("Error occured while applying configuration."));
      }
      // The result file must be opened before enumerate, and it is closed again before the throw.
      openFileBatchResult(executionResult);
      Enumeration enumeration = executionResult.enumerate();
      Vector exceptions = new Vector();
      int index = 0;
      while (enumeration.hasMoreElements())
      {
        SingleResult res = (SingleResult) enumeration.nextElement();
        if (res.errorOccured())
        {
          logcat.debug("extractErrorsFromExecutionResult:: Error=" + res.getResult() + ":\n" + operationDescriptors.get(index));
          exceptions.addElement(new InvocationException((Throwable) res.getResult(), operationDescriptors.get(index).toString()));
        }
        // index advances for every result, failed or not, so it stays aligned with the
        // descriptors.
        index++;
      }
      closeFileBatchResult(executionResult);
      Throwable[] throwables = new Throwable[exceptions.size()];
      exceptions.copyInto(throwables);
      throw new WrapperException(new WrappedExceptionsSet("Errors occured while applying configuration", throwables));
    }
  }
  
  /**
   * Queues all given scalars through one aggregator, then adds one descriptor run sized by its
   * operation count. Used by both applyAll and applyChanges.
   */
  void setScalarTuneables(Object[] scalarTuneables, SparseArray operationDescriptors, DirectLinkSEApi dlApi)
  {
    SetScalarTuneableAggregator scalarTuneableAggregator = new SetScalarTuneableAggregator(bulkSize, dlApi);
    for (int i = 0; i < scalarTuneables.length; i++)
    {
      ApplicationTuneable t = (ApplicationTuneable) scalarTuneables[i];
      scalarTuneableAggregator.setTuneable(t.getName(), t.getNewValue());
    }
    scalarTuneableAggregator.flush();
    addSetScalarTuneableDescription(operationDescriptors, scalarTuneableAggregator.getDoOperationsCount());
    logcat.debug("setScalarTuneables:: set " + scalarTuneableAggregator.getDoOperationsCount() + " bulks");
  }
  
  /**
   * Positions of the three tuneable kinds in the array that getVariables returns.
   */
  final static int SCALAR_TUNEABLES_ARRAY_INDEX = 0, ARRAY_TUNEABLES_ARRAY_INDEX = 1, LOOKUP_TUNEABLES_ARRAY_INDEX = 2, VARIABLE_ARRAY_SIZE = 3;
  
  /**
   * Selects each kind by wrapping applyFilter in a kind-specific filter, with one
   * getApplicationElements pass over conf per kind.
   */
  static Object[][] getVariables(ApplicationGroupConfiguration conf, ApplicationElementFilter applyFilter)
  {
    long start = 0, end = 0;
    if (logcat.isDebugEnabled())
    {
      start = System.currentTimeMillis();
    }  
    ApplicationElementFilter lookupsFilter = new LookupApplicationElementFilter(applyFilter);
    ApplicationElementFilter scalarTuneablesFilter = new ScalarTuneableApplicationElementFilter(applyFilter);
    ApplicationElementFilter arrayTuneablesFilter = new ArrayTuneableApplicationElementFilter(applyFilter);
    
    Object[][] result = new Object[VARIABLE_ARRAY_SIZE][];
    
    result[LOOKUP_TUNEABLES_ARRAY_INDEX] = conf.getApplicationElements(lookupsFilter).toArray();
    result[SCALAR_TUNEABLES_ARRAY_INDEX] = conf.getApplicationElements(scalarTuneablesFilter).toArray();
    result[ARRAY_TUNEABLES_ARRAY_INDEX] = conf.getApplicationElements(arrayTuneablesFilter).toArray();
    if (logcat.isDebugEnabled())
    {
      end = System.currentTimeMillis();
    }  
    logcat.debug("getVariables: time=" + (end - start));
    return result;
  }
  
  final static int EMBEDDED_TUNEABLES_MODULE_ID = 800, EMBEDDED_LOOKUP_MODULE_ID = 1400;
  final static int []NOTIFICATION_MODULES = new int[] {EMBEDDED_TUNEABLES_MODULE_ID, EMBEDDED_LOOKUP_MODULE_ID};
  /**
   * Turns off notifications for both modules in NOTIFICATION_MODULES with one call. When a
   * descriptor list is given, that call counts as one operation.
   */
  static void closeNotifications(SEApi seApi, SparseArray operationDescriptors) throws WrapperException
  {
    seApi.setNotificationStatusByModules(NOTIFICATION_MODULES, false);
    if (operationDescriptors != null)
    {
      operationDescriptors.add("Close tuneables and lookup notificatgion modules", 1);
    }
  }
  
  /**
   * These helpers skip zero counts, since no operations means no results to label.
   */
  static void addSetScalarTuneableDescription(SparseArray operationDescriptors, int reps)
  {
    if (reps != 0)
    {
      operationDescriptors.add("Set scalar tuneables ", reps);
    }
  }
  
  static void addSetArrayTuneableDescription(SparseArray operationDescriptors, ApplicationTuneable t, int reps)
  {
    if (reps != 0)
    {
      operationDescriptors.add("Set array tuneable " + t.getName(), reps);
    }
  }
  
  static void addOverwriteLookupTableTuneableDescription(SparseArray operationDescriptors, LookupTableTuneable t, int reps)
  {
    if (reps != 0)
    {
     operationDescriptors.add("Overwrite lookup table entries " + t.getName(), reps);
    }
  }
  
  static void addRemovedLookupTableTuneableDescription(SparseArray operationDescriptors, LookupTableTuneable t, int reps)
  {
    if (reps != 0)
    {
     operationDescriptors.add("Remove lookup table entries " + t.getName(), reps);
    }
  }
  
  /**
   * These helpers rethrow any failure in building, closing or opening batch files as a
   * WrapperException.
   */
  static FileBatch createFileBatch() throws WrapperException
  {
    try
    {
      return new FileBatch();
    }
    catch (Exception e)
    {
      throw new WrapperException(e);
    }
  }
  
  static void closeFileBatch(FileBatch b) throws WrapperException
  {
    try
    {
      b.close();
    }
    catch (Exception e)
    {
      throw new WrapperException(e);
    }
  }
  
  static void openFileBatchResult(FileBatchExecutionResult result) throws WrapperException
  {
    try
    {
      result.open();
    }
    catch (Exception e)
    {
      throw new WrapperException(e);
    }
  }
  
  static void closeFileBatchResult(FileBatchExecutionResult result) throws WrapperException
  {
    try
    {
      result.close();
    }
    catch (Exception e)
    {
      throw new WrapperException(e);
    }
  }
}
