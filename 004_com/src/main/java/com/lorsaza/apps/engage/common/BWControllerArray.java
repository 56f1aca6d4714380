/*
 * A fixed set of bandwidth controller slots, sized by Policy.MAX_BW_CONTROLLERS, paired with a
 * UniqueNameList that keeps controller names unique. Slots 0 and 1 hold the default upstream and
 * downstream controllers made by the constructor and cannot be removed; other controllers go into
 * slots from 2 upward. Each add and remove asks the optional veto listener first, then updates the
 * slot and the name list together, so the two must stay in step. toStream writes the occupied
 * slots as a controller list plus a parallel list of their indices, and fromStream rebuilds both.
 * The combo methods copy controllers between arrays and repoint rule indices by controller name.
 */
package com.lorsaza.apps.engage.common;

import com.lorsaza.apps.engage.EngageSMLConfiguration;
import com.lorsaza.apps.engage.foundations.CollectionChangeEvent;
import com.lorsaza.apps.engage.foundations.CollectionVetoException;
import com.lorsaza.apps.engage.foundations.UniqueNameList;
import com.lorsaza.apps.engage.foundations.UniquenessViolationException;
import com.lorsaza.apps.engage.foundations.VetoableCollectionChangeListener;
import com.lorsaza.apps.engage.management.BasicObject;
import com.lorsaza.apps.engage.management.ElementType;
import com.lorsaza.apps.engage.management.PrimitiveList;
import com.lorsaza.apps.engage.policy.Package;
import com.lorsaza.apps.engage.policy.PackageCombo;
import com.lorsaza.apps.engage.policy.Policy;
import com.lorsaza.apps.engage.policy.Rule;
import com.lorsaza.apps.engage.policy.ServiceRule;
import com.lorsaza.apps.engage.policy.ServiceRuleArray;
import com.lorsaza.apps.framework.commons.Filter;
import com.lorsaza.apps.framework.commons.FilteredListIterator;
import com.lorsaza.apps.framework.utils.UniqueNameGenerator;

import java.beans.PropertyVetoException;
import java.io.BufferedReader;
import java.io.PrintStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.ListIterator;

public class BWControllerArray implements Serializable, Cloneable, Formattable {

    /**
     * The veto listener is still null here, so the two defaults are added without a veto check.
     */
    public BWControllerArray() {
        this.nameSet = new UniqueNameList(new ArrayList());
        bwControllers = new BWController[Policy.MAX_BW_CONTROLLERS];
        initDefaultBwc(DEFAULT_UPSTREAM_BWC_IDX, BWController.UPSTREAM_DIRECTION );
        initDefaultBwc(DEFAULT_DOWNSTREAM_BWC_IDX, BWController.DOWNSTREAM_DIRECTION );
    }

    /**
     * Each default gets CIR 0, PIR 500000, sub-meter on and the fixed name for its direction.
     * Checked exceptions from add are rethrown as RuntimeException.
     */
    private void initDefaultBwc(int bwcIdx, int dir) {
        try {
            BWController bwc = new BWController();
            bwc.setDirection(dir);
            bwc.setIsSubBWController(true);
            bwc.setName(getDefaultBWCName(dir));
            add(bwcIdx, bwc);
        } catch (UniquenessViolationException e) {
            throw new RuntimeException(e);
        } catch (CollectionVetoException e) {
            throw new RuntimeException(e);
        }
    }

    private String getDefaultBWCName(int dir) {
        return (dir == BWController.DOWNSTREAM_DIRECTION ? DEFAULT_DOWNSTREAM_BWC_NAME : DEFAULT_UPSTREAM_BWC_NAME);
    }


