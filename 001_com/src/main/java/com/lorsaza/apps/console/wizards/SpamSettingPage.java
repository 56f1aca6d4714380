/*
 * A JFace wizard page that edits anti-spam settings per package, held in an AntiSpamTableModel
 * passed in by the caller and changed in place. A global checkbox turns detection on or off, and
 * it enables or disables the per-package table and the bulk "Select all"/"Deselect all" buttons to
 * match. The table viewer reads rows from the model through SpamContentProvider and draws them
 * through SpamLabelProvider. Edits go through SpamCellModifier, which writes each change into the
 * row's model, revalidates every row to set the page's error message and completion, and refreshes
 * the viewer. The detection column uses a dialog cell editor that opens a modal title-area dialog,
 * and a DetetionUtility carries the threshold values between the modifier, the editor and the
 * dialog.
 */
package com.lorsaza.apps.console.wizards;

import com.cisco.scasbb.client.ui.engage.EngagePlugin;
import com.lorsaza.apps.engage.common.ItemNotFoundException;
import com.lorsaza.apps.engage.policy.Policy;
import com.lorsaza.apps.engage.policy.ProtocolFamiliesManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Category;
import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.CheckboxCellEditor;
import org.eclipse.jface.viewers.ComboBoxCellEditor;
import org.eclipse.jface.viewers.DialogCellEditor;
import org.eclipse.jface.viewers.ICellModifier;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

public class SpamSettingPage extends WizardPage {
	/**
	 * The titles also serve as the viewer's column properties. A title's position in this array is
	 * its column index, and the cell modifier maps a property back to a column with indexOf. The
	 * entries must therefore stay distinct and in line with the *_INDEX constants and the editor
	 * array.
	 */
	private String[] columnNames = { "Package", "Detection threshold", "Send RDR",
			"Block", "Block TCP/25", "TCP blocking duration(Mins)", "Notify subscriber (HTTP)",
			"Mirror SMTP traffic" };
	
	/**
	 * Key of the checked checkbox image in the shared registry. The label provider picks this key
	 * or UNCHECKED_IMAGE for the boolean columns.
	 */
	private static final String CHECKED_IMAGE = "checked";
	public static final String UNCHECKED_IMAGE = "unchecked";
	/**
	 * A static registry, so every page instance shares the same two images. Each key is loaded
	 * from "icons/<key>.gif" through the plugin's image descriptor.
	 */
	private static ImageRegistry imageRegistry = new ImageRegistry();
	static {
		String iconPath = "icons/";
		imageRegistry.put(CHECKED_IMAGE, EngagePlugin.getImageDescriptor(iconPath + CHECKED_IMAGE + ".gif"));
	    imageRegistry.put(UNCHECKED_IMAGE, EngagePlugin.getImageDescriptor(iconPath + UNCHECKED_IMAGE + ".gif"));
	}
		
	/**
	 * Indexes into columnNames and into the table's columns. The "Block TCP/25" and "TCP blocking
	 * duration" columns have no constant and appear as the literals 4 and 5 in every switch below.
	 */
	private static final int PKG_COLUMN_INDEX = 0;
	private static final int DETECTION_SESSION_PER_SECOND_INDEX = 1;
	private static final int RDR_COLUMN_INDEX = 2;
	private static final int BLOCK_COLUMN_INDEX = 3;
	private static final int NOTIFY_COLUMN_INDEX= 6;
	private static final int VAS_COLUMN_INDEX = 7;
	
	private static final String PACKAGE_NAME_AND_TYPE_COLUMN_TITLE = "Package";
	private static final String DETECTION_SESSIONS_PER_SECONDS_TITLE = "Detection threshold";
	private static final String RDR_COLUMN_TITLE = "Send RDR";
	private static final String BLOCK_COLUMN_TITLE = "Block";
	private static final String NOTIFY_SUBSCRIBER_COLUMN_TITLE = "Notify subscriber (HTTP)";
	private static final String FORWARD_TO_VAS_COLUMN_TITLE = "Mirror SMTP traffic";

	/**
	 * Column widths in pixels. Columns 4 and 5 reuse BLOCK_COLUMN_WIDTH.
	 */
	private static final int PKG_COLUMN_WIDTH = 180;
	private static final int DETECTION_COLUMN_WIDTH = 180;
	private static final int RDR_COLUMN_WIDTH = 80;
	private static final int BLOCK_COLUMN_WIDTH = 160;
	private static final int NOTIFY_COLUMN_WIDTH = 140;
	private static final int VAS_COLUMN_WIDTH = 140;
	
	
	/**
	 * Labels for the two bulk-action button pairs. The RDR pair and the block pair use the same
	 * visible texts.
	 */
	private static final String SEND_ALL_RDRS = "Select all";
	private static final int BUTTON_WIDTH = 80;
	private static final String BLOCK_ALL_RDRS = "Select all";
	private static final String DONT_SEND_ALL_RDRS = "Deselect all";
	private static final String DESELECT_BLOCK_ALL = "Deselect all";

	private static Category logcat = Category.getInstance(SpamSettingPage.class);
	
	/**
	 * Used to resolve a row's package index to a package name for display and for the detection
	 * dialog's title.
	 */
	Policy policy;
	private Button enableSpamDetection;
	private Combo spamServiceCombo;

	/**
	 * Shared with the caller. Every edit on this page is written straight into this model and its
	 * per-package entries.
	 */
	private AntiSpamTableModel antiSpamTableModel; 
	private TableViewer spamTableViewer;
	
	/**
	 * The four bulk buttons. setSpamDetection enables or disables them together with the table.
	 */
	private Button selectBlockAll;
	private Button deSelectAllBlock;
	private Button selectSendRDRALL;
	private Button deSelectSendRDRALL;
	
	/**
	 * An instance of this class must be constructed with a Policy Object
	 * @param aPolicy An instance of the Policy Object to which the edited
	 * anti spam configuration is to be added
	 */
	public SpamSettingPage(Policy aPolicy, AntiSpamTableModel anAntiSpamTableModel) {
		// The page name is fixed, so only one page of this kind can be told apart by name within a
		// wizard.
		super("wizardPage");
		setTitle("Spam Detection and Mitigation settings");
		setDescription("Configure detection and mitigation setting for e-mail spam.");
		
		policy = aPolicy;
		antiSpamTableModel = anAntiSpamTableModel;
	}
	
	/**
	 * create the Spam table page
	 */
	public void createControl(Composite parent) {
		// A single-column grid, so the checkbox, the table and the two button rows stack
		// vertically.
		Composite container = new Composite(parent, SWT.NULL);
		GridLayout layout = new GridLayout();
		container.setLayout(layout);
		layout.numColumns = 1;
		layout.verticalSpacing = 9;
		
		// The checkbox is created first, but its listener only calls setSpamDetection after the
		// table viewer and all four buttons exist.
		createEnableDisableSpamButton(container);		
		createTableViewer(container);
		createButtons(container);		
		setControl(container);
		// Must run last, because it dereferences the table viewer and the buttons. It sets their
		// enabled state from the checkbox and writes the checkbox state back into the model.
		setSpamDetection();			
	}
	
