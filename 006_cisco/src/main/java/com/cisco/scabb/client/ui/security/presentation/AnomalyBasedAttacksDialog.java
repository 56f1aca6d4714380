/*
 * Provides a modal dialog for editing the anomaly detectors of a Policy. It builds one composed
 * adapter factory and extends the base object editor with a help label, a tree that treats
 * detectors as leaves, and create-child actions that redirect a TypedDetectorItemProvider
 * selection to its parent. Selecting a tree item sets the header message from the item's attack
 * type and picks a detailed page; the TypedDetectorItemProvider page is read-only. Move up/down
 * toolbar actions are added once the dialog area exists and are refreshed by a listener on the
 * adapter factory. Closing disposes the title image and the factory.
 */
package com.cisco.scabb.client.ui.security.presentation;

import com.cisco.scabb.client.ui.security.AttackType;
import com.cisco.scabb.client.ui.security.Detector;
import com.cisco.scabb.client.ui.security.provider.AttackTypePartitionItemProvider;
import com.cisco.scabb.client.ui.security.provider.SecurityItemProviderAdapterFactory;
import com.cisco.scabb.client.ui.security.provider.TypedDetectorItemProvider;
import com.cisco.scasbb.backend.classification.provider.ClassificationUiPlugin;
import com.cisco.scasbb.client.ui.emf.BaseDetailedViewPage;
import com.cisco.scasbb.client.ui.emf.BaseDetailedViewPageProvider;
import com.cisco.scasbb.client.ui.emf.ClassificationObjectEditor;
import com.cisco.scasbb.client.ui.emf.IDetailedViewPage;
import com.cisco.scasbb.client.ui.emf.IDetailedViewPageProvider;
import com.cisco.scasbb.client.ui.emf.IModifiableCollectionViewer;
import com.cisco.scasbb.client.ui.emf.MoveAction;
import com.cisco.scasbb.client.ui.emf.ObjectEditorDialogAdapter;
import com.cisco.scasbb.client.ui.emf.ObjectPropertiesComposite;
import com.cisco.scasbb.client.ui.emf.StandardToolBarManager;
import com.lorsaza.apps.engage.policy.Policy;

import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.eclipse.emf.common.notify.AdapterFactory;
import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.edit.domain.EditingDomain;
import org.eclipse.emf.edit.provider.ComposedAdapterFactory;
import org.eclipse.emf.edit.provider.IChangeNotifier;
import org.eclipse.emf.edit.provider.IEditingDomainItemProvider;
import org.eclipse.emf.edit.provider.IItemPropertyDescriptor;
import org.eclipse.emf.edit.provider.INotifyChangedListener;
import org.eclipse.emf.edit.provider.ReflectiveItemProviderAdapterFactory;
import org.eclipse.emf.edit.provider.resource.ResourceItemProviderAdapterFactory;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * The modal window for editing Anomaly Detectable information.
 */
public class AnomalyBasedAttacksDialog extends ObjectEditorDialogAdapter {
	/**
	 * Shown as a label above the editor tree by createTextHeader; the CRLF pairs split it into
	 * four lines.
	 */
	private static final String DETECTOR_HELP_TEXT = "Add, remove and set the order of the detectors.\r\n"
			+ "Detectors are checked from the bottom up and\r\n" + "the first match triggers detection.\r\n"
			+ "The Default Detector is checked last.";

	/**
	 * Constructor.
	 * 
	 * @param parent the parent shell.
	 * @param policy the parent model
	 */
	public AnomalyBasedAttacksDialog(final Shell parent, final Policy policy) {
		super(parent, policy);
		// Builds the factory now so the field is already set for code that reads it directly
		// rather than through the getter, such as attachChangeListsner, the create-child actions
		// and close.
		getAdapterFactory();
	}

	/**
	 * Package-visible so the anonymous editor classes can reach it; created once by
	 * getAdapterFactory and disposed in close.
	 */
	ComposedAdapterFactory adapterFactory;

