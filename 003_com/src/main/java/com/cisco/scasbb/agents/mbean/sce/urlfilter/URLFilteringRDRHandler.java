package com.cisco.scasbb.agents.mbean.sce.urlfilter;

import com.lorsaza.management.api.SEApi;
import com.lorsaza.management.common.WrapperException;
import com.lorsaza.management.framework.functionality.Arguments;
import com.lorsaza.management.framework.rdr.rdr.EncodedRDR;

import java.util.Vector;

import org.apache.log4j.Category;

/**
 *
 * <p>Title: URLFilteringRDRHandler</p>
 * <p>Description: Handles RDRs that are associated with URL Filtering </p>
 */
public class URLFilteringRDRHandler
{
	private static Category logcat = Category.getInstance(URLFilteringRDRHandler.class);
  private final int DEFAULT_RETRIES = 3;

  private URLFilteringAdapterInterface urlAdapter = null;

  private SmlUrlFilteringApi smlUrlFilteringApi = null;

  /**
   * -1 means the PPC index for the round-trip handler has not been resolved yet; it stays -1 if
   * the platform lookup fails, so it is retried on the next call.
   */
  int roundTripVieablePpcIndex = -1;
  /**
	 * create a URLFilteringRDRHandler object
	 */
	public URLFilteringRDRHandler(URLFilteringAdapterInterface urlAdapter, SmlUrlFilteringApi smlUrlFilteringApi)
  {
    this.urlAdapter = urlAdapter;
    this.smlUrlFilteringApi = smlUrlFilteringApi;
    roundTripVieablePpcIndex = -1;
  }

  /**
   * Initializes the URL Filtering adapter
   */
  public void initializeURLFilteringAdapter()
  {
    logcat.info("Start initializeURLFilteringAdapter...");
    try
    {
      urlAdapter.initialize();
    }
    catch (URLFilteringAdapterException ex)
    {
      logcat.error("Error occurred during executing initialize adapter", ex);
      // Initialization failures are rethrown unchecked so callers cannot continue with an
      // uninitialized adapter.
      throw new RuntimeException("Error occurred during executing initialize adapter", ex);
    }
    catch (Exception ex)
    {
      logcat.error("Error occurred during executing initialize adapter", ex);
      throw new RuntimeException("Error occurred during executing initialize adapter", ex);
    }
  }

	/**
	 * Processes a URL Filtering request RDR
	 */
	public void processURLFiltering(EncodedRDR urlFilteringRdr)
  {
    logcat.debug("start processURLFiltering...");
    // extract the data from the URL Filtering request RDR
    Vector entries = CommonRDRHelper.extractVectorFieldsFromRDR(urlFilteringRdr);
    processUrlFiltering(entries);
  }

  /**
   * Terminates the URL Filtering adapter
   */
  public void terminateURLFilteringAdapter()
  {
    logcat.info("Start terminateURLFilteringAdapter...");
    try
    {
      urlAdapter.terminate();
    }
    catch (URLFilteringAdapterException ex)
    {
      logcat.error("Error occurred during executing terminate adapter",ex);
    }
  }

  /**
   * Class to handle URL Filtering RDR of types :
   *    URL Filtering Request
   */
  private static class URLFilteringRDRHelper extends CommonRDRHelper
  {
    /**
     * Positions of fields in the URL Filtering request RDR vector; fields 9 and 10 must be Long
     * and the string fields non-null, or the parse methods throw.
     */
    public static final int PARTY_NAME_IDX = 4;
    public static final int HOSTNAME_IDX = 5;
    public static final int URL_PATH_IDX = 6;
    public static final int URL_PARAMETERS_IDX = 7;
    public static final int CACHE_KEY_IDX = 8;
    public static final int TIMESTAMP_HI_IDX = 9;
    public static final int TIMESTAMP_LO_IDX = 10;

    /**
     * parse the cache key field index from the fields of RDR of type URL Filtering Request
     */
    public static String parseCacheKey(Vector fields)
    {
      String res = (String)fields.get(CACHE_KEY_IDX);
      res = res.trim();
      return res;
    }

    /**
     * parse the party name field index from the fields of RDR of type URL Filtering Request
     */
    public static String parsePartyName(Vector fields)
    {
      String res = (String)fields.get(PARTY_NAME_IDX);
      res = res.trim();
      return res;
    }

    /**
     * parse the host field index from the fields of RDR of type URL Filtering Request
     */
    public static String parseURLHost(Vector fields)
    {
      String res = (String)fields.get(HOSTNAME_IDX);
      res = res.trim();
      return res;
    }

    /**
     * parse the path field index from the fields of RDR of type URL Filtering Request
     */
    public static String parseURLPath(Vector fields)
    {
      String res = (String)fields.get(URL_PATH_IDX);
      res = res.trim();
      return res;
    }
    /**
     * parse the query string and field index from the fields of RDR of type URL Filtering Request
     */
    public static String parseURLQuery(Vector fields)
    {
      String res = (String)fields.get(URL_PARAMETERS_IDX);
      res = res.trim();
      return res;
    }

    public static long parseTimestampHigh32Bit(Vector fields)
    {
      return ((Long)fields.get(TIMESTAMP_HI_IDX)).longValue();
    }

    public static long parseTimestampLow32Bit(Vector fields)
    {
      return ((Long)fields.get(TIMESTAMP_LO_IDX)).longValue();
    }
  }

