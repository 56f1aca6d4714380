package com.cisco.scabb.client.ui.security.provider;

import com.cisco.scabb.client.ui.security.AttackType;
import com.cisco.scabb.client.ui.security.DetectorRepository;
import com.cisco.scabb.client.ui.security.SecurityPackage;
import com.cisco.scasbb.backend.classification.provider.ClassificationUiPlugin;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.eclipse.emf.common.notify.AdapterFactory;
import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.util.ResourceLocator;
import org.eclipse.emf.edit.provider.IEditingDomainItemProvider;
import org.eclipse.emf.edit.provider.IItemLabelProvider;
import org.eclipse.emf.edit.provider.IItemPropertySource;
import org.eclipse.emf.edit.provider.IStructuredItemContentProvider;
import org.eclipse.emf.edit.provider.ITreeItemContentProvider;
import org.eclipse.emf.edit.provider.ItemProviderAdapter;
import org.eclipse.emf.edit.provider.ViewerNotification;

/**
 * The item provider of one {@link DetectorRepository}: its children are one
 * {@link AttackTypePartitionItemProvider} per attack type, which show its detectors by type.
 */
public class DetectorRepositoryItemProvider extends ItemProviderAdapter implements IEditingDomainItemProvider,
		IStructuredItemContentProvider, ITreeItemContentProvider, IItemLabelProvider, IItemPropertySource {

	/**
	 * One partition per AttackType value, in the order of VALUES. They are built on the first
	 * getChildren call and kept until dispose.
	 */
	protected List partitions;

	public DetectorRepositoryItemProvider(AdapterFactory adapterFactory) {
		super(adapterFactory);
	}

	/**
	 * Detectors stay the children feature for updateChildren and commands, even though getChildren
	 * shows partitions instead.
	 */
	public Collection getChildrenFeatures(Object object) {
		if (childrenFeatures == null) {
			super.getChildrenFeatures(object);
			childrenFeatures.add(SecurityPackage.eINSTANCE.getDetectorRepository_Detectors());
		}
		return childrenFeatures;
	}

	public Collection getChildren(Object object) {
		// Built only once, from the first object passed. The factory creates one of these
		// providers per repository, so the cache belongs to that repository.
		if (partitions == null) {
			partitions = new ArrayList();
			for (Iterator iter = AttackType.VALUES.iterator(); iter.hasNext();) {
				partitions.add(new AttackTypePartitionItemProvider(adapterFactory, (DetectorRepository) object,
						(AttackType) iter.next()));
			}
		}
		return partitions;
	}

	/** The partition that shows the detectors of the given attack type. */
	public AttackTypePartitionItemProvider getPartition(AttackType attackType) {
		// Calling getChildren builds the partitions if they do not exist yet. Null comes back when
		// no partition has the given type.
		for (Iterator iter = getChildren(getTarget()).iterator(); iter.hasNext();) {
			AttackTypePartitionItemProvider partition = (AttackTypePartitionItemProvider) iter.next();
			if (partition.getAttackType() == attackType) {
				return partition;
			}
		}
		return null;
	}

	public Object getImage(Object object) {
		return getResourceLocator().getImage("full/detector");
	}

	public String getText(Object object) {
		return getString("_UI_DetectorRepository_type");
	}

	public void notifyChanged(Notification notification) {
		updateChildren(notification);
		if (notification.getFeature() == SecurityPackage.eINSTANCE.getDetectorRepository_Detectors()) {
			fireNotifyChanged(new ViewerNotification(notification, notification.getNotifier(), true, false));
			return;
		}
		super.notifyChanged(notification);
	}

	public ResourceLocator getResourceLocator() {
		return ClassificationUiPlugin.INSTANCE;
	}

	public void dispose() {
		super.dispose();
		// The partitions belong to this provider and are disposed with it.
		if (partitions != null) {
			for (Iterator iter = partitions.iterator(); iter.hasNext();) {
				((AttackTypePartitionItemProvider) iter.next()).dispose();
			}
		}
	}
}
