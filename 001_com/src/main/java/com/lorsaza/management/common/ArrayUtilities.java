package com.lorsaza.management.common;

import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StreamTokenizer;
import java.io.StringReader;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Utility class to enable diferent array operations.
 * 
 */
public class ArrayUtilities
{

   /**
    * Convert string to an array using the given delimiters.
    *
    * @param str the string to be converted to array
    * @param lowcase specifies whether to convert the string to lower case or not
    * @param delimiters the string delimters
    * @return string array of the input string
    */
   public static String[] stringToArray(String str, boolean lowcase, String delimiters)
   {
      // Null yields an empty array rather than null.
      if (str == null)
         return new String[0];
      StringTokenizer tokenizer = new StringTokenizer(str, delimiters);
      String[] result = new String[tokenizer.countTokens()];
      for (int i=0; i<result.length; i++)
      {
         // Tokens are lower-cased one at a time as they are read, so the count and array length
         // stay in step.
         result[i] = (lowcase) ? tokenizer.nextToken().toLowerCase() : tokenizer.nextToken();
      }
      return result;
   }

   /**
    * Convert an <i>Object[]</i> to a <i>Throwable[]</i> by excluding all nulls and choosing only 
    * objects assignable from <i>Throwable</i>.
    * 
    *
    * @param arr the original Object[]
    * @return Throwable[] if an object in the input array is not a throwable then it is excluded
    */
   public static Throwable[] getThrowablesFromObjectArray(Object[] arr)
   {
      ArrayList exceptionsList = new ArrayList();
      for (int i=0; i<arr.length; i++)
      {
         // Nested Object[] elements are searched recursively, so throwables at any depth are
         // flattened into one array in encounter order.
         if (arr[i] instanceof Throwable)
         {
            exceptionsList.add(arr[i]);
         }
         else if (arr[i] instanceof Object[])
         {
            Throwable[] resArray =getThrowablesFromObjectArray((Object[])arr[i]);
            for (int j=0; j<resArray.length; j++)
            {
               exceptionsList.add(resArray[j]);
            }
         }
      }

      return (Throwable[])exceptionsList.toArray(new Throwable[0]);
   }

   /**
    * Concatenate component strings to one string seperated by 
    * the specified seperator.
    * 
    *
    * @param str the array to use as source
    * @param seperator the item seperator to use in the result string
    * @return a string concatenated from the components of the supplied 
    * array seperated by the seperator string. 
    * if the supplied array is empty or is null, null is returned.
    */
   public static String stringArrayToString(String[] str, String seperator)
   {
      // Unlike the other joins, an empty array returns null; a null separator joins with nothing.
      if (str == null || str.length == 0)
         return null;
      
      StringBuffer buffer = new StringBuffer();
      for (int i=0; i<str.length; i++)
      {
         buffer.append(str[i]);
         if (i < str.length - 1 && seperator != null)
            buffer.append(seperator);
      }
      return buffer.toString();
   }
   
   /**
    * Concatenate component long values of an array to one string seperated by 
    * the specified seperator.
    * 
    *
    * @param lon the array to use as source
    * @param seperator the item seperator to use in the result string
    * @return a string concatenated from the components of the supplied 
    * array seperated by the seperator string. 
    * if the supplied array is empty or is null, null is returned.
    */
   public static String longArrayToString(long[] lon, String seperator)
   {
      // A null separator means the values are joined with nothing between them.
      if (lon == null || lon.length == 0)
         return null;
      
      StringBuffer buffer = new StringBuffer();
      for (int i=0; i<lon.length; i++)
      {
         buffer.append(lon[i]);
         if (i < lon.length - 1 && seperator != null)
            buffer.append(seperator);
      }
      return buffer.toString();
   }

   /**
    * Applys all changed indices (entries) from one sparse array to another.
    * 
    * note that this will not take into consideration neither <i>ranges</i> 
    * nor <i>types</i>. This means that if A has ranges or is of different type from
    * B, then the behavior is undefined.
    * 
    *
    * @param A
    * @param B
    * @throws IllegalArgumentException if A.dimension != B.dimension or
    * if they are not of the same class.
    */
   public static void applyChangedIndices(SparseArray A, SparseArray B)
   {
      if (!compare(A.getDimensions(), B.getDimensions()))
         throw new IllegalArgumentException("A and B have different number of entries");

      // Comparing classes of element 0 assumes both arrays have at least one entry.
      if (!A.get(0).getClass().equals(B.get(0).getClass()))
         throw new IllegalArgumentException("A and B are of different value classes");

      // The loop stops before the last flat index, so that entry itself is not copied.
      int len = A.getLastFlatIndex();
      for (int i=0; i<len; i++)
      {
         Object val=A.get(i);
         // Only differing entries are written, leaving B untouched where values already match.
         if (!val.equals(B.get(i)))
            B.set(i, val);
      }
   }

