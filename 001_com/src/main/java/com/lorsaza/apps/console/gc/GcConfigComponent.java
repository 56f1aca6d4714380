/*
 * Shows an SWT panel where the user edits rate limits in Kbps for one or more GlobalController
 * objects, either as one value per controller or as one value per policy time frame. Two radio
 * buttons switch a StackLayout between two tables that each hold one row per controller. Clicking
 * a cell opens a CCombo editor that writes its text back into the cell and reports problems to the
 * owning wizard page through validateInput. setValues copies the visible table into the
 * controllers and marks the policy dirty when any controller changed, while setValuesOnDummyGcs
 * builds new controllers from the same cells and leaves the originals alone.
 */
package com.lorsaza.apps.console.gc;

import com.lorsaza.apps.engage.common.GlobalController;
import com.lorsaza.apps.engage.common.TimeBasedValue;
import com.lorsaza.apps.engage.policy.Policy;

import java.util.ArrayList;

import org.apache.log4j.Category;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.custom.TableEditor;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

public class GcConfigComponent extends Composite {
    
    private static final Category logcat = Category.getInstance(GcConfigComponent.class);

    /**
     * Shown for a bandwidth of -1 and accepted as input in any capitalisation; the table-reading
     * methods turn it back into -1.
     */
    private static final String UNLIMITED_STR = "Unlimited";

    /**
     * Component type codes choose the first-column header, the row labels and whether scratch
     * controllers are flagged as aggregated.
     */
    protected static final int NO_TYPE = 0;
    protected static final int TEMPLATE_VLINK_TYPE = 1;
    protected static final int DEFAULT_VLINK_TYPE = 2;
    protected static final int AGGREGATE_TYPE = 3;

    private Policy policy;
    private GcConfigWizardPage parentWizardPage;
    /**
     * Controllers being edited, in row order: row i of either table belongs to element i, and
     * setValues and setValuesOnDummyGcs rely on that match.
     */
    private ArrayList<GlobalController> gcArray;
    private int componentType;

    private Button defaultValueButton;
    private Button timeframeValueButton;
    private StackLayout stackLayout;
    private Composite stackPanel;
    private TableViewer rateLimitTableViewer;
    private TableViewer rateLimitTimeFrameTableViewer;

    /**
     * Wraps the single controller in a one-element array so both constructors share the same
     * setup.
     */
    public GcConfigComponent(Composite parent, int style, Policy policy, GlobalController gc, 
                             GcConfigWizardPage wizardPage, int aComponentType) {
	this(parent, style, policy, new Object[] {gc}, wizardPage, aComponentType);
    }

    /**
     * Each element of gcs must be a GlobalController, or the cast below throws ClassCastException.
     * init runs last because it reads policy, gcArray and componentType.
     */
    public GcConfigComponent(Composite parent, int style, Policy policy, Object[] gcs, 
                             GcConfigWizardPage wizardPage,
                             int aComponentType) {
	super(parent, style);

	this.policy = policy;
	this.gcArray = new ArrayList<GlobalController>();
	for (int i = 0; i < gcs.length; i++) {
	    gcArray.add((GlobalController)gcs[i]);
	}
        this.parentWizardPage = wizardPage;
        this.componentType = aComponentType;
        init();
    }

    public Control getControlToFocus() {
	return this;
    }

    /**
     * Scratch controller with empty name strings, flagged as aggregated for every type except
     * NO_TYPE. Input checks and setValuesOnDummyGcs use it so that the edited controllers are not
     * touched.
     */
    private GlobalController createDummyGc() {
        GlobalController gc = new GlobalController("","");
        if (componentType != NO_TYPE) {
            gc.setAggregatedGc(true);
	}
        return gc;
    }

    /**
     * The combo's only drop-down choice is "Unlimited"; numbers must be typed.
     */
    public static CCombo createCombo(Composite parent, int style) {
        CCombo ccombo = new CCombo(parent, style);
        ccombo.add(UNLIMITED_STR);
        return ccombo;
    }

