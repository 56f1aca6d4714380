/*
 * Turns validation diagnostics into problem markers on a policy's workspace resource. The
 * singleton is created when the class initializes, and its constructor registers a validation
 * listener with ServiceConfigurationValidatorManager. Each diagnostic reported to it schedules a
 * Job, ruled on that policy's resource. The job replaces the resource's problem markers with one
 * marker per child diagnostic and records each marker-to-diagnostic pair in a shared map.
 * getMarkerContext later reads that map to recover a marker's diagnostic and policy. Each marker
 * carries its diagnostic source and code as attributes, which the resolution queries registered
 * here test. isValid reports whether any error-severity problem marker is present.
 */
package com.cisco.scasbb.client.ui.engage;

import com.cisco.scasbb.client.ui.emf.PolicyVaildationJob;
import com.cisco.scasbb.client.ui.engage.provider.PolicyDiagnosticLabelProvider;
import com.cisco.scasbb.client.ui.problemresolution.IMarkerResolutionGenerator;
import com.cisco.scasbb.client.ui.problemresolution.MarkerQuery;
import com.cisco.scasbb.client.ui.problemresolution.MarkerQueryResult;
import com.cisco.scasbb.client.ui.problemresolution.MarkerResolutionRegistry;
import com.cisco.scasbb.client.ui.problemresolvers.ClassificationProblemResolutionGenerator;
import com.cisco.scasbb.client.ui.problemresolvers.ServiceProblemResolutionGenerator;
import com.lorsaza.apps.engage.policy.Policy;
import com.lorsaza.apps.engage.policy.validate.IValidationListener;
import com.lorsaza.apps.engage.policy.validate.ServiceConfigurationValidatorManager;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Category;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.emf.common.util.Diagnostic;

/**
 * Presents policy validation results as problem markers on the policy
 * resource and registers their resolution generators.
 */
public class ServConfValidationUiManager {

    private static final Category logcat = Category.getInstance(ServConfValidationUiManager.class);

    /**
     * Eager singleton: creating it registers the validation listener, so registration happens
     * once, when this class is initialized.
     */
    private static ServConfValidationUiManager defaultManager = new ServConfValidationUiManager();

    private static PolicyDiagnosticLabelProvider labelProvider = new PolicyDiagnosticLabelProvider();

    public static final String MARKER_ATT_VALIDATOR = "validator";
    public static final String MARKER_ATT_DIAG_CODE = "diagnostic-code";

    /**
     * Guarded by synchronizing on the map itself; the marker job writes it and getMarkerContext
     * reads it. It is cleared on every update, so it only holds the markers of the most recently
     * processed diagnostic, for whichever policy that was.
     */
    private Map/* <IMarker, Diagnostic> */currentlyPresentedMarkers = new HashMap();

    /**
     * Fields are assigned directly by getMarkerContext, and instances are only ever filled there.
     */
    public static class MarkerContext {
        private IMarker marker;
        private Diagnostic diagnostic;
        private Policy policy;

        /**
         * @return the diagnostic
         */
        public Diagnostic getDiagnostic() {
            return diagnostic;
        }

        /**
         * @return the policy
         */
        public Policy getPolicy() {
            return policy;
        }

        /**
         * @return the marker
         */
        public IMarker getMarker() {
            return marker;
        }
    }

    public static ServConfValidationUiManager getDefault() {
        return defaultManager;
    }

    private ServConfValidationUiManager() {
        ServiceConfigurationValidatorManager.addValidationListener(createValidationListener());
    }

    private IValidationListener createValidationListener() {
        return new IValidationListener() {
            public void validated(Diagnostic diagnostic) {
                // Marker changes are done in a job rather than inside the listener callback.
                Job pqbMarkersUpdatJob = createPqbMarkersUpdatJob(diagnostic);
                pqbMarkersUpdatJob.schedule();
            }
        };
    }

    protected Job createPqbMarkersUpdatJob(final Diagnostic diagnostic) {
        Job pqbMarkersUpdatJob = new Job("update pqb resource with validation results") {
            public IStatus run(IProgressMonitor monitor) {
                try {
                    ServConfValidationUiManager.this.updatePqbResourceProblemMarkers(diagnostic);
                } catch (CoreException e) {
                    logcat.error("Failed to update pqb resource markers", e);
                    new Status(IStatus.ERROR, "com.cisco.scasbb.client.ui.engage.ServConfValidationUiManager",
                            IStatus.ERROR, "Failed to update pqb resource markers", e);
                }
                return Status.OK_STATUS;
            }
        };

        // Scheduling rule on the policy resource, so under Eclipse job rules two marker updates
        // for the same resource never run at the same time.
        pqbMarkersUpdatJob.setRule(getValidatedPolicyResource(diagnostic));
        return pqbMarkersUpdatJob;
    }