   /**
    * Convert a string to an array. whitespaces and tabs are the delimiters.
    * all quoted strings are converted to one token
    *
    * @param str string to convert to array
    * @return a String[] of str
    */
   public static String[] stringToArray(String str)
   {
      if (str == null)
         return new String[0];
      int count=0;

      StringReader r = new StringReader(str);
      StreamTokenizer st = new StreamTokenizer(r);
      try
      {
      // Counted token types must match exactly the types stored in the second pass, or the array
      // is too short or left with trailing nulls.
      while (st.nextToken() != StreamTokenizer.TT_EOF)
         if (st.ttype == '"' || st.ttype == StreamTokenizer.TT_NUMBER || st.ttype == StreamTokenizer.TT_WORD)
            count++;
      }
      catch (Exception e)
      {
         //can't happen
      }
      // The first pass only counts tokens so the array can be sized; a StreamTokenizer cannot be
      // rewound, so a fresh reader and tokenizer are needed for the second pass.
      r = new StringReader(str);
      st = new StreamTokenizer(r);
      String[] arr = new String[count];
      count = 0;
      try
      {
         // Quoted strings and words keep their text in sval; numbers are parsed as double and come
         // back through nval, so "3" becomes "3.0".
         while (st.nextToken() != StreamTokenizer.TT_EOF)
            if (st.ttype == '"' || st.ttype == StreamTokenizer.TT_WORD)
               arr[count++] = st.sval;
            else if (st.ttype == StreamTokenizer.TT_NUMBER)
               arr[count++] = st.nval + "";
         }
      catch (Exception e)
      {
         //can't happen
      }
      return arr;
}

   static final Comparator STRING_COMPARATOR = new StringComparator();
   
   /**
    * Sort the array using the lexigraphical order.
    * 
    *
    * @param arr
    */
   public static void sort(String[] arr)
   {
      // Sorts in place; order is set by the shared comparator.
      Arrays.sort(arr, STRING_COMPARATOR);
   }
   
   /**
    * Sort both arrays together based on the order of the first.
    * Both arrays should be of the same size.
    * 
    * @param arr1 array to sort
    * @param arr2 array to rotate within arr1 movements
    */
   public static void sortBasedArr1(long[] arr1, long[] arr2)
   {
      if (arr1.length != arr2.length)
         throw new IllegalArgumentException ("both lists are not from the same size");
      
      int n = arr1.length;
      
      // Each pass bubbles the largest remaining value to the end, so the inner loop shrinks by
      // one; equal keys never swap, keeping their order.
      for (int pass=1; pass < n; pass++)  // count how many times
      {     // This next loop becomes shorter and shorter
         for (int i=0; i<n-pass; i++)
         {
            if (arr1[i] > arr1[i+1])
            {
               /* exchange elements */
               long temp = arr1[i];  
               arr1[i]   = arr1[i+1]; 
               arr1[i+1] = temp;
               
               // arr2 receives exactly the same swap so pairs stay aligned by index.
               temp = arr2[i];
               arr2[i]   = arr2[i+1];
               arr2[i+1] = temp;
            }
         }
      }
   }

   /**
    * will take a string of the format <bt><B>"int, int, int-int, int, int, int"</B></bt> and convert
    * it into <i>int[]</i>.
    * 
    * 
    *
    * @param str the input string
    * @return the int array
    */
   public static int[] stringToIntArray (String str) throws IllegalArgumentException
   {
      try
      {
         // Delimiters are returned as tokens so the dash can be told apart from a space or comma;
         // "1, 3-5" gives 1,3,4,5.
         StringTokenizer st = new StringTokenizer(str, " ,-", true);
         Vector v = new Vector();
         String s = null;
   
         boolean rangeFlag = false;
         while (st.hasMoreElements())
         {
            s = st.nextToken();
            if (s.equals(" ") || s.equals(","))
            {
               continue;
            }
            if (s.equals("-"))
            {
               rangeFlag = true;
               continue;
            }
            int val = Integer.parseInt(s);
            if (rangeFlag)
            {
               // A range starts one past the value added just before the dash, so "2-5" yields
               // 2,3,4,5 with 2 added earlier; a leading dash makes v empty and the get fails.
               int from = ((Integer)v.get(v.size() - 1)).intValue() + 1;
               int to = val;
               // If the range end is not above its start, no values are added, so "5-3" keeps only
               // 5.
               for (int i = from; i <= to; i++)
               {
                  v.add(new Integer(i));
               }
               rangeFlag = false;
               continue;
            }
            v.add(new Integer(val));
         }
         // convert to array
         int[] arr = new int[v.size()];
         for (int i = 0; i < arr.length; i++)
         {
            arr[i] = ((Integer)v.get(i)).intValue();
         }
         return arr;
      }
      catch (Exception e)
      {
         // Every failure, including a null input or a bad number, is reported as
         // IllegalArgumentException with the original string.
         throw new IllegalArgumentException("Invalid string: " + str + " : " + e);
      }
   }

   /**
    * Convert an array to an array of strings (i.e. array[i].toString()).
    *
    * @param array the array to be converted
    * @return Object[].
    */
   public static Object[] arrayToStrings(Object array)
   {
      // Nested arrays are converted recursively; null elements stay null.
      Object[] dest = new Object[Array.getLength(array)];
      for (int i = 0; i < Array.getLength(array); i++)
      {
         if (Array.get(array, i) != null)
         {
            Object element = Array.get(array, i);
            if (element.getClass().isArray())
            {
               dest[i] = arrayToStrings(element);
            }
            else
            {
               dest[i] = element.toString();
            }
         }
      }
      return dest;
   }