    /**
     * Returns a MouseDown handler that finds the clicked cell by testing each cell's bounds
     * against the click point. A hit in column 0 is ignored unless editLeftColumn is true, and
     * both tables pass false, so the label column stays read-only. While scanning, the first cell
     * of each row that lies inside the client area also gets a combo through createCellListener.
     */
    private Listener createMouseListener(final Table table, 
                                         final TableEditor editor, 
                                         final boolean editLeftColumn) {
	return new Listener() {
		public void handleEvent(Event event) {
		    Rectangle clientArea = table.getClientArea();
		    Point pt = new Point(event.x, event.y);
		    // Starts at the first visible row, so rows scrolled above the view are never tested.
		    int row = table.getTopIndex();
		    while (row < table.getItemCount()) {
			boolean visible = false;
			final TableItem item = table.getItem(row);
			for (int column = 0; column < table.getColumnCount(); column++) {
			    Rectangle rect = item.getBounds(column);
			    if (rect.contains(pt)) {
				if (column == 0 && !editLeftColumn) {
				    return;
				}
				createCellEditor(table, editor, item, row, column);
				return;
			    }
			    if (!visible && rect.intersects(clientArea)) {
				createCellListener(table, item, row, column);
				visible = true;
			    }
			}
			// A row with no cell inside the client area lies below the view, so the rows after it
			// cannot have been clicked and the scan stops.
			if (!visible) return;
			row++;
		    }
		}

		// Opens a combo over the clicked cell, loads it with the cell's text and selects all of it
		// so that typing replaces the old value.
		private void createCellEditor(final Table table, final TableEditor editor, 
                                              final TableItem item, final int row, 
                                              final int column) {
		    final CCombo text = createCombo(table, SWT.NONE);
		    Listener textListener = createCellFocusListener(item, row, column, text);
		    text.addListener(SWT.FocusOut, textListener);
		    text.addListener(SWT.Traverse, textListener);
		    text.setFocus();
		    text.setText(item.getText(column));
		    text.setSelection(new Point(0, text.getText().length()));
		    // The TableEditor places the combo over the cell; because grabHorizontal is set, the
		    // combo fills the cell width.
		    editor.setEditor(text, item, column);
                    validateInput();
                }

		private void createCellListener(final Table table, final TableItem item, 
                                                final int row, final int column) {
		    final CCombo text = createCombo(table, SWT.NONE);
		    Listener textListener = createCellFocusListener(item, row, column, text);
		    text.addListener(SWT.Traverse, textListener);
		    text.setFocus();
                    validateInput();
		}
                
                // Adds a KeyUp listener that copies the combo text into the cell on every
                // keystroke and returns the listener for focus and traversal. Focus loss commits
                // the text and disposes the combo, Return commits, and Escape only disposes it.
                // Because KeyUp has already copied each keystroke, text typed before Escape stays
                // in the cell.
                private Listener createCellFocusListener(final TableItem item, 
                                                         final int row, final int column, 
                                                         final CCombo text) {
                    text.addListener(SWT.KeyUp, new Listener() {
                            public void handleEvent(Event event) {
                                setText(row, item, column, text.getText());
			    }
			});
		    Listener textListener = new Listener() {
			    public void handleEvent(Event e) {
				switch (e.type) {
				  case SWT.FocusOut:
				    setText(row, item, column, text.getText());
				    text.dispose();
				    break;
				  case SWT.Traverse:
				    switch (e.detail) {
				      case SWT.TRAVERSE_RETURN:
					setText(row, item, column, text.getText());
					break;
				      case SWT.TRAVERSE_ESCAPE:
					text.dispose();
					// Setting doit to false stops SWT from carrying out the Escape traversal after
					// the combo is gone.
					e.doit = false;
				    }
				    break;
				}
			    }
			};
                    return textListener;
                }

		void setText(int row, TableItem item, int column, String text) {
		    // A match for "Unlimited" is stored in its canonical form, so typing "unlimited"
		    // leaves "Unlimited" in the cell.
		    String msg = UNLIMITED_STR;
		    if (!text.equalsIgnoreCase(UNLIMITED_STR)) {
			// Any text other than "Unlimited" (ignoring case) is parsed. Non-numeric text leaves
			// the cell unchanged, and validateInput shows the error. The text is normalised
			// through long, so "007" is stored as "7".
			try {
			    long l = Long.parseLong(text);
			    msg = Long.toString(l);
			} catch (NumberFormatException e) {
			    msg = item.getText(column);
			}
		    }
		    item.setText(column, msg);
                    // Passes the raw typed text rather than the stored value, so the error message
                    // quotes exactly what the user entered.
                    validateInput(text);
		}
	    };
    }