	@Override
	public AdapterFactory getAdapterFactory() {
		// Returns the cached instance so every caller shares one factory, which the change
		// listener and the editor's actions depend on.
		if (adapterFactory != null)
			return adapterFactory;
		// The reflective factory is listed last so that, for a type more than one delegate could
		// adapt, the resource and security providers are found before it.
		final List factories = new ArrayList();
		factories.add(new ResourceItemProviderAdapterFactory());
		factories.add(new SecurityItemProviderAdapterFactory());
		factories.add(new ReflectiveItemProviderAdapterFactory());
		adapterFactory = new ComposedAdapterFactory(factories);
		return adapterFactory;
	}

	@Override
	protected Control createContents(final Composite parent) {
		final Control contents = super.createContents(parent);
		setTitle("Create and edit malicious traffic profiles using the anomaly detection module");
		getShell().setText("Anomaly Detection Settings");
		// The plugin returns the image location as a plain Object, which is cast to URL; the Image
		// created from it belongs to this dialog until close disposes it.
		final Object imageUrl = ClassificationUiPlugin.INSTANCE.getImage("full/detector");
		detectortitleImage = ImageDescriptor.createFromURL((URL) imageUrl).createImage();
		setTitleImage(detectortitleImage);
		return contents;
	}

	@Override
	public IDetailedViewPageProvider getDetailedViewPageProvider(final AdapterFactory adapterFactory) {
		return new BaseDetailedViewPageProvider(adapterFactory) {
			@Override
			public IDetailedViewPage getDetailedViewPage(final Object object) {
				// A null selection gets an empty page and skips setTitleMessage, which reads the
				// attack type of the item.
				if (object == null)
					return new BaseDetailedViewPage();
				// The header message is updated before the page is chosen, so partition nodes also
				// change it.
				setTitleMessage(object);
				// Partition nodes get an empty page; only detector items get an
				// AnomalyDetailedViewPage.
				if (object instanceof AttackTypePartitionItemProvider)
					return new BaseDetailedViewPage();
				else {
					AnomalyDetailedViewPage anomalyDetailedViewPage;
					if (object instanceof TypedDetectorItemProvider)
						anomalyDetailedViewPage = createDefaultDetectorViewPage();
					else
						anomalyDetailedViewPage = new AnomalyDetailedViewPage();
					// Both page variants use the factory handed to this provider, not the dialog's
					// field.
					anomalyDetailedViewPage.setAdapterFactory(adapterFactory);
					return anomalyDetailedViewPage;
				}
			}
		};
	}

	/**
	 * Resolves the attack type from whichever wrapper or model object was selected, then maps its
	 * value: 0 to Scan/Sweep, 1 to DoS, 2 to DDoS; any other value leaves the previous message in
	 * place.
	 */
	private void setTitleMessage(final Object item) {
		AttackType attackType = null;
		if (item instanceof AttackTypePartitionItemProvider)
			attackType = ((AttackTypePartitionItemProvider) item).getAttackType();
		else if (item instanceof TypedDetectorItemProvider)
			attackType = ((TypedDetectorItemProvider) item).getAttackType();
		else if (item instanceof Detector)
			attackType = AttackTypePartitionItemProvider.getDetectorAttackType((Detector) item);
		switch (attackType.getValue()) {
		case 0:
			setMessage("The Scan/Sweep detection module detects anomalies in connections generated by a single IP (to either a single or many IPs).\r\n"
					+ "Such an anomaly typically indicates an IP sweep (typical worm behavior) a port scan (hacker activity) or participation in a DoS attack.");
			break;
		case 1:
			setMessage("The DoS detection module detects anomalies in connections between two IPs.\r\n"
					+ "Such an anomaly typically indicates that one IP is generating a DoS attack on the other one.");
			break;
		case 2:
			setMessage("The DDoS detection module detects anomalies in connections targeted at a single IP (and generated by either a single or multiple IPs).\r\n"
					+ "Such an anomaly indicates that an IP is under an attack.");
			break;
		}
	}