	private void createEnableDisableSpamButton(Composite container) {
		enableSpamDetection = new Button(container,SWT.CHECK);
		enableSpamDetection.setText("Enable spam detection and mitigation");
		// The initial state comes from the model, so reopening the page shows the saved setting.
		enableSpamDetection.setSelection(antiSpamTableModel.isSpamDetectionEnabled());
		enableSpamDetection.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e) {
				setSpamDetection();				
			}
		});		
	}
	
	/**
	 * Checks the per-package entries in model order and stops at the first one whose
	 * isValidConfiguration returns false. That entry's message becomes the page error, and the
	 * page is marked incomplete. When all entries pass, or the list is empty, the error is cleared
	 * and the page is complete.
	 */
	private void vaildateTableModel(){
		StringBuffer errMsgBuff = new  StringBuffer();
		// One buffer is passed to every entry. It is only read once an entry fails, right before
		// returning.
		for(AntiSpamPerPackageThresholdModel next : antiSpamTableModel.getPackagePerThresholdArray()){
            if (!next.isValidConfiguration(errMsgBuff)) {
            	setErrorMessage(errMsgBuff.toString());
            	setPageComplete(false);      	
            	return;
            }
        }
		setErrorMessage(null);
    	setPageComplete(true); 
    	return;
	}
	
	/**
	 * Reads the checkbox on each call. It enables or disables the table and the four bulk buttons,
	 * and copies the flag into the model, so turning detection off keeps the per-package values
	 * but blocks editing them.
	 */
	protected void setSpamDetection(){
		spamTableViewer.getTable().setEnabled(isDetectionEnabled());
		antiSpamTableModel.setSpamDetectionEnabled(isDetectionEnabled());
		// enable/disable the send RDR for all button
		selectSendRDRALL.setEnabled(isDetectionEnabled());
		deSelectSendRDRALL.setEnabled(isDetectionEnabled());
		// enable/disable the block for all button
		selectBlockAll.setEnabled(isDetectionEnabled());
		deSelectAllBlock.setEnabled(isDetectionEnabled());
	}
	
	/**
	 * Reads the live widget, so it is only valid after createControl has built the checkbox.
	 */
	public boolean isDetectionEnabled(){
		return enableSpamDetection.getSelection();
	}

	private void createServiceSelectionCombobox(Composite container) {
		Composite paramsContainer = new Composite(container, SWT.NULL);
		GridLayout layout = new GridLayout();
		paramsContainer.setLayout(layout);
		layout.numColumns = 2;
		layout.verticalSpacing = 9;
		
		Label label = new Label(paramsContainer, SWT.NULL);
		label.setText("Service to monitor for spam:");

		spamServiceCombo = new Combo(paramsContainer, SWT.BORDER|SWT.READ_ONLY|SWT.DROP_DOWN);
		GridData gd = new GridData(SWT.NULL);
		gd.verticalAlignment = SWT.CENTER;
		spamServiceCombo.setLayoutData(gd);
		spamServiceCombo.setItems(getServicesNames());
		setServiceInList();
		spamServiceCombo.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e) {
				int selectedIdx = spamServiceCombo.getSelectionIndex();
				String selectedServiceName = spamServiceCombo.getItem(selectedIdx);
				try {
					int serviceIndex = policy.getServiceList().getServiceIndex(selectedServiceName);
					antiSpamTableModel.setAntiSpamServiceIndex(serviceIndex);
				} catch (ItemNotFoundException ex) {
					logcat.error("Service " + selectedServiceName + " not found.", ex);
					throw new RuntimeException(ex);
				}
			}
		});
		label = new Label(container, SWT.NULL);
		label.setText("For best accuarcy, configure the SCE to detect spam on a service that includes " +
				"\"Outbound SMTP\" or \"Outbound Off-Net SMTP\"."); 
	}
	
	private void setServiceInList(){
		spamServiceCombo.select(0);
		int antiSpamServiceIndex = antiSpamTableModel.getAntiSpamServiceIndex();
		
		try {
			String antiSpamServiceName = policy.getServiceList().getAt(antiSpamServiceIndex).getName();
			String[] serviceItems = spamServiceCombo.getItems();
			int length = serviceItems.length;
			for (int i = 0 ; i< length; i++){
				if (serviceItems[i].equals(antiSpamServiceName)){
					spamServiceCombo.select(i);					
					return;
				}
			}
			logcat.warn("Service index " + antiSpamServiceIndex + " not found. Set the first in the  combo list.");			
		} catch (ItemNotFoundException ex) {
			logcat.error("Service index " + antiSpamServiceIndex + " not found", ex);
		}
		
	}

	/**
	 * Return the names of the services that belong to the "SPAM Detected" protocol family
	 * @return A String[] that contains the matching service names
	 */
	private String[] getServicesNames(){
		ProtocolFamiliesManager protocolFamilyManager = policy.getProtocolFamiliesManager();
		return protocolFamilyManager.getServicesNamesByProtocolFamily("SPAM Detected");
	}
	
	/**
	 * Method used to create the informational text at the top of the wizard page
	 * @param container The Composite in which the information is to be placed
	 */
	private void createWindowDescriptionText(Composite container) {
		Label label = new Label(container, SWT.NULL);
		label.setText("Spam is detected when a subscriber exceeds a predefined session rate on a SMTP-based service.");
	}
	
	/**
	 * Create the per package spam table with its columns, cell editors and providers.
	 * @param container The Composite in which the table is to be placed
	 */
	private void createTableViewer(Composite container) {
		// The description label is added to the container before the viewer, so it appears above
		// the table.
		createTableDescriptionLabel(container);
		// Single, full-row selection with the highlight hidden, so clicking a row only starts cell
		// editing and does not leave a visible selection.
		spamTableViewer = new TableViewer(container, SWT.SINGLE|SWT.V_SCROLL|SWT.H_SCROLL| SWT.BORDER|SWT.HIDE_SELECTION|SWT.FULL_SELECTION);
		GridData gridData = new GridData(GridData.FILL_BOTH);
		gridData.grabExcessVerticalSpace=true;
		gridData.horizontalSpan=	8;
		// The columns must exist before the cell editors and providers are set, because the
		// editors are indexed by column.
		createTableColumns(gridData);
		// The editors are created against the table widget, which was built in the previous step.
		createTableCellEditors(container);
		spamTableViewer.setContentProvider(new SpamContentProvider());
		spamTableViewer.setLabelProvider(new SpamLabelProvider());
		// Setting the model as input makes the content provider return its per-package list as the
		// rows.
		spamTableViewer.setInput(antiSpamTableModel);
	}

	private void createTableDescriptionLabel(Composite container) {
		Label label = new Label(container, SWT.NULL);
		label.setText("Configure spam detection threshold and mitigation action per package:");
	}

	private void createTableCellEditors(Composite container) {
		// The properties are set here and again in createTableColumns. The cell modifier receives
		// these strings as the property argument.
		spamTableViewer.setColumnProperties(columnNames);
		// One slot per column. Slot 0 stays null, so the package column has no editor.
		CellEditor[] editors = new CellEditor[columnNames.length];
		editors[DETECTION_SESSION_PER_SECOND_INDEX] = new DetectionDialogCellEditor(spamTableViewer.getTable());
		editors[RDR_COLUMN_INDEX] = new CheckboxCellEditor(spamTableViewer.getTable());
		editors[BLOCK_COLUMN_INDEX] = new CheckboxCellEditor(spamTableViewer.getTable());
		// The hard-block column uses a checkbox editor. When it is checked, the modifier opens a
		// duration prompt.
		editors[4] = new CheckboxCellEditor(spamTableViewer.getTable());
		// A text editor for the duration column. The modifier's case for column 5 stores nothing,
		// so the duration only changes through the prompt opened from column 4.
		editors[5] = new TextCellEditor(spamTableViewer.getTable());
		// A combo cell editor works with item indexes. getValue must return an Integer index into
		// these arrays, and modify receives the chosen index.
		editors[NOTIFY_COLUMN_INDEX] = new ComboBoxCellEditor(spamTableViewer.getTable(), antiSpamTableModel.getNotifications());
		editors[VAS_COLUMN_INDEX] = new ComboBoxCellEditor(spamTableViewer.getTable(),antiSpamTableModel.getVasServerNames());
		spamTableViewer.setCellEditors(editors);
		spamTableViewer.setCellModifier(new SpamCellModifier(this));        
		
	}

	/**
	 * Configures the table widget and adds all eight columns with centered text. Each column's
	 * header comes from columnNames at its own index.
	 */
	private void createTableColumns(GridData gridData) {
		spamTableViewer.getTable().setLayoutData(gridData);
		spamTableViewer.getTable().setHeaderVisible(true);
		spamTableViewer.getTable().setLinesVisible(true);
		
		// Each column is inserted at an explicit index, so the creation order here must match the
		// index constants.
		TableColumn  packageNameAndTypeColumn = new TableColumn(spamTableViewer.getTable(), SWT.CENTER,PKG_COLUMN_INDEX);
		packageNameAndTypeColumn.setText(columnNames[PKG_COLUMN_INDEX]);
		packageNameAndTypeColumn.setWidth(PKG_COLUMN_WIDTH);
		
		TableColumn  detectionColumn = new TableColumn(spamTableViewer.getTable(), SWT.CENTER,DETECTION_SESSION_PER_SECOND_INDEX);
		detectionColumn.setText(columnNames[DETECTION_SESSION_PER_SECOND_INDEX]);
		detectionColumn.setWidth(DETECTION_COLUMN_WIDTH);
		
		TableColumn rdrColumn = new TableColumn(spamTableViewer.getTable(), SWT.CENTER,RDR_COLUMN_INDEX);
		rdrColumn.setText(columnNames[RDR_COLUMN_INDEX]);
		rdrColumn.setWidth(RDR_COLUMN_WIDTH);
		
		TableColumn blockColumn = new TableColumn(spamTableViewer.getTable(), SWT.CENTER,BLOCK_COLUMN_INDEX);
		blockColumn.setText(columnNames[BLOCK_COLUMN_INDEX]);
		blockColumn.setWidth(BLOCK_COLUMN_WIDTH);
		
		// Column 4 has no index constant. Its header is "Block TCP/25".
		TableColumn hwblockColumn = new TableColumn(spamTableViewer.getTable(), SWT.CENTER,4);
		hwblockColumn.setText(columnNames[4]);
		hwblockColumn.setWidth(BLOCK_COLUMN_WIDTH);
		
		TableColumn hwblockThreholdColumn = new TableColumn(spamTableViewer.getTable(), SWT.CENTER,5);
		hwblockThreholdColumn.setText(columnNames[5]);
		hwblockThreholdColumn.setWidth(BLOCK_COLUMN_WIDTH);
		
		TableColumn notifySubscriberColumn = new TableColumn(spamTableViewer.getTable(), SWT.CENTER,NOTIFY_COLUMN_INDEX);
		notifySubscriberColumn.setText(columnNames[NOTIFY_COLUMN_INDEX]);
		notifySubscriberColumn.setWidth(NOTIFY_COLUMN_WIDTH);
		
		TableColumn vasServerColumn = new TableColumn(spamTableViewer.getTable(), SWT.CENTER,VAS_COLUMN_INDEX);
		vasServerColumn.setText(columnNames[VAS_COLUMN_INDEX]);
		vasServerColumn.setWidth(VAS_COLUMN_WIDTH);
		
		// Repeats the property assignment from createTableCellEditors. The cell modifier depends
		// on these strings matching getColumnNames.
		spamTableViewer.setColumnProperties(columnNames);
	}

	private void createButtons(Composite container) {
		createSendRdrButtons(container);
		createBlockButtons(container);
	}
	
	private void createSendRdrButtons(Composite container) {
		// A three-column row holding the label and the two buttons, aligned to the start of the
		// page.
		Composite buttonsContainer = new Composite(container, SWT.NULL);
		GridLayout layout = new GridLayout();
		buttonsContainer.setLayout(layout);
		layout.numColumns = 3;
		buttonsContainer.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING));
		
		Label preButtonlabel = new Label(buttonsContainer, SWT.NULL);
		// The trailing spaces widen this label so the buttons line up roughly with those in the
		// block row below.
		preButtonlabel.setText("Send RDR:                              ");
		
		selectSendRDRALL = new Button(buttonsContainer,SWT.PUSH|SWT.CENTER);
		selectSendRDRALL.setText(SEND_ALL_RDRS);
		// The same GridData instance is also given to the deselect button, so both buttons get the
		// same width hint.
		GridData gridData = new GridData(GridData.HORIZONTAL_ALIGN_END);
		gridData.widthHint=BUTTON_WIDTH;
		selectSendRDRALL.setLayoutData(gridData);
		// Sets "Send RDR" on every per-package entry. It does not revalidate the model, unlike the
		// block buttons.
		selectSendRDRALL.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e) {
				Iterator iter = antiSpamTableModel.getPackagePerThresholdArray().iterator();
				while (iter.hasNext()) {
					AntiSpamPerPackageThresholdModel antiSpamPerPackageThresholdModel = (AntiSpamPerPackageThresholdModel) iter.next();
					antiSpamPerPackageThresholdModel.setSpamSendRdrAction(true);
				}
				// The model was changed directly rather than through the viewer, so a refresh is
				// needed to redraw the checkbox images.
				spamTableViewer.refresh();				
			}
		});

		deSelectSendRDRALL = new Button(buttonsContainer,SWT.PUSH|SWT.CENTER);
		deSelectSendRDRALL.setText(DONT_SEND_ALL_RDRS);
		deSelectSendRDRALL.setLayoutData(gridData);
		deSelectSendRDRALL.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e) {
				// Clears "Send RDR" on every entry. As with select-all, only a refresh follows.
				Iterator iter = antiSpamTableModel.getPackagePerThresholdArray().iterator();
				while (iter.hasNext()) {
					AntiSpamPerPackageThresholdModel antiSpamPerPackageThresholdModel = (AntiSpamPerPackageThresholdModel) iter.next();
					antiSpamPerPackageThresholdModel.setSpamSendRdrAction(false);
				}
				spamTableViewer.refresh();				
			}
		});

	}
		
	private void createBlockButtons(Composite container) {
		// The same three-column row layout as the RDR buttons.
		Composite buttonsContainer = new Composite(container, SWT.NULL);
		GridLayout layout = new GridLayout();
		buttonsContainer.setLayout(layout);
		layout.numColumns = 3;
		buttonsContainer.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING));
		
		Label preButtonlabel = new Label(buttonsContainer, SWT.NULL);
		preButtonlabel.setText("Block selected service traffic: ");
		
		selectBlockAll = new Button(buttonsContainer,SWT.PUSH|SWT.CENTER);
		selectBlockAll.setText(BLOCK_ALL_RDRS);
		GridData gridData = new GridData(GridData.HORIZONTAL_ALIGN_END);
		gridData.widthHint=BUTTON_WIDTH;
		selectBlockAll.setLayoutData(gridData);
		selectBlockAll.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e) {
				// Sets the block-flow action on every entry and leaves the hard block untouched.
				Iterator iter = antiSpamTableModel.getPackagePerThresholdArray().iterator();
				while (iter.hasNext()) {
					AntiSpamPerPackageThresholdModel antiSpamPerPackageThresholdModel = (AntiSpamPerPackageThresholdModel) iter.next();
					antiSpamPerPackageThresholdModel.setSpamBlockFlowAction(true);
				}
				// Block settings go through validation, which may change the page's error message
				// and completion, before the redraw.
				vaildateTableModel();
				spamTableViewer.refresh();				
			}
		});
		
		deSelectAllBlock = new Button(buttonsContainer,SWT.PUSH|SWT.CENTER);
		deSelectAllBlock.setText(DESELECT_BLOCK_ALL);
		deSelectAllBlock.setLayoutData(gridData);
		deSelectAllBlock.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e) {
				// Clears both the block-flow and the hard-block action on each entry. Unlike
				// unchecking a single Block cell in modify, it leaves each entry's hardware
				// threshold as it was.
				Iterator iter = antiSpamTableModel.getPackagePerThresholdArray().iterator();
				while (iter.hasNext()) {
					AntiSpamPerPackageThresholdModel antiSpamPerPackageThresholdModel = (AntiSpamPerPackageThresholdModel) iter.next();
					antiSpamPerPackageThresholdModel.setSpamBlockFlowAction(false);
					antiSpamPerPackageThresholdModel.setSpamHardBlockAction(false);
				}
				vaildateTableModel();
				spamTableViewer.refresh();				
			}
		});

	}
	
	/**
	 * 
	 * create a Line to separate areas
	 */
	private void createLine(Composite parent, int ncol){
		Label line = new Label(parent, SWT.SEPARATOR | SWT.HORIZONTAL | 1);
		GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
		gridData.horizontalSpan = ncol;
		line.setLayoutData(gridData);
	}
	
	/**
	 * A fixed-size list view over columnNames. indexOf on it turns a property back into a column
	 * index, and an unknown property gives -1.
	 */
	public List getColumnNames(){
		return Arrays.asList(columnNames);
	}

	@Override
	public String toString() {
		return super.toString();
	}
	
	/**
	 * Returns the model's per-package list as the table rows.
	 */
	public class SpamContentProvider implements IStructuredContentProvider  {
/* (non-Javadoc)
 * @see org.eclipse.jface.viewers.IStructuredContentProvider#getElements(java.lang.Object)
 */
public Object[] getElements(Object inputElement) {
	// Any input that is not the table model yields no rows, rather than a cast failure.
	if (!(inputElement instanceof AntiSpamTableModel)){
		return new Object[0];
	}
	AntiSpamTableModel antiSpamTableModel= (AntiSpamTableModel)inputElement;
	List spamPerPackage = new ArrayList();
	spamPerPackage = antiSpamTableModel.getPackagePerThresholdArray();
	// The list's elements become the row elements handed to the label provider and the cell
	// modifier.
	return spamPerPackage.toArray();
}

/* (non-Javadoc)
 * @see org.eclipse.jface.viewers.IContentProvider#dispose()
 */
public void dispose() {
}

/* (non-Javadoc)
 * @see org.eclipse.jface.viewers.IContentProvider#inputChanged(org.eclipse.jface.viewers.Viewer, java.lang.Object, java.lang.Object)
 */
public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {

}

};

