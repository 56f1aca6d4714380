/*
 * Supplies quick fixes for classification validator markers with codes 5 and 128. Code 5 yields
 * two removal fixes, one for each of the two duplicate items carried in the diagnostic data. Code
 * 128 yields a fix that lets the user pick an existing protocol and assigns the unassigned
 * signature to it. Removal runs as an EMF RemoveCommand on a command stack shared with any editing
 * domain already registered for the classification configuration. The adapter factory used for
 * labels and the domain is disposed after each run.
 */
package com.cisco.scasbb.client.ui.problemresolvers;

import com.cisco.scasbb.backend.classification.ClassificationConfiguration;
import com.cisco.scasbb.backend.classification.Protocol;
import com.cisco.scasbb.backend.classification.ProtocolList;
import com.cisco.scasbb.backend.classification.Signature;
import com.cisco.scasbb.backend.classification.mng.ProtocolsManager;
import com.cisco.scasbb.backend.classification.provider.ClassificationItemProviderAdapterFactory;
import com.cisco.scasbb.backend.classification.provider.ClassificationUiPlugin;
import com.cisco.scasbb.backend.classification.util.ClassificationAdapterFactory;
import com.cisco.scasbb.client.ui.engage.ServConfValidationUiManager.MarkerContext;
import com.cisco.scasbb.client.ui.problemresolution.IMarkerResolution;
import com.cisco.scasbb.client.ui.problemresolution.IMarkerResolutionGenerator;
import com.lorsaza.apps.engage.policy.Policy;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IMarker;
import org.eclipse.emf.common.command.BasicCommandStack;
import org.eclipse.emf.common.command.Command;
import org.eclipse.emf.common.command.CommandStack;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.emf.edit.command.RemoveCommand;
import org.eclipse.emf.edit.domain.AdapterFactoryEditingDomain;
import org.eclipse.emf.edit.domain.EditingDomain;
import org.eclipse.emf.edit.provider.IItemLabelProvider;

