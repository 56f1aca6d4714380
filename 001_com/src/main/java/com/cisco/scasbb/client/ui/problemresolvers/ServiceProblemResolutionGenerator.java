/*
 * Offers quick fixes for classification diagnostics with code 129, where the first diagnostic data
 * item is a protocol to be placed in a service. For such a marker getResolutions returns two
 * resolutions: one lets the user pick an existing service, the other creates a uniquely named new
 * service in the policy. Both wrap the protocol in a new service element added to the service.
 * They then refresh the policy's editor and navigate it to that service.
 */
package com.cisco.scasbb.client.ui.problemresolvers;

import com.cisco.scasbb.backend.classification.ClassificationFactory;
import com.cisco.scasbb.backend.classification.Protocol;
import com.cisco.scasbb.backend.classification.ServiceElement;
import com.cisco.scasbb.backend.classification.ServiceList;
import com.cisco.scasbb.client.ui.engage.EngagePlugin;
import com.cisco.scasbb.client.ui.engage.ServConfEditor2;
import com.cisco.scasbb.client.ui.engage.ServConfEditorInput;
import com.cisco.scasbb.client.ui.engage.ServConfValidationUiManager;
import com.cisco.scasbb.client.ui.problemresolution.IMarkerResolution;
import com.cisco.scasbb.client.ui.problemresolution.IMarkerResolutionGenerator;
import com.lorsaza.apps.engage.common.DuplicateItemException;
import com.lorsaza.apps.engage.common.ItemNotFoundException;
import com.lorsaza.apps.engage.policy.Policy;
import com.lorsaza.apps.engage.policy.Service;
import com.lorsaza.apps.framework.commons.NamedObject;
import com.lorsaza.apps.framework.utils.UniqueNameGenerator;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IMarker;

public class ServiceProblemResolutionGenerator extends BaseProblemResolutionGenerator implements IMarkerResolutionGenerator {

	@Override
	public String getDiagnosticSource() {
		return "com.cisco.scasbb.backend.classification";//$NON-NLS-1$
	}

	@Override
	public int[] getDiagnosticCodes() {
		return new int[] {129}; 
	}

	@Override
	public IMarkerResolution[] getResolutions(IMarker marker) {
		List resolutions = new ArrayList();
		// Any code other than 129 leaves the list empty, so the marker gets a zero-length array.
		int code = getDiagnosticCode(marker);
		
		switch(code){
		case 129:
			// The existing-service fix is added first, so it precedes the new-service fix in the
			// returned array.
			resolutions.add(createAddProtocolToServiceResolution());
			resolutions.add(createAddProtocolToNewServiceResolution());
			break;
		}
		return (IMarkerResolution[])resolutions.toArray(new IMarkerResolution[resolutions.size()]);
	}

	private IMarkerResolution createAddProtocolToNewServiceResolution() {
		return new BaseMarkerResolution() {
			
			@Override
			public String getLabel() {
				return "Assign protocol to a new service";
			}
			@Override
			public String getDescription() {
				return "Create a new service and assign this protocol to the new service";
			}

			@Override
			public boolean runWithContext(ServConfValidationUiManager.MarkerContext markerContext) {
				Policy policy = markerContext.getPolicy();
				
				Protocol p = getUnassignedSigBasedProtocol(markerContext);
				Service s = new Service(policy);
				// Without a protocol the prefix falls back to Service; UniqueNameGenerator then
				// picks a name not already used by the classification config's services.
				String serviceNamePrefix = p == null ? "Service" : p.getName();
				String srvName = UniqueNameGenerator.nextName(
							serviceNamePrefix, policy.getClassificationCfg().getServiceList().getServices());
				try {
					s.setName(srvName);
					policy.getServiceList().add(s);
				}
				catch(DuplicateItemException dud){
					// Wrapping the checked exception aborts the resolution before any protocol is
					// assigned.
					throw new RuntimeException(dud);
				}
				
				// The service is already in the policy's list here, so the later refresh and the
				// navigation by name can find it.
				assignProtocolToService(p, s);
				refreshView(markerContext, s);
				selectServiceAndBringToView(policy, s);

				
				return true;
			}};
	}


	private void assignProtocolToService(Protocol p, Service s) {
		ServiceElement se = ClassificationFactory.eINSTANCE.createServiceElement();
		se.setProtocol(p);
		s.getServiceElements().add(se);
	}

	private IMarkerResolution createAddProtocolToServiceResolution() {
		return new BaseMarkerResolution() {
			
			@Override
			public String getLabel() {
				return "Assign protocol to an existing service";
			}
			@Override
			public String getDescription() {
				return "Assign this protocol to an existing service";
			}

			@Override
			public boolean runWithContext(ServConfValidationUiManager.MarkerContext markerContext) {
				Policy policy = markerContext.getPolicy();
				ServiceList serviceList = policy.getClassificationCfg().getServiceList();
				// No selection leaves the policy untouched and reports false.
				NamedObject selectedService = openSelectionDialog(serviceList.getServices());
				if(selectedService != null){
					Protocol p = getUnassignedSigBasedProtocol(markerContext);
					try {
						// The dialog returns only a named object, so the Service is looked up by
						// name; a missing name surfaces as a RuntimeException.
						Service s = policy.getServiceList().getService(selectedService.getName());
						assignProtocolToService(p, s);
						refreshView(markerContext, s);
						selectServiceAndBringToView(policy, s);
					}
					catch (ItemNotFoundException infd) {
						throw new RuntimeException(infd);
					}
					return true;
				}
				else {
					return false;
				}
			}};
	}


	/**
	 * Refreshes only when an editor is open for the marker's policy; the service argument is not
	 * used.
	 */
	protected void refreshView(ServConfValidationUiManager.MarkerContext markerContext, Service s) {
		ServConfEditor2 editor = EngagePlugin.getDefault().getServConfViewManager().getEditorForPolicy(markerContext.getPolicy());
		if(editor != null) {
			editor.refreshPolicyView();
		}		
	}

	/**
	 * Returns the first diagnostic data item cast to Protocol, or null when the data is empty.
	 */
	protected Protocol getUnassignedSigBasedProtocol(ServConfValidationUiManager.MarkerContext markerContext) {
		Protocol p = null;
		List diagnosticData = getDiagnosticData(markerContext);
		if(!diagnosticData.isEmpty()){
			p = (Protocol)diagnosticData.get(0);
		}
		return p;
	}

	protected void selectServiceAndBringToView(Policy p, Service s) {
		ServConfEditor2 activeServConfEditor = EngagePlugin.getDefault().getServConfViewManager().getEditorForPolicy(p);
		if(activeServConfEditor == null){
			return;
		}
		ServConfEditorInput editorInput = (ServConfEditorInput)activeServConfEditor.getEditorInput();
		// Compares by identity, so navigation happens only when the editor holds this exact policy
		// instance.
		if (editorInput.getPolicy() == p) {
			activeServConfEditor.navigateToService(s.getName());
		}
		
	}

}