    /**
     * Selecting the button raises the stackPanel child at tabIndexToSelect. Child 0 is the
     * single-rate group and child 1 the time-frame group, because init creates them in that order.
     */
    private Button createRadioButton(String buttonText, final int tabIndexToSelect) {
        Button button = new Button(this, SWT.RADIO);
        button.setText(buttonText);
        button.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        button.addSelectionListener(new SelectionAdapter() {
                public void widgetSelected(SelectionEvent e) {
                    stackLayout.topControl = stackPanel.getChildren()[tabIndexToSelect];
                    stackPanel.layout();
		}
	    });
        return button;
    }

    /**
     * Builds the single-rate table with a label column and a "Rate Limit" column filled from each
     * controller's getBw. The viewer is kept in a field because setValues, setValuesOnDummyGcs and
     * validateInput read this table later.
     */
    private Table createRateLimitTableViewer(Composite parent, int height) {
	rateLimitTableViewer = new TableViewer(new Table(parent, 
                                                         SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL));
	Table table = rateLimitTableViewer.getTable();
        // A width of -1 (SWT.DEFAULT) leaves the width to the layout, while the height comes from
        // the caller.
        GridData gd = new GridData(-1, height);
	gd.grabExcessHorizontalSpace = true;
	gd.horizontalAlignment = GridData.FILL;
	gd.verticalAlignment = SWT.CENTER;
	table.setLayoutData(gd);
	table.setLinesVisible(true);
	table.setHeaderVisible(true);

	TableColumn col1 = new TableColumn(table, SWT.LEFT);
        col1.setText(getFirstColumnName());

	TableColumn col2 = new TableColumn(table, SWT.LEFT);
	col2.setText("Rate Limit");

        int size = gcArray.size();
	for (int gcIdx = 0; gcIdx < size; gcIdx++) {
	    TableItem tableItem = new TableItem(table, SWT.NONE);
	    tableItem.setText(0, getFirstColumnValue(gcIdx, size));
            String gcRateLimit = gcValueAsString(gcArray.get(gcIdx));
	    tableItem.setText(1, gcRateLimit);
	}
	// Columns are packed after the rows are added so that their widths fit the texts.
	col1.pack();
	col2.pack();
	table.pack();

	// Right-aligned and stretched, the editor covers the whole cell it is placed on.
	final TableEditor editor = new TableEditor(table);
	editor.horizontalAlignment = SWT.RIGHT;
	editor.grabHorizontal = true;

	table.addListener(SWT.MouseDown, createMouseListener(table, editor, false));
	return table;

    }