    private void updatePqbResourceProblemMarkers(Diagnostic diagnostic) throws CoreException {
        IResource policyResource = null;

        policyResource = getValidatedPolicyResource(diagnostic);
        if (policyResource == null) {
            return;
        }

        // Removes every problem marker, including subtypes, on the resource itself only (depth
        // zero) before reposting, so markers from an earlier validation do not linger; this
        // happens outside the map lock.
        policyResource.deleteMarkers(IMarker.PROBLEM, true, IResource.DEPTH_ZERO);
        synchronized (currentlyPresentedMarkers/* <IMarker, Diagnostic> */) {
            currentlyPresentedMarkers.clear();
            // Only direct children of the diagnostic become markers; the root and deeper
            // descendants are not posted. A diagnostic with no children leaves the resource with
            // no problem markers and an empty map.
            for (Iterator i = diagnostic.getChildren().iterator(); i.hasNext();) {
                Diagnostic diag = (Diagnostic) i.next();
                IMarker marker = postMessage(policyResource, diag);
                currentlyPresentedMarkers.put(marker, diag);
            }
        }
    }

    protected IResource getValidatedPolicyResource(Diagnostic diagnostic) {
        Policy policy = getValidatedPolicy(diagnostic);
        return getPolicyResource(policy);
    }

    protected Policy getValidatedPolicy(Diagnostic diagnostic) {
        List data = diagnostic.getData();
        // Precondition: the first data element of the diagnostic is the validated Policy; an empty
        // data list fails here.
        return (Policy) data.get(0);
    }

    private IMarker postMessage(IResource policyResource, Diagnostic diag) throws CoreException {

        IMarker marker = policyResource.createMarker(IMarker.PROBLEM);

        marker.setAttribute(IMarker.SEVERITY, getMarkerSeverityCode(diag));
        marker.setAttribute(IMarker.MESSAGE, getMessage(diag));
        // Transient markers are not saved with the workspace, so they exist only until the next
        // run of validation or session end.
        marker.setAttribute(IMarker.TRANSIENT, Boolean.TRUE);

        marker.setAttribute(MARKER_ATT_VALIDATOR, diag.getSource());
        marker.setAttribute(MARKER_ATT_DIAG_CODE, diag.getCode());

        // A second copy keyed by the source name itself, with the code as value; the query built
        // by createDiagnosticSourceAnyCodeMarkerQuery tests for this attribute, and the other
        // queries are built with the source as attribute name and the code as result.
        marker.setAttribute(diag.getSource(), diag.getCode());

        return marker;
    }

    public String getMessage(Diagnostic diag) {
        return labelProvider.getText(diag);
    }

    private int getMarkerSeverityCode(Diagnostic diag) {
        switch (diag.getSeverity()) {
        case Diagnostic.INFO:
            return IMarker.SEVERITY_INFO;
        case Diagnostic.WARNING:
            return IMarker.SEVERITY_WARNING;
        case Diagnostic.ERROR:
            return IMarker.SEVERITY_ERROR;
            /*
             * OK and any other value map to -1.
             */
        default:
            return -1;
        }
    }

    private IResource getPolicyResource(Policy policy) {
        return EngagePlugin.getDefault().getServConfResourceManager().getPolicyReource(policy);
    }

    private Policy getPolicy(IResource resource) {
        return EngagePlugin.getDefault().getServConfResourceManager().getPolicy(resource);
    }

    public boolean isValid(Policy policy) {
        IResource policyResource = getPolicyResource(policy);
        return isValid(policyResource);
    }

    public boolean isValid(IResource policyResource) {
        try {
            // One error-severity problem marker makes the resource invalid; warnings and info
            // markers do not. For example, markers with WARNING and ERROR give false, and no
            // markers give true.
            IMarker[] markers = policyResource.findMarkers(IMarker.PROBLEM, true, IResource.DEPTH_ZERO);
            for (int i = 0; i < markers.length; i++) {
                Integer severity = (Integer) markers[i].getAttribute(IMarker.SEVERITY);
                if (severity.intValue() == IMarker.SEVERITY_ERROR) {
                    return false;
                }
            }
            return true;

        } catch (CoreException e) {
            logcat.error("Validation fails", e);
        }
        return true;

    }

    /**
     * Each of the two generators is registered once for every code it declares, under its own
     * diagnostic source.
     */
    void registerDefaultResolutionGenerators() {

        ServiceProblemResolutionGenerator serviceProblemResolutionGenerator = new ServiceProblemResolutionGenerator();
        registerMarkerResolutionGenerator(serviceProblemResolutionGenerator.getDiagnosticSource(),
                serviceProblemResolutionGenerator.getDiagnosticCodes(), serviceProblemResolutionGenerator);

        ClassificationProblemResolutionGenerator classificationProblemResolutionGenerator = new ClassificationProblemResolutionGenerator();
        registerMarkerResolutionGenerator(classificationProblemResolutionGenerator.getDiagnosticSource(),
                classificationProblemResolutionGenerator.getDiagnosticCodes(), classificationProblemResolutionGenerator);
    }

