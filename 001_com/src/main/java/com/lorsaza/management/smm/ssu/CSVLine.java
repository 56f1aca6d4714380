package com.lorsaza.management.smm.ssu;

import com.lorsaza.management.common.ArrayUtilities;

import java.util.Hashtable;

/**
 * Represents a single parsed CSV line.
 */
public class CSVLine {

    public CSVLine(String [] items) {
        this(items, null);
    }        

    /**
     * itemNames maps names to Integer indexes and may be null; the name-based methods then throw
     * NullPointerException.
     */
    public CSVLine(String [] items, Hashtable itemNames) {
        this.items = items;
        this.itemNames = itemNames;
    }        

    /**
     * Return the value of <code>index</code>'s item
     * @param index
     * @return
     */
    public String get(int index) throws ArrayIndexOutOfBoundsException {
        return items[index];
    }        

    public String getByName(String itemName) throws ArrayIndexOutOfBoundsException {
        // An unknown name throws NullPointerException rather than ArrayIndexOutOfBoundsException.
        return items[getIndex(itemName)];
    }
            
   /**
     * Set the value of <code>index</code>'s item.
     * @param index
     * @param value
     */
    public void set(int index, String value) throws ArrayIndexOutOfBoundsException {
        items[index] = value;
    }

    public void setByName(String itemName, String value) throws ArrayIndexOutOfBoundsException {
        items[getIndex(itemName)] = value;
    }

    /**
     * Return the number of items in this line.
     * @return
     */
    public int length() {
        return items.length;
    }        

    /**
     * Return true if item <code>index</code> exists in the set of items.
     * @param index
     * @return
     */
    public boolean exists(int index) {
        // A bounds test that never throws.
        return index >= 0 && index < items.length;
    }        

    public boolean exists(String itemName) {
        // True only means the name is known; it does not check that the mapped index is inside
        // items.
        return itemNames.containsKey(itemName);
    }        
    
    
    private int getIndex(String name) {
        return ((Integer) itemNames.get(name)).intValue();
    }

    /**
     * Return the line number which this object represents.
     * @return
     */
    public int getLineNumber() {
        return lineNumber;
    }

    void setLineNumber(int lineNumber) {
        this.lineNumber = lineNumber;
    }

    void setText(String rText) {
        this.text = rText;
    }        

    public String toString() {
        // Items are joined with commas without quoting, so the result is not guaranteed to parse
        // back.
        return ArrayUtilities.stringArrayToString(items, ",");
    }        

    private String [] items;
    private int lineNumber;
    private String text;
    private Hashtable itemNames; // names scheme
}