   /**
    * Converts an object array to string array.
    * 
    *
    * @param array Object[] to convert
    * @return String[] where each element is [i] = array[i].toString()
    */
   public static String[] objectArrayToStringArray(Object[] array)
   {
      if (array == null)
      {
         return null;
      }
      String[] dest = new String[array.length];
      for (int i = 0; i < array.length; i++)
      {
         if (array[i] != null)
         {
            dest[i] = array[i].toString();
         }
         else
         {
            dest[i] = null;
         }
      }
      return dest;
   }
   
   /**
    * Converts an object array to long array.
    * Legnth is the same here
    * 
    *
    * @param array Object[] to convert
    * @return long[] where each element is [i] = (long)array[i].toString()
    */
   public static long[] objectArrayToLongArray(Object[] array)
   {
      if (array == null)
      {
         return null;
      }
      long[] dest = new long[array.length];
      for (int i = 0; i < array.length; i++)
      {
         if (array[i] != null)
         {
            // Each element's text must parse as a long, or NumberFormatException is thrown; nulls
            // become 0.
            dest[i] = Long.parseLong(array[i].toString());
         }
         else
         {
        	 dest[i] = 0L;
         }
      }
      return dest;
   }
   
   public static int[] getRedirectionProfileLongArrayAsIntArray(long[] part1,long[] part2)
   {
	   int redirectionProfileAsIntArray[] = null;
	   // Null or unequal-length inputs return null instead of an array.
	   if (part1 != null && part2 != null && (part1.length == part2.length))
	   {
		   redirectionProfileAsIntArray = new int[4 * part1.length];
				   int index = 0;
		   for(int i=0;i<part1.length;i++)
		   {
			   // Each long pair is split into high and low 32-bit halves, four ints per index; the
			   // array holds four ints per input element.
			   redirectionProfileAsIntArray[index++] = (int)(part1[i]>>32);
			   redirectionProfileAsIntArray[index++] = (int)(part1[i]);
			   
			   redirectionProfileAsIntArray[index++] = (int)(part2[i]>>32);
			   redirectionProfileAsIntArray[index++] = (int)(part2[i]);
		   }
	   }
	   return redirectionProfileAsIntArray;
   }

   /**
    * Compare supports the basic primitives, arrays, maps and objects.
    *
    * @param A
    * @param B
    * @return boolean true if A and B are the same, or if both are null,
    * otherwise false, if </br>
    * 1. A and B are not arrays if </br>
    * or 2. if there exist at least two indices in A and B that are not the same.
    */
   public static boolean compare(Object A, Object B)
   {
      if (A == null || B == null)
      {
         if (A == null && B == null)
            return true;
         else
            return false;
      }
      // Objects of different runtime classes never compare equal, even a Hashtable against a
      // HashMap with the same entries.
      if (A.getClass() != B.getClass())
         return false;
      if (A instanceof byte[])
         return Arrays.equals((byte[])A, (byte[])B);
      if (A instanceof char[])
         return Arrays.equals((char[])A, (char[])B);
      if (A instanceof short[])
         return Arrays.equals((short[])A, (short[])B);
      if (A instanceof int[])
         return Arrays.equals((int[])A, (int[])B);
      if (A instanceof long[])
         return Arrays.equals((long[])A, (long[])B);
      if (A instanceof float[])
         return Arrays.equals((float[])A, (float[])B);
      if (A instanceof double[])
         return Arrays.equals((double[])A, (double[])B);
      if (A instanceof boolean[])
         return Arrays.equals((boolean[])A, (boolean[])B);
      // Hashtable is checked before Map so its keys are walked with an Enumeration; values are
      // compared deeply, so nested arrays compare by content.
      if (A instanceof Hashtable)
      {
         Hashtable aTable = (Hashtable)A;
         Hashtable bTable = (Hashtable)B;
         // Equal size plus every key of A being in B with an equal value means the key sets match.
         if (aTable.size() == bTable.size())
         {
            Enumeration _enum = aTable.keys();
            int index = 0;
            while (_enum.hasMoreElements())
            {
               Object key = _enum.nextElement();
               if (!bTable.containsKey(key))
               {
                  return false;
               }
               Object v1 = aTable.get(key);
               Object v2 = bTable.get(key);
               if (!compare(v1, v2))
               {
                  return false;
               }
               index++;
            }
            return true;
         }
         else
            return false;
      }
      if (A instanceof Object[])
      {
         Object[] arrA = (Object[])A;
         Object[] arrB = (Object[])B;
         if (arrA.length != arrB.length)
            return false;
         // Two empty Object arrays of the same class are equal.
         if (arrA.length == 0)
            return true;
         for (int i=0; i<arrA.length; i++)
         {
            if (!compare(arrA[i], arrB[i]))
               return false;
         }
         return true;
      }
      if (A instanceof Map)
      {
         Map aMap = (Map)A;
         Map bMap = (Map)B;
         if (aMap.size() == bMap.size())
         {
            Iterator iter = aMap.keySet().iterator();
            int index = 0;
            while (iter.hasNext())
            {
               Object key = iter.next();
               if (!bMap.containsKey(key))
               {
                  return false;
               }
               Object v1 = aMap.get(key);
               Object v2 = bMap.get(key);
               if (!compare(v1, v2))
               {
                  return false;
               }
               index++;
            }
            return true;
         }
         else
            return false;
      }
      // Anything not handled above falls back to equals, so distinct objects without an equals
      // override differ.
      return A.equals(B);
   }