/**
 * A dialog-backed editor for the detection column. It caches the current row's values in its
 * fields: updateContents fills them from the DetetionUtility that getValue returns, the dialog
 * writes them back on OK, and openDialogBox returns them as a new DetetionUtility.
 */
public class DetectionDialogCellEditor extends DialogCellEditor{
	private long sessionsNumber;
	private long secondsNumber;
	private String pkgName;
	private boolean detectionPerPackageEnnabled;
	private long messageOver;
	private long messageSeconds;
	private long messageSmtpSession;
	private long messageFail;
	private long messageFailSeconds;
	private boolean isProtocolCompliance;
	
	/**
	 * Kept from the constructor but not read by any method of this editor.
	 */
	Table table;

	
	public DetectionDialogCellEditor (Table aTable){		
		super(aTable);
		table= aTable;
		initFields();
	}

	/**
	 * Starts with zero thresholds and detection and compliance turned off, until updateContents
	 * loads a real row.
	 */
	private void initFields(){
		setSecondsNumber(0L);
		setSessionsNumber(0L);
		setPkgName("null");
		setPerPackageDetectionEnnabled(false);
		setMessageOver(0);
		setMessageSeconds(0);
		setMessageSmtpSession(0);
		setMessageFail(0);
		setMessageFailSeconds(0);
		setProtocolCompliance(false);
		
	}
	/**
	 * Called with the cell value before editing. It loads the value's fields into the editor and
	 * shows a summary text instead of the object.
	 */
	protected void updateContents(Object value){
			String text =  " ";

		// A null value leaves the cached fields unchanged and shows a single space.
		if (value != null){
			DetetionUtility du = (DetetionUtility)value;

			setSessionsNumber(du.getSessionNumber());
			setSecondsNumber(du.getSecondsNumber());
			setPkgName(du.getPkgName());
			setPerPackageDetectionEnnabled(du.isPkgEnabled());
			setMessageOver(du.getMessageOver());
			setMessageSeconds(du.getMessageSeconds());
			setMessageSmtpSession(du.getMessageSmtpSession());
			setMessageFail(du.getMessageFail());
			setMessageFailSeconds(du.getMessageFailSeconds());
			setProtocolCompliance(du.isProtocolCompliance());
			
			// The label shows only whether per-package detection is on, the same strings the label
			// provider uses.
			if (isPerPackageDetectionEnnabled()){
				text = "Detection Enabled";
				
			}else{
				text = "Detection Disabled";
			}			
		}
		
		// The base class is given the text, not the value object, so the cell shows the summary.
		super.updateContents(text);
	}
		
	
    /**
     * Opens the modal threshold dialog with the cached values and returns a fresh DetetionUtility
     * built from the fields afterwards. On OK the dialog has written new values into the fields.
     * On cancel they are unchanged, so the original values are returned, and the non-null result
     * is still taken as the cell's new value.
     */
    protected Object openDialogBox(Control cellEditorWindow){
		TitleAreaDialog dialog = new EditSessionAndSecondsTitleAreaDialog(cellEditorWindow.getShell(),getSessionsNumber(),getSecondsNumber(),getPkgName(),isPerPackageDetectionEnnabled(),getMessageOver(), getMessageSeconds(), getMessageSmtpSession(), getMessageFail(), getMessageFailSeconds(), isProtocolCompliance(),this);
		// Blocks until the dialog closes, because it is application-modal and open() waits by
		// default. That is why the fields can be read right after it.
		dialog.open();
		DetetionUtility du = new DetetionUtility();
		du.setPkgEnabled(isPerPackageDetectionEnnabled());
		// The package name is not edited by the dialog. It is carried over only so the returned
		// value is complete.
		du.setPkgName(getPkgName());
		du.setSecondsNumber(getSecondsNumber());
		du.setSessionNumber(getSessionsNumber());
		
		du.setMessageOver(getMessageOver());
		du.setMessageSeconds(getMessageSeconds());
		du.setMessageSmtpSession(getMessageSmtpSession());
		du.setMessageFail(getMessageFail());
		du.setMessageFailSeconds(getMessageFailSeconds());
		du.setProtocolCompliance(isProtocolCompliance());
		
		return du;
		
	}

