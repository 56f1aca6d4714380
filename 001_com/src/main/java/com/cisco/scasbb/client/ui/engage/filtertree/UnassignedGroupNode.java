package com.cisco.scasbb.client.ui.engage.filtertree;

import com.cisco.scasbb.backend.classification.ClassificationPackage;
import com.cisco.scasbb.backend.classification.Protocol;
import com.cisco.scasbb.backend.classification.util.ClassificationValidator;
import com.lorsaza.apps.engage.policy.Policy;
import com.lorsaza.apps.engage.policy.ProtocolFilter;
import com.lorsaza.apps.framework.commons.FilteredIterator;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.jface.viewers.TreeNode;
import org.eclipse.swt.graphics.Image;

/**
 * Provides specialized behavior to support identification of unassigned classification objects: each instance is a
 * folder whose children are the classification objects of one kind that are not in use.
 */
final class UnassignedGroupNode extends BasicTreeNode {

    /**
     * Classification package for reference 
     */
    private static final ClassificationPackage CLASSIF_PKG = ClassificationPackage.eINSTANCE;

    /**
     * Validator that we can leverage for in-use calculation.
     */
    private static final ClassificationValidator CLASSIF_VALIDATOR = ClassificationValidator.INSTANCE;

    /**
     * "Other Unassigned Protocols" folder, holding the unused protocols that
     * SIG_BASED_PROTOCOL_FILTER rejects.
     */
    private static final String OTHER_UNASSIGNED_PROTOCOLS = "Other Unassigned Protocols";

    /**
     * "Unassigned Flavors" folder
     */
    private static final String UNASSIGNED_FLAVORS = "Unassigned Flavors";

    /**
     * "Unassigned Signature-based Protocols" folder
     */
    private static final String UNASSIGNED_SIG_BASED_PROTOCOLS = "Unassigned Signature-Based Protocols";

    /**
     * "Unassigned Signatures" folder
     */
    private static final String UNASSIGNED_SIGNATURES = "Unassigned Signatures";

    /**
     * "Unassigned Zones" folder
     */
    private static final String UNASSIGNED_ZONES = "Unassigned Zones";

    /**
     * Each folder gets its own node instance, with its own lazily computed children. Folder order
     * here is the order shown under the default service.
     */
    public static TreeNode[] createAllUnassignedGroupNodes(Policy policy) {
        return new TreeNode[] { new UnassignedGroupNode(UNASSIGNED_SIG_BASED_PROTOCOLS, policy),
                new UnassignedGroupNode(OTHER_UNASSIGNED_PROTOCOLS, policy),
                new UnassignedGroupNode(UNASSIGNED_ZONES, policy), new UnassignedGroupNode(UNASSIGNED_FLAVORS, policy),
                new UnassignedGroupNode(UNASSIGNED_SIGNATURES, policy) };
    }

    private final Policy policy;

    private UnassignedGroupNode(Object value, Policy policy) {
        // The folder label string is the node value. collectChildren matches on it, so these
        // labels must stay distinct.
        super((String) value);
        this.policy = policy;
    }

    @Override
    public Image getImage() {
        return ClassificationTreeNodeUtils.IMG_FOLDER;
    }

    /**
     * Convenience method for adding child nodes for the objects of the specified Iterator to the specified accumulator
     * collection. If an object does not exist in usedObjects, then a child node is created with this node as its
     * parent and added to the accumulator.
     * 
     * @param accumulator
     * @param usedObjects
     *            collection of objects that are used and that can be referenced
     * @param subIter
     *            Iterator of the nodes that can be added
     */
    private void addUnused(ArrayList accumulator, final Set usedObjects, final Iterator subIter) {
        // Membership uses the Set's contains, so objects count as used by the set's equality
        // rules.
        for (Iterator iterator = subIter; iterator.hasNext();) {
            Object subNodeValue = iterator.next();
            // For each one that is not considered used, add as a child of the appropriate folder
            boolean isUsed = usedObjects.contains(subNodeValue);
            if (!isUsed) {
                addChild(accumulator, subNodeValue);
            }
        }
    }

    /**
     * The parent-node argument is not used; child parents are always this node, via addChild.
     */
    private void addUnused(TreeNode accumulatorParentNode, ArrayList accumulator, final List elementList,
            final Set usedObjects) {
        Iterator subIter = elementList.iterator();
        addUnused(accumulator, usedObjects, subIter);
    }

