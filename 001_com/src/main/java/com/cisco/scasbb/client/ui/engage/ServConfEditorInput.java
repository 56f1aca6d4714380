/*
 * Editor input that pairs a Policy with its workspace IFile. Name, tooltip, existence and dirty
 * state are not stored. They are computed on each call from the policy, through PolicyMetaData for
 * the name and the policy's non-persistent custom properties for the rest. The IFile is reachable
 * only through getAdapter.
 */
package com.cisco.scasbb.client.ui.engage;

import com.lorsaza.apps.engage.policy.Policy;

import java.io.File;
import java.util.Properties;

import org.apache.log4j.Category;
import org.eclipse.core.resources.IFile;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IPersistableElement;

public class ServConfEditorInput implements IEditorInput {

    private static Category logcat = Category.getInstance(ServConfEditorInput.class);
    private Policy policy;
    private IFile pqbFile;

    public ServConfEditorInput(IFile pqbFile, Policy policy) {
        this.pqbFile = pqbFile;
        this.policy = policy;
        // getName and getToolTipText are both called here, so the policy must be non-null at
        // construction.
        logcat.info("new ServConfEditorInput [name=" + getName() + "; description=" + getToolTipText() + "]");
    }

    public boolean equals(Object obj) {
        if (obj instanceof ServConfEditorInput) {
            ServConfEditorInput other = (ServConfEditorInput) obj;
            // Inputs are equal when their policy names match, whatever their files.
            return getName().equals(other.getName());
        } else {
            return false;
        }
    }

    public boolean exists() {

        String filepath = getPqbFilename();
        // True only when the "fullFilepath" property is set and names a file that exists on disk;
        // a policy lacking that property reports false.
        if ((filepath != null) && new File(filepath).exists()) {
            return true;
        } else {
            return false;
        }
    }

    public String getPqbFilename() {
        Properties props = policy.getCustomNonPersistentProperties();
        return props.getProperty("fullFilepath");
    }

    public Object getAdapter(Class adapter) {
        // Exact class match: only a request for IFile itself returns the file; every other adapter
        // gets null.
        if (adapter == IFile.class) {
            return pqbFile;
        }
        return null;
    }

    public ImageDescriptor getImageDescriptor() {
        return ImageDescriptor.getMissingImageDescriptor();
    }

    public String getName() {
        return PolicyMetaData.getPolicyName(getPolicy());
    }

    public IPersistableElement getPersistable() {
        return null;
    }

    public Policy getPolicy() {
        return policy;
    }

    public String getToolTipText() {
        return getToolTip(getPolicy());
    }

    private String getToolTip(Policy policy) {
        // Precedence: "fullFilepath" if present; otherwise, with "retreivedFromSce" set to X, the
        // text "retrieved from SCE at X"; with neither, an empty string.
        Properties props = policy.getCustomNonPersistentProperties();
        String policyFilename = props.getProperty("fullFilepath");
        if (policyFilename != null) {
            return policyFilename;
        } else {
            String retreivedFromSce = props.getProperty("retreivedFromSce");
            if (retreivedFromSce != null) {
                return "retrieved from SCE at " + retreivedFromSce;
            }
        }
        return "";
    }

    public boolean isDirty() {
        Properties props = policy.getCustomNonPersistentProperties();
        String dirtyString = props.getProperty("dirty");
        // Boolean.valueOf is true only for "true" in any letter case, so a missing "dirty"
        // property reads as not dirty.
        return Boolean.valueOf(dirtyString).booleanValue();
    }

}