	/**
	 * These accessors take and return Long while the fields are primitive. Passing null would
	 * throw a NullPointerException on unboxing.
	 */
	public void setSessionsNumber(Long aSessionsNumber) {
		sessionsNumber = aSessionsNumber;
	}
	
	public Long getSessionsNumber() {
		return sessionsNumber;
	}
	
	public void setSecondsNumber(Long aSecondsNumber) {
		secondsNumber = aSecondsNumber;
	}
	
	public Long getSecondsNumber() {
		return secondsNumber;
	}

	public void setPkgName(String pkgName) {
		this.pkgName = pkgName;
	}
	
	public String getPkgName() {
		return pkgName;
	}

	public void setPerPackageDetectionEnnabled(boolean detectionEnnabled) {
		detectionPerPackageEnnabled = detectionEnnabled;
	}

	public boolean isPerPackageDetectionEnnabled() {
		return detectionPerPackageEnnabled;
	}
	
	public long getMessageOver() {
		return messageOver;
	}

	public void setMessageOver(long messageOver) {
		this.messageOver = messageOver;
	}

	public long getMessageSeconds() {
		return messageSeconds;
	}

	public void setMessageSeconds(long messageSeconds) {
		this.messageSeconds = messageSeconds;
	}

	public long getMessageSmtpSession() {
		return messageSmtpSession;
	}

	public void setMessageSmtpSession(long messageSmtpSession) {
		this.messageSmtpSession = messageSmtpSession;
	}

	public long getMessageFail() {
		return messageFail;
	}

	public void setMessageFail(long messageFail) {
		this.messageFail = messageFail;
	}

	public long getMessageFailSeconds() {
		return messageFailSeconds;
	}

	public void setMessageFailSeconds(long messageFailSeconds) {
		this.messageFailSeconds = messageFailSeconds;
	}

	public boolean isProtocolCompliance() {
		return isProtocolCompliance;
	}

	public void setProtocolCompliance(boolean isProtocolCompliance) {
		this.isProtocolCompliance = isProtocolCompliance;
	}

}

/**
 * A modal dialog with five spammer criteria for one package, each row holding one or two numeric
 * fields, plus a checkbox that enables them all. Typing into a field runs the matching validator,
 * which shows an error and stores parsed values in this dialog's fields. okPressed revalidates
 * everything and copies the values into the owning cell editor only when every check passes.
 */
public class EditSessionAndSecondsTitleAreaDialog extends TitleAreaDialog{

	private long sessionsNumber;
	private long secondsNumber;
	private String pkgName;
	private long messageOver;
	private long messageSeconds;
	private long messageSmtpSession;
	private long messageFail;
	private long messageFailSeconds;
	private boolean isProtocolCompliance;
	private boolean detectionOnPkgEnabled;

	/**
	 * Upper bounds for the validators: thresholds 1..1000000, periods 1..6000 seconds, and the
	 * failure percentage 1..100.
	 */
	private static final long MAX_THRESHOLD = 1000000;
	private static final long MAX_FAIL_PERCENTAGE = 100;
	private static final long MAX_DETECTION_PERIOD = 6000;

	private Text spamSessionThresholdText;
	private Text spamDetectionPeriodText;
	private DetectionDialogCellEditor detectionDialogCellEditor;
	private Button spamDetectionEnable;
	private Text spamMessageOver;
	private Text spamMessageSecond;
	private Text spamMessageSmtpSession;
	private Text spamMessageFailure;
	private Text spameMessageFailureSecond;
	private Combo spameSmtpProtocolCompliance;

