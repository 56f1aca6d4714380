/*
 * Runs a wizard page where the user picks the service, protocol, zone and flavor of a service
 * element, plus its initiating side, and writes each pick straight into that element. Four
 * text-with-select editors are registered alongside their features. Each editor's choice list
 * comes from the classification configuration, and protocols and flavors are narrowed to
 * compatible pairs using signature index families and fixed signature names. Validators check
 * typed names against a cached, sorted name list per feature. After a valid change, a policy
 * validation job runs in the background, and its diagnostics about this element come back on the
 * UI thread as the page error, which also decides whether the page is complete. setClassCfg must
 * be called before any choice list is requested.
 */
package com.cisco.scasbb.client.ui.engage.services;

import com.cisco.scasbb.backend.classification.BaseCollection;
import com.cisco.scasbb.backend.classification.ClassificationConfiguration;
import com.cisco.scasbb.backend.classification.ClassificationPackage;
import com.cisco.scasbb.backend.classification.Flavor;
import com.cisco.scasbb.backend.classification.FlavorType;
import com.cisco.scasbb.backend.classification.Protocol;
import com.cisco.scasbb.backend.classification.ProtocolElement;
import com.cisco.scasbb.backend.classification.Service;
import com.cisco.scasbb.backend.classification.ServiceElement;
import com.cisco.scasbb.backend.classification.Signature;
import com.cisco.scasbb.backend.classification.SignatureList;
import com.cisco.scasbb.backend.classification.util.ClassificationModelHelper;
import com.cisco.scasbb.client.ui.emf.PolicyVaildationJob;
import com.cisco.scasbb.client.ui.engage.provider.NamedObjectLabelProvider;
import com.lorsaza.apps.engage.policy.Policy;
import com.lorsaza.apps.framework.commons.BaseNamedObject;
import com.lorsaza.apps.framework.commons.NamedObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Category;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.IJobChangeListener;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.emf.common.util.Diagnostic;
import org.eclipse.emf.ecore.EClassifier;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ICellEditorListener;
import org.eclipse.jface.viewers.ICellEditorValidator;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

public class ServiceElementWizardPage extends WizardPage {

    /**
     * A signature's index masked with 0xffff0000 (its upper 16 bits) is compared with this value
     * to tell whether the signature belongs to this family.
     */
    private static final int HTTP_FAMILY_PREFIX = 50397184;

    /**
     * Second family checked the same way; signatures of either family map to the same six HTTP
     * flavor types.
     */
    private static final int ITUNES_FAMILY_PREFIX = 134283264;

    private static final Category logcat = Category
            .getInstance(ServiceElementWizardPage.class);

    /**
     * Source of every choice list and name lookup; it is null until setClassCfg is called, and
     * getValidChoices dereferences it without a check.
     */
    private ClassificationConfiguration classCfg;

    /**
     * Element being edited, mutated in place by the editors and by the initiating-side combo; the
     * combo listener and the protocol/flavor choice code dereference it.
     */
    private ServiceElement serviceElement;

    /**
     * Handed to each validation job as both the policy and the element to validate.
     */
    private Policy policy;

    private Service service;

    /**
     * editors and features are parallel lists: the editor at index i edits the feature at index i.
     * getFeature depends on this pairing, so registerPropertyEditor adds to both together.
     */
    List editors = new ArrayList();

    List features = new ArrayList();

    /**
     * Lazily filled cache from feature to the sorted label strings of its valid choices; the
     * flavor and protocol entries are dropped whenever the other of the two changes.
     */
    Map featureToValidChoices = new HashMap();

    /**
     * Shared flag that getValidChoices sets just before addNullChoice reads it to pick the zone or
     * non-zone form of the null entry, so the two calls must stay in that order.
     */
    boolean isZone = false;

    /**
     * Index used by addNullChoice: where "*" is inserted and, for zones, which entry is removed;
     * the shown code never changes it from 0.
     */
    int serviceElementIndex = 0;

    /**
     * Lazily created placeholder named "Default Zone"; a selected name equal to its name is stored
     * as null.
     */
    private NamedObject nullChoiceObj;

    /**
     * @param pageName
     */
    public ServiceElementWizardPage(final Policy policy, final String pageName) {
        // Only this constructor supplies a fixed title; the other two take the title from the
        // caller.
        super(pageName);
        this.policy = policy;
        setTitle("Create Service Element");
    }

