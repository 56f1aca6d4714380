/*
 * Walks and edits a binary trie of IP prefixes owned by IpRangeMap, taking one bit per level from
 * the most significant bit down. The traverser keeps a cursor: the current slot n (null, a Node or
 * a subscriber entry), its parent node, and the prefix bits and depth taken so far. Callers reset,
 * step down with traverse once per bit, then read or write the slot with getSubscriber,
 * setSubscriber, getSubscribers or removeSubscribers. traverse creates missing nodes on the way,
 * so stepping through empty slots grows the tree, and removeSubscribers detaches a branch and then
 * puts the cursor back on the root.
 */
package com.lorsaza.management.smm.database;

import com.lorsaza.management.common.IpRange;

import java.io.PrintStream;

final class Traverser {

    private IpRangeMap map;

    /**
     * Current slot: null when empty, a Node for an inner branch, otherwise a subscriber entry.
     */
    private Object n;
    /**
     * Node that holds n, or null while the cursor is at the root.
     */
    private Node parent;
    // depth - how deep in the tree, the number of bits in the ip and the index of the first bit to ignore

    private int depth;
    /**
     * Prefix bits chosen so far, kept in the low 32 bits with bit 31 taken first.
     */
    private long ip;


    Traverser(IpRangeMap m) {
        map = m;
        reset();

    }

    /**
     * Puts the cursor on the root with an empty prefix. This is needed before each new walk,
     * because traverse only moves downwards.
     */
    void reset() {
        n = map.root;
        parent = null;
        depth = 0;
        ip = 0;
    }

    boolean isOnNode() {
        return isNode(n);
    }

    private static boolean isNode(Object o) {
        return o instanceof Node;
    }

    boolean isOnSubscriber() {
        return isSubscriber(n);
    }

    private static boolean isSubscriber(Object o) {
        return o instanceof IpRangeMap.SubscriberData;
    }

    boolean isOnEmpty() {
        return isEmpty(n);
    }

    private static boolean isEmpty(Object o) {
        return o == null;
    }


    /**
     * Returns the bit chosen on the last step. traverse stored it at position 31 - (depth - 1),
     * which is 32 - depth once depth has been incremented. Callers use it only when parent is
     * non-null, so depth is at least 1.
     */
    private int getLastBit() {
        return (ip & (1 << (32 - depth))) != 0 ? 1 : 0;
    }

    IpRange getCurrentIpRange() {
        return IpRange.createFromSignificantBits(ip, (byte) depth);
    }


    /**
     * Steps into child i (0 or 1). An empty slot is first replaced by a new empty Node, linked
     * into the parent or made the root. The cursor must not be on a subscriber entry, because the
     * cast to Node would fail. Example from the root: traverse(1) then traverse(0) leaves ip at
     * 0x80000000 and depth at 2, so getCurrentIpRange gives the 2-bit prefix 10.
     */
    void traverse(int i) {
        if (n == null) {
            n = new Node(null, null);

            if (parent == null) {
                map.root = n;
            } else {
                parent.set(getLastBit(), n );
            }
        }

        parent = (Node)n;
        n = parent.get(i);

        // the ip is filled from its most significant bit downwards
        ip |= (long) i << (31 - depth);
        depth ++;

    }

    IpRangeMap.SubscriberData getSubscriber() {
        return (IpRangeMap.SubscriberData)n;
    }

    private static IpRangeMap.SubscriberData getSubscriber(Object n) {
        return (IpRangeMap.SubscriberData)n;
    }

    /**
     * Stores s in the cursor's slot by writing the parent's child for the last bit, or the root at
     * depth 0.
     */
    void setSubscriber(IpRangeMap.SubscriberData s) {
        if (parent == null) {
            map.root = s;
        } else {
            parent.set(getLastBit(), s);
        }
    }


    SubscriberIpRange[] getSubscribers() {
        return getSubTree(false);
    }

    SubscriberIpRange[] removeSubscribers() {
        return getSubTree(true);
    }

    /**
     * With remove, the branch is unlinked from the map first. n still references it, so the
     * counting and collecting below read the detached subtree.
     */
    private SubscriberIpRange[] getSubTree(boolean remove) {

        if (remove) {

            if (parent == null) {
                map.root = null;
            } else {

                // walk down to the current position, finding the highest branch that holds nothing else
                Node current = (Node)map.root;
                Node currentParent = null;

                Node removalRootParent = null;
                int removalRootBit = 0;

                int lastBit = 0;
                boolean removalCandidateSet = true;
                // At each level the sibling of the taken bit is checked. A non-empty sibling means
                // the path above must stay. An empty one starts a candidate cut at the link from
                // the previous node, and it holds until a later non-empty sibling clears it.
                // Example: with path bits 1,0, the root's 0-child empty and the level-1 node's
                // 1-child a subscriber, the candidate is cleared at level 1, so only the cursor's
                // slot is unlinked.
                for (int b=0; b<depth; b++) {
                    final int nextBit = ( (ip & (1 << (31 - b))) != 0 ) ? 1 : 0;
                    final Object item = current.get(1-nextBit);
                    if (!isEmpty(item)) {
                        removalRootParent = null;
                        removalCandidateSet = false;
                    } else {
                        if (!removalCandidateSet) {
                            removalRootParent = currentParent; // node
                            removalRootBit = lastBit; // 0 or 1
                            removalCandidateSet = true;
                        }
                    }
                    currentParent = current;
                    lastBit = nextBit;

                    if (b < depth - 1) // we don't want to get a node passing the last level
                        current = (Node)current.get(nextBit);
                }
                // If the last level had a non-empty sibling, only the cursor's slot is removed.
                // Otherwise the cut is made at the highest link whose subtree holds nothing but
                // this path, and the whole map is cleared when that link is the root.
                if (!removalCandidateSet) {
                    parent.set(getLastBit(), null);
                } else {
                    if (removalRootParent != null) {
                        removalRootParent.set(removalRootBit, null);
                    } else {
                        map.root = null;
                    }
                }
            }
        }

        // A first pass sizes the result and a second fills it, in ascending address order because
        // the 0 child is visited first.
        final int j = countSubscribers(n);
        final SubscriberIpRange[] ret = new SubscriberIpRange[j];
        getSubscribers(n, ip, depth, ret, 0);


        if (remove)
            reset();
        return ret;
    }




