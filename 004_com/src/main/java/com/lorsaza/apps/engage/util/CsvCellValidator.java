/*
 * Contract for checking a CSV cell's text and building an object from it.
 */
package com.lorsaza.apps.engage.util;

public abstract class CsvCellValidator {

    public abstract boolean validateObject(String currentCellText) throws Exception;
    public abstract Object constructObject(String currentCellText, Object nonUpdated) throws RuntimeException;
}
