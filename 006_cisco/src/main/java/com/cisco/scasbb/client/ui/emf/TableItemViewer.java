package com.cisco.scasbb.client.ui.emf;

import com.cisco.scasbb.backend.classification.provider.ClassificationUiPlugin;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.eclipse.emf.common.notify.AdapterFactory;
import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EFactory;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.edit.command.SetCommand;
import org.eclipse.emf.edit.domain.AdapterFactoryEditingDomain;
import org.eclipse.emf.edit.provider.IChangeNotifier;
import org.eclipse.emf.edit.provider.IEditingDomainItemProvider;
import org.eclipse.emf.edit.provider.IItemLabelProvider;
import org.eclipse.emf.edit.provider.IItemPropertyDescriptor;
import org.eclipse.emf.edit.provider.IItemPropertySource;
import org.eclipse.emf.edit.provider.INotifyChangedListener;
import org.eclipse.emf.edit.provider.ITableItemLabelProvider;
import org.eclipse.emf.edit.provider.ItemPropertyDescriptor;
import org.eclipse.emf.edit.ui.action.DeleteAction;
import org.eclipse.emf.edit.ui.provider.AdapterFactoryContentProvider;
import org.eclipse.emf.edit.ui.provider.AdapterFactoryLabelProvider;
import org.eclipse.emf.edit.ui.provider.PropertySource;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.DialogCellEditor;
import org.eclipse.jface.viewers.ICellModifier;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.ElementListSelectionDialog;
import org.eclipse.ui.views.properties.IPropertyDescriptor;

/**
 * Class for generating a table viewer
 * 
 */
public class TableItemViewer implements IMenuListener, INotifyChangedListener {

    /**
	 * The returned label of the null choice.
	 */
	private static final String WILD_CARD = "*"; //$NON-NLS-1$
	
	/**
	 * The adapter factory.
	 */
	private AdapterFactory adapterFactory = null;

	/**
	 * The editing domain.
	 */
	private AdapterFactoryEditingDomain editingDomain;
	
	/**
	 * The input.
	 */
	private Object input;

	/**
	 * The delete action item.
	 */
	private DeleteAction deleteAction;

	/**
	 * The null choice object.
	 */
	private Object nullChoiceObj;

	/**
	 * The table viewer.
	 */
	private TableViewer tableViewer;

	/**
	 * The table.
	 */
	private Table table;

	/**
	 * The standard toolbar.
	 */
	private StandardToolBarManager toolBarManager;

	/**
	 * Constructor.
	 * 
	 * @param table the underlined table.
	 * @param toolBarManager the standard toolbar.
	 */
	public TableItemViewer(Table table, StandardToolBarManager toolBarManager) {
		this.table = table;
		this.toolBarManager = toolBarManager;
	}

	/**
	 * Constructor.
	 * 
	 * @param parent the parent composite.
	 * @param style the composite style.
	 */
	public TableItemViewer(Composite parent, int style) {
		createToolBar(parent, style);
		createTable(parent, style);
	}
	
	/**
	 * Create a tool bar.
	 * 
	 * @param parent the parent composite.
	 * @param style the composite style.
	 */
	protected void createToolBar(Composite parent, int style) {
		toolBarManager = new StandardToolBarManager();
		toolBarManager.createControl(parent);
	}

	/**
	 * Create a table.
	 * 
	 * @param parent the parent composite.
	 * @param style the composite style.
	 */
	protected void createTable(Composite parent, int style) {
		table = new Table(parent, style | SWT.SINGLE | SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION | SWT.HIDE_SELECTION);
		table.setHeaderVisible(true);
		table.setLinesVisible(true);
	}

	/**
	 * Get the input object.
	 * 
	 * @return the input object.
	 */
	public Object getInput() {
		return input;
	}

	/**
	 * Set the adaptor factory.
	 * 
	 * @param adapterFactory the adaptor factory.
	 */
	public void setAdapterFactory(AdapterFactory adapterFactory) {
		this.adapterFactory = adapterFactory;
		if (adapterFactory instanceof IChangeNotifier) {
			((IChangeNotifier) adapterFactory).addListener(this);
		}
	}

