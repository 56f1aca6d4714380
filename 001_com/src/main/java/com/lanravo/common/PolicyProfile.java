/*
 * Wraps a subscriber's policy as an array of property strings that can be extended one property at
 * a time.
 */
package com.lanravo.common;

import com.lorsaza.management.common.ArrayUtilities;

public class PolicyProfile  {
   
    private String[] policyStrings;

    public PolicyProfile(String[] policy) {
        policyStrings = policy;
    }
   
    public String[] getAsStrings() {   
        return policyStrings;
    }
   
    public void addPolicyProperty(String property) {
        // Null properties are rejected here, while the constructor accepts whatever array it is
        // given.
        if (property == null)
            throw new IllegalArgumentException("Illegal argument - null values are not allowed.");
        policyStrings = ArrayUtilities.appendToArray(property, policyStrings);
    }
}