    /**
     * @param pageName
     * @param title
     */
    public ServiceElementWizardPage(final Policy policy, final String pageName,
            final String title) {
        super(pageName);
        this.policy = policy;
        setTitle(title);
    }

    /**
     * @param pageName
     * @param title
     * @param titleImage
     */
    public ServiceElementWizardPage(final Policy policy, final String pageName,
            final String title, final ImageDescriptor titleImage) {
        super(pageName, title, titleImage);
        this.policy = policy;
    }

    /*
     * (non-Javadoc)
     *
     * @see org.eclipse.jface.dialogs.IDialogPage#createControl(org.eclipse.swt.widgets.Composite)
     */
    public void createControl(final Composite parent) {

        // The composite must become the page control before setServiceElementToControl runs,
        // because that method casts getControl().
        final ServiceElementPropertiesComposite sePropsComposite = new ServiceElementPropertiesComposite(
                parent, SWT.NONE);
        setControl(sePropsComposite);
        ClassificationPackage cPkg = ClassificationPackage.eINSTANCE;
        // Registration order fixes the index pairing between editors and features. The service
        // editor uses the ServiceList feature, which setNewValueByObjectName handles by adding the
        // element to a service rather than by eSet.
        registerPropertyEditor(cPkg.getServiceList_Services(), "Service",
                sePropsComposite.serviceEditor);
        registerPropertyEditor(cPkg.getServiceElement_Protocol(), "Protocol",
                sePropsComposite.protocolEditor);
        registerPropertyEditor(cPkg.getServiceElement_Zone(), "Zone",
                sePropsComposite.zoneEditor);
        registerPropertyEditor(cPkg.getServiceElement_Flavor(), "Flavor",
                sePropsComposite.flavorEditor);

        attachChangeListener(sePropsComposite.initSideCombo);
        // Pushes an element that setServiceElement may have stored before the control existed.
        setServiceElementToControl(serviceElement, service);
        // Without an element there is nothing for isDiagnosticRelated to match, so validation is
        // skipped.
        if (serviceElement != null) {
            validateAndDisplayError();
        }
    }

    private void attachChangeListener(final Combo initSideCombo) {
        initSideCombo.addModifyListener(new ModifyListener() {
            // if selected value of initiatingSide combo changed update
            // serviceElement object
            public void modifyText(final ModifyEvent e) {

                // The modify listener fires on every text change, including ones made by code, so
                // comparing first avoids scheduling a validation job when the value is unchanged.
                if (serviceElement.getInitiatingSide() != getComposite()
                        .getInitSideValue()) {
                    serviceElement.setInitiatingSide(getComposite()
                            .getInitSideValue());
                    validateAndDisplayError();
                }
            }
        });
    }

    /**
     * Wires one editor fully: its choice provider, its change listener, and a validator whose
     * messages use featureName.
     */
    private void registerPropertyEditor(final EStructuralFeature feature,
            final String featureName,
            final TextWithSelectButtonEditor editor) {
        editors.add(editor);
        features.add(feature);
        attachChoicesContentProvider(editor, feature);
        attachPropertyEditorListener(editor);
        attachPropertyEditorValidator(editor, featureName, feature);
    }

    private void attachChoicesContentProvider(
            final TextWithSelectButtonEditor editor,
            final EStructuralFeature feature) {
        editor.setChoicesContentProvider(new IStructuredContentProvider() {
            public Object[] getElements(final Object inputElement) {
                // Choices are recomputed on every request from the element's current protocol or
                // flavor, so the lists follow earlier edits; the viewer input is ignored.
                return getValidChoices(feature);
            }

            public void dispose() {
            }

            public void inputChanged(final Viewer viewer,
                    final Object oldInput, final Object newInput) {
            }

        });
    }

    /**
     * Picks the choice list by feature identity. For example, with no flavor set, the protocol
     * list is every protocol with "*" inserted at index 0. Service choices get no null entry, and
     * the final else branch serves the flavor feature and any other feature.
     */
    protected Object[] getValidChoices(final EStructuralFeature feature) {
        final ClassificationPackage cPkg = ClassificationPackage.eINSTANCE;
        if (feature == cPkg.getServiceList_Services()) {
            isZone = false;
            return classCfg.getServiceList().getServices().toArray();
        } else if (feature == cPkg.getServiceElement_Protocol()) {
            isZone = false;
            return addNullChoice(
                    getValidProtocolChoicesForFlavor(serviceElement.getFlavor()))
                    .toArray();
        } else if (feature == cPkg.getServiceElement_Zone()) {
            isZone = true;
            return addNullChoice(classCfg.getZoneList()).toArray();
        } else {
            isZone = false;
            return addNullChoice(
                    getValidFlavorChoicesForProtocol(serviceElement
                            .getProtocol())).toArray();
        }
    }