	/**
	 * Set the input.
	 * 
	 * @param newInput the input object.
	 */
	public void setInput(Object newInput) {
		input = newInput;
		// The viewer, columns, menu and toolbar actions of an earlier call are removed before new
		// ones are built, so repeated calls don't stack them on the same table.
		if (tableViewer != null)
			removeTableViewer();
		createTableViewer(table);
		if (tableViewer != null) {
			tableViewer.setInput(newInput);
			// Clears any selection carried over from the previous input.
			tableViewer.setSelection(null);
		}
	}
	
	/**
	 * Create a table viewer.
	 * 
	 * @param table the table.
	 * 
	 * @return the underlined table viewer.
	 */
	protected TableViewer createTableViewer(Table table) {
		// Builds a throwaway instance of the first containment's type only to read its property
		// descriptors; if input is null or has no containments, no viewer, columns or toolbar
		// actions are created.
		Object element = getElementInstance();
        if (element == null)
        	return null;

        IItemPropertySource itemPropertySource = (IItemPropertySource) adapterFactory.adapt(element, IItemPropertySource.class);
        PropertySource propSource = new PropertySource(element, itemPropertySource);
        List itemDescriptors = itemPropertySource.getPropertyDescriptors(element);
        IPropertyDescriptor[] descriptors = propSource.getPropertyDescriptors();

        String[] columnNames = createColumns(table, element, descriptors);

        tableViewer = new TableViewer(table);

        tableViewer.setColumnProperties(columnNames);
        tableViewer.setContentProvider(new AdapterFactoryContentProvider(adapterFactory));
        tableViewer.setLabelProvider(getAdapterFactoryLabelProvider());
        tableViewer.setSorter(new ViewerSorter());

        CellEditor[] editors = new CellEditor[columnNames.length];
        for (int i = 0; i < columnNames.length; i++) {
            // Assumes the item descriptors and the property-source descriptors come in the same
            // order and count, so column i, item descriptor i and descriptor i describe the same
            // feature.
            editors[i] = getPropertyEditor(table, (ItemPropertyDescriptor)itemDescriptors.get(i), descriptors[i]);
        }

        ICellModifier modifier = createCellModifier(itemPropertySource);

        tableViewer.setCellEditors(editors);
        tableViewer.setCellModifier(modifier);

        createDeleteAction(tableViewer);
        createContextMenuFor(tableViewer);
        
        populateToolBar(toolBarManager);
        
        return tableViewer;
     }


	/**
	 * Removes what createTableViewer added to the table and the tool bar.
	 */
	private void removeTableViewer() {
		tableViewer.getContentProvider().dispose();
		tableViewer.getLabelProvider().dispose();
		CellEditor[] editors = tableViewer.getCellEditors();
		for (int i = 0; i < editors.length; i++) {
			if (editors[i] != null)
				editors[i].dispose();
		}
		TableColumn[] columns = table.getColumns();
		for (int i = 0; i < columns.length; i++) {
			columns[i].dispose();
		}
		table.getMenu().dispose();
		table.removeAll();
		IContributionItem[] items = toolBarManager.getItems();
		for (int i = 0; i < items.length; i++) {
			if (items[i] instanceof ActionContributionItem)
				toolBarManager.remove(items[i]);
		}
		toolBarManager.update(true);
		tableViewer = null;
	}

	/**
	 * Populate a tool bar.
	 * 
	 * @param manager the tool bar.
	 */
	protected void populateToolBar(StandardToolBarManager manager) {
		manager.addAddAction(generateCreateActionWrapper());
		manager.addDeleteAction(deleteAction);
		manager.update(true);
	}