	/**
	 * The wrapper arguments are unboxed by the setters, so none of them may be null.
	 */
	public EditSessionAndSecondsTitleAreaDialog(Shell parentShell, Long aSessionsNumber, Long aSecondsNumber, String aPkgName, boolean isDetectionEnabled, Long aMessageOver, Long aMessageSeconds, Long aMessageSmtpSession, Long aMessageFail, Long aMessageFailSeconds, Boolean isProtocolCompliance, DetectionDialogCellEditor aDetectionDialogCellEditor) {
		super(parentShell);
		// Application-modal, so the wizard stays blocked while the dialog is open.
		setShellStyle(SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
		
		setSessionsNumber(aSessionsNumber);
	 	setSecondsNumber(aSecondsNumber);
	 	setMessageOver(aMessageOver);
	 	setMessageSeconds(aMessageSeconds);
	 	setMessageSmtpSession(aMessageSmtpSession);
	 	setMessageFail(aMessageFail);
	 	setMessageFailSeconds(aMessageFailSeconds);
	 	setProtocolCompliance(isProtocolCompliance);
	 	setPkgName(aPkgName);
	 	setDetectionOnPkgEnabled(isDetectionEnabled);
	 	detectionDialogCellEditor = aDetectionDialogCellEditor;

	}
	
	protected Control createContents(Composite parent) {
		// The title can only be set after super.createContents has built the title area.
		Control contents = super.createContents(parent);
		
		getShell().setText("Spam detection threshold");
		setTitle("Spam detection threshold for package "+getPkgName());
		return contents;
	}	

	 /**
	  * Builds the five criteria rows in a single column under a description and the enable
	  * checkbox, then syncs the enabled state of the fields.
	  */
	 protected Control createDialogArea(Composite parent) {
	        Composite mainComposite = (Composite) super.createDialogArea(parent);

	        GridLayout layout = new GridLayout();
			mainComposite.setLayout(layout);
			layout.numColumns = 1;
			layout.verticalSpacing = 12;
			layout.marginLeft = 5;
			
			Label descrlabel = new Label(mainComposite, SWT.NULL);
	        descrlabel.setText("Subscriber will be detected and marked as spammer when any of the criteria met.");	        
			
       	 	spamDetectionEnable = new Button(mainComposite,SWT.CHECK);
       	 	spamDetectionEnable.setText("Consider subscriber a spammer when:");
       	 	// Initialized from the row's detection flag. Its listener enables or disables every
       	 	// criteria field together.
       	 	spamDetectionEnable.setSelection(isDetectionOnPkgEnabled());
       	 	spamDetectionEnable.addSelectionListener(new SelectionAdapter(){
       	 		 public void widgetSelected(SelectionEvent e) {
       	 			perPackageDetectionChangedStateUpdate();
        	        }        		
        	 });
       	 	
       	 	// Criteria 1: subscriber will be detected as a spammer when there are > N SMTP sessions in period of X seconds.
       	 	Composite sessionThreshold = new Composite(mainComposite, SWT.NULL);
    		// Four columns: the label, the threshold field, and a nested composite holding the
    		// period field with its labels.
    		GridLayout layout1 = new GridLayout();
    		sessionThreshold.setLayout(layout1);
    		layout1.numColumns = 4;

       	 	
    		Label firstlabel = new Label(sessionThreshold, SWT.NULL);
    		firstlabel.setText("There are more than ");	
    	
    		spamSessionThresholdText = new Text(sessionThreshold, SWT.SINGLE | SWT.BORDER);
    		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
    		spamSessionThresholdText.setLayoutData(gd);
    		// The number is padded with trailing spaces to widen the field. The validators trim
    		// the text before parsing, so the padding does not affect the result.
    		String paddedText = createPaddedText(Long.toString(getSessionsNumber()));
    		spamSessionThresholdText.setText(paddedText);		   
    		// Each keystroke revalidates both criteria-1 fields and updates the error message
    		// right away.
    		spamSessionThresholdText.addModifyListener(new ModifyListener(){
    			public void modifyText(ModifyEvent e) {
    				dialogChanged();
    	        }
    		});
    		// Pressing the mouse selects the whole value, so typing replaces it instead of
    		// appending to the padded text.
    		spamSessionThresholdText.addMouseListener(new MouseListener(){
				public void mouseDoubleClick(MouseEvent e) {}
				public void mouseDown(MouseEvent e) {
					spamSessionThresholdText.selectAll();
					spamSessionThresholdText.setFocus();	
				}
				public void mouseUp(MouseEvent e) {}
			});
    
    		// A nested five-column composite, so the period field and its labels stay on one line
    		// next to the threshold.
    		Composite composite1 = new Composite(sessionThreshold, SWT.NULL);
    		GridLayout layout2 = new GridLayout();
    		composite1.setLayout(layout2);
    		layout2.numColumns = 5;
    		layout2.verticalSpacing = 12;
    
    		
    		Label secondlabel = new Label(composite1, SWT.NULL);
    		secondlabel.setText("SMTP sessions in ");	
    
    	
    		spamDetectionPeriodText = new Text(composite1, SWT.SINGLE | SWT.BORDER);
    		GridData gd1 = new GridData(GridData.FILL_HORIZONTAL);
    		spamDetectionPeriodText.setLayoutData(gd1);
    		paddedText = createPaddedText(Long.toString(getSecondsNumber()));
    		spamDetectionPeriodText.setText(paddedText);
    		
    		
    		
    		spamDetectionPeriodText.addModifyListener(new ModifyListener(){
    			public void modifyText(ModifyEvent e) {
    				dialogChanged();
    	        }
    		});
    		spamDetectionPeriodText.addMouseListener(new MouseListener(){
				public void mouseDoubleClick(MouseEvent e) {}
				public void mouseDown(MouseEvent e) {
					spamDetectionPeriodText.selectAll();
					spamDetectionPeriodText.setFocus();	
				}
				public void mouseUp(MouseEvent e) {}
			});
    		Label thirdlabel = new Label(composite1, SWT.NULL);
    		thirdlabel.setText("seconds.");

    		// Criteria 2: subscriber will be detected as a spammer when there are > N message recepients in period of X seconds.
    		Composite composite2 = new Composite(mainComposite, SWT.NULL);
    		Label firstlabel1 = new Label(composite2, SWT.NULL);
    		firstlabel1.setText("There are more than ");

	
    		// Criteria 2 uses two fields: the recipient count and the period in seconds. Both feed
    		// dialogChanged_messageOver.
    		spamMessageOver = new Text(composite2, SWT.SINGLE | SWT.BORDER);
    		GridData gdMessage = new GridData(GridData.FILL_HORIZONTAL);
    		spamMessageOver.setLayoutData(gdMessage);
    		String paddedMessageOver = createPaddedText(Long.toString(getMessageOver()));
    		spamMessageOver.setText(paddedMessageOver);
    
    		// The layout is set after the label and the first field were added. It still applies
    		// when the composite is laid out.
    		GridLayout layout3 = new GridLayout();
    		composite2.setLayout(layout3);
    		layout3.numColumns = 5;
    		layout3.verticalSpacing = 12; 

    		Label secondlabel1 = new Label(composite2, SWT.NULL);
    		secondlabel1.setText("email recipients in ");	

    	
    		spamMessageSecond = new Text(composite2, SWT.SINGLE | SWT.BORDER);
    		GridData gdMessage1 = new GridData(GridData.FILL_HORIZONTAL);
    		spamMessageSecond.setLayoutData(gdMessage1);
    		paddedText = createPaddedText(Long.toString(getMessageSeconds()));
    		spamMessageSecond.setText(paddedText);
    		    		
    		Label thirdlabel1 = new Label(composite2, SWT.NULL);
    		thirdlabel1.setText("seconds in all SMTP sessions.");
    		
    		// Both criteria-2 fields run the same validator, so an edit in either one rechecks the
    		// pair.
    		spamMessageOver.addModifyListener(new ModifyListener(){
    			public void modifyText(ModifyEvent e) {
    				dialogChanged_messageOver();
    	        }
    		});
    		
    		spamMessageSecond.addModifyListener(new ModifyListener(){
    			public void modifyText(ModifyEvent e) {
    				dialogChanged_messageOver();
    	        }
    		});
    		
    		spamMessageSecond.addMouseListener(new MouseListener(){
				public void mouseDoubleClick(MouseEvent e) {}
				public void mouseDown(MouseEvent e) {
					spamMessageSecond.selectAll();
					spamMessageSecond.setFocus();
				}
				public void mouseUp(MouseEvent e) {}
			});
			
    		spamMessageOver.addMouseListener(new MouseListener(){
				public void mouseDoubleClick(MouseEvent e) {}
				public void mouseDown(MouseEvent e) {
					spamMessageOver.selectAll();
					spamMessageOver.setFocus();
				}
				public void mouseUp(MouseEvent e) {}
			});
    		
    		// Criteria 3: Message recepients in a single SMTP session detects a spam activity
    		Composite composite3 = new Composite(mainComposite, SWT.NULL);
    		// Criteria 3 has one threshold field and no period.
    		GridLayout layout4 = new GridLayout();
    		composite3.setLayout(layout4);
    		layout4.numColumns = 3;
    		layout4.verticalSpacing = 12; 
    		
    		Label firstlabel2 = new Label(composite3, SWT.NULL);
    		firstlabel2.setText("There are more than ");

	
    		spamMessageSmtpSession = new Text(composite3, SWT.SINGLE | SWT.BORDER);
    		GridData gdSMTPSession = new GridData(GridData.FILL_HORIZONTAL);
    		spamMessageSmtpSession.setLayoutData(gdSMTPSession);
    		String paddedSmtpSession = createPaddedText(Long.toString(getMessageSmtpSession()));
    		spamMessageSmtpSession.setText(paddedSmtpSession);
    		
    		Label secondlabel2 = new Label(composite3, SWT.NULL);
    		secondlabel2.setText("email recipients in a single session.");
    		
    		
    		// Validates the recipients-per-session threshold against 1..MAX_THRESHOLD.
    		spamMessageSmtpSession.addModifyListener(new ModifyListener(){
    			public void modifyText(ModifyEvent e) {
    				dialogChanged_smtpSession();
    	        }
    		});

    		spamMessageSmtpSession.addMouseListener(new MouseListener(){
				public void mouseDoubleClick(MouseEvent e) {}
				public void mouseDown(MouseEvent e) {
					spamMessageSmtpSession.selectAll();
					spamMessageSmtpSession.setFocus();
				}
				public void mouseUp(MouseEvent e) {}
			});
    		
    		// Criteria 4: a recipient count and the percentage of wrong usernames. Both fields are
    		// checked by dialogChanged_messageFailPercent.
    		Composite composite4 = new Composite(mainComposite, SWT.NULL);
    		Label firstlabel3 = new Label(composite4, SWT.NULL);
    		firstlabel3.setText("  There are at least ");
    	
    		spamMessageFailure = new Text(composite4, SWT.SINGLE | SWT.BORDER);
    		GridData gdMessageFail = new GridData(GridData.FILL_HORIZONTAL);
    		spamMessageFailure.setLayoutData(gdMessageFail);
    		// The count is stored in messageFail and the percentage in messageFailSeconds.
    		String paddedMessageFail = createPaddedText(Long.toString(getMessageFail()));
    		spamMessageFailure.setText(paddedMessageFail);		   
    		spamMessageFailure.addModifyListener(new ModifyListener(){
    			public void modifyText(ModifyEvent e) {
    				dialogChanged_messageFailPercent();
    	        }
    		});
    		spamMessageFailure.addMouseListener(new MouseListener(){
				public void mouseDoubleClick(MouseEvent e) {}
				public void mouseDown(MouseEvent e) {
					spamMessageFailure.selectAll();
					spamMessageFailure.setFocus();	
				}
				public void mouseUp(MouseEvent e) {}
			});
    
    		GridLayout layout5 = new GridLayout();
    		composite4.setLayout(layout5);
    		layout5.numColumns = 5;
    		layout5.verticalSpacing = 12;

    		Label secondlabel3 = new Label(composite4, SWT.NULL);
    		secondlabel3.setText("email recipients with a ");

    	
    		spameMessageFailureSecond = new Text(composite4, SWT.SINGLE | SWT.BORDER);
    		GridData gdMessageFail1 = new GridData(GridData.FILL_HORIZONTAL);
    		spameMessageFailureSecond.setLayoutData(gdMessageFail1);
    		paddedText = createPaddedText(Long.toString(getMessageFailSeconds()));
    		spameMessageFailureSecond.setText(paddedText);
    		    		
    		Label thirdlabel3 = new Label(composite4, SWT.NULL);
    		thirdlabel3.setText("% of wrong usernames.");
    		
    		// The percentage field runs the same validator as the count field, which caps this
    		// value at 100.
    		spameMessageFailureSecond.addModifyListener(new ModifyListener(){
    			public void modifyText(ModifyEvent e) {
    				dialogChanged_messageFailPercent();
    	        }
    		});
    		
    		spameMessageFailureSecond.addMouseListener(new MouseListener(){
				public void mouseDoubleClick(MouseEvent e) {}
				public void mouseDown(MouseEvent e) {
					spameMessageFailureSecond.selectAll();
					spameMessageFailureSecond.setFocus();
				}
				public void mouseUp(MouseEvent e) {}
			});
    		
    		// Criteria 5: a Yes/No choice for treating non-RFC-compliant sessions as spam.
    		Composite conposite5 = new Composite(mainComposite, SWT.NULL);    		
    		Label firstlabel4 = new Label(conposite5, SWT.NULL);
    		firstlabel4.setText("Mark non-RFC compliant sessions as spam? ");	
    	
        	GridLayout layout6 = new GridLayout();
    		conposite5.setLayout(layout6);
    		layout6.numColumns = 5;
    		layout6.verticalSpacing = 12;
    		
    
    		spameSmtpProtocolCompliance = new Combo(conposite5,SWT.DEFAULT);
    		// Item 0 is "Yes" and item 1 is "No". ProtoCompliance maps index 0 to true and any
    		// other index to false.
    		spameSmtpProtocolCompliance.setItems(new String[]{"Yes", "No"});
    		
    		// Preselects the item that matches the row's current compliance flag.
    		if (isProtocolCompliance()){
    			spameSmtpProtocolCompliance.select(0);
    		}else{
    			spameSmtpProtocolCompliance.select(1);
    		}
    		int length = spameSmtpProtocolCompliance.getItems().length;
    		spameSmtpProtocolCompliance.addSelectionListener(new SelectionAdapter(){
				public void widgetSelected(SelectionEvent e) {
					ProtoCompliance();
				}
    		});
       	 	
       	 	// Runs once after all fields exist, so fields start disabled when the row's detection
       	 	// is off.
       	 	perPackageDetectionChangedStateUpdate();
	                     
	        return mainComposite;
	    }
	
	    /**
	     * Validates criteria 2. Both values must parse as longs, the recipient count in 1..1000000
	     * and the period in 1..6000. Example: "50" and "3600" store 50 and 3600 and return true,
	     * while "0" in the first field shows the range error and returns false.
	     */
	    protected boolean dialogChanged_messageOver(){
	    	
	    	// Every validator clears the error first, so the message always reflects the most
	    	// recent check, not all fields at once.
	    	setErrorMessage(null);
	        try {
				Long spamMessageThreshold = new Long(spamMessageOver.getText().trim());
				if ((spamMessageThreshold < 1) || (spamMessageThreshold > MAX_THRESHOLD)) {
					setErrorMessage("The threshold value is invalid - it must be a number between 1 and " + MAX_THRESHOLD);
					return false;
				}
				// The count is stored before the period is checked, so a bad period still leaves a
				// new count in the dialog's fields. These reach the cell editor only through
				// okPressed.
				setMessageOver(spamMessageThreshold.longValue());
			} catch (NumberFormatException e) {
				setErrorMessage("The threshold value is invalid - it must be a number");
				return false;
			}
	        
	        try {
	        	Long periodTimeInSeconds= Long.valueOf(spamMessageSecond.getText().trim());
				if ((periodTimeInSeconds < 1) || (periodTimeInSeconds > MAX_DETECTION_PERIOD)) {
					setErrorMessage("The detection period value is invalid - it must be a number between 1 and " + MAX_DETECTION_PERIOD);
					return false;
				}
				setMessageSeconds(periodTimeInSeconds.longValue());
			} catch (NumberFormatException e) {
				setErrorMessage("The detection period value is invalid - it must be a number");
				return false;
			}
			return true;
	    	
	    }
	    
	    protected boolean dialogChanged_messageFail(){
	    	
	    	setErrorMessage(null);
	        try {
				Long spamMessageThreshold = new Long(spamMessageFailure.getText().trim());
				if ((spamMessageThreshold < 1) || (spamMessageThreshold > MAX_THRESHOLD)) {
					setErrorMessage("The threshold value is invalid - it must be a number between 1 and " + MAX_THRESHOLD);
					return false;
				}
				setMessageFail(spamMessageThreshold.longValue());
			} catch (NumberFormatException e) {
				setErrorMessage("The threshold value is invalid - it must be a number");
				return false;
			}
	        
	        try {
	        	Long periodTimeInSeconds= Long.valueOf(spameMessageFailureSecond.getText().trim());
				if ((periodTimeInSeconds < 1) || (periodTimeInSeconds > MAX_DETECTION_PERIOD)) {
					setErrorMessage("The detection period value is invalid - it must be a number between 1 and " + MAX_DETECTION_PERIOD);
					return false;
				}
				setMessageFailSeconds(periodTimeInSeconds.longValue());
			} catch (NumberFormatException e) {
				setErrorMessage("The detection period value is invalid - it must be a number");
				return false;
			}
			return true;
	    	
	    }	    
	    
	    /**
	     * Validates the single criteria-3 threshold against 1..1000000 and stores it only when it
	     * is in range.
	     */
	    protected boolean dialogChanged_smtpSession(){
	    	
	    	setErrorMessage(null);
	        try {
				Long spamMessageThreshold = new Long(spamMessageSmtpSession.getText().trim());
				if ((spamMessageThreshold < 1) || (spamMessageThreshold > MAX_THRESHOLD)) {
					setErrorMessage("The threshold value is invalid - it must be a number between 1 and " + MAX_THRESHOLD);
					return false;
				}
				setMessageSmtpSession(spamMessageThreshold.longValue());
			} catch (NumberFormatException e) {
				setErrorMessage("The threshold value is invalid - it must be a number");
				return false;
			}
			return true;
	    }

	    /**
	     * Called on each combo selection. Index 0 ("Yes") sets compliance to true, and any other
	     * index sets it to false.
	     */
	    public void ProtoCompliance() {
	    	System.out.println("getting called");
	    	
	    	if(spameSmtpProtocolCompliance.getSelectionIndex() == 0) {
	    		setProtocolCompliance(true);
	    	}else{
	    		setProtocolCompliance(false);
	    	}
			
		}
	    
	    /**
	     * Validates criteria 4: the count in 1..1000000 and the percentage in 1..100. Example:
	     * "10" and "101" store 10 as the count, then fail on the percentage and return false.
	     */
	    protected boolean dialogChanged_messageFailPercent(){
	    	
	    	setErrorMessage(null);
	        try {
				Long spamMessageThreshold = new Long(spamMessageFailure.getText().trim());
				if ((spamMessageThreshold < 1) || (spamMessageThreshold > MAX_THRESHOLD)) {
					setErrorMessage("The threshold value is invalid - it must be a number between 1 and " + MAX_THRESHOLD);
					return false;
				}
				setMessageFail(spamMessageThreshold.longValue());
			} catch (NumberFormatException e) {
				setErrorMessage("The threshold value is invalid - it must be a number");
				return false;
			}
	        
	        try {
	        	Long periodTimeInSeconds= Long.valueOf(spameMessageFailureSecond.getText().trim());
				// The percentage is stored in the messageFailSeconds field even though it is not a
				// time value.
				if ((periodTimeInSeconds < 1) || (periodTimeInSeconds > MAX_FAIL_PERCENTAGE)) {
					setErrorMessage("The detection percentage value is invalid - it must be a number between 1 and " + MAX_FAIL_PERCENTAGE);
					return false;
				}
				setMessageFailSeconds(periodTimeInSeconds.longValue());
			} catch (NumberFormatException e) {
				setErrorMessage("The detection percentage value is invalid - it must be a number");
				return false;
			}
			return true;
	    	
	    }	  

	    
	    
		// Create padded Text in case of text less than 7 length
	    private String createPaddedText(String originalValue){
	    	// A value shorter than 7 characters gets 7 trailing spaces, not padding up to 7.
	    	// Example: "5" becomes "5" followed by 7 spaces, 8 characters in all, while a 7-digit
	    	// value is left as it is.
	    	StringBuffer auxStringB = new StringBuffer(originalValue);
	    	if (auxStringB.length() < 7){
	    		for (int i=0; i<7; i++){
	    			auxStringB.append(' ');
	    		}
	    	}
	    	
	    	return auxStringB.toString();
	    }
	    
	    /**
	     * Reruns the validators in order and returns at the first failure, leaving the dialog open
	     * with that error shown. They run even when the per-package checkbox is unchecked and the
	     * fields are disabled.
	     */
	    protected void okPressed() {
	    	if (!dialogChanged()){
	    	 	return;
	    	}
	    	
	    	if (!dialogChanged_messageOver()){
	    		return;
	    	}
	    	
	    	if (!dialogChanged_smtpSession()){
	    		return;
	    	}
	    	
	    	if (!dialogChanged_smtpSession()){
	    		return;
	    	}

	    	if (!dialogChanged_messageFailPercent()){
	    		return;
	    	}
	    	
	    	// Only after every check passes are the values copied into the cell editor, which
	    	// openDialogBox reads once the dialog closes.
	    	detectionDialogCellEditor.setSecondsNumber(getSecondsNumber());
	    	detectionDialogCellEditor.setSessionsNumber(getSessionsNumber());
	    	detectionDialogCellEditor.setPerPackageDetectionEnnabled(isDetectionOnPkgEnabled());
	    	
	    	detectionDialogCellEditor.setMessageOver(getMessageOver());
	    	detectionDialogCellEditor.setMessageSeconds(getMessageSeconds());
	    	detectionDialogCellEditor.setMessageSmtpSession(getMessageSmtpSession());
	    	detectionDialogCellEditor.setMessageFail(getMessageFail());
	    	detectionDialogCellEditor.setMessageFailSeconds(getMessageFailSeconds());
	    	detectionDialogCellEditor.setProtocolCompliance(isProtocolCompliance());
	    	
	    	// Closes the dialog with the OK return code. Returning earlier keeps it open, so the
	    	// editor's fields keep their previous values.
	    	super.okPressed();
	    	
	    }

	    /**
	     * Validates criteria 1: the session threshold in 1..1000000 and the period in 1..6000
	     * seconds. A valid threshold is stored even if the period then fails.
	     */
	    protected boolean dialogChanged(){
	    	
	    	setErrorMessage(null);
	        try {
				Long sessionThreshold = new Long(spamSessionThresholdText.getText().trim());
				if ((sessionThreshold < 1) || (sessionThreshold > MAX_THRESHOLD)) {
					setErrorMessage("The threshold value is invalid - it must be a number between 1 and " + MAX_THRESHOLD);
					return false;
				}
				setSessionsNumber(sessionThreshold.longValue());
			} catch (NumberFormatException e) {
				setErrorMessage("The threshold value is invalid - it must be a number");
				return false;
			}
	        
	        try {
	        	Long periodTimeInSeconds= Long.valueOf(spamDetectionPeriodText.getText().trim());
				if ((periodTimeInSeconds < 1) || (periodTimeInSeconds > MAX_DETECTION_PERIOD)) {
					setErrorMessage("The detection period value is invalid - it must be a number between 1 and " + MAX_DETECTION_PERIOD);
					return false;
				}
				setSecondsNumber(periodTimeInSeconds.longValue());
			} catch (NumberFormatException e) {
				setErrorMessage("The detection period value is invalid - it must be a number");
				return false;
			}
			return true;
	    	
	    }	    

		public void setDetectionOnPkgEnabled(boolean aDetectionOnPkgEnabled) {
			detectionOnPkgEnabled = aDetectionOnPkgEnabled;
		}
		
		public boolean isDetectionOnPkgEnabled() {
			return detectionOnPkgEnabled;
		}
		
		public void setSessionsNumber(Long aSessionsNumber) {
			sessionsNumber = aSessionsNumber;
		}

		public Long getSessionsNumber() {
			return sessionsNumber;
		}

		public void setSecondsNumber(Long aSecondsNumber) {
			secondsNumber = aSecondsNumber;
		}
		
		public Long getSecondsNumber() {
			return secondsNumber;
		}

		public void setPkgName(String aPkgName) {
			pkgName = aPkgName;
		}
		
		public String getPkgName() {
			return pkgName;
		}
		
		/**
		 * Enables or disables every criteria field and the compliance combo from the checkbox, and
		 * records the flag, which okPressed passes to the cell editor.
		 */
		private void perPackageDetectionChangedStateUpdate(){
    	 	boolean enable = spamDetectionEnable.getSelection();
     	 	spamSessionThresholdText.setEnabled(enable);
	 		spamDetectionPeriodText.setEnabled(enable);
	 		setDetectionOnPkgEnabled(enable);
	 		spamMessageOver.setEnabled(enable);
	 		spamMessageSecond.setEnabled(enable);
	 		spamMessageSmtpSession.setEnabled(enable);
	 		spamMessageFailure.setEnabled(enable);
	 		spameMessageFailureSecond.setEnabled(enable);
	 		spameSmtpProtocolCompliance.setEnabled(enable);
		}

		public long getMessageOver() {
			return messageOver;
		}

		public void setMessageOver(long messageOver) {
			this.messageOver = messageOver;
		}

		public long getMessageSeconds() {
			return messageSeconds;
		}

		public void setMessageSeconds(long messageSeconds) {
			this.messageSeconds = messageSeconds;
		}

		public long getMessageSmtpSession() {
			return messageSmtpSession;
		}

		public void setMessageSmtpSession(long messageSmtpSession) {
			this.messageSmtpSession = messageSmtpSession;
		}

		public long getMessageFail() {
			return messageFail;
		}

		public void setMessageFail(long messageFail) {
			this.messageFail = messageFail;
		}

		public long getMessageFailSeconds() {
			return messageFailSeconds;
		}

		public void setMessageFailSeconds(long messageFailSeconds) {
			this.messageFailSeconds = messageFailSeconds;
		}		

		public boolean isProtocolCompliance() {
			return isProtocolCompliance;
		}

		public void setProtocolCompliance(boolean isProtocolCompliance) {
			this.isProtocolCompliance = isProtocolCompliance;
		}
	}

/**
 * A plain value holder for one row's detection settings. getValue fills it from the model, the
 * editor copies it into its fields and returns a new one, and modify writes it back to the model.
 */
public class DetetionUtility{
	private String pkgName;
	private long sessionNumber;
	private long secondsNumber;
	private boolean pkgEnabled;
	private long messageOver;
	private long messageSeconds;
	private long messageSmtpSession;
	private long messageFail;
	private long messageFailSeconds;
	private boolean isProtocolCompliance;
	