	/**
	 * Creates a read-only view page for the default detector, reading the
	 * values directly from the detector and disabling all property controls.
	 * 
	 * @return default detector view page
	 */
	private AnomalyDetailedViewPage createDefaultDetectorViewPage() {
		return new AnomalyDetailedViewPage() {
			@Override
			protected Object getPropertyValue(final IItemPropertyDescriptor descriptor) {
				// Reads the feature straight from the wrapped Detector with eGet, because the page
				// input is the TypedDetectorItemProvider wrapper and not the model object.
				final EStructuralFeature feature = (EStructuralFeature) descriptor.getFeature(input);
				return getDetector().eGet(feature);
			}

			private Detector getDetector() {
				// The cast holds because getDetailedViewPage creates this page only when the
				// selected item is a TypedDetectorItemProvider.
				return (Detector) ((TypedDetectorItemProvider) input).getTarget();
			}

			@Override
			public void configureProperty(final int idx, final Composite parent,
					final ObjectPropertiesComposite.PropertyControlData data) {
				super.configureProperty(idx, parent, data);
				// Each control is built as usual so it shows the value, then disabled so it cannot
				// be edited.
				data.control.setEnabled(false);
			}

			@Override
			public void configureDoubleProperty(final int idx, final Composite parent,
					final ObjectPropertiesComposite.ListAndUsageFlagPropertiesControlData data) {
				super.configureDoubleProperty(idx, parent, data);
				// Two-part properties have a flag control and a list control, and both are
				// disabled.
				data.flagControl.setEnabled(false);
				data.listControl.setEnabled(false);

			}

		};

	}

	@Override
	public boolean close() {
		// If the base dialog refuses to close, the image and factory are kept because the dialog
		// is still showing.
		if (!super.close())
			return false;
		// The check avoids disposing an image that is already disposed.
		if (!detectortitleImage.isDisposed())
			detectortitleImage.dispose();
		// Disposed only after the widgets are closed, since the viewers use the factory until
		// then.
		adapterFactory.dispose();
		return true;
	}

	@Override
	protected ClassificationObjectEditor createObjectEditor() {
		return new ClassificationObjectEditor(policy) {
			@Override
			protected void changeSelection(final Notification notification) {
				// Newly added children are selected by the create child action
				if (notification.getEventType() == Notification.ADD && notification.getNewValue() != null)
					return;
				super.changeSelection(notification);
			}

			@Override
			protected List generateCreateChildActionsForSelectedObject(final Object root, Object selectedObj) {
				// With a typed detector selected, the child actions are built for its parent, so a
				// new detector becomes a sibling rather than a child.
				if (selectedObj instanceof TypedDetectorItemProvider) {
					final IEditingDomainItemProvider editingDomainProvider = (IEditingDomainItemProvider) AnomalyBasedAttacksDialog.this.adapterFactory
							.adapt(selectedObj, IEditingDomainItemProvider.class);
					selectedObj = editingDomainProvider.getParent(selectedObj);
				}
				return super.generateCreateChildActionsForSelectedObject(root, selectedObj);
			}

			@Override
			protected List generateCreateChildActions(final Object owner, final Collection descriptors) {
				final List actions = new ArrayList();
				if (descriptors != null) {
					// Makes one wizard action per descriptor; null descriptors give an empty list.
					for (Iterator i = descriptors.iterator(); i.hasNext();)
						actions.add(new WizardCreateChildAction(AnomalyBasedAttacksDialog.this.adapterFactory,
								editingDomain, owner, i.next()) {
							@Override
							public void run() {
								// When handleHasUnsavedChanges returns 2, the prepared command is
								// disposed and nothing is created.
								if (hasUnsavedChanges() && handleHasUnsavedChanges() == 2) {
									command.dispose();
									return;
								}
								super.run();
								// The policy is marked dirty only after a successful create, but
								// the command stack is flushed in either case.
								if (isCreateSucceeded())
									AnomalyBasedAttacksDialog.this.policy.setDirty(true);
								flushCommandStack();
								// need it here and not in the notify, so that only
								// for the ADD will be considered
								selectLater(command.getAffectedObjects());
							}
						});
				}
				return actions;
			}

			@Override
			public Composite createControl(final Composite parent) {
				// The label is added before the base control so it comes first in the parent's
				// layout.
				createTextHeader(parent);
				return super.createControl(parent);
			}

			private void createTextHeader(final Composite parent) {
				final Label l = new Label(parent, SWT.NONE);
				l.setText(AnomalyBasedAttacksDialog.DETECTOR_HELP_TEXT);
				final GridData gd = new GridData();
				gd.horizontalIndent = 7;
				gd.verticalIndent = 5;
				l.setLayoutData(gd);
			}

			@Override
			protected ITreeContentProvider createTreeContentProvider(final AdapterFactory adapterFactory) {
				// Wraps the standard provider so the tree hides children below detectors.
				return createContentProvider(super.createTreeContentProvider(adapterFactory));
			}
		};
	}

