package com.lorsaza.apps.engage.policy;

import com.cisco.scasbb.backend.classification.ClassificationConfiguration;
import com.cisco.scasbb.backend.classification.NamedObjectCollection;
import com.cisco.scasbb.backend.classification.Protocol;
import com.cisco.scasbb.backend.classification.ProtocolElement;
import com.cisco.scasbb.backend.classification.ProtocolList;
import com.cisco.scasbb.backend.classification.ServiceElement;
import com.cisco.scasbb.backend.classification.Signature;
import com.cisco.scasbb.backend.classification.SignatureList;
import com.cisco.scasbb.backend.classification.mng.ClassificationConfigurationManager;
import com.cisco.scasbb.backend.classification.mng.SignatureRepository;
import com.cisco.scasbb.backend.classification.util.ClassificationModelHelper;
import com.cisco.scasbb.backend.classification.util.CollectionDiff;
import com.cisco.scasbb.backend.classification.util.CollectionDiffImpl;
import com.cisco.scasbb.backend.classification.util.CollectionUtil;
import com.lorsaza.apps.engage.Engage;
import com.lorsaza.apps.engage.EngageVersion;
import com.lorsaza.apps.engage.common.ImportExportException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Category;
import org.eclipse.emf.common.util.Diagnostic;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.util.Diagnostician;
import org.eclipse.emf.ecore.util.EcoreUtil;

/**
 * Imports DSS: discovers new and modified protocols and signatures, etc. Also,
 * checks if the DSS can be attached or detached. Explicitly not thread safe.
 */
public class DssImporter {
    private static final Category logcat = Category.getInstance(DssImporter.class);

    private Policy policy;

    private List contributedProtocols;

    private List enhancedProtocols;

    private Diagnostic diagnostic;

    private SignatureList defaultSignatures;

    public DssImporter(Policy policy) {
        this.policy = policy;
    }

    protected Policy getPolicy() {
        return this.policy;
    }

    protected void setPolicy(Policy policy) {
        this.policy = policy;
    }

    public void removeDynamicSignatureScript(boolean forceRemoval) throws PolicyInconsistencyException, ImportExportException {
        if (policy.getDynamicSignatureScript().isEmpty()) {
            //nothing to remove
            return;
        }

        // Removal imports an empty DSS, so the old contributions go through the same diff,
        // validation and service-clearing path as a replacement. forceRemoval decides whether used
        // protocols block it.
        DynamicSignaturesScript emptyDss = new DynamicSignaturesScript();
        importDynamicSignatureScript(emptyDss, forceRemoval);
    }

    public void importDynamicSignatureScript(DynamicSignaturesScript script) throws ImportExportException,
            PolicyInconsistencyException {
        importDynamicSignatureScript(script, false);
    }

    public void importDynamicSignatureScript(File file) throws ImportExportException, FileNotFoundException, IOException,
            PolicyInconsistencyException {
        DynamicSignaturesScript dynamicSignatureScript = new DynamicSignaturesScript(file);
        importDynamicSignatureScript(dynamicSignatureScript);
    }

    public void importDynamicSignatureScript(File file, boolean forceRemoval) throws ImportExportException, FileNotFoundException,
            IOException, PolicyInconsistencyException {
        DynamicSignaturesScript dynamicSignatureScript = new DynamicSignaturesScript(file);
        importDynamicSignatureScript(dynamicSignatureScript, forceRemoval);
    }

