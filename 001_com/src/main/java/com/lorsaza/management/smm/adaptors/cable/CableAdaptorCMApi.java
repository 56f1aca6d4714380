package com.lorsaza.management.smm.adaptors.cable;

import com.lorsaza.management.common.WrapperException;

import java.io.IOException;

/**
 * Public API for CableMX SM related to configuration management.
 * 
*/
public interface CableAdaptorCMApi {
	/**
	 * Check if statistics is active.
	 * @return true if statistics is active.
	 * @throws WrapperException 
	 */
	public boolean isStatisticsActive() throws WrapperException;

	/**
	 * Set the statistics activation state.
	 * @param active true to make statistics active, false to make it 
	 * inactive.
	 * @throws WrapperException 
	 */
	public void setStatisticsActive(boolean active) throws WrapperException;

	/**
	 * Reset the adaptor's statistics.
	 * @throws WrapperException 
	 */
	public void resetStatistics() throws WrapperException;

	/**
	 * Get total number of login calls from the cable network since 
	 * last reset.
	 * @return the total number of login calls.
	 * @throws WrapperException 
	 */
	public long getTotalNumberOfLoginCalls() throws WrapperException;

	/**
	 * Get the average time per login call in milliseconds.
	 * @return the average in milliseconds.
	 * @throws WrapperException 
	 */
	public double getAverageTimePerLoginCall() throws WrapperException;

	/**
	 * Get the max login call. This value always represents the maximum
	 * value achieved since statistics was reset.
	 * @return the max login call in milliseconds.
	 * @throws WrapperException 
	 */
	public int getMaxLoginCallTime() throws WrapperException;

	/**
	 * Reload the cable configuration. Warning: All conversations will be
	 * dropped.
	 * @throws IOException 
	 * @throws WrapperException 
	 */
	public void loadCableConfiguration() throws IOException, WrapperException;

	/**
	 * Get the number of allowed unknown cable mode. This value determins
	 * the number of cable modem that will be allowed logins right now.
	 * @return the number of allowed unknown cable modems.
	 * @throws WrapperException 
	 */
	public int getAllowedUnknownCMs() throws WrapperException;

	/**
	 * Set the number of allowed unknown cable modems.
	 * @param allowUnknownCm the number of new allowed unknown cable modems.
	 * @throws WrapperException 
	 */
	public void setAllowedUnknownCMs(int allowUnknownCm) throws WrapperException;
}
