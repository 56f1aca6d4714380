package com.lorsaza.apps.common.util;

import java.io.IOException;
import java.io.StreamTokenizer;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Tokenizes a line with quoted fields, in the manner of Section 4.1 of RFC 4180.
 * <h1>Usage</h1>
 * 
 * <pre>
 * 
 *  
 *       QuoteTokenizer qt = new QuoteTokenizer(&quot;\&quot;kk\&quot;\&quot;lkhf\&quot;dfhg&quot;,';');
 *       
 *       String[] fields = qt.getRemainingAsArray();
 *   
 *        
 *  
 * </pre>
 *  
 */
public class QuoteTokenizer implements Iterator
{
    /**
     * Iterator over the delimited fields of one line; a quoted field may contain the delimiter.
     */
    private StreamTokenizer tokenizer;

    private char delim;

    /**
     * Creates tokenizer for the specified <code>text</code>.
     * 
     * @param text specified line to parse
     * @param delim separator to use
     */
    public QuoteTokenizer(String text, char delim)
    {
        tokenizer = new StreamTokenizer(new StringReader(text));
        this.delim = delim;
        initTokenizer();
    }

    /*
     * Initialize tokenizer.
     */
    private void initTokenizer()
    {
        tokenizer.resetSyntax();
        // Makes Latin-1 letters and printable ASCII word characters, so every non-control char
        // other than quote and delim is part of a token.
        tokenizer.wordChars(160, 255); // extended Latin-1
        // characters
        tokenizer.wordChars(32, 126); // normal
        // characters
        tokenizer.whitespaceChars(0, 31);
        // 34 is the double quote; the quoted text comes back in sval without the quotes.
        tokenizer.quoteChar(34);
        // The delimiter is set after the word ranges so that it overrides them and ends tokens.
        tokenizer.ordinaryChar(delim);
        tokenizer.eolIsSignificant(false);

        tokenizer.slashSlashComments(false);

        tokenizer.slashStarComments(false);
        // Reads ahead one token; hasNext() and next() always look at this pending token.
        safeNext();
    }

    /**
     * Checks if there are more tokens available from this tokenizer's string.
     */
    public boolean hasNext()
    {
        // Skips delimiters, so empty fields such as ";;" yield no token at all.
        while (tokenizer.ttype == delim)
        {
            safeNext();
        }
        if (tokenizer.ttype != StreamTokenizer.TT_EOF)
        {
            return true;
        }
        return false;
    }

    /**
     * Returns the next token from this tokenizer. Returns null if no tokens remain
     */
    public Object next()
    {
        if (!hasNext())
        {
            return null;
        }
        // An end of line is skipped as white space, so it never comes back as a null token.
        int type = tokenizer.ttype;
        int line = tokenizer.lineno();
        String result = tokenizer.sval;
        safeNext();
        // Adjacent parts up to the next delimiter or line break form one field; two quoted parts
        // in a row stand for a doubled quote inside the field.
        while (tokenizer.lineno() == line
            && (tokenizer.ttype == 34 || tokenizer.ttype == StreamTokenizer.TT_WORD))
        {
            if (type == 34 && tokenizer.ttype == 34)
            {
                result = result + '"';
            }
            result = result + tokenizer.sval;
            type = tokenizer.ttype;
            safeNext();
        }
        return result;
    }

    /**
     * This method is not supported by this tokenizer.
     * 
     * @throws UnsupportedOperationException
     */
    public void remove()
    {
        throw new UnsupportedOperationException();
    }

    /**
     * Returns list of all remaining tokens from this tokenizer.
     * @return never null
     */
    public List getRemainingAsList()
    {
        List list = new ArrayList();
        while (hasNext())
        {
            Object next = next();
            list.add(next);
        }

        return list;
    }

    /**
     * Returns array of all remaining tokens from this tokenizer.
     * @return never null
     */
    public String[] getRemainingAsArray()
    {
        return (String[]) getRemainingAsList().toArray(new String[0]);
    }

    /*
     * Next method wrapper
     */
    private int safeNext()
    {
        try
        {
            return tokenizer.nextToken();
        }
        catch (IOException ioe)
        {
            // Reading from a StringReader is not expected to fail, so the checked exception is
            // wrapped.
            throw new RuntimeException(ioe.toString());
        }
    }
}