    public void importDynamicSignatureScript(DynamicSignaturesScript newDss, boolean forceRemoval) throws ImportExportException,
            PolicyInconsistencyException {
        try {
            //Verify that the DSS is compatible with the Engage version.
            List errors = canAttachDss(newDss);
            // Only the first compatibility error becomes the exception message.
            if (errors != null && !errors.isEmpty()) {
                throw new ImportExportException((String) errors.get(0));
            }

            // Compute the new protocol contributions before any change is applied. Once the DSS is
            // applied, its protocols are already in the policy list, and the name diff would come
            // out empty.
            DynamicSignaturesScript oldDss = this.policy.getDynamicSignatureScript();
            //Save the list of new protocols from the new DSS in order to
            // generate new service elements for them.
            List newProtocolContributions = computeNewProtocolContributions(newDss);

            //Create a copy of the policy protocol/signature lists in order to
            //validate the model with the changes made to it by the new DSS.
            //This is necessary to make sure the DSS and the changes it requires
            //on the model would not render the model invalid.
            ClassificationConfiguration configuration = ClassificationConfigurationManager.getInstance()
                    .copy(this.policy.getClassificationCfg());
            ProtocolList protocolListCopy = configuration.getProtocolList();
            SignatureList signatureListCopy = configuration.getSignatureList();
            // The first pass runs on a copy of the classification configuration, with the service
            // clearing switched off. If the result fails validation, the exception leaves the
            // policy untouched. The second pass repeats the same steps on the live lists only
            // after the copy validated.
            applyChanges(newDss, oldDss, protocolListCopy, signatureListCopy, forceRemoval, false);

            //Validate the model.
            String errMsg = validate(protocolListCopy, signatureListCopy);
            if (errMsg != null) {
                throw new ImportExportException("Error while importing DSS: " + errMsg);
            }
            //Validated, alter the policy.
            ProtocolList protocolList = this.policy.getProtocolList();
            SignatureList signatureList = this.policy.getClassCfg().getSignatureList();

            // This pass sets doClearSrvAssociation to true. Service elements that reference
            // protocols about to be removed are dropped first, or a PolicyInconsistencyException
            // is thrown when forceRemoval is false.
            applyChanges(newDss, oldDss, protocolList, signatureList, forceRemoval, true);
            //Optional, performed in order to validate that something
            //has not gone wrong while applying the changes.
            errMsg = validate(protocolList, signatureList);
            if (errMsg != null) {
                throw new ImportExportException("Error while importing DSS: " + errMsg);
            }

            // The DSS is stored on the policy only after both validations passed. A failure
            // earlier leaves the previously attached script in place.
            this.policy.setDynamicSignatureScript(newDss);
            // Look the new protocols up by name in the live list. This yields the instances the
            // policy now holds rather than the DSS's own objects, so buddy service elements point
            // at model members.
            List newProtocols = findAllByName(protocolList, newProtocolContributions);
            createServiceElementsByBuddy(newProtocols, newDss);
        } catch (IOException exception) {
            logcat.error(exception.toString(), exception);
            throw new ImportExportException("Error setting new DSS");
        }

    }

    /**
     * Returns the message of the first child diagnostic that is a warning or an error, or null
     * when there is none. Warnings reject an import just as errors do. Protocols are validated
     * only when the signature list produced neither; otherwise the signature diagnostic is the one
     * reported.
     */
    private String validate(ProtocolList protocolList, SignatureList signatureList) {
        Diagnostic diagnostic = Diagnostician.INSTANCE.validate(signatureList);
        //Only validate the protocols when the signatures are free of errors and warnings
        if (diagnostic.getSeverity() != Diagnostic.ERROR && diagnostic.getSeverity() != Diagnostic.WARNING) {
            diagnostic = Diagnostician.INSTANCE.validate(protocolList);
        }

        logcat.debug(diagnostic.getMessage());
        for (Iterator i = diagnostic.getChildren().iterator(); i.hasNext();) {
            Diagnostic childDiagnostic = (Diagnostic) i.next();
            switch (childDiagnostic.getSeverity()) {
                case Diagnostic.WARNING:
                case Diagnostic.ERROR:
                    logcat.debug("\t" + childDiagnostic.getMessage());
                    return childDiagnostic.getMessage();
            }
        }
        return null;
    }

    private void applyChanges(DynamicSignaturesScript newDss, DynamicSignaturesScript oldDss, ProtocolList protocolList,
            SignatureList signatureList, boolean forceClean, boolean doClearSrvAssociation) throws ImportExportException,
            IOException, PolicyInconsistencyException {

        //Save the protocol differentials between the old DSS and the new one.
        //This will allow applying the removals and additions to the list.
        CollectionDiff protocolsDiff = computeDssProtocolsDiff(protocolList, newDss, oldDss);
        // Clearing is skipped on the validation pass. findUsage searches the policy's own service
        // list, not the copy, so removing elements there would alter the live policy before
        // validation.
        if (doClearSrvAssociation) {
            List protocolsToRemove = getProtocolsToRemove(protocolsDiff);
            //Clear all the existing reference to the old protocols, to prepare
            // for their removal
            clearServiceAssociation(forceClean, protocolList, protocolsToRemove);
        }
        //Compute the signatures from the old DSS that must be removed in order
        // to allow installing the new DSS.
        List sigsToRemove = computeSignatureToRemove(newDss, oldDss);
        //Compute the new signatures contributed by the DSS.
        List sigsToAdd = computeNewSignatureContributions(signatureList, newDss, oldDss);

        //Apply the changes to the model
        applyProtocolRemovals(protocolList, protocolsDiff);
        // Order matters. Protocol removals come first, then signature removals, then signature
        // additions, then protocol additions. Protocol additions rebind each ProtocolElement to
        // the signature of the same name in the list, so those signatures must already have been
        // added.
        applySignatureRemovals(signatureList, protocolList, sigsToRemove);
        applySignatureAdditions(signatureList, sigsToAdd);
        applyProtocolAdditions(protocolList, signatureList, protocolsDiff);

        //Set the indexes of the signatures in the list to the ones given in the DSS.
        verifyCorrectSignatureId(signatureList, newDss);
    }

