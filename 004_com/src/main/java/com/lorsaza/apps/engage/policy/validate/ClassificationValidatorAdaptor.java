package com.lorsaza.apps.engage.policy.validate;

import com.lorsaza.apps.engage.policy.Policy;

import java.util.Map;

import org.eclipse.emf.common.util.Diagnostic;
import org.eclipse.emf.common.util.DiagnosticChain;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.util.Diagnostician;

/**
 * Runs EMF's Diagnostician on a Policy's classification configuration, or on any other EObject
 * directly. Any other object passes and adds nothing.
 */
public class ClassificationValidatorAdaptor implements IPolicyValidator {
	public ClassificationValidatorAdaptor() {
	}
	public boolean validate(int classifierID, Object object, DiagnosticChain diagnostics, Map context, IProgressMonitor monitor) {
		//these lines will compensate for the fact that we are not overriding classes but adding new code - so if an EMF object we update is not the one for which we are delegating,
		//this code will not mess things up
		Diagnostic diagnostic = null;
		// If this is a Policy, validate its Classification configuration
		if (object instanceof Policy) {
				diagnostic = Diagnostician.INSTANCE.validate(((Policy)object).getClassificationCfg());
		}
		// Otherwise, if this is an EMF object, validate it directly
		else if (object instanceof EObject) {
				diagnostic = Diagnostician.INSTANCE.validate((EObject)object);
		}
		if (diagnostic != null)
			diagnostics.addAll(diagnostic);
		
		// Warnings are still added but count as success; only an ERROR severity fails.
		return (diagnostic == null) ? true : (diagnostic.getSeverity()!= Diagnostic.ERROR);
	}
}
