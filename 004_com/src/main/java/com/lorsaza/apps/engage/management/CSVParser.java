package com.lorsaza.apps.engage.management;

import com.lorsaza.apps.engage.common.CSVParserException;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StreamTokenizer;
import java.io.StringReader;
import java.util.Properties;
import java.util.Vector;

import org.apache.log4j.Category;

/**
   A simple CSV parser which reads an <code>InputStream</code> and
   returns the parsed rows as a <code>TableData</code>. It can
   distinguish between blank elements (<code>,,</code>) and
   the empty string (<code>,"",</code>). Lines starting with
   '#' are treated as comments.

 */


public class CSVParser {


    private TableData table;
    private StreamTokenizer tokenizer;
    private ColumnValidator validator;

    public CSVParser(InputStream in) {
	this(new DefaultColumnValidator(), in);
    }
    /**
     * Creates a new <code>CSVParser</code> instance.
     *
     * @param validator the validator applied to every data cell
     * @param in an <code>InputStream</code> value
     */
    public CSVParser(ColumnValidator validator, InputStream in) {
	this.validator = validator;
	table = new TableData();
        tokenizer = new StreamTokenizer(new BufferedReader(new InputStreamReader(in)));
        initTokenizer();

    }

    /**
       Parses a CSV input stream and returns a <code>TableData</code>
       object. The first non-empty line of the CSV input must
       consist only of the column names.
       @return the parsed <code>TableData</code> object
       @exception IOException in a IO error
       @exception CSVParserException in case of an invalid CSV input
     */
    public TableData parse() throws IOException, CSVParserException {
        boolean firstLine = true;

        tokenizer.nextToken();
        while (tokenizer.ttype != tokenizer.TT_EOF) {
            Vector row = null;
            int col = 1;
            while (tokenizer.ttype != tokenizer.TT_EOL) {
                if (tokenizer.ttype == '#') {
                    while (tokenizer.ttype != tokenizer.TT_EOL && tokenizer.ttype != tokenizer.TT_EOF)
                        tokenizer.nextToken();
                    break;
                }
                if (row == null) {
                    row = new Vector();
                    // Slot 0 is a placeholder that the first cell overwrites via set(col - 1) when
                    // a line starts with a value.
                    row.add(null);
                }
                if (tokenizer.sval == null && tokenizer.ttype != '"') {
                    // Each comma appends a null slot for the next cell, so ",," yields null while
                    // "" yields an empty string.
                    if (tokenizer.ttype == ',') {
                        row.add(row.size(), null);
                        col++;
                    } else if (tokenizer.ttype == tokenizer.TT_EOF)
                        break;
                    else {
                        throw createCSVParserException("invalid character '"
                                                + (char)tokenizer.ttype + "'");
                    }
                } else {
                    String sval = decode(readCell());
                    // The header line is not validated; data cells get their zero-based column
                    // index.
                    if (!firstLine) {
			validator.setParser(this);
			validator.validateCell(col - 1, sval);
		    }
                    row.set(col - 1, sval);
                }
                tokenizer.nextToken();
            }    // read all tokens on line

            if (row != null) {
                if (firstLine) {
                    table.setColumnIdentifiers(row);
                    firstLine = false;
                } else {
                    // Checks the full row width, so a row with missing trailing commas is
                    // rejected; the line is one less because the EOL has been read.
                    if (row.size() != table.getColumnCount())
                        throw new CSVParserException("expected "
                                                     + table.getColumnCount()
                                                     + " items, found "
                                                     + row.size() + ": "
                                                     + row.get(row.size() - 1),
                                                     tokenizer.lineno() - 1);
                    table.addRow(row);
                }            // non-heading line; add it to the data table
            }            // non-empty line

            // After the inner loop the current token is EOL; reading the next starts the following
            // line.
            tokenizer.nextToken();    // skip over EOL
        }    // read all lines

        return table;
    }

