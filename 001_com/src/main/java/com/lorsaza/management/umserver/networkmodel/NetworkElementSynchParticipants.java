package com.lorsaza.management.umserver.networkmodel;

/**
 * A participant that is asked to synchronize and is identified by name.
 */
public interface NetworkElementSynchParticipants {
	/**
	 * @return Name of synch participant
	 */
	public String getSyncParticipantName();
	/**
	 * Starts the synchronization.
	 *
	 * @param tag String
	 */
	public void startSynchronization(String tag);
}
