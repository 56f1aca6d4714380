package com.cisco.scasbb.client.ui.engage;

import com.lorsaza.apps.console.sm.SubscriberData;

import java.util.ArrayList;
import java.util.Iterator;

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

/*
 * This class encapsulates the display and functionality of SubscribersTable View
 * This is basically a custom SWT component and provides methods for getting
 * reference to the table.
 */
public class AnonymousSubscribersTable extends Composite
{
    /**
     * This Color is never disposed, so it stays allocated for the whole run.
     */
    public static final Color MAIN_TABLE_COLOR = new Color(null, 156, 185, 253);
    public static final String TABLE_HEADER_LABEL_TXT = Messages.getString("SubscribersTable.SUBSCRIBERS"); //$NON-NLS-1$
    private static final int COLUMN_WIDGET_WEIGHT = 50;
    private static final int ENHANCED_MODE_COLUMN_WIDTH = 150; 
    
    //Various UI components that are part of subscriberTableview panel
    private ArrayList<IContributionItem> actionsList;
    private TableViewer tableViewer;
    private ToolBarManager toolBarManager;
    private Label tableHeaderLabel;
    private ToolBar toolBar;
    /* array list to hold selected active subscriber */
    protected ArrayList<SubscriberData> selectedSubscribers;
    private Composite tablePanel;
    private Label tableHeaderImage;
	private boolean enhancedDataMode; // subscriber's enhance data flag
    
	
	private String[] columnNames;
	
	
	//hold the reference to the columns which are begin used for displaying enhanced mode data
	private ArrayList<TableViewerColumn> enhancedModeColumns = new ArrayList<TableViewerColumn>(); 
	
    public AnonymousSubscribersTable(Composite parent, int style, String[] tableColumns, ArrayList<IContributionItem> actionList) {
        super(parent, style);
        this.actionsList = actionList;
        // Starting column visibility comes from the "EnhancedSubscriberDataMode" preference.
        enhancedDataMode = EngagePlugin.getDefault().getPreferenceStore().getBoolean("EnhancedSubscriberDataMode");
        columnNames =  tableColumns;
      
        //Initialize the parent container for whole view - from where other components will derive the location
        //for their display
        GridLayout layout = new GridLayout(1, false);
        layout.marginHeight = 0;
        layout.marginWidth = 0;
        layout.verticalSpacing = 0;
        this.setLayout(layout);
        GridData layoutData = new GridData(SWT.FILL, SWT.FILL, true, true);
        this.setLayoutData(layoutData);

        //Create panel and various UI components
        createTableHeaderPanel();
        createToolBar();
        // Creation order sets the grid row order: the header first, then the toolbar, then the
        // table.
        createTableViewer(tableColumns);
        
        //add actions associated with each toolBar button
        addActionsToToolBar();
    }
    

    /**
     * create the panel holding the table viewer and its columns
     */
    private void createTableViewer(String[] tableColumnNames) {
    	tablePanel = new Composite(this, SWT.NONE | SWT.BORDER);
        GridData gridData = new GridData();
        gridData.verticalAlignment = GridData.FILL;
        gridData.grabExcessHorizontalSpace = true;
        gridData.grabExcessVerticalSpace = true;
        gridData.horizontalAlignment = GridData.FILL;
        tablePanel.setLayoutData(gridData);

        TableColumnLayout tableColumnLayout =  new TableColumnLayout();
        tablePanel.setLayout(tableColumnLayout);
        
        tableViewer = new TableViewer(tablePanel, SWT.READ_ONLY | SWT.FULL_SELECTION | SWT.H_SCROLL | SWT.V_SCROLL);
        
        createTableColums(tableColumnLayout,  tableColumnNames);
    }
    
    
    /**
     * Adds one weighted, movable column for each name; enhanced and index columns are hidden by
     * setting width 0.
     */
    public void createTableColums(TableColumnLayout tableColumnLayout, String[] tableColumnNames){
    	
    	TableViewerColumn tableColumn = null;
		
    	for(String colName: tableColumnNames){
				
				tableColumn = new TableViewerColumn(tableViewer,SWT.NONE);
				tableColumn.getColumn().setText(colName);
				tableColumn.getColumn().setResizable(true);
				tableColumn.getColumn().setMoveable(true);
				// Every column gets the same weight of 50, so the columns share the width equally.
				tableColumnLayout.setColumnData(tableColumn.getColumn(), new ColumnWeightData(COLUMN_WIDGET_WEIGHT, true));
				
				// The vlink columns are tracked only when the first column is not "Subscriber
				// Name".
				if(!tableColumnNames[0].trim().equalsIgnoreCase("Subscriber Name")) {//for the given mode
					
					if(SubscriberManagerView.COLUMN_NAME_UP_VLINK_ID.equals(colName)
							||
							SubscriberManagerView.COLUMN_NAME_DOWN_VLINK_ID.equals(colName)
							) {
						
						// Recorded here so updateTable can show or hide these columns later.
						enhancedModeColumns.add(tableColumn);
						if(!this.isEnhancedDataMode()){//means enhanced data mode not enable, so we need to make the column not visible
							// Cannot be resized while hidden, so the user cannot drag the column
							// open.
							tableColumn.getColumn().setResizable(false);
							tableColumn.getColumn().setWidth(0);
							tableColumnLayout.setColumnData(tableColumn.getColumn(), new ColumnPixelData(0, false));
						}
					}
				}
				
				// The index column is always hidden, yet can still be resized.
				if(colName.equalsIgnoreCase("IdxId")){
					tableColumn.getColumn().setWidth(0);
					tableColumnLayout.setColumnData(tableColumn.getColumn(), new ColumnPixelData(0, true));
				}
		}
	    
		tableViewer.getTable().setHeaderVisible(true);
		tableViewer.getTable().setLinesVisible(true);
		
    }
    
    
    /**
     * method will be called when enhanced data mode has to be reflected in ui
     */
    public void updateTable(boolean switchToEnhancedDataMode) {
		// Returns early when the mode is unchanged so the user's column widths are left alone.
		if(this.enhancedDataMode == switchToEnhancedDataMode){
			return; //when already in the same mode
		}
		 //set the current flag
		this.setEnhancedDataMode(switchToEnhancedDataMode);
		
		for(TableViewerColumn column : enhancedModeColumns)	{
			// show the column in enhanced mode, hide it (width 0) otherwise
			((TableColumnLayout) tablePanel.getLayout()).setColumnData(column.getColumn(),
					switchToEnhancedDataMode ? new ColumnWeightData(COLUMN_WIDGET_WEIGHT, true) : new ColumnPixelData(0, false));
			column.getColumn().setWidth(switchToEnhancedDataMode ? ENHANCED_MODE_COLUMN_WIDTH : 0);
			column.getColumn().setResizable(switchToEnhancedDataMode);
		} // end of for
		
	}

    


