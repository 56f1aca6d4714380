package com.lorsaza.management.se.cli;

import com.lorsaza.management.common.WrapperException;

import java.lang.reflect.Constructor;

public class ArgumentInstantiator {
      
    /**
     * The description of a <CODE> String </CODE> type.
     */
    static final public String STRING="java.lang.String";
    /**
     * The description of a <CODE> int </CODE> type.
     */
    public static final String PRIMITIVE_INT="int";
    /**
     * The description of a <CODE> boolean </CODE> type.
     */
    static final public String PRIMITIVE_BOOLEAN="boolean";
    /**
     * The description of a <CODE> float </CODE> type.
     */
    static final public String PRIMITIVE_FLOAT="float";
    /**
     * The description of a <CODE> double </CODE> type.
     */
    static final public String PRIMITIVE_DOUBLE="double";
    /**
     * The description of a <CODE> short </CODE> type.
     */
    static final public String PRIMITIVE_SHORT="short";
    /**
     * The description of a <CODE> long </CODE> type.
     */
    static final public String PRIMITIVE_LONG="long";
    /**
     * The description of an <CODE>Integer</CODE> type.
     */
    static final public String INTEGER="java.lang.Integer";
    /**
     * The description of a <CODE> Boolean </CODE> type.
     */
    static final public String BOOLEAN="java.lang.Boolean";
    /**
     * The description of a <CODE> Float </CODE> type.
     */
    static final public String FLOAT="java.lang.Float";
    /**
     * The description of a <CODE> Double </CODE> type.
     */
    static final public String DOUBLE="java.lang.Double";
    /**
     * The description of a <CODE> Short </CODE> type.
     */
    static final public String SHORT="java.lang.Short";
    /**
     * The description of a <CODE> Long </CODE> type.
     */
    static final public String LONG="java.lang.Long";
    
    
    /**
     * Builds an object of the named type from its string form. Primitive and wrapper names give
     * boxed values; any other class needs a public constructor taking one String.
     */
    public static Object instantiate(String argument, String className) throws Exception {
        try {
            // handle basic classes
            if (className.equals(INTEGER) || className.equals(PRIMITIVE_INT)) {
                return new Integer(argument);
            } else if (className.equals(BOOLEAN) || className.equals(PRIMITIVE_BOOLEAN)) {
                // add to boolean constants
                String lowerCaseArg=argument.toLowerCase();
                // Only "true"/"false" in any case, or exactly "1"/"0", are accepted.
                if (lowerCaseArg.equals("true") || argument.equals("1")) {
                    return Boolean.TRUE;
                } else if (lowerCaseArg.equals("false") || argument.equals("0")) {
                    return Boolean.FALSE;
                } else {
                    throw new Exception("Value "+argument+" is not a valid "+"boolean value. Valid values "+"are 'true', '1', 'false' or '0'.");
                }
            } else if (className.equals(FLOAT) || className.equals(PRIMITIVE_FLOAT)) {
                return new Float(argument);
            } else if (className.equals(DOUBLE) || className.equals(PRIMITIVE_DOUBLE)) {
                return new Double(argument);
            } else if (className.equals(SHORT) || className.equals(PRIMITIVE_SHORT)) {
                return new Short(argument);
            } else if (className.equals(LONG) || className.equals(PRIMITIVE_LONG)) {
                return new Long(argument);
            } else {
                Class<?> cls = Class.forName(className);
                Constructor<?> cnst = cls.getConstructor(new Class[] {String.class});
                return cnst.newInstance(new Object[] {argument});
            }
        } catch (Exception e) {
            // Every failure, including the boolean check above, is rethrown wrapped with the
            // argument and class name.
            throw new WrapperException(e, "Could not instantiate argument '"+argument+"' of class "+className+". Error is: "+e);
        }
    }
}
