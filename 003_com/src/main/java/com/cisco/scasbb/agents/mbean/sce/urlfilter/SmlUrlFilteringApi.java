package com.cisco.scasbb.agents.mbean.sce.urlfilter;

import org.apache.log4j.Category;

/**
 *
 * <p>Title: SML API for URL Filtering usage</p>
 * <p>Description: Contains the supported function executed by the SML</p>
 */
public class SmlUrlFilteringApi
{
  private static Category logcat = Category.getInstance(SmlUrlFilteringApi.class);

  /**
   * Bit flags: 0x80 and 0x40 sit above the six bits kept by REQUEST_INDEX_MASK (0x3F, values 0 to
   * 63).
   */
  final static public int AUTHORIZATION_REJECT_VALUE = 0x80;
  final static public int REJECT_VALUE = 0x40;
  final static public int OK_VALUE = 0x00;
  final static public int REQUEST_INDEX_MASK = 0x3F;
	final static public int MAX_QUOTA_INDEX = 9;

  private SeAccess seAccess = null;

  public SmlUrlFilteringApi(SeAccess sa)
  {
    this.seAccess = sa;
  }

  public SeAccess getSeAccess() {
    return seAccess;
  }

  public void setSeAccess(SeAccess sa)
  {
    this.seAccess = sa;
  }

  /**
   * Maps categoryId to the string the handler expects: non-negative values as decimal, the two
   * negative adapter constants to their 32-bit unsigned forms, anything else rejected.
   */
  public void runURLFilteringGlobalHandler(int ppcNum, String cacheKey, int categoryId) throws SeAccessException
  {
    boolean debugEnabled = logcat.isDebugEnabled();
    if (debugEnabled)
    {
      logcat.debug("runURLFilteringGlobalHandler");
      logcat.debug("integer to hex: " + Integer.toHexString(categoryId) + " integer to string: " + Integer.toString(categoryId));
    }
    String categoryIdStr = null;
    if (categoryId >= 0)
    {
      categoryIdStr = Integer.toString(categoryId);
    }
    else if (categoryId == URLFilteringAdapterInterface.TEMPORARY_NOT_AVALIABLE)
    {
      // set the temporary category Id to 0xFFFFFFFC;
      if (debugEnabled) logcat.debug("set temporary category id to: 4294967292");
      // TEMPORARY_NOT_AVALIABLE is -4; as an unsigned 32-bit value -4 is 0xFFFFFFFC = 4294967292.
      categoryIdStr = "4294967292";
    }
    else if (categoryId == URLFilteringAdapterInterface.NOT_AVALIABLE)
    {
      // set the category Id to 0xFFFFFFFD;
      if (debugEnabled) logcat.debug("set temporary category id to: 4294967293");
      // NOT_AVALIABLE is -3; unsigned 32-bit form 0xFFFFFFFD = 4294967293.
      categoryIdStr = "4294967293";
    }
    else
    {
      logcat.error("Category id must be is a positive number, except from the following constants: " +
                   "NOT_AVALIABLE, TEMPORARY_NOT_AVALIABLE.");
      throw new SeAccessException("Category id must be is a positive number, except from the following constants: " +
                   "NOT_AVALIABLE, TEMPORARY_NOT_AVALIABLE.");
    }
    if (debugEnabled) logcat.debug("temporary category id is: " + categoryIdStr);
    String[] stringArgs = new String[] {cacheKey, categoryIdStr};
    seAccess.runGlobalHandler(insertToHTTPContentFilteringCacheHandler, ppcNum, stringArgs);
  }

  public void runURLFilteringRoundtripGlobalHandler(int ppcNum, long timeHi, long timeLo) throws SeAccessException
  {
    // Both halves of the timestamp are passed as decimal strings, high half first.
    String[] stringArgs = new String[] {Long.toString(timeHi), Long.toString(timeLo)};
    seAccess.runGlobalHandler(calculateRoundTripTimeHandler, ppcNum, stringArgs);
  }

  /**
   * sets the tunable describing the keepalive response time in the SER
   * @param keepAlive the time the server should send his keepalive message
   * @throws SeAccessException
   */
  public void setKeepAliveTunable(int keepAlive) throws SeAccessException
  {
    logcat.info("setKeepAliveTunable");
    String[] tunables = new String[] {GT_CLS_HTTP_CONTENT_FILTERING_DBKeepAliveResponseTime};
    Object[] vals = new Object[] {new Integer(keepAlive)};
    seAccess.setTunables(tunables, vals);
  }
  /**
   * sets the testing tunable GT_CLS_HTTP_CONTENT_FILTERING_DBUseForTesting
   * @param rndm the value to set
   * @throws SeAccessException
   */
  public void setTestTunables(int rndm) throws SeAccessException
  {
    logcat.info("setTestTunables");
    logcat.info("Going to set randum number to GT_CLS_HTTP_CONTENT_FILTERING_DBUseForTesting");
    String[] tunables = new String[] {GT_CLS_HTTP_CONTENT_FILTERING_DBUseForTesting};
    Object[] vals = new Object[] {new Integer(rndm)};
    seAccess.setTunables(tunables, vals);
  }

  /**
   * @param viewableNames array of viewables to query SE about
   * @return an Arguments object containing the viewale value, value type and viewable name
   * @throws SeAccessException
   */
  public Object getViewables(String[] viewableNames) throws SeAccessException
	{
    return seAccess.getViewable(viewableNames);
  }


  public static final String GT_CLS_HTTP_CONTENT_FILTERING_DBUseForTesting =
      "GT_CLS_HTTP_CONTENT_FILTERING_DBUseForTesting";
  public static final String insertToHTTPContentFilteringCacheHandler =
      "insertToHTTPContentFilteringCacheHandler";
  public static final String calculateRoundTripTimeHandler = "calculateRoundTripTimeHandler";

  private static final String GT_CLS_HTTP_CONTENT_FILTERING_DBKeepAliveResponseTime =
      "GT_CLS_HTTP_CONTENT_FILTERING_DBKeepAliveResponseTime";
}
