/*
 * Abstract array element that subclasses must make cloneable, comparable and printable, with set
 * copying another item's state into this one.
 */
package com.lorsaza.apps.engage.common;

import java.io.Serializable;

public abstract class ListItem extends ArrayElement 
    implements Cloneable, Comparable, Serializable {
    
    protected abstract void set(ListItem newListItem);

    public abstract Object clone();

    public abstract int compareTo(Object o);

    public abstract String toString();
}
