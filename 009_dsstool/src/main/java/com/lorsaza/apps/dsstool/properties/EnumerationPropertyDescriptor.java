/*
 * Combo box descriptor that keeps the enumeration objects behind its labels, so a combo index maps
 * to a value by position; each label is that value's toString.
 */
package com.lorsaza.apps.dsstool.properties;

import org.eclipse.ui.views.properties.ComboBoxPropertyDescriptor;

public class EnumerationPropertyDescriptor
      extends ComboBoxPropertyDescriptor {
   private final Object[] enumeration;
   
   public static EnumerationPropertyDescriptor createDescriptor(Object id, String displayName, Object[] enums) {
      String[] labels = new String[enums.length];
      for (int i = 0; i < labels.length; i++)
         labels[i] = enums[i].toString();
      return new EnumerationPropertyDescriptor(id, displayName, enums, labels);
   }

   public static Object getByNumber(Integer index, Object[] enumeration) {
      return enumeration[index.intValue()];
   }

   public Object getByNumber(Integer index) {
      return enumeration[index.intValue()];
   }

   /**
    * Compares by identity, so obj must be the very instance held in the array; the second element
    * gives 1. If none matches, the loop runs past the end and throws
    * ArrayIndexOutOfBoundsException.
    */
   public static Integer getObjectEnumIndex(Object obj, Object[] enumeration) {
      int i = -1;
      while (enumeration[++i] != obj);
      return new Integer(i);
   }

   public EnumerationPropertyDescriptor(Object id, String displayName, Object[] enumeration, String[] labels) {
      super(id, displayName, labels);
      this.enumeration = enumeration;
   }

}
