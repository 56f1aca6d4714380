/*
 * A validator checks one object, adds its findings to the chain, and returns whether it passed.
 */
package com.lorsaza.apps.engage.policy.validate;

import java.util.Map;

import org.eclipse.emf.common.util.DiagnosticChain;

public interface IPolicyValidator {
	boolean validate(int classifierID, Object object,DiagnosticChain 
			diagnostics, Map context, IProgressMonitor monitor);
}
