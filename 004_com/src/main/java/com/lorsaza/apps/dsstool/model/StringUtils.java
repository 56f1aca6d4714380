package com.lorsaza.apps.dsstool.model;

public class StringUtils
{
   /**
     *  Replace all occurrences of a sub-string in a string with another sub-string.
     *
     *  @param pString     A string to operate on
     *  @param oldText     The sub-string to find in the given string
     *  @param newText     The sub-string to replace with
     *
     *  @return     The string with the replaced sub-strings, or the original string if oldText equals newText
     *  @throws IllegalArgumentException if oldText is empty
     */
   public static String replace( String pString, String oldText, String newText )
   {
      int pStringLen = pString.length();
      int oldLen = oldText.length();
      int newLen = newText.length();

      // An empty oldText would match at every index and the loop would never end, so it is
      // rejected up front.
      if ( oldLen == 0 )
      {
         throw new IllegalArgumentException(
           "cannot replace the empty string" );
      }
      // If replaced string is same for each occurence.
      else if ( oldText.equals( newText ) )
      {
         return pString;
      }
      else
      {
         // Replace each occurrence in place and continue searching after the inserted text.
         int index = 0;
         int startIndex = 0;
         StringBuffer strBuff = new StringBuffer( pString );

         while( (index = strBuff.indexOf(oldText, startIndex)) > -1 )
         {
            strBuff = strBuff.delete( index, index + oldLen );
            strBuff.insert( index, newText );
            // Searching resumes after the inserted text, so replacement text that itself contains
            // oldText is not replaced again. Example: replace("aa","a","aa") gives "aaaa".
            startIndex = index + newLen;
         }

         return strBuff.toString();
      }
   }

}
