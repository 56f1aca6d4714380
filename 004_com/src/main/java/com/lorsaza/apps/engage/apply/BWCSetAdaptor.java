/*
 * Collects the distinct bandwidth-controller settings of all packages into one numbered set. For
 * each package it builds peers for the upstream and downstream primary controller, then for each
 * listed controller, and a TreeMap ordered by a custom comparator keeps only the first of any
 * peers that compare equal, giving it an id from a pool sized by the configured maximum. The map
 * and an insertion-ordered list are exposed read-only, and a per-package lazy list later turns a
 * package's controller index into the set id through the same map.
 */
package com.lorsaza.apps.engage.apply;

import com.lorsaza.apps.engage.EngageSMLConfiguration;
import com.lorsaza.apps.engage.common.ApplyException;
import com.lorsaza.apps.engage.common.BWController;
import com.lorsaza.apps.engage.common.GlobalController;
import com.lorsaza.apps.engage.common.GlobalControllersArray;
import com.lorsaza.apps.engage.common.ItemNotFoundException;
import com.lorsaza.apps.engage.foundations.IDPool;
import com.lorsaza.apps.engage.policy.PackageArray;
import com.lorsaza.apps.engage.policy.Policy;
import com.lorsaza.apps.engage.policy.SePlatformData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.log4j.Category;

public class BWCSetAdaptor {

    private static final Category logcat = Category
            .getInstance(BWCSetAdaptor.class);

    public static final int MAX_NUMBER_BWC = 
		EngageSMLConfiguration.getMaxBWC();
    
    //Set<BWCPeer>
    private TreeMap bwcMap;
    private ArrayList bwcList;
    private final Policy policy;
    private final SePlatformData sePlatformData;
	private final PackageArray packages;
	private final IDPool idPool = new IDPool(MAX_NUMBER_BWC);


	public BWCSetAdaptor(
			Policy policy,
			SePlatformData sePlatformData,
			PackageArray packages)
				throws ApplyException {
        this.policy = policy;
        this.sePlatformData = sePlatformData;
		this.packages = packages;
        // The comparator, not equals, decides which peers count as duplicates, so the TreeMap key
        // lookup is what merges them.
        bwcMap = new TreeMap(getBWCComperator());
        bwcList = new ArrayList();
        init();
    }

    private void init()
            throws ApplyException {
        PackageArray packages = this.packages;
        for (Iterator it = packages.iterator(); it.hasNext();) {
			com.lorsaza.apps.engage.policy.Package pkg =
				(com.lorsaza.apps.engage.policy.Package) it.next();
            // Setting the primary BWC into the bwc map
			BWCPeer bwc = createPrimaryBWCPeer(pkg, 1);
			// Direction 1 is upstream and 2 downstream, as in getGlobCtrlArrayByDir; an id is
			// fixed at first insertion, so a package's primaries claim ids before its other
			// controllers.
			addBWCPeerToSet(bwc);
			bwc = createPrimaryBWCPeer(pkg, 2);
			addBWCPeerToSet(bwc);
			for (Iterator it2 = pkg.getBWControllers().listIterator();
					it2.hasNext();) {
				BWController bwcTemp = (BWController) it2.next();
				BWCPeer peer = createBWCPeer(bwcTemp);
				addBWCPeerToSet(peer);
			}
        }
		if (logcat.isDebugEnabled()) {
			logcat.debug("building BWC set completed: there are "
					+ bwcList.size() + " distinct BWCs");
		}

    }

	private void addBWCPeerToSet(BWCPeer peer)
			throws ApplyException {
		if (bwcMap.containsKey(peer) == false) {
			// An id is taken only for a peer not yet present, so repeated settings never use up
			// the pool; once it is empty the whole build fails with ApplyException.
			if (idPool.hasNext() == false) {
				throw new ApplyException(
						"Too many distinct BWC");
			}
			bwcMap.put(peer, new Integer(idPool.withdrawFirstAvailableId()));
			bwcList.add(peer);
		}
	}
	
	public Map getBWControllersMap() {
        return Collections.unmodifiableMap(bwcMap);
    }

    public List getBWControllers() {
		return Collections.unmodifiableList(bwcList);
    }

    private Comparator getBWCComperator() {
        return new Comparator() {

            final Long zero = new Long(0);


            public int compare(Object o1, Object o2) {
                BWCPeer bwc1 = (BWCPeer) o1;
                BWCPeer bwc2 = (BWCPeer) o2;
                
                // True only when exactly one of the two is a sub-controller; that one sorts after,
                // so all sub-controllers follow all others.
                if (!bwc1.isSubBWC()
                        == bwc2.isSubBWC()) {
                    return bwc1.isSubBWC() ? 1 : -1;
                }
                if (bwc1.getGcIdx()
                        != bwc2.getGcIdx()) {
                    return bwc1.getGcIdx() - bwc2.getGcIdx();
                }
                int alCompare = bwc1.getAssuranceLevel()
                        .compareTo(bwc2.getAssuranceLevel());
                if (alCompare != 0) {
                    return alCompare;
                }
                // Orders by ascending PIR: with bwc1 PIR 500 and bwc2 PIR 300 the difference is
                // -200, and 0.compareTo(-200) gives 1, placing bwc1 after.
                int pirCompare = zero.compareTo(new Long((bwc2.getPir() - bwc1.getPir())));
                if (pirCompare != 0) {
                    return pirCompare;
                }

                // isPrimary is not compared, so a primary and a non-primary peer with equal sub
                // flag, gc index, assurance level, PIR and CIR share one entry and one id.
                return zero.compareTo(new Long((bwc2.getCir() - bwc1.getCir())));

            }

            public boolean equals(Object o1) {
                return super.equals(o1);
            }
        };
    }