   /**
    * Purifying an array while assigning it to another array.
    * This is useful if a class array of a container objects higher than 
    * that of array component.
    * 
    *
    * @param src array to be purified
    * @param dest array required hold purified array of src. must be of some component as that
    * of of src.
    * @return array of elements in src that are of the same type as that of dest extends the range of dest if src 
    * contains more elements than dest.
    */
   public static Object[] purifyArray(Object[] src, Object[] dest)
   {
      int elementCount = src.length;
      // The destination component type decides which source elements are kept; others become null
      // at their index, so positions are kept.
      Class componentType = dest.getClass().getComponentType();
      
      // A new array is allocated only when dest is too short; otherwise dest itself is filled and
      // returned.
      if (dest.length < elementCount)
         dest = (Object[])Array.newInstance(componentType, elementCount);
      
      for (int i = 0; i < elementCount; i++)
      {
         if (src[i] == null || !componentType.isAssignableFrom(src[i].getClass()))
            dest[i] = null;
         else
            dest[i] = src[i];
      }
      // Extra slots past the source length are cleared so stale elements of dest do not remain.
      if (dest.length > elementCount)
         Arrays.fill(dest, elementCount, dest.length, null);
      return dest;
   }

   public static void printObject(PrintStream out, Object obj, String prefix)
   {
      printObject(new PrintWriter(out, true), obj, prefix);
   }

   public static void printObject(PrintWriter out, Object obj, String prefix)
   {
      printObject(out, obj, prefix, new HashMap());
   }

   protected static void printObject(PrintWriter out, Object obj, String prefix, HashMap antiCyclesHash)
   {
      out.print(prefix + " = " + obj);
      if (obj != null)
      {
         out.print(" is " + obj.getClass());
         // The map holds arrays already printed on this path, so a self-containing array prints
         // once and stops instead of recursing forever.
         if (obj.getClass().isArray() && antiCyclesHash.containsKey(obj))
            out.println(" cycle detected");
      }
      out.println();
      // Only arrays are expanded; each element is printed with its index added to the prefix and
      // two more spaces of indent.
      if (obj == null || !obj.getClass().isArray() || antiCyclesHash.containsKey(obj))
         return;
      antiCyclesHash.put(obj, null);
      for (int i=0; i<java.lang.reflect.Array.getLength(obj); i++)
         printObject(out, java.lang.reflect.Array.get(obj, i), "  " + prefix + "[" + i + "]", antiCyclesHash);
   }

   /**
    * Merges two arrays with each other.
    * cost the arrays to <i>Object[]</i> if indeed such tansform is possible.
    *
    * @param A the first array to take merge.
    * @param B the second array to take merge.
    * @return Object[] the concatenated array.
    * @throws IllegalArgumentException if either <i>A</i> or <i>B</i> is null
    */
   public static Object mergeArrays(Object A, Object B) throws IllegalArgumentException
   {
      if (A == null || B == null)
         throw new IllegalArgumentException("Arguments can't be null");
      // Both arguments must be arrays of the exact same class, so an int[] and a long[] cannot be
      // merged.
      if (!A.getClass().equals(B.getClass()) || !A.getClass().isArray())
         throw new IllegalArgumentException("Arrays must be of same instance");
      try
      {
         int lengthA = Array.getLength(A);
         int lengthB = Array.getLength(B);
         int length = lengthA + lengthB;

         // The result has A's component type, so primitive arrays stay primitive: two int[] of
         // lengths 2 and 3 give an int[5].
         Object target = Array.newInstance(A.getClass().getComponentType(), length);

         int j = 0;
         int i =0;
         for (i=0; i<lengthA; i++)
            Array.set(target, i, Array.get(A, i));
         for (i=lengthA; i<length; i++, j++)
            Array.set(target, i, Array.get(B, j));
         return target;
      }
      catch (Throwable t)
      {
         t.printStackTrace();
         throw new RuntimeException("Unexpected exception "+t);
      }
   }

   /**
    * Merges two integer arrays with each other.
    * @param A the first array to take merge.
    * @param B the second array to take merge.
    * @return int[] the concatenated array.
    */
   public static int[] mergeArrays(int[] A, int[] B)
   {
      // When one side is null or empty the other array itself is returned, not a copy, so callers
      // may share it.
      if(A == null || A.length == 0)
         return B;
      if(B == null || B.length == 0)
         return A;

      int[] retVal = new int[A.length + B.length];

      int i;
      for (i=0; i<A.length; i++)
         retVal[i] = A[i];
      for (i=0; i< B.length; i++)
         retVal[A.length + i] = B[i];

      return retVal;
   }
   
   /**
    * Merges two long arrays with each other.
    * @param A the first array to take merge.
    * @param B the second array to take merge.
    * @return long[] the concatenated array.
    */
   public static long[] mergeArrays(long[] A, long[] B)
   {
      if(A == null || A.length == 0)
         return B;
      if(B == null || B.length == 0)
         return A;

      long[] retVal = new long[A.length + B.length];

      int i;
      for (i=0; i<A.length; i++)
         retVal[i] = A[i];
      for (i=0; i< B.length; i++)
         retVal[A.length + i] = B[i];

      return retVal;
   }
   
