/*
 * Loads two protocol tables, one for IPv4 and one for IPv6, from CSV resources when the class is
 * initialised, and answers lookups between protocol numbers, names and display labels. The single
 * instance is built eagerly, and its constructor runs init, which reads each resource line by line
 * and fills three maps per table plus an ordered array of labels. Labels come from createListName,
 * and the same string keys the list-name map, so a label taken from getProtocolNames can be passed
 * back to getProtocolNumberByListName. Each IPv6 method mirrors its IPv4 counterpart but touches
 * only the IPv6 fields.
 */
package com.lorsaza.apps.engage.policy;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.StringTokenizer;

/**
 * This class is responsible for mapping protocol name to numbers and vice versa.
 *
 * The data for this class is read from the resources ip-protocols.csv and ipv6-protocols.csv
 */
public class FlowFilterIpProtocols
{
    /**
     * Only a sizing hint for the maps and lists; tables with more than 150 entries still load, and
     * the collections grow as needed.
     */
    static private final int INITIAL_CAPACITY = 150;

    /**
     * Created in the static initializer, so any read or parse failure in init surfaces on first
     * use of the class, wrapped in an ExceptionInInitializerError.
     */
    static private FlowFilterIpProtocols instance = new FlowFilterIpProtocols();

    static public FlowFilterIpProtocols getInstance()
    {
        return instance;
    }

    // This is a protocol name : protocol number map
    private HashMap nameToNumberMap = new HashMap(INITIAL_CAPACITY);

    // This is a protocol list name : protocol number map
    private HashMap listNameToNumberMap = new HashMap(INITIAL_CAPACITY);

    // This is a protocol number : protocol name map
    private HashMap numberToNameMap = new HashMap(INITIAL_CAPACITY);

    /**
     * Labels in file order, built from the same strings used as keys in listNameToNumberMap; the
     * getter returns this array itself, so callers share it.
     */
    private String[] protocolNames;


// for ipv6 flow filter ::

    private HashMap nameToNumberMapipv6 = new HashMap(INITIAL_CAPACITY);
    private HashMap listNameToNumberMapipv6 = new HashMap(INITIAL_CAPACITY);
    private HashMap numberToNameMapipv6 = new HashMap(INITIAL_CAPACITY);
    private String[] protocolNamesipv6;

    private FlowFilterIpProtocols()
    {
        try
        {
            init();
        }
        catch (IOException e)
        {
            // Converts the checked IOException so that the private constructor can be called from
            // a static field initializer.
            throw new RuntimeException(e);
        }
    }


    public String getProtocolNameByNumber(int protocolNumber)
    {
        // Returns null for a number that no line of the resource defined.
        return (String)numberToNameMap.get(new Integer(protocolNumber));
    }

// for ipv6 ::
    public String getProtocolNameByNumberipv6(int protocolNumberipv6)
    {
        return (String)numberToNameMapipv6.get(new Integer(protocolNumberipv6));
    }


    public String[] getProtocolNames()
    {
        return protocolNames;
    }


// for ipv6 ::
    public String[] getProtocolNamesipv6()
    {
        return protocolNamesipv6;
    }


    public int getProtocolNumberByName(String protocolName)
    {
        // An unknown name makes the map return null, and unboxing that null throws
        // NullPointerException; the other number lookups behave the same way.
        return ((Integer)nameToNumberMap.get(protocolName)).intValue();
    }

// for ipv6 ::
    public int getProtocolNumberByNameipv6(String protocolNameipv6)
    {
        return ((Integer)nameToNumberMapipv6.get(protocolNameipv6)).intValue();
    }

    private void init() throws IOException
    {
        ArrayList nameList = new ArrayList(INITIAL_CAPACITY);
        ArrayList nameListipv6 = new ArrayList(INITIAL_CAPACITY);

        // The resource name is relative, so it is resolved against this class's package.
        InputStream in = FlowFilterIpProtocols.class.getResourceAsStream("ip-protocols.csv");
        BufferedReader reader = new BufferedReader(new InputStreamReader(in));
        String line = null;
        while ((line = reader.readLine()) != null)
        {
            // Lines shorter than three characters, such as blank lines, are skipped because they
            // cannot hold a number, a comma and a name.
            if (line.length() >= 3)
            {
                StringTokenizer tokenizer = new StringTokenizer(line, ",");

                // The first comma-separated field must parse as a decimal integer, or
                // NumberFormatException stops loading; fields after the name are ignored.
                Integer number = new Integer(tokenizer.nextToken());
                String name = tokenizer.nextToken();
                String listName = createListName(number.intValue(), name);

                // If a number or name repeats, the later line overwrites the map entries but both
                // labels stay in the list, so the array can hold more entries than the maps.
                nameList.add(listName);

                nameToNumberMap.put(name, number);
                listNameToNumberMap.put(listName, number);
                numberToNameMap.put(number, name);
            }
        }
        reader.close();

        protocolNames = (String[])nameList.toArray(new String[0]);



// for ipv6 protocol flow filter

        InputStream in_ipv6 = FlowFilterIpProtocols.class.getResourceAsStream("ipv6-protocols.csv");
        // The IPv6 table is read only after the IPv4 table has loaded, and it fills separate maps,
        // so the same name may map to different numbers in the two tables.
        BufferedReader readeripv6 = new BufferedReader(new InputStreamReader(in_ipv6));
        String lineipv6 = null;
        while ((lineipv6 = readeripv6.readLine()) != null)
        {
            if (lineipv6.length() >= 3)
            {
                StringTokenizer tokenizer = new StringTokenizer(lineipv6, ",");

                Integer number = new Integer(tokenizer.nextToken());
                String name = tokenizer.nextToken();
                String listName = createListName(number.intValue(), name);

                nameListipv6.add(listName);

                nameToNumberMapipv6.put(name, number);
                listNameToNumberMapipv6.put(listName, number);
                numberToNameMapipv6.put(number, name);
            }
        }
        readeripv6.close();
        protocolNamesipv6 = (String[])nameListipv6.toArray(new String[0]);

// end for ipv6 flow filter

    }

    public String createListName(int protocolNumber, String protocolName)
    {
        // Numbers below 256 get the number appended: 6 and "tcp" give "tcp [6]". For any larger
        // number, such as 300, the number is dropped and the result is just "(name)".
        if (protocolNumber < 256)
        {
            return new StringBuilder(String.valueOf(protocolName)).append(" [").append(protocolNumber).append("]").toString();
        }
        else
        {
            return new StringBuilder("(").append(protocolName).append(")").toString();
        }
    }

    public int getProtocolNumberByListName(String protocolListName)
    {
        // Expects the exact label built by createListName, including the space and the brackets.
        return ((Integer)listNameToNumberMap.get(protocolListName)).intValue();
    }

//  for ipv6 

    public int getProtocolNumberByListNameipv6(String protocolListNameipv6)
    {
        return ((Integer)listNameToNumberMapipv6.get(protocolListNameipv6)).intValue();
    }

}
