package com.cisco.scasbb.client.ui.engage;

import com.lorsaza.apps.console.sm.SubscriberData;

import java.util.ArrayList;

import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.viewers.ColumnPixelData;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.ToolBar;

/**
 * This class represents the subscribers table UI.
 * 
 */
public class SubscribersTable extends Composite {
	/**
	 * Title for the table
	 */
	public final static String TABLE_HEADER_LABEL_TXT = Messages
			.getString("SubscribersTable.SUBSCRIBERS");

	/**
	 * Background color for the table title's panel
	 */
	public final static Color MAIN_TABLE_COLOR = new Color(null, 156, 185, 253);
	
	
	/**
	 * default column weight 
	 */
	private final static int COLUMN_WIDGET_WEIGHT = 50;
	
	/**
	 * default column width in pixel when the data is displayed in enhanced mode
	 */
	private final static int ENHANCED_MODE_COLUMN_WIDTH = 150;
	
	
	/**
	 * List of all the optional actions that can be executed on subscribers in
	 * this component
	 */
	private ArrayList<IContributionItem> actionsList;

	/**
	 * Main Viewer
	 */

	private TableViewer tableViewer;

	/**
	 * Toolbar managers. Controls the toolbar actions.
	 */
	private ToolBarManager toolBarManager;
	/**
	 * Table Header Label UI
	 */
	private Label tableHeaderLabel;

	/**
	 * Main toolbar UI
	 */
	private ToolBar toolBar;

	/**
	 * Currently selected subscribers
	 */
	protected ArrayList<SubscriberData> selectedSubscribers;
	/**
	 * Panel holding the table
	 */
	private Composite tablePanel;
	/**
	 * Table header image label UI
	 */
	private Label tableHeaderImage;
	/**
	 * flag holding current mode
	 * 
	 * true when data should be displayed in enhanced mode
	 * 
	 * false when data should be displayed in regular mode
	 */
	private boolean enhancedDataMode;
	/**
	 * List of column names displayed by the subscriber table
	 */
	private String[] columnNames;
	
	
	/**
	 * Columns that are only visible in enhanced mode
	 */
	private ArrayList<TableViewerColumn> enhancedModeColumns;
	
	/**
	 * Child order in the one-column grid is fixed by the call order below: header, toolbar, then
	 * table. actionsList must be non-null, since addActionsToToolBar iterates it.
	 */
	public SubscribersTable(Composite aParent, int style,String[] tableColnames,
			ArrayList<IContributionItem> actionsList) {

		super(aParent, style);
		enhancedModeColumns = new ArrayList<TableViewerColumn>();
		this.actionsList = actionsList;
		// The starting mode comes from the preference store, so the VLink columns created below
		// start hidden or shown to match it.
		this.enhancedDataMode = EngagePlugin.getDefault()
		.getPreferenceStore().getBoolean(
				"EnhancedSubscriberDataMode");
		this.columnNames = tableColnames;
		GridLayout gridLayout = new GridLayout(1, false);
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		gridLayout.verticalSpacing = 0;
		this.setLayout(gridLayout);
		this.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		createTableHeaderPanel();
		createToolBar();
		// Uses the columnNames field that was set from tableColnames just above.
		createTableViewer(columnNames);
		addActionsToToolBar();
	}

	/**
	 * Create the subscribers table UI.
	 */
	private void createTableViewer(String[] tableColnames) {
		tablePanel = new Composite(this, SWT.BORDER);
		GridData lvGrid = new GridData();
		lvGrid.verticalAlignment = SWT.FILL;
		lvGrid.grabExcessHorizontalSpace = true;
		lvGrid.grabExcessVerticalSpace = true;
		lvGrid.horizontalAlignment = GridData.FILL;
		tablePanel.setLayoutData(lvGrid);

		TableColumnLayout columnLayout = new TableColumnLayout();
		tablePanel.setLayout(columnLayout);
		tableViewer = new TableViewer(tablePanel, SWT.MULTI | SWT.READ_ONLY
				| SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION);
		createTableColums(columnLayout, tableColnames);
	}

	/**
	 * create the columns in the table driven from the column names passed
	 * 
	 * @param columnLayout
	 * @param tableColnames
	 */
	public void createTableColums(TableColumnLayout columnLayout,
			String[] tableColnames) {
		TableViewerColumn column = null;
		for (String columnName : tableColnames) {
			column = new TableViewerColumn(tableViewer, SWT.NONE);
			column.getColumn().setText(columnName);
			column.getColumn().setResizable(true);
			column.getColumn().setMoveable(true);
			// all columns share the same weight
			columnLayout.setColumnData(column.getColumn(), new ColumnWeightData(
					COLUMN_WIDGET_WEIGHT, true));
			// the VLink columns are enhanced-mode only, except in the table
			// whose first column is "Subscriber Name"
			if (!(tableColnames[0].trim().equalsIgnoreCase("Subscriber Name"))){
				if ( SubscriberManagerView.COLUMN_NAME_UP_VLINK_ID.equals(columnName) ||
						SubscriberManagerView.COLUMN_NAME_DOWN_VLINK_ID.equals(columnName)) {
					enhancedModeColumns.add(column);
					// In regular mode a tracked column is collapsed to width 0 and locked so the
					// user cannot drag it open; updateTable reverses this.
					if (!isEnhancedDataMode()) {
						column.getColumn().setResizable(false);
						column.getColumn().setWidth(0);
						columnLayout.setColumnData(column.getColumn(), new ColumnPixelData(0, false));
					}
				}
			}}

		// make lines and header visible
		Table table = tableViewer.getTable();
		table.setHeaderVisible(true);
		table.setLinesVisible(true);
	}

