/*
 * Describes how a two-level CSV record maps onto the model. One CsvDescriptor lists the columns of
 * the outer element and another lists the columns of its items. The EClass and EStructuralFeature
 * fields name the element class, the item class, the feature holding the elements and the feature
 * holding each element's items. Columns are appended in call order, so the order of the add calls
 * fixes the column positions.
 */
package com.lorsaza.apps.engage.util;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EStructuralFeature;

/**
 * ServConfRowDescriptor represents CSV description for service configuration
 */

public class ServConfRowDescriptor {

    /**
     * @see CsvDescriptor
     */
    private CsvDescriptor  itemDescriptor = new CsvDescriptor();
    /**
     * Columns of the outer element; both descriptors start empty and are filled through the add
     * methods.
     */
    private CsvDescriptor  elementDescriptor = new CsvDescriptor();
    private EClass elementClass;
    private EClass itemsClass;
    private EStructuralFeature elementsCollection;
    private EStructuralFeature itemsList;
    private String getListMethod;

    public CsvDescriptor getElementDescriptor() {
        return elementDescriptor;
    }

    /**
     * Replacing a descriptor discards any columns added to the old one.
     */
    public void setElementDescriptor(CsvDescriptor elementDescriptor) {
        this.elementDescriptor = elementDescriptor;
    }

    /**
     * The overloads take either a header string or a model feature, and both go into the same
     * column list in call order.
     */
    public void addElementColumnDescriptor(String descriptor)
    {
        elementDescriptor.addColumnDescriptor(descriptor);
    }

    public void addElementColumnDescriptor(EStructuralFeature descriptor)
    {
        elementDescriptor.addColumnDescriptor(descriptor);
    }

    /**
     * Returns Object because a column may have been added either as a String or as a feature.
     */
    public Object getElementColumnDescriptor(int index)
    {
        return elementDescriptor.getColumnDescriptor(index);
    }


    public CsvDescriptor getItemDescriptor() {
        return itemDescriptor;
    }

    public void setItemDescriptor(CsvDescriptor itemDescriptor) {
        this.itemDescriptor = itemDescriptor;
    }

    public void addItemColumnDescriptor(String descriptor)
    {
        itemDescriptor.addColumnDescriptor(descriptor);
    }

    public void addItemColumnDescriptor(EStructuralFeature descriptor)
    {
       itemDescriptor.addColumnDescriptor(descriptor);
    }

    public Object getItemColumnDescriptor(int index)
    {
        return itemDescriptor.getColumnDescriptor(index);
    }

    /**
     * @return the elementClass
     */
    public EClass getElementClass() {
        return elementClass;
    }

    /**
     * @param elementClass the elementClass to set
     */
    public void setElementClass(EClass elementClass) {
        this.elementClass = elementClass;
    }

    /**
     * @return the itemsClass
     */
    public EClass getItemsClass() {
        return itemsClass;
    }

    /**
     * @param itemsClass the itemsClass to set
     */
    public void setItemsClass(EClass itemsClass) {
        this.itemsClass = itemsClass;
    }

    /**
     * @return the elementsCollection
     */
    public EStructuralFeature getElementsCollection() {
        return elementsCollection;
    }

    /**
     * @param elementsList the elementsList to set
     */
    public void setElementsCollection(EStructuralFeature elementsList) {
        // Stores the feature that holds the collection of elements, for example the protocol
        // list's protocols in ProtocolDescription.
        this.elementsCollection = elementsList;
    }

    /**
     * @return the itemsList
     */
    public EStructuralFeature getItemsList() {
        return itemsList;
    }

    /**
     * @param itemsList the itemsList to set
     */
    public void setItemsList(EStructuralFeature itemsList) {
        // The feature through which each element holds its items, for example a protocol's
        // protocol elements.
        this.itemsList = itemsList;
    }

    public String getGetListMethod() {
        return getListMethod;
    }

    public void setGetListMethod(String getListMethod) {
        this.getListMethod = getListMethod;
    }
}
