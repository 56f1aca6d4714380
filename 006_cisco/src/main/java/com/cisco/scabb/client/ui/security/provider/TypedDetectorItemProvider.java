package com.cisco.scabb.client.ui.security.provider;

import com.cisco.scabb.client.ui.security.AttackType;
import com.cisco.scabb.client.ui.security.Detector;
import com.cisco.scabb.client.ui.security.DetectorItem;
import com.cisco.scabb.client.ui.security.SecurityFactory;
import com.cisco.scabb.client.ui.security.SecurityPackage;
import com.cisco.scasbb.backend.classification.provider.ClassificationUiPlugin;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.eclipse.emf.common.command.Command;
import org.eclipse.emf.common.command.UnexecutableCommand;
import org.eclipse.emf.common.notify.AdapterFactory;
import org.eclipse.emf.common.util.ResourceLocator;
import org.eclipse.emf.edit.command.CommandParameter;
import org.eclipse.emf.edit.command.CreateChildCommand;
import org.eclipse.emf.edit.domain.AdapterFactoryEditingDomain;
import org.eclipse.emf.edit.domain.EditingDomain;
import org.eclipse.emf.edit.domain.IEditingDomainProvider;
import org.eclipse.emf.edit.provider.IEditingDomainItemProvider;
import org.eclipse.emf.edit.provider.IItemLabelProvider;
import org.eclipse.emf.edit.provider.IItemPropertySource;
import org.eclipse.emf.edit.provider.IStructuredItemContentProvider;
import org.eclipse.emf.edit.provider.ITreeItemContentProvider;
import org.eclipse.emf.edit.provider.ItemProviderAdapter;

/**
 * The default detector as shown under one attack type partition: its properties, and its items of that
 * attack type as children. The default detector holds an item for every attack, so none is created here.
 */
public class TypedDetectorItemProvider extends ItemProviderAdapter implements IEditingDomainItemProvider,
		IStructuredItemContentProvider, ITreeItemContentProvider, IItemLabelProvider, IItemPropertySource,
		IEditingDomainProvider {

	private final AttackType attackType;

	private final AttackTypePartitionItemProvider partition;

	/**
	 * setTarget records the default detector without adding this provider to its adapters. That
	 * detector is shared by every partition's instance.
	 */
	public TypedDetectorItemProvider(AdapterFactory adapterFactory, Detector defaultDetector, AttackType attackType,
			AttackTypePartitionItemProvider partition) {
		super(adapterFactory);
		this.attackType = attackType;
		this.partition = partition;
		setTarget(defaultDetector);
	}

	public AttackType getAttackType() {
		return attackType;
	}

	private Detector getDetector() {
		return (Detector) target;
	}

	private IItemPropertySource getDetectorPropertySource() {
		// Properties come from the detector's own provider, so edits here change the shared
		// detector.
		return (IItemPropertySource) adapterFactory.adapt(target, IItemPropertySource.class);
	}

	/**
	 * The argument is ignored: the descriptors are always those of the default detector.
	 */
	public List getPropertyDescriptors(Object object) {
		return getDetectorPropertySource().getPropertyDescriptors(target);
	}

	public Collection getChildren(Object object) {
		// Filtered again on each call, keeping the detector's order. Items of other attack types
		// belong to other partitions.
		List children = new ArrayList();
		for (Iterator iter = getDetector().getDetectorItems().iterator(); iter.hasNext();) {
			DetectorItem item = (DetectorItem) iter.next();
			if (item.getAttackType() == attackType) {
				children.add(item);
			}
		}
		return children;
	}

	public boolean hasChildren(Object object) {
		return !getChildren(object).isEmpty();
	}

	public Object getParent(Object object) {
		// Fixed to the partition this provider was made for.
		return partition;
	}

	/** An item of this attack type, which the item viewers read their columns from. */
	protected void collectNewChildDescriptors(Collection newChildDescriptors, Object object) {
		DetectorItem item = SecurityFactory.eINSTANCE.createDetectorItem();
		// The item takes this partition's type, so it would show under this node.
		item.setAttackType(attackType);
		newChildDescriptors.add(createChildParameter(SecurityPackage.eINSTANCE.getDetector_DetectorItems(), item));
	}

	/** This provider is no model object: its new children are only those it describes. */
	public Collection getNewChildDescriptors(Object object, EditingDomain editingDomain, Object sibling) {
		// Only the descriptor built here is offered, and the base class's list is not consulted.
		Collection newChildDescriptors = new ArrayList();
		collectNewChildDescriptors(newChildDescriptors, object);
		return newChildDescriptors;
	}

	/** The default detector keeps its items: none is created under it. */
	public Command createCommand(Object object, EditingDomain domain, Class commandClass,
			CommandParameter commandParameter) {
		if (commandClass == CreateChildCommand.class) {
			return UnexecutableCommand.INSTANCE;
		}
		// Any other command runs against the detector, not against this provider.
		return super.createCommand(getDetector(), domain, commandClass, commandParameter);
	}

	public Object getImage(Object object) {
		return getResourceLocator().getImage("full/detector");
	}

	public String getText(Object object) {
		String name = getDetector().getName();
		// A null or empty name shows the type label instead.
		return name == null || name.length() == 0 ? getString("_UI_Detector_type") : name;
	}

	public EditingDomain getEditingDomain() {
		// The domain is looked up from the detector, not from this provider.
		return AdapterFactoryEditingDomain.getEditingDomainFor(target);
	}

	public ResourceLocator getResourceLocator() {
		return ClassificationUiPlugin.INSTANCE;
	}
}