    public void registerMarkerResolutionGenerator(String diagnosticSource, int diagCode,
            final IMarkerResolutionGenerator markerResolutionGenerator) {
        MarkerResolutionRegistry registry = MarkerResolutionRegistry.getRegistry();
        registry.addResolutionQuery(createDiagnosticSourceMarkerQuery(diagnosticSource),
                createDiagnosticSourceMarkerQueryResult(diagCode), markerResolutionGenerator);
    }

    /**
     * One registration per code, all sharing the same source and generator; codes {3, 7} yield two
     * queries with results "3" and "7".
     */
    public void registerMarkerResolutionGenerator(String diagnosticSource, int[] diagCodes,
                                                  final IMarkerResolutionGenerator markerResolutionGenerator) {
        for (int i = 0; i < diagCodes.length; i++) {
            registerMarkerResolutionGenerator(diagnosticSource, diagCodes[i], markerResolutionGenerator);
        }
    }

    public void registerMarkerResolutionGenerator(MarkerQuery query, MarkerQueryResult result,
            final IMarkerResolutionGenerator markerResolutionGenerator) {
        MarkerResolutionRegistry registry = MarkerResolutionRegistry.getRegistry();
        registry.addResolutionQuery(query, result, markerResolutionGenerator);
    }

    public void registerMarkerResolutionGenerator(String diagnosticsource,
            final IMarkerResolutionGenerator markerResolutionGenerator) {
        MarkerResolutionRegistry registry = MarkerResolutionRegistry.getRegistry();
        registry.addResolutionQuery(createDiagnosticSourceAnyCodeMarkerQuery(diagnosticsource),
                createDiagnosticSourceAnyCodeMarkerQueryResult(), markerResolutionGenerator);
    }

    private MarkerQueryResult createDiagnosticSourceAnyCodeMarkerQueryResult() {
        // Single wildcard value, used by the registration that covers every code of one source.
        return new MarkerQueryResult(new String[] { "*" });
    }

    private MarkerQueryResult createDiagnosticSourceMarkerQueryResult(int diagCode) {
        // The code is registered in its decimal string form, for example 42 becomes "42".
        return new MarkerQueryResult(new String[] { String.valueOf(diagCode) });
    }

    private MarkerQuery createDiagnosticSourceMarkerQuery(final String diagSource) {
        String[] attributes = new String[] { diagSource };
        return new MarkerQuery(IMarker.PROBLEM, attributes);
    }

    private MarkerQuery createDiagnosticSourceAnyCodeMarkerQuery(final String diagSource) {
        String[] attributes = new String[] { diagSource };
        return new MarkerQuery(IMarker.PROBLEM, attributes) {
            // Returns null when a query type is set and differs from the marker type, when the
            // source attribute is absent, or when either read throws; otherwise it returns the
            // wildcard result whatever the code value is.
            public MarkerQueryResult performQuery(IMarker marker) {

                String type = getType();
                try {
                    if ((type != null) && !type.equals(marker.getType())) {
                        return null;
                    }
                } catch (CoreException e) {
                    logcat.error("Error accessing marker type", e);
                    return null;
                }

                try {
                    Object value = marker.getAttribute(diagSource);
                    if (value == null) {
                        return null;
                    }
                } catch (CoreException e) {
                    logcat.error("Error accessing marker attribute", e);
                    return null;
                }

                return createDiagnosticSourceAnyCodeMarkerQueryResult();
            }
        };
    }

    /**
     * The diagnostic is null for a marker not recorded in the latest update; the policy is looked
     * up from the marker's resource through the resource manager, independent of the map.
     */
    public MarkerContext getMarkerContext(IMarker marker) {
        Diagnostic diag = null;
        synchronized (currentlyPresentedMarkers /* <IMarker, Diagnostic> */) {
            diag = (Diagnostic) currentlyPresentedMarkers.get(marker);
        }

        MarkerContext c = new MarkerContext();
        c.diagnostic = diag;
        c.marker = marker;

        IResource policyResource = marker.getResource();
        c.policy = getPolicy(policyResource);

        return c;
    }

    /**
     * Only schedules a validation job; markers are not changed directly by this call.
     */
    public void validate(Policy policy) {
        PolicyVaildationJob job = PolicyVaildationJob.createJob();
        job.setPolicy(policy);
        PolicyVaildationJob.schedule(job);
    }

}
