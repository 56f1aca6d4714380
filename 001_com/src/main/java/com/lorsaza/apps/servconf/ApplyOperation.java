/*
 * Applies a service configuration to each device session in turn. The path depends on
 * ServConfMain.isFlavorCsv. In that mode the configuration is fetched from the device through
 * SCABB, HTTP URL literal flavors are imported into it from mainFile, and it is applied back.
 * Otherwise the supplied Policy is applied through the Engage login. Both paths end with printDone
 * for the device.
 */
package com.lorsaza.apps.servconf;

import com.cisco.scabb.servconf.mgmt.ConnectionApi;
import com.cisco.scabb.servconf.mgmt.ImportExportApi;
import com.cisco.scabb.servconf.mgmt.SCABB;
import com.cisco.scabb.servconf.mgmt.ServiceConfig;
import com.cisco.scabb.servconf.mgmt.ServiceConfigApi;
import com.cisco.scasbb.backend.classification.FlavorType;
import com.lorsaza.apps.engage.Connection;
import com.lorsaza.apps.engage.ElementManagementException;
import com.lorsaza.apps.engage.Engage;
import com.lorsaza.apps.engage.PolicyAPI;
import com.lorsaza.apps.engage.common.ApplyException;
import com.lorsaza.apps.engage.common.ImportExportException;
import com.lorsaza.apps.engage.common.IncompatibleLicenseException;
import com.lorsaza.apps.engage.policy.Policy;
import com.lorsaza.apps.engage.policy.PolicyInconsistencyException;
import com.lorsaza.management.framework.client.SessionObject;
import com.lorsaza.management.framework.rpc.RpcSessionObjectImpl;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Properties;

import org.apache.log4j.Category;

public class ApplyOperation extends DevicePolicyOperation {

    
    private static Category logcat = Category.getInstance(ApplyOperation.class);

    /**
     * Passed through to both apply calls.
     */
    private boolean updateDc = true;
    private File mainFile = null;
    
    private boolean forceTemplateVirtualLinksInVlMode = false;   
    
    /**
     * Shared part of construction; the public constructor then stores updateDc and mainFile, which
     * the flavor path reads.
     */
    private ApplyOperation(List deviceAddress, String username, String password, int port, String customerId, String license, File mainFile, boolean useDefaultDss, boolean forceDefaultDssScript, boolean forceTemplateVirtualLinksInVlMode) {
	super(1000, deviceAddress, username, password, port, customerId, license, mainFile, useDefaultDss, forceDefaultDssScript);
        this.forceTemplateVirtualLinksInVlMode = forceTemplateVirtualLinksInVlMode;
    }
    
    public ApplyOperation(List deviceAddress, String username, String password, int port, String customerId, String license, File mainFile, boolean updateDc, boolean useDefaultDss, boolean forceDefaultDssScript, boolean forceTemplateVirtualLinksInVlMode) {
	this(deviceAddress, username, password, port, customerId, license, mainFile, useDefaultDss, forceDefaultDssScript, forceTemplateVirtualLinksInVlMode);
	this.updateDc = updateDc;
        this.mainFile = mainFile;
    }

    protected void performPolicyMultipleDeviceOperation(SessionObject[] s, Policy p) throws ElementManagementException, ApplyException, IncompatibleLicenseException, PolicyInconsistencyException, IOException, ImportExportException {
	// Sessions are handled one after another with no catch, so an exception on one device leaves
	// the later devices untouched.
	for (int sessionIdx = 0; sessionIdx < s.length; sessionIdx++) {
	    // isPqbSaveReqd is the inverse of the flavor CSV flag, so true selects the Policy path.
	    performPolicyDeviceOperation(s[sessionIdx], p, !ServConfMain.isFlavorCsv);
	}
    }

    protected void performPolicyDeviceOperation(SessionObject se, Policy p, boolean isPqbSaveReqd) throws ElementManagementException, ApplyException, IncompatibleLicenseException, IOException, ImportExportException, PolicyInconsistencyException {
        
        // Flavor path; the Policy argument is not used here.
        if(!isPqbSaveReqd){
            ConnectionApi conApi = SCABB.login(se);
            ((RpcSessionObjectImpl)se).setOperationTimeout(60*60*1000);
            ServiceConfig serviceConfig = ServiceConfigApi.retrieveServiceConfiguration(conApi);
            System.out.println("Importing Flavors and policy association start...");
            ImportExportApi.importFlavors(serviceConfig, FlavorType.HTTP_URL_LITERAL, mainFile);
            System.out.println("Importing Flavors and policy association done...");
            System.out.println("Applying policy...");
            System.out.println("Don't close the command window Until SCE has been Disconnected...");
            // Uses the same updateDc, numeric arguments and virtual-links flag as the Policy path,
            // with empty Properties.
            ServiceConfigApi.applyServiceConfiguration(conApi, serviceConfig, updateDc, new Properties(), 20, 14375, forceTemplateVirtualLinksInVlMode);
        }
        else{
            logcat.debug("applying service configuration to SCE");
            System.err.print("applying service configuration to SCE ... ");
            Connection con = Engage.login(se);
            PolicyAPI.applyPolicy(con, p, updateDc, new Properties(), 20, 14375, forceTemplateVirtualLinksInVlMode);
        }
        printDone();
    }
}
