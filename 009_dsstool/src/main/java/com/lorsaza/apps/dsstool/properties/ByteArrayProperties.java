/*
 * Exposes a fixed-length byte string and its parallel mask to an Eclipse property sheet, one text
 * cell per position. Each descriptor id is "byte" plus the index, and the getter and setter parse
 * that index back out of the id. A position counts as fixed only when its mask entry is 0xff;
 * otherwise it is shown as '*'. The constructor keeps both arrays by reference, so edits change
 * the caller's arrays.
 */
package com.lorsaza.apps.dsstool.properties;

import java.util.ArrayList;

import org.eclipse.jface.viewers.ICellEditorValidator;
import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.IPropertySource;
import org.eclipse.ui.views.properties.TextPropertyDescriptor;

public class ByteArrayProperties
      implements IPropertySource {
   private char[] bytes;
   private char[] mask;
   public static final String PROPERTY_CELL_PREFIX = "byte";
   public static final char WILD_CARD_CHAR = '*';
   private ArrayList descriptors = new ArrayList();

   public ByteArrayProperties(char[] bytes, char[] mask) {
      this.bytes = bytes;
      this.mask = mask;
      for (int i = 0; i < bytes.length; i++) {
         TextPropertyDescriptor descriptor = new TextPropertyDescriptor(PROPERTY_CELL_PREFIX + i, "[" + i + "]");
         descriptor.setValidator(getByteValidator());
         descriptors.add(descriptor);
      }
   }

   /**
    * Accepts an empty string, exactly "*", or any Integer.decode result from 0 to 255, so "0x41",
    * "#41" and "65" all pass; "256" or "abc" returns the message.
    */
   private static ICellEditorValidator getByteValidator() {
      return new ICellEditorValidator() {
         public String isValid(Object value) {
            try {
               if (((String)value).length() == 0 || ((String)value).equals("*"))
                  return null;
               int i = Integer.decode((String)value).intValue();
               if (i < 0 || i > 255)
                  throw new Exception();
               else
                  return null;
            } catch (Exception e) {
               return "Only ASCII codes (0-255) and '*' are valid entries.";
            }
         }
      };
   }

   public Object getEditableValue() {
      return this;
   }

   public IPropertyDescriptor[] getPropertyDescriptors() {
      return (IPropertyDescriptor[])descriptors.toArray(new IPropertyDescriptor[descriptors.size()]);
   }

   public Object getPropertyValue(Object propName) {
      int byteIdx = parseByteIndex(propName);
      // Only 0xff counts as fixed; a mask of 0 or any other value reads back as "*".
      if (mask[byteIdx] != 0xff)
         return "*";
      else
         return Integer.toString((int)bytes[byteIdx]);
   }

   public char[] getBytes() {
      return bytes;
   }

   public boolean isPropertySet(Object propName) {
      return true;
   }

   public void resetPropertyValue(Object propName) {
   }

   public void setPropertyValue(Object propName, Object value) {
      int byteIdx = parseByteIndex(propName);
      String val = (String)value;
      // A null or empty value, or one starting with '*', sets the mask to 0; the old byte stays in
      // the array but is hidden.
      if (val == null || val.length() == 0 || val.charAt(0) == '*') {
         mask[byteIdx] = 0;
         return;
      }
      mask[byteIdx] = 0xff;
      // Example: "0x41" stores 'A' and sets the mask to 0xff.
      bytes[byteIdx] = (char)Integer.decode(val).intValue();
   }

   public String toString() {
      // Example: bytes "AB" with mask {0xff, 0} gives "A*".
      char[] s = new char[bytes.length];
      for (int i = 0; i < bytes.length; i++)
         s[i] = ((mask[i] < 0xff) ? WILD_CARD_CHAR : bytes[i]);
      return new String(s);
   }

   private int parseByteIndex(Object propName) {
      // Strips the prefix, so "byte12" gives index 12.
      String byteIndex = ((String)propName).substring(PROPERTY_CELL_PREFIX.length());
      return Integer.parseInt(byteIndex);
   }

   public char[] getMask() {
      return mask;
   }

}