	/**
	 * Delegates everything to the given provider except getChildren and hasChildren.
	 */
	final ITreeContentProvider createContentProvider(final ITreeContentProvider provider) {
		return new ITreeContentProvider() {

			@Override
			public Object[] getChildren(final Object parentElement) {
				// Detectors and typed-detector wrappers report no children, so the tree ends at
				// them.
				if (parentElement instanceof Detector || parentElement instanceof TypedDetectorItemProvider)
					return new Object[] {};
				else
					return provider.getChildren(parentElement);
			}

			@Override
			public Object getParent(final Object element) {
				return provider.getParent(element);
			}

			@Override
			public boolean hasChildren(final Object element) {
				// detectors are leaves, so they never show the expand marker
				return !(element instanceof Detector);
			}

			@Override
			public Object[] getElements(final Object inputElement) {
				return provider.getElements(inputElement);
			}

			@Override
			public void dispose() {
				provider.dispose();
			}

			@Override
			public void inputChanged(final Viewer viewer, final Object oldInput, final Object newInput) {
				provider.inputChanged(viewer, oldInput, newInput);
			}

		};

	}

	@Override
	protected Control createDialogArea(final Composite parent) {
		final Control control = super.createDialogArea(parent);
		// Asks for a 900 by 600 area and lets it grow with the shell.
		GridData gd = new GridData(GridData.FILL_BOTH);
		gd.heightHint = 600;
		gd.widthHint = 900;
		control.setLayoutData(gd);
		final ClassificationObjectEditor editor = getEditor();
		final IModifiableCollectionViewer collectionViewer = editor.getCollectionViewer();
		final StandardToolBarManager toolBarManager = collectionViewer.getToolBarManager();
		final EditingDomain editingDomain = editor.getEditingDomain();
		// Each move action listens to the viewer selection so it can enable itself for a selected
		// item; both are appended to the "additions" toolbar group.
		moveUpAction = MoveAction.createMoveOneUpAction(editingDomain);
		collectionViewer.getViewer().addSelectionChangedListener(moveUpAction);
		toolBarManager.appendToGroup("additions", moveUpAction);
		moveDownAction = MoveAction.createMoveOneDownAction(editingDomain);
		collectionViewer.getViewer().addSelectionChangedListener(moveDownAction);
		toolBarManager.appendToGroup("additions", moveDownAction);
		// Forces the toolbar to rebuild so the newly appended actions appear.
		toolBarManager.update(true);
		// Both start disabled until a selection arrives.
		moveUpAction.setEnabled(false);
		moveDownAction.setEnabled(false);
		// Registered after the actions exist, because updateMoveActions uses them.
		attachChangeListsner();

		return control;
	}

	private MoveAction moveDownAction;

	private MoveAction moveUpAction;

	private Image detectortitleImage;

	private void attachChangeListsner() {
		final IChangeNotifier changeNotifier = adapterFactory;
		changeNotifier.addListener(new INotifyChangedListener() {

			@Override
			public void notifyChanged(final Notification notification) {
				updateMoveActions(notification);
			}
		});
	}

	private void updateMoveActions(final Notification notification) {
		// Only MOVE events whose notifier is the dialog input count, that is, reordering of the
		// top-level list. Passing the current selection to both actions again makes them recompute
		// their enabled state for the item's new position. The command stack is then flushed.
		if (notification.getNotifier() == getInput() && notification.getEventType() == Notification.MOVE) {
			// Force an update of the move actions
			StructuredViewer viewer = editor.getCollectionViewer().getViewer();
			final ISelection selection = viewer.getSelection();
			moveDownAction.selectionChanged((IStructuredSelection) selection);
			moveUpAction.selectionChanged((IStructuredSelection) selection);
			getEditor().flushCommandStack();
		}
	}
}
