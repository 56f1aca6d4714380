package com.lorsaza.apps.engage;

import com.lorsaza.apps.engage.policy.Policy;
import com.lorsaza.apps.engage.policy.validate.ServiceConfigurationValidatorManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.emf.common.util.BasicDiagnostic;
import org.eclipse.emf.common.util.Diagnostic;

/**
 * Policy Validation Engine.
 *
 */
public class PolicyValidator
{

    /**
     * Validates a given policy against non-dependent rules. The policy will be
     * validated for such properties as: <li /> validation of some scalar fields
     * <li /> non-overlapping with other objects (such as zones).
     * 
     * @param policy
     * @return a list of ValidationMessage
     */
    public ArrayList validatePolicy(Policy policy)
    {
        ArrayList results=new ArrayList();
        ServiceConfigurationValidatorManager configurationValidatorManager=ServiceConfigurationValidatorManager.INSTANCE;
        
        // A null diagnostic or one without children yields an empty list, which lets the apply go
        // ahead.
        Diagnostic validate=configurationValidatorManager.validate(policy);
        if (validate!=null) {
            List children=validate.getChildren();
            if ((children!=null)&&(!children.isEmpty())) {
                Iterator iterator=children.iterator();
                while(iterator.hasNext()) {
                    // The cast assumes every child is a BasicDiagnostic; any other Diagnostic
                    // implementation causes a ClassCastException.
                    BasicDiagnostic diagnostics=(BasicDiagnostic) iterator.next();
                    // Any severity other than ERROR or WARNING, including OK and CANCEL, is
                    // reported as information.
                    int errorType=ValidationMessage.TYPE_INFORMATION;
                    if (diagnostics.getSeverity()==Diagnostic.ERROR) {
                        errorType=ValidationMessage.TYPE_ERROR;
                    } else if (diagnostics.getSeverity()==Diagnostic.WARNING) {
                        errorType=ValidationMessage.TYPE_WARNING;
                    }
                    ValidationMessage vm=new ValidationMessage(diagnostics.getMessage(), errorType);
                    results.add(vm);
                }
            }
        }
        
        return results;
    }
    
}