    public Object clone() {
        // set descendant objects to be clones as well
        BWControllerArray obj = new BWControllerArray();
        // The copy gets cloned controllers in the same slots and no veto listener.
        try {
            for (int idx = 0; idx < bwControllers.length; idx++) {
                if (bwControllers[idx] == null)
                    continue;
                // In a fresh array only slots 0 and 1 are occupied. Dropping the old default's
                // name lets the same-named copy pass the uniqueness check, and add then overwrites
                // the slot.
                if (obj.bwControllers[idx] != null)
                    obj.nameSet.remove(obj.bwControllers[idx]);
                obj.add(idx, (BWController) bwControllers[idx].clone());
            }
        } catch (UniquenessViolationException e) {
            throw new RuntimeException(e);
        } catch (CollectionVetoException e) {
            throw new RuntimeException(e);
        }
        return obj;
    }

    public boolean contains(BWController item) {
        String name = item.getName();
        return contains(name);
    }


    public boolean contains(String bwcName) {
        if (nameSet.findByName(bwcName) != null)
            return true;
        return false;
    }

    /**
     * Reads the array; snapshots older than pqb version 30 are rejected.
     * */
    public void fromStream(BufferedReader in, Formatter f)
      throws ImportExportException {
        f.readChildSeparator(in);
        // Format 30 and later store controllers together with their slot indices; older data is
        // refused here.
        if (((XMLFormatter) f).getPqbFormat() < 30F){
            throw new ImportExportException ("pqb version older than 30 should be read using BWCMutator");
        }
        ElementType bwcType = createBWCType();
        PrimitiveList bwcList = PrimitiveList.createList(bwcType);
        BasicObject.parseListValue(bwcList, in, f, "elements");
        // The index list is pre-filled with one zero per controller for parse to fill, and element
        // i then goes to the slot named by index i. Example: elements [a, b, c] with indices [0,
        // 1, 4] leave slots 2 and 3 empty.
        PrimitiveList bwcIndices = initIntegerList(bwcList.size());
        f.parse(in, bwcIndices, "bwc_indices");
        Iterator iter = bwcIndices.iterator();
        // The whole state is replaced: slots and name set are rebuilt from the stream without veto
        // events, so defaults exist only if the stream holds them.
        bwControllers = new BWController[Policy.MAX_BW_CONTROLLERS];

        int instCount = 0;
        while (iter.hasNext()) {
            int idx = ((Integer)iter.next()).intValue();
            bwControllers[idx] = (BWController) bwcList.get(instCount++);
        }
        nameSet = new UniqueNameList(new ArrayList());
        nameSet.addAll(bwcList);
    }


    /**
     * Size 3 yields [0, 0, 0], and size 0 yields an empty list.
     */
    private PrimitiveList initIntegerList(int size) {
        // init indices. create an int list according to the bwc list size.
        PrimitiveList list = PrimitiveList.createListOfBasicObjects();
        while (size-- > 0){
            list.add(new Integer(0));
        }
        return list;
    }

    public BWController getAt(int index) throws ItemNotFoundException {
        // An index outside the array throws ArrayIndexOutOfBoundsException, and an empty slot
        // throws ItemNotFoundException.
        BWController bwc = bwControllers[index];
        if (bwc == null)
            throw new ItemNotFoundException("No BWC exist at location " + index);
        return bwc;
    }

    public int getIndexOfItem(String name) {
        // Scans the slots linearly by current name and returns the first match or -1.
        for (int i = 0; i < bwControllers.length; i++) {
            if (bwControllers[i] != null && bwControllers[i].getName().equals(name))
                return i;
        }
        return -1;
    }


    public BWController findByName(String name) {
        return (BWController) nameSet.findByName(name);
    }

    public int getSize(){
        // Counts the names in the name set, which is the number of occupied slots including the
        // defaults, not the capacity.
        return nameSet.size();
    }

    public void setValueFrom(BWControllerArray other)
      throws PropertyVetoException {

        // Copies only where both arrays hold a controller in the same slot. Slots filled in just
        // one array are neither added nor cleared, and no veto events fire.
        for (int i = 0; i < Policy.MAX_BW_CONTROLLERS; i++) {
            BWController bwController = bwControllers[i];
            BWController otherBWController = other.bwControllers[i];
            if (bwController != null && otherBWController != null)
               bwController.setValueFrom(otherBWController);
        }
    }

