package com.lorsaza.apps.framework.commons;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.StringTokenizer;

/**
 * Properties whose values may also be read as comma separated lists.
 */
public class ListProperties extends Properties
{
    private static final long serialVersionUID = 1L;

    private static final String LIST_SEPARATORS = ",";

    public ListProperties()
    {
        super();
    }

    /**
     * @return the value of key, null if absent
     */
    public String getString(String key)
    {
        return getProperty(key);
    }

    /**
     * @return the comma separated items of the value of key, each trimmed; an empty list if the
     *         key is absent
     */
    public List getStringList(String key)
    {
        // A new list on each call.
        List list = new ArrayList();
        String value = getProperty(key);
        if (value == null)
            return list;
        // StringTokenizer skips empty tokens, so "a,,b" gives two items.
        for (StringTokenizer tok = new StringTokenizer(value, LIST_SEPARATORS); tok.hasMoreTokens();)
        {
            String item = tok.nextToken().trim();
            // Drops items that are blank only after trimming, such as the middle of "a, ,b".
            if (item.length() > 0)
                list.add(item);
        }
        return list;
    }

    /**
     * @return the items of getStringList(key) as Integers
     * @throws NumberFormatException if an item is not an integer
     */
    public List getIntegerList(String key)
    {
        List strings = getStringList(key);
        List list = new ArrayList(strings.size());
        for (int i = 0; i < strings.size(); i++)
            list.add(Integer.valueOf((String) strings.get(i)));
        return list;
    }
}