	public void setPkgName(String aPkgName) {
		pkgName = aPkgName;
	}
	public String getPkgName() {
		return pkgName;
	}
	public void setSessionNumber(long aSessionNumber) {
		sessionNumber = aSessionNumber;
	}
	public long getSessionNumber() {
		return sessionNumber;
	}
	
	public void setSecondsNumber(long aSecondsNumber) {
		secondsNumber = aSecondsNumber;
	}
	
	public long getSecondsNumber() {
		return secondsNumber;
	}
	
	public void setPkgEnabled(boolean aPkgEnabled) {
		pkgEnabled = aPkgEnabled;
	}
	
	public boolean isPkgEnabled() {
		return pkgEnabled;
	}
	
	public long getMessageSeconds() {
		return messageSeconds;
	}
	
	public void setMessageSeconds(long messageSeconds) {
		this.messageSeconds = messageSeconds;
	}
	
	public long getMessageSmtpSession() {
		return messageSmtpSession;
	}
	
	public void setMessageSmtpSession(long messageSmtpSession) {
		this.messageSmtpSession = messageSmtpSession;
	}
	
	public long getMessageFailSeconds() {
		return messageFailSeconds;
	}

	public void setMessageFailSeconds(long messageFailSeconds) {
		this.messageFailSeconds = messageFailSeconds;
	}