   /**
    * Merges two String arrays with each other.
    * @param A the first array to take merge.
    * @param B the second array to take merge.
    * @return String[] the concatenated array.
    */
   public static String[] mergeArrays(String[] A, String[] B)
   {
      if(A == null || A.length == 0)
         return B;
      if(B == null || B.length == 0)
         return A;

      String[] retVal = new String[A.length + B.length];

      int i;
      for (i=0; i<A.length; i++)
         retVal[i] = A[i];
      for (i=0; i< B.length; i++)
         retVal[A.length + i] = B[i];

      return retVal;
   }
   
   /**
    * Merges one  string with string array 
    * @param A the first array to take merge.
    * @param B the second string to take merge.
    * @return String[] the concatenated array.
    */
   public static String[] mergeStringTOArrays(String[] A, String B)
   {
      // A null or empty array with a null B gives a one-element array holding null.
      if(A == null || A.length == 0)
         return new String[]{B};
      if(B == null)
        return A;

      String[] retVal = new String[A.length + 1];

      int i;
      for (i=0; i<A.length; i++)
         retVal[i] = A[i];
      retVal[retVal.length-1] = B;
      

      return retVal;
   }
   
   
   /**
    * removes last Element ftom  string array 
    * @param A the array to remove the last element from.
    * @return String[] the array without its last element.
    */
   public static String[] removeLastElementFromArray(String[] A)
   {
      if (A == null)
         return A;

      // An empty array makes the length -1 and the allocation throws.
      String[] retVal = new String[A.length - 1];

      for (int i=0; i<A.length - 1; i++)
         retVal[i] = A[i];

      return retVal;
   }

    /**
     * Creates a sparse array where dimension(0) is the sum of all repetitions, and
     * the basic add algoritm is used.
     * @param repetitions
     * @param values
     * @return
     */
    public static SparseArray createSparseArray(int[] repetitions, Object[] values)
    {
        if(repetitions.length != values.length)
            throw new IllegalArgumentException("Repetitions and values must be of the same length.");

        int[] dimension = new int[1];
        dimension[0] = 0;

        // The dimension is the sum of repetitions: {2,3} gives 5 entries.
        for(int i=0; i<repetitions.length; i++)
            dimension[0]+=repetitions[i];

        SparseArray array = new SparseArray(dimension);
        for(int i=0; i<repetitions.length; i++)
            array.add(values[i], repetitions[i]);

        // finish is called after all adds so the array is complete before it is returned.
        array.finish();
        return array;
    }

    /**
     * Converts a string array to a <i>Vector</i>.
     * if the supplied string[] is null, then null is returned.
     *
     * @param array the array to convert
     * @return a Vector containing all elements within <i>array</i>
     */
    public static Vector stringArrayToVector(String[] array)
    {
        if(array==null)
            return null;

        Vector result = new Vector();
        for (int i=0; i<array.length;i++)
            result.addElement(array[i]);

        return result;
    }

    /**
     *  Converts an integer array to int array.
     * @param arr the <i>Integer</i> array
     * @return the coresponding array of basic type <i>int[]</i>. if <i>arr</i> is 
     * null then <i>null</i> is returned.
     */
    public static final int[] convertToBasicTypeArray(Integer[] arr)
    {
        if(arr == null)
            return null;

        int[] val = new int[arr.length];

        // A null element inside the array throws on unboxing; the same holds for the other wrapper
        // conversions.
        for(int i=0; i<val.length; i++)
            val[i] = arr[i].intValue();

        return val;
    }
    
   /**
    * Convert Long[] to long[]
    * 
    * @param arr
    * @return long[]
    */
    public static final long[] convertToBasicTypeArray(Long[] arr)
    {
        if(arr == null)
            return null;

        long[] val = new long[arr.length];

        for(int i=0; i<val.length; i++)
            val[i] = arr[i].longValue();

        return val;
    }
    
   /**
    * Convert Short[] to short[]
    * 
    * @param arr
    * @return short[]
    */
    public static final short[] convertToBasicTypeArray(Short[] arr)
    {
        if(arr == null)
            return null;

        short[] val = new short[arr.length];

        for(int i=0; i<val.length; i++)
            val[i] = arr[i].shortValue();

        return val;
    }
    
    /**
	 * Convert Boolean[] to boolean[]
	 * 
	 * @param arr
	 * @return
	 */
    public static final boolean[] convertToBasicTypeArray(Boolean[] arr)
    {
        if(arr == null)
            return null;

        boolean[] val = new boolean[arr.length];

        for(int i=0; i<val.length; i++)
            val[i] = arr[i].booleanValue();

        return val;
    }
    
   /**
    * convert a linked list to simple Integer array
    * 
    *
    * @param list
    * @return simple array of integer.
    */
    public static final int[] convertIntegerListToIntArray(java.util.LinkedList list)
    {
        // An empty list returns null, not an empty array; callers must check for null.
        if(list == null || list.size() == 0)
            return null;

        int[] val = new int[list.size()];
        int index = 0;
        Iterator iter = list.iterator();
        while(iter.hasNext())
        {
            Integer num = (Integer)iter.next();
            val[index++] = num.intValue();
        }
        return val;
    }

