package com.lorsaza.apps.engage.management;

import com.lorsaza.apps.engage.common.CSVParserException;

/**
 * <code>ColumnValidator</code> is used to validate CSV input to
 * <code>TableData</code>.
*/
public abstract class ColumnValidator {

    private CSVParser parser;

    /**
      * Creates a new <code>ColumnValidator</code> instance.
     *
     */
    public ColumnValidator() {

    }

    /**
     * Get the <code>Parser</code> value.
     *
     * @return a <code>CSVParser</code> value
     */
    public CSVParser getParser() {
	return this.parser;
    }

    /**
     * Set the <code>Parser</code> value.
     *
     * @param newParser The new Parser value.
     */
    void setParser(CSVParser newParser) {
        // Package-private so only the parser, which sets itself before each validateCell call, can
        // assign it.
        this.parser = newParser;
    }

    /**
     * Called for data cells only, with a zero-based column and the decoded value; throw to reject
     * the file.
     */
    public abstract void validateCell(int col, String data) throws CSVParserException;

}// ColumnValidator
