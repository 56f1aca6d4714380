/*
 * Maps each key to a list of values, appending instead of replacing when a key repeats. Each add
 * method creates the list on a key's first use and appends to it afterwards.
 */
package com.lorsaza.management.common;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MultiHashMap
{

    Map<Object, List<Object>> multiMap;

    public MultiHashMap()
    {
        multiMap = new HashMap<Object, List<Object>>();
    }

    /**
     * The int key is boxed to Integer, so getList(5) finds it but getList("5") does not.
     */
    public void add(int key, Object o)
    {
        if (multiMap.containsKey(key))
        {
            List<Object> list = multiMap.get(key);
            list.add(o);
        }
        else
        {
            List<Object> list = new ArrayList<Object>();
            list.add(o);
            multiMap.put(key, list);
        }

    }

    public void add(String key, Object o)
    {
        if (multiMap.containsKey(key))
        {
            List<Object> list = multiMap.get(key);
            list.add(o);
        }
        else
        {
            List<Object> list = new ArrayList<Object>();
            list.add(o);
            multiMap.put(key, list);
        }

    }

    /**
     * Stores the value as a Long, mixed into the same list as anything add(int, Object) put under
     * that key.
     */
    public void add(int key, long o)
    {
        if (multiMap.containsKey(key))
        {
            List<Object> list = multiMap.get(key);
            list.add(Long.valueOf(o));
        }
        else
        {
            List<Object> list = new ArrayList<Object>();
            list.add(Long.valueOf(o));
            multiMap.put(key, list);
        }

    }

    /**
     * Returns null for a key never added. Otherwise it returns the stored list itself, so changes
     * made to it change the map.
     */
    public List getList(Object Key)
    {
        return multiMap.get(Key);
    }

    public int getSize()
    {
        // Counts keys, not values: three values added under one key give 1.
        return multiMap.keySet().size();
    }

}
