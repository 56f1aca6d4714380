package com.lorsaza.apps.console.action;

import com.lorsaza.apps.engage.policy.Policy;
import com.lorsaza.infra.swing.AbstractResourceAction;
import com.lorsaza.infra.util.ResourceManager;

import javax.swing.Action;

/**
 * Base class for all actions in the console. Implements console specific
 * functionality.
 * 
 */
public abstract class AbstractConsoleAction extends AbstractResourceAction {
    private Object input;

    /**
     * The null first argument goes to AbstractResourceAction together with the command key.
     */
    public AbstractConsoleAction(String cmd) {
        super(null, cmd);
    }

    /**
     * Return the input of this action.
     * 
     * @return The input - may be null.
     */
    public Object getInput() {
        return input;
    }

    /**
     * Return the policy of this action's input.
     * The policy may not have been set yet, in which case assume
     * a programming error.
     * 
     * @return The policy of this action's input.
     * @throws NullPointerException if premature access
     */
    public Policy getPolicy() {
        // The cast assumes the input is a Policy; any other object set through setInput throws
        // ClassCastException here.
        Policy policy = (Policy)getInput();
        if (policy == null) throw new NullPointerException("premature access to action's policy");
        return policy;        
    }

    /**
     * Set the input that this action can operate on.
     * 
     * @param input
     *            The input for this action.
     */
    public void setInput(Object input) {
        this.input = input;
    }

    protected Action getAction(String cmd) {
        return ResourceManager.getDefault().getAction(cmd);
    }

    protected boolean performAction(String cmd) {
        return ResourceManager.getDefault().performAction(cmd);
    }

}
