/*
 * Shows the children of an EMF input as a tree table grouped under two fixed top-level nodes,
 * network and subscriber, according to each item's attack initiating side. Columns come from the
 * property descriptors of a sample new child taken from the input's new-child descriptors.
 * setAdapterFactory and setEditingDomain must be called before setInput, because setInput builds
 * the viewer, the edit and delete actions, the context menu and the toolbar from them. As a
 * listener on the adapter factory, it selects new children added to the input. dispose unregisters
 * the listener and disposes the widgets and the lazily made providers.
 */
package com.cisco.scabb.client.ui.security.presentation;

import com.cisco.scabb.client.ui.security.AttackInitiatingSide;
import com.cisco.scabb.client.ui.security.AttackType;
import com.cisco.scabb.client.ui.security.Detector;
import com.cisco.scabb.client.ui.security.DetectorItem;
import com.cisco.scabb.client.ui.security.provider.AttackTypePartitionItemProvider;
import com.cisco.scabb.client.ui.security.provider.TypedDetectorItemProvider;
import com.cisco.scasbb.backend.classification.provider.ClassificationUiPlugin;
import com.cisco.scasbb.client.ui.emf.StandardToolBarManager;

import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.eclipse.emf.common.notify.AdapterFactory;
import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.edit.command.CommandParameter;
import org.eclipse.emf.edit.domain.AdapterFactoryEditingDomain;
import org.eclipse.emf.edit.provider.IChangeNotifier;
import org.eclipse.emf.edit.provider.IEditingDomainItemProvider;
import org.eclipse.emf.edit.provider.IItemPropertySource;
import org.eclipse.emf.edit.provider.INotifyChangedListener;
import org.eclipse.emf.edit.provider.ITableItemLabelProvider;
import org.eclipse.emf.edit.provider.ViewerNotification;
import org.eclipse.emf.edit.ui.action.DeleteAction;
import org.eclipse.emf.edit.ui.provider.AdapterFactoryContentProvider;
import org.eclipse.emf.edit.ui.provider.AdapterFactoryLabelProvider;
import org.eclipse.emf.edit.ui.provider.PropertySource;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.views.properties.IPropertyDescriptor;

