/*
 * Base for API classes that build JMX-style calls: it forwards the five Api methods unchanged to a
 * dispatcher chosen at construction. It also supplies shared constants and helpers for building
 * the params and signature arrays that the four-argument invoke takes. Subclasses reach the
 * dispatcher through getDispatcher. The class adds no checks of its own, and exceptions from the
 * dispatcher pass through as thrown.
 */
package com.lorsaza.management.api.common;

import com.lorsaza.management.common.InvocationException;
import com.lorsaza.management.common.WrapperException;
import com.lorsaza.management.framework.client.Batch;

import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import javax.management.Attribute;
import javax.management.ObjectName;

public class BaseApi implements Api {
   private Api dispatcher;

   /**
    * Class.getName forms of array types, as written in invoke signatures; for example String[]
    * gives "[Ljava.lang.String;", int[] gives "[I" and int[][] gives "[[I".
    */
   public static final String
   STRING_ARRAY_CLASS_NAME = new String[0].getClass().getName(),
   OBJECT_ARRAY_CLASS_NAME = new Object[0].getClass().getName(),
   LONG_ARRAY_CLASS_NAME = new long[0].getClass().getName(),
   INT_ARRAY_CLASS_NAME = new int[0].getClass().getName(),
   SHORT_ARRAY_CLASS_NAME = new short[0].getClass().getName(),
   BYTE_ARRAY_CLASS_NAME = new byte[0].getClass().getName(),
   BOOLEAN_ARRAY_CLASS_NAME = new boolean[0].getClass().getName(),
   DOUBLE_ARRAY_CLASS_NAME = new double[0].getClass().getName(),
   STRING_TWODIMENSIONARRAY_CLASS_NAME = new String[0][0].getClass().getName(),
   INT_TWODIMENSIONARRAY_CLASS_NAME = new int[0][0].getClass().getName();

   public static final String
   OBJECT_CLASS_NAME = Object.class.getName(),
   STRING_CLASS_NAME = String.class.getName(),
   PROPERTIES_CLASS_NAME = Properties.class.getName(),
   BOOLEAN_CLASS_NAME = Boolean.class.getName(),
   CHARACTER_CLASS_NAME = Character.class.getName(),
   BYTE_CLASS_NAME = Byte.class.getName(),
   SHORT_CLASS_NAME = Short.class.getName(),
   INTEGER_CLASS_NAME = Integer.class.getName(),
   LONG_CLASS_NAME = Long.class.getName(),
   FLOAT_CLASS_NAME = Float.class.getName(),
   DOUBLE_CLASS_NAME = Double.class.getName(),
   LIST_CLASS_NAME = List.class.getName();

   /**
    * Primitive types appear in signatures under their plain keyword names, unlike the wrapper
    * classes above, so "int" and "java.lang.Integer" name different parameter types.
    */
   public static final String
   BOOLEAN_NAME = "boolean",
   CHAR_NAME = "char",
   BYTE_NAME = "byte",
   SHORT_NAME = "short",
   INT_NAME = "int",
   LONG_NAME = "long",
   FLOAT_NAME = "float",
   DOUBLE_NAME = "double";

   /**
    * Shared zero-length arrays; since they have no elements, any number of calls can use them
    * without one call affecting another.
    */
   public static final String[] EMPTY_STRING_ARRAY = new String[0];
   public static final Object[] EMPTY_OBJECT_ARRAY = new Object[0];
   public static final int[] EMPTY_INT_ARRAY = new int[0];
   public static final long[] EMPTY_LONG_ARRAY = new long[0];
   public static final short[] EMPTY_SHORT_ARRAY = new short[0];
   public static final byte[] EMPTY_BYTE_ARRAY = new byte[0];
   public static final boolean[] EMPTY_BOOLEAN_ARRAY = new boolean[0];
   public static final double[] EMPTY_DOUBLE_ARRAY = new double[0];

   /**
    * Protected, so instances come only from subclasses or from this package.
    */
   protected BaseApi(Api dispatcher) {
      this.dispatcher = dispatcher;
   }

   public Object getAttribute(ObjectName objectName, String attributeName)
   throws WrapperException, InvocationException {
      return dispatcher.getAttribute(objectName, attributeName);
   }

   public Object setAttribute(ObjectName objectName, Attribute attribute)
   throws WrapperException, InvocationException {
      return dispatcher.setAttribute(objectName, attribute);
   }

   public Object invoke(ObjectName objectName, String operationName)
   throws WrapperException, InvocationException {
      return dispatcher.invoke(objectName, operationName);
   }

   public Object invoke(ObjectName objectName, String operationName, Object[] params, String[] signature)
   throws WrapperException, InvocationException {
      return dispatcher.invoke(objectName, operationName, params, signature);
   }

   public Object invokeBatch(Batch batch) throws WrapperException, InvocationException {
      return dispatcher.invokeBatch(batch);
   }

   protected Api getDispatcher() {return dispatcher;}

   /**
    * Boxes each element in order, so {3, 7} becomes {Integer 3, Integer 7}; an empty input gives
    * an empty array, and a null input throws NullPointerException.
    */
   protected Object[] createObjectArrayForIntArray(int[] arr) {
      Object[] result = new Object[arr.length];
      for (int i = 0; i < arr.length; i ++) result[i] = new Integer(arr[i]);
      return result;
   }

   /**
    * Builds a signature of times copies of one type name, e.g. ("int", 3) gives {"int", "int",
    * "int"}; zero gives an empty array and a negative count throws NegativeArraySizeException.
    */
   protected String[] spreadSignature(String singleValue, int times) {
      String[] result = new String[times];
      Arrays.fill(result, singleValue);
      return result;
   }
}