    /**
     * Every signature in the new DSS must be found by name in the list after the changes, or a
     * RuntimeException is thrown. The list entry's index is overwritten with the index given in
     * the DSS.
     */
    private void verifyCorrectSignatureId(SignatureList signatureList, DynamicSignaturesScript newDss) throws ImportExportException,
            IOException {
        List sigsFromDss = newDss.getSignatures();
        for (Iterator iter = sigsFromDss.iterator(); iter.hasNext();) {
            Signature sigFromDss = (Signature) iter.next();
            Signature sigFromList = (Signature) signatureList.findByName(sigFromDss.getName());
            if (sigFromList == null) {
                throw new RuntimeException("Error occurred while importing DSS: Signature " + sigFromDss.getName()
                        + " not found.");
            }
            sigFromList.setIndex(sigFromDss.getIndex());
        }
    }

    private void clearServiceAssociation(boolean forceRemoval, ProtocolList protocolList, List protocolsToRemove)
            throws PolicyInconsistencyException {
        // Usage is searched for the list's instances of the protocols, since the diff holds copies
        // that no service references.
        Map usageMap = findUsage(findAllByName(protocolList, protocolsToRemove));
        //If the protocols are used by services, refuse unless forced
        if (!forceRemoval && !usageMap.isEmpty()) {
            throw new PolicyInconsistencyException("Cannot replace DSS: the attached DSS contributes protocols that are associated with services.");
        }

        clearServiceElements(usageMap);
    }

    /**
     * Only removed protocols whose ProtocolElement list is empty count as going away. Their
     * service associations are the ones cleared.
     */
    private List getProtocolsToRemove(CollectionDiff protocolsDiff) {
        List protocolsToRemove = new ArrayList();
        for (Iterator iter = protocolsDiff.getRemovedElements().iterator(); iter.hasNext();) {
            Protocol p = (Protocol) iter.next();
            if (p.getProtocolElements().isEmpty()) {
                protocolsToRemove.add(p);
            }
        }
        return protocolsToRemove;
    }

    /**
     * Computes the protocols of the new DSS that are not in the policy's
     * protocol list yet.
     * 
     * @param newDss
     * @return List of newly added protocols
     */
    private List computeNewProtocolContributions(DynamicSignaturesScript newDss) throws ImportExportException, IOException {
        return CollectionUtil.asymmetricDiffByName(newDss.getProtocols(), getPolicy().getProtocolList().getProtocols());
    }

    /**
     * Computes the new signatures contributed by the new DSS.
     * 
     * @param signatures
     * @param newDss
     * @param oldDss
     * @return List of new signatures
     */
    private List computeNewSignatureContributions(SignatureList signatures, DynamicSignaturesScript newDss, DynamicSignaturesScript oldDss)
            throws ImportExportException, IOException {
        // New contributions are the DSS signatures whose names are not among the old DSS
        // signatures present in the list. For example, old DSS {A, B}, list holding A and B, new
        // DSS {B, C}: the result is {C}.
        List oldDssSigs = findAllByName(signatures, oldDss.getSignatures());
        return CollectionUtil.asymmetricDiffByName(newDss.getSignatures(), oldDssSigs);
    }

    /**
     * All the signatures contributed by the old DSS that do not appear in the
     * new DSS and are not pre-loaded are surely irrelevant and must be removed.
     * @param newDss
     * @param oldDss
     */
    private List computeSignatureToRemove(DynamicSignaturesScript newDss, DynamicSignaturesScript oldDss)
            throws ImportExportException, IOException {
        // Start from the old DSS signatures whose names are absent from the new DSS, then drop the
        // pre-loaded ones. For example, old {A, B, C}, new {B}, defaults {C}: the result is {A}.
        List oldDssSigContributions = CollectionUtil.asymmetricDiffByName(oldDss.getSignatures(), newDss.getSignatures());
        return computeDssSignatureContributions(oldDssSigContributions);
    }