	public long getMessageOver() {
		return messageOver;
	}
	
	public void setMessageOver(long messageOver) {
		this.messageOver = messageOver;
	}
	
	public long getMessageFail() {
		return messageFail;
	}
	
	public void setMessageFail(long messageFail) {
		this.messageFail = messageFail;
	}
	
	public boolean isProtocolCompliance() {
		return isProtocolCompliance;
	}
	
	public void setProtocolCompliance(boolean isProtocolCompliance) {
		this.isProtocolCompliance = isProtocolCompliance;
	}

}

	/**
	 * Draws each row. The three boolean columns show checkbox images instead of text, and the
	 * other columns show text derived from the row's model and the table model's lookup arrays.
	 */
	public class SpamLabelProvider implements ITableLabelProvider  {
		/**
		 * Only columns 2, 3 and 4 (Send RDR, Block, Block TCP/25) get an image. Every other
		 * column, and any element that is not a per-package entry, gets null.
		 */
		public Image getColumnImage(Object element, int columnIndex) { 
			if(element instanceof AntiSpamPerPackageThresholdModel) {
				AntiSpamPerPackageThresholdModel antiSpamPerPackageThresholdModel = (AntiSpamPerPackageThresholdModel) element;

	    			switch (columnIndex) {
	    			case RDR_COLUMN_INDEX: 
	    				return getImage(antiSpamPerPackageThresholdModel.isSpamSendRdrAction());
	        			
	    			case BLOCK_COLUMN_INDEX: 
	    				return getImage(antiSpamPerPackageThresholdModel.isSpamBlockFlowAction()); 
	    				
	    			case 4: 
	    				return getImage(antiSpamPerPackageThresholdModel.isSpamHardBlockAction()); 
			}
			
			}
			return null;
		}

		/**
		 * Looks the image up by key in the shared static registry.
		 */
		private Image getImage(boolean isSelected) {
	    String key = isSelected ? CHECKED_IMAGE : UNCHECKED_IMAGE;
	    return imageRegistry.get(key);
		}
		
		/**
		 * Returns the text for each column, or null for the boolean columns and for elements that
		 * are not per-package entries.
		 */
		public String getColumnText(Object element, int columnIndex) {
			if(element instanceof AntiSpamPerPackageThresholdModel) {
				AntiSpamPerPackageThresholdModel antiSpamPerPackageThresholdModel = (AntiSpamPerPackageThresholdModel) element;
					switch (columnIndex) {
		    			case PKG_COLUMN_INDEX: 
		    				// Looks the name up by the row's package index. Any exception is
		    				// logged and the cell falls through to a null text.
		    				try{
		    					com.lorsaza.apps.engage.policy.Package pkg = policy.getPackageList().getAt(antiSpamPerPackageThresholdModel.getPackageIndex());
								return pkg.getName();
		    				}catch (Exception e) {
		    					logcat.error("Package name not found.",e);
		    					// Leaves the switch, so the method returns null and the package
		    					// cell shows no text.
		    					break;
		    				}	        			
		    			// Shows only the per-package on/off state, not the thresholds, which are
		    			// visible only in the dialog.
		    			case DETECTION_SESSION_PER_SECOND_INDEX: 
		    				if (!antiSpamPerPackageThresholdModel.isSpamDetectionEnabled()) {
		    					return "Detection Disabled";
		    				}
		    				
		    				return "Detection Enabled"; 
	
		    			// The duration is shown as a decimal string of the stored int.
		    			case 5: 
		    				System.out.println(antiSpamPerPackageThresholdModel.getHardwareThreshold());
		    				return (antiSpamPerPackageThresholdModel.getHardwareThreshold())+"";
		    			case NOTIFY_COLUMN_INDEX: 
		    				// -1 means no notification is set, and the table model's "none" entry
		    				// is shown instead. Example: an action of 2 shows
		    				// getNotifications()[2].
		    				int spamNotifySubscriberAction = antiSpamPerPackageThresholdModel.getSpamNotifySubscriberAction();
		    				if (spamNotifySubscriberAction != -1) {
		    					return antiSpamTableModel.getNotifications()[spamNotifySubscriberAction];
		    				}
		    				return antiSpamTableModel.getNotifications()[antiSpamTableModel.getNoneNotificationCell()];
		    				  						
		    			case VAS_COLUMN_INDEX: 
		    				int spamForwardToVasServerAction = antiSpamPerPackageThresholdModel.getSpamForwardToVasServerAction();
		    				// Both 255 and -1 are shown as the "none" server entry. modify stores
		    				// 255 when "none" is chosen, so the two agree.
		    				if ((spamForwardToVasServerAction == 255)||(spamForwardToVasServerAction == -1)) {
		    					return antiSpamTableModel.getVasServerNames()[antiSpamTableModel.getNoneServerNameCell()];
		    				}
		    				return antiSpamTableModel.getVasServerNames()[spamForwardToVasServerAction];
					
	    			}
	    		}   
			return null;
		} 
		/**
		 * The labels are recomputed on each refresh, so listeners are not tracked.
		 */
		public void addListener(ILabelProviderListener listener) {
		} 
		public void dispose() {
		} 
		/**
		 * Returning false means property updates on an element do not relabel it on their own.
		 * This code relies on refresh() instead.
		 */
		public boolean isLabelProperty(Object element, String property) {
			return false;
		}
		public void removeListener(ILabelProviderListener listener) {
		}
	}
	
	/**
	 * Connects the table cells to the per-package models. canModify gates editing, getValue turns
	 * a model field into the value its cell editor expects, and modify writes the edited value
	 * back, then revalidates and refreshes.
	 */
	public class SpamCellModifier implements ICellModifier {
		SpamSettingPage spamSettingPage;	
		
/**
 * 
 * Create a SpamCellModifier
 * @param spamSettingPage the page that owns the table
 */
public SpamCellModifier(SpamSettingPage spamSettingPage) {
		super();
		this.spamSettingPage = spamSettingPage;
	}