    /**
     * Counts the inner Nodes at and below the cursor, not the subscriber entries.
     */
    int countNodes() {
        return countNodes(n);
    }


    private static int countNodes(Object n) {
        if (isNode(n)) {
            final Node e = (Node)n;
            return countNodes(e.node0) + countNodes(e.node1) + 1;
        } else {
            return 0;
        }
    }


    int countSubscribers() {
        return countSubscribers(n);
    }

    // use only for debug - prints all map
    void debugPrintMap() {
        debugPrintMap(System.out);
    }

    void debugPrintMap(PrintStream out) {
        debugPrintMap(out, map.root, IpRange.createFromSignificantBits(0L,(byte) 0));
    }

    void debugPrintMapFromCurrentPosition(PrintStream out) {
        debugPrintMap(out, n, getCurrentIpRange());
    }

    /**
     * Prints each Node with its two children and each subscriber with its name and expiry time,
     * indenting one space per level.
     */
    static void debugPrintMap(PrintStream out, Object n, IpRange ip) {
        out.println("printout of IpRangeMap (from "+n+" in "+ip+")");
        debugPrintMap(out, n, ip, " ");
        out.println("end of IpRangeMap printout");
    }


    private static void debugPrintMap(PrintStream out, Object n, IpRange ip, String indent) {
        if (isNode(n)) {
            final Node node = (Node)n;
            out.println(" "+ip+indent+n+"[0="+node.node0+",1="+node.node1+"]");
            int bits = ip.getNumOfSignificantBits();
            debugPrintMap(out, node.node0, IpRange.createFromSignificantBits(ip.getIpAddr(),(byte)(bits+1)), indent+" ");
            // The 1 child's range sets the bit just below the parent's prefix. For example, prefix
            // length 1 with address 0 gives the child address 0x40000000.
            debugPrintMap(out, node.node1, IpRange.createFromSignificantBits(ip.getIpAddr() | (1L<<(31-bits)),(byte)(bits+1)), indent+" ");
        }
        if (isSubscriber(n)) {
            out.println(" "+ip+indent+n+"[name="+
                    getSubscriber(n).getSubscriberName() + " expire-time=" + getSubscriber(n).expirationTime+"]");
        }

    }



    /**
     * Any non-null slot that is not a Node counts as one subscriber.
     */
    private static int countSubscribers(Object n) {
        if (isNode(n)) {
            final Node e = (Node)n;
            return countSubscribers(e.node0) + countSubscribers(e.node1);
        } else if (!isEmpty(n)) {
            return 1;
        } else {
            return 0;
        }
    }


    /**
     * Writes each subscriber below n into r starting at index i, and returns the next free index.
     * numOfBitsInMask grows by one per level, and the 1 branch sets bit 31 - numOfBitsInMask of
     * ip.
     */
    private static int getSubscribers(Object n, long ip, int numOfBitsInMask, SubscriberIpRange[] r, int i) {
        if (isNode(n)) {
            final Node e = (Node)n;
            i = getSubscribers(e.node0, ip, numOfBitsInMask+1, r, i);
            i = getSubscribers(e.node1, ip | (1L<<(31-numOfBitsInMask)), numOfBitsInMask+1, r, i);
            return i;
        } else if (isSubscriber(n)) {
            r[i] = new SubscriberIpRange(getSubscriber(n).getSubscriberName(), IpRange.createFromSignificantBits(ip, (byte)numOfBitsInMask));
            return i + 1;
        } else {
            return i;
        }
    }







    /**
     * Binary trie node; each child is null, another Node or a subscriber entry.
     */
    static class Node {
        Object node0, node1;

        Node(Object n0, Object n1) {
            node0 = n0;
            node1 = n1;
        }

        Object get(int i) {
            return i==0 ? node0 : node1;
        }

        void set(int i, Object n) {
            if (i==0) {
                node0 = n;
            } else {
                node1 = n;
            }
        }

        @Override
        public String toString() {
            return "Node@"+Integer.toHexString(hashCode());
        }

    }

}
