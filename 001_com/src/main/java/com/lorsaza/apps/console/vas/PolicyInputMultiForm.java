package com.lorsaza.apps.console.vas;

import com.lorsaza.apps.engage.policy.Policy;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * This class implements PolicyInputForm containing a list of sub forms. 
 */
public class PolicyInputMultiForm implements PolicyInputForm {
    private String invalidInputMessage;

    private List subFormList;
    
    public PolicyInputMultiForm() {
        super();
        subFormList = new ArrayList();
    }

/* (non-Javadoc)
 * @see List#add(int, java.lang.Object)
 */
public void addSubForm(int index, PolicyInputForm element) {
    subFormList.add(index, element);
}

/* (non-Javadoc)
 * @see List#add(java.lang.Object)
 */
public boolean addSubForm(PolicyInputForm o) {
    return subFormList.add(o);
}

/* (non-Javadoc)
 * @see List#contains(java.lang.Object)
 */
public boolean containsSubForm(PolicyInputForm o) {
    return subFormList.contains(o);
}
 
/* (non-Javadoc)
     * @see PolicyInputForm#getInvalidInputMessage()
     */
    public String getInvalidInputMessage() {
        return invalidInputMessage;
    }

/* (non-Javadoc)
 * @see List#get(int)
 */
public PolicyInputForm getSubForm(int index) {
    return (PolicyInputForm) subFormList.get(index);
}

/* (non-Javadoc)
 * @see List#indexOf(java.lang.Object)
 */
public int indexOfSubForm(PolicyInputForm o) {
    return subFormList.indexOf(o);
}
/**
     * Returns <code>true</code> if this form contains valid properties 
     * for storing in the policy.
     * @return <code>true</code> if this form contains valid properties 
     * for storing in the policy, <code>false</code> otherwise.
     */
    public boolean isInputValid() {
        // Stops at the first sub-form that fails, in list order, and keeps that form's message;
        // the message is not cleared when a later check passes.
        Iterator iter = subFormIterator();
        while (iter.hasNext()) {
            PolicyInputForm form = (PolicyInputForm)iter.next();
            if (!form.isInputValid()) {
                invalidInputMessage = form.getInvalidInputMessage();
                return false;
            }
        }
        return true;
    }

/* (non-Javadoc)
 * @see List#isEmpty()
 */
public boolean isSubFormListEmpty() {
    return subFormList.isEmpty();
}
/**
     * Loads the required properties of this form from the specified policy.
     * @param policy the policy to load these properties from. Should not be null.
     */
    public void loadFromPolicy(Policy policy) {
        Iterator iter = subFormIterator();
        while (iter.hasNext()) {
            PolicyInputForm form = (PolicyInputForm)iter.next();
            form.loadFromPolicy(policy);
        }
    }
    
/* (non-Javadoc)
 * @see List#clear()
 */
public void removeAllSubForms() {
    subFormList.clear();
}

/* (non-Javadoc)
 * @see List#remove(int)
 */
public PolicyInputForm removeSubForm(int index) {
    return (PolicyInputForm) subFormList.remove(index);
}

/* (non-Javadoc)
 * @see List#remove(java.lang.Object)
 */
public boolean removeSubForm(PolicyInputForm o) {
    return subFormList.remove(o);
}


/* (non-Javadoc)
 * @see List#set(int, java.lang.Object)
 */
public PolicyInputForm setSubForm(int index, PolicyInputForm element) {
    return (PolicyInputForm) subFormList.set(index, element);
}

    
    /*
     * (non-Javadoc)
     * @see PolicyInputForm#storeInPolicy(Policy)
     */
    public void storeInPolicy(Policy policy) {
        Iterator iter = subFormIterator();
        while (iter.hasNext()) {
            PolicyInputForm form = (PolicyInputForm) iter.next();
            form.storeInPolicy(policy);
        }
    }

/* (non-Javadoc)
 * @see List#iterator()
 */
public Iterator subFormIterator() {
    return subFormList.iterator();
}

/* (non-Javadoc)
 * @see List#size()
 */
public int subFormListSize() {
    return subFormList.size();
}

}
