/*
 * Holds the ordered column descriptors for one CSV object type, each a String or an EMF structural
 * feature. A descriptor's position in the list is its column index.
 */
package com.lorsaza.apps.engage.util;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.emf.ecore.EStructuralFeature;

public class CsvDescriptor {

    private List columnsDescriptors;

    public CsvDescriptor() {
        columnsDescriptors = new ArrayList();
    }

    public List getColumnsDescriptors() {
        return columnsDescriptors;
    }

    /**
     * Replaces the list reference itself, so later addColumnDescriptor calls add to the list that
     * was passed in.
     */
    public void setColumnsDescriptors(List columsDescriptors) {
        this.columnsDescriptors = columsDescriptors;
    }

    public void addColumnDescriptor(String descriptor) {
        columnsDescriptors.add(descriptor);
    }

    public void addColumnDescriptor(EStructuralFeature descriptor) {
        columnsDescriptors.add(descriptor);
    }

    /**
     * Indexes outside the list throw IndexOutOfBoundsException, as List.get does.
     */
    public Object getColumnDescriptor(int index) {
        return columnsDescriptors.get(index);
    }

}