public class TableTreeItemViewer implements IMenuListener,
		INotifyChangedListener {
	/**
	 * Cell text used by the default label provider when a descriptor yields null.
	 */
	private static final String WILD_CARD = "*";

	private AdapterFactory adapterFactory = null;
	private AdapterFactoryEditingDomain editingDomain;
	private Object input;
	private DeleteAction deleteAction;
	private EditAction editAction;
	private TreeViewer treeViewer;
	private Composite table;
	private StandardToolBarManager toolBarManager;
	private AdapterFactoryLabelProvider labelProvider;
	private AdapterFactoryContentProvider contentProvider;

	/**
	 * The caller supplies both the composite that will hold the tree and the toolbar manager.
	 */
	public TableTreeItemViewer(Composite table,
			StandardToolBarManager toolBarManager) {
		this.table = table;
		this.toolBarManager = toolBarManager;
	}
	/**
	 * This constructor builds the toolbar and the table composite in parent.
	 */
	public TableTreeItemViewer(Composite parent, int style) {
		
		// The toolbar is created before the table composite, so it comes first among parent's
		// children.
		createToolBar(parent, style);
		table = new Composite(parent, style);
		table.setLayout(new FillLayout());
	}
	  
	protected void createToolBar(Composite parent, int style)
		{	
		    toolBarManager = new StandardToolBarManager();
			toolBarManager.createControl(parent);
			
		}
	public Object getInput() {
		return input;
	}

	public void setAdapterFactory(AdapterFactory adapterFactory) {
		this.adapterFactory = adapterFactory;
		// Registers for change notifications that drive notifyChanged; dispose removes the
		// listener.
		if (adapterFactory instanceof IChangeNotifier)
			((IChangeNotifier) adapterFactory).addListener(this);
	}

	public void setInput(Object obj) {
		input = obj;

		// A new viewer is built on each call, and the call returns null without building one when
		// the input offers no new-child descriptors.
		createTableViewer(table);

		if (treeViewer != null) {
			treeViewer.setInput(obj);
			// Clears the selection, then expands both group nodes so every item is visible.
			treeViewer.setSelection(null);
			treeViewer.expandAll();
		}
	}

	protected TreeViewer createTableViewer(Composite table) {
		// A prototype child used only to derive columns and property descriptors; it is never
		// shown.
		Object element = getElementInstance();

		if (element == null)
			return null;

		treeViewer = new TreeViewer(table);
		Tree tree = treeViewer.getTree();
		tree.setHeaderVisible(true);
		tree.setLinesVisible(true);

		IItemPropertySource itemPropertySource = (IItemPropertySource) adapterFactory
				.adapt(element, IItemPropertySource.class);
		PropertySource propSource = new PropertySource(element,
				itemPropertySource);
		IPropertyDescriptor[] descriptors = propSource
				.getPropertyDescriptors();

		String[] columns = createColumns(tree, element, descriptors);

		treeViewer.setColumnProperties(columns);
		treeViewer.setContentProvider(getAdapterFactoryContentProvider());
		treeViewer.setLabelProvider(getAdapterFactoryLabelProvider());

		// Both actions must exist before initActions and populateToolBar run, because the toolbar
		// and menu add them.
		createDeleteAction(treeViewer);
		createEditAction(treeViewer);
		initActions();

		createContextMenuFor(treeViewer);
		populateToolBar(toolBarManager);
		return treeViewer;
	}

	private void initActions() {
		try {
			// The plugin returns the image as an Object that is cast to URL; any failure is
			// printed and leaves the action without an icon.
			Object image =  ClassificationUiPlugin.INSTANCE.getImage("collapseall");
			if (image != null)
				collapseTreeViewAction.setImageDescriptor(ImageDescriptor.createFromURL((URL)image));
			image =  ClassificationUiPlugin.INSTANCE.getImage("expandall");
			if (image != null)
				expandTreeViewAction.setImageDescriptor(ImageDescriptor.createFromURL((URL)image));
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	protected void populateToolBar(StandardToolBarManager manager) { 

		// Creation goes through a wrapper so that the single toolbar button can follow whichever
		// child type is creatable next.
		manager.addAddAction(generateCreateActionWrapper());
		manager.addDeleteAction(deleteAction);
		manager.addEditAction(editAction);
		manager.add(collapseTreeViewAction);
		manager.add(expandTreeViewAction);
		manager.update(true); 
	}

	protected IAction collapseTreeViewAction = new Action(
			"Collapse All") {
		public void run() {
			treeViewer.collapseAll();
		}
		public String getToolTipText() {
			return "Collapse All";
		}
	};

	protected IAction expandTreeViewAction = new Action(
			"Expand All") {
		public void run() {
			treeViewer.expandAll();
		}
		public String getToolTipText() {
			return "Expand All";
		}
	};	
	
	protected IAction generateCreateActionWrapper(){
		final List initalCreateChildActions = generateCreateChildActions();
		// An anonymous class cannot declare a constructor, so an instance initializer seeds the
		// list, which run later replaces.
		Action actionWrapper = new Action(){
			List createChildActions;
			
			{
				createChildActions = initalCreateChildActions;
			}
			
			public void run() {
				// Only the first create action is run, even when the input offers several child
				// types.
				if(!createChildActions.isEmpty() && createChildActions.get(0)!=null)
					((IAction)createChildActions.get(0)).run();

				// Last create action was executed, so we may have a
				// different one the next time (depending
				// on the one just added)
				createChildActions = generateCreateChildActions();
				// Enablement is recomputed from the fresh list because the newly added child may
				// change what can be created next.
				configureEnablement(this, createChildActions);
			}
			public String getToolTipText() {
				if(!createChildActions.isEmpty() && createChildActions.get(0)!=null)
					return ((IAction)createChildActions.get(0)).getToolTipText();
				return "";	
			}
		};
		configureEnablement(actionWrapper, initalCreateChildActions);
		return actionWrapper;
	}
	
	private void configureEnablement(Action actionWrapper,
			List createChildActions) {
		// take the wrapped create actions to determine if the wrapper action
		// should be enabled
		boolean isEnabled = false;
		Iterator iter = createChildActions.iterator();
		// The wrapper is enabled once any wrapped action is enabled; an empty list leaves it
		// disabled.
		while(!isEnabled && iter.hasNext())
			isEnabled = ((IAction)iter.next()).isEnabled();
		actionWrapper.setEnabled(isEnabled);
	}

	private List generateCreateChildActions(){
		// Asks the input's item provider which children can be added now, passing the current
		// editing domain.
		IEditingDomainItemProvider editingDomainProvider = (IEditingDomainItemProvider) adapterFactory
		.adapt(input, IEditingDomainItemProvider.class);
		
		Collection descriptors = editingDomainProvider
				.getNewChildDescriptors(input, editingDomain, null);
		return generateCreateChildActions(input, descriptors);
	}
	
	private Object getElementInstance() {

		if (input == null)
			return null;

		// The editing domain is passed as null here; only the value of the first descriptor's
		// CommandParameter is used.
		Object provider = adapterFactory.adapt(input,
				IEditingDomainItemProvider.class);
		Collection newChildDescriptors = ((IEditingDomainItemProvider) provider)
				.getNewChildDescriptors(input, null, null);

		if (newChildDescriptors.isEmpty())
			return null;

		CommandParameter param = (CommandParameter) newChildDescriptors
				.iterator().next();
		return param.getValue();
	}

	private String[] createColumns(Tree tree, Object element,
			IPropertyDescriptor[] descriptors) {
		// Skipped descriptors leave null slots, so columnNames keeps descriptor positions and may
		// contain nulls.
		String[] columnNames = new String[descriptors.length];
		
		AttackType attackTypeValue = null;
		if (input != null)
		{
			if (input instanceof TypedDetectorItemProvider)
				attackTypeValue = ((TypedDetectorItemProvider)input).getAttackType();
			
			else if (input instanceof Detector)
				attackTypeValue = AttackTypePartitionItemProvider.getDetectorAttackType((Detector)input);
		}
		
		// Indexes 3 to 5 swap with 6 to 8: i=3 reads descriptor 6 and i=6 reads descriptor 3. More
		// than three descriptors therefore require at least nine.
		for (int i = 0; i < columnNames.length; i++) {
			int index = i;
			
			// Change the column ordering
			if (i >=3 && i <=5)
				index += 3; 
			else if(i >=6 && i <=8)
				index -= 3;
			IPropertyDescriptor descriptor = descriptors[index];
			String descriptorId = (String) descriptor.getId();
			
			// These three properties get no column.
			if (descriptorId.equals("Attack Type") || 
					descriptorId.equals("Attack Protocol") || 
					descriptorId.equals("Use Default Detection Params") )
				continue;
			
			columnNames[index] = descriptorId;
			TreeColumn column = new TreeColumn(tree, SWT.NONE);
			column.setText(descriptor.getDisplayName());
			
			// Under DDoS the second descriptor's column is relabelled; attackTypeValue stays null
			// unless the input is a typed provider or a Detector.
			if (index == 1 && attackTypeValue == AttackType.DDOS_LITERAL)
				column.setText("Attacked Side"); 
			
			column.setWidth(100);
			column.setResizable(true);
		}

		return columnNames;
	}

	protected ITableItemLabelProvider getTableItemLabelProvider(Object element,
			final IPropertyDescriptor[] descriptors) {
		ITableItemLabelProvider labelProvider = (ITableItemLabelProvider) adapterFactory
				.adapt(element, ITableItemLabelProvider.class);
		if (labelProvider == null)
			labelProvider = createDefaultTableLabelProvider(descriptors);

		return labelProvider;
	}

	protected ITableItemLabelProvider createDefaultTableLabelProvider(
			final IPropertyDescriptor[] descriptors) {
		return new ITableItemLabelProvider() {
			
				
			public Object getColumnImage(Object object, int columnIndex) {
				return null;
			}

			// Indexes descriptors directly by column, so columns must line up with descriptor
			// order.
			public String getColumnText(Object object, int columnIndex) {

				String value = descriptors[columnIndex].getLabelProvider()
						.getText(object);

				return (value != null ? value : WILD_CARD);
			}
		};
	}

	protected void createContextMenuFor(StructuredViewer viewer) {
		MenuManager contextMenu = new MenuManager("#PopUp");
		contextMenu.add(new Separator("additions")); 
		// The menu is emptied and rebuilt by menuAboutToShow each time it opens, so its create
		// entries always reflect the current input.
		contextMenu.setRemoveAllWhenShown(true);
		contextMenu.addMenuListener(this);
		Menu menu = contextMenu.createContextMenu(viewer.getControl());
		viewer.getControl().setMenu(menu);
	}

	private void createDeleteAction(StructuredViewer viewer) {
		deleteAction = new DeleteAction();
		deleteAction.setEditingDomain(editingDomain);
		// Listening to selection lets DeleteAction update its target and enablement.
		viewer.addSelectionChangedListener(deleteAction);
	}

	private void createEditAction (StructuredViewer viewer) {
		editAction = new EditAction(editingDomain);
		viewer.addSelectionChangedListener(editAction);
		// The same instance also handles double-clicks, which call createCommand and then run on
		// the clicked selection.
		viewer.addDoubleClickListener(editAction);
	}

	
	public void menuAboutToShow(IMenuManager menuManager) {
		menuManager.add(new Separator("additions"));
		MenuManager submenuManager = null;
		Collection createChildActions = generateCreateChildActions(); 
		submenuManager = new MenuManager(ClassificationUiPlugin.INSTANCE.getString("_UI_CreateChild_menu_item"));
		Iterator i = createChildActions.iterator();
		  while (i.hasNext()) { 
			  submenuManager.add((IAction)i.next()); 
		  }

		// The create submenu goes ahead of the separator, and delete and edit follow after it.
		menuManager.insertBefore("additions", submenuManager);
		menuManager.add(new ActionContributionItem(deleteAction));
		menuManager.add(new ActionContributionItem(editAction));
	}

	public void setEditingDomain(AdapterFactoryEditingDomain editingDomain) {
		this.editingDomain = editingDomain;
	}

	protected List generateCreateChildActions(Object owner, Collection descriptors) {
		List actions = new ArrayList();
		// Null descriptors give an empty list, which disables the create wrapper.
		if (descriptors != null) {
			Iterator i = descriptors.iterator();
			while (i.hasNext())
				actions.add(new WizardCreateChildAction(adapterFactory, editingDomain, owner, i.next()));
			return actions;
		}
		return actions;
	}

	public void notifyChanged(Notification notification) {
		// Ignores notifications from any object other than the input, including changes inside its
		// children.
		if (notification.getNotifier() != this.input)
			return;

		if (notification.getEventType() == Notification.ADD
				|| notification.getEventType() == Notification.ADD_MANY) {
			// For ADD_MANY the new value holds all the added elements, and it is passed to the
			// selection as one object.
			Object newElement = notification.getNewValue();
			selectLater(newElement);
		}
	}

	private void selectLater(final Object selection) {
		// Deferred with asyncExec so it runs after the current notification has finished, giving
		// the viewer a chance to show the new element before it is selected.
		PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable() {
			public void run() {
				setSelectionToViewer(selection);
			}
		});
	}

	protected void setSelectionToViewer(Object selection) {
		// The true flag also scrolls the new element into view.
		treeViewer.setSelection(new StructuredSelection(new Object[] { selection }), true);
	}

	protected AdapterFactoryLabelProvider getAdapterFactoryLabelProvider() {
		// Created once and reused; dispose releases it only if it was created.
		if (labelProvider == null)
			labelProvider = new AdapterFactoryLabelProvider(adapterFactory);

		return labelProvider;
	}

	protected AdapterFactoryContentProvider getAdapterFactoryContentProvider() {
		if (contentProvider != null)
			return contentProvider;

		contentProvider = new AdapterFactoryContentProvider(adapterFactory) {

			public void notifyChanged(Notification notification) {

				// A changed initiating side moves the item from one group to the other, so both
				// group nodes get a content refresh without a label update.
				if (notification.getNotifier() instanceof DetectorItem
						&& notification.getNewValue() instanceof AttackInitiatingSide
						&& notification.getNewValue() != notification
								.getOldValue()) {
					super.notifyChanged(new ViewerNotification(notification,
							AttackDummyTreeNodes.SUBSCRIBER, true, false));
					super.notifyChanged(new ViewerNotification(notification,
							AttackDummyTreeNodes.NETWORK, true, false));
				} else
					super.notifyChanged(notification);
			}

			// Initiating side values: 0 = subscriber, 1 = network
			public boolean hasChildren(Object object) {
				// A group node has children when any child of the input carries that node's side
				// value, for example subscriber with value 0.
				if (object == AttackDummyTreeNodes.SUBSCRIBER) {
					Object[] arrayLists = filterElementsByType(super
							.getChildren(TableTreeItemViewer.this.getInput()),
							0);
					if (arrayLists.length > 0)
						return true;
					return false;
				}

				else if (object == AttackDummyTreeNodes.NETWORK) {
					Object[] arrayLists = filterElementsByType(super
							.getChildren(TableTreeItemViewer.this.getInput()),
							1);
					if (arrayLists.length > 0)
						return true;
					return false;
				} else
			
					return super.hasChildren(object);
			}

			// Group nodes are not model objects, so their children are taken from the input and
			// filtered; any other node falls through to the adapter factory.
			public Object[] getChildren(Object object) {
				if (object == AttackDummyTreeNodes.SUBSCRIBER) {

					return filterElementsByType(
							super.getChildren(TableTreeItemViewer.this
									.getInput()),
							0);
				} else if (object == AttackDummyTreeNodes.NETWORK) {
					return filterElementsByType(
							super.getChildren(TableTreeItemViewer.this
									.getInput()),
							1);

				}

				else {
					return super.getChildren(object);
				}
			}

			private Object[] filterElementsByType(Object[] children,
					int initiatingSide) {

				ArrayList array = new ArrayList();
				DetectorItem item;
				
				for (int i = 0; i < children.length; i++) {
					// Every child of the input must be a DetectorItem, or the cast fails.
					item = (DetectorItem) children[i];
					if (item.getAttackInitiatingSide().getValue() == initiatingSide)
						array.add(item);
				}

				return array.toArray();
			}

			public Object[] getElements(Object object) {
				// Ignores its argument and always returns the two group nodes, network first.
				Object[] elements = new Object[2];
				elements[0] = AttackDummyTreeNodes.NETWORK;
				elements[1] = AttackDummyTreeNodes.SUBSCRIBER;

				return elements;
			}

			public void inputChanged(Viewer viewer, Object oldInput,
					Object newInput) {

				super.inputChanged(viewer, oldInput, newInput);

			}

		};

		return contentProvider;
	}

	public void dispose(){
		if ( adapterFactory instanceof IChangeNotifier ) {
			((IChangeNotifier)adapterFactory).removeListener(this);
		}
		// table, from the caller or from the parent-and-style constructor, is disposed here along
		// with the toolbar.
		table.dispose();
		// Disposed unconditionally, so the toolbar manager must be set by either constructor.
		toolBarManager.dispose();
		if ( labelProvider != null ) {
			labelProvider.dispose(); 
		}
		if ( contentProvider != null ) {
			contentProvider.dispose(); 
		}
	}

}