    /**
     * Builds the per-time-frame table, where column tfIdx shows time frame tfIdx-1 of each
     * controller's time-based bandwidth. Headers come from policy.getTimeFrameNames(), so that
     * array needs at least Policy.MAX_TIMEFRAMES entries.
     */
    private Table createRateLimitTimeFrameTableViewer(Composite parent, int height) {
	rateLimitTimeFrameTableViewer = new TableViewer(new Table(parent, 
                                                                  SWT.BORDER 
                                                                  | SWT.H_SCROLL
                                                                  | SWT.V_SCROLL));
	Table table = rateLimitTimeFrameTableViewer.getTable();
        GridData gd = new GridData(-1, height);
	gd.grabExcessHorizontalSpace = true;
	gd.horizontalAlignment = GridData.FILL;
	gd.verticalAlignment = SWT.CENTER;
	table.setLayoutData(gd);
	table.setLinesVisible(true);
	table.setHeaderVisible(true);

        // One column more than there are time frames, because column 0 holds the row label. With
        // three time frames there are four columns, and column 2 shows index 1.
        TableColumn[] timeFrameColumns = new TableColumn[Policy.MAX_TIMEFRAMES + 1];
	timeFrameColumns[0] = new TableColumn(table, SWT.LEFT);
	timeFrameColumns[0].setText(getFirstColumnName());

	for (int tfIdx = 1; tfIdx <= Policy.MAX_TIMEFRAMES; tfIdx++) {
            timeFrameColumns[tfIdx] = new TableColumn(table, SWT.LEFT);
            timeFrameColumns[tfIdx].setText("Time Frame " 
                                            + policy.getTimeFrameNames()[tfIdx-1]);
	}

        int size = gcArray.size();
	for (int gcIdx = 0; gcIdx < size; gcIdx++) {
	    TableItem tableItem = new TableItem(table, SWT.NONE);
	    tableItem.setText(0, getFirstColumnValue(gcIdx, size));
            TimeBasedValue timeBasedBWPercentage = gcArray.get(gcIdx).getTimeBasedBW();
	    for (int tfIdx = 1; tfIdx <= Policy.MAX_TIMEFRAMES; tfIdx++) {
		long value = timeBasedBWPercentage.getLongValue(tfIdx-1);
		String valueStr = (value == -1 ? UNLIMITED_STR:Long.toString(value));
		tableItem.setText(tfIdx, valueStr);
	    }
	}
	for (int tfIdx = 0; tfIdx <= Policy.MAX_TIMEFRAMES; tfIdx++) {
            timeFrameColumns[tfIdx].pack();
	}
	table.pack();

	final TableEditor editor = new TableEditor(table);
	editor.horizontalAlignment = SWT.RIGHT;
	editor.grabHorizontal = true;

	table.addListener(SWT.MouseDown, createMouseListener(table, editor, false));
	return table;
    }

    private String getFirstColumnName() {
        if (componentType == DEFAULT_VLINK_TYPE || componentType == TEMPLATE_VLINK_TYPE) {
            return "Virtual Link";
	}
        return "Global Controller";
    }

    /**
     * Typed components get a fixed label on every row. NO_TYPE, or any other value, gives "For all
     * Links" for a single row and otherwise a 1-based link number, so row index 2 of 3 reads "For
     * Link 3".
     */
    private String getFirstColumnValue(int lineIndx, int totalNumberOfLines) {
        if (componentType == TEMPLATE_VLINK_TYPE) {
            return "Template";
	} else if (componentType == DEFAULT_VLINK_TYPE) {
            return "Default";
	} else if (componentType == AGGREGATE_TYPE) {
            return "Aggregate";
	} else {
            if (totalNumberOfLines == 1) {
                return "For all Links";
	    } 
            return "For Link " + String.valueOf(lineIndx + 1);
	}
    }

    /**
     * A bandwidth of -1 is shown as "Unlimited"; any other value is shown as its decimal digits.
     */
    private String gcValueAsString(GlobalController gc) {
        long bw = gc.getBw();
        return (bw == -1 ? UNLIMITED_STR : Long.toString(bw));
    }

