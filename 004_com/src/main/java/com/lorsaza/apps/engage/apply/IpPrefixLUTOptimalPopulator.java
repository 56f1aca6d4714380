/*
 * Builds an IPPrefixLUT from (IP range, value) entries so that fewer, shorter prefixes carry the
 * most common values. The constructor runs the whole build. A DFSIterator supplies entries in
 * address-then-prefix order, and a binary trie over the 32-bit address space grows only along
 * paths that lead to those entries. On the way back up the depth-first walk, each node adds up its
 * children's value counts. When one value has a strictly highest count, the node takes that value,
 * the entries below it with that value are removed, and the node's prefix goes into the table.
 */
package com.lorsaza.apps.engage.apply;

import com.lorsaza.apps.engage.common.ApplyException;
import com.lorsaza.apps.engage.foundations.IPPrefixLUT;
import com.lorsaza.apps.framework.commons.IPRange;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;

import org.apache.log4j.Category;

public class IpPrefixLUTOptimalPopulator {
    Category logcat = Category.getInstance(IpPrefixLUTOptimalPopulator.class);

    private DFSIterator dfsIterator;
    private IPPrefixLUT ipPrefixLUT;
    /**
     * Used only to check that each entry from the iterator sorts strictly after the one before it.
     */
    private Comparator dfsComparator = createDFSComparator();

    /**
     * Lookahead: the next iterator entry not yet matched to a tree node. It is null once the
     * iterator is exhausted, and then no more children are created.
     */
    private IPPrefixLUTEntry concreteNode;

    public IpPrefixLUTOptimalPopulator(DFSIterator dfsIterator) throws ApplyException {
        this.dfsIterator = dfsIterator;
        ipPrefixLUT = new IPPrefixLUT();
        ipPrefixLUT.setConsolidateEntries(false);

        run();
    }

    private void run() throws ApplyException {

        // The first entry must be loaded before the root is created, because createNode compares
        // each new node against it.
        concreteNode = getNextConcreteNode();

        // create and walk the root node
        TreeNode root = createNode(0, (byte)0);
        dfWalkTree(root);

    }

    /**
     * Depth first tree traversal to create build the ipprefixlut by inserting
     * leaf entries first
     * @param node
     */
    private void dfWalkTree(TreeNode node) throws ApplyException {

        if(logcat.isDebugEnabled())
            logcat.debug("node level=" + node.level +
                    ",node key=" + node.ipRange + ", lut size=" + ipPrefixLUT.size());


        // check if left child needed to be created
        if(concreteNode != null && node.isLeftDescendent(concreteNode.getIPRangeKey())){
            TreeNode left = createLeftChild(node);
            dfWalkTree(left);
            // Counts are merged only after the child has finished, so they reflect the child's
            // final value rather than its raw entries.
            updateValueCount(node, left);
        }

        // check if right child needed to be created
        if(concreteNode != null && node.isRightDescendent(concreteNode.getIPRangeKey())){
            TreeNode right = createRightChild(node);
            dfWalkTree(right);
            updateValueCount(node , right);
        }

        // this node IP is inserted only towards the ascent of the tree when one value is most frequent,
        // or for the root node whenever it has any value
        if(node.hasOneMaxCount() || (node.level == 0 && node.getMaxCountValue() != null)){
            // setValue resets the counts to one vote for this value, unless the node already held
            // it, so the parent sees this subtree as a single vote.
            node.setValue(node.getMaxCountValue());
            // remove entries under this node with same value from the ipprefixlut
            if(!node.isLeaf())
                removeVisibleEntriesWithValue(node);
            addEntryToLUT(node);
        }

    }

    /**
     * Add the given node to the ipprefixlut map
     * @param node
     */
    private void addEntryToLUT(TreeNode node) {
       ipPrefixLUT.put(node.ipRange, node.getValue());
    }

    private void updateValueCount(TreeNode parent, TreeNode child) {

        // A node created from an entry already has counts, so the child's counts are added to
        // them; otherwise the node starts from the child's counts.
        if(parent.valueToCounter != null){
            Integer parentMaxCount = parent.getMaxCount() ;
            Set valueCounts = child.valueToCounter.entrySet();
            for(Iterator iter = valueCounts.iterator(); iter.hasNext();){
                Map.Entry valueCount = (Map.Entry) iter.next();
                Object value = valueCount.getKey();
                Integer childCount = (Integer) valueCount.getValue();
                Integer parentCount = (Integer) parent.valueToCounter.get(value);
                Integer newCount = null;
                if(parentCount == null)
                    newCount = childCount;
                else
                    newCount = new Integer(childCount.intValue() + parentCount.intValue());
                // Example: a parent holding {A:1} merges a child holding {B:1}. B gets a count of
                // 1, equal to the maximum but a different value, so the parent becomes tied.
                parentMaxCount = updateValueCount(parent, parentMaxCount, value, newCount);
            }
        }
        else{
            // Takes over the child's map object itself, together with its winner flag and top
            // value.
            parent.valueToCounter = child.valueToCounter;
            parent.hasOneMaxCount = child.hasOneMaxCount;
            parent.topAppearingVal = child.topAppearingVal;

        }
    }