    /**
     * Return list of Flavors of all FlavorTypes that are supported by the
     * signatures of the given protocol's elements, or all flavors if no
     * protocol is given.
     *
     * @param protocol
     *                the protocol, may be null
     * @return list of Flavors
     */
    private Collection getValidFlavorChoicesForProtocol(final Protocol protocol) {
        // With no protocol, every flavor is offered without filtering.
        if (protocol == null) { return classCfg.getFlavorList().getFlavors(); }
        // The set removes duplicate types across elements; for example, a protocol with two
        // HTTP-family elements contributes the six HTTP flavor types only once.
        Set flavorTypes = new HashSet();
        Iterator iter = protocol.getProtocolElements().iterator();
        while (iter.hasNext()) {
            ProtocolElement pe = (ProtocolElement) iter.next();
            flavorTypes.addAll(getFlavorTypesSupportedBySignature(pe
                    .getSignature()));
        }
        return getFlavorsOfTypes(flavorTypes);
    }

    /**
     * Reverse of getFlavorTypesSupportedBySignature: it collects the signatures that can carry the
     * given flavor type. A type outside the listed groups yields an empty list.
     */
    private List /* <Signature> */getSignatureSupportingFlavorTypeMap(
            final FlavorType flavorType) {
        SignatureList sigs = classCfg.getSignatureList();
        List /* <Signature> */signatures = new ArrayList();

        if (flavorType == FlavorType.HTTP_COMPOSITE_LITERAL
                || flavorType == FlavorType.HTTP_CONTENT_CATEGORY_LITERAL
                || flavorType == FlavorType.HTTP_USER_AGENT_LITERAL
                || flavorType == FlavorType.HTTP_URL_LITERAL
                || flavorType == FlavorType.HTTP_COOKIE_LITERAL
                || flavorType == FlavorType.HTTP_REFERER_LITERAL) {
            final Iterator iterator = sigs.getSignatures().iterator();
            while (iterator.hasNext()) {
                final Signature signature = (Signature) iterator.next();
                // The index is read as a long, so the mask and the comparison act on the low 32
                // bits of a non-negative int-range value.
                final long index = signature.getIndex();

                logcat.debug("signature = " + signature.getName()
                        + " index =" + index + " is HTTP family "
                        + ((index & 0xffff0000) == HTTP_FAMILY_PREFIX));
                logcat.debug("signature = " + signature.getName()
                        + " index =" + index + " is iTunes family "
                        + ((index & 0xffff0000) == ITUNES_FAMILY_PREFIX));
                // Both families qualify, matching the forward mapping below.
                if ((index & 0xffff0000) == HTTP_FAMILY_PREFIX
                        || (index & 0xffff0000) == ITUNES_FAMILY_PREFIX) {
                    signatures.add(signature);
                }
            }
        }
        if (flavorType == FlavorType.RTSP_COMPOSITE_LITERAL
                || flavorType == FlavorType.RTSP_HOST_NAME_LITERAL
                || flavorType == FlavorType.RTSP_USER_AGENT_LITERAL) {

            // Each of these non-HTTP groups is backed by one signature looked up by its exact
            // name.
            NamedObject rtspSignature = sigs.findByName("RTSP");
            signatures.add(rtspSignature);
        }
        if (flavorType == FlavorType.SMTP_HOST_NAME_LITERAL) {
            NamedObject smtpSignature = sigs.findByName("SMTP");
            signatures.add(smtpSignature);
        }

        if (flavorType == FlavorType.SIP_COMPOSITE_LITERAL
                || flavorType == FlavorType.SIP_SOURCE_DOMAIN_LITERAL
                || flavorType == FlavorType.SIP_DESTINATION_DOMAIN_LITERAL) {
            NamedObject sipSignature = sigs.findByName("SIP");
            signatures.add(sipSignature);
        }

        return signatures;
    }

