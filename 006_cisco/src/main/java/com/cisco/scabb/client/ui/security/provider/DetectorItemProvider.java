package com.cisco.scabb.client.ui.security.provider;

import com.cisco.scabb.client.ui.security.AttackType;
import com.cisco.scabb.client.ui.security.Detector;
import com.cisco.scabb.client.ui.security.DetectorItem;
import com.cisco.scabb.client.ui.security.DetectorRepository;
import com.cisco.scabb.client.ui.security.SecurityFactory;
import com.cisco.scabb.client.ui.security.SecurityPackage;
import com.cisco.scasbb.backend.classification.provider.ClassificationUiPlugin;

import java.util.Collection;
import java.util.List;

import org.eclipse.emf.common.notify.AdapterFactory;
import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.util.ResourceLocator;
import org.eclipse.emf.ecore.EAttribute;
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
 * The item provider of a {@link Detector}: its name, the three flags and the three lists they switch on
 * as properties (in that order), its items as children. Its parent in the viewers is the partition of its
 * attack type.
 */
public class DetectorItemProvider extends ItemProviderAdapter implements IEditingDomainItemProvider,
		IStructuredItemContentProvider, ITreeItemContentProvider, IItemLabelProvider, IItemPropertySource {

	public DetectorItemProvider(AdapterFactory adapterFactory) {
		super(adapterFactory);
	}

	/**
	 * Built once and cached. The order they are added here is the order the properties are listed
	 * in: name, the three use flags, then the three lists.
	 */
	public List getPropertyDescriptors(Object object) {
		if (itemPropertyDescriptors == null) {
			// The base call creates the empty descriptor list. Without it, the adds below would
			// find no list.
			super.getPropertyDescriptors(object);
			SecurityPackage pkg = SecurityPackage.eINSTANCE;
			addPropertyDescriptor("name", pkg.getDetector_Name(), ItemPropertyDescriptor.GENERIC_VALUE_IMAGE);
			addPropertyDescriptor("useIpList", pkg.getDetector_UseIpList(), ItemPropertyDescriptor.BOOLEAN_VALUE_IMAGE);
			addPropertyDescriptor("useTcpPorts", pkg.getDetector_UseTcpPorts(),
					ItemPropertyDescriptor.BOOLEAN_VALUE_IMAGE);
			addPropertyDescriptor("useUdpPorts", pkg.getDetector_UseUdpPorts(),
					ItemPropertyDescriptor.BOOLEAN_VALUE_IMAGE);
			addPropertyDescriptor("ipList", pkg.getDetector_IpList(), ItemPropertyDescriptor.GENERIC_VALUE_IMAGE);
			addPropertyDescriptor("tcpPorts", pkg.getDetector_TcpPorts(), ItemPropertyDescriptor.GENERIC_VALUE_IMAGE);
			addPropertyDescriptor("udpPorts", pkg.getDetector_UdpPorts(), ItemPropertyDescriptor.GENERIC_VALUE_IMAGE);
		}
		return itemPropertyDescriptors;
	}

	/**
	 * The adapter factory must be a ComposeableAdapterFactory, because descriptors are built
	 * against its root factory. Every property is settable.
	 */
	private void addPropertyDescriptor(String featureName, EAttribute feature, Object image) {
		// The display name is the id, as the item tables read it.
		itemPropertyDescriptors.add(new ItemPropertyDescriptor(
				((ComposeableAdapterFactory) adapterFactory).getRootAdapterFactory(), getResourceLocator(),
				getString("_UI_Detector_" + featureName + "_feature"),
				getString("_UI_PropertyDescriptor_description", "_UI_Detector_" + featureName + "_feature",
						"_UI_Detector_type"),
				feature, true, image) {
			public String getId(Object object) {
				return displayName;
			}
		});
	}

	/**
	 * Cached the same way as the property descriptors. The base call creates the list before the
	 * detector items feature is added.
	 */
	public Collection getChildrenFeatures(Object object) {
		if (childrenFeatures == null) {
			super.getChildrenFeatures(object);
			childrenFeatures.add(SecurityPackage.eINSTANCE.getDetector_DetectorItems());
		}
		return childrenFeatures;
	}

	/** The partition of the detector's attack type. */
	public Object getParent(Object object) {
		Object parent = super.getParent(object);
		AttackType attackType = AttackTypePartitionItemProvider.getDetectorAttackType((Detector) object);
		// A detector outside a repository, or one with no attack type, keeps its real container as
		// parent.
		if (!(parent instanceof DetectorRepository) || attackType == null) {
			return parent;
		}
		// This relies on the factory giving a repository a DetectorRepositoryItemProvider. The
		// partition returned can be null if no partition holds this attack type.
		DetectorRepositoryItemProvider repositoryItemProvider = (DetectorRepositoryItemProvider) adapterFactory
				.adapt(parent, IEditingDomainItemProvider.class);
		return repositoryItemProvider.getPartition(attackType);
	}

	public Object getImage(Object object) {
		return getResourceLocator().getImage("full/detector");
	}

	public String getText(Object object) {
		String name = ((Detector) object).getName();
		return name == null || name.length() == 0 ? getString("_UI_Detector_type") : name;
	}

	public void notifyChanged(Notification notification) {
		// Children are updated before viewers are told, so a refresh reads the current children.
		updateChildren(notification);
		// A change to the item list refreshes this node's content but not its label. Any attribute
		// change only updates the label.
		if (notification.getFeature() == SecurityPackage.eINSTANCE.getDetector_DetectorItems()) {
			fireNotifyChanged(new ViewerNotification(notification, notification.getNotifier(), true, false));
			return;
		}
		if (notification.getFeature() instanceof EAttribute) {
			fireNotifyChanged(new ViewerNotification(notification, notification.getNotifier(), false, true));
			return;
		}
		super.notifyChanged(notification);
	}

	/** An item of the detector's attack type. */
	protected void collectNewChildDescriptors(Collection newChildDescriptors, Object object) {
		DetectorItem item = SecurityFactory.eINSTANCE.createDetectorItem();
		// The new item takes the detector's attack type, so it appears under the same partition.
		// That type may be null.
		item.setAttackType(AttackTypePartitionItemProvider.getDetectorAttackType((Detector) object));
		newChildDescriptors.add(createChildParameter(SecurityPackage.eINSTANCE.getDetector_DetectorItems(), item));
	}

	public ResourceLocator getResourceLocator() {
		return ClassificationUiPlugin.INSTANCE;
	}
}
