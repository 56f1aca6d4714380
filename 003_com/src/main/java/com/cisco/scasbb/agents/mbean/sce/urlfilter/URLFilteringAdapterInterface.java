package com.cisco.scasbb.agents.mbean.sce.urlfilter;

/**
 *
 * <p>Title: the interface for all URL Filtering adapters </p>
 * <p>Description: Contains the different API's for URL Filtering adapters</p>
 */
public interface URLFilteringAdapterInterface
{
  /**
   * Negative sentinels returned by getCategoryId in place of a real, non-negative category id;
   * SmlUrlFilteringApi accepts no other negative value.
   */
  public static final int NOT_AVALIABLE = -3;
  public static final int TEMPORARY_NOT_AVALIABLE = -4;
	public int getCategoryId(String host, String path, String queryString) throws URLFilteringAdapterException;
  public void initialize() throws URLFilteringAdapterException;
  public void terminate() throws URLFilteringAdapterException;
  public boolean isActive() throws URLFilteringAdapterException;
}
