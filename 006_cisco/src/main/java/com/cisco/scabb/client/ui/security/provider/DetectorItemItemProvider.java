package com.cisco.scabb.client.ui.security.provider;

import com.cisco.scabb.client.ui.security.DetectorItem;
import com.cisco.scabb.client.ui.security.SecurityPackage;
import com.cisco.scasbb.backend.classification.provider.ClassificationUiPlugin;

import java.util.List;

import org.eclipse.emf.common.notify.AdapterFactory;
import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.util.AbstractEnumerator;
import org.eclipse.emf.common.util.ResourceLocator;
import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.edit.provider.ComposeableAdapterFactory;
import org.eclipse.emf.edit.provider.IEditingDomainItemProvider;
import org.eclipse.emf.edit.provider.IItemLabelProvider;
import org.eclipse.emf.edit.provider.IItemPropertySource;
import org.eclipse.emf.edit.provider.IStructuredItemContentProvider;
import org.eclipse.emf.edit.provider.ITableItemLabelProvider;
import org.eclipse.emf.edit.provider.ITreeItemContentProvider;
import org.eclipse.emf.edit.provider.ItemPropertyDescriptor;
import org.eclipse.emf.edit.provider.ItemProviderAdapter;
import org.eclipse.emf.edit.provider.ViewerNotification;

/**
 * The item provider of a {@link DetectorItem}: all its features as properties, in the model's order. In an
 * item table its first column shows the protocol, the next three the thresholds (or "Default" when it uses
 * the default detector's) and the last three the actions.
 */
public class DetectorItemItemProvider extends ItemProviderAdapter implements IEditingDomainItemProvider,
		IStructuredItemContentProvider, ITreeItemContentProvider, IItemLabelProvider, IItemPropertySource,
		ITableItemLabelProvider {

	public DetectorItemItemProvider(AdapterFactory adapterFactory) {
		super(adapterFactory);
	}

	public List getPropertyDescriptors(Object object) {
		// The descriptors are built once, on first request, and reused for every item.
		if (itemPropertyDescriptors == null) {
			super.getPropertyDescriptors(object);
			SecurityPackage pkg = SecurityPackage.eINSTANCE;
			// Descriptors are added in the model's feature order, which is the order in which
			// properties are shown.
			addPropertyDescriptor("attackType", pkg.getDetectorItem_AttackType(),
					ItemPropertyDescriptor.GENERIC_VALUE_IMAGE);
			addPropertyDescriptor("attackInitiatingSide", pkg.getDetectorItem_AttackInitiatingSide(),
					ItemPropertyDescriptor.GENERIC_VALUE_IMAGE);
			addPropertyDescriptor("attackProtocol", pkg.getDetectorItem_AttackProtocol(),
					ItemPropertyDescriptor.GENERIC_VALUE_IMAGE);
			addPropertyDescriptor("blockAttack", pkg.getDetectorItem_BlockAttack(),
					ItemPropertyDescriptor.GENERIC_VALUE_IMAGE);
			addPropertyDescriptor("allertUser", pkg.getDetectorItem_AllertUser(),
					ItemPropertyDescriptor.GENERIC_VALUE_IMAGE);
			addPropertyDescriptor("notifySubscriber", pkg.getDetectorItem_NotifySubscriber(),
					ItemPropertyDescriptor.GENERIC_VALUE_IMAGE);
			addPropertyDescriptor("sessionRate", pkg.getDetectorItem_SessionRate(),
					ItemPropertyDescriptor.INTEGRAL_VALUE_IMAGE);
			addPropertyDescriptor("suspectedSessionRate", pkg.getDetectorItem_SuspectedSessionRate(),
					ItemPropertyDescriptor.INTEGRAL_VALUE_IMAGE);
			addPropertyDescriptor("suspectedSessionRatio", pkg.getDetectorItem_SuspectedSessionRatio(),
					ItemPropertyDescriptor.INTEGRAL_VALUE_IMAGE);
			addPropertyDescriptor("useDefaultDetectionParams", pkg.getDetectorItem_UseDefaultDetectionParams(),
					ItemPropertyDescriptor.BOOLEAN_VALUE_IMAGE);
		}
		return itemPropertyDescriptors;
	}

	private void addPropertyDescriptor(String featureName, EAttribute feature, Object image) {
		// The display name is the id, as the item tables read it.
		itemPropertyDescriptors.add(new ItemPropertyDescriptor(
				((ComposeableAdapterFactory) adapterFactory).getRootAdapterFactory(), getResourceLocator(),
				getString("_UI_DetectorItem_" + featureName + "_feature"),
				getString("_UI_PropertyDescriptor_description", "_UI_DetectorItem_" + featureName + "_feature",
						"_UI_DetectorItem_type"),
				feature, true, image) {
			// Tables find a property by this id, so changing the display text changes the lookup
			// key too.
			public String getId(Object object) {
				return displayName;
			}
		});
	}

	public Object getImage(Object object) {
		return getResourceLocator().getImage("full/detector");
	}

	/** The item's protocol. */
	public String getText(Object object) {
		return literal(((DetectorItem) object).getAttackProtocol());
	}

	private String literal(AbstractEnumerator value) {
		// The key is built from the enumeration's class and literal names, as in
		// "_UI_ActionType_<name>_literal". A null value shows as empty.
		return value == null ? "" : getString("_UI_" + value.getClass().getSimpleName() + "_" + value.getName()
				+ "_literal");
	}

	public String getColumnText(Object object, int columnIndex) {
		DetectorItem item = (DetectorItem) object;
		// When the flag is set, the stored thresholds are hidden, not cleared. They reappear when
		// it is unset.
		boolean defaultThresholds = item.isUseDefaultDetectionParams();
		switch (columnIndex) {
		case 0:
			return getText(object);
		case 1:
			return defaultThresholds ? getString("_UI_UseDefault_value") : String.valueOf(item.getSessionRate());
		case 2:
			return defaultThresholds ? getString("_UI_UseDefault_value")
					: String.valueOf(item.getSuspectedSessionRate());
		case 3:
			return defaultThresholds ? getString("_UI_UseDefault_value")
					: String.valueOf(item.getSuspectedSessionRatio());
		case 4:
			return literal(item.getBlockAttack());
		case 5:
			return literal(item.getAllertUser());
		case 6:
			return literal(item.getNotifySubscriber());
		}
		// Columns past 6 are empty.
		return "";
	}

	public Object getColumnImage(Object object, int columnIndex) {
		return null;
	}

	public void notifyChanged(Notification notification) {
		// An attribute change refreshes only the item's label, without a content refresh, since an
		// item shows no children. Other changes go to the default handling.
		updateChildren(notification);
		if (notification.getFeature() instanceof EAttribute) {
			fireNotifyChanged(new ViewerNotification(notification, notification.getNotifier(), false, true));
			return;
		}
		super.notifyChanged(notification);
	}

	public ResourceLocator getResourceLocator() {
		return ClassificationUiPlugin.INSTANCE;
	}
}
