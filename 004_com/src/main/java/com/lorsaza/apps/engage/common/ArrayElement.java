/*
 * Abstract Cloneable base whose subclasses must implement a public clone.
 */
package com.lorsaza.apps.engage.common;

public abstract class ArrayElement implements Cloneable {
    public abstract Object clone() throws CloneNotSupportedException;
}