    public List createBwcPkgIdxToSetIdxMap(
			final com.lorsaza.apps.engage.policy.Package pkg) {
        final Integer UNSET_LOCATION = new Integer(-1);
        int maxBWCInstances = EngageSMLConfiguration
				.getMaxBWCInstances();
        ArrayList map = new ArrayList(maxBWCInstances) {

            //Return int idx
            public Object get(int bwcPkgIdx) {
				// A slot is unfilled only while it holds the very UNSET_LOCATION object (identity
				// test); on first read the package's controller at that index is rebuilt as a
				// peer, its id looked up in bwcMap and cached. If the package has no controller
				// there the slot keeps -1.
				if (super.get(bwcPkgIdx) == UNSET_LOCATION) {
					try {
						BWController bwc = pkg.getBWControllers()
								.getAt(bwcPkgIdx);
						BWCPeer peer = createBWCPeer(bwc);
						set(bwcPkgIdx, bwcMap.get(peer));
					} catch (ApplyException e) {
						throw new RuntimeException(e);
					} catch (
						ItemNotFoundException e) {
						// no BWC at this index: the location stays unset
					}

                }
                return super.get(bwcPkgIdx);
            }
        };
        for (int i = 0; i < maxBWCInstances; i++) {
            map.add(UNSET_LOCATION);
        }
        // The unmodifiable wrapper's get delegates to the subclass above, so lazy resolution still
        // runs while callers cannot write to the list.
        return Collections.unmodifiableList(map);
    }

	BWCPeer createBWCPeer(BWController bwc)
			throws ApplyException {
		try {
			BWCPeer peer = new BWCPeer();
			peer.setCir(bwc.getCIR());
			peer.setAssuranceLevel(bwc.getAssuranceLevel());
			peer.setPrimary(false);
			// Non-primary peers are keyed by the remapped gc index, while the PIR calculation
			// below is still given the controller's own index.
			int actualGCIdx = getActualGcIndex(bwc.getGlobalControllerIndex(),
					bwc.getDirection());
			peer.setGcIdx(actualGCIdx);
			peer.setSubBWC(bwc.isSubBWController());
			peer.setPir(PirCalculator.getInstance().calculatePir(policy,
					sePlatformData,
					bwc.getPIR(),
					bwc.getCIR(),
					bwc.getDirection(),
					bwc.getGlobalControllerIndex()));
			return peer;
		} catch (ItemNotFoundException e) {
			throw new ApplyException(e);
		}

	}

	BWCPeer createPrimaryBWCPeer(
				com.lorsaza.apps.engage.policy.Package pkg, int direction)
			throws ApplyException {
		try {
			BWController primary = pkg.getPrimaryBWC(direction);
			BWCPeer peer = new BWCPeer();
			peer.setCir(primary.getCIR());
			peer.setAssuranceLevel(primary.getAssuranceLevel());
			peer.setPrimary(true);
			// Unlike createBWCPeer, the primary's gc index is stored without getActualGcIndex
			// remapping and the peer is never marked as a sub-controller.
			peer.setGcIdx(primary.getGlobalControllerIndex());
			peer.setSubBWC(false);
			long pir = primary.getPIR();
			peer.setPir(PirCalculator.getInstance().calculatePir(policy,
					sePlatformData, pir, peer.getCir(), direction,
					peer.getGcIdx()));
			return peer;
		} catch (ItemNotFoundException e) {
			throw new ApplyException(e);
		}

	}

	private int getActualGcIndex(int gcIndex, int dir)
			throws ItemNotFoundException {
		// Only type 0 controllers in virtual links mode are remapped; e.g. with 3 type-2
		// controllers the start index passed on is 4.
		GlobalControllersArray gcArray = getGlobCtrlArrayByDir(policy, dir);
		GlobalController gc = gcArray.getAt(gcIndex);
		// type 0 controllers in virtual links mode are placed after the type 2 controllers
		if (gc.getType() == 0
				&& policy.getPolicySettings().isVirtualLinksMode()) {
			int globalGcIndexStart = gcArray
					.getNumberOfGlobalControllerByType(2) + 1;
			return sePlatformData.calculateGlobalVirtualLinkActualAgcIndex(
					globalGcIndexStart,
					gcIndex);
		}
	return gcIndex;

}

	private GlobalControllersArray getGlobCtrlArrayByDir(Policy policy,
			int dir) {
		GlobalControllersArray globalControllers;
		// Any direction other than 1 selects the downstream array, and only element 0 of either
		// array is consulted.
		if (dir == 1) {
			globalControllers = policy.getPolicySettings()
					.getUpstreamGlobalControllersArray()[0];
		} else {
			globalControllers = policy.getPolicySettings()
					.getDownstreamGlobalControllersArray()[0];
		}
		return globalControllers;
	}

}