	/**
	 * Generate a create action.
	 * 
	 * @return the create action.
	 */
	protected IAction generateCreateActionWrapper() {
		return new Action() {
			List createChildActions;
			{
				// Filled once at construction and refreshed after each run, so the tooltip and the
				// next run reflect the children the input allows after the last creation.
				createChildActions = generateCreateChildActions();
			}
			
			public void run() {
				// Only the first create-child descriptor is ever run from the toolbar; with no
				// descriptors the action does nothing and its tooltip is empty.
				if (!createChildActions.isEmpty() && createChildActions.get(0) != null)
					((IAction)createChildActions.get(0)).run();
				// Rebuilt after running because the set of allowed children can change once a
				// child is added.
				createChildActions = generateCreateChildActions();
			}
			
			public String getToolTipText() {
				if (!createChildActions.isEmpty() && createChildActions.get(0) != null) {
					return ((IAction)createChildActions.get(0)).getToolTipText();
				} else 
					return "";
			}
		};
	}

	private List generateCreateChildActions() {
		// Requires input and the adapter factory to be set; otherwise this call fails.
		IEditingDomainItemProvider editingDomainProvider = (IEditingDomainItemProvider)adapterFactory.adapt(input, IEditingDomainItemProvider.class);
		Collection descriptors = editingDomainProvider.getNewChildDescriptors(input, editingDomain, null); 
		return generateCreateChildActions(input, descriptors);
	}
	
	private CellEditor getPropertyEditor(Table table, ItemPropertyDescriptor itemDescriptor, IPropertyDescriptor descriptor) {
    	// Reference-valued features get a dialog that picks from the allowed values; all other
    	// features use the editor the descriptor supplies.
    	if (itemDescriptor.getFeature(input) instanceof EReference) {
        	return new DialogCellEditor(table) {
				
				protected Object openDialogBox(final Control cellEditorWindow) {
					return openSelectionDialog(cellEditorWindow, itemDescriptor);
				}
			};
    	} else {
            return descriptor.createPropertyEditor(table);
    	}
	}

	/**
	 * Get the element instance.
	 * 
	 * @return the element instance.
	 */
	protected Object getElementInstance() {
		if (input == null)
			return null;
		EList allContainments = ((EObject)input).eClass().getEAllContainments();
		if (allContainments.isEmpty())
			return null;
		// Only the first containment reference is used, so an input class with several
		// containments shows only the first kind of child.
		EReference containment = (EReference) allContainments.get(0);
		EClass referenceType = containment.getEReferenceType();
		EFactory factoryInstance = referenceType.getEPackage().getEFactoryInstance();
		return factoryInstance.create(referenceType);
	}

	/**
	 * Create the columns for viewer.
	 * 
	 * @param table the underlined table.
	 * @param element the underlined element.
	 * @param descriptors an array of property descriptors.
	 * 
	 * @return an array of column names.
	 */
	private String[] createColumns(Table table, Object element, final IPropertyDescriptor[] descriptors) {
		String[] columnNames = new String[descriptors.length];
		ITableItemLabelProvider labelProvider = getTableItemLabelProvider(element, descriptors);

		for (int i = 0; i < columnNames.length; i++) {
            IPropertyDescriptor descriptor = descriptors[i];
            columnNames[i] = (String)descriptor.getId();

            TableColumn column = new TableColumn(table, SWT.LEFT, i);
            column.setText(descriptor.getDisplayName());
            column.setWidth(100);
            column.setResizable(true);
            column.addSelectionListener(
            		createColumnSelectionAdapter(i, labelProvider));
        }

		return columnNames;
	}

	/**
	 * Get the table item label provider.
	 * 
	 * @param element the element instance.
	 * @param descriptors an array of property descriptors.
	 * 
	 * @return the table item label provider.
	 */
	protected ITableItemLabelProvider getTableItemLabelProvider(
			Object element,
			final IPropertyDescriptor[] descriptors) {
		ITableItemLabelProvider labelProvider = (ITableItemLabelProvider) adapterFactory.adapt(element, ITableItemLabelProvider.class);
		if (labelProvider == null) {
			labelProvider = createDefaultTableLabelProvider(descriptors);
		}
		return labelProvider;
	}

