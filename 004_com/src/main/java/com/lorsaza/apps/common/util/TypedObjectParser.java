package com.lorsaza.apps.common.util;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

import org.apache.log4j.Category;

/**
 * Parses string value and builds object of specified class.
 * 
 * <p>
 *  Throws <code>ParseRuntimeException</code> if specified class does not have single-string-arg
 *  constructor
 *  </p> 
 *  
 *  <p>
 *  Throws <code>ParseException</code> if <code>parse()</code> raised exception 
 *  </p>
 */
public class TypedObjectParser
{
    /**
     * Builds an object by calling the public String constructor of a class named at run time.
     */
    private static Category logcat = Category.getInstance(TypedObjectParser.class);

    /**
     * Parses string value and builds object of specified class
     * @throws ParseRuntimeException
     * @throws ParseException
     */
    public static Object parse(String className, String value) throws ParseRuntimeException,
            ParseException
    {
        Object result = null;
        Constructor ctor = getSingleStringArgConstructor(className);
        try
        {
            result = ctor.newInstance(new Object[] { value });
        }
        catch (InvocationTargetException ite)
        {
            logcat.debug(ite, ite);
            // An exception thrown by the constructor itself, for example a bad number format,
            // becomes the checked ParseException.
            throw new ParseException(ite);
        }
        catch (InstantiationException ie)
        {
            logcat.debug(ie, ie);
            throw new ParseRuntimeException(ie);
        }
        catch (IllegalAccessException iae)
        {
            logcat.debug(iae, iae);
            throw new ParseRuntimeException(iae);
        }
        return result;
    }

    private static Constructor getSingleStringArgConstructor(String className)
            throws ParseRuntimeException
    {
        try
        {
            // Classes are loaded through this class's own loader.
            Class clazz = Class.forName(className);
            return clazz.getConstructor(new Class[] { Class.forName("java.lang.String") });
        }
        catch (ClassNotFoundException cnfe)
        {
            logcat.debug(cnfe, cnfe);
            throw new ParseRuntimeException(cnfe);
        }
        catch (NoSuchMethodException nsme)
        {
            logcat.debug(nsme, nsme);
            throw new ParseRuntimeException(nsme);
        }
    }

    /**
     * Exception class that is used to report errors raised during TypedObjectParser.parse() method
     * occurrence
     */
    public static class ParseException extends Exception
    {
        /**
         * Exception that really occurred. Use getRoot() method to obtain it
         */
        private Throwable root = null;

        public ParseException(Throwable root)
        {
            // Accepts a null root; the message is then null.
            super(root == null ? null : root.getMessage());
            this.root = root;
        }

        public ParseException()
        {
            this(null);
        }

        /**
         * Returns the exception that really occurred
         */
        public Throwable getRoot()
        {
            return root;
        }
    }

    /**
     * Runtime exception class that is used to report errors such as "class not found"
     */
    public static class ParseRuntimeException extends RuntimeException
    {
        /**
         * Exception that really occurred. Use getRoot() method to obtain it
         */
        private Throwable root = null;

        public ParseRuntimeException(Throwable root)
        {
            // root must not be null, or the constructor throws NullPointerException.
            super(root.toString());
            this.root = root;
        }

        /**
         * Returns the exception that really occurred
         */
        public Throwable getRoot()
        {
            return root;
        }
    }

    /**
     * Prevents instantiation of this class
     */
    private TypedObjectParser()
    {}
}
