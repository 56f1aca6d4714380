/*
 * Labels viewer elements: null shows as an asterisk, NamedObject instances show their name, and
 * anything else shows its toString text.
 */
package com.cisco.scasbb.client.ui.engage.provider;

import com.lorsaza.apps.framework.commons.NamedObject;

import org.eclipse.jface.viewers.LabelProvider;

public class NamedObjectLabelProvider extends LabelProvider {

    @Override
    public String getText(Object element) {
        if(element == null) {
            return "*";
        }
        if(element instanceof NamedObject){
            return ((NamedObject)element).getName();
        } else {
            return element.toString();
        }
    }
}
