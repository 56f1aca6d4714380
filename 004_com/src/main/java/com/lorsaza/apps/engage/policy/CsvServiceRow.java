/*
 * Wraps a single row of a CSV-derived table and reads service fields from fixed column positions:
 * 0 name, 1 index, 2 description, 3 sample rate, 7 parent id, 8 global counter, 9 subscriber
 * counter. createServiceRows produces one wrapper per table row, and createService turns a row
 * into a Service for a given policy. Values are read lazily from the shared table on each getter
 * call, so changes to the table show through.
 */
package com.lorsaza.apps.engage.policy;

import com.lorsaza.apps.engage.common.ImportExportException;
import com.lorsaza.apps.engage.common.QuoteTokenizer;
import com.lorsaza.apps.engage.management.TableData;

import java.util.ArrayList;
import java.util.List;

/**
 * Represents service row in csv file
 */

class CsvServiceRow {

    /**
     * The table is shared, not copied, and row is assumed to be a valid index into it.
     */
    final TableData table;
    final int row;

    /**
     * creates list of CsvServiceRow from table
     */
    static List createServiceRows(TableData table) {

        int numOfCsvRows = table.getRowCount();
        // One wrapper per row, in table order. An empty table gives an empty list.
        ArrayList serviceRows = new ArrayList(numOfCsvRows);

        for (int row = 0; row < numOfCsvRows; row++) {
            serviceRows.add(new CsvServiceRow(table, row));
        }

        return serviceRows;
    }

    /**
     * ctor. row must be in range [0 .. tableRowcount)
     */
    CsvServiceRow(TableData table, int row) {
        this.table = table;
        this.row = row;
    }

    int getServiceGlbCounter() throws ImportExportException {
        try {
            // A null or non-numeric cell makes parseInt throw NumberFormatException, which is
            // rethrown as ImportExportException. A cell that is not a String would cause a
            // ClassCastException, which is not caught.
            return Integer.parseInt((String) table.getValueAt(row, 8));
        } catch (NumberFormatException e1) {
            throw new ImportExportException(e1.toString());
        }
    }

    int getServiceSampleRate() throws ImportExportException {
        try {
            return Integer.parseInt((String) table.getValueAt(row, 3));
        } catch (NumberFormatException e1) {
            throw new ImportExportException(e1.toString());
        }
    }

    int getServiceIndex() throws ImportExportException {
        try {
            return Integer.parseInt((String) table.getValueAt(row, 1));
        } catch (NumberFormatException e1) {
            throw new ImportExportException(e1.toString());
        }
    }

    int getServiceParentId() throws ImportExportException {
        try {
            return Integer.parseInt((String) table.getValueAt(row, 7));
        } catch (NumberFormatException e1) {
            throw new ImportExportException(e1.toString());
        }
    }

    int getServiceSubCounter() throws ImportExportException {
        try {
            return Integer.parseInt((String) table.getValueAt(row, 9));
        } catch (NumberFormatException e1) {
            throw new ImportExportException(e1.toString());
        }
    }

    String getServiceName() {
        return (String) table.getValueAt(row, 0);
    }

    String getServiceDescription() {
        return (String) table.getValueAt(row, 2);
    }

    /**
     * Splits a ';'-separated cell with a quote-aware tokenizer. A null cell gives an empty array.
     */
    private static String[] parseLists(String lists) {

        if (lists == null) {
            return new String[0];
        }

        QuoteTokenizer quoteTokenizer = new QuoteTokenizer(lists, ';');
        return quoteTokenizer.getRemainingAsArray();
    }

    Service createService(Policy policy) throws ImportExportException {
        String description = getServiceDescription();
        // A missing description becomes an empty string before the Service is built.
        description = description == null ? "" : description;

        Service service = new Service(
            policy,
            getServiceName(),
            description,
            getServiceSampleRate());

        // Counter indexes are set after construction: column 8 sets the global scope and column 9
        // sets the subscriber scope. A parse failure at either point throws before the Service is
        // returned.
        service.setCounterIndex(AccountingScope.GLOBAL, getServiceGlbCounter());
        service.setCounterIndex(AccountingScope.SUBSCRIBER, getServiceSubCounter());

        return service;
    }

}