	/**
	 * Create a default label provider.
	 * 
	 * @param descriptors an array of property descriptors.
	 * 
	 * @return the default label provider.
	 */
	protected ITableItemLabelProvider createDefaultTableLabelProvider(
			final IPropertyDescriptor[] descriptors) {
		return new ITableItemLabelProvider() {
			public Object getColumnImage(Object object, int columnIndex) {
				return null;
			}
			public String getColumnText(Object object, int columnIndex) {
				// A null label is shown as "*", matching the null-choice text so both read the
				// same in the table.
				String value = descriptors[columnIndex].getLabelProvider().getText(object);
			    if (value == null) {
			    	return WILD_CARD;
			    }
				return value;
			}
		};
	}

	/**
	 * Create a column selection adapter.
	 * 
	 * @param columnIndex the column index.
	 * @param labelProvider the table item label provider.
	 * 
	 * @return a column selection adapter.
	 */
	private SelectionAdapter createColumnSelectionAdapter(
			final int columnIndex,
			final ITableItemLabelProvider labelProvider) {
		return new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Clicking a column header replaces the sorter so rows are ordered by that
				// column's text.
				tableViewer.setSorter(createViewerSorter(columnIndex, labelProvider));
			}
		};
	}

	/**
	 * Create a view sorter.
	 * 
	 * @param columnIndex the column index.
	 * @param labelProvider the table item label provider.
	 * 
	 * @return a view sorter.
	 */
	private ViewerSorter createViewerSorter(
			final int columnIndex,
			final ITableItemLabelProvider labelProvider) {
		return new ViewerSorter() {
			public int compare(Viewer viewer, Object e1, Object e2) {
			   // Compares by the column's label text, so sort order follows the displayed strings
			   // rather than the underlying values.
			   return collator.compare(labelProvider.getColumnText(e1, columnIndex), labelProvider.getColumnText(e2, columnIndex));
			}
		};
	}

	/**
	 * Create a cell modifier.
	 * 
	 * @param propertySource the item property source.
	 * 
	 * @return a cell modifier.
	 */
	private ICellModifier createCellModifier(final IItemPropertySource propertySource) {
		ICellModifier modifier = new ICellModifier() {
			public boolean canModify(Object element, String property) {
			   return true;
			}

			public void modify(Object element, String property, Object value) {
			   if (element instanceof TableItem) {
			      element = ((TableItem)element).getData();
			   }
			   EStructuralFeature feature = (EStructuralFeature)getPropertyDescriptor(element, property).getFeature(element);
			   Object oldValue = ((EObject)element).eGet(feature);
			   // A null-choice entry or the "*" label both mean "no value", so either is stored as
			   // null rather than as the placeholder object or the literal string.
			   value = (value == getNullChoice() || WILD_CARD.equals(value)) ? null : value;

			   // Skips the command when nothing changed, so no empty undo step is pushed; the
			   // identity test also covers both values being null before equals is called.
			   if (oldValue != value && (oldValue == null || !oldValue.equals(value))) {
			      editingDomain.getCommandStack().execute(SetCommand.create(editingDomain, element, feature, value));
			   }
			}

			public Object getValue(Object element, String property) {
				IItemPropertyDescriptor descriptor = getPropertyDescriptor(element, property);
				IItemLabelProvider labelProvider = descriptor.getLabelProvider(element);
				return getStringValue(labelProvider.getText(descriptor.getPropertyValue(element)));
			}

			private IItemPropertyDescriptor getPropertyDescriptor(Object element, String property) {
				return propertySource.getPropertyDescriptor(element, property);
			}
			
			private String getStringValue(Object value) {
				// A null label becomes "*", which modify later maps back to null.
				return value == null ? WILD_CARD : (String) value;
			}
		}; 
		return modifier;
	}

	/**
	 * Create a context menu for a StructuredViewer.
	 * 
	 * @param viewer the StructuredViewer.
	 */
	protected void createContextMenuFor(StructuredViewer viewer) {
		MenuManager contextMenu = new MenuManager("#PopUp");
		contextMenu.add(new Separator("additions"));
		// The menu is emptied before each showing and rebuilt in menuAboutToShow, so create-child
		// entries reflect the current input.
		contextMenu.setRemoveAllWhenShown(true);
		contextMenu.addMenuListener(this);
		Menu menu = contextMenu.createContextMenu(viewer.getControl());
		viewer.getControl().setMenu(menu);
	}

	/**
	 * Create a delete action for a StructuredViewer.
	 * 
	 * @param viewer the StructuredViewer.
	 */
	private void createDeleteAction(StructuredViewer viewer) {
		deleteAction = new DeleteAction();
		// The editing domain must be set before the viewer is created, or the delete action gets
		// no domain.
		deleteAction.setEditingDomain(editingDomain);
		viewer.addSelectionChangedListener(deleteAction);
	}

	/**
	 * <p>This is called when the menu is about to be shown by the user.</p>
	 * 
	 * <p>The menu manager will still be the current menu manager, so any
	 * submanager's <tt>MenuManager</tt> objects must first be removed with 
	 * {@link org.eclipse.jface.action.MenuManager#removeAll()}
	 * This may be called more than once during a single menu session,
	 * so managers must also take care not to add the same menu item twice.
	 * In particular, dynamic menu items should be removed and added, not
	 * simply enabled and disabled.</p> 
	 * 
	 * <p>For dynamic menus, a listener should be implemented for menu updates.
	 * This listener implementation would then {@link org.eclipse.jface.action.MenuManager#removeAll()}
	 * existing menu items and add new ones to mirror the current context.</p>
	 *
	 * @param menuManager the menu manager which is about to be displayed to the user
	 */
	public void menuAboutToShow(IMenuManager menuManager) {
		// The menu was emptied before showing, so the "additions" marker must be added again
		// before inserting the submenu in front of it.
		menuManager.add(new Separator("additions"));

		MenuManager submenuManager = null;

		Collection createChildActions = generateCreateChildActions();
	    submenuManager = new MenuManager(ClassificationUiPlugin.INSTANCE.getString("_UI_CreateChild_menu_item"));

	    for (Iterator i = createChildActions.iterator(); i.hasNext(); ) {
	    	IAction action = (IAction) i.next();
	    	submenuManager.add(action);
	    }

		menuManager.insertBefore("additions", submenuManager);
		menuManager.add(new ActionContributionItem(deleteAction));
	}
	
	/**
	 * Sets the editing domain for this part.
	 * This must be set by the parent part, and must not be <code>null</code>.
	 */
	public void setEditingDomain(AdapterFactoryEditingDomain editingDomain) {
		this.editingDomain = editingDomain;
	}

	/**
	 * Get a list of create child actions.
	 * 
	 * @param owner the owner object.
	 * @param descriptors a collection of command parameters.
	 * 
	 * @return a list of create child actions.
	 */
	protected List generateCreateChildActions(Object owner, Collection descriptors) {
		final List<MyCreateChildAction> actions = new ArrayList<MyCreateChildAction>();
		if (descriptors != null) {
			Iterator i = descriptors.iterator();
			while (i.hasNext()) {
				actions.add(new MyCreateChildAction(editingDomain, owner, i.next()));
			}
			return actions;
		}

		return actions;
	}

	/**
	 * Called when a notification arrives.
	 * 
	 * @param notification the notification.
	 */
	public void notifyChanged(Notification notification) {
		// If we're not looking at input, return
		if (notification.getNotifier() != input) {
			return;
		}

		// If elements were added to input, select them
		if (notification.getEventType() == Notification.ADD || notification.getEventType() == Notification.ADD_MANY) {
			// For ADD_MANY the new value is a collection, so the collection itself is passed as
			// the single selected object.
			Object newElement = notification.getNewValue();
			// Deferred with asyncExec so the viewer has handled the same notification and shows
			// the new row before it is selected.
			selectLater(newElement);
		}
	}

	/**
	 * Do a context selection asynchronied through the viewer.
	 * 
	 * @param selection the context selection.
	 */
	private void selectLater(final Object selection) {
		PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable() {
			public void run() {
				setSelectionToViewer(selection);
			}  
		});
	}

	/**
	 * Set the selection toward the viewer
	 * 
	 * @param selection the context selection.
	 */
	protected void setSelectionToViewer(Object selection) {
		tableViewer.setSelection(new StructuredSelection(new Object[] {selection}), true);
	}

	/**
	 * Creates a selection dialog.
	 * 
	 * @param parent the parent control
	 * @param descriptor the item property descriptor
	 * @return the selection dialog
	 */
	public ElementListSelectionDialog createSelectionDialog(
			Control parent, 
			ItemPropertyDescriptor descriptor) {

		ElementListSelectionDialog selectionDailog = new ElementListSelectionDialog(parent.getShell(), 
				getAdapterFactoryLabelProvider());
		selectionDailog.setMultipleSelection(false);
		selectionDailog.setMessage("Select");
		selectionDailog.setTitle("Select a " + descriptor.getDisplayName(input));
		return selectionDailog;
	}

	/**
	 * Get an <code>AdapterFactoryLabelProvider</code> class.
	 * 
	 * @return an <code>AdapterFactoryLabelProvider</code> class.
	 */
	protected AdapterFactoryLabelProvider getAdapterFactoryLabelProvider() {
		return new AdapterFactoryLabelProvider(adapterFactory) {
			public Image getImage(Object object) {
				// The null choice has no image; null shows as "*" and the null-choice object's own
				// toString already returns "*".
				return (object == null || object == getNullChoice())?
						null: super.getImage(object);
			}
			
			public String getText(Object object) {
				return object == null? WILD_CARD: super.getText(object);
			}
		};
	}
	
	/**
	 * Opens a selection dialog.
	 * 
	 * @param parent the parent control
	 * @param descriptor the item property descriptor
	 * @return the statement
	 */
	public Object openSelectionDialog(Control parent, ItemPropertyDescriptor descriptor) {
		ElementListSelectionDialog selectionDailog = createSelectionDialog(parent, descriptor);
		Collection choiceValues = descriptor.getChoiceOfValues(input);
		Object[] choiceValuesArr = choiceValues.toArray();
		// The dialog cannot list null entries, so each null is replaced by the shared null-choice
		// object, which modify turns back into null.
		handleNullChoiceValues(choiceValuesArr);
		selectionDailog.setElements(choiceValuesArr);
		int result = selectionDailog.open();
		if (result == ElementListSelectionDialog.OK) {
			return selectionDailog.getFirstResult();
		}
		// A cancelled dialog returns null.
		return null;
	}
	
	/**
	 * Handle null choice values.
	 * 
	 * @param choiceValues the array of choice values.
	 */
	protected void handleNullChoiceValues(Object[] choiceValues) {
		for (int i = 0; i < choiceValues.length; i++) {
			if (choiceValues[i] == null)
				choiceValues[i] = getNullChoice();
		}
	}
	
	/**
	 * Get null choice objects.
	 * 
	 * @return the null choice objects.
	 */
	protected Object getNullChoice() {
		// Created lazily and reused, so identity checks against this object stay valid for the
		// viewer's lifetime.
		if (nullChoiceObj == null) {
			nullChoiceObj = new Object() {
				public String toString() {
					return WILD_CARD;
				}
			};
		}
		return nullChoiceObj;
	}
	
	/**
	 * Dispose a TableItemViewer.
	 */
	public void dispose() {
		// Detaches from the adapter factory so it no longer notifies a disposed viewer.
		if (adapterFactory instanceof IChangeNotifier) {
			((IChangeNotifier) adapterFactory).removeListener(this);
		}
		table.dispose();
		toolBarManager.dispose();
	}
}
