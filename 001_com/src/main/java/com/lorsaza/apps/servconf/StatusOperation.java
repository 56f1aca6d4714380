/*
 * Reports the last service configuration applied to a device over a management session. Before
 * that, it prints warnings when no SLI version is active or when the Engage MBean cannot be found.
 * performDeviceOperation queries getLastAppliedFile and getLastAppliedTime and prints both only
 * when both are present. Any exception sets the flag that breaks the device loop and is passed to
 * the inherited exception handler.
 */
package com.lorsaza.apps.servconf;

import com.lorsaza.apps.common.se.DeviceOperation;
import com.lorsaza.apps.engage.EngageMBeanNames;
import com.lorsaza.management.framework.client.ConnectionDownException;
import com.lorsaza.management.framework.client.SessionObject;

import java.text.MessageFormat;
import java.util.List;

import javax.management.InstanceNotFoundException;
import javax.management.MBeanException;
import javax.management.MalformedObjectNameException;
import javax.management.ReflectionException;

/**
 * This class encapsulates the logic to get the automatic service configuration
 * status from the SE(s).
 */
public class StatusOperation extends DeviceOperation {
    public String toString(){        
        return super.toString();
    }
	

	public StatusOperation(List seAddress, String seUsername, String sePassword,
			int connectTimeout) {
		// Operation code 1000 is passed to the base class together with the connection settings.
		super(1000, seAddress, seUsername, sePassword, connectTimeout);
	}

	
	/**
	 * Checks for SLI existence prior to polling for service configuration
	 * status.
	 * 
	 * @see com.lorsaza.apps.common.se.DeviceOperation#performDeviceOperation(com.lorsaza.management.framework.client.SessionObject)
	 */
	public void performDeviceOperation(SessionObject se)
			throws MalformedObjectNameException, InstanceNotFoundException,
			MBeanException, ReflectionException, ConnectionDownException {
	
		try {
			// A missing SLI only produces a warning; the status query below still runs.
			if (getActiveSLIVersion() == null) {
				System.out.println("WARNING: no SLI is currently loaded.");
				System.out.println("You may need to reinstall Engage PQI on the SCE.");
			}
			
			try {
				// The result is discarded; the call only checks that the MBean exists. Any failure
				// other than InstanceNotFoundException goes to the outer catch.
				se.invoke(EngageMBeanNames.ENGAGE_SE, "getAppliedPackagesNames", null, null);
			} catch (InstanceNotFoundException e) {
				System.out.println("WARNING: Engage is not properly installed.");
				System.out.println("You may need to reinstall Engage PQI on the SCE.");
			}
			
			String lastAppliedFile = (String) se.invoke(EngageMBeanNames.ENGAGE_SE, "getLastAppliedFile", null, null);
						
            String lastApplyTime = (String) se.invoke(EngageMBeanNames.ENGAGE_SE, "getLastAppliedTime", null, null);
						
			// If either value is null, only the generic "no status" message is printed, even when
			// the other value is known.
			if (lastAppliedFile != null && lastApplyTime != null) {
            	System.out.println(MessageFormat.format("Last service configuration file ({0}) was applied at {1}.", new String[]{lastAppliedFile, lastApplyTime}));
            }
			else {
				System.out.println("No service configuration status is available.");
			}
			
			
		}catch(Exception we) {
			// The flag is set before the handler runs, so it is already in place whatever the
			// handler does with the exception.
			this.setErrorShouldBreakDeviceLoop(true);
			this.getExceptionHandler().handle(we);

		}

	}

}
