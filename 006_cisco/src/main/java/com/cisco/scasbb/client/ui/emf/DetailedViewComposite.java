package com.cisco.scasbb.client.ui.emf;

import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.TableLayout;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.ToolBar;

/**
 * A detailed view there are three main areas.
 * <ul>
 * <li> At the top there is a place where the control represents object
 * properties editions.
 * <li> At the middle there is a tool bar where you add or remove object
 * relatives.
 * <li> At the bottom there is a place for the
 * {@link org.eclipse.swt.widgets.Table table items}.
 * </ul>
 *  
 */
public class DetailedViewComposite extends Composite {

	/**
	 * Top area for the object properties; built first in initialize so the other parts can attach
	 * below it.
	 */
	private Composite objectPropertiesComposite = null;
	private Table itemsTable = null;

	/**
	 * Built lazily by getTableLayout, so addTableColumn and createTable share one instance.
	 */
	private TableLayout tableLayout = null;

	private StandardToolBarManager toolBarManager;

	private ToolBar itemsToolBar;

	public DetailedViewComposite(Composite parent, int style) {
		super(parent, style);
		initialize();
	}

	/**
	 * This method initializes this
	 * 
	 */
	private void initialize() {
		FormLayout formLayout = new FormLayout();
		this.setLayout(formLayout);
		// Margins are set after setLayout; FormLayout reads them at layout time, so the order does
		// no harm.
		formLayout.marginHeight = 5;
		formLayout.marginWidth = 5;
		formLayout.spacing = 0;
		
		// Creates the panel that will show the selected object properties.
		createObjPropertiesComposite(this, SWT.NONE);

		// Creates toolBar where users add or remove items.
		createToolBar();

		// Creates the table where we list the items.
		createTable();

		// creates a separator between the panel and the toolbar.
		Label lineSeparator = new Label(this, 259);

		// set the layout for the object properties control
		FormData data = createAndSetFormData(objectPropertiesComposite);
		data.top = new FormAttachment(0, 5);
		data.right = new FormAttachment(100, 0);
		data.left = new FormAttachment(0, 5);

		// set the separator layout
		data = createAndSetFormData(lineSeparator);
		// Attaches below the properties area with a 10 pixel gap, giving the order properties,
		// separator, tool bar, table.
		data.top = new FormAttachment(objectPropertiesComposite, 10);
		data.right = new FormAttachment(100, 0);
		data.left = new FormAttachment(0, 0);

		// set the tool bar layout
		data = createAndSetFormData(itemsToolBar);
		// No left attachment, so the tool bar keeps its preferred width and sits on the right
		// edge.
		data.right = new FormAttachment(100, 0);
		data.top = new FormAttachment(lineSeparator, 5);
		
		
		// set the table layout
		data = createAndSetFormData(itemsTable);
		data.right = new FormAttachment(100, 0);
		data.left = new FormAttachment(0, 0);
		// The table fills down to 5 pixels above the bottom edge.
		data.bottom = new FormAttachment(100, -5);
		data.top = new FormAttachment(itemsToolBar, 5);
		
		
	}
	/**
	 * This method initializes objPropertiesComposite
	 * 
	 */
	protected void createObjPropertiesComposite(Composite parent, int style) {
		objectPropertiesComposite = new Composite(parent, style);
		objectPropertiesComposite.setLayout(new FormLayout());
	}
	/**
	 * This method initializes the tool bar.
	 * 
	 */
	protected void createToolBar() {
		toolBarManager = new StandardToolBarManager();
		itemsToolBar = toolBarManager.createControl(this);

	}
	/**
	 * This method initializes itemsTable.
	 */
	protected void createTable() {
		FormData formData = new FormData();
		// Preferred table height; the top and bottom attachments set in initialize can stretch or
		// shrink it.
		formData.height = 150;
		
		itemsTable = new Table(this, SWT.SINGLE | SWT.BORDER
				| SWT.FULL_SELECTION | SWT.HIDE_SELECTION | SWT.H_SCROLL
				| SWT.V_SCROLL);
		itemsTable.setHeaderVisible(true);
		itemsTable.setLinesVisible(true);
		itemsTable.setLayoutData(formData);
		// The TableLayout spreads width over columns by the weights added in addTableColumn.
		itemsTable.setLayout(getTableLayout());
	}

	/**
	 * This method initializes tableLayout
	 * 
	 * @return org.eclipse.jface.viewers.TableLayout
	 */
	protected TableLayout getTableLayout() {
		if (tableLayout == null) {
			tableLayout = new TableLayout();
		}
		return tableLayout;
	}
	/**
	 * Adds a new column to the table and set's the table layout.
	 * 
	 * @param columnTitle
	 * @return the added column.
	 */
	protected TableColumn addTableColumn(String columnTitle) {
		TableLayout layout = getTableLayout();
		TableColumn column = new TableColumn(itemsTable, SWT.NONE);
		// Every column gets the same weight of 3 and a minimum of 100 pixels, so all columns share
		// the width equally.
		layout.addColumnData(new ColumnWeightData(3, 100, true));
		column.setText(columnTitle);
		column.setResizable(true);
		return column;
	}

	/**
	 * A type of form initializer
	 */
	private FormData createAndSetFormData(Control control) {
		// Reuses existing layout data; it must be a FormData or the cast fails.
		if (control.getLayoutData() != null) {
			return (FormData) control.getLayoutData();
		} else {
			FormData data = new FormData();
			control.setLayoutData(data);
			return data;
		}
	}

	/**
	 * @return the items table.
	 */
	public Table getItemsTable() {
		return itemsTable;
	}

	/**
	 * @return the items tool bar manager, that permits registering a set of
	 *         actions for the items table.
	 */
	public StandardToolBarManager getItemsToolBarManager() {
		return toolBarManager;
	}

	/**
	 * @param action
	 *            the action to wrap by a contribution.
	 */
	protected void addActionToToolBar(IAction action) {
		getItemsToolBarManager().add(new ActionContributionItem(action));
	}

	/**
	 * @return the composite where the properties of the selected object are
	 *         shown.
	 */
	protected Composite getObjectPropertiesComposite() {
		return objectPropertiesComposite;
	}

}
