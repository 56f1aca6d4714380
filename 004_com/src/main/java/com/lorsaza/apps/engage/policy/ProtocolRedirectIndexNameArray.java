/*
 * Keeps a fixed number of redirect-index name slots, Policy.MAX_REDIRECT_STRING_ARRAY of them, in
 * a PrimitiveList. An empty string marks a free slot, and slot 0 starts as "default". add fills
 * the first free slot, set writes a chosen slot, and remove blanks a slot without shifting the
 * others, so each name's position stays its index. Duplicate checks go through the linear scan in
 * getIndex, and the full check counts non-empty slots. toStream and fromStream write and read the
 * whole list, free slots included, under the "elements" key.
 */
package com.lorsaza.apps.engage.policy;

import com.lorsaza.apps.engage.common.DuplicateItemException;
import com.lorsaza.apps.engage.common.Formattable;
import com.lorsaza.apps.engage.common.Formatter;
import com.lorsaza.apps.engage.common.ImportExportException;
import com.lorsaza.apps.engage.common.ItemNotFoundException;
import com.lorsaza.apps.engage.management.BasicObject;
import com.lorsaza.apps.engage.management.PrimitiveList;

import java.beans.VetoableChangeListener;
import java.beans.VetoableChangeSupport;
import java.io.BufferedReader;
import java.io.PrintStream;
import java.io.Serializable;

import org.apache.log4j.Category;

/**
 * This object contains an array of Strings that are used as names of
 * redirect indexes in PROTOCOL classification.
 *
 */
