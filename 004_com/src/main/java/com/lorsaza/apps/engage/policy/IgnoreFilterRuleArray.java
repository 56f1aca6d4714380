/*
 * Keeps an ordered list of ignore-filter rules in a PrimitiveList, and add refuses any rule whose
 * name is already present. Every lookup by name goes through getIndexOfItem, a linear scan that
 * returns the index of the first rule whose getName equals the given string. Access and removal by
 * index check bounds here and throw ItemNotFoundException rather than leaving that to the list.
 * toStream and fromStream write and read the list as the value named elements, after a child
 * separator.
 */
package com.lorsaza.apps.engage.policy;

import com.lorsaza.apps.engage.common.DuplicateItemException;
import com.lorsaza.apps.engage.common.Formattable;
import com.lorsaza.apps.engage.common.Formatter;
import com.lorsaza.apps.engage.common.ImportExportException;
import com.lorsaza.apps.engage.common.ItemNotFoundException;
import com.lorsaza.apps.engage.management.BasicObject;
import com.lorsaza.apps.engage.management.ElementType;
import com.lorsaza.apps.engage.management.PrimitiveList;
import com.lorsaza.apps.engage.management.TypedElementFactory;

import java.io.BufferedReader;
import java.io.PrintStream;
import java.io.Serializable;

public class IgnoreFilterRuleArray implements Cloneable, Serializable, Formattable
{
  private PrimitiveList array;
  
/**
 * Constructor for objects of class IgnoreFilterRuleArray
 */
  public IgnoreFilterRuleArray()
  {
    
    PrimitiveList tmpArray=PrimitiveList.createList(createFilterRuleType());
    this.array = tmpArray;
    
  }
 
  private ElementType createFilterRuleType() 
  {
    // The element type pairs the tag ignore-filter-rule with the rule class, and its factory
    // returns a new rule built from two empty strings on each call.
    ElementType filterRuleType = new ElementType("ignore-filter-rule",IgnoreFilterRule.class);
    filterRuleType.setFactory(new TypedElementFactory()
                 {
                   public Object newInstance()
                   {
                   return new IgnoreFilterRule("","");
                   }
                 });
    
    return filterRuleType;
  }


  public boolean add(IgnoreFilterRule item)
          throws DuplicateItemException {
    // Uniqueness is by name only, so a rule with the same name but different content is still
    // rejected as a duplicate.
    if(contains(item)) {
      throw new DuplicateItemException();
    }
   
    PrimitiveList tmpArray=this.array;
    tmpArray.add(item);
    
    // Always true; a duplicate is reported by the exception, not by the return value.
    return true;
  }
  
  public Object clone() 
  {
    // The new instance first builds its own empty list, which is then replaced by a clone of this
    // one.
    IgnoreFilterRuleArray obj=new IgnoreFilterRuleArray();
    obj.array=(PrimitiveList)array.clone();
    
    return obj;
      
  }

  public boolean contains(IgnoreFilterRule item) 
  {
    String rule=item.getName();
    return contains(rule);
  }

  public boolean contains(String item) 
  {
    int index=this.getIndexOfItem(item);
    if(index!=-1) 
    {
      return true;
    }
    else 
    {
      return false;
    }
  }

  public void fromStream(BufferedReader in, Formatter f) 
                 throws ImportExportException 
  {
    f.readChildSeparator(in);
    // Parses into the existing list object instead of creating a new one.
    BasicObject.parseListValue(this.array,in,f,"elements");
  }
  
  public IgnoreFilterRule getAt(int index) throws ItemNotFoundException
  {
    PrimitiveList tmpArray=this.array;
    
    // Bounds are checked here so that callers get an ItemNotFoundException carrying the index
    // instead of an error from the list.
    if (index<0 || index>=tmpArray.size())
    {
          throw new ItemNotFoundException(index);
    }
    
    return (IgnoreFilterRule)tmpArray.get(index);
  }

  public int getIndexOfItem(String item) 
  {
    int result = -1;
   
    PrimitiveList tmpArray=this.array;
    IgnoreFilterRule elem;
    String rule;
    // Matching uses an exact, case-sensitive compareTo; on an empty list the loop never runs and
    // the result stays -1.
    for (int i=0; i<tmpArray.size(); i++) 
    {
      elem=(IgnoreFilterRule)tmpArray.get(i);
      rule = elem.getName();
      // returns the list index of the first rule with the given name
      if (rule.compareTo(item) ==0) 
      {
        result=i; 
        break;
      }  
    }
    return result;
  }
  
  public IgnoreFilterRule getRule(String ruleName) throws ItemNotFoundException 
  { 
    int index=this.getIndexOfItem(ruleName);
    if(index==-1) 
    {
      throw new ItemNotFoundException(ruleName);
    }  
    // The index came from a successful search, so getAt's bounds check passes here.
    return getAt(index);
  }

  public int getSize() 
  {
    return this.array.size();

  }

  public void remove(int index) throws ItemNotFoundException
  {
    PrimitiveList tmpArray=this.array;
    
    if (index<0 || index>=tmpArray.size())
    {
      throw new ItemNotFoundException(index);
    }
    tmpArray.remove(index);
  }

  public boolean remove(String item)  throws ItemNotFoundException
  {
    
    int index=getIndexOfItem(item);
    
    if(index==-1) 
    {
      throw new ItemNotFoundException(item);
    }
    PrimitiveList tmpArray=this.array;
    // Removes only the first rule with that name; unlike contains, a missing name throws instead
    // of returning false.
    tmpArray.remove(index);
    
    return true;
  }

  public void toStream(PrintStream out, Formatter f) 
  {
    f.writeChildSeparator(out);     
    // Written under the same name, elements, that fromStream reads back.
    BasicObject.formatValue(out, f,this.array,"elements");
  }

  

}