    /**
     * convert a linked list to simple long array
     * 
     *
     * @param list
     * @return simple array of longs.
     */
    public static final long[] convertLongListToLongArray(LinkedList list)
    {
        if(list == null || list.size() == 0)
            return null;

        long[] val = new long[list.size()];
        int index = 0;
        Iterator iter = list.iterator();
        while(iter.hasNext())
        {
            Long num = (Long)iter.next();
            val[index++] = num.longValue();
        }
        return val;
    }
    
    /**
     * convert a linked list of Strings to simple array
     * 
     *
     * @param list
     * @return simple array of String
     */
    public static final String[] convertStringListToStringArray(java.util.LinkedList list)
    {
        if(list == null || list.size() == 0)
            return null;

        String[] values = new String[list.size()];
        int index = 0;
        Iterator iter = list.iterator();
        while(iter.hasNext())
        {
            String val = (String)iter.next();
            values[index++] = val;
        }


        return values;
    }
    
    /**
     * convert a linked list of shorts to simple array
     * 
     *
     * @param list
     * @return simple array of shorts
     */
    public static final short[] convertShortListToShortArray(java.util.LinkedList list)
    {
        if(list == null || list.size() == 0)
            return null;

        short[] values = new short[list.size()];
        int index = 0;
        Iterator iter = list.iterator();
        while(iter.hasNext())
        {
            Short val = (Short)iter.next();
            values[index++] = val.shortValue();
        }


        return values;
    }

     /**
     *  Converts an int to Integer array.
     * @param arr the  filled with perimitive <i>int[]</i>
     * @return the coresponding array of encapsulating class type</i>Integer[]</i>. if <i>arr</i> is 
     * null then <i>null</i> is returned.
     */
    public static final Integer[] convertToBasicTypeEncapsulatorArray(int[] arr)
    {
        if(arr == null)
            return null;

        Integer[] val = new Integer[arr.length];

        for(int i=0; i<val.length; i++)
            val[i] = new Integer(arr[i]);

        return val;
    }

    /**
      *  Converts an long to Long array.
      * @param arr the  filled with perimitive <i>long[]</i>
      * @return the coresponding array of encapsulating class type</i>Long[]</i>. if <i>arr</i> is 
      * null then <i>null</i> is returned.
      */
    public static final Long[] convertToBasicTypeEncapsulatorArray(long[] arr)
    {
        if(arr == null)
            return null;

        Long[] val = new Long[arr.length];

        for(int i=0; i<val.length; i++)
            val[i] = new Long(arr[i]);

        return val;
    }

    /**
     * Returnes that index of the specified string within the given array, or -1 if 
     * non found
     *
     * @param str
     * @param arr
     * @return
     */
    public static final int findInArray(String str, String[] arr)
    {
        if(str == null || arr == null || arr.length <= 0)
            return -1;

        for(int i=0; i<arr.length; i++)
        {
            // A null element in the array throws; the prefix, suffix and case-insensitive searches
            // behave the same.
            if(arr[i].equals(str))
                return i;
        }

        return -1;
    }

    /**
     * Returnes position that index of the specified string (ignauring case) within the given array, or -1 if
     * non found
     */
    public static final int findInArrayIgnoreCase(String str, String[] arr)
    {
        if(str == null || arr == null || arr.length <= 0)
            return -1;

        for(int i=0; i<arr.length; i++)
        {
            if(arr[i].equalsIgnoreCase(str))
                return i;
        }

        return -1;
    }

    /**
     * Searches the given array for any string with this prefix.
     */
    public static final int findPrefixInArray(String str, String[] arr)
    {
        if(str == null || arr == null || arr.length <= 0)
            return -1;

        for(int i=0; i<arr.length; i++)
        {
            if(arr[i].startsWith(str))
                return i;
        }

        return -1;
    }

    /**
     * Searches the given array for any string with this suffix.
     */
    public static final int findSuffixInArray(String str, String[] arr)
    {
        if(str == null || arr == null || arr.length <= 0)
            return -1;

        for(int i=0; i<arr.length; i++)
        {
            if(arr[i].endsWith(str))
                return i;
        }

        return -1;
    }

    public static final int findInArray(long num, long[] arr)
    {
        if(arr == null || arr.length <= 0)
            return -1;

        for(int i=0; i<arr.length; i++)
        {
            if(arr[i] == num)
                return i;
        }

        return -1;
    }

    /**
     * Find the first index for which arr1[i] == part1 && arr2[i] == part2.
	 * the default value is -1, if non found.
     */
    public static final int findInArray(long part1,long part2,long[] arr1,long[] arr2)
    {
		// Arrays of different lengths are never searched; -1 is returned.
		if(arr1 == null || arr2 == null ||
			arr1.length != arr2.length || arr1.length <= 0)
			return -1;

		int len = arr1.length;
        for(int i=0; i<len; i++)
        {
            if(arr1[i] == part1 && arr2[i] == part2)
                return i;
        }
        return -1;
    }

    public static final int findInArray(int num, int[] arr)
    {
        if(arr == null || arr.length <= 0)
            return -1;

        for(int i=0; i<arr.length; i++)
        {
            if(arr[i] == num)
                return i;
        }

        return -1;
    }
    
