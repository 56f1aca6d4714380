package com.cisco.scasbb.agents.mbean.sce;

import javax.management.Notification;

/**
 * Notification class that handle javax.management.Notification type.
 * Fired when a policy was sucessfully applied
 */
public class PolicyAppliedNotification extends Notification
{
    private static final long serialVersionUID = 3833470625674508336L;
	/**
	 * The array is stored as given; listeners get that same reference from getPackagesNames.
	 */
	private String[] packagesNames; 

    /**
     * 
     * @param type The notification type.
     * @param source The notification source.
     * @param sequenceNumber
     * @param packagesNames
     */
    public PolicyAppliedNotification(String type, Object source, long sequenceNumber, String[] packagesNames)
    {
        super(type, source, sequenceNumber);
        // The array is kept as passed, without copying, so changes made by the caller later show
        // through the getter.
        this.packagesNames= packagesNames; 
    }

	public String[] getPackagesNames() {
		return packagesNames;
	}
    
    
}