    /**
     * Maps a signature to the flavor types it can carry: six HTTP types for either index family,
     * and fixed type groups for signatures named exactly RTSP, SMTP or SIP; any other signature
     * yields an empty list.
     */
    private List getFlavorTypesSupportedBySignature(final Signature sig) {
        List flavorTypes = new ArrayList();
        final long index = sig.getIndex();
        logcat.debug("signature = " + sig.getName() + " index =" + index
                + " is HTTP family "
                + ((index & 0xffff0000) == HTTP_FAMILY_PREFIX));
        logcat.debug("signature = " + sig.getName() + " index =" + index
                + " is iTunes family "
                + ((index & 0xffff0000) == ITUNES_FAMILY_PREFIX));
        if ((index & 0xffff0000) == HTTP_FAMILY_PREFIX
                || (index & 0xffff0000) == ITUNES_FAMILY_PREFIX) {
            flavorTypes.add(FlavorType.HTTP_COMPOSITE_LITERAL);
            flavorTypes.add(FlavorType.HTTP_CONTENT_CATEGORY_LITERAL);
            flavorTypes.add(FlavorType.HTTP_USER_AGENT_LITERAL);
            flavorTypes.add(FlavorType.HTTP_URL_LITERAL);
            flavorTypes.add(FlavorType.HTTP_COOKIE_LITERAL);
            flavorTypes.add(FlavorType.HTTP_REFERER_LITERAL);
        }
        // The name match is exact and case-sensitive, as String.equals requires.
        if (sig.getName().equals("RTSP")) {
            flavorTypes.add(FlavorType.RTSP_COMPOSITE_LITERAL);
            flavorTypes.add(FlavorType.RTSP_HOST_NAME_LITERAL);
            flavorTypes.add(FlavorType.RTSP_USER_AGENT_LITERAL);
        }
        if (sig.getName().equals("SMTP")) {
            flavorTypes.add(FlavorType.SMTP_HOST_NAME_LITERAL);
        }
        if (sig.getName().equals("SIP")) {
            flavorTypes.add(FlavorType.SIP_COMPOSITE_LITERAL);
            flavorTypes.add(FlavorType.SIP_SOURCE_DOMAIN_LITERAL);
            flavorTypes.add(FlavorType.SIP_DESTINATION_DOMAIN_LITERAL);
        }
        return flavorTypes;
    }

    /**
     * Keeps the order of the configuration's flavor list and includes only flavors whose type is
     * in the set.
     */
    private List getFlavorsOfTypes(final Set flavorTypes) {
        List /* <Flavor> */flavors = new ArrayList();
        Iterator fIter = classCfg.getFlavorList().getFlavors().iterator();
        while (fIter.hasNext()) {
            Flavor flavor = (Flavor) fIter.next();
            if (flavorTypes.contains(flavor.getFlavorType())) {
                flavors.add(flavor);
            }
        }
        return flavors;
    }

    /**
     * Return list of Protocols containing a protocol element whose signature
     * supports the type of Flavor <code>flavor</code>, or all protocols if no
     * flavor is given.
     *
     * @param flavor
     * @return list of protocols
     */
    private List getValidProtocolChoicesForFlavor(final Flavor flavor) {
        // With no flavor, every protocol is offered.
        if (flavor == null) { return getClassCfg().getProtocolList()
                .getProtocols(); }
        final List signatureList = getSignatureSupportingFlavorTypeMap(flavor
                .getFlavorType());
        // No supporting signature means no protocol fits; addNullChoice still adds "*", so "*" is
        // then the only choice.
        if (signatureList.isEmpty()) { return Collections.EMPTY_LIST; }

        final Set protocols = new HashSet();
        final ClassificationModelHelper helper = new ClassificationModelHelper(
                getClassCfg());
        final Iterator iterator = signatureList.iterator();
        while (iterator.hasNext()) {
            final Signature supportingSignature = (Signature) iterator.next();
            // Each signature is traced to the protocol elements that use it, and the container of
            // each element is collected; the set removes protocols reached through several
            // elements.
            final List /* <ProtocolElement> */protocolElements = helper
                    .findWhereUsed(supportingSignature);
            final Iterator peIter = protocolElements.iterator();
            while (peIter.hasNext()) {
                ProtocolElement e = (ProtocolElement) peIter.next();
                protocols.add(e.eContainer());
            }

        }

        // HashSet order is not defined, so this list's order can vary; the validator sorts its own
        // copy of the names.
        return new ArrayList(protocols);
    }