    public void toStream(PrintStream out, Formatter f) {
        f.writeChildSeparator(out);
        ElementType bwcType = createBWCType();
        PrimitiveList bwcList = PrimitiveList.createList(bwcType);
        PrimitiveList bwcIndices = PrimitiveList.createListOfBasicObjects();
        // Empty slots are skipped, and each written controller's slot goes into the index list at
        // the same position. Example: with slots 0, 1 and 4 filled, elements are [c0, c1, c4] and
        // bwc_indices are [0, 1, 4].
        for(int i=0; i< bwControllers.length; ++i){
           if (bwControllers[i] != null ) {
               bwcList.add(bwControllers[i]);
               bwcIndices.add(new Integer(i));
           }
        }
       BasicObject.formatValue(out, f, bwcList, "elements");
       f.format(out, bwcIndices, "bwc_indices");
    }

    private ElementType createBWCType () {
       // Ties the list to BWController.class for writing and reading its elements.
       ElementType bwcType = new ElementType("band width controller", BWController.class);
       return bwcType;
    }

    private boolean add(int index, BWController bwc)
      throws UniquenessViolationException, CollectionVetoException {
        // The veto comes before any change, so a vetoed add leaves the array untouched. The slot
        // is overwritten without a check, so callers must make sure it is free.
        fireVetoAddEvent(bwc);
        bwControllers[index] = bwc;
        nameSet.add(bwc);
        return true;
    }

    /**
     * adds a new BW controller to some empty index (greater than 1)
     * returns the index of the newly added controller
     */
    public int addNewBWController() throws CollectionVetoException {
        // Searches the whole array from slot 2, but the indexed overload caps the index at
        // EngageSMLConfiguration.getMaxBWCInstances(). A free slot at or above that cap gives
        // IllegalArgumentException.
        for (int i = 2; i < bwControllers.length; i++) {
            if (bwControllers[i] == null){
                addNewBWController(i);
                return i;
            }
        }
        throw new CollectionVetoException("All of the " + Policy.MAX_BW_CONTROLLERS
          + " BW Controllers were added");
    }

    /**
     * adds a new BW controller at the specified location
     */
    public BWController addNewBWController(int index) throws CollectionVetoException {
        // Valid indices run from 2 up to, but not including, the configured maximum. A taken slot
        // is refused with CollectionVetoException.
        if (index < 2 || index >= EngageSMLConfiguration.getMaxBWCInstances()){
            throw new IllegalArgumentException("Index " + index +
              " is an illegal value - indices are between 2 and " +
              (EngageSMLConfiguration.getMaxBWCInstances()));
        }

        if (isBWCAdded(index))  {
            throw new CollectionVetoException("BWController in index " + index + " is already used");
        }

        BWController bwc = new BWController();
        try {
            // The name comes from the BWC prefix and the current name set. The new controller has
            // default settings: CIR 0, PIR 500000, upstream and sub-meter on.
            bwc.setName(UniqueNameGenerator.nextName("BWC", nameSet));
            this.add(index, bwc);
        } catch (UniquenessViolationException e) {
            // can't happen
            throw new RuntimeException(e);
        }
        return bwc;
    }

    public void remove(int index) throws CollectionVetoException {
        if (index < 2) {
            throw new CollectionVetoException("Indices 0 and 1 are reserved for " +
              " the default upstream and default downstream BWCs, and those cannot be removed");
        }

        BWController bwc = bwControllers[index];
        // The veto comes before the slot and name are cleared, so a vetoed remove changes nothing.
        fireVetoRemoveEvent(bwc);
        bwControllers[index] = null;
        nameSet.remove(bwc);
    }

    /**
     * Marks the controllers the array holds as belonging to an add-on package or not.
     */
    public void setAddOnPackage(boolean addOnPackage) {
        for (int i = 0; i < bwControllers.length; i++) {
            if (bwControllers[i] != null) {
                bwControllers[i].setIsAddOnPackage(addOnPackage);
            }
        }
    }

