package com.cisco.scasbb.backend.classification.provider;

import com.cisco.scasbb.backend.classification.ClassificationPackage;
import com.cisco.scasbb.backend.classification.Flavor;
import com.cisco.scasbb.backend.classification.FlavorType;
import com.cisco.scasbb.backend.classification.SipCompositeFlavorItem;
import com.cisco.scasbb.backend.classification.util.ClassificationModelHelper;

import java.util.Collection;
import java.util.List;

import org.eclipse.emf.common.notify.AdapterFactory;
import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.util.ResourceLocator;
import org.eclipse.emf.edit.provider.ComposeableAdapterFactory;
import org.eclipse.emf.edit.provider.IEditingDomainItemProvider;
import org.eclipse.emf.edit.provider.IItemLabelProvider;
import org.eclipse.emf.edit.provider.IItemPropertySource;
import org.eclipse.emf.edit.provider.IStructuredItemContentProvider;
import org.eclipse.emf.edit.provider.ITableItemLabelProvider;
import org.eclipse.emf.edit.provider.ITreeItemContentProvider;
import org.eclipse.emf.edit.provider.ItemProviderAdapter;
import org.eclipse.emf.edit.provider.ViewerNotification;

public class SipCompositeFlavorItemItemProvider extends ItemProviderAdapter
    implements
        IEditingDomainItemProvider,
        IStructuredItemContentProvider,
        ITreeItemContentProvider,
        IItemLabelProvider,
        IItemPropertySource,
        ITableItemLabelProvider
{
    /**
     * This constructs an instance from a factory and a notifier.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    public SipCompositeFlavorItemItemProvider(AdapterFactory adapterFactory)
    {
        super(adapterFactory);
    }

    /**
     * This returns the property descriptors for the adapted class.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated NOT
     */
    @Override
    public List getPropertyDescriptors(Object object)
    {
        if (itemPropertyDescriptors == null)
        {
            super.getPropertyDescriptors(object);

            addSipSourceDomainPropertyDescriptor(object);
            addSipDestinationDomainPropertyDescriptor(object);
        }
        return itemPropertyDescriptors;
    }

    /**
     * This adds a property descriptor for the Sip Source Domain feature.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    protected void addSipSourceDomainPropertyDescriptor(Object object)
    {
        CustomizedItemPropertyDescriptor descriptor = new CustomizedItemPropertyDescriptor(
            ((ComposeableAdapterFactory) adapterFactory).getRootAdapterFactory(),
            getResourceLocator(),
            getString("_UI_SipCompositeFlavorItem_sipSourceDomain_feature"),
            getString("_UI_PropertyDescriptor_description",
                "_UI_SipCompositeFlavorItem_sipSourceDomain_feature",
                "_UI_SipCompositeFlavorItem_type"),
            ClassificationPackage.eINSTANCE.getSipCompositeFlavorItem_SipSourceDomain(),
            true);
        itemPropertyDescriptors.add(descriptor);
        descriptor.setChoiceOfValuesFilter(ClassificationModelHelper.getFlavorFilter(FlavorType.SIP_SOURCE_DOMAIN_LITERAL));
    }

    /**
     * This adds a property descriptor for the Sip Destination Domain feature.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    protected void addSipDestinationDomainPropertyDescriptor(Object object)
    {
        CustomizedItemPropertyDescriptor descriptor = new CustomizedItemPropertyDescriptor(
            ((ComposeableAdapterFactory) adapterFactory).getRootAdapterFactory(),
            getResourceLocator(),
            getString("_UI_SipCompositeFlavorItem_sipDestinationDomain_feature"),
            getString("_UI_PropertyDescriptor_description",
                "_UI_SipCompositeFlavorItem_sipDestinationDomain_feature",
                "_UI_SipCompositeFlavorItem_type"),
            ClassificationPackage.eINSTANCE.getSipCompositeFlavorItem_SipDestinationDomain(),
            true);
        itemPropertyDescriptors.add(descriptor);
        descriptor.setChoiceOfValuesFilter(
            ClassificationModelHelper.getFlavorFilter(FlavorType.SIP_DESTINATION_DOMAIN_LITERAL));
    }

    /**
     * This returns SipCompositeFlavorItem.gif.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    @Override
    public Object getImage(Object object)
    {
        return getResourceLocator().getImage("full/obj16/SipCompositeFlavorItem");
    }

    /**
     * This returns the label text for the adapted class.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    @Override
    public String getText(Object object)
    {
        return getString("_UI_SipCompositeFlavorItem_type");
    }

    /**
     * This handles model notifications by calling {@link #updateChildren} to update any cached
     * children and by creating a viewer notification, which it passes to {@link #fireNotifyChanged}.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    @Override
    public void notifyChanged(Notification notification)
    {
        updateChildren(notification);

        switch (notification.getFeatureID(SipCompositeFlavorItem.class))
        {
            case 0:
            case 1:
                fireNotifyChanged(new ViewerNotification(notification, notification.getNotifier(), false, true));
                return;
        }
        super.notifyChanged(notification);
    }

    /**
     * This adds {@link org.eclipse.emf.edit.command.CommandParameter}s describing the children
     * that can be created under this object.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    @Override
    protected void collectNewChildDescriptors(Collection newChildDescriptors, Object object)
    {
        super.collectNewChildDescriptors(newChildDescriptors, object);
    }

    /**
     * Return the resource locator for this item provider's resources.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    @Override
    public ResourceLocator getResourceLocator()
    {
        return ClassificationUiPlugin.INSTANCE;
    }

    /**
     * This returns the label image for the given column.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    public Object getColumnImage(Object object, int columnIndex)
    {
        return null;
    }

    /**
     * This returns the label text for the given column.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated NOT
     */
    public String getColumnText(Object object, int columnIndex)
    {
        SipCompositeFlavorItem sipCompositeFlavorItem = (SipCompositeFlavorItem) object;
        Flavor value = null;
        switch (columnIndex)
        {
            case 0:
                value = sipCompositeFlavorItem.getSipSourceDomain();
                break;
            case 1:
                value = sipCompositeFlavorItem.getSipDestinationDomain();
                break;
        }
        return value == null ? "*" : value.getName();
    }

}