    /**
     * Filter from the given list all the signatures that are pre-loaded
     * @param oldDssSigContributions
     *            a list of signature (e.g the list of all the signatures
     *            contributed by an existing DSS).
     */
    private List computeDssSignatureContributions(List oldDssSigContributions) {
        // Matching is by name only, so a DSS signature that shares a name with a default signature
        // is never treated as a DSS contribution.
        return CollectionUtil.asymmetricDiffByName(oldDssSigContributions, getDefaultSignatures().getSignatures());
    }

    /**
     * Load the list of default signatures if they have not been loaded yet.
     * 
     * @return The default signature list
     */
    private SignatureList getDefaultSignatures() {
        // The default list is loaded once per importer and reused for every later call.
        if (this.defaultSignatures == null) {
            this.defaultSignatures = SignatureRepository.loadSigListXML();
        }
        return this.defaultSignatures;
    }

    /**
     * Removes all the ServiceElements in the given map from the services
     * containing them.
     * 
     * @param usageMap
     */
    private void clearServiceElements(Map usageMap) {
        for (Iterator iter = usageMap.values().iterator(); iter.hasNext();) {
            List pairs = (List) iter.next();
            for (Iterator pairIter = pairs.iterator(); pairIter.hasNext();) {
                EStructuralFeature.Setting pair = (EStructuralFeature.Setting) pairIter.next();
                ServiceElement se = (ServiceElement) pair.getEObject();
                // A ServiceElement is expected to be contained directly in a Service. The cast
                // fails otherwise.
                com.cisco.scasbb.backend.classification.Service service = (com.cisco.scasbb.backend.classification.Service) se.eContainer();
                service.getServiceElements().remove(se);
            }
        }
    }

    /**
     * Generates the differential of the protocols in the old and new DSS that
     * are actually in the protocol list.
     * 
     * @param protocolList
     * @param newDss
     * @param oldDss
     */
    private CollectionDiff computeDssProtocolsDiff(ProtocolList protocolList, DynamicSignaturesScript newDss,
            DynamicSignaturesScript oldDss) throws ImportExportException, IOException {
        //Create a copy of the list of protocols contributed by the DSS
        List oldDssProtocols = getDssProtocolContributions(oldDss);

        //Intersect between that list and the list of protocol contained in the
        //policy. Only protocols that exist in the list need to be considered
        List oldDssProtocolsFromList = findAllByName(protocolList, oldDssProtocols);
        // Diff the DSS contributions against what the list actually holds. Contributions missing
        // from the list are then merged with copies of the new DSS protocols before the final
        // diff.
        CollectionDiff protocolsDiff = CollectionUtil.diff(oldDssProtocols, oldDssProtocolsFromList);
        //Merge the new and old protocols
        Collection newDssProtocols = EcoreUtil.copyAll(newDss.getProtocols());
        ((CollectionDiffImpl) protocolsDiff).merge(newDssProtocols, Collections.EMPTY_LIST, protocolsDiff.getAddedElements());

        //Compute the differential between the contributed and the unified list
        protocolsDiff = CollectionUtil.diff(oldDssProtocolsFromList, newDssProtocols);
        return protocolsDiff;
    }

    private List getDssProtocolContributions(DynamicSignaturesScript dss) throws ImportExportException, IOException {
        // The protocols are copied so that stripping ProtocolElements below does not alter the DSS
        // itself.
        List oldDssProtocols = (List) EcoreUtil.copyAll(dss.getProtocols());
        //Take out all the ProtocolElements in the list of protocols that are
        // pre-loaded
        List signatures = computeDssSignatureContributions(dss.getSignatures());
        List screenedProtocol = new ArrayList();
        //Remove all pre-loaded ProtocolElement from a copy of the protocol
        // list
        for (Iterator pIter = oldDssProtocols.iterator(); pIter.hasNext();) {
            Protocol p = (Protocol) pIter.next();
            for (Iterator peIter = p.getProtocolElements().iterator(); peIter.hasNext();) {
                ProtocolElement pe = (ProtocolElement) peIter.next();
                // An element is stripped when its signature is not a DSS contribution, meaning a
                // pre-loaded signature. The match uses List.contains on the signature objects.
                if (!signatures.contains(pe.getSignature())) {
                    peIter.remove();
                }
            }
            if (!p.getProtocolElements().isEmpty()) {
                screenedProtocol.add(p);
            }
        }
        return screenedProtocol;
    }