    /**
     * Returns whether the property can be modified
     *
     * @param element the element
     * @param property the property
     * @return boolean
     */
    public boolean canModify(Object element, String property) {
		// Only the package column is read-only. Any other property, including an unknown one that
		// maps to -1, is editable.
		int columnIndex = spamSettingPage.getColumnNames().indexOf(property);
    	if (columnIndex != PKG_COLUMN_INDEX){
    		return true;    	    	
    	}
        return false;
    }

/**
 * Returns the value for the property
 * @param element the element
 * @param property  the property
 * @return Object
 */
public Object getValue(Object element, String property) {
	// The property string is the column title, and its position in columnNames gives the column
	// index.
	int columnIndex = spamSettingPage.getColumnNames().indexOf(property);
	Object result = null;
	// The element is the row object from the content provider. In modify it arrives wrapped in a
	// TableItem instead.
	AntiSpamPerPackageThresholdModel antiSpamPerPackageThresholdModel = (AntiSpamPerPackageThresholdModel) element;
	
	switch (columnIndex)
	{
	      case PKG_COLUMN_INDEX:
	        result = null;
	        break;
	        
	      // Packs all detection values, plus the package name for the dialog title, into a
	      // DetetionUtility, which the dialog cell editor unpacks in updateContents.
	      case DETECTION_SESSION_PER_SECOND_INDEX:
	    	  	DetetionUtility du = new DetetionUtility();
	    	  	du.setPkgEnabled(antiSpamPerPackageThresholdModel.isSpamDetectionEnabled());
	    	  	du.setSessionNumber(antiSpamPerPackageThresholdModel.getSpamDetectionSessions());
	    	  	du.setSecondsNumber(antiSpamPerPackageThresholdModel.getSpamDetectionIntervalInSec());
	    	  	
	    	  	du.setMessageOver(antiSpamPerPackageThresholdModel.getSpamMessageOver());
	    	  	du.setMessageSeconds(antiSpamPerPackageThresholdModel.getSpamMessageSecond());
	    	  	du.setMessageSmtpSession(antiSpamPerPackageThresholdModel.getSpamMessageSmtpSession());
	    	  	du.setMessageFail(antiSpamPerPackageThresholdModel.getSpamMessageFailure());
	    	  	du.setMessageFailSeconds(antiSpamPerPackageThresholdModel.getSpamMessageFailureSeconds());
	    	  	du.setProtocolCompliance(antiSpamPerPackageThresholdModel.isSmtpProtocolCompliance());
	    	  	
				// If the package lookup fails, the error is logged and the holder is returned
				// without a name.
				try {
					du.setPkgName(policy.getPackageList().getAt(antiSpamPerPackageThresholdModel.getPackageIndex()).getName());
				} catch (ItemNotFoundException e) {
					logcat.error("Package name not found.",e);
				}
	    	  	result = du;

	        break;
	    
	      case RDR_COLUMN_INDEX:
        // Checkbox editors take Boolean values.
        result = Boolean.valueOf(antiSpamPerPackageThresholdModel.isSpamSendRdrAction());
        break;
        
	      case BLOCK_COLUMN_INDEX:
        result = antiSpamPerPackageThresholdModel.isSpamBlockFlowAction();
        break;
        
	      case  4:
	    	  	 result = antiSpamPerPackageThresholdModel.isSpamHardBlockAction();
	    	  	 break;
	    	  	  	    
	      case 5:
	    	  	 // the text cell editor of this column only accepts String values
	    	  	 result = antiSpamPerPackageThresholdModel.getHardwareThreshold()+"";
	    	  	 break;
	      case NOTIFY_COLUMN_INDEX:
	        // The stored action is returned as an Integer and used as the combo's selected index.
	        result = antiSpamPerPackageThresholdModel.getSpamNotifySubscriberAction();
	        break;

	      case VAS_COLUMN_INDEX:
	          // The stored server action is returned as the combo index, which is the same value
	          // modify writes for any non-"none" choice.
	          result = antiSpamPerPackageThresholdModel.getSpamForwardToVasServerAction();
	          break;
	    	  	  
	      default:
	        result = null;
	        break;
	}
	 
	    return result;
}

  /**
   * Modifies the element
   * @param element the element
   * @param property the property
   * @param value the value
   */
public void modify(Object element, String property, Object value) {
	// modify gets the TableItem, not the row, so the model is taken from the item's data.
	int columnIndex = spamSettingPage.getColumnNames().indexOf(property);
   	TableItem item = (TableItem) element;
   	AntiSpamPerPackageThresholdModel antiSpamPerPackageThresholdModel = (AntiSpamPerPackageThresholdModel) item.getData();
	switch (columnIndex)
	{
	  	  case PKG_COLUMN_INDEX:
	        break;
	      // Writes every value from the dialog back to the row, including the on/off flag. The
	      // package name in the holder is not written.
	      case DETECTION_SESSION_PER_SECOND_INDEX:
	   	  	DetetionUtility du = (DetetionUtility)value;
	  	  	antiSpamPerPackageThresholdModel.setSpamDetectionSessions(du.getSessionNumber());
	  	  	antiSpamPerPackageThresholdModel.setSpamDetectionIntervalInSec(du.getSecondsNumber());
	  	  	antiSpamPerPackageThresholdModel.setSpamDetectionEnabled(du.isPkgEnabled());
	  	  	antiSpamPerPackageThresholdModel.setSpamMessageOver(du.getMessageOver());
	  	  	antiSpamPerPackageThresholdModel.setSpamMessageSecond(du.getMessageSeconds());
	  	  	antiSpamPerPackageThresholdModel.setSpamMessageSmtpSession(du.getMessageSmtpSession());
	  	  	antiSpamPerPackageThresholdModel.setSpamMessageFailure(du.getMessageFail());
	  	  	antiSpamPerPackageThresholdModel.setSpamMessageFailureSeconds(du.getMessageFailSeconds());
	  	  	antiSpamPerPackageThresholdModel.setSmtpProtocolCompliance(du.isProtocolCompliance());
	
	        break;
	    	  	
	      	 // toggles true/false for checkbox
	    case 2:
    	    	// Columns 2 and 3 are written as literals here. They equal RDR_COLUMN_INDEX and
    	    	// BLOCK_COLUMN_INDEX.
    	    	antiSpamPerPackageThresholdModel.setSpamSendRdrAction(((Boolean)value).booleanValue());
    	    	break;
    	    	
	     case 3:
    	    	// Unchecking Block also clears the hard block and sets the duration to 1, so a
    	    	// hard block can stay set only while Block is checked.
    	    	antiSpamPerPackageThresholdModel.setSpamBlockFlowAction(((Boolean)value).booleanValue());
    	    	// if value is false, block is disabled set also hardwareblock to false.
    	    	if (!((Boolean)value).booleanValue()){
    	    	    antiSpamPerPackageThresholdModel.setSpamHardBlockAction(false);
    	    	    antiSpamPerPackageThresholdModel.setHardwareThreshold(1);
    	    	}
    	    	break;
	     // Hard block depends on Block being set first.
	     case  4:
    	    // Without Block, the click only sets the duration to 1 and returns before the
    	    // validation and refresh at the end of the method.
    	    if (!antiSpamPerPackageThresholdModel.isSpamBlockFlowAction()) {
    	    	antiSpamPerPackageThresholdModel.setHardwareThreshold(1);
    	    	return;
    	    }
    	    	// The flag is stored before the prompt, so cancelling the prompt keeps the hard
    	    	// block on with the previous duration.
    	    	antiSpamPerPackageThresholdModel.setSpamHardBlockAction(((Boolean)value).booleanValue());
    	    	
    	    	if (((Boolean) value).booleanValue()){
    	    		
    	    		
    	    		// Accepts only an integer from 1 to 60 after trimming. Any other text,
    	    		// including text that does not parse, gets the same message, which keeps the
    	    		// dialog's OK button disabled.
    	    		IInputValidator validator = new IInputValidator() {
    	    			
    			// Check that the input is a number and in range
    			public String isValid(String newText) {
    				try {
    					int val = Integer.parseInt(newText.trim());
    					if (val < 1 || val > 60) return "Value should be number between 1 and 60";
    					return null;
    				}
    				catch (Exception e) {
    					return "Value should be number between 1 and 60";
    				}
    				
    				
    			}
    		};
    		     	    		
    		// A stored 0 is shown as 1, so the default text passes the validator.
    		int defaultVal = antiSpamPerPackageThresholdModel.getHardwareThreshold();
    		if (  defaultVal == 0 ){
    			defaultVal = 1;
    		}
    		
		    // The page's shell is the parent, so the prompt is modal over the wizard.
		    InputDialog dialog = new InputDialog(getShell(), "Spam",
		    									 "Please enter TCP blocking duration(Minutes)", defaultVal+"", validator);
		    // The validator has already accepted the text, so parseInt succeeds. Example: entering
		    // " 15 " passes the trimmed check, yet parseInt gets the untrimmed text, so only input
		    // without surrounding spaces reaches this line without an exception.
		    if (dialog.open() == Window.OK) {
		    	int Value = Integer.parseInt(dialog.getValue());
		    	System.out.println("Value:" + Value);
		    	antiSpamPerPackageThresholdModel.setHardwareThreshold(Value);
		    }	
    	    	}
    	    	break;

		      // Edits in the duration text cell are dropped, so the value changes only through the
		      // column-4 prompt.
		      case 5:
    	    	break;
			      case NOTIFY_COLUMN_INDEX:
			    	  	{
			    	  		// A value that is not an Integer leaves the row unchanged.
			    	  		if (value instanceof Integer) {
			    	  			int i = ((Integer)value).intValue();
			    	  			// Choosing an entry other than "none" passes its index through the
			    	  			// table model's mapping. Choosing "none" passes -1 through the
			    	  			// same mapping.
			    	  			if (i != antiSpamTableModel.getNoneNotificationCell()) {
			    	  				antiSpamPerPackageThresholdModel.setSpamNotifySubscriberAction(antiSpamTableModel.
			    	  						getMappingOfOriginalNotificationIndexToNewNotificationIndex(i));
			    	  		   	} else {
			    	  		   		antiSpamPerPackageThresholdModel.setSpamNotifySubscriberAction(antiSpamTableModel.
			    	  		   				getMappingOfOriginalNotificationIndexToNewNotificationIndex(-1));
			    	  		    }
			    	  		}
			    	  	}
	    	  		
		    	  	break;
		    	  	
			      case VAS_COLUMN_INDEX:
			    	  	{
			    	  		// The combo index is stored as the server action directly, except for
			    	  		// the "none" entry.
			    	  		int i = ((Integer)value).intValue();
			    	  		if (i != antiSpamTableModel.getNoneServerNameCell()) {
			    	  			antiSpamPerPackageThresholdModel.setSpamForwardToVasServerAction(i);
			    	  		} else {
			    	  			// "none" is stored as 255, which the label provider shows as the
			    	  			// "none" server name.
			    	  			antiSpamPerPackageThresholdModel.setSpamForwardToVasServerAction(255);
			    	  		}
			    	  	}
		    	  	break;
	}
	// Every edit that reaches here revalidates all rows, so the page's completion tracks the
	// table. The refresh then redraws the changed images and texts.
	vaildateTableModel();
	spamTableViewer.refresh();     
}
	}	

}