public class ClassificationProblemResolutionGenerator extends BaseProblemResolutionGenerator
        implements IMarkerResolutionGenerator {

    public String getDiagnosticSource() {
        return "com.cisco.scasbb.backend.classification";
    }

    public int[] getDiagnosticCodes() {
        return new int[] { 5, 128 };
    }

    /**
     * Other codes yield an empty array.
     */
    public IMarkerResolution[] getResolutions(IMarker marker) {
        List resolutions = new ArrayList();
        switch (getDiagnosticCode(marker)) {
        case 5:
            resolutions.add(createDeleteDuplicateItemResolution(marker, true));
            resolutions.add(createDeleteDuplicateItemResolution(marker, false));
            break;
        case 128:
            // The factory returns Object, so the list's conversion to IMarkerResolution[] relies
            // on it being a BaseMarkerResolution.
            resolutions.add(createAddSignatureToProtocolResolution(marker));
            break;

        default:
            break;
        }
        return (IMarkerResolution[]) resolutions.toArray(new IMarkerResolution[resolutions.size()]);
    }

    /**
     * isDeleteFirstInstance picks which of the two duplicates this fix removes.
     */
    private IMarkerResolution createDeleteDuplicateItemResolution(final IMarker marker, final boolean isDeleteFirstInstance) {
        return new ClassificationProblemResolution() {

            // Rebuilt on each call from the current context, giving text like Remove <item type>
            // from <container type> <container name>.
            public String getLabel() {
                MarkerContext c = getMarkerContext(marker);
                EObject itemToDelete = getItemToDelete(isDeleteFirstInstance, c);
                EObject container = itemToDelete.eContainer();
                return new StringBuilder()
                        .append("Remove ")
                        .append(getTypeLabel(itemToDelete)).append(" from ")
                        .append(getTypeLabel(container)).append(" ").append(
                                getLabel(container)).toString();
            }

            // The command goes through the editing domain's stack, and returning true makes the
            // base run mark the policy dirty.
            protected boolean doRun(MarkerContext c) {
                EObject itemToDelete = getItemToDelete(isDeleteFirstInstance, c);
                Command removeCmd = RemoveCommand.create(getEditingDomain(marker), itemToDelete);
                getEditingDomain(marker).getCommandStack().execute(removeCmd);
                return true;
            }

            // The diagnostic data holds the first duplicate at index 2 and the second at index 4.
            private EObject getItemToDelete(final boolean isDeleteFirstInstance, MarkerContext c) {
                List diagData = getDiagnosticData(c);
                return (EObject) (isDeleteFirstInstance ? diagData.get(2) : diagData
                        .get(4));
            }
        };
    }

    private Object createAddSignatureToProtocolResolution(final IMarker marker) {
        return new BaseMarkerResolution() {

            public String getLabel() {
                return "Assign signature to an existing protocol";
            }

            // Cancelling the protocol dialog returns false, so the policy is not marked dirty.
            public boolean runWithContext(MarkerContext markerContext) {
                Policy policy = markerContext.getPolicy();
                ProtocolList protocolList = policy.getClassificationCfg().getProtocolList();
                Protocol selectedProtocol = (Protocol) openSelectionDialog(protocolList
                        .getProtocols());
                if (selectedProtocol != null) {
                    Signature s = getUnassignedSignature(markerContext);
                    ProtocolsManager pMng = new ProtocolsManager(policy.getClassificationCfg());
                    pMng.assignSignatureToProtocol(s, selectedProtocol);
                    return true;
                }
                return false;
            }

            public String getDescription() {
                return "Assign this signature to an existing service";
            }

        };
    }

    /**
     * The signature is the first diagnostic data entry; empty data gives null.
     */
    private Signature getUnassignedSignature(MarkerContext markerContext) {
        Signature s = null;
        List diagnosticData = getDiagnosticData(markerContext);
        if (!diagnosticData.isEmpty()) {
            s = (Signature) diagnosticData.get(0);
        }
        return s;
    }

    /**
     * Wraps each run in init, doRun and dispose so the adapter factory created during the run is
     * released afterwards; init does nothing here.
     */
    private abstract class ClassificationProblemResolution extends BaseMarkerResolution {
        EditingDomain editingDomain;
        ClassificationItemProviderAdapterFactory adapterFactory;

        protected void init(MarkerContext markerContext) {

        }

        protected void dispose() {
            if (adapterFactory != null)
                adapterFactory.dispose();
        }

        public boolean runWithContext(MarkerContext markerContext) {
            init(markerContext);
            boolean result = doRun(markerContext);
            dispose();
            return result;
        }

        protected abstract boolean doRun(MarkerContext markerContext);

        /**
         * Created lazily and shared by label lookup and the editing domain.
         */
        protected ClassificationAdapterFactory getAdapterFactory() {
            if (adapterFactory == null)
                adapterFactory = new ClassificationItemProviderAdapterFactory();
            return adapterFactory;
        }

        protected EditingDomain getEditingDomain(IMarker marker) {
            Policy policy = getMarkerContext(marker).getPolicy();
            return getEditingDomain(policy.getClassificationCfg());
        }

        /**
         * The domain is built once and cached. It reuses the command stack of any domain already
         * registered for the configuration, so removals join that stack, and otherwise starts a
         * fresh BasicCommandStack. The configuration must belong to a resource in a resource set.
         */
        protected EditingDomain getEditingDomain(ClassificationConfiguration clsCfg) {
            if (editingDomain != null)
                return editingDomain;
            EditingDomain domain = AdapterFactoryEditingDomain.getEditingDomainFor(clsCfg);
            CommandStack commandStack = domain != null && domain.getCommandStack() != null ? domain
                    .getCommandStack() : new BasicCommandStack();
            ResourceSet resourceSet = clsCfg.eResource().getResourceSet();
            editingDomain = new AdapterFactoryEditingDomain(getAdapterFactory(), commandStack,
                    resourceSet);
            return editingDomain;
        }

        /**
         * Looks up a resource string keyed by the EClass name; an EClass named Protocol reads key
         * _UI_Protocol_type.
         */
        protected String getTypeLabel(EObject obj) {
            return ClassificationUiPlugin.INSTANCE
                    .getString("_UI_" + obj.eClass().getName() + "_type");
        }

        /**
         * The item provider adapter for the object supplies its display text.
         */
        protected String getLabel(EObject obj) {
            IItemLabelProvider labelProvider = (IItemLabelProvider) getAdapterFactory().adapt(obj,
                    IItemLabelProvider.class);
            return labelProvider.getText(obj);
        }
    }

}
