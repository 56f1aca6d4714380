package com.cisco.scasbb.backend.classification.provider;

import com.cisco.scasbb.backend.classification.ClassificationConfiguration;
import com.cisco.scasbb.backend.classification.ClassificationFactory;
import com.cisco.scasbb.backend.classification.ClassificationPackage;

import java.util.Collection;
import java.util.List;

import org.eclipse.emf.common.notify.AdapterFactory;
import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.util.ResourceLocator;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.edit.provider.ComposeableAdapterFactory;
import org.eclipse.emf.edit.provider.IEditingDomainItemProvider;
import org.eclipse.emf.edit.provider.IItemLabelProvider;
import org.eclipse.emf.edit.provider.IItemPropertySource;
import org.eclipse.emf.edit.provider.IStructuredItemContentProvider;
import org.eclipse.emf.edit.provider.ITreeItemContentProvider;
import org.eclipse.emf.edit.provider.ItemPropertyDescriptor;
import org.eclipse.emf.edit.provider.ItemProviderAdapter;
import org.eclipse.emf.edit.provider.ViewerNotification;

/**
 * This is the item provider adapter for a {@link com.cisco.scasbb.backend.classification.ClassificationConfiguration} object.
 * <!-- begin-user-doc --> <!-- end-user-doc -->
 * @generated
 */
