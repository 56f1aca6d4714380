package com.lorsaza.apps.dsstool.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Contains Boolean 'AND' of stand alone conditions 
 *
 */
public class ClauseCond extends Model implements Condition, ITreeElement {
	
	/**
	 * Hidden instances
	 */
	ArrayList conditions;
	ITreeElement parent;
	
	/**
	 * @param name
	 * @param id
	 */
	public ClauseCond(Name name, Id id) {
		super(id, name);
		conditions = new ArrayList();
	}
	
	public ClauseCond() {
	    this(new Name("condition clause"), new Id(1));
	}
	
	/**
	 * An unmodifiable view of the underlying list of conditions
	 * @return An unmodifiable view of the underlying list of conditions
	 */
	public List getConditions() {		
	    // Callers get a read-only view; changes must go through addCondition or removeCondition so
	    // that listeners are told.
	    return Collections.unmodifiableList(conditions);
	}
	
	/**
	 * Returns an iterator over the conditions
	 * @return An iterator over the conditions
	 */
	public Iterator iterator() {
		return conditions.iterator();
	}
	
	/**
	 * Adds the specified condition
	 * @param cond The condition to be added
	 */
	public void addCondition(Condition cond){
	    conditions.add(cond);
	    fireAdd(cond);
	}

	/**
	 * Removes the specified condition
	 * @param cond The condition to be removed
	 */
	public void removeCondition(Condition cond){
	    // The listener is told of the removal even when cond was not in the list.
	    conditions.remove(cond);
	    
	    fireRemove(cond);
	}

    /**
     * Returns an array containing all of the conditions in the underlying list
     * that match the supplied class type.  Note: 0-length array will be returned and not null.
     * @param condType The class type used when searching for the conditions  
     * @return An array containing all of the conditions in the underlying list
     * that match the supplied class type
     */
    public Condition[] getByType(Class condType) {
        ArrayList list = new ArrayList();
        for (Iterator iter = this.iterator(); iter.hasNext();) {
            Object cond = iter.next();
            // This is an exact class match, so instances of subclasses of condType are not
            // returned.
            if (cond.getClass() == condType) {
                list.add(cond);
            }
        }
            
        return (Condition[])list.toArray(new Condition[list.size()]);    
    }

	/**
	 * Returns an array containing all of the conditions in the underlying list
	 * Note: 0-length array will be returned and not null.
	 * @return An array containing all of the conditions in the underlying list
	 */
	public Condition[] toArray() {
        return (Condition[])conditions.toArray(new Condition[conditions.size()]);
    }

	/**
	 * @return Returns specific element from the clause
	 */
	public Condition getAt(int i) {
		return (Condition) conditions.get(i);
	}

	/**
	 * @return The size of the clause
	 */
	public int size() {
		return conditions.size();
	}

	/**
	 * Only Condition elements are accepted; the child is added first, then its parent is set.
	 */
	public void addChild(ITreeElement element) {
		if(!(element instanceof Condition)){
			throw new IllegalArgumentException("Input element is not a Condition");
		}
		
		this.addCondition((Condition)element);
		element.setParent(this);
	}

	public void removeChild(ITreeElement element) {
		if(!(element instanceof Condition)){
			throw new IllegalArgumentException("Input element is not a Condition");
		}
		
		removeCondition((Condition)element);
		// The parent is cleared only if it still points here, so a child that has moved to another
		// clause keeps its new parent.
		if(element.getParent()==this){
			element.setParent(null);
		}
	}

	/**
	 * Conditions that are not tree elements, such as ByteArrayCond, stay in the clause but are
	 * left out of the tree.
	 */
	public ITreeElement[] getChildren() {
		ArrayList list = new ArrayList();
        for (Iterator iter = this.iterator(); iter.hasNext();) {
            Object cond = iter.next();
            if (cond instanceof ITreeElement) {
                list.add(cond);
            }
        }
		return (ITreeElement[])list.toArray(new ITreeElement[list.size()]);
	}

	public ITreeElement getParent() {
		return parent;
	}

	public void setParent(ITreeElement parent) {
		this.parent = parent;
	}

	public Object getValue() {
		return null;
	}

	public boolean isEnumeration() {
		return false;
	}

	public boolean isSimple() {
		return false;
	}

	public void setValue(Object value) {
	}
	
	/**
	 * Builds dst with one group per condition class, in the order each class first appears in
	 * pattern. For each class, all of src's conditions of that class are used, or pattern's own
	 * when src has none. Classes that appear only in src are dropped. Example: pattern {A1, B1},
	 * src {B2, C1} gives dst {A1, B2}.
	 */
	public static void fill(ClauseCond src, ClauseCond dst, ClauseCond pattern){
	    Set patternCondTypes = new HashSet();
	    for (Iterator iter = pattern.iterator(); iter.hasNext();) {
            Condition cond = (Condition)iter.next();
            Class condType = cond.getClass();
            
            if (patternCondTypes.contains(condType)) {
                continue;  // Condition of this type was inspected already
            } else {
                patternCondTypes.add(condType);
            }
            
            Condition[] fromSrc = src.getByType(condType);
            if (fromSrc.length > 0) {
                ClauseCond.fill(fromSrc, dst);
            } else {
                ClauseCond.fill(pattern.getByType(condType), dst);
            }
        }
	}
	
	private static void fill(Condition[] conditions, ClauseCond clause){
	    for (int i = 0; i < conditions.length; i++) {
	        clause.addCondition(conditions[i]);
        }
	}

	/**
	 * Copies straight into the list without fireAdd, so no listener hears of these additions.
	 */
	public static void fill(ClauseCond src, ClauseCond dst) {
	    dst.conditions.addAll(src.conditions);
	}
}
