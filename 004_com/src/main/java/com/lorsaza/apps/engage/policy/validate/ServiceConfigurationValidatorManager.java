/*
 * Runs a fixed sequence of six validators over a policy element, collecting their findings under
 * one root diagnostic, and then hands that diagnostic to every registered listener. The single
 * INSTANCE runs the validations, while listeners live in a static list shared by all callers.
 */
package com.lorsaza.apps.engage.policy.validate;

import com.lorsaza.apps.engage.policy.Policy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.eclipse.emf.common.util.BasicDiagnostic;
import org.eclipse.emf.common.util.Diagnostic;
import org.eclipse.emf.common.util.DiagnosticChain;

public class ServiceConfigurationValidatorManager {
	public static final ServiceConfigurationValidatorManager INSTANCE = new ServiceConfigurationValidatorManager();
	
	/**
	 * Shared across all validation runs. Listeners are called in registration order, and a
	 * listener added twice is notified twice.
	 */
	private static ArrayList validationListenersList = new ArrayList();
	
	public static void addValidationListener(IValidationListener listener)
	{
		validationListenersList.add(listener);
	}
	
	public static void removeValidationListener(IValidationListener listener)
	{
		validationListenersList.remove(listener);
	}
	
	public static void notifyValidation(Diagnostic diagnostic)
	{
		Iterator iterator = validationListenersList.iterator();
		while(iterator.hasNext())
		{
			IValidationListener listener = (IValidationListener)iterator.next();
			listener.validated(diagnostic);
		}
	}



	
	/**
	 * Creates an instance.
	 */
	private ServiceConfigurationValidatorManager() {
		
	}
	/**
	 * Validates the whole policy with no progress monitor, so listeners are always notified.
	 */
	public Diagnostic validate(Policy policy) {
		return validate(policy,policy,null);
	}
	public Diagnostic validate(Policy policy, Object policyElement, IProgressMonitor monitor) {
		Map context = new HashMap();
		// Root diagnostic tagged with the policy. Each validator adds children to it, and
		// BasicDiagnostic raises its severity to that of the worst child added.
		BasicDiagnostic diagnostics = new BasicDiagnostic(getClass().getName(),0,"Validate Service Configuration",new Object[]{policy});
		validate(policyElement,diagnostics, context, monitor);
		// Notify that validation has been completed only if it wasn't cancelled (i.e. the monitor not canceled)
        if (monitor == null || !monitor.isCanceled())
        	notifyValidation(diagnostics);
        
		// A cancelled run still returns the partial diagnostic; only the listener notification is
		// skipped.
		return diagnostics;
	}

	/**
	 * Runs each validator on the object, stopping once the monitor is canceled.
	 */
	protected void validate(Object object,DiagnosticChain diagnostics, Map context, IProgressMonitor monitor) { 
		// Cancellation is polled before each validator, so a cancel ends the run after the
		// validator in progress. The boolean each validator returns is ignored, and only the chain
		// carries the results.
		if (monitor!=null && monitor.isCanceled()) return;
		
		SplitFlowValidator sfv = new SplitFlowValidator();
		// The class hash code fills the classifierID argument; BwControlValidator and
		// GlobalControllerValidator ignore it.
		int classCode = object.getClass().hashCode();
		
		sfv.validate(classCode, object, diagnostics, context, monitor);
		
		if (monitor!=null && monitor.isCanceled()) return;

		GlobalControllerValidator gcv = new GlobalControllerValidator();
		gcv.validate(classCode, object, diagnostics, context, monitor);		

		if (monitor!=null && monitor.isCanceled()) return;
		
		BwControlValidator bwv = new BwControlValidator();
		bwv.validate(classCode, object, diagnostics, context, monitor);		

		if (monitor!=null && monitor.isCanceled()) return;
		
		ClassificationValidatorAdaptor clfValidator = new ClassificationValidatorAdaptor();
		clfValidator.validate(classCode, object, diagnostics, context, monitor);

		if (monitor != null && monitor.isCanceled()) return;
		
		ToSMarkingValidator tosMarkingValidator = new ToSMarkingValidator();
		tosMarkingValidator.validate(classCode, object, diagnostics, context, monitor);
		
		if (monitor != null && monitor.isCanceled()) return;
		
		ServiceSecurityValidatorAdaptor srvSecurityValidator = new ServiceSecurityValidatorAdaptor();
		srvSecurityValidator.validate(classCode, object, diagnostics, context, monitor);
	}

}