    /**
     * Returns the running maximum, raised if needed, so the caller compares the next value against
     * it. A strictly higher count makes the value the sole winner; an equal count for another
     * value marks a tie.
     */
    private Integer updateValueCount(TreeNode node, Integer nodeMaxCount, Object value, Integer valueCount){
        int compareToMax = nodeMaxCount.compareTo(valueCount);
        if(compareToMax < 0){
            node.hasOneMaxCount = true;
            node.topAppearingVal = value;
            nodeMaxCount = valueCount;
        }
        else if(compareToMax == 0 && value != node.topAppearingVal){
            node.hasOneMaxCount = false;
        }

        node.valueToCounter.put(value, valueCount);
        return nodeMaxCount;
    }

    private int concreteNodeCount = 0; // purely for logging and debugging
    /**
     * Gets the next concrete node, to be more precise the next entry from the DFIterator
     * @return
     * @throws ApplyException if the map entry is not in the correct IP order
     */
    private IPPrefixLUTEntry getNextConcreteNode() throws ApplyException {

        if(!dfsIterator.hasNext())
            return null;

        IPPrefixLUTEntry nextNode = (IPPrefixLUTEntry) dfsIterator.next();

        // The first call has nothing to compare against.
        if(concreteNode == null)    // initialising
            return nextNode;
        else if(dfsComparator.compare(concreteNode.getIPRangeKey(), nextNode.getIPRangeKey()) >= 0)
            throw new ApplyException("The DFSIterator returned an entry not in the right order.");

        if(logcat.isDebugEnabled())
            logcat.debug("next concrete node (#" + ++concreteNodeCount  + ") is (" + concreteNode.getIPRangeKey()
                                    + ", " + concreteNode.getValue() + ")");

        return nextNode;
    }

    private TreeNode createRightChild(TreeNode parent) throws ApplyException {

        long rightAddr = parent.ipRange.getIpAddr() | ~parent.ipRange.getIpMask();
        return createNode(rightAddr, (byte)(parent.level + 1));
    }

    private TreeNode createNode(long nodeAddr, byte maskLength) throws ApplyException {
        TreeNode node = new TreeNode(nodeAddr, maskLength);
        // A node whose range equals the pending entry takes its value and one vote, and the
        // lookahead moves on. A shorter prefix sorts before longer ones at the same address, so an
        // entry is reached here before any entry nested inside it.
        if(concreteNode != null && node.ipRange.equals(concreteNode.getKey())){
             node.setValue(concreteNode.getValue());
            concreteNode = getNextConcreteNode();  // this traverses ahead in iterator.
        }
        return node;

    }

    private TreeNode createLeftChild(TreeNode parent) throws ApplyException {

        // The left child keeps the parent's address, and the extra prefix bit is zero.
        long leftAddr = parent.ipRange.getIpAddr();
        return createNode(leftAddr, (byte)(parent.level + 1));
    }

    /**
     * Remove entries with the same value as the one existing with the parent node
     * @param parent
     */
    private void removeVisibleEntriesWithValue(TreeNode parent) {
        Object parentVal = parent.getValue();
        // Entries below skipToAddr lie inside a kept entry that has a different value. They must
        // stay, because removing them would let that other value cover their addresses.
        long skipToAddr = parent.ipRange.getIpAddr();
        IPRange rangeEnd = IPRange.createFromSignificantBits(parent.ipRange.getMaxIpAddr(), (byte)32);
        // Runs from the node's own range up to the /32 of its last address. subMap excludes that
        // end key, so it is checked separately below.
        SortedMap subTree = ipPrefixLUT.subMap(parent.ipRange, rangeEnd);
        for(Iterator iter = subTree.entrySet().iterator(); iter.hasNext();){
            Map.Entry lutEntry = (Map.Entry) iter.next();
            IPRange keyRange = (IPRange) lutEntry.getKey();
            if(keyRange.getIpAddr() < skipToAddr)
                continue;
            else if(!parentVal.equals(lutEntry.getValue())){
                skipToAddr = keyRange.getMaxIpAddr() + 1;
                continue;
            }
            else
                iter.remove();
        }

        // also remove if max address value range start entry also same value
        if(rangeEnd.getIpAddr() >= skipToAddr && parentVal.equals(ipPrefixLUT.get(rangeEnd, false)))
            ipPrefixLUT.remove(rangeEnd);
    }


