package com.cisco.scasbb.backend.classification.provider;

import com.cisco.scasbb.backend.classification.ClassificationPackage;
import com.cisco.scasbb.backend.classification.Flavor;
import com.cisco.scasbb.backend.classification.FlavorType;
import com.cisco.scasbb.backend.classification.RtspCompositeFlavorItem;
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

/**
 * 
 * <!-- begin-user-doc -->
 * <!-- end-user-doc -->
 * @generated
 */
public class RtspCompositeFlavorItemItemProvider
	extends ItemProviderAdapter
	implements
		IEditingDomainItemProvider,
		IStructuredItemContentProvider,
		ITreeItemContentProvider,
		IItemLabelProvider,
		IItemPropertySource,
		ITableItemLabelProvider {
	/**
	 * This constructs an instance from a factory and a notifier.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public RtspCompositeFlavorItemItemProvider(AdapterFactory adapterFactory) {
		super(adapterFactory);
	}

	/**
	 * This returns the property descriptors for the adapted class.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public List getPropertyDescriptors(Object object) {
		if (itemPropertyDescriptors == null) {
			super.getPropertyDescriptors(object);

			addRtspUserAgentPropertyDescriptor(object);
			addRstpHostNamePropertyDescriptor(object);
		}
		return itemPropertyDescriptors;
	}

	/**
	 * This adds a property descriptor for the Rtsp User Agent feature.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	protected void addRtspUserAgentPropertyDescriptor(Object object) {
		CustomizedItemPropertyDescriptor descriptor = new CustomizedItemPropertyDescriptor
            (((ComposeableAdapterFactory)adapterFactory).getRootAdapterFactory(),
                 getResourceLocator(),
				 getString("_UI_RtspCompositeFlavorItem_rtspUserAgent_feature"),
				 getString("_UI_PropertyDescriptor_description", "_UI_RtspCompositeFlavorItem_rtspUserAgent_feature", "_UI_RtspCompositeFlavorItem_type"),
				 ClassificationPackage.eINSTANCE.getRtspCompositeFlavorItem_RtspUserAgent(),
				 true);

		itemPropertyDescriptors.add(descriptor);
		
		descriptor.setChoiceOfValuesFilter(ClassificationModelHelper.getFlavorFilter(FlavorType.RTSP_USER_AGENT_LITERAL));
	}

	/**
	 * This adds a property descriptor for the Rstp Host Name feature.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	protected void addRstpHostNamePropertyDescriptor(Object object) {
		CustomizedItemPropertyDescriptor descriptor = new CustomizedItemPropertyDescriptor
			(((ComposeableAdapterFactory)adapterFactory).getRootAdapterFactory(),
				 getResourceLocator(),
				 getString("_UI_RtspCompositeFlavorItem_rstpHostName_feature"),
				 getString("_UI_PropertyDescriptor_description", "_UI_RtspCompositeFlavorItem_rstpHostName_feature", "_UI_RtspCompositeFlavorItem_type"),
				 ClassificationPackage.eINSTANCE.getRtspCompositeFlavorItem_RstpHostName(),
				 true);

		itemPropertyDescriptors.add(descriptor);
		
		descriptor.setChoiceOfValuesFilter(ClassificationModelHelper.getFlavorFilter(FlavorType.RTSP_HOST_NAME_LITERAL));
	}

	/**
	 * This returns RtspCompositeFlavorItem.gif.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public Object getImage(Object object) {
		return getResourceLocator().getImage("full/obj16/RtspCompositeFlavorItem");
	}

	/**
	 * This returns the label text for the adapted class.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public String getText(Object object) {
		return getString("_UI_RtspCompositeFlavorItem_type");
	}



	/**
	 * This handles model notifications by calling {@link #updateChildren} to update any cached
	 * children and by creating a viewer notification, which it passes to {@link #fireNotifyChanged}.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public void notifyChanged(Notification notification) {
		updateChildren(notification);

		switch (notification.getFeatureID(RtspCompositeFlavorItem.class)) {
			case 0: // rtsp user agent
			case 1: // rstp host name
				fireNotifyChanged(new ViewerNotification(notification, notification.getNotifier(), false, true));
				return;
		}
		super.notifyChanged(notification);
	}

	/**
	 * This adds to the collection of {@link org.eclipse.emf.edit.command.CommandParameter}s
	 * describing all of the children that can be created under this object.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	protected void collectNewChildDescriptors(Collection newChildDescriptors, Object object) {
		super.collectNewChildDescriptors(newChildDescriptors, object);
	}

	/**
	 * Return the resource locator for this item provider's resources.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public ResourceLocator getResourceLocator() {
		return ClassificationUiPlugin.INSTANCE;
	}

	/**
	 * This returns the label image for the adapted class.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public Object getColumnImage(Object object, int columnIndex) {
		return null;
	}

	/**
	 * This returns the label text for the adapted class.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public String getColumnText(Object object, int columnIndex) {
		RtspCompositeFlavorItem item = (RtspCompositeFlavorItem)object;
		Flavor value = null;
		switch(columnIndex) {
		case 0:
	        value = item.getRtspUserAgent();
			break;
		case 1:
	        value = item.getRstpHostName();
			break;
		}
	        
		return value == null ? "*" : value.getName();
	}

}
