package com.lorsaza.management.tools.messaging;

import com.lorsaza.management.common.NameValuePair;
import com.lorsaza.management.common.RgREMatch;
import com.lorsaza.management.common.SparseArray;

import gnu.regexp.RE;
import gnu.regexp.REException;
import gnu.regexp.REMatch;

/**
 * ParseNameValuePairFromOutput is a utility class that does the common
 * output parsing for methods that need to get multi line (variable,value)
 * output from a messager. It is not meant to be used as more than a utility
 * class: it is responsible only for parsing, not for retireving correct data
 * to parse or communicating.
 * TODO: verify to comply with regards to string, table, array, etc
 */
class ParseNameValuePairFromOutput
{
    protected NameValuePair nameValuePair = null;
    String output = null;
    REMatch[] lines = null;
    int lineCnt;

    /**
     * Holds no copy of the output or matches; the parser reads both in place, and i is the index
     * of the line whose first group holds the name.
     */
    public ParseNameValuePairFromOutput(String output, REMatch[] lines, int i)
    {
        this.lineCnt = i;
        this.output = output;
        this.lines = lines;
    }

    /**
     * getNextNameValuePair parses the output starting on the current
     * line and reads a (var, value) pair.
     */
    public NameValuePair getNextNameValuePair() throws MessagingException
    {
        String k = null;
        String v = null;

        // get the key and value
        k = output.substring(lines[lineCnt].getSubStartIndex(1),
                                lines[lineCnt].getSubEndIndex(1));

        // Needs at least lineCnt+1 valid entries in lines, since the value always sits on the line
        // right after the name.
        v = output.substring(lines[lineCnt+1].getSubStartIndex(1),
                                lines[lineCnt+1].getSubEndIndex(1));

        lineCnt++; // value according to the description of a name-value pair

        // A name containing '[' is parsed as an array whose values run over the following lines.
        if (k.indexOf('[') != -1)
        {
            // it is an array, so count the entries, but replace
            // all repeated entries ("entry*N") as a list of N entries instead

            RgREMatch m = new RgREMatch(arrayDefinitionRegexp.getMatch(k));
            // Needs both groups of the definition pattern, the base name and the bracketed
            // dimensions, or the name is rejected.
            if (m.getSubMatchesCount() != 2)
                throw new MessagingException("invalid array definition: "+k);

            // get the dimensions themselves;
            REMatch[] dimensionsMatches =
                arrayDefinitionDimensionsRegexp.getAllMatches(
                                m.getSubMatch(k, 2));
            if (0 == dimensionsMatches.length)
                throw new MessagingException("invalid dimensions for "+k);

            int[] dim = new int[dimensionsMatches.length];
            for (int j = 0; j < dimensionsMatches.length; j++)
            {
                // make room since all arrays are 0..n and not 1..n
                dim[j] = Integer.parseInt(dimensionsMatches[j].toString(1))+1;
                // Only reachable when the reported bound overflows int; zero and above always give
                // a positive size.
                if (dim[j] <= 0)
                {
                    throw new MessagingException(
                        "invalid dimension index: "+j+" for "+k);
                }
            }

            // create a new sparse array and start reading values to it.
            SparseArray arr = new SparseArray(dim);

            // read entries until an empty line or the end of the output
            while ( (v.trim().length() > 0) && (lineCnt < lines.length))
            {
                // the value should contain a line in the following form
                // entry|entry*n
                // where n is the number of times the entry is repeated and
                // entry is one of:
                // <TRUE|FALSE|[0-9][0-9][0-9]...|"(all other chars)">

                RgREMatch singleEntry =
                    new RgREMatch(arrayEntryRegexp.getMatch(v));

                int n = 1;
                switch (singleEntry.getSubMatchesCount())
                {
                case 1:
                    n = 1;
                    break;
                // A second group means the "entry*N" form, for example "0*5" adds the value 0 five
                // times.
                case 2:
                    // get the number of repetitions
                    n = singleEntry.getSubMatchInt(v, 2);
                    break;
                default:
                    throw new MessagingException("invalid array entry: "+v);
                }

                // get the value
                String entry = singleEntry.getSubMatch(v, 1);
                // Quoted entries lose their surrounding quotes, so "\"abc\"" is stored as abc.
                if (entry.charAt(0) == '"')
                    entry = entry.substring(1, entry.length()-1);

                // add the entry to the array
                arr.add(entry, n);

                // fetch the next line
                lineCnt++; // value already read
                if (lineCnt < lines.length)
                    v = output.substring(lines[lineCnt].getSubStartIndex(1),
                                         lines[lineCnt].getSubEndIndex(1));
            }

            // Must run after the last add and before the array is handed to the pair.
            arr.finish();

            nameValuePair = new NameValuePair(k, arr);
        }
        else
        {
            nameValuePair = new NameValuePair(k, v);
        }

        // Steps past the value line, or past the blank line that ended an array, so the next call
        // starts on a name.
        lineCnt++;

        return nameValuePair;
    }

    public NameValuePair getNameValuePair()
    {
        return nameValuePair;
    }

    public int getLineCnt()
    {
        return lineCnt;
    }

    public void setLineCnt(int i)
    {
        lineCnt = i;
    }


    static RE arrayDefinitionRegexp = null;
    static {
        try
        {
            // Splits "name[0..3][0..1]" into the base name and the whole bracket suffix.
            arrayDefinitionRegexp = new RE("^([^\\[]+)(\\[.*\\])$");
        }
        catch (REException re)
        {
            throw new RuntimeException("Unexpected regexp error "+re);
        }
    };
    static RE arrayDefinitionDimensionsRegexp = null;
    static {
        try
        {
            arrayDefinitionDimensionsRegexp = new RE("\\[0\\.\\.(\\d+)\\]");
        }
        catch (REException re)
        {
            throw new RuntimeException("Unexpected regexp error "+re);
        }
    };
    static RE arrayEntryRegexp = null;
    static {
        try
        {
            arrayEntryRegexp = new RE(
                "((?:\".*\")|\\d+|TRUE|FALSE)(?:\\*(\\d+))?");
        }
        catch (REException re)
        {
            throw new RuntimeException("Unexpected regexp error "+re);
        }
    };
}