    /* single-bit masks by bit position, used to decide whether a range lies under the left or right child */

    private final long[] EXTRACT_BIT = new long[]
                {1, 1L << 1, 1L << 2, 1L << 3, 1L << 4, 1L << 5, 1L << 6, 1L << 7,
                1L << 8, 1L << 9, 1L << 10, 1L << 11, 1L << 12, 1L << 13, 1L << 14, 1L << 15,
                1L << 16, 1L << 17, 1L << 18, 1L << 19, 1L << 20, 1L << 21, 1L << 22, 1L << 23,
                1L << 24, 1L << 25, 1L << 26, 1L << 27, 1L << 28, 1L << 29, 1L << 30, 1 << 31};

    /**
     * One trie prefix. valueToCounter maps each value to its number of votes from the subtree,
     * topAppearingVal is the value with the highest count, and hasOneMaxCount tells whether that
     * count is unshared.
     */
    private class TreeNode
    {
        final IPRange ipRange;
        private Object topAppearingVal = null;
        private Map valueToCounter = null;
        private Object value = null;
        private boolean hasOneMaxCount;
        private byte level;

        private TreeNode(long ipAdd, byte maskLength){
            this.ipRange = IPRange.createFromSignificantBits(ipAdd, maskLength);
            this.level = maskLength;
        }

        private TreeNode(IPRange range){
            this.ipRange = range;
        }

        private boolean isLeaf(){
            if(this.level == 32)
                return true;
            else
                return false;
        }

        private boolean isRightDescendent(IPRange range){
            // A leaf has no children, and at level 32 the bit index would be -1.
            if(range == null || isLeaf())
                return false;
            if(isDescendent(range)){
               if((EXTRACT_BIT[32 - this.level - 1] & range.getIpAddr()) > 0)
                       return true;
            }
            return false;
        }

        private boolean isDescendent(IPRange range){
            // A strictly longer mask excludes the node's own range.
            if(range.getIpMask() > this.ipRange.getIpMask() &&
                        this.ipRange.contains(range))
                return true;
            return false;
        }

        private boolean isLeftDescendent(IPRange range){
            if(range == null || isLeaf())
                return false;

            if(isDescendent(range)){
                if((EXTRACT_BIT[32 - this.level - 1] & range.getIpAddr()) == 0)
                        return true;
            }
            return false;
        }

        private Object getMaxCountValue(){
            return this.topAppearingVal;
        }

        private Integer getMaxCount(){
            return (Integer) valueToCounter.get(topAppearingVal);
        }

        private boolean hasOneMaxCount(){
            return this.hasOneMaxCount;
        }

        private Object getValue(){
            return value;
        }

        private void setValue(Object value){
            // Setting the value a node already holds keeps its accumulated counts.
            if(value.equals(this.value))
                return;
            this.value = value;
            if(valueToCounter == null){
                valueToCounter = new HashMap();
            }
            else
                valueToCounter.clear();

            valueToCounter.put(value, new Integer(1));
            this.topAppearingVal = value;
            hasOneMaxCount = true;
        }

    }

    public interface DFSIterator extends Iterator {}

    /**
     * Entries expose their key as an IPRange. createNode matches nodes with getKey, while the
     * order and descent checks use getIPRangeKey.
     */
    public interface IPPrefixLUTEntry extends Map.Entry {
        IPRange getIPRangeKey();
    }

    public IPPrefixLUT getIpPrefixLUT() {
        return ipPrefixLUT;
    }
    /**
     * Orders by start address, then by mask, so a prefix sorts before the longer prefixes that
     * share its start address; this is the depth-first pre-order the walk consumes.
     */
    public static Comparator createDFSComparator(){
        return new Comparator() {
            public int compare(Object o1, Object o2) {
                return compare((IPRange) o1, (IPRange)o2);

            }

            public int compare(IPRange ip1, IPRange ip2) {
                 // The differences are taken as long values and reduced through signum, so the
                 // result never overflows an int.
                 long addressDiff = ip1.getIpAddr() - ip2.getIpAddr() ;
                 if(addressDiff == 0){
                     long maskDiff = ip1.getIpMask() - ip2.getIpMask();
                     return signum(maskDiff);
                 }
                 return signum(addressDiff);
            }
        };
    }

    private static int signum(long num){
        if(num > 0)
            return 1;
        else if(num < 0)
            return -1;
        else return 0;
    }

}
