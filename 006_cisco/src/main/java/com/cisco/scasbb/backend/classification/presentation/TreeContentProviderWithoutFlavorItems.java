/*
 * Wraps another tree content provider and removes flavor items from the children it returns, so a
 * tree viewer shows flavors without their items. Every other call is passed straight to the
 * wrapped provider, which keeps responsibility for parents, roots, input changes and disposal.
 */
package com.cisco.scasbb.backend.classification.presentation;

import com.cisco.scasbb.backend.classification.FlavorItem;

import java.util.ArrayList;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

public class TreeContentProviderWithoutFlavorItems implements ITreeContentProvider {
    
    /**
     * Supplies the unfiltered structure; this wrapper owns it and disposes of it in dispose().
     */
    private ITreeContentProvider fullTreeContentProvider;
    
    public TreeContentProviderWithoutFlavorItems(ITreeContentProvider fullTreeContentProvider) {
        this.fullTreeContentProvider = fullTreeContentProvider;   
    }

    /**
     * Gets the children from the fullTreeContentProvider and filters
     * the FlavorItem children out of them
     */
    public Object[] getChildren(Object parentElement) {
        Object[] fullTreeChildren = 
            fullTreeContentProvider.getChildren(parentElement);
        
        ArrayList arrayList = new ArrayList();
        // The remaining children keep their original order, and the result is an empty array when
        // every child is a flavor item.
        for (int itemIndex=0; itemIndex<fullTreeChildren.length; itemIndex++) {
            Object item = fullTreeChildren[itemIndex];
            if (!(item instanceof FlavorItem)) arrayList.add(item);
        }
        return arrayList.toArray();
        
    }

    /**
     * The following methods simply delegate the invocation to the 
     * fullTreeContentProvider
     */
    public Object getParent(Object element) {
        return fullTreeContentProvider.getParent(element);
    }

    public boolean hasChildren(Object element) {
        return fullTreeContentProvider.hasChildren(element);

    }

    public Object[] getElements(Object inputElement) {
        // Root elements are returned unfiltered, so a flavor item at the top level would still
        // appear.
        return fullTreeContentProvider.getElements(inputElement);
    }

    public void dispose() {
        // Disposing the wrapper also disposes the wrapped provider, so the wrapped provider should
        // not be reused afterwards.
        fullTreeContentProvider.dispose();
    }

    public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
        fullTreeContentProvider.inputChanged(viewer, oldInput, newInput);

    }

}
