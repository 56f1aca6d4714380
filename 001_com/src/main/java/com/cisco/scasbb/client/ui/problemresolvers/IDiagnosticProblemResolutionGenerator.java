/*
 * Declares the validator source and diagnostic codes a generator handles.
 */
package com.cisco.scasbb.client.ui.problemresolvers;

public interface IDiagnosticProblemResolutionGenerator {
    public String getDiagnosticSource();
    public int [] getDiagnosticCodes();
}