    /**
     * Copies the choices into a new list so the configuration's collection is never modified.
     * Non-zone example: [A, B] becomes ["*", A, B]. In zone mode the placeholder object is
     * appended and the entry at serviceElementIndex is removed.
     */
    private List addNullChoice(final Collection choices) {
        List choicesList = new ArrayList(choices);
        if (!isZone) {
            choicesList.add(serviceElementIndex, "*");
        } else {
            choicesList.add(getNullChoice());
            choicesList.remove(serviceElementIndex);
        }
        return choicesList;
    }

    /**
     * Overload for model collections that delegates with their contents.
     */
    private List addNullChoice(final BaseCollection collection) {
        return addNullChoice(collection.getContents());
    }

    private void attachPropertyEditorListener(final CellEditor editor) {
        final EReference flavorFeature = ClassificationPackage.eINSTANCE
                .getServiceElement_Flavor();
        final EReference protocolFeature = ClassificationPackage.eINSTANCE
                .getServiceElement_Protocol();
        final EReference zoneFeature = ClassificationPackage.eINSTANCE
                .getServiceElement_Zone();
        editor.addListener(new ICellEditorListener() {

            public void applyEditorValue() {
            }

            public void cancelEditor() {
            }

            public void editorValueChanged(final boolean oldValidState,
                    final boolean newValidState) {
                // Shows the editor's own validator message first; when that message is null, the
                // overridden setErrorMessage falls back to the other editors.
                setErrorMessage(editor.getErrorMessage());

                if (newValidState) {
                    // Text editors hold the chosen object's name, which is resolved back to a
                    // model object below.
                    final String objName = (String) (editor.getValue());
                    final EStructuralFeature feature = getFeature(editor);
                    setNewValueByObjectName(feature, objName);
                    // Protocol choices depend on the flavor and flavor choices depend on the
                    // protocol, so changing one drops the other's cached names; a stale cache
                    // would make the validator accept or reject the wrong names.
                    if (feature == flavorFeature) {
                        resetValidChoicesCache(protocolFeature);
                    } else if (feature == protocolFeature) {
                        resetValidChoicesCache(flavorFeature);
                    } else if (feature == zoneFeature) {
                        // reset everything on change of zone
                        getComposite().setServiceElement(serviceElement,
                                service);
                    }

                    // A validation job runs only when no editor currently reports an error.
                    if (getErrorMessage() == null) {
                        validateAndDisplayError();
                    }
                }
            }

        });

    }

    /**
     * Create and schedule ValidatePolicyJob job.
     */
    protected void validateAndDisplayError() {
        // The job validates the whole policy; updateValidationMessages later keeps only the
        // diagnostics about this element.
        final PolicyVaildationJob job = PolicyVaildationJob.createJob();
        job.setPolicy(policy);
        job.setPolicyElement(policy);
        job.addJobChangeListener(createValidationJobListener(job));
        PolicyVaildationJob.schedule(job);
    }

    /**
     * Create job change listener to handle validation completion.
     *
     * @param job
     * @return
     */
    private IJobChangeListener createValidationJobListener(
            final PolicyVaildationJob job) {
        // The display is captured here on the UI thread, because done() later runs on a job thread
        // and must not touch the shell.
        final Display display = getShell().getDisplay();
        return new JobChangeAdapter() {
            // WARNING: The done() method is invoked from a Job thread
            public void done(final IJobChangeEvent event) {
                // Severity 0 is the OK status of the Eclipse jobs API, so messages update only
                // when the job finished normally and produced a diagnostic; otherwise the current
                // message stays.
                if (job.getResult() != null
                        && event.getResult().getSeverity() == 0
                        && job.getDiagnostic() != null) {
                    updateValidationMessagesAsync(job.getDiagnostic(), display);
                }
            };
        };
    }

    /**
     * Call updateValidationMessages in non-blocking way
     *
     * @param diagnostic
     * @param display
     */
    protected void updateValidationMessagesAsync(final Diagnostic diagnostic,
            final Display display) {
        // determine if associated Display is available
        if ((display != null) && (!display.isDisposed())) {
            // invokes run() method in the proper (UI) thread
            display.asyncExec(new Runnable() {
                public void run() {
                    updateValidationMessages(diagnostic);
                }
            });
        }
    }