    private void init() {
        setLayout(new GridLayout());

        Label label;
        GridData gd;
        // Both groups use the taller height when there is more than one row and the shorter one
        // for a single row.
        int height = ((gcArray.size() > 1) ? 130 : 34);
        
        label = new Label(this, SWT.NONE);
        gd = new GridData();
        gd.grabExcessHorizontalSpace = true;
        gd.horizontalAlignment = GridData.FILL;
        gd.verticalAlignment = SWT.CENTER;
        label.setLayoutData(gd);
        label.setText("The global controller can enforce a different rate limit per time frame.");

        // The indexes 0 and 1 must match the creation order of the two groups below in stackPanel.
        defaultValueButton = createRadioButton("The &same rate limit for all time frames", 0);
        timeframeValueButton = createRadioButton("A &different rate limit per time frame", 1);

        stackLayout = new StackLayout();
        stackPanel = new Composite(this, SWT.NONE);
        stackPanel.setLayoutData(new GridData(GridData.FILL_BOTH));
        stackPanel.setLayout(stackLayout);

        Group singleRateLimitGroup = new Group(stackPanel, SWT.SHADOW_ETCHED_IN);
        singleRateLimitGroup.setText("Single Rate Limit (Kbps)");
        GridData singleRateLimitGroupGd = new GridData(GridData.FILL_HORIZONTAL);
        singleRateLimitGroupGd.heightHint = height;
        singleRateLimitGroup.setLayoutData(singleRateLimitGroupGd);
        singleRateLimitGroup.setLayout(new GridLayout());
        
        createRateLimitTableViewer(singleRateLimitGroup, height);

        Group timeFrameRateLimitGroup = new Group(stackPanel, SWT.SHADOW_ETCHED_IN);
        timeFrameRateLimitGroup.setText("Rate Limit per Time Frame (Kbps)");
        GridData timeFrameRateLimitGroupGd = new GridData(GridData.FILL_HORIZONTAL);
        timeFrameRateLimitGroupGd.heightHint = height;
        timeFrameRateLimitGroup.setLayoutData(timeFrameRateLimitGroupGd);
        timeFrameRateLimitGroup.setLayout(new GridLayout());
        
        createRateLimitTimeFrameTableViewer(timeFrameRateLimitGroup, height);

        // Single-rate mode starts selected only when every controller is uniform across time
        // frames; with an empty list the flag stays true.
        int size = gcArray.size();
        boolean sameRateLimitAllTimeFrames = true;
	for (int gcIdx = 0; gcIdx < size; gcIdx++) {
	    GlobalController gc = gcArray.get(gcIdx);
            sameRateLimitAllTimeFrames = (sameRateLimitAllTimeFrames 
                                          && gc.isGcUniformAcrossTimeframes());
	}
        if (sameRateLimitAllTimeFrames) {
            defaultValueButton.setSelection(true);
            stackLayout.topControl = stackPanel.getChildren()[0];
            stackPanel.layout();
        } else {
            timeframeValueButton.setSelection(true);
            stackLayout.topControl = stackPanel.getChildren()[1];
            stackPanel.layout();
        }

        pack();
    }

    private boolean isDefaultValue() {
        return defaultValueButton.getSelection();
    }

    /**
     * Returns true only for "Unlimited" or a number that setBW accepts on a scratch controller.
     * Any exception from setBW other than a parse failure becomes the page error, so range rules
     * live in GlobalController. Empty text clears the error but still returns false. After a
     * success the name and aggregated-bandwidth checks run again, and they may set their own
     * error.
     */
    final boolean validateInput(String text) {
        text = text.trim();
        if (!text.equalsIgnoreCase(UNLIMITED_STR)) {
            try {
                GlobalController dummy = createDummyGc();
                dummy.setBW(Long.parseLong(text));
                parentWizardPage.setError(null);
                parentWizardPage.validateName();
		parentWizardPage.validateAggregatedGcBw();
                return true;
            } catch (NumberFormatException e) {
                if (text.length() == 0) {
                    parentWizardPage.setError(null);
                } else {
                    parentWizardPage.setError("Invalid input: \"" + text +
                                              "\" is not a valid number. " +
                                              "You can type \"unlimited\" or a valid number.");
                }
            } catch (Exception e) {
                parentWizardPage.setError(e.getMessage());
            }
        }
        else {
            parentWizardPage.setError(null);
            parentWizardPage.validateName();
            parentWizardPage.validateAggregatedGcBw();
            return true;
        }
        return false;
    }