    /**
     * Removes the given controller from its slot, asking the veto listener first.
     * @throws IllegalArgumentException for a default controller or one not in the array
     * @throws IllegalStateException when the listener vetoes
     */
    public void remove(BWController bwc) {
        // A controller not in the array gives -1, which also fails the test below, so unknown and
        // default controllers both get IllegalArgumentException.
        int index = getIndexOfItem(bwc.getName());
        if (index < 2) {
            throw new IllegalArgumentException("BWController \"" + bwc.getName() + "\" cannot be removed");
        }
        try {
            remove(index);
        } catch (CollectionVetoException e) {
            // The veto becomes an unchecked exception that carries only its message.
            throw new IllegalStateException(e.getMessage());
        }
    }

    /**
     * Adds a copy of the controller at the lowest free index above the default ones; returns that
     * index. A controller whose name the array holds already (a package combo takes over each
     * add-on package's default controllers, which it has itself) is not added again: its index is
     * returned.
     */
    public int addNewBWCController(BWController bwc) throws CollectionVetoException {
        int held = getIndexOfItem(bwc.getName());
        // Matching goes by name only; the held controller's rates are neither compared nor
        // updated.
        if (held != -1)
            return held;
        for (int i = 2; i < bwControllers.length; i++) {
            if (bwControllers[i] == null) {
                try {
                    // A clone is stored, so later changes to the caller's controller do not reach
                    // this array.
                    add(i, (BWController) bwc.clone());
                } catch (UniquenessViolationException e) {
                    throw new IllegalArgumentException("BWController \"" + bwc.getName() + "\" already exists");
                }
                return i;
            }
        }
        // A full array gives IllegalStateException here, unlike addNewBWController, which throws
        // CollectionVetoException.
        throw new IllegalStateException("All of the " + Policy.MAX_BW_CONTROLLERS
          + " BW Controllers were added");
    }

    /**
     * Adds a copy of each controller of the other array whose name this array does not have, as
     * a package combo takes over the controllers of its base and add-on packages.
     */
    public void addBwcForCombo(BWControllerArray other) {
        for (Iterator iter = other.iterator(); iter.hasNext();) {
            BWController bwc = (BWController) iter.next();
            // Names already present here are skipped, so this array's own controllers win over
            // same-named ones from the other array.
            if (!contains(bwc.getName())) {
                try {
                    addNewBWCController(bwc);
                } catch (CollectionVetoException e) {
                    throw new IllegalStateException(e.getMessage());
                }
            }
        }
    }

    /**
     * Points the rules the combo package took over from the updated package at this array's
     * controllers: each controller index of such a rule, an index into the updated package's
     * array, becomes the index of the controller with the same name here. This array is the
     * combo package's.
     */
    public void updateBwcMappingOnCombo(Package updatedPackage, PackageCombo combo) {
        BWControllerArray from = updatedPackage.getBWControllers();
        try {
            // The combo's package is looked up by the combo's name in the updated package's
            // policy, and its rules are changed in place.
            Package comboPackage = updatedPackage.getPolicy().getPackageList().getPackage(combo.getName());
            ServiceRuleArray comboRules = comboPackage.getServiceRuleList();
            for (Iterator iter = comboRules.iterator(); iter.hasNext();) {
                ServiceRule serviceRule = (ServiceRule) iter.next();
                // Only rules of services the updated package also has are remapped, since only
                // their indices point into the updated package's array.
                if (!updatedPackage.getServiceRuleList().contains(serviceRule.getServiceName())) {
                    continue;
                }
                for (Iterator rules = serviceRule.iterateRules(); rules.hasNext();) {
                    Rule rule = (Rule) rules.next();
                    // Example: a pre-upstream index 3 naming BWC2 in the updated package becomes 5
                    // if this array holds BWC2 in slot 5. An empty source slot or a missing name
                    // throws ItemNotFoundException, which becomes IllegalStateException below.
                    rule.setPreUpBWCIdx(mapIndex(from, rule.getPreUpBWCIdx()));
                    rule.setPreDownBWCIdx(mapIndex(from, rule.getPreDownBWCIdx()));
                    rule.setPostUpBWCIdx(mapIndex(from, rule.getPostUpBWCIdx()));
                    rule.setPostDownBWCIdx(mapIndex(from, rule.getPostDownBWCIdx()));
                }
            }
        } catch (ItemNotFoundException e) {
            throw new IllegalStateException(e.getMessage());
        }
    }