    /**
     * Reads the text of one cell as it is written, quotes included (a comma between quotes belongs
     * to the cell), and leaves the token after it to be read next.
     */
    private String readCell() throws IOException {
        StringBuilder cell = new StringBuilder();
        boolean quoted = false;
        for (; tokenizer.ttype == tokenizer.TT_WORD || tokenizer.ttype == '"'
                 || (quoted && (tokenizer.ttype == ',' || tokenizer.ttype == '#')); tokenizer.nextToken()) {
            if (tokenizer.ttype == tokenizer.TT_WORD) {
                cell.append(tokenizer.sval);
            } else {
                cell.append((char) tokenizer.ttype);
                quoted ^= tokenizer.ttype == '"';
            }
        }
        tokenizer.pushBack();
        return cell.toString();
    }

    public CSVParserException createCSVParserException(String msg) {
	return new CSVParserException(msg, tokenizer.lineno());
    }


    private void initTokenizer() {
        // we must first set-up the tokenizer according to CSV rules
        tokenizer.resetSyntax();
        // Printable ASCII and Latin-1 become word characters, leaving comma, quote and '#' as the
        // only special ones set below; readCell joins quoted text, doubled quotes included.
        tokenizer.wordChars(0xA0, 0xFF);
        tokenizer.wordChars(0x20, 0x7E);
        tokenizer.ordinaryChar(',');
        // Control characters, including tab, separate words; the EOL flag below still reports line
        // ends.
        tokenizer.whitespaceChars(0, 0x1F);
        tokenizer.ordinaryChar('"');
        // '#' starts a comment anywhere it appears unquoted, not only at the start of a line.
        tokenizer.ordinaryChar('#');
        tokenizer.eolIsSignificant(true);
        tokenizer.slashSlashComments(false);
        tokenizer.slashStarComments(false);
    }

    /**
     * Decodes a string which is stored in CSV format. The string
     * is expected to be a <code>Properties</code> value.
     *
     * @param s a <code>String</code> value
     * @return the decoded <code>String</code> value
     */
    private String decode(String s) {
        try {
            // Strips one pair of surrounding quotes only when the value holds a comma or a doubled
            // quote, then undoes the doubling of quotes.
            if ((s.indexOf(',') >= 0) || (s.indexOf("\"\"") >= 0))
                if (s.startsWith("\"") && s.endsWith("\""))
                    s = s.substring(1, s.length() - 1);
            s = s.replace("\"\"", "\"");
            Properties p = new Properties();
            // Loading as "key=value" undoes the backslash escapes CSVFormatter wrote.
            p.load(new StringReader(new StringBuilder("key=").append(s).toString()));
            return p.getProperty("key");
        }
        catch (IOException ioe) {
            logcat.error(ioe.getMessage(), ioe);
        }
        return s;
    }

    public static void main(String[] args) throws Exception {
        CSVParser parser = new CSVParser(new FileInputStream("test8.csv"));
        try {
            System.err.println("parsing . . .");
            parser.parse();
            System.err.println("finished.");
            printTable(parser.table);
        }
        catch (CSVParserException cpe) {
            System.err.println("error: " + cpe.getMessage() + " at line "
                                        + cpe.getLineNumber());
        }
    }    // main

    /**
     * Prints the dimensions and contents of a table to standard error.
     *
     * @param table a <code>TableData</code> value
     */
    private static void printTable(TableData table) {
        TableData t = table;
        System.err.println("(" + t.getRowCount() + ", "
                + t.getColumnCount() + ")");
        for (int col = 0; col < t.getColumnCount(); col++) {
            System.err.print("(col " + col + ")");
            System.err.print(t.getColumnName(col) + 
                             '\t');
        }
        System.err.println();
        for (int row = 0; row < t.getRowCount(); row++) {
            for (int col = 0; col < t.getColumnCount(); col++) {
                System.err.print("(" + row + ", " + col + ")");
                System.err.print(t.getValueAt(row, col) + "\t");
            }
            System.err.println();
        }
    }    // printTable

    private static Category logcat =
        Category.getInstance(CSVParser.class);



}// CSVParser