    /**
     * Writes the visible table into the edited controllers. Each controller is cloned first and
     * compared afterwards with isGcEqual, so the policy becomes dirty only when a value really
     * changed. Long.parseLong throws NumberFormatException on any single-rate cell that is neither
     * "Unlimited" nor a number.
     */
    protected void setValues() {
        if (isDefaultValue()) {
            Table table = rateLimitTableViewer.getTable();
            for (int idx = 0; idx < gcArray.size(); idx++) {
                GlobalController gc = gcArray.get(idx);
                GlobalController equalsGC = (GlobalController) gc.clone();
                String txt = table.getItem(idx).getText(1).trim();
                if (txt.equalsIgnoreCase(UNLIMITED_STR)) {
                    gc.setBW(-1L);
                } else if (componentType != NO_TYPE) {
                    gc.setBW(Long.parseLong(txt));
                } else {
                    gc.setBW(Long.parseLong(txt));
                }
                if (! equalsGC.isGcEqual(gc)) {
                    policy.setDirty(true);
                }
            }
        } else {
            Table table = rateLimitTimeFrameTableViewer.getTable();
            for (int idx = 0; idx < gcArray.size(); idx++) {
                GlobalController gc = gcArray.get(idx);
                GlobalController equalsGC = (GlobalController) gc.clone();
                // Joins the row's cells into comma-separated text, with "Unlimited" turned into
                // -1. For example, cells "100", "Unlimited", "50" give "100,-1,50", which
                // TimeBasedValue then parses.
                String timeBasedCsv = "";
                for (int tfIdx = 1; tfIdx <= Policy.MAX_TIMEFRAMES; tfIdx++) {
                    if (tfIdx > 1) {
                        timeBasedCsv += ",";
		    }
                    String text = table.getItem(idx).getText(tfIdx).trim();
                    if (text.equalsIgnoreCase(UNLIMITED_STR)) {
                        text = "-1";
		    }
                    timeBasedCsv += text;
                }
                TimeBasedValue value = new TimeBasedValue(timeBasedCsv);
                gc.setTimeBasedBw(value);
                if (! equalsGC.isGcEqual(gc)) {
                    policy.setDirty(true);
                }
            }
        }
    }

    /**
     * Reads the same cells as setValues but puts the values into new scratch controllers, one per
     * row in row order. The edited controllers and the policy's dirty flag are left unchanged.
     */
    protected ArrayList setValuesOnDummyGcs() {
        ArrayList resultArray = new ArrayList();
        if (isDefaultValue()) {
            Table table = rateLimitTableViewer.getTable();
            for (int idx = 0; idx < gcArray.size(); idx++) {
                GlobalController gc = createDummyGc();
                resultArray.add(gc);
                String str = table.getItem(idx).getText(1).trim();
                if (str.equalsIgnoreCase(UNLIMITED_STR)) {
                    gc.setBW(-1L);
                } else {
                    // Non-numeric text here throws NumberFormatException out of this method.
                    gc.setBW(Long.parseLong(str));
                }
            }
        } else {
            Table table = rateLimitTimeFrameTableViewer.getTable();
            for (int idx = 0; idx < gcArray.size(); idx++) {
                GlobalController gc = createDummyGc();
                resultArray.add(gc);
                String timeBasedCsv = "";
                for (int tfIdx = 1; tfIdx <= Policy.MAX_TIMEFRAMES; tfIdx++) {
                    if (tfIdx > 1) {
                        timeBasedCsv += ",";
		    }
                    String text = table.getItem(idx).getText(tfIdx).trim();
                    if (text.equalsIgnoreCase(UNLIMITED_STR)) {
                        text = "-1";
		    }
                    timeBasedCsv += text;
                }
                TimeBasedValue value = new TimeBasedValue(timeBasedCsv);
                gc.setTimeBasedBw(value);
            }
        }
        return resultArray;
    }

    /**
     * Checks the wizard page's name first and stops on failure. After that only one cell is
     * checked, column 1 of row 0 in whichever table is visible; with an empty controller list that
     * check is skipped and the method returns true.
     */
    protected boolean validateInput() {
        if (! parentWizardPage.validateName()) {
            return false;
        }
        // Only the first cell of the visible table is checked
        if (isDefaultValue()) {
            Table table = rateLimitTableViewer.getTable();
            int i = 0;
            if (i < gcArray.size()) {
                String str = table.getItem(i).getText(1).trim();
                if (! validateInput(str)) {
                    return false;
		}
            }
        } else {
            Table table = rateLimitTimeFrameTableViewer.getTable();
            int idx = 0;
            if (idx < gcArray.size()) {
                String str = "";
                int tfIdx = 1;
                if (tfIdx <= Policy.MAX_TIMEFRAMES) {
                    str = table.getItem(idx).getText(tfIdx).trim();
                    if (! validateInput(str)) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

   
}