    /**
     * create the various component of upper panel
     * viz. label and image which are part of upper panel 
     * of this view
     */
    private void createTableHeaderPanel() {
        //Initialize upper panel of container
        Composite tableHeaderPanel = new Composite(this, SWT.NONE);
        // Two columns of equal width: the label on the left and the image on the right.
        GridLayout layout = new GridLayout(2, true);
        layout.marginBottom = 1;
        layout.marginHeight = 0;
        layout.marginWidth = 1;
        tableHeaderPanel.setLayout(layout);
        GridData layoutData = new GridData(SWT.FILL, SWT.NONE, true, false);
        tableHeaderPanel.setLayoutData(layoutData);
        tableHeaderPanel.setBackground(MAIN_TABLE_COLOR);
        
        //create and set label on upper panel
        tableHeaderLabel = new Label(tableHeaderPanel, SWT.NONE);
        tableHeaderLabel.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false));
        tableHeaderLabel.setText(TABLE_HEADER_LABEL_TXT);
        tableHeaderLabel.setBackground(MAIN_TABLE_COLOR);
        
        //create and set image on upper panel
        tableHeaderImage = new Label(tableHeaderPanel, SWT.CENTER);
        tableHeaderImage.setLayoutData(new GridData(SWT.END, SWT.BEGINNING, true, false));
        tableHeaderImage.setImage(SubscriberManagerView.createEngageImage("subscriber.gif"));
        tableHeaderImage.setBackground(MAIN_TABLE_COLOR);
    }

    /**
     * This is responsible for displaying and managing toolBar component
     * of this view
     */
    private void createToolBar() {
        Composite toolBarPanel = new Composite(this, SWT.NONE);
        toolBarPanel.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));
        GridLayout gridLayout = new GridLayout(1, false);
        gridLayout.marginHeight = 5;
        toolBarPanel.setLayout(gridLayout);
        
        // A raw style constant, kept as it is.
        toolBar = new ToolBar(toolBarPanel, 67108864);
        RowLayout rowLayout = new RowLayout(SWT.HORIZONTAL);
        // The row layout wraps, so toolbar buttons move onto new lines when the view is narrow.
        rowLayout.wrap = true;
        toolBar.setLayout(rowLayout);
        toolBar.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));
        
        toolBarManager = new ToolBarManager(toolBar);
    }
    
    private void addActionsToToolBar() {
        // Buttons appear in the order of actionsList; a null list throws here during construction.
        for (Iterator<IContributionItem> iter = actionsList.iterator(); iter.hasNext();) {
            toolBarManager.add(iter.next());         
        }
        // A forced update is needed, because items added to the manager are not drawn until then.
        toolBarManager.update(true);
    }
    
    //This bunch of getters and setters are provided to facilitate
    //addition and management of additional components associated with this
    //view.
    
    
    public final ArrayList<IContributionItem> getActionsList() {
        return actionsList;
    }

    /**
     * Only replaces the field; buttons already on the toolbar are not changed.
     */
    public final void setActionsList(ArrayList<IContributionItem> actionList) {
        this.actionsList = actionList;
    }

    public final ToolBarManager getToolBarManager() {
        return toolBarManager;
    }

    public final void setToolBarManager(ToolBarManager toolbarManager) {
        this.toolBarManager = toolbarManager;
    }

    /**
     * Only replaces the field; the old viewer's widgets remain in tablePanel.
     */
    public final void setTableViewer(TableViewer dataTableViewer) {
		tableViewer = dataTableViewer;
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

    public final void setToolBar(ToolBar toolbar) {
        this.toolBar = toolbar;
    }
    public final ArrayList<SubscriberData> getSelectedSubscribers() {
        return selectedSubscribers;
    }

    public final void setSelectedSubscribers(ArrayList<SubscriberData> selectedSubs) {
        this.selectedSubscribers = selectedSubs;
    }

    public final Label getTableHeaderLabel() {
        return tableHeaderLabel;
    }

    public final void setTableHeaderLabel(Label tableHeader) {
        this.tableHeaderLabel = tableHeader;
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

    public final void setTableHeaderImage(Label tableHeaderImg) {
        this.tableHeaderImage = tableHeaderImg;
    }

	/**
	 * @return the enhanced mode flag
	 */
	public final boolean isEnhancedDataMode() {
		return enhancedDataMode;
	}

	/**
	 * @param isEnhancedDataMode the enhanced mode flag to set
	 */
	public final void setEnhancedDataMode(boolean isEnhancedDataMode) {
		this.enhancedDataMode = isEnhancedDataMode;
	}
   
    
}