  private void executeUrlFilteringHandler(SmlUrlFilteringApi smlUrlFilteringApi, int ppcNum, String CacheKey, int categoryId)
  {
    try
    {
      smlUrlFilteringApi.runURLFilteringGlobalHandler(ppcNum, CacheKey, categoryId);
    }
    catch (SeAccessException ex)
    {
      logcat.error("se access exception:",ex);
    }
  }

  private void executeUrlFilteringRoundtripHandler(SmlUrlFilteringApi smlUrlFilteringApi, int ppcNum, long timeHi, long timeLo)
  {
    try
    {
      smlUrlFilteringApi.runURLFilteringRoundtripGlobalHandler(ppcNum, timeHi, timeLo);
    }
    catch (SeAccessException ex)
    {
      logcat.error("se access exception:",ex);
    }
  }


  private void processUrlFiltering(Vector fields)
  {
    // With retryIndex starting at 0 and the test <=, the adapter is tried up to DEFAULT_RETRIES +
    // 1 = 4 times, with no wait between tries.
    int retriesNum = DEFAULT_RETRIES;
    int retryIndex = 0;
    int ppcNum = URLFilteringRDRHelper.parsePpcNum(fields);
    String host = URLFilteringRDRHelper.parseURLHost(fields);
		String path = URLFilteringRDRHelper.parseURLPath(fields);
		String queryString = URLFilteringRDRHelper.parseURLQuery(fields);
    String cacheKey = URLFilteringRDRHelper.parseCacheKey(fields);
    long timestHi = URLFilteringRDRHelper.parseTimestampHigh32Bit(fields);
    long timestLo = URLFilteringRDRHelper.parseTimestampLow32Bit(fields);
    // If every try fails or the adapter stays inactive, the SE is still told
    // TEMPORARY_NOT_AVALIABLE for this cache key.
    int categoryId = URLFilteringAdapterInterface.TEMPORARY_NOT_AVALIABLE;
    boolean getCatIdFromCpaServer = false;
		boolean isCategoryFound = false;
		while((!isCategoryFound)&&(retryIndex<=retriesNum))
    {
      try
      {
        if (urlAdapter.isActive())
        {
          logcat.debug("adapter active, call to urlAdapter with the parameter: " + host + " , " + path + " , " + queryString);
          categoryId = urlAdapter.getCategoryId(host,path,queryString);
          getCatIdFromCpaServer = true;
				  isCategoryFound = true;
        }
        else
        {
          logcat.debug("adapter not active");
        }
		  }
      catch (URLFilteringAdapterException ex)
      {
			  logcat.error("Error occurred during getting category id from the adapter, parameter: host: " +
                     host + " path: " + path + " query: " + queryString + " cacheKey: " + cacheKey, ex);
		  }
			retryIndex++;
		}
    if (logcat.isDebugEnabled())
    {
      logcat.debug("Category Id: " + categoryId + " associated with the parameters: " + " host: " + host + " path: "
                   + path + " query: " + queryString + " cacheKey: " + cacheKey);
    }
    executeUrlFilteringHandler(smlUrlFilteringApi, ppcNum, cacheKey, categoryId);
    // Round-trip time is reported only when the category actually came from the adapter.
    if (getCatIdFromCpaServer == true)
    {
      if (roundTripVieablePpcIndex == -1)
      {
        roundTripVieablePpcIndex = getCpaPpcIndexForRoundTripViewable();
      }
      executeUrlFilteringRoundtripHandler(smlUrlFilteringApi, roundTripVieablePpcIndex, timestHi, timestLo);
    }
  }

  /**
   * gets the PPC index for the CPA to check the roundtrip time
   * @return the index of the PPC for the CPA, 0 in case of the SE100, 1 otherwise, -1 if the platform could not be read
   */
  protected int getCpaPpcIndexForRoundTripViewable()
  {
    if (roundTripVieablePpcIndex == -1)
    {
      Object obj = null;
      Arguments ar = null;
      SEApi seapi = null;
      try
      {
        // getPlatform may return Arguments or a raw Object[]; both are normalized to Arguments
        // before reading "platform".
        seapi = smlUrlFilteringApi.getSeAccess().getSeApi();
        obj = seapi.getPlatform();
        if (obj instanceof Arguments)
        {
          ar = (Arguments)obj;
        }
        else ar = new Arguments((Object[])obj);
        String getValueFromLastCall = ar.getAsString("platform");
        if ( seapi.isSE100(getValueFromLastCall) )
        {
          roundTripVieablePpcIndex = 0;
        }
        else
        {
          roundTripVieablePpcIndex = 1;
        }
      }
      catch (WrapperException ex)
      {
        logcat.error("Failed to get platform type",ex);
      }
      logcat.debug("The ppc index for the cpa is  " + roundTripVieablePpcIndex);
    }
    return roundTripVieablePpcIndex;
  }

  /**
   * Sends a zero round-trip time; if the PPC index is still unresolved it may be sent with index
   * -1.
   */
  public void resetRoundtripTime()
  {
    if ( roundTripVieablePpcIndex == -1 ) {
      roundTripVieablePpcIndex = getCpaPpcIndexForRoundTripViewable();
    }
    executeUrlFilteringRoundtripHandler(smlUrlFilteringApi, roundTripVieablePpcIndex, 0, 0);
  }
}