	/**
	 * This method will update the table if preference switches between enhanced
	 * mode and regular mode
	 * 
	 * @param isEnhancedMode
	 *            true is enhanced/false for regular
	 */
	public void updateTable(boolean isEnhancedMode) {
		// Returning early when the mode is unchanged avoids resetting widths the user may have
		// adjusted.
		if (this.enhancedDataMode == isEnhancedMode) {
			// do nothing 
			return; 
		} 
		 
		setEnhancedDataMode(isEnhancedMode);
		// Enabling gives each column ENHANCED_MODE_COLUMN_WIDTH, 150 pixels; disabling sets it
		// back to 0 and not resizable.
		for (TableViewerColumn tableColumn:enhancedModeColumns) { 
			((TableColumnLayout) tablePanel.getLayout()).setColumnData(tableColumn.getColumn(),
					isEnhancedMode ? new ColumnWeightData(COLUMN_WIDGET_WEIGHT, true) : new ColumnPixelData(0, false));
			tableColumn.getColumn().setWidth(isEnhancedMode?ENHANCED_MODE_COLUMN_WIDTH:0);
			tableColumn.getColumn().setResizable(isEnhancedMode);
		} 
	
		
	}

	/**
	 * Create the table's header label
	 */
	private void createTableHeaderPanel() {
		Composite tableHeaderPanel = new Composite(this, SWT.NONE);
		// Two equal-width columns: the title on the left, the image pushed to the end on the
		// right.
		GridLayout gridLayout = new GridLayout(2, true);
		gridLayout.marginBottom = 1;
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 1;
		tableHeaderPanel.setLayout(gridLayout);
		tableHeaderPanel.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true,
				false));
		tableHeaderPanel.setBackground(MAIN_TABLE_COLOR);
		// Text Label
		tableHeaderLabel = new Label(tableHeaderPanel, SWT.NONE);
		tableHeaderLabel
				.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false));
		tableHeaderLabel.setText(TABLE_HEADER_LABEL_TXT);
		tableHeaderLabel.setBackground(MAIN_TABLE_COLOR);

		// Header Label includes text and image
		tableHeaderImage = new Label(tableHeaderPanel, SWT.CENTER);
		tableHeaderImage.setLayoutData(new GridData(SWT.END, SWT.BEGINNING, true,
				false));
		tableHeaderImage.setImage(SubscriberManagerView
				.createEngageImage("subscriber.gif"));
		tableHeaderImage.setBackground(MAIN_TABLE_COLOR);
	}

	private void createToolBar() {
		Composite toolBarPanel = new Composite(this, SWT.NONE);
		toolBarPanel.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));
		GridLayout toolBarPanalLayout = new GridLayout(1, false);
		toolBarPanalLayout.marginHeight = 5;
		toolBarPanel.setLayout(toolBarPanalLayout);
		// RIGHT_TO_LEFT makes tool items fill in from the right side.
		toolBar = new ToolBar(toolBarPanel, SWT.RIGHT_TO_LEFT);
		RowLayout rowLayout = new RowLayout(SWT.HORIZONTAL);
		rowLayout.wrap = true;
		toolBar.setLayout(rowLayout);
		toolBar.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));
		toolBarManager = new ToolBarManager(toolBar);
	}

	/**
	 * Add all the Tool bar items
	 */
	private void addActionsToToolBar() {
		for (IContributionItem action : actionsList) {
			toolBarManager.add(action);
		}
		// Forces the manager to create widgets for the items added above; until then the toolbar
		// is empty.
		toolBarManager.update(true);
	}

	public final ArrayList<IContributionItem> getActionsList() {
		return actionsList;
	}

	public final void setActionsList(
			ArrayList<IContributionItem> actionsList) {
		this.actionsList = actionsList;
	}

	public final ToolBarManager getToolBarManager() {
		return toolBarManager;
	}

	public final void setToolBarManager(ToolBarManager toolBarManager) {
		this.toolBarManager = toolBarManager;
	}

	public final void setTableViewer(TableViewer tableViewer) {
		this.tableViewer = tableViewer;
	}

	public Table getTable() {
		return tableViewer.getTable();
	}

	public final TableViewer getTableViewer() {
		return tableViewer;
	}

	public final ToolBar getToolBar() {
		return toolBar;
	}

	public final void setToolBar(ToolBar toolBar) {
		this.toolBar = toolBar;
	}

	public final ArrayList<SubscriberData> getSelectedSubscribers() {
		return selectedSubscribers;
	}

	public final void setSelectedSubscribers(
			ArrayList<SubscriberData> selectedSubscribers) {
		this.selectedSubscribers = selectedSubscribers;
	}

	public final Label getTableHeaderLabel() {
		return tableHeaderLabel;
	}

	public final void setTableHeaderLabel(Label tableHeaderLabel) {
		this.tableHeaderLabel = tableHeaderLabel;
	}

	public final Composite getTablePanel() {
		return tablePanel;
	}

	public final void setTablePanel(Composite mainTablePanel) {
		this.tablePanel = mainTablePanel;
	}

	public final Label getTableHeaderImage() {
		return tableHeaderImage;
	}

	public final void setTableHeaderImage(Label tableHeaderImage) {
		this.tableHeaderImage = tableHeaderImage;
	}

	public final boolean isEnhancedDataMode() {
		return enhancedDataMode;
	}

	public final void setEnhancedDataMode(boolean enhancedDataMode) {
		this.enhancedDataMode = enhancedDataMode;
	}
}