    /**
     * Returns null when the DSS may be attached, otherwise a list holding one message. An empty
     * DSS is always accepted. A non-empty DSS must name an application version listed under
     * dss.compatibility, and a missing version is reported as <unknown>.
     */
    public List canAttachDss(DynamicSignaturesScript newDss) {
        List dssCompatibility = EngageVersion.getVersionInfo().getStringList("dss.compatibility");
        List result = new ArrayList();
        String createdForAppVer = newDss.getCreatedForAppVer();
        if (!newDss.isEmpty() && !dssCompatibility.contains(createdForAppVer)) {
            result.add("The specified DSS is incompatible with this policy. The DSS was created for SCA BB version "
                    + ((createdForAppVer == null) ? "<unknown>" : createdForAppVer) + ". This policy accepts scripts created for "
                    + dssCompatibility);
        }
        return result.isEmpty() ? null : result;
    }

    /**
     * Same rule as canAttachDss, returned as a boolean.
     */
    public static boolean isDssEngageCompatible(DynamicSignaturesScript dss) {
        List dssCompatibility = EngageVersion.getVersionInfo().getStringList("dss.compatibility");
        String createdForAppVer = dss.getCreatedForAppVer();

        if (!dss.isEmpty() && !dssCompatibility.contains(createdForAppVer)) {
            return false;
        }

        return true;
    }

    /**
     * Retrieves from the given collection the instances having the same names
     * as the elements in namedObjects.
     * 
     * @param namedObjecCollection
     * @param namedObjects
     */
    private List findAllByName(NamedObjectCollection namedObjecCollection, List namedObjects) {
        return CollectionUtil.intersectionSetByName(namedObjecCollection.getContents(), namedObjects);
    }

    private void applySignatureAdditions(SignatureList signatureList, List newSignatures) {
        List signatures = signatureList.getSignatures();
        for (Iterator addIter = newSignatures.iterator(); addIter.hasNext();) {
            Signature sig = (Signature) addIter.next();
            signatures.add(sig);
        }
    }

    private void applyProtocolAdditions(ProtocolList protocolList, SignatureList signatureList, CollectionDiff protocolsDiff) {
        Collection additions = protocolsDiff.getAddedElements();
        for (Iterator pIter = additions.iterator(); pIter.hasNext();) {
            Protocol protocol = (Protocol) pIter.next();
            for (Iterator peIter = protocol.getProtocolElements().iterator(); peIter.hasNext();) {
                ProtocolElement pe = (ProtocolElement) peIter.next();
                Signature sigFromElement = pe.getSignature();
                // Rebind each element to the list's signature of the same name. The added
                // protocols are copies and still point at the DSS's signature objects.
                Signature sigFromList = (Signature) signatureList.findByName(sigFromElement.getName());
                pe.setSignature(sigFromList);
            }
        }
        ((CollectionDiffImpl) protocolsDiff).merge(protocolList.getProtocols(), Collections.EMPTY_LIST, additions);
    }

    private void applySignatureRemovals(SignatureList signatureList, ProtocolList protocolList, List signaturesToRemove) {
        List sigsFromList = findAllByName(signatureList, signaturesToRemove);
        //clear all the reference to the signature that is about to be deleted.
        for (Iterator iter = sigsFromList.iterator(); iter.hasNext();) {
            EObject removedSig = (EObject) iter.next();
            // References from protocols to each removed signature are cleared before the removal,
            // so no ProtocolElement keeps pointing at a signature outside the list.
            ClassificationModelHelper.clearReferences(removedSig, protocolList);
        }
        signatureList.getSignatures().removeAll(sigsFromList);
    }

    private void applyProtocolRemovals(ProtocolList protocolList, CollectionDiff protocolsDiff) {
        ((CollectionDiffImpl) protocolsDiff).merge(protocolList.getProtocols(), protocolsDiff.getRemovedElements(),
                Collections.EMPTY_LIST);
    }

