/*
 * Builds a modal dialog that adds a subscriber or edits the one selected in the Subscriber Manager
 * view. It shows name, domain, package and monitor fields, plus a one-column table of IP ranges or
 * VLAN ids. The constructor takes the view, its session and its SM data. createDialogArea builds
 * the widgets and then calls setProperties to fill them, so every getter and setter depends on the
 * widgets already existing. Table cells are edited in place through one shared TableEditor and are
 * checked when focus leaves. okPressed checks the input and schedules a job that runs the SM calls
 * on the UI thread and refreshes the view; if an edit fails, the job puts back the Sub* values
 * saved when the dialog opened.
 */
package com.lorsaza.apps.console.sm;

import com.cisco.scasbb.client.ui.engage.Messages;
import com.cisco.scasbb.client.ui.engage.SubscriberManagerView;
import com.googlecode.ipv6.IPv6Address;
import com.lorsaza.apps.engage.Engage;
import com.lorsaza.apps.engage.management.Utilities;
import com.lorsaza.apps.framework.commons.IPRange;
import com.lorsaza.management.framework.client.SessionObject;
import com.lorsaza.management.smm.SubscriberName;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.regex.Matcher;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.layout.LayoutConstants;
import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.TableEditor;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

/**
 * This class shows information for the current subscriber.
 *
 */
public class SubscriberInfoDialog extends TitleAreaDialog {
  
  /** 
   * Texts shown when no domain or no package is chosen.
   */
  public static final String NOT_INTRODUCED =  Messages.getString("SubscriberInfoDialog.NOT_INTRODUCED"); //$NON-NLS-1$
  /**
   * Always item 0 of the package combo, so getPackageName maps it to package id -1.
   */
  public static final String NO_PACKAGE     =  Messages.getString("SubscriberInfoDialog.NO_PACKAGE"); //$NON-NLS-1$
  
  /**
   * True if the dialog is being used to edit an existent subscriber.
   */
  static public boolean isEdit = false;
  /**
   * Static, so it is shared by every instance. fillSubscriberMappings sets it once per table row,
   * and an empty table leaves it unchanged.
   */
  static boolean isIPMapping = false;
  
  /**
   * Fixed shell size applied in createContents after the default size has been computed.
   */
  static final private int SHELL_WIDTH = 330;
  static final private int SHELL_HEIGHT = 480;
  /**
   * Used as a ColumnWeightData weight, not as pixels; with a single column, that column takes the
   * whole table width.
   */
  final private static int COLUMN_WIDTH = 192;
  /**
   * Smallest width the in-place cell editor may shrink to.
   */
  final private static int EDITOR_MIN_WIDTH = 50;
  
  /*
   * The maximum mask value for an IP address.
   */
  final private static int MASK_LIMIT = 32;
  /*
   * The maximum vlan value
   */
  final private static int VLAN_LIMIT = 4092;

  /**
   * Subscriber in case it is necessary to change it.
   */
  private SubscriberData subscriber = null;
  /**
   * holds values of subscribers in case the edit fails.
   */
  String Subname;
  /**
   * Submonitor, Subpackage, Subdomain and Submapping, like Subname, are copied in setProperties
   * only in edit mode. They are read back only in the job's failure path.
   */
  int Submonitor;
  /**
   * The package name ID.
   */
  int Subpackage;
  /**
   * The domain name.
   */
  String Subdomain;
  /**
   * The subscriber mappings.
   */
  SubscriberMappings Submapping;;
  
  /**
   * Return code of the error dialog in the job's failure path; a value of 0 or 1 in edit mode
   * triggers the restore.
   */
  int val;
  
  /**
   * Name field.
   */
  private Text name;
  /**
   * Package name field.
   */
  private Combo packageName;
  /**
   * Domain name field.
   */
  private Combo domain;
  /**
   * Monitor check box.
   */
  private Button monitor;
  /**
   * Ip address radio button.
   */
  private Button ipAddress;
  /**
   * VLAN radio button. 
   */
  private Button vlan;
  /**
   * Mappings input table.
   */
  private Table table;
  /**
   * Keeps track of current Subscriber Manager object.
   */
  private SubscriberManagerView smView;
  /**
   * Session to the SM.
   */
  private SessionObject session;
  
  /**
   * Supplies the domain list for fillDomains and each domain's package names for
   * updatePackagesNames.
   */
  private SMData smData;
  
  /**
   * One editor is shared by all rows. Each double click disposes the previous editor control
   * before doEditCell attaches a new one.
   */
  private TableEditor editor;
  /**
   * Holds the table rows of whichever mapping mode is not currently shown, so switching radio
   * buttons back and forth does not lose entries.
   */
  private ArrayList<String> ipArrayList = new ArrayList<String>();
  private ArrayList<String> vlanArrayList = new ArrayList<String>();
  