    public static final int findInArray(short num, short[] arr)
    {
        if(arr == null || arr.length <= 0)
            return -1;

        for(int i=0; i<arr.length; i++)
        {
            if(arr[i] == num)
                return i;
        }

        return -1;
    }
    
    public static final int findInArray(byte num, byte[] arr)
    {
        if(arr == null || arr.length <= 0)
            return -1;

        for(int i=0; i<arr.length; i++)
        {
            if(arr[i] == num)
                return i;
        }

        return -1;
    }

    public static final int findInArray(Object num, Object[] arr)
    {
        if(arr == null || arr.length <= 0 || num == null)
            return -1;

        for(int i=0; i<arr.length; i++)
        {
            // Equality is called on num, so null elements in the array are skipped safely.
            if(num.equals(arr[i]))
                return i;
        }

        return -1;
    }
    
    public static final int[] findIndexesInArray(byte num, byte[] arr)
    {
    	java.util.LinkedList list = new java.util.LinkedList();
        if(arr == null || arr.length <= 0)
            ;
        else
	        for(int i=0; i<arr.length; i++)
	        {
	            if(arr[i] == num)
	            	list.add(Integer.valueOf(i));
	        }
        // No match, or a null or empty array, gives null through the list conversion rather than
        // an empty array.
        return convertIntegerListToIntArray(list);
    }
    
    public static final int countOccurences(Object num, Object[] arr)
    {
    	int count = 0;
        if(arr != null && arr.length > 0 && num != null)
	        for(int i=0; i<arr.length; i++)
	        {
	            if (num.equals(arr[i]))
	            	count++;
	        }
	    return count;
    }
    
    public static final int countOccurences(byte num, byte[] arr)
    {
    	int count = 0;
        if(arr != null && arr.length > 0)
	        for(int i=0; i<arr.length; i++)
	        {
	            if (arr[i] == num)
	            	count++;
	        }
	    return count;
    }
    
    public static final int[] concatArrays(int[] A, int[] B)
    {
    	// Null inputs count as empty, so the result is never null and may be a zero-length array.
    	int alen = A == null ? 0 : A.length;
    	int blen = B == null ? 0 : B.length;
        int[] arr = new int[alen + blen];
        if (A != null && alen > 0)
        	System.arraycopy(A, 0, arr, 0, A.length);
        if (B != null && blen > 0)
        	System.arraycopy(B, 0, arr, alen, B.length);
        return arr;
    }
    
    public static final short[] concatArrays(short[] A, short[] B)
    {
    	int alen = A == null ? 0 : A.length;
    	int blen = B == null ? 0 : B.length;
        short[] arr = new short[alen + blen];
        if (A != null && alen > 0)
        	System.arraycopy(A, 0, arr, 0, A.length);
        if (B != null && blen > 0)
        	System.arraycopy(B, 0, arr, alen, B.length);
        return arr;
    }
    
    public static final int[] concatArrays(int[] A, int[] B, int[] C)
    {
    	int alen = A == null ? 0 : A.length;
    	int blen = B == null ? 0 : B.length;
    	int clen = C == null ? 0 : C.length;
        int[] arr = new int[alen + blen + clen];
        if (A != null && alen > 0)
        	System.arraycopy(A, 0, arr, 0, A.length);
        if (B != null && blen > 0)
        	System.arraycopy(B, 0, arr, alen, B.length);
        if (C != null && clen > 0)
        	System.arraycopy(C, 0, arr, alen+blen, C.length);
        return arr;
    }
    
    public static final long[] concatArrays(long[] A, long[] B)
    {
    	// Lengths are int, so combined lengths beyond the int range overflow before allocation.
    	int alen = A == null ? 0 : A.length;
    	int blen = B == null ? 0 : B.length;
        long[] arr = new long[alen + blen];
        if (A != null && alen > 0)
        	System.arraycopy(A, 0, arr, 0, A.length);
        if (B != null && blen > 0)
        	System.arraycopy(B, 0, arr, alen, B.length);
        return arr;
    }
    
    public static final long[] concatArrays(long[] A, long[] B, long[] C)
    {
    	int alen = A == null ? 0 : A.length;
    	int blen = B == null ? 0 : B.length;
    	int clen = C == null ? 0 : C.length;
        long[] arr = new long[alen + blen + clen];
        if (A != null && alen > 0)
        	System.arraycopy(A, 0, arr, 0, A.length);
        if (B != null && blen > 0)
        	System.arraycopy(B, 0, arr, alen, B.length);
        if (C != null && clen > 0)
        	System.arraycopy(C, 0, arr, alen+blen, C.length);
        return arr;
    }
    
    /**
     * Clones the a string array. if input is null then output is null
     *
     * @param arr
     * @return
     */
    public static final String[] cloneArray(String[] arr)
    {
        if(arr == null)
            return null;
        else
        {
            String[] cloned = new String[arr.length];
            // The copy is shallow; String elements are shared.
            System.arraycopy(arr, 0, cloned, 0, arr.length);
            return cloned;
        }
    }
    
    public static final int[] cloneArray(int[] arr)
    {
        if(arr == null)
            return null;
        else
        {
            int[] cloned = new int[arr.length];
            System.arraycopy(arr, 0, cloned, 0, arr.length);
            return cloned;
        }
    }
    