    /**
     * For every new protocol that has a buddy protocol, copies the
     * ServiceElements referencing the buddy, sets the copies to the new
     * protocol and adds them to the services of the originals.
     * 
     * @param newProtocols
     * @param dss
     */
    protected void createServiceElementsByBuddy(Collection newProtocols, DynamicSignaturesScript dss) throws ImportExportException {
        //Find all buddies for all the protocol in the collection as specified
        //by the dss.
        Map protocolToBuddyMap = findBuddiesForProtocols(newProtocols, dss);
        Collection buddies = protocolToBuddyMap.values();

        //Create the cross reference for all the buddy protocol, with the list
        // as the scope of the search.
        Map crossReferences = EcoreUtil.UsageCrossReferencer.findAll(buddies, this.policy.getClassCfg().getServiceList());

        //Now all the contained ServiceElement that refer the buddy will be
        // copied, the value set to the new protocol
        //and created as a part of the service that contained the original
        // copied element.
        for (Iterator iter = protocolToBuddyMap.entrySet().iterator(); iter.hasNext();) {
            Map.Entry entry = (Map.Entry) iter.next();
            // The value is null when no service references the buddy.
            // screenServiceElementsWithFlavor turns that into an empty list.
            List refferrers = (List) crossReferences.get(entry.getValue());
            refferrers = screenServiceElementsWithFlavor(refferrers);

            // Copies come back in the same order as the referrers. addServiceElementToSameParent
            // relies on this to pair them by index.
            List copies = ClassificationModelHelper.duplicateAndSetValue(refferrers, entry.getKey());
            addServiceElementToSameParent(refferrers, copies);
        }
    }

    /**
     * Remove from the list ServiceElements associated with flavour.
     * 
     * @param refferrers
     * @return A copy of refferrers without instances of ServiceElement
     * associated with flavour
     */
    protected List screenServiceElementsWithFlavor(List refferrers) {
        List screenList = new ArrayList();
        if (refferrers == null) {
            return screenList;
        }

        for (Iterator iter = refferrers.iterator(); iter.hasNext();) {
            EStructuralFeature.Setting pair = (EStructuralFeature.Setting) iter.next();
            // Only service elements without a flavor are duplicated for the new protocol.
            if (((ServiceElement) pair.getEObject()).getFlavor() == null) {
                screenList.add(pair);
            }
        }
        return screenList;
    }

    /**
     * Adds each copy to the service containing the ServiceElement of the
     * Setting at the same position.
     * 
     * @param refferrers
     * @param copies
     */
    protected void addServiceElementToSameParent(List refferrers, List copies) {
        // Iterates over copies.size(), and copy i goes into the service that contains referrer i.
        for (int i = 0; i < copies.size(); i++) {
            EStructuralFeature.Setting pair = (EStructuralFeature.Setting) refferrers.get(i);
            ServiceElement se = (ServiceElement) pair.getEObject();
            com.cisco.scasbb.backend.classification.Service srv = (com.cisco.scasbb.backend.classification.Service) se.eContainer();
            srv.getServiceElements().add(copies.get(i));
        }
    }

    /**
     * Reads the buddy/protocol pairs of the DSS. Searches the protocol list for
     * a protocol with the same name as the buddy and if it finds one, adds a
     * pair of protocol/buddy to the returned map.
     * 
     * @param protocols
     *            Protocols to search for the buddies.
     * @param dss
     *            DSS holding the buddy names
     * @return Map of Protocol/Buddy for every buddy found
     */
    protected Map findBuddiesForProtocols(Collection protocols, DynamicSignaturesScript dss) throws ImportExportException {
        HashMap protocolAndBuddyNamePairs = new HashMap();
        //Create a map of protocol names and buddies, as specified in the DSS
        for (Iterator iter = dss.getSignatureInfos().iterator(); iter.hasNext();) {
            DynamicSignatureInfo info = (DynamicSignatureInfo) iter.next();
            // If several signature infos name the same protocol, the last one read wins.
            protocolAndBuddyNamePairs.put(info.getProtocolName(), info.getBuddyProtocolName());
        }

        //Search the protocol list for the buddies and protocol, creating a map
        // of buddy protocols and protocols.
        HashMap protocolAndBuddyPairs = new HashMap();

        ProtocolList protocolList = this.policy.getProtocolList();
        for (Iterator protocolIter = protocols.iterator(); protocolIter.hasNext();) {
            Protocol newProtcol = (Protocol) protocolIter.next();
            String buddyName = (String) protocolAndBuddyNamePairs.get(newProtcol.getName());
            // Protocols without a buddy name, null or empty, are skipped.
            if (buddyName == null || buddyName.length() == 0) {
                continue;
            }

            Protocol buddy = protocolList.findByName(buddyName);
            // A missing buddy only raises a warning notification. The import continues without
            // copying service elements for that protocol.
            if (buddy == null) {
                Engage.fireWarningNotification("Buddy protocol " + buddyName + " not found for protocol " + newProtcol.getName());
                continue;
            }
            protocolAndBuddyPairs.put(newProtcol, buddy);
        }

        return protocolAndBuddyPairs;
    }