  /**
   * Create the SubscriberInfoDialog.
   * @param parent The shell
   * @param edit True if the dialog is being used to edit an existent subscriber and false if it's adding a new one
   */
  public SubscriberInfoDialog(final Shell parent, final boolean edit) {
    // The view is fetched from its static instance, so the session and SM data come from the
    // view's current connection when the dialog is created.
    super(parent);
    // isEdit is static, so the most recently constructed dialog decides the mode read by every
    // instance.
    isEdit = edit;
    smView = SubscriberManagerView.getViewInstance();
    session = smView.getConnection().getSessionObject();
    smData = smView.getSmData();
    // Application-modal, so the rest of the application cannot be used while the dialog is open.
    setShellStyle(SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
  }

  @Override
  protected Control createContents(final Composite parent) {
    // super.createContents builds the dialog area and the buttons first, so the shell exists by
    // the time its title and size are set here.
    Control contents = super.createContents(parent);

    // set window title
    getShell().setText(Messages.getString("SubscriberInfoDialog.SM_DEVICE") + //$NON-NLS-1$
       session.getHost()  + ']');
    getShell().setSize(SHELL_WIDTH, SHELL_HEIGHT);
    return contents;
  }

  
  @Override
  protected Control createDialogArea(final Composite parent) {
    Composite contents = new Composite(parent, SWT.NONE);
    
    contents.setLayoutData(new GridData(GridData.FILL_BOTH));
    contents.setLayout(new GridLayout());

    // general area
    createGeneralArea(contents);
    // mappings area
    createMappingsArea(contents);

    // generateLayout installs a two-column GridLayout and adds default GridData to children that
    // have none. Labels and fields therefore pair up row by row, while the monitor check box and
    // the mappings group keep their own two-column span.
    Point defaultMargins = LayoutConstants.getMargins();
    GridLayoutFactory.fillDefaults().numColumns(2).margins(defaultMargins.x,
      defaultMargins.y).generateLayout(contents);
  
    // Must run after both areas are built, because it fills the combos, the table and the radio
    // buttons created above.
    setProperties();

    return contents;
  }

  /**
   * Creates the general area.
   * @param contents Composite
   * @return Control
   */
  private Control createGeneralArea(final Composite contents) {
    // Each label is followed by its field, and the two-column layout puts each pair on one row.
    new Label(contents, SWT.LEFT).setText(Messages.getString("SubscriberInfoDialog.ID_LABEL")); //$NON-NLS-1$
    name = new Text(contents, SWT.SINGLE | SWT.BORDER | SWT.WRAP);

    new Label(contents, SWT.LEFT).setText(Messages.getString("SubscriberInfoDialog.DOMAIN_LABEL")); //$NON-NLS-1$
    domain = new Combo(contents, SWT.READ_ONLY | SWT.RIGHT);
    // Any change of the domain reloads the package list and resets it to NO_PACKAGE. This is why
    // setProperties sets the domain before it sets the package.
    domain.addModifyListener(new ModifyListener() {    
      public void modifyText(ModifyEvent e) {
        updatePackagesNames();
      }      
    });
    
    new Label(contents, SWT.LEFT).setText(Messages.getString("SubscriberInfoDialog.PACKAGE_LABEL")); //$NON-NLS-1$
    packageName = new Combo(contents, SWT.READ_ONLY | SWT.RIGHT);

    monitor = new Button(contents, SWT.CHECK);
    monitor.setText(Messages.getString("SubscriberInfoDialog.MONITOR_LABEL")); //$NON-NLS-1$
    GridData gd = new GridData();
    gd.horizontalSpan = 2;
    monitor.setLayoutData(gd);

    return contents;
  }

  /**
   * Loads the packages names into the Packages widget.
   */
  private void updatePackagesNames() {
    // The list is rebuilt from scratch, so the previous package selection is always discarded.
    packageName.removeAll();
    packageName.add(NO_PACKAGE);
    packageName.select(0);        
    // With no domain chosen, only NO_PACKAGE is offered, which gives package id -1.
    if (getDomain() == null)
      return;         
    // If getDomainPackageNames returns null, the loop below throws. Blank names are kept, because
    // skipping them would shift the package-id arithmetic in getPackageName.
    String [] packages = smData.getDomainPackageNames(getDomain());
        
    // Packages go in after NO_PACKAGE, so the package with id i sits at combo index i+1; for
    // example, id 2 is at index 3.
    for (int index = 0; index < packages.length; index++) {      
      packageName.add(packages[index] == null ? "" : packages[index]); //$NON-NLS-1$
    }
  }
  
  /**
   * Creates the mappings area.
   * @param contents Composite
   * @return Control
   */
  private Control createMappingsArea(final Composite contents) {

    Group group = new Group(contents, SWT.SHADOW_ETCHED_IN);
    group.setText(Messages.getString("SubscriberInfoDialog.MAPPINGS_LABEL")); //$NON-NLS-1$
    GridData gd = new GridData(GridData.FILL_BOTH);
    gd.horizontalSpan = 2;
    group.setLayoutData(gd);

    group.setLayout(new GridLayout());
    
    ipAddress = new Button(group, SWT.RADIO);
    ipAddress.setText(Messages.getString("SubscriberInfoDialog.IP_LABEL")); //$NON-NLS-1$
    // IP mapping is the default mode; in edit mode setProperties overrides it.
    ipAddress.setSelection(true);
    vlan = new Button(group, SWT.RADIO);
    vlan.setText(Messages.getString("SubscriberInfoDialog.VLAN_TEXT")); //$NON-NLS-1$
    // SWT sends a selection event both to the radio that becomes selected and to the one that
    // loses selection. This single listener on vlan therefore runs on every switch, and
    // isVlanSelected tells which way the switch went.
    vlan.addSelectionListener(new SelectionAdapter() {
      @Override
      public void widgetSelected(SelectionEvent e) {
        if (isVlanSelected()) {
          // Clearing first makes the stash hold exactly the rows shown at the moment of the
          // switch, not those of an earlier switch.
          ipArrayList.clear();
          if (table.getItemCount() != 0) {
            for (TableItem item : table.getItems()) {
              ipArrayList.add(item.getText());
            }
            table.removeAll();
          }
          if (!vlanArrayList.isEmpty()) {
            for (String value : vlanArrayList) {
              TableItem item = new TableItem(table, SWT.NONE);
              item.setText(value);
            }
          }
        } else {
          // Switching back to IP does the reverse: VLAN rows are stashed and the saved IP rows are
          // restored.
          vlanArrayList.clear();
          if (table.getItemCount() != 0) {
            for (TableItem item : table.getItems()) {
              vlanArrayList.add(item.getText());
            }
            table.removeAll();
          }
          if (!ipArrayList.isEmpty()) {
            for (String value : ipArrayList) {
              TableItem item = new TableItem(table, SWT.NONE);
              item.setText(value);
            }
          }
        }
      }
    });

    Composite composite = new Composite(group, SWT.NONE);
    GridData gridData = new GridData();
    // Puts the add and remove buttons at the right edge above the table.
    gridData.horizontalAlignment = SWT.END;
    gridData.grabExcessHorizontalSpace = true;
    composite.setLayoutData(gridData);
    gridData.verticalAlignment = SWT.CENTER;
    GridLayout gridLayout = new GridLayout();
    gridLayout.numColumns = 2;
    composite.setLayout(gridLayout);

    final Button add = new Button(composite, SWT.PUSH);
    Image addImage = SubscriberManagerView.createEngageImage("add.gif"); //$NON-NLS-1$
    add.setImage(addImage);
    final Button remove = new Button(composite, SWT.PUSH);
    Image removeImage = SubscriberManagerView.createEngageImage("remove.gif"); //$NON-NLS-1$
    remove.setImage(removeImage);

    // One listener serves both buttons and uses the event's widget to tell which one was pressed.
    Listener listener = new Listener() {
      public void handleEvent(Event event) {
        // In VLAN mode a free VLAN number is added; otherwise a placeholder IP range is added. The
        // user then double-clicks the new row to edit it.
        if (add.equals(event.widget)) {
          if (isVlanSelected()) {
            addVlan();
          } else {
            addIPAddress();
          }
        }

        if (remove.equals(event.widget)) {
          // removeItem itself does not check for a selection, so the guard here keeps it from
          // running on an empty table or with no row selected.
          if (table.getItemCount() != 0 && table.getSelectionIndex() != -1) {
            removeItem();
          }
        }
      }
    };
    add.addListener(SWT.Selection, listener);
    remove.addListener(SWT.Selection, listener);

    // TableColumnLayout needs the table to be the only child of its composite, so the table gets
    // its own composite.
    Composite tableComposite = new Composite(group, SWT.NONE);
    GridData gridData2 = new GridData(GridData.FILL_BOTH);
    tableComposite.setLayoutData(gridData2);

    table = new Table(tableComposite, SWT.FULL_SELECTION | SWT.BORDER | SWT.V_SCROLL); 
    table.setLinesVisible(true);
    table.setFocus();
    new TableColumn(table, SWT.LEFT).setText(Messages.getString("SubscriberInfoDialog.COLUMN_TEXT")); //$NON-NLS-1$

    TableColumnLayout layout = new TableColumnLayout();
    tableComposite.setLayout(layout);
    layout.setColumnData(table.getColumn(0), new ColumnWeightData(COLUMN_WIDTH));
    
    editor = new TableEditor(table);
    editor.horizontalAlignment = SWT.LEFT;
    // The editor stretches over the full cell width, but never below EDITOR_MIN_WIDTH.
    editor.grabHorizontal = true;
    editor.minimumWidth = EDITOR_MIN_WIDTH;
    
    // Double-clicking a non-empty table opens an editor on the first selected row.
    table.addMouseListener(new MouseAdapter() {
      @Override
      public void mouseDoubleClick(MouseEvent e) {
        if (table.getItemCount() != 0) {
          // Clean up any previous editor control
          Control oldEditor = editor.getEditor();
          if (oldEditor != null)
            oldEditor.dispose();

          // Identify the selected row
          TableItem sel = table.getSelection()[0];
          doEditCell(sel);
        }
      }
    });    
    
    return contents;
  }

  /**
   * The editor Text is a child of the table and is positioned over column 0 of the given row.
   */
  private void doEditCell(TableItem cell) {
    if (cell == null)
      return;

    /*
     * Set up a single line editor over the selected item.
     */
    final Text newEditor = new Text(
      table, SWT.SINGLE);
    newEditor.setText(cell.getText());
    // The row's text is captured before the modify listener is added, because that listener
    // overwrites the row on every keystroke. This saved value is the only way to revert.
    final String oldText = newEditor.getText();
    // Copies each keystroke straight into the row, so the row already holds the new text by the
    // time focus is lost.
    newEditor.addModifyListener(new ModifyListener() {
      public void modifyText(ModifyEvent e) {
        Text text = (Text) editor.getEditor();
        editor.getItem().setText(text.getText());
      }
    });
    newEditor.selectAll();
    newEditor.setFocus();
    editor.setEditor(newEditor, cell, 0);

    // If focus is lost remove editor.
    newEditor.addFocusListener(new FocusAdapter() {
      @Override
      public void focusLost(FocusEvent e) {
        
        // Nothing is checked once the editor has already been disposed.
        if ( (e.widget == null)
          || (e.widget.isDisposed()) ) {
          return;
        }
        
        Text text = (Text) editor.getEditor();
        
        // The text is validated according to the current mode. On failure the row reverts to its
        // text from before the edit. A valid IP can still be rewritten into normal form, or its
        // row removed as a duplicate, inside validateIPAddress.
        if (isVlanSelected()) {
          if (!validateVlan(text.getText())) {
            editor.getItem().setText(oldText);
          }
        } else {
          if (!validateIPAddress(text.getText())) {
            editor.getItem().setText(oldText);
          }
        }
        // The editor is disposed whether or not the value passed, so the next double click starts
        // fresh.
        e.widget.dispose();
      }
    });
  }
  
  /**
   * Validate IP address while editing table cell.
   * @param text from editor
   * @return true if IP was validated
   */
  private boolean validateIPAddress(String text) {
    // cannot be empty
    if (text.length() == 0) {
      IStatus status = new Status(IStatus.ERROR, Messages.getString("SubscriberInfoDialog.PLUG_IN_ID"), 0, Messages.getString("SubscriberInfoDialog.ERROR_MSG_EMPTY_IP"), //$NON-NLS-1$ //$NON-NLS-2$
        null);
      ErrorDialog.openError(getShell(), Messages.getString("SubscriberInfoDialog.ERROR_MSG_ILLEGAL_IP"), //$NON-NLS-1$
        Messages.getString("SubscriberInfoDialog.ILLEGAL_VALUE"), status); //$NON-NLS-1$
      return false;
    }

    // The parsed range supplies both the normalised text written to the row and the key used in
    // the duplicate check.
    IPRange ipRange;
    
    // IPRange constructor will throw IllegalArgumentException if wrong IP
    try {
      String s = getIpType(text);
      
      if (s.equals("Ipv4")) {
        String value;
        
        if (!text.contains("/")) {
          value = text + '/' + MASK_LIMIT;
        } else {
          value = text;
        }
        ipRange = IPRange.valueOf(value);
        // The row shows IPRange's own string form rather than the raw input.
        editor.getItem().setText(ipRange.toString());
    
      } else if (s.equals("Ipv6")) {
        if (text.contains("/")) {
          // An IPv6 prefix must lie between MASK_LIMIT and 128. For example, 2001:db8::/64 passes,
          // while 2001:db8::/16 throws and is reported through the catch below.
          int value = Integer.parseInt(text.split("/")[1]);
          if (value < MASK_LIMIT || value > 128) {
            throw new IllegalArgumentException("Illegal IP address");
          }
          ipRange = new IPRange(text, 128);
          editor.getItem().setText(ipRange.toString());
        } else {
          ipRange = new IPRange(text, 128);
          editor.getItem().setText(ipRange.toString());
        } 
      } else {
        // getIpType returned Invalid; the throw sends it through the same error dialog as a parse
        // failure.
        throw new IllegalArgumentException("Illegal IP address");
      }
    }
    catch (Exception e) {
      IStatus status = new Status(IStatus.ERROR, Messages.getString("SubscriberInfoDialog.PLUG_IN_ID"), 0,  //$NON-NLS-1$ 
        Messages.getString("SubscriberInfoDialog.ERROR_MSG_ILLEGAL_IP") + ' ' + text, null);   //$NON-NLS-1$
      ErrorDialog.openError(getShell(), Messages.getString("SubscriberInfoDialog.ERROR_MSG_ILLEGAL_IP"),  //$NON-NLS-1$
        Messages.getString("SubscriberInfoDialog.ILLEGAL_VALUE"), status); //$NON-NLS-1$
      return false;
    }
    
    // If another row already holds the same normalised range, the row being edited is dropped
    // instead of reverted. The method still returns true, so focusLost does not restore the old
    // text.
    if (isDuplicate(ipRange.toString())) {
      removeItem();
    }
    return true;
  }
  
  /**
   * Tries the masked IPv4 pattern, then the plain IPv4 pattern, then an IPv6 parse of the part
   * before any slash. It returns one of the exact strings Ipv4, Ipv6 or Invalid, and
   * validateIPAddress compares against those strings.
   */
  public String getIpType(String ipAddress) {
    final Matcher m1 = Utilities.VALID_IPV4_PATTERN_MASK.matcher(ipAddress);
    if (m1.matches()) {
      return "Ipv4";
    }
    
    final Matcher m2 = Utilities.VALID_IPV4_PATTERN.matcher(ipAddress);
    if (m2.matches()) {
      return "Ipv4";
    }
    
    try {
      IPv6Address.fromString(ipAddress.split("/")[0]);
      return "Ipv6"; 
    } catch (Exception e) {
      e.printStackTrace();
    }
    return "Invalid";
  }
  
  /**
   * Validate vlan while editing table cell.
   * @param text from editor
   * @return true if the vlan was validated
   */
  private boolean validateVlan(String text) {
     // Checks run in order: empty, not an integer, out of range, duplicate. The first failure
     // shows its own dialog and returns false, so the caller reverts the row.
     if (text.length() == 0) { 
      IStatus status = new Status(IStatus.ERROR, Messages.getString("SubscriberInfoDialog.PLUG_IN_ID"), 0, Messages.getString("SubscriberInfoDialog.ERROR_MSG_VLAN_EMPTY"),  //$NON-NLS-1$ //$NON-NLS-2$
        null);
      ErrorDialog.openError(getShell(), Messages.getString("SubscriberInfoDialog.ILLEGAL_VLAN"), //$NON-NLS-1$
        Messages.getString("SubscriberInfoDialog.ILLEGAL_VALUE"), status); //$NON-NLS-1$
      return false;
    }
    int value;

    try {
      value = Integer.parseInt(text);
    } catch (NumberFormatException nfe) {
        IStatus status = new Status(IStatus.ERROR, Messages.getString("SubscriberInfoDialog.PLUG_IN_ID"), 0, Messages.getString("SubscriberInfoDialog.ALLOWED_VLAN"), null);  //$NON-NLS-1$ //$NON-NLS-2$
      ErrorDialog.openError(getShell(), Messages.getString("SubscriberInfoDialog.ILLEGAL_VLAN"), //$NON-NLS-1$
        Messages.getString("SubscriberInfoDialog.ILLEGAL_VALUE"), status); //$NON-NLS-1$
      return false;
    }

    // Only 1 to VLAN_LIMIT is accepted; for example, 0 and 4093 are rejected and 100 passes.
    if (value < 1 || value > VLAN_LIMIT) {
      IStatus status = new Status(IStatus.ERROR, Messages.getString("SubscriberInfoDialog.PLUG_IN_ID"), 0, Messages.getString("SubscriberInfoDialog.ALLOWED_VLAN"),  //$NON-NLS-1$ //$NON-NLS-2$
        null);
      ErrorDialog.openError(getShell(), Messages.getString("SubscriberInfoDialog.ILLEGAL_VLAN"), //$NON-NLS-1$
        Messages.getString("SubscriberInfoDialog.ILLEGAL_VALUE"), status); //$NON-NLS-1$
      return false;
    }
    // Unlike the IP case, a duplicate VLAN is an error, and the row reverts to its old text.
    if (isDuplicate(text)) {
      IStatus status = new Status(IStatus.ERROR, Messages.getString("SubscriberInfoDialog.PLUG_IN_ID"), 0, Messages.getString("SubscriberInfoDialog.VLAN") + text + Messages.getString("SubscriberInfoDialog.VLAN_EXISTS"), null); //$NON-NLS-1$ //$NON-NLS-2$
      ErrorDialog.openError(getShell(), Messages.getString("SubscriberInfoDialog.ILLEGAL_VLAN"), //$NON-NLS-1$
        Messages.getString("SubscriberInfoDialog.ILLEGAL_VALUE"), status); //$NON-NLS-1$
      return false;
    }
    return true;
  }
  
  /**
   * Check if an item is duplicate.
   * @param text The text to search for.
   * @return True if the item is already in the table, false otherwise.
   */
  private boolean isDuplicate(String text) {

    boolean contains = false;
    // The selected row is skipped so that the row being edited is not counted as a duplicate of
    // itself. With no selection the index is -1, and every row is compared.
    int index = table.getSelectionIndex();
    TableItem[] items = table.getItems();

    for (int i = 0; i < items.length; i++) {
      if ( (i != index) && items[i].getText().equals(text)) {
        contains = true;
        break;
      }
    }
    return contains;
  }

  /**
   * Adds a new option in the table.
   */
  private void addVlan() {
	  // Finds the smallest positive number not yet used as a row's text, appends it and selects
	  // it. For example, with rows 1 and 3 present, it adds 2.
	  boolean contains;
      for (int i = 1;; i++) {
          contains = false;
          for (final TableItem tableItem : table.getItems()) {
              if (tableItem.getText().equals(String.valueOf(i))) {
                  contains = true;
                  break;
              }
          }
          if (!contains) {
              final TableItem item = new TableItem(table, 0);
              item.setText(String.valueOf(i));
              table.setFocus();
              table.setSelection(item);
              return;
          }
      }
  }
  
  /** 
   * Add IP to the table.
   */
  private void addIPAddress() {
	  boolean contains;
      for (int i = 1;; i++) {
          contains = false;
          for (final TableItem tableItem : table.getItems()) {
              if (tableItem.getText().equals("0.0.0." + String.valueOf(i) + "/32")) {
                  contains = true;
                  break;
              }
          }
          if (!contains) {
              final TableItem item = new TableItem(table, 0);
              item.setText("0.0.0." + String.valueOf(i) + "/32");
              table.setFocus();
              table.setSelection(item);
              return;
          }
      }
  }
  
  /**
   * Removes the selected item in the table.
   */
  private void removeItem() {
    // The caller must ensure a row is selected; both the remove button and the duplicate path in
    // validateIPAddress act on the selected row.
    int index = table.getSelectionIndex();
    table.remove(index);    
    table.setFocus();
    table.update();
    // ensure that selection will be get on table _after_ removing
    if (index == table.getItemCount()) {
      table.select(index - 1);
    } else {
      table.select(index);      
    }
  }

  /**
   * Set dialog values. Dialog could be used to add of just edit subscriber.
   */
  private void setProperties() {
    // Domains must be filled before setDomain can pick one in edit mode.
    fillDomains();

    if (isEdit) {
      // Edit mode always works on the first subscriber selected in the view.
      subscriber = smView.getSelectedSubscribers().get(0);
      // keep the old data in case the update fails.
      Subname=subscriber.getName();
      Submapping=subscriber.getMappings();
      Submonitor=subscriber.getMonitor();
      Subpackage=subscriber.getPackageId();
      Subdomain=subscriber.getDomain();
      
      // The domain is set before the package, because the domain change reloads the package list
      // and would wipe a package chosen earlier.
      setDomain(subscriber.getDomain());
      populateSubscriberMappings(subscriber.getMappings());
      setName(subscriber.getName());
      setPackageName(subscriber.getPackageId());
      setMonitor(subscriber.getMonitor());
      // Both radios are set explicitly, since setting one programmatically does not clear the
      // other. setSelection sends no selection event, so the stash lists stay empty until the user
      // switches mode.
      selectIPAddress(!subscriber.getMappings().isUsingVlan());
      selectVlan(subscriber.getMappings().isUsingVlan());
      if (table.getItemCount() != 0) {
        table.select(0);
      }
      // The name cannot be changed in edit mode, because the edit is carried out by removing and
      // then re-adding the subscriber under that same name.
      name.setEnabled(false);
      setTitle(Messages.getString("SubscriberInfoDialog.EDIT_SUBSCRIBER_TITLE") + '"' + getName() + //$NON-NLS-1$
        '"');
    } else {
      // edit == false
      setTitle(Messages.getString("SubscriberInfoDialog.ADD_SUBSCRIBER_TITLE")); //$NON-NLS-1$
      // A blank subscriber is created now; okPressed fills it from the widgets.
      subscriber = new SubscriberData(""); //$NON-NLS-1$
      setDefaultName();
    }
  }

  /**
   * Generate default name
   */
  private void setDefaultName() {

    // Use the default name with the first number that no subscriber has yet.
    int index = 1;
    String newName;
    try {
      // Counts up from 1 until the session has no subscriber with that name. For example, if the
      // default name followed by 1 and by 2 already exist, the name ending in 3 is used.
      do {
        newName = Messages.getString("SubscriberInfoDialog.DEFAULT_NAME") + index; //$NON-NLS-1$
        index++;
      } while (SmUtils.contains(session, newName));
        name.setText(newName);
    } catch (Exception e) {
      IStatus status = new Status(IStatus.ERROR, Messages.getString("SubscriberInfoDialog.PLUG_IN_ID"), 0, e.getMessage(), null); //$NON-NLS-1$
      ErrorDialog.openError(getShell(), Messages.getString("SubscriberInfoDialog.SUBSCRIBER_ERROR"),  //$NON-NLS-1$
         Messages.getString("SubscriberInfoDialog.SUBSCRIBER_ERROR"), status);  //$NON-NLS-1$
      close();
      Engage.fireErrorNotification(e.getMessage());
    }

  }

  /**
   * Fill the Combo box of domain names with real values. 
   */
  private void fillDomains() {
    // NOT_INTRODUCED is item 0, and it is selected by default, so getDomain returns null until the
    // user picks a domain.
    domain.add(NOT_INTRODUCED);
    
    String[] domains = (String [] ) null;
    domains = smData.getDomains();

    for (int i = 0; i < domains.length; i++) {
      domain.add(domains[i]);
    }
    domain.select(0);
  }

  @Override
  protected void okPressed() {
    // In edit mode, nothing is sent to the SM if the package, monitor, mappings and domain all
    // still match the subscriber. Two null domains count as a match.
    if (isEdit) {
      // Validate if data are different and change it after
      String [] subscriberMappingsArray = subscriber.getMappings().getMapping();
      String [] mappingsArray = fillSubscriberMappings().getMapping();
      // If old and current data are the same we close the dialog without 
      // any operation because the user could have opened the dialog and not
      // changed anything.
      if ( (getPackageName() == subscriber.getPackageId()) &&
           (getMonitor() == subscriber.getMonitor()) &&
           Arrays.deepEquals(subscriberMappingsArray, mappingsArray) ) {
        if (getDomain() == null && subscriber.getDomain() == null) {
          close();
          return;
        }
        if (getDomain() != null && subscriber.getDomain() != null
          && getDomain().equals(subscriber.getDomain())) {
          close();
          return;
        }
      }
    } else if (!validateName(getName())) {
      return;
    }

    if (!validateInputs()) {
      return;
    }

    // For a new subscriber, an existing subscriber with the same name is removed here if the user
    // agrees. If the user declines, the dialog has already been closed.
    if (!isEdit && !overwriteSubscriber(getName())) {
      return;
    }

    try {
      // The subscriber is updated from the widgets before the job starts, because the job runs
      // after close() has disposed the widgets.
      subscriber.setName(getName());
      subscriber.setMonitor(getMonitor());
      subscriber.setPackageId(getPackageName());
      subscriber.setMappings(fillSubscriberMappings());
      subscriber.setDomain(getDomain());

      final SmPagingManager smPagingManager = smView.getSmPagingManager();
      Job subscriberJob = new Job(Messages.getString("SubscriberInfoDialog.SUBSCRIBER_JOB")) { //$NON-NLS-1$
        @Override
        protected IStatus run(IProgressMonitor progressMonitor) {
          // syncExec runs the SM calls and the view refresh on the UI thread, because they touch
          // the view's widgets.
          Display.getDefault().syncExec(new Runnable() {
            public void run() {
              try {
                SubscriberList subscriberList;
                if (isEdit) {
                  // An edit is done as remove followed by login under the same name; the view then
                  // reloads the page the subscriber now falls on.
                  SmUtils.remove(session, subscriber.getName());
                  SmUtils.login(session, subscriber, subscriber.getDomain());
                  int addedSubscriberPage = smPagingManager.findSubscriberPage(subscriber.getName());
                  subscriberList = smPagingManager.refreshPage(addedSubscriberPage);
                  Engage.fireNotification(Messages.getString("SubscriberInfoDialog.EDIT_INFO_OK")); //$NON-NLS-1$
                } else {
                  // A new subscriber triggers a full reload and returns the view to page 1.
                  SmUtils.login(session, subscriber, subscriber.getDomain());
                  smPagingManager.reload();
                  subscriberList = smPagingManager.refreshPage(1);
                  Engage.fireNotification(Messages.getString("SubscriberInfoDialog.ADD_INFO_OK")); //$NON-NLS-1$
                }
                smView.getTableViewer().setInput(subscriberList);
                smView.getPagingPanel().updatePageNumberLabel();
              } catch (Exception e) {
                IStatus status = new Status(IStatus.ERROR, Messages.getString("SubscriberInfoDialog.PLUG_IN_ID"), 0, //$NON-NLS-1$
                  Messages.getString("SubscriberInfoDialog.ERROR_ADD_EDIT") + '\n' + e.getMessage(), null); //$NON-NLS-1$
                try {
                  val = ErrorDialog.openError(SubscriberInfoDialog.this.getShell(),
                    Messages.getString("SubscriberInfoDialog.SUBSCRIBER_ERROR"), //$NON-NLS-1$
                    Messages.getString("SubscriberInfoDialog.SUBSCRIBER_ERROR"), status); //$NON-NLS-1$
                  // restore the old subscriber after a failed edit
                  if ((val == 0 || val == 1) && isEdit) {
                    SubscriberData subscriberdup = smView.getSelectedSubscribers().get(0);
                    subscriberdup.setName(Subname);
                    subscriberdup.setMonitor(Submonitor);
                    subscriberdup.setPackageId(Subpackage);
                    subscriberdup.setMappings(Submapping);
                    subscriberdup.setDomain(Subdomain);
                    SmUtils.login(session, subscriberdup, subscriberdup.getDomain());
                    smPagingManager.reload();
                  }
                } catch (Exception e1) {
                  Engage.fireErrorNotification(e1.getMessage());
                }
                // getName() here is the name of the job
                Engage.fireErrorNotification(getName()
                  + Messages.getString("SubscriberInfoDialog.FAILED") + e.getMessage()); //$NON-NLS-1$
                SubscriberInfoDialog.this.close();
              }
            }
          });
          // The job always ends with OK status; failures reach the user only through dialogs and
          // notifications.
          return Status.OK_STATUS;
        }
      };
      subscriberJob.schedule();
      // The dialog closes as soon as the job is scheduled, without waiting for the SM calls to
      // finish.
      close();
    } catch (Exception e) {
      IStatus status = new Status(IStatus.ERROR, Messages.getString("SubscriberInfoDialog.PLUG_IN_ID"), 0, //$NON-NLS-1$
        Messages.getString("SubscriberInfoDialog.ERROR_ADD_EDIT") + '\n' + e.getMessage(), null); //$NON-NLS-1$
      ErrorDialog.openError(getShell(), Messages.getString("SubscriberInfoDialog.SUBSCRIBER_ERROR"), //$NON-NLS-1$
        Messages.getString("SubscriberInfoDialog.SUBSCRIBER_ERROR"), status); //$NON-NLS-1$
      close();
      Engage.fireErrorNotification(e.getMessage());
    }
  }

  /**
   * Check the subscriber name.
   * @param subscriberName The name to check
   * @return True if the name is valid
   */
  private boolean validateName(String subscriberName) {
    try {
      // An invalid name makes checkValidity throw; its message is shown, and okPressed keeps the
      // dialog open.
      SubscriberName.checkValidity(subscriberName);
      return true;
    } catch (Exception e) {
      IStatus status = new Status(IStatus.ERROR, Messages.getString("SubscriberInfoDialog.PLUG_IN_ID"), 0, e.getMessage(), null); //$NON-NLS-1$
      ErrorDialog.openError(getShell(), Messages.getString("SubscriberInfoDialog.SUBSCRIBER_ERROR"), //$NON-NLS-1$
        Messages.getString("SubscriberInfoDialog.WRONG_INFO"), status); //$NON-NLS-1$
      return false;
    }
  }

  /**
   * Ask the user whether an existent subscriber with the same name should be replaced.
   * @param subscriberName The name of the new subscriber
   * @return True if the subscriber can be added
   */
  private boolean overwriteSubscriber(String subscriberName) {
    try {
      // If no subscriber has this name, the add goes ahead with no question asked.
      if (!SmUtils.contains(session, subscriberName)) {
        return true;
      }
      boolean answer = MessageDialog.openQuestion(getShell(),
        Messages.getString("SubscriberInfoDialog.SUBSCRIBER_MANAGER"), //$NON-NLS-1$
        subscriberName + Messages.getString("SubscriberInfoDialog.SUB_EXISTS") + '\n' //$NON-NLS-1$
          + Messages.getString("SubscriberInfoDialog.QUESTION_REPLACE_SUB")); //$NON-NLS-1$
      // A yes answer removes the existing subscriber from the SM before the new one is added. A no
      // answer closes the dialog and stops the add.
      if (answer) {
        SmUtils.remove(session, subscriberName);
        return true;
      }
      close();
      return false;
    } catch (Exception e) {
      IStatus status = new Status(IStatus.ERROR, Messages.getString("SubscriberInfoDialog.PLUG_IN_ID"), 0, e.getMessage(), null); //$NON-NLS-1$
      ErrorDialog.openError(getShell(), Messages.getString("SubscriberInfoDialog.SUBSCRIBER_ERROR"), //$NON-NLS-1$
        Messages.getString("SubscriberInfoDialog.SUBSCRIBER_ERROR"), status); //$NON-NLS-1$
      return false;
    }
  }

  /**
   * VLAN mappings need a domain.
   * @return True if the inputs are valid
   */
  private boolean validateInputs() {
    // VLAN mappings are rejected without a domain; IP mappings need none.
    if (isVlanSelected() && getDomain() == null) {
      IStatus status = new Status(IStatus.ERROR, Messages.getString("SubscriberInfoDialog.PLUG_IN_ID"), 0, //$NON-NLS-1$
        Messages.getString("SubscriberInfoDialog.ERROR_VLAN_VALID_DOMAIN"), null); //$NON-NLS-1$
      ErrorDialog.openError(getShell(), Messages.getString("SubscriberInfoDialog.SUBSCRIBER_ERROR"), //$NON-NLS-1$
        Messages.getString("SubscriberInfoDialog.WRONG_INFO"), status); //$NON-NLS-1$
      return false;
    }
    return true;
  }

  public String getName() {
    return name.getText();
  }

  public void setName(String newName) {
    name.setText(newName);
  }

  /**
   * @return The package id; the first entry stands for no package.
   */
  public int getPackageName() {
    // Converts the combo index to a package id: index 0 (NO_PACKAGE) gives -1, and index 3 gives
    // 2.
    return packageName.getSelectionIndex() - 1;
  }

  public void setPackageName(int newPackageNameIndex) {
    // Inverse of getPackageName, so -1 selects NO_PACKAGE.
    packageName.select(newPackageNameIndex + 1);
  }

  public String getDomain() {
    String domainText = domain.getText();
    // The placeholder entry is reported as null, so callers never see NOT_INTRODUCED as a domain
    // name.
    if (domainText.equals(NOT_INTRODUCED)) {
      return null;
    }
    return domainText;
  }

  public void setDomain(String newDomain) {
    // null is shown as the placeholder entry, mirroring getDomain.
    if (newDomain == null) {
      domain.setText(NOT_INTRODUCED);
    } else {
      domain.setText(newDomain);
    }
  }

  public int getMonitor() {
    // Returns 1 when the box is checked and 0 otherwise, the same encoding setMonitor accepts.
    if (monitor.getSelection()) {
      return 1;
    }
    return 0;
  }

  public void setMonitor(int newMonitor) {
    // Values other than 0 or 1 leave the check state alone and disable the box instead.
    if (newMonitor == 1) {
      monitor.setSelection(true);
    } else if (newMonitor == 0) {
      monitor.setSelection(false);
    } else {
      monitor.setEnabled(false);
    }
  }

  public boolean isVlanSelected() {
    return vlan.getSelection();
  }

  public void selectVlan(boolean selected) {
    vlan.setSelection(selected);
  }

  public void selectIPAddress(boolean selected) {
    ipAddress.setSelection(selected);
  }

  /**
   * Build the mappings from the table.
   * @return The subscriber mappings
   */
  private SubscriberMappings fillSubscriberMappings() {
    SubscriberMappings mappings = new SubscriberMappings();
    for (TableItem tableItem : table.getItems()) {
      if (isVlanSelected()) {
        isIPMapping = false;
        mappings.add("0.0.0.0/0@" + tableItem.getText()); //$NON-NLS-1$
      } else {
        isIPMapping = true;
        mappings.add(tableItem.getText());
      }
    }
    return mappings;
  }

  /**
   * Fill the table with the subscriber mappings.
   * @param subscriberMappings The mappings to show
   */
  private void populateSubscriberMappings(SubscriberMappings subscriberMappings) {
    String[] mappingsArray;
    // The subscriber's own VLAN flag decides which list is shown, matching the radio set in
    // setProperties.
    if (subscriberMappings.isUsingVlan()) {
      mappingsArray = subscriberMappings.getVlanMappings();
    } else {
      mappingsArray = subscriberMappings.getMappings();
    }
    for (String mapping : mappingsArray) {
      TableItem item = new TableItem(table, SWT.NONE);
      // IPv6 ranges are shown in their normal form
      if (mapping.contains(":")) {
        try {
          IPRange ipRange = new IPRange(mapping, 128);
          item.setText(ipRange.toString());
        } catch (Exception e) {
          e.printStackTrace();
        }
      } else {
        item.setText(mapping);
      }
    }
  }
}
