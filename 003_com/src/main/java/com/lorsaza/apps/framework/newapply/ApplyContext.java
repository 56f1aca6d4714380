package com.lorsaza.apps.framework.newapply;

import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Root of the paths that apply instructions read. A path is a '/' separated list of property
 * names; each name is read through its getter (getName or isName) from the object the previous
 * names gave. Collections and arrays are walked element by element, so "rules/cos/intValue"
 * gives the intValue of the cos of every rule.
 */
public abstract class ApplyContext
{
    /**
     * @return the values the path gives from this context
     */
    public List select(String path) throws Exception
    {
        // Reads from this context through the static form, so the whole path starts at this
        // object.
        return select(this, path);
    }

    /**
     * @return the values the path gives from root, collections and arrays flattened; null
     *         values are kept
     */
    public static List select(Object root, String path) throws Exception
    {
        List current = Collections.singletonList(root);
        // A leading, trailing or doubled '/' gives empty names, which are skipped: "/rules//cos"
        // reads like "rules/cos".
        String[] names = path.split("/");
        for (int i = 0; i < names.length; i++)
        {
            if (names[i].length() == 0)
                continue;
            List next = new ArrayList();
            for (Iterator iter = current.iterator(); iter.hasNext();)
            {
                Object bean = iter.next();
                // A null met partway is dropped rather than read, so it never throws; a null the
                // last name gives stays in the result.
                if (bean == null)
                    continue;
                addFlattened(next, getProperty(bean, names[i]));
            }
            current = next;
        }
        return current;
    }

    private static void addFlattened(List list, Object value)
    {
        // Only one level is flattened; a collection inside a collection stays one element.
        if (value instanceof Collection)
            list.addAll((Collection) value);
        else if (value != null && value.getClass().isArray())
        {
            int length = Array.getLength(value);
            // Array.get boxes primitive elements, so an int[] gives Integers.
            for (int i = 0; i < length; i++)
                list.add(Array.get(value, i));
        }
        else
            list.add(value);
    }

    /**
     * @return the value of the named property of bean, read through its getter
     * @throws NoSuchMethodException if bean has no such getter
     */
    public static Object getProperty(Object bean, String name) throws Exception
    {
        // The name must not be empty, or charAt(0) throws; select never passes an empty one.
        String suffix = Character.toUpperCase(name.charAt(0)) + name.substring(1);
        // getMethod finds only public no-argument methods, inherited ones included; "get" wins
        // over "is".
        Method getter = findGetter(bean.getClass(), "get" + suffix);
        if (getter == null)
            getter = findGetter(bean.getClass(), "is" + suffix);
        if (getter == null)
            throw new NoSuchMethodException("No property '" + name + "' in " + bean.getClass().getName());
        // Lets a public getter of a non-public class be invoked.
        getter.setAccessible(true);
        try
        {
            return getter.invoke(bean);
        }
        catch (InvocationTargetException e)
        {
            // Callers see the getter's own exception; an Error stays wrapped.
            Throwable cause = e.getCause();
            if (cause instanceof Exception)
                throw (Exception) cause;
            throw e;
        }
    }

    private static Method findGetter(Class c, String methodName)
    {
        try
        {
            return c.getMethod(methodName);
        }
        catch (NoSuchMethodException e)
        {
            return null;
        }
    }
}