    /**
     * Determine the children for the unassigned protocols node in the tree.
     */
    private void childrenForOtherUnassignedProtocols(TreeNode accumulatorParentNode, ArrayList accumulator, Policy policy) {
        // Cache the set of used Protocols so can pass in as collection to addUnused()
        Set usedProtocols = getUsedProtocols(policy);

        // All protocols, and a filter accepting the ones that are not signature-based
        List protocolList = policy.getClassificationCfg().getProtocolList().getProtocols();
        // Takes the complement of the signature-based filter, so the two protocol folders split
        // all unused protocols with no overlap.
        ProtocolFilter otherUnassignedProtocolsFilter = new ProtocolFilter() {
            @Override
            public boolean accept(Protocol protocol) {
                return !ProtocolFilter.SIG_BASED_PROTOCOL_FILTER.accept(protocol);
            }
        };
        // Filtered iterator that only processes Protocols if accepted
        FilteredIterator filteredProtocolIter = new FilteredIterator(protocolList, otherUnassignedProtocolsFilter);
        // A protocol counts as used only if some service element references it. Use by other
        // objects does not count here.
        addUnused(accumulator, usedProtocols, filteredProtocolIter);
    }

    /**
     * Determine the children for the unassigned flavors node in the tree.
     */
    private void childrenForUnassignedFlavors(TreeNode accumulatorParentNode, ArrayList accumulator, Policy policy) {
        // Cache the set of used Flavors so can pass in as collection to addUnused()
        Set usedFlavors = getUsedElementsInServiceList(policy, CLASSIF_PKG.getServiceElement_Flavor());
        // A flavor counts as used when any service element in the service list references it.
        addUnused(accumulatorParentNode, accumulator, policy.getClassificationCfg().getFlavorList().getFlavors(),
                usedFlavors);
    }

    /**
     * Determine the children for the unassigned signature-based protocols node in the tree.
     */
    private void childrenForUnassignedSigBasedProtocols(TreeNode accumulatorParentNode, ArrayList accumulator,
            Policy policy) {
        // Cache the set of used Protocols so can pass in as collection to addUnused()
        Set usedProtocols = getUsedProtocols(policy);

        // Filtered iterator that only processes Protocols if accepted
        List protocolList = policy.getClassificationCfg().getProtocolList().getProtocols();
        // Uses the same used-protocol set as the other protocol folder. Only the filter differs.
        FilteredIterator filteredProtocolIter = new FilteredIterator(protocolList,
                ProtocolFilter.SIG_BASED_PROTOCOL_FILTER);
        addUnused(accumulator, usedProtocols, filteredProtocolIter);
    }

    /**
     * Determine the children for the unassigned signatures node in the tree.
     */
    private void childrenForUnassignedSignatures(TreeNode accumulatorParentNode, ArrayList accumulator, Policy policy) {
        // Cache the set of used Signatures so can pass in as collection to addUnused()
        Set usedSignatures = CLASSIF_VALIDATOR.getUsedObjects(policy.getClassificationCfg().getProtocolList(),
                CLASSIF_PKG.getProtocolElement_Signature());
        // Signatures are checked against protocol elements in the protocol list, not the service
        // list.
        addUnused(accumulatorParentNode, accumulator, policy.getClassificationCfg().getSignatureList().getSignatures(),
                usedSignatures);
    }

    /**
     * Determine the children for the unassigned zones node in the tree.
     */
    private void childrenForUnassignedZones(TreeNode accumulatorParentNode, ArrayList accumulator, Policy policy) {
        // Cache the set of used Zones so can pass in as collection to addUnused()
        Set usedZones = getUsedElementsInServiceList(policy, CLASSIF_PKG.getServiceElement_Zone());
        // A zone counts as used when any service element in the service list references it.
        addUnused(accumulatorParentNode, accumulator, policy.getClassificationCfg().getZoneList().getZones(),
                usedZones);
    }

    private Set getUsedElementsInServiceList(Policy policy, EStructuralFeature containmentFeature) {
        return CLASSIF_VALIDATOR.getUsedObjects(policy.getClassificationCfg().getServiceList(), containmentFeature);
    }

    private Set getUsedProtocols(Policy policy) {
        return getUsedElementsInServiceList(policy, CLASSIF_PKG.getServiceElement_Protocol());
    }

    protected void collectChildren(ArrayList accumulator) {
        // Sets of used objects are recomputed for each folder on first expansion. They are never
        // refreshed, because children are initialized only once. An unknown label leaves the
        // folder empty.
        if (value.equals(UNASSIGNED_SIG_BASED_PROTOCOLS)) {
            childrenForUnassignedSigBasedProtocols(this, accumulator, policy);

        } else if (value.equals(OTHER_UNASSIGNED_PROTOCOLS)) {
            childrenForOtherUnassignedProtocols(this, accumulator, policy);

        } else if (value.equals(UNASSIGNED_ZONES)) {
            childrenForUnassignedZones(this, accumulator, policy);

        } else if (value.equals(UNASSIGNED_FLAVORS)) {
            childrenForUnassignedFlavors(this, accumulator, policy);

        } else if (value.equals(UNASSIGNED_SIGNATURES)) {
            childrenForUnassignedSignatures(this, accumulator, policy);
        }
    }

}
