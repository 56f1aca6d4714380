/*
 * Accepts every cell: validateCell returns without checking, so CSVParser's one-argument
 * constructor imposes no column rules.
 */
package com.lorsaza.apps.engage.management;

class DefaultColumnValidator extends ColumnValidator {

    /**
     * Creates a new <code>DefaultColumnValidator</code> instance.
     *
     */
    public DefaultColumnValidator() {

    }

    public void validateCell(int col, String data) {
        return;
    }

}// DefaultColumnValidator