    /**
     * Returns a List of protocols that will be added to the policy. Note: this
     * method depends on the SignatureList and Protocol list being in their
     * "new" state (e.g. - the DSS already attached and the signature associated
     * with the protocols).
     */
    public List getNewProtocols() {
        // The result is cached. A later import through this instance does not recompute it.
        if (contributedProtocols == null) {
            sortContributionsAndEnhancments();
        }

        return contributedProtocols;
    }

    /**
     * Returns a List of protocols that will be enhanced if the DSS would be
     * attached to the policy. Note: this method depends on the SignatureList and
     * Protocol list being in their "new" state (e.g. - the DSS already attached
     * and the signature associated with the protocols).
     */
    public List getEnhancedProtocols() {
        if (enhancedProtocols == null) {
            sortContributionsAndEnhancments();
        }

        return enhancedProtocols;
    }

    protected void sortContributionsAndEnhancments() {
        try {
            DynamicSignaturesScript script = policy.getDynamicSignatureScript();

            List dssProtocolsFromList = findAllByName(policy.getProtocolList(), script.getProtocols());
            CollectionDiff protocolsDiff = CollectionUtil.diff(script.getProtocols(), dssProtocolsFromList);
            // Enhanced protocols are the DSS protocols already in the list that the diff marks as
            // added. Contributed protocols are the remaining list protocols named by the DSS.
            this.enhancedProtocols = CollectionUtil.intersectionSetByName(dssProtocolsFromList, protocolsDiff.getAddedElements());

            this.contributedProtocols = CollectionUtil.asymmetricDiffByName(dssProtocolsFromList, this.enhancedProtocols);
        } catch (ImportExportException e) {
            throw new RuntimeException(e);
        } catch (IOException e) {
            throw new RuntimeException("Failed to read dss", e);
        }
    }

    public boolean isDssProtocolsUsedInServices() {
        // With no DSS attached there are no DSS protocols to be referenced, so the answer is false
        // without a lookup.
        if (policy.getDynamicSignatureScript().isEmpty()) {
            //No DSS attached, so we are safe
            return false;
        }

        List dssAddedProtocols = getNewProtocols();
        Map usageMap = findUsage(dssAddedProtocols);
        return !usageMap.isEmpty();
    }

    private Map findUsage(List dssAddedProtocols) {
        Map usageMap = EcoreUtil.UsageCrossReferencer.findAll(dssAddedProtocols, this.policy.getClassificationCfg().getServiceList());
        return usageMap;
    }

    public static File getDefaultDssFile() {
        String ver = EngageVersion.getVersionInfo().getEngageSysVersion().getVersionNumber();
        // For example, version 3.1 gives <home lorsaza folder>/default3.1.dss.
        return new File(Engage.getUserHomeLorsazaFolderName() + File.separator + "default" + ver + ".dss");
    }

    public static boolean isDefaultDssAttached(Policy policy) throws ImportExportException {
        File defaultDss = getDefaultDssFile();
        // A missing default file means the default DSS cannot be attached, so the answer is false
        // rather than an error.
        if (!defaultDss.exists()) {
            return false;
        }

        DynamicSignaturesScript dssScript = null;
        try {
            dssScript = new DynamicSignaturesScript(defaultDss);
        } catch (FileNotFoundException e) {
            logcat.error("Failed to load default dss", e);
            throw new ImportExportException("Failed to load default dss", e);
        } catch (IOException e) {
            logcat.error("Failed to load default dss", e);
            throw new ImportExportException("Failed to load default dss", e);
        }

        // The answer depends on DynamicSignaturesScript.equals comparing the attached script with
        // the freshly loaded file.
        return policy.getDynamicSignatureScript().equals(dssScript);
    }

    public Diagnostic getDiagnostic() {
        return diagnostic;
    }

}