    private int mapIndex(BWControllerArray from, int index) throws ItemNotFoundException {
        // from.getAt throws for an empty slot before the name lookup happens.
        int mapped = getIndexOfItem(from.getAt(index).getName());
        if (mapped == -1) {
            throw new ItemNotFoundException("No BWC named " + from.getAt(index).getName());
        }
        return mapped;
    }

    public boolean isBWCAdded(int bwcIndex) {
        // Checks occupancy only; an index outside the array throws ArrayIndexOutOfBoundsException.
        if (bwControllers[bwcIndex] != null) {
            return true;
        } else {
            return false;
        }
    }

    /*
       Iterator methods
    */
    public Iterator iterator()  {
        // Iterates over the slot list without a direction filter.
        return listIterator();
    }

    public Iterator iterator(int direction)
    {
        return listIterator(direction);
    }

    public ListIterator listIterator(int direction) {
        return new FilteredListIterator(Arrays.asList(bwControllers), createDirectionFilter(direction));
    }

    private Filter createDirectionFilter(final int direction) {
        // The direction is checked when the filter is built, so a bad value fails when the
        // iterator is requested rather than during iteration.
        if (direction != BWController.DOWNSTREAM_DIRECTION &&
          direction != BWController.UPSTREAM_DIRECTION) {
            throw new IllegalArgumentException("Stream dircetion must be either downstream or upstream.");
        }
        return new Filter() {
            public boolean accept(Object o) {
                if (((BWController) o).getDirection() == direction) {
                    return true;
                } else {
                    return false;
                }
            }

            // Returns this filter itself, so the filter passed in is not combined with it.
            public Filter chain(Filter f) {
                return this;
            }
        };
    }


    public ListIterator listIterator() {
        return new FilteredListIterator(Arrays.asList(bwControllers));
    }

    public VetoableCollectionChangeListener getVetoChangeListener() {
        return vetoChangeListener;
    }

    public void setVetoChangeListener(VetoableCollectionChangeListener vetoChangeListener) {
        this.vetoChangeListener = vetoChangeListener;
    }

    private void fireVetoRemoveEvent(BWController bwc) throws CollectionVetoException {
        // No listener means no veto. A listener vetoes by throwing CollectionVetoException, which
        // stops the change because events fire before it.
        if (vetoChangeListener == null) {
            return;
        }
        CollectionChangeEvent evt = new CollectionChangeEvent(this, bwc);
        vetoChangeListener.vetoableRemove(evt);
    }

    private void fireVetoAddEvent(BWController bwc) throws CollectionVetoException {
        if (vetoChangeListener == null) {
            return;
        }
        CollectionChangeEvent evt = new CollectionChangeEvent(this, bwc);
        vetoChangeListener.vetoableAdd(evt);
    }

    /**
     * Holds the same controllers as the occupied slots, and every add and remove updates both.
     */
    private UniqueNameList nameSet;
    private BWController[] bwControllers;
    private VetoableCollectionChangeListener vetoChangeListener = null;
    /**
     * Slots 0 and 1 are reserved for the defaults: remove refuses them, and new controllers start
     * at 2.
     */
    public static final int DEFAULT_DOWNSTREAM_BWC_IDX = 1;
    public static final int DEFAULT_UPSTREAM_BWC_IDX = 0;
    public static final String DEFAULT_DOWNSTREAM_BWC_NAME = "Default Downstream BWC";
    public static final String DEFAULT_UPSTREAM_BWC_NAME = "Default Upstream BWC";

}