    /**
     * Update validation messages based on given Diagnostic
     *
     * @param diagnostic
     */
    protected void updateValidationMessages(final Diagnostic diagnostic) {
        // Only ERROR and WARNING diagnostics are searched, and only their top-level message is
        // logged.
        if (diagnostic.getSeverity() == Diagnostic.ERROR
                || diagnostic.getSeverity() == Diagnostic.WARNING) {
            final String message = diagnostic.getMessage();
            logcat.debug(message);

            for (final Iterator i = diagnostic.getChildren().iterator(); i
                    .hasNext();) {
                final Diagnostic childDiag = (Diagnostic) i.next();
                // The first child that refers to this element supplies the message, and the rest
                // are ignored.
                if (isDiagnosticRelated(childDiag)) {
                    setErrorMessage(childDiag.getMessage());
                    return;
                }
            }
        }
        // Reached when nothing relates to this element; passing null lets setErrorMessage fall
        // back to any editor error.
        setErrorMessage(null);
    }

    /**
     * A child counts as related when its data list holds this exact service element, compared by
     * identity; null data means not related.
     */
    protected boolean isDiagnosticRelated(final Diagnostic childDiag) {
        final List data = childDiag.getData();

        if (data != null) {
            final Iterator iter = data.iterator();
            Object obj;
            while (iter.hasNext()) {
                obj = iter.next();
                if (obj == serviceElement) { return true; }
            }
        }
        return false;
    }

    private void setNewValueByObjectName(final EStructuralFeature feature,
            final String objName) {
        final ClassificationPackage cPkg = ClassificationPackage.eINSTANCE;
        Object newValue = null;

        // A name equal to the placeholder's name leaves newValue null, which clears the feature.
        if (!getNullChoice().getName().equals(objName)) {
            // The feature's type selects which configuration list findByName searches.
            EClassifier classifier = feature.getEType();
            newValue = findByName(classifier, objName);
        }

        // The service feature belongs to the service list, not to the element, so the element is
        // added to the chosen service's element list instead of being set.
        if (feature == cPkg.getServiceList_Services()) {
            ((Service) newValue).getServiceElements().add(serviceElement);
        } else {
            serviceElement.eSet(feature, newValue);
        }
    }

    /**
     * Resolves a name within the list chosen by classifier ID; any other ID throws a
     * RuntimeException.
     */
    private Object findByName(final EClassifier classifier, final String objName) {
        // classifier IDs of Zone, Flavor, Protocol and Service
        switch (classifier.getClassifierID()) {
        case 0:
            return getClassCfg().getZoneList().findByName(objName);
        case 3:
            return getClassCfg().getFlavorList().findByName(objName);
        case 9:
            return getClassCfg().getProtocolList().findByName(objName);
        case 12:
            return getClassCfg().getServiceList().findByName(objName);
        }
        throw new RuntimeException("classifier not supported: " + classifier);
    }

    private EStructuralFeature getFeature(
            final CellEditor cellEditor) {
        // An editor that was never registered gives index -1, and get then throws
        // IndexOutOfBoundsException.
        return (EStructuralFeature) features.get(editors.indexOf(cellEditor));
    }

    private void attachPropertyEditorValidator(final CellEditor editor,
            final String featureName,
            final EStructuralFeature feature) {
        final EReference protocolFeature = ClassificationPackage.eINSTANCE
                .getServiceElement_Protocol();
        final EReference flavorFeature = ClassificationPackage.eINSTANCE
                .getServiceElement_Flavor();
        editor.setValidator(new ICellEditorValidator() {
            public String isValid(final Object value) {
                // Non-String values always pass.
                if (value instanceof String) {
                    // An empty name is rejected before any lookup.
                    if (((String) value).length() == 0) { return "Specifying a "
                            + featureName + " is mandatory."; }
                    List choicesNames = getSortedValidChoicesNames(feature);
                    // binarySearch is correct only because getSortedValidChoicesNames returns a
                    // sorted list; a negative result means the name is not among the current
                    // choices.
                    if (Collections.binarySearch(choicesNames, value) < 0) {
                        // An unknown protocol or flavor name may exist but not fit the other side
                        // of the pair, so its message also mentions the pairing.
                        if (feature == flavorFeature
                                || feature == protocolFeature) { return getErrorMsgForProtocolOrFlavor(
                                feature, value); }
                        return getNoSuchNamedObjectErrMsg(featureName, value);
                    }
                }
                return null;
            }

            private String getErrorMsgForProtocolOrFlavor(
                    final EStructuralFeature feature, final Object value) {
                // When the other side of the pair is unset, no pairing can be to blame, so the
                // plain message is returned.
                if ((serviceElement.getProtocol() == null
                        && feature == flavorFeature)
                        || serviceElement.getFlavor() == null
                        && feature == protocolFeature) { return getNoSuchNamedObjectErrMsg(
                        featureName, value); }
                EReference flavorFeature = ClassificationPackage.eINSTANCE
                        .getServiceElement_Flavor();
                // Example: typing flavor X while protocol P is set gives "No Flavor named X
                // exists, or X is not a flavor of protocol P".
                String pName = feature == flavorFeature ? serviceElement
                        .getProtocol().getName() : (String) value;
                String fName = feature == flavorFeature ? (String) value
                        : serviceElement.getFlavor().getName();
                return getNoSuchNamedObjectErrMsg(featureName, value)
                        + ", or "
                        + fName
                        + " is not a flavor of protocol "
                        + pName;
            }

            private String getNoSuchNamedObjectErrMsg(
                    final String featureName, final Object value) {
                return "No " + featureName + " named " + value + " exists";
            }
        });
    }

