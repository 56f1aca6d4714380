package com.cisco.scasbb.backend.classification.provider;

import com.cisco.scasbb.backend.classification.BaseCollection;
import com.cisco.scasbb.backend.classification.IndexedObject;
import com.cisco.scasbb.backend.classification.util.CollectionUtil;
import com.lorsaza.apps.framework.commons.NamedObject;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.eclipse.emf.common.command.Command;
import org.eclipse.emf.common.notify.AdapterFactory;
import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.util.ResourceLocator;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.edit.domain.EditingDomain;
import org.eclipse.emf.edit.provider.IEditingDomainItemProvider;
import org.eclipse.emf.edit.provider.IItemLabelProvider;
import org.eclipse.emf.edit.provider.IItemPropertySource;
import org.eclipse.emf.edit.provider.IStructuredItemContentProvider;
import org.eclipse.emf.edit.provider.ITreeItemContentProvider;
import org.eclipse.emf.edit.provider.ItemProviderAdapter;

/**
 * This is the item provider adapter for a {@link com.cisco.scasbb.backend.classification.BaseCollection} object.
 * <!-- begin-user-doc --> <!-- end-user-doc -->
 * @generated
 */
public class BaseCollectionItemProvider extends ItemProviderAdapter implements IEditingDomainItemProvider,
    IStructuredItemContentProvider, ITreeItemContentProvider, IItemLabelProvider, IItemPropertySource {
    /**
     * This constructs an instance from a factory and a notifier. <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    public BaseCollectionItemProvider(AdapterFactory adapterFactory) {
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
        }
        return itemPropertyDescriptors;
    }

    /**
     * This returns BaseCollection.gif. <!-- begin-user-doc --> <!-- end-user-doc -->
     * @generated NOT
     */
    @Override
    public Object getImage(Object object) {
        return getResourceLocator().getImage("full/obj16/BaseCollection");
    }

    /**
     * This returns the label text for the adapted class. <!-- begin-user-doc --> <!-- end-user-doc -->
     * @generated NOT
     */
    @Override
    public String getText(Object object) {
        return getString("_UI_BaseCollection_type");
    }

    /**
     * This handles notification and must be overridden. <!-- begin-user-doc --> <!-- end-user-doc -->
     * @generated
     */
    @Override
    public void notifyChanged(Notification notification) {
        updateChildren(notification);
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

    /**
     * Wraps the create-child command so that the new child gets the next free index and a unique name
     * before it is added.
     */
    @Override
    protected Command createCreateChildCommand(EditingDomain domain, EObject owner, EStructuralFeature feature,
        Object value, int index, Collection collection) {
        Command createCommand = super.createCreateChildCommand(domain, owner, feature, value, index, collection);
        final BaseCollection container = (BaseCollection) owner;
        final EObject child = (EObject) value;
        final String namePrefix = "Flavor";
        Command wrappedCommand = new CommandActionDelegateWrapper(createCommand) {
            @Override
            public void execute() {
                Iterator indexesIter = CollectionUtil.getAvailableIndexes(container);
                if (indexesIter.hasNext()) {
                    ((IndexedObject) child).setIndex((Integer) indexesIter.next());
                }
                String newName = UniqueNameGenerator.nextName(namePrefix, container);
                ((NamedObject) child).setName(newName);
                super.execute();
            }
        };
        return wrappedCommand;
    }

}
