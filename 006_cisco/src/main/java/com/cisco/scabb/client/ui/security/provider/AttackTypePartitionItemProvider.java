package com.cisco.scabb.client.ui.security.provider;

import com.cisco.scabb.client.ui.security.AttackType;
import com.cisco.scabb.client.ui.security.Detector;
import com.cisco.scabb.client.ui.security.DetectorItem;
import com.cisco.scabb.client.ui.security.DetectorRepository;
import com.cisco.scabb.client.ui.security.SecurityFactory;
import com.cisco.scabb.client.ui.security.SecurityPackage;
import com.cisco.scasbb.backend.classification.provider.ClassificationUiPlugin;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.eclipse.emf.common.command.Command;
import org.eclipse.emf.common.command.UnexecutableCommand;
import org.eclipse.emf.common.notify.AdapterFactory;
import org.eclipse.emf.common.util.ResourceLocator;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;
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
 * A partition of a detector repository per attack type: the default detector (as a
 * {@link TypedDetectorItemProvider} of this type) first, then the repository's other detectors of this
 * type. It describes a new detector of the type (with one item of the type) for the repository; removals
 * and moves of its detectors go to the repository.
 */
public class AttackTypePartitionItemProvider extends ItemProviderAdapter implements IEditingDomainItemProvider,
		IStructuredItemContentProvider, ITreeItemContentProvider, IItemLabelProvider, IItemPropertySource,
		IEditingDomainProvider {

	private final AttackType attackType;

	private TypedDetectorItemProvider defaultDetectorProvider;

	public AttackTypePartitionItemProvider(AdapterFactory adapterFactory, DetectorRepository target,
			AttackType attackType) {
		super(adapterFactory);
		this.attackType = attackType;
		setTarget(target);
	}

	public AttackType getAttackType() {
		return attackType;
	}

	/** The attack type of a detector: that of its items (the first one's), or null if it has none. */
	public static AttackType getDetectorAttackType(Detector detector) {
		// Only the first item is consulted. A detector with no items matches no partition whose
		// type is non-null.
		List items = detector.getDetectorItems();
		return items.isEmpty() ? null : ((DetectorItem) items.get(0)).getAttackType();
	}

	private DetectorRepository getRepository() {
		return (DetectorRepository) target;
	}

	public Collection getChildrenFeatures(Object object) {
		if (childrenFeatures == null) {
			// The call to super creates the list, and the detectors reference is then added to it
			// once.
			super.getChildrenFeatures(object);
			childrenFeatures.add(SecurityPackage.eINSTANCE.getDetectorRepository_Detectors());
		}
		return childrenFeatures;
	}

	public Collection getChildren(Object object) {
		List detectors = getRepository().getDetectors();
		List children = new ArrayList();
		// An empty repository has no default detector, so nothing is shown and no default provider
		// is made.
		if (detectors.isEmpty()) {
			return children;
		}
		// The first detector is the default one. It is shown in every partition, wrapped in a
		// provider limited to this partition's type.
		Detector defaultDetector = (Detector) detectors.get(0);
		// When a move or removal puts another detector first, the old wrapper is disposed so that
		// it stops listening to the old detector.
		if (defaultDetectorProvider == null || defaultDetectorProvider.getTarget() != defaultDetector) {
			if (defaultDetectorProvider != null) {
				defaultDetectorProvider.dispose();
			}
			defaultDetectorProvider = new TypedDetectorItemProvider(adapterFactory, defaultDetector, attackType, this);
		}
		children.add(defaultDetectorProvider);
		// The loop starts at 1 so that the default detector is not listed twice.
		for (int i = 1; i < detectors.size(); i++) {
			Detector detector = (Detector) detectors.get(i);
			if (getDetectorAttackType(detector) == attackType) {
				children.add(detector);
			}
		}
		return children;
	}

	public boolean hasChildren(Object object) {
		// This agrees with getChildren: any detector means the default detector is shown.
		return !getRepository().getDetectors().isEmpty();
	}

	public Object getParent(Object object) {
		return target;
	}

	public List getPropertyDescriptors(Object object) {
		return Collections.EMPTY_LIST;
	}

	public Object getImage(Object object) {
		return getResourceLocator().getImage("full/detector");
	}

	public String getText(Object object) {
		// The label key is built from the enumeration literal's name.
		return getString("_UI_AttackType_" + attackType.getName() + "_literal");
	}

	/** A new detector of this type: it holds one item of the type. */
	protected void collectNewChildDescriptors(Collection newChildDescriptors, Object object) {
		// Each call builds a new, unnamed detector. Its single item carries the partition's type,
		// so the detector lands in this partition.
		Detector detector = SecurityFactory.eINSTANCE.createDetector();
		DetectorItem item = SecurityFactory.eINSTANCE.createDetectorItem();
		item.setAttackType(attackType);
		detector.getDetectorItems().add(item);
		newChildDescriptors.add(createChildParameter(SecurityPackage.eINSTANCE.getDetectorRepository_Detectors(),
				detector));
	}

	public EditingDomain getEditingDomain() {
		return AdapterFactoryEditingDomain.getEditingDomainFor(target);
	}

	/** Features are read from the repository, as the partition has no model object of its own. */
	protected Object getFeatureValue(EObject object, EStructuralFeature feature) {
		// The partition has no model object of its own, so feature values are read from the
		// repository.
		return super.getFeatureValue(getRepository(), feature);
	}

	protected Command createRemoveCommand(EditingDomain domain, EObject owner, EStructuralFeature feature,
			Collection collection) {
		return super.createRemoveCommand(domain, getRepository(), feature, collection);
	}

	/**
	 * Moves a detector to the place of the partition's child at the index; the default detector (the
	 * first child) keeps its place.
	 */
	protected Command createMoveCommand(EditingDomain domain, EObject owner, EStructuralFeature feature,
			Object value, int index) {
		// The child index is mapped to a repository index. For example, with repository [D0, A1,
		// B2, A3] and type A, the children are [default, A1, A3], so index 2 moves the value to
		// repository index 3. Index 0, the default's place, and out-of-range indices are refused.
		List children = new ArrayList(getChildren(this));
		if (index < 1 || index >= children.size()) {
			return UnexecutableCommand.INSTANCE;
		}
		int repositoryIndex = getRepository().getDetectors().indexOf(children.get(index));
		return super.createMoveCommand(domain, getRepository(), feature, value, repositoryIndex);
	}

	public ResourceLocator getResourceLocator() {
		return ClassificationUiPlugin.INSTANCE;
	}

	public void dispose() {
		// The default wrapper is owned by this partition and is disposed with it.
		if (defaultDetectorProvider != null) {
			defaultDetectorProvider.dispose();
		}
		super.dispose();
	}
}
