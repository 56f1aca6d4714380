package com.lorsaza.apps.console.vas;

import com.lorsaza.apps.engage.policy.Policy;

/**
 * A policy input form defines the methods to
 * be used for loading/storing configuration elements in
 * a Policy.
 */
public interface PolicyInputForm
{
    /**
     * Returns <code>true</code> if this form contains valid properties 
     * for storing in the policy.
     * @return <code>true</code> if this form contains valid properties 
     * for storing in the policy, <code>false</code> otherwise.
     */
    public boolean isInputValid();
    
    /**
     * Returns a localized message indicating the reason why the input properties
     * of this form is invalid to be stored in the policy. The message should 
     * be returned only in the case the method <code>isInputValid()</code> 
     * returned <code>false</code>. 
     * @return a localized message indicating the reason why the input properties
     * of this form is invalid to be stored in the policy. 
     */
    public String getInvalidInputMessage();

    /**
     * Loads the required properties of this form from the specified policy.
     * @param policy the policy to load these properties from. Should not be null.
     */
    public void loadFromPolicy(Policy policy);

    /**
     * Stores the properties supported by this form into a policy.
     * @param policy the policy to store the required properties into. 
     * Should not be null.
     */
    public void storeInPolicy(Policy policy);
    
}