public class ProtocolRedirectIndexNameArray
    implements Serializable, Cloneable, Formattable
{
  private static Category logcat = Category.getInstance(ProtocolRedirectIndexNameArray.class);

  /**
   * Contains an array of Strings
   */
  private PrimitiveList array;

  /**
   * Points to the enveloping policy
   */
  private transient Policy m_policy;

  /**
   * vetoable notification support
   */
  private VetoableChangeSupport vetoableRemoveNotification;

  /** Creates a new instance of ProtocolRedirectIndexNameArray */
  protected ProtocolRedirectIndexNameArray(Policy policy)
  {
    m_policy = policy;
    array = PrimitiveList.createListOfBasicObjects();
    // Every slot is created up front, so the list size equals the maximum from the start and later
    // code only overwrites slots.
    for(int i = 0; i < Policy.MAX_REDIRECT_STRING_ARRAY; ++i)
    {
      String name = (i == 0) ? "default" : "";

      array.add(name);
    }
    vetoableRemoveNotification = new VetoableChangeSupport(this);

  }

  public void addVetoableChangeListener(VetoableChangeListener listener)
  {
    vetoableRemoveNotification.addVetoableChangeListener(listener);
  }

  public void removeVetoableChangeListener(VetoableChangeListener listener)
  {
    vetoableRemoveNotification.removeVetoableChangeListener(listener);
  }

  public VetoableChangeSupport getVetoableRemoveNotification()
  {
    return vetoableRemoveNotification;
  }

  /**
   * Inserts a name in the array. The name should not be present
   *
   */
  public int add(String name)
      throws DuplicateItemException, ItemNotFoundException, IllegalArgumentException
  {
    // The duplicate check runs first, so add("") while a free slot exists throws
    // DuplicateItemException rather than IllegalArgumentException, because getIndex("") finds that
    // free slot.
    if(this.contains(name))
    {
      logcat.error("ProtocolRedirectIndexNameArray already contains index named \"" + name + "\"");
      throw new DuplicateItemException("ProtocolRedirectIndexNameArray already contains index named \"" + name + "\"");
    }
    // getSize counts only non-empty slots, so right after construction it is 1 and the array is
    // full once every slot holds a name.
    if(this.getSize() >= Policy.MAX_REDIRECT_STRING_ARRAY)
    {
      logcat.error("ProtocolRedirectIndexNameArray is full");
      throw new ItemNotFoundException("ProtocolRedirectIndexNameArray is full");
    }
    if(name.length() == 0)
    {
      logcat.error("ProtocolRedirectIndexNameArray cannot add an empty String");
      throw new IllegalArgumentException("ProtocolRedirectIndexNameArray cannot add an empty String");
    }

    // Stays -1 only if the scan finds no empty slot; otherwise it is the first free position, e.g.
    // 1 after construction.
    int result = -1;

    // place the name in the first empty slot
    for(int i = 0; i < array.size(); ++i)
    {
      String indexName = (String) array.get(i);

      if(indexName.length() == 0)
      {
        array.set(i, name);

        result = i;        
        break;
      }
    }

    return result;
  }

  @Override
  public Object clone()
  {
    // Going through the constructor gives the copy its own VetoableChangeSupport with no
    // listeners; only the policy reference and the list are carried over.
    ProtocolRedirectIndexNameArray obj = new ProtocolRedirectIndexNameArray(m_policy);
    // The list is replaced by a clone so that adding or removing names in the copy does not change
    // this object's slots.
    obj.array = (PrimitiveList) this.array.clone();
    return obj;
  }

  /**
   * Checks the array is already containing a specific name
   */
  public boolean contains(String name)
  {
    int index = this.getIndex(name);
    if(index == -1)
    {
      return false;
    }
    else
    {
      return true;
    }
  }

  public void fromStream(BufferedReader in, Formatter f)
      throws com.lorsaza.apps.engage.common.ImportExportException
  {
    f.readChildSeparator(in);
    // Parses into the existing list object, the same one the constructor filled.
    BasicObject.parseListValue(array, in, f, "elements");
  }

  /**
   * Provides the index of an element
   *
   * @param redirectIndexName The name of the redirect-index file
   */
  public int getIndex(String redirectIndexName)
  {
    int result = -1;

    PrimitiveList tmpArray = this.array;
    for(int i = 0; i < tmpArray.size(); ++i)
    {
      String name = (String) tmpArray.get(i);

      // Exact, case-sensitive match; the first matching slot wins, so getIndex("") returns the
      // first free slot.
      if(name.compareTo(redirectIndexName) == 0)
      {
        result = i;
        break;
      }
    }
    return result;
  }

  /**
   * Returns the array of supported names
   */
  public String[] getRedirectIndexNames()
  {
    // Sized to the maximum rather than the count of names, so positions match slot indexes; free
    // slots become null, e.g. ["default", "", "x"] yields ["default", null, "x"].
    String[] names = new String[Policy.MAX_REDIRECT_STRING_ARRAY];

    PrimitiveList tmpArray = this.array;
    for(int i = 0; i < tmpArray.size(); ++i)
    {
      String value = null;
      String name = (String) tmpArray.get(i);

      if(name.length() > 0)
      {
        value = new String(name);
      }
      names[i] = value;
    }

    return names;
  }

  /**
   * Counts the non-empty names in the array
   */
  public int getSize()
  {
    int size = 0;
    PrimitiveList tmpArray = this.array;
    for(int i = 0; i < tmpArray.size(); ++i)
    {
      String elem = (String) tmpArray.get(i);
      String value = elem;
      if(value.length() != 0)
      {
        ++size;
      }
    }

    return size;
  }

  /**
   * Removes a name from the array
   */
  public int remove(String name)
      throws ItemNotFoundException, IllegalArgumentException
  {
    // contains and getIndex each scan the list, so a removal walks it twice.
    if(!this.contains(name))
    {
      logcat.error("ProtocolRedirectIndexNameArray does not contain index named \"" + name + "\"");
      throw new ItemNotFoundException("ProtocolRedirectIndexNameArray does not contain index named \"" + name + "\"");
    }

    int index = this.getIndex(name);
    PrimitiveList tmpArray = this.array;
    // Blanking the slot instead of deleting it keeps the indexes of the other names unchanged and
    // frees this one for add or set.
    tmpArray.set(index, "");

    return index;
  }

  /**
   * Inserts a name in a given location of the array. The name should not be present
   * in order to make insertion
   *
   */
  public void set(String name, int index) throws DuplicateItemException, ItemNotFoundException,
      IllegalArgumentException
  {
    int itemIndex = getIndex(name);

    // If the name already sits at this index, the call returns before any validation; e.g.
    // set("default", 0) after construction does nothing.
    if (itemIndex == index) {
      //setting the same value
      return;
    }
    
    // A name stored at a different slot is rejected, so a name cannot be moved by calling set;
    // remove it first.
    if(itemIndex != -1)
    {
      logcat.error("ProtocolRedirectIndexNameArray already contains index named \"" + name + "\"");
      throw new DuplicateItemException("ProtocolRedirectIndexNameArray already contains index named \"" + name + "\"");
    }
    if((index < 0) || (index >= Policy.MAX_REDIRECT_STRING_ARRAY))
    {
      logcat.error("Index " + index + " is an illegal valu efor the ProtocolRedirectIndexNameArray. Values are between 0 and " + (Policy.MAX_REDIRECT_STRING_ARRAY - 1));
      throw new ItemNotFoundException("Index " + index + " is an illegal valu efor the ProtocolRedirectIndexNameArray. Values are between 0 and " + (Policy.MAX_REDIRECT_STRING_ARRAY - 1));
    }
    if(name.length() == 0)
    {
      logcat.error("ProtocolRedirectIndexNameArray cannot add an empty String");
      throw new IllegalArgumentException("ProtocolRedirectIndexNameArray cannot add an empty String");
    }

    PrimitiveList tmpArray = this.array;
    // Overwrites whatever name was at that slot without any notification.
    tmpArray.set(index, name);
    
  }

  public void toStream(PrintStream out, Formatter f)
  {
    // The full list is written, empty slots included, so slot positions survive a write and read.
    f.writeChildSeparator(out);
    BasicObject.formatValue(out, f, this.array, "elements");
  }
}
