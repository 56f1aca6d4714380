/*
 * Runs a one-page wizard that creates, edits or copies a service element under a service. The
 * create and copy factories add the new element to the service before the wizard opens. Edit mode
 * snapshots the element and its index at construction, so the model holds the working element the
 * whole time. Finishing keeps the element as it is. Cancelling removes it, or in edit mode puts
 * the snapshot back at its old position, and then schedules a validation job for the whole policy.
 */
package com.cisco.scasbb.client.ui.engage.services;

import com.cisco.scasbb.backend.classification.ClassificationFactory;
import com.cisco.scasbb.backend.classification.Service;
import com.cisco.scasbb.backend.classification.ServiceElement;
import com.cisco.scasbb.client.ui.emf.PolicyVaildationJob;
import com.lorsaza.apps.engage.policy.Policy;

import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.jface.wizard.Wizard;

public class ServiceElementWizard extends Wizard
{
    // Window and page titles and messages indexed by the modes
    static final int CREATE_NEW_MODE = 0;
    static final int EDIT_MODE = 1;
    static final int COPY_MODE = 2;

    /**
     * remserviceIndex is set only when an edit is cancelled, and serviceIndex on each
     * removeServiceElement call; each holds the last index used.
     */
    int remserviceIndex;
    int serviceIndex;
    
    static final String[] WINDOW_TITLE =
    { "New Service Element", "Edit Service Element", "Copy Service Element" };

    static final String[] PAGE_TITLE =
    { "Create Service Element", "Edit Service Element", "Copy Service Element" };

    static final String[] PAGE_MESSAGE =
    {
            "Create a new service element and associate it with a service", 
            "Edit any of the service element's fields or associate it with a different service",
            "Create a new service element using the selected service element as template" };

    public static ServiceElementWizard createNewServiceElementWizard(Policy policy, Service service)
    {
        // The new element is appended to the service's list; if the wizard is cancelled, it
        // removes the element again.
        ServiceElement newSrvElement = ClassificationFactory.eINSTANCE.createServiceElement();
        // Need to add to service here so the eContainer() works properly.
        service.getServiceElements().add(newSrvElement);
        return new ServiceElementWizard(CREATE_NEW_MODE, policy, service, newSrvElement);
    }
    
    public static ServiceElementWizard createEditServiceElementWizard(Policy policy, Service service, ServiceElement se)
    {
        return new ServiceElementWizard(EDIT_MODE, policy, service, se);
    }
    
    public static ServiceElementWizard createCopyServiceElementWizard(Policy policy, Service service, ServiceElement se)
    {
        // EcoreUtil.copy makes a deep copy, so the template element stays untouched while the copy
        // is appended and edited.
        ServiceElement seCopy = EcoreUtil.copy(se);
        // Need to add to service here so the eContainer() works properly.
        service.getServiceElements().add(seCopy);
        return new ServiceElementWizard(COPY_MODE, policy, service, seCopy);
    }

    private Service originalService;
    private Policy policy;
    private ServiceElement serviceElement;
    private final int mode;
    private final ServiceElement originalServiceElement;
    private final int originalServiceIndex;

    @Override
    public void addPages()
    {
        ServiceElementWizardPage newServiceElementWizardPage = new ServiceElementWizardPage(policy, "Service Element Properties",
                PAGE_TITLE[mode]);
        addPage(newServiceElementWizardPage);

        newServiceElementWizardPage.setClassCfg(policy.getClassificationCfg());
        // The page receives the service given at creation; the element's container can differ from
        // it later.
        newServiceElementWizardPage.setServiceElement(serviceElement, originalService);
        newServiceElementWizardPage.setMessage(PAGE_MESSAGE[mode]);
    }


    public boolean performFinish()
    {
        // No work happens here: the element is already in the model, so finishing leaves it there.
        return true;
    }

    public ServiceElementWizard(int mode, Policy policy, Service service, ServiceElement se)
    {
        super();
        // The mode is checked before it indexes the title and message arrays, so only 0 to 2 reach
        // them.
        if (mode < CREATE_NEW_MODE || mode > COPY_MODE)
            throw new IllegalArgumentException("Invalid mode");

        this.setWindowTitle(WINDOW_TITLE[mode]);
        this.originalService = service;
        this.serviceElement = se;
        this.policy = policy;
        this.mode = mode;
        // The snapshot is taken before any page edits. For example, if the element sits at index
        // 2, a cancel re-inserts this unedited copy at index 2.
        originalServiceElement = (mode == EDIT_MODE ? EcoreUtil.copy(serviceElement) : null);
        originalServiceIndex = (mode == EDIT_MODE ? service.getServiceElements().indexOf(se) : -1);
    }

    public ServiceElement getServiceElement()
    {
        return this.serviceElement;
    }

    @Override
    public boolean performCancel()
    {
        switch (mode)
        {
            case EDIT_MODE:
                // The edited element is swapped for the snapshot at its original index, keeping the
                // order of the service's elements.
                removeServiceElement(serviceElement);
                remserviceIndex = originalServiceIndex;
                // The snapshot goes back into originalService even if the edited element has moved
                // to another service, because removal uses the element's current container.
                this.originalService.getServiceElements().add(remserviceIndex, originalServiceElement);
                serviceElement = originalServiceElement;
                break;

            case CREATE_NEW_MODE:
            case COPY_MODE:
                removeServiceElement(serviceElement);
                // Nulling the element makes getService return null after the cancel.
                serviceElement = null;
                break;
            default:
                throw new RuntimeException("Unsupported mode = " + mode);
        }
        // Validation runs after every cancel, so the policy's results reflect the restored model.
        this.validate();
        return true;
    }

    private void validate()
    {
        PolicyVaildationJob job = PolicyVaildationJob.createJob();
        job.setPolicy(this.policy);
        job.setPolicyElement(this.policy);
        PolicyVaildationJob.schedule(job);
    }

    /**
     * Remove a serviceElement from the service that contains it.
     * 
     * @param serviceElement
     *            The element to remove
     * @return The index in the service's serviceElements at which the input serviceElement was found, or
     *         -1 if it was not found.
     */
    private int removeServiceElement(ServiceElement serviceElement)
    {
        // Requires the element to be contained in a Service; otherwise eContainer returns null and
        // this line throws. If the element is not in the list, indexOf gives -1 and remove leaves
        // the list unchanged.
        Service service = (Service) serviceElement.eContainer();
        serviceIndex = service.getServiceElements().indexOf(serviceElement);
        service.getServiceElements().remove(serviceElement);
        return serviceIndex;
    }
    
    public Service getService(){
        if(serviceElement==null) return null;
        // Returns the element's current container, which may differ from the service the wizard
        // was created with.
        return (Service) serviceElement.eContainer();
    }
}