    public static final long[] cloneArray(long[] arr)
    {
        if(arr == null)
            return null;
        else
        {
            long[] cloned = new long[arr.length];
            System.arraycopy(arr, 0, cloned, 0, arr.length);
            return cloned;
        }
    }

    public static final long[] stringArrayToLongArray(String[] arr)
    {
        if (arr==null)
            return null;
        long[] newarr = new long[arr.length];
        for (int i=0; i<arr.length; i++)
            newarr[i] = Long.parseLong(arr[i]);
        return newarr;
    }
    
    public static final int[] stringArrayToIntArray(String[] arr)
    {
        if (arr==null)
            return null;
        int[] newarr = new int[arr.length];
        for (int i=0; i<arr.length; i++)
            newarr[i] = Integer.parseInt(arr[i]);
        return newarr;
    }
    
    public static final String[] longArrayToStringArray(long[] arr)
    {
        if (arr==null)
            return null;
        String[] newarr = new String[arr.length];
        for (int i=0; i<arr.length; i++)
            newarr[i] = arr[i] + "";
        return newarr;
    }
    
    public static final String[] intArrayToStringArray(int[] arr)
    {
        if (arr==null)
            return null;
        String[] newarr = new String[arr.length];
        for (int i=0; i<arr.length; i++)
            newarr[i] = arr[i] + "";
        return newarr;
    }
    
    public static final String[] byteArrayToStringArray(byte[] arr)
    {
        if (arr==null)
            return null;
        String[] newarr = new String[arr.length];
        for (int i=0; i<arr.length; i++)
            newarr[i] = arr[i] + "";
        return newarr;
    }
    
    public static final String[] unsignedByteArrayToStringArray(byte[] arr)
    {
        if (arr==null)
            return null;
        String[] newarr = new String[arr.length];
        for (int i=0; i<arr.length; i++)
            newarr[i] = (arr[i]&0xff) + "";
        return newarr;
    }
    
    public static final String shortArrayToString(short[] arr)
    {
        if (arr==null)
            return null;
        // An empty array gives an empty string, not null.
        String newstr = "";
        for (int i=0; i<arr.length; i++)
        {
            newstr += arr[i];
            if (i != arr.length-1)
                newstr += ",";
        }
        return newstr;
    }
    
    public static final String booleanArrayToString(boolean[] arr)
    {
        if (arr==null)
            return null;
        String newstr = "";
        for (int i=0; i<arr.length; i++)
        {
            newstr += arr[i];
            if (i != arr.length-1)
                newstr += ",";
        }
        return newstr;
    }
    
    public static final String[] appendToArray(String item,String[] arr)
    {
    	// A null or empty array yields a new one-element array; otherwise the original is copied,
    	// never changed.
    	if (arr == null || arr.length == 0)
    		return new String[]{item};
    	else
    	{
	    	String[] newarr = new String[arr.length + 1]; 
	    	System.arraycopy(arr, 0, newarr, 0, arr.length);
	    	newarr[arr.length] = item;
	    	return newarr;
    	}
    }
    
    public static final int[] appendToArray(int item,int[] arr)
    {
    	if (arr == null || arr.length == 0)
    		return new int[]{item};
    	else
    	{
	    	int[] newarr = new int[arr.length + 1]; 
	    	System.arraycopy(arr, 0, newarr, 0, arr.length);
	    	newarr[arr.length] = item;
	    	return newarr;
    	}
    }
    
    public static final short[] appendToArray(short item,short[] arr)
    {
    	if (arr == null || arr.length == 0)
    		return new short[]{item};
    	else
    	{
	    	short[] newarr = new short[arr.length + 1]; 
	    	System.arraycopy(arr, 0, newarr, 0, arr.length);
	    	newarr[arr.length] = item;
	    	return newarr;
    	}
    }
    
    public static final long[] appendToArray(long item,long[] arr)
    {
    	if (arr == null || arr.length == 0)
    		return new long[]{item};
    	else
    	{
	    	long[] newarr = new long[arr.length + 1]; 
	    	System.arraycopy(arr, 0, newarr, 0, arr.length);
	    	newarr[arr.length] = item;
	    	return newarr;
    	}
    }
    
    public static final boolean[] appendToArray(boolean item,boolean[] arr)
    {
    	if (arr == null || arr.length == 0)
    		return new boolean[]{item};
    	else
    	{
	    	boolean[] newarr = new boolean[arr.length + 1];
	    	System.arraycopy(arr, 0, newarr, 0, arr.length);
	    	newarr[arr.length] = item;
	    	return newarr;
    	}
    }
    
    public static final Integer[] appendToArray(Integer item,Integer[] arr)
    {
    	if (arr == null || arr.length == 0)
    		return new Integer[]{item};
    	else
    	{
	    	Integer[] newarr = new Integer[arr.length + 1];
	    	System.arraycopy(arr, 0, newarr, 0, arr.length);
	    	newarr[arr.length] = item;
	    	return newarr;
    	}
    }
    
    public static final String appendToString(String[] arr)
    {
    	// Null gives an empty string; elements are joined with no separator and a null element is
    	// appended as "null".
    	if (arr == null)
			return "";
	    StringBuffer sb = new StringBuffer();
		for (int idx=0;idx<arr.length;idx++)
			sb.append(arr[idx]);
		return sb.toString();		
	}


 

}
