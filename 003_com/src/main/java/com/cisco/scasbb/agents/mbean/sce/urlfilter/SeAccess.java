/*
 * Gives callers one access point to an SE through two views of the same Api: typed SEApi calls for
 * handler lookup, tunables, party updates and viewables, and raw Api.invoke for running global
 * handlers. Handler indexes are looked up once and cached for runGlobalHandler. Each remote
 * failure goes to handleException for root-cause logging, then is rethrown inside
 * SeAccessException.
 */
package com.cisco.scasbb.agents.mbean.sce.urlfilter;

import com.lorsaza.management.api.SEApi;
import com.lorsaza.management.api.common.Api;
import com.lorsaza.management.api.se.SEApiImpl;
import com.lorsaza.management.common.Exceptions;
import com.lorsaza.management.common.InvocationHelper;
import com.lorsaza.management.common.MBeanNames;
import com.lorsaza.management.common.WrapperException;
import com.lorsaza.management.framework.functionality.Arguments;
import com.lorsaza.management.framework.functionality.NativeMethodStatusFailException;

import java.util.HashMap;

import org.apache.log4j.Category;

public class SeAccess
{
  private static Category logcat = Category.getInstance(SeAccess.class);

  private String seName;
  private SEApi seApi = null;
  private Api api = null;
  /**
   * Maps handler name to index as Long. Entries are added only after a successful lookup and are
   * never cleared, so a name whose lookup failed is looked up again on the next call.
   */
  private HashMap handlerNameToHandlerIndex = new HashMap();

  public SeAccess(String seName, Api api)
  {
    this.seName = seName;
    seApi= new SEApiImpl(api);
    this.api=api;
  }

  /**
   * Returns the cached index when present. Otherwise it calls getHandlerId with 0 and the name,
   * turns the result into Arguments and reads its "handlerIndex" entry as a long. Conversion and
   * remote failures are logged and wrapped; a ClassCastException on the entry is wrapped without
   * logging.
   */
  public long getHandlerIndex(String handlerName) throws SeAccessException
  {
	  Arguments args = null;
	  long handlerIndex;
	  if ( handlerNameToHandlerIndex.containsKey(handlerName) ) {
		  handlerIndex = ((Long)handlerNameToHandlerIndex.get(handlerName)).longValue();
	  } else {
		  try
		  {
			  Object obj = seApi.getHandlerId(0, handlerName);
			  try {
				  args = InvocationHelper.createArgumentsFromResult(obj);
			  }
			  catch (Exception e)
			  {
				  handleException(e);
				  throw new SeAccessException("Failure while create arguments from result", e);
			  }
			  try
			  {
				  handlerIndex = args.getAsLong("handlerIndex");
			  }
			  catch (ClassCastException e)
			  {
				  throw new SeAccessException("Wrong type", e);
			  }
			  handlerNameToHandlerIndex.put(handlerName, new Long(handlerIndex));
			  logcat.debug("Put in hash <handlerName, handlerIndex>, key: " + handlerName + " , value: " + handlerIndex);
		  }
		  catch (WrapperException e) 
		  {
			  handleException(e);
			  throw new SeAccessException("Failed to run party handler", e);
		  }
	  }

    return handlerIndex;
  }

  public SEApi getSeApi() {
    return seApi;
  }

  public String getSeName() {
    return seName;
  }

  /**
   * Rejects null parameters before any remote work, then resolves the index, which may itself
   * throw SeAccessException.
   */
  public void runGlobalHandler(String handlerName, int ppcNum, String[] stringParameters) throws SeAccessException
	{
		if ( stringParameters == null )
			throw new java.lang.IllegalArgumentException("Invalide values");
    long handlerIndex = getHandlerIndex(handlerName);
    String METHOD_NAME = "runGlobalHandler";
    // Lists the types of myParams in the same order: Long index, Boolean, Integer PPC number,
    // String[] parameters, Long.
    String[] METHOD_SIGNATURE = new String[]
        { Long.class.getName(), Boolean.class.getName(),
         Integer.class.getName(), String[].class.getName(),
         Long.class.getName()};

    try
		{
      // The Boolean and the final Long are fixed at FALSE and 0, so only the index, PPC number and
      // parameters vary between calls.
      Object[] myParams = new Object[]{new Long(handlerIndex), Boolean.FALSE, new Integer(ppcNum), stringParameters, new Long(0)};
		  api.invoke(MBeanNames.SE_ABSTRUCTION, METHOD_NAME, myParams, METHOD_SIGNATURE);
		}
		catch (WrapperException e)
		{
			handleException(e);
			throw new SeAccessException("Failed to run party handler", e);
		}
  }

  /**
   * Null arguments raise IllegalArgumentException. A party named DefaultParty in any letter case,
   * for example "defaultparty", is refused before the SE is contacted. Any Throwable from
   * updateParty, runtime errors included, is returned as SeAccessException.
   */
  public void setPartyTunables(String partyName, String[] tunableNames, String[] values)
            throws SeAccessException
	{
		if ( (partyName == null) || (tunableNames == null) || (values == null) )
			throw new java.lang.IllegalArgumentException("Invalid party/tunables/values");
    if ((partyName.equalsIgnoreCase("DefaultParty")))
	    throw new SeAccessException("Access to DefaultParty " +
                                  "variables is not supported");

    try
		{
      seApi.updateParty(partyName, false, false ,tunableNames, values,false);
		}
		catch (Throwable e)
		{
			handleException(e);
			throw new SeAccessException("Failed to set array of Party tunables", e);
		}
	}

  /**
   * Only WrapperException is wrapped; any other exception propagates unchanged.
   */
  public void setTunables(String[] tunableNames, Object[] values) throws SeAccessException
  {
    if ((tunableNames == null) || (values == null))
      throw new java.lang.IllegalArgumentException(
          "Invalide tunables/values");

    try
		{
			seApi.setTuneables(tunableNames,values);
		}
		catch (WrapperException e)
		{
			handleException(e);
			throw new SeAccessException("Failed to set array of Global tunables", e);
		}
  }

  /**
   * Logs only when t wraps a deeper cause found by Exceptions.getRoot. For a native status failure
   * it also logs the error number, descriptions and native function name. It never throws, so each
   * caller rethrows.
   */
  private void handleException(Throwable t)
	{
		Throwable root = Exceptions.getRoot(t);
		if(root != t)
    {
      logcat.error("Root exception, info: " + root.getMessage() + " \n" + root, t);
      if(root instanceof NativeMethodStatusFailException)
			{
        logcat.error("Error to report to Cisco engineers :");
        NativeMethodStatusFailException e = (NativeMethodStatusFailException)root;
        logcat.error("Error number : " + e.getErrorNumber());
        logcat.error("Description  : " + e.getErrorDesc());
        logcat.error("Detailed desc: " + e.getErrorDetailedDesc());
        logcat.error("Native Func  : " + e.getNativeFunctionName());
      }
		}
	}

  /**
   * Returns the untyped result of getViewablesValues.
   */
  public Object getViewable(String[] viewableNames) throws SeAccessException
	{
    if (viewableNames == null)
				throw new java.lang.IllegalArgumentException("Invalide viewable");
		try
		{
			return seApi.getViewablesValues(viewableNames);
		}
		catch (WrapperException e)
		{
			handleException(e);
			throw new SeAccessException("Failed to set array of Global tunables", e);
		}
	}
}