public class ClassificationConfigurationItemProvider extends ItemProviderAdapter implements
    IEditingDomainItemProvider,
    IStructuredItemContentProvider,
    ITreeItemContentProvider,
    IItemLabelProvider,
    IItemPropertySource {
    /**
     * This constructs an instance from a factory and a notifier. <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    public ClassificationConfigurationItemProvider(AdapterFactory adapterFactory) {
        super(adapterFactory);
    }

    /**
     * This returns the property descriptors for the adapted class. <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated NOT
     */
    @Override
    public List getPropertyDescriptors(Object object) {
        if (itemPropertyDescriptors == null) {
            super.getPropertyDescriptors(object);

            addHttpContentFilteringEnabledPropertyDescriptor(object);
        }
        return itemPropertyDescriptors;
    }

    /**
     * This adds a property descriptor for the Http Content Filtering Enabled feature. <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated NOT
     */
    protected void addHttpContentFilteringEnabledPropertyDescriptor(Object object) {
        itemPropertyDescriptors.add(createItemPropertyDescriptor(
            ((ComposeableAdapterFactory) adapterFactory).getRootAdapterFactory(),
            getResourceLocator(),
            getString("_UI_ClassificationConfiguration_httpContentFilteringEnabled_feature"),
            getString(
                "_UI_PropertyDescriptor_description",
                "_UI_ClassificationConfiguration_httpContentFilteringEnabled_feature",
                "_UI_ClassificationConfiguration_type"),
            ClassificationPackage.eINSTANCE
                .getClassificationConfiguration_HttpContentFilteringEnabled(),
            true,
            ItemPropertyDescriptor.BOOLEAN_VALUE_IMAGE,
            null,
            null));
    }

    /**
     * This specifies how to implement {@link #getChildren} and is used to deduce an appropriate feature for an {@link org.eclipse.emf.edit.command.AddCommand},
     * {@link org.eclipse.emf.edit.command.RemoveCommand} or {@link org.eclipse.emf.edit.command.MoveCommand} in {@link #createCommand}. <!--
     * begin-user-doc --> <!-- end-user-doc -->
     * @generated
     */
    @Override
    public Collection getChildrenFeatures(Object object) {
        if (this.childrenFeatures == null) {
            super.getChildrenFeatures(object);
            this.childrenFeatures.add(ClassificationPackage.eINSTANCE
                .getClassificationConfiguration_ContentFilteringSettings());
            this.childrenFeatures.add(ClassificationPackage.eINSTANCE
                .getClassificationConfiguration_ZoneList());
            this.childrenFeatures.add(ClassificationPackage.eINSTANCE
                .getClassificationConfiguration_FlavorList());
            this.childrenFeatures.add(ClassificationPackage.eINSTANCE
                .getClassificationConfiguration_ProtocolList());
            this.childrenFeatures.add(ClassificationPackage.eINSTANCE
                .getClassificationConfiguration_ServiceList());
            this.childrenFeatures.add(ClassificationPackage.eINSTANCE
                .getClassificationConfiguration_SignatureList());
            this.childrenFeatures.add(ClassificationPackage.eINSTANCE
                .getClassificationConfiguration_IpProtocolList());
        }
        return this.childrenFeatures;
    }

    /**
     * This returns the child feature to use to reach a particular object. <!-- begin-user-doc --> <!-- end-user-doc -->
     * @generated
     */
    @Override
    protected EStructuralFeature getChildFeature(Object object, Object child) {
        return super.getChildFeature(object, child);
    }

    /**
     * This returns ClassificationConfiguration.gif. <!-- begin-user-doc --> <!-- end-user-doc -->
     * @generated NOT
     */
    @Override
    public Object getImage(Object object) {
        return getResourceLocator().getImage("full/obj16/ClassificationConfiguration");
    }

    /**
     * This returns the label text for the adapted class. <!-- begin-user-doc --> <!-- end-user-doc -->
     * @generated NOT
     */
    @Override
    public String getText(Object object) {
        ClassificationConfiguration classificationConfiguration =
            (ClassificationConfiguration) object;
        return getString("_UI_ClassificationConfiguration_type")
            + " "
            + classificationConfiguration.isHttpContentFilteringEnabled();
    }

    /**
     * This handles model notifications by calling {@link #updateChildren} to update any cached children and by creating a viewer notification, which
     * it passes to {@link #fireNotifyChanged}. <!-- begin-user-doc --> <!-- end-user-doc -->
     * @generated
     */
    @Override
    public void notifyChanged(Notification notification) {
        updateChildren(notification);

        switch (notification.getFeatureID(ClassificationConfiguration.class)) {
        case 0:
        case 1:
        case 2:
        case 3:
        case 4:
        case 5:
        case 6:
            fireNotifyChanged(new ViewerNotification(notification, notification.getNotifier(), true,
                false));
            return;
        case 7:
            fireNotifyChanged(new ViewerNotification(notification, notification.getNotifier(), false,
                true));
            return;
        }
        super.notifyChanged(notification);
    }

    /**
     * This adds {@link org.eclipse.emf.edit.command.CommandParameter}s describing the children that can be created under this object. <!--
     * begin-user-doc --> <!-- end-user-doc -->
     * @generated
     */
    @Override
    protected void collectNewChildDescriptors(Collection newChildDescriptors, Object object) {
        super.collectNewChildDescriptors(newChildDescriptors, object);

        newChildDescriptors.add(createChildParameter(
            ClassificationPackage.eINSTANCE
                .getClassificationConfiguration_ContentFilteringSettings(),
            ClassificationFactory.eINSTANCE.createContentFilteringDbSettings()));

        newChildDescriptors.add(createChildParameter(
            ClassificationPackage.eINSTANCE.getClassificationConfiguration_ZoneList(),
            ClassificationFactory.eINSTANCE.createZoneList()));

        newChildDescriptors.add(createChildParameter(
            ClassificationPackage.eINSTANCE.getClassificationConfiguration_FlavorList(),
            ClassificationFactory.eINSTANCE.createFlavorList()));

        newChildDescriptors.add(createChildParameter(
            ClassificationPackage.eINSTANCE.getClassificationConfiguration_ProtocolList(),
            ClassificationFactory.eINSTANCE.createProtocolList()));

        newChildDescriptors.add(createChildParameter(
            ClassificationPackage.eINSTANCE.getClassificationConfiguration_ServiceList(),
            ClassificationFactory.eINSTANCE.createServiceList()));

        newChildDescriptors.add(createChildParameter(
            ClassificationPackage.eINSTANCE.getClassificationConfiguration_SignatureList(),
            ClassificationFactory.eINSTANCE.createSignatureList()));

        newChildDescriptors.add(createChildParameter(
            ClassificationPackage.eINSTANCE.getClassificationConfiguration_IpProtocolList(),
            ClassificationFactory.eINSTANCE.createIPProtocolList()));
    }

    /**
     * Return the resource locator for this item provider's resources. <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    @Override
    public ResourceLocator getResourceLocator() {
        return ClassificationUiPlugin.INSTANCE;
    }

}