    private List getSortedValidChoicesNames(final EStructuralFeature feature) {
        // A cached list is returned as is until resetValidChoicesCache drops it.
        List choicesNames = (List) featureToValidChoices.get(feature);
        if (choicesNames != null) {
            return choicesNames;
        }
        final LabelProvider labelProvider = new NamedObjectLabelProvider();
        // The choice objects are replaced in place by their labels, so the cache holds strings
        // that match the editors' text.
        choicesNames = new ArrayList(Arrays.asList(getValidChoices(feature)));
        for (int i = 0; i < choicesNames.size(); i++) {
            choicesNames.set(i, labelProvider.getText(choicesNames.get(i)));
        }
        // Sorted here so the validator can use binarySearch.
        Collections.sort(choicesNames);
        featureToValidChoices.put(feature, choicesNames);
        return choicesNames;
    }

    private void resetValidChoicesCache(final EStructuralFeature feature) {
        // reset cache to enforce rebuild of next use
        featureToValidChoices.remove(feature);
    }

    /**
     * Set service element.
     *
     * @param se
     * @param service
     */
    public void setServiceElement(final ServiceElement se, final Service service) {
        this.service = service;
        this.serviceElement = se;
        // Before createControl the control is null; createControl then pushes the stored element
        // and runs validation itself.
        if (getControl() != null) {
            setServiceElementToControl(se, service);
            validateAndDisplayError();
        }
    }

    private void setServiceElementToControl(final ServiceElement se, final Service service) {
        ((ServiceElementPropertiesComposite) getControl())
                .setServiceElement(se, service);
    }

    public void setErrorMessage(final String newMessage) {
        // A null argument means no new error rather than no error. For example, when validation
        // clears its message but the protocol editor is still invalid, that editor's message is
        // kept and the page stays incomplete.
        String msg = null;
        if (newMessage != null) {
            msg = newMessage;
        } else {
            // go through all editors to see if there is error

            for (Iterator iter = editors.iterator(); iter.hasNext()
                    && msg == null;) {
                CellEditor editor = (CellEditor) iter.next();
                msg = editor.getErrorMessage();
            }
        }

        // Page completion follows the final message, so Finish and Next stay disabled while any
        // error is shown.
        setPageComplete(msg == null);
        super.setErrorMessage(msg);
    }

    /**
     * @return the classCfg
     */
    public ClassificationConfiguration getClassCfg() {
        return classCfg;
    }

    /**
     * @param classCfg
     *                the classCfg to set
     */
    public void setClassCfg(final ClassificationConfiguration classCfg) {
        // Must be called before the page asks for choices, since every list and lookup reads this
        // configuration.
        this.classCfg = classCfg;
    }

    protected NamedObject /* <Zone> */getNullChoice() {
        // Created once and reused, so every zone list and every name comparison refers to the same
        // placeholder.
        if (nullChoiceObj == null) {
            nullChoiceObj = new BaseNamedObject();
            nullChoiceObj.setName("Default Zone");
        }
        return nullChoiceObj;
    }

    private ServiceElementPropertiesComposite getComposite() {
        // The cast assumes createControl has already set the composite as the control.
        return (ServiceElementPropertiesComposite) getControl();
    }
}
