/*
 * A Swing dialog for editing the policy's zone list: zones appear in a list on the left, and the
 * IP-range items of the selected zone appear in an editable, sortable table on the right.
 * updateUiWithPolicy builds the list model from getPolicy().getZoneList(), calls init to lay out
 * and wire the controls, selects the first zone, and then calls updateRightSideInfo.
 * updateRightSideInfo rebuilds the item table model for whichever zone is selected. Every change
 * to zones or items marks the policy dirty through Policy.setDirty. The zone list is checked with
 * the EMF Diagnostician on four occasions: before closing, before adding a zone, on each selection
 * change, and on each selection change made through the selection model. Import and export run
 * JFace wizards on the SWT display thread and then refresh the Swing list.
 */
package com.lorsaza.apps.console.policy;

import com.cisco.scasbb.backend.classification.ClassificationFactory;
import com.cisco.scasbb.backend.classification.Zone;
import com.cisco.scasbb.backend.classification.ZoneItem;
import com.cisco.scasbb.backend.classification.ZoneList;
import com.cisco.scasbb.backend.classification.util.ClassificationModelHelper;
import com.cisco.scasbb.client.ui.engage.EngagePlugin;
import com.cisco.scasbb.client.ui.engage.ServConfEditor2;
import com.cisco.scasbb.client.ui.engage.imex.ExportServConfWizard;
import com.cisco.scasbb.client.ui.engage.imex.ImportServConfWizard;
import com.lorsaza.apps.console.BaseDialog;
import com.lorsaza.apps.console.BasicListCellRenderer;
import com.lorsaza.apps.console.ConsoleDefaultDialog;
import com.lorsaza.apps.console.model.TableSorter;
import com.lorsaza.apps.console.model.ZoneItemsTableModel;
import com.lorsaza.apps.console.model.ZoneListListModel;
import com.lorsaza.apps.engage.common.DuplicateItemException;
import com.lorsaza.apps.engage.policy.Policy;
import com.lorsaza.apps.framework.commons.IPRange;
import com.lorsaza.apps.framework.utils.UniqueNameGenerator;
import com.lorsaza.infra.contextmenu.ContextMenuBridge;
import com.lorsaza.infra.swing.Utils;
import com.lorsaza.infra.util.message.ResourceMessage;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javax.swing.DefaultCellEditor;
import javax.swing.DefaultListSelectionModel;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.border.BevelBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;

import org.apache.log4j.Category;
import org.eclipse.emf.common.util.Diagnostic;
import org.eclipse.emf.ecore.util.Diagnostician;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

public class ListsDialog extends ConsoleDefaultDialog {

    /**
     * Passed as the second argument to IPRange.createFromSignificantBits for every item that
     * addUnusedIpToList generates.
     */
    private static final byte IP_MASK = (byte) 32;
    private static Category logcat = Category.getInstance( ListsDialog.class );
    private JButton addButton = new JButton();
    private JButton addListButton = new JButton();
    private JButton importButton = new JButton();
    private JButton exportButton = new JButton();
    private BorderLayout baseBorderLayout = new BorderLayout();
    private JPanel basePanel = new JPanel();
    private JButton editListButton = new JButton();
    private FlowLayout listsButtonLayout = new FlowLayout();
    private JTable zoneItemList = new JTable();
    /**
     * Replaced by updateRightSideInfo each time a zone is selected. It stays null until a zone has
     * been selected, and the add and remove item actions work on it.
     */
    private ZoneItemsTableModel zoneItemsTableModel = null;
    private FlowLayout itemsButtonLayout = new FlowLayout();
    private JToolBar itemsButtonPanel = new JToolBar();
    private JPanel impExpButtonPanel = new JPanel();
    private BorderLayout itemsLayout = new BorderLayout();
    private JPanel itemsPanel = new JPanel();
    private JScrollPane jScrollPane = new JScrollPane();
    private JScrollPane leftScrollPane = new JScrollPane();
    private JTabbedPane leftTabbedPane = new JTabbedPane();
    /**
     * Assigned in updateUiWithPolicy and again after an import. init installs it on zoneListList,
     * so it must be set before init runs.
     */
    private ZoneListListModel zoneListListModel;
    private JToolBar listsButtonPanel = new JToolBar();
    private JPanel listsPanel = new JPanel();
    private JList zoneListList = new JList();
    private BorderLayout packagesLayout = new BorderLayout();
    private JButton removeButton = new JButton();
    private JButton removeListButton = new JButton();
    private JTabbedPane rightTabbedPane = new JTabbedPane();

    private JSplitPane splitPane = new JSplitPane();
    /**
     * Replaced inside init by a new BorderLayout panel, which holds the items panel and the
     * import/export buttons.
     */
    private JPanel rightPane = new JPanel();

    public ListsDialog() {
        this(null, "", true);
    }

    /**
     * The cancel button is removed and the OK button is relabeled "Close", so doDefaultOkAction is
     * the path by which the dialog closes.
     */
    public ListsDialog(Frame frame, String title, boolean modal) {
        super(frame, title, modal);
        removeCancelButton();
        setOkButtonText("Close", "Close");
    }

    @Override
    public void doDefaultOkAction() {

        // A cell edit that is still open is committed first, so the typed IP range reaches the
        // model before validation runs.
        if (zoneItemList.getCellEditor() != null
                && zoneItemList.isEditing()) {
            zoneItemList.getCellEditor().stopCellEditing();
        }

        String errMsg = stopEditingAndValidate();

        // When validation fails, the dialog stays open: the selected zone is scrolled into view,
        // the error is shown, and super is not called.
        if (errMsg != null) {
            scrollSelectionIntoView();
            promptResolveErrorMsg(errMsg);
            return;
        }

        super.doDefaultOkAction();
    }

    @Override
    protected void updateUiWithPolicy() {
        // The model must exist before init, because init hands it to zoneListList.
        zoneListListModel = new ZoneListListModel(getPolicy().getZoneList());
        init();

        // With no zones, nothing is selected, and updateRightSideInfo takes its disabled branch.
        if (!zoneListListModel.getZoneList().getZones().isEmpty())
            zoneListList.setSelectedIndex(0);

        updateRightSideInfo();
    }

    /**
     * Adds an item that the selected zone's table does not yet hold. Candidates are the list index
     * shifted into the top byte, ORed with a counter. For example, listIndex 2 gives rangePrefix
     * 33554432, so 33554432, 33554433, and so on are tried until contains returns false. From
     * index 128 upward, the shift sets the sign bit; for example, 128 << 24 is -2147483648.
     */
    private void addUnusedIpToList(int listIndex) {
        IPRange ipRange = null;
        int count = 0;
        int rangePrefix = listIndex << 24;
        do {
            ipRange = IPRange.createFromSignificantBits(rangePrefix | count++, IP_MASK);
        } while (zoneItemsTableModel.contains(ipRange));

        zoneItemsTableModel.add(ipRange);
    }

    /**
     * Remove is only useful when the table has rows. Add is left as updateRightSideInfo set it.
     */
    private void updateButtons() {
        if (zoneItemList.getModel().getRowCount() == 0) {
            removeButton.setEnabled(false);
        } else {
            removeButton.setEnabled(true);
        }

    }

    private void updateRightSideInfo() {
        // Any open edit is committed before the table model is swapped out below, so the value is
        // written to the previously selected zone.
        if (zoneItemList.getCellEditor() != null
                && zoneItemList.isEditing()) {
            zoneItemList.getCellEditor().stopCellEditing();
        }

        // With no zone selected, every item and zone action is disabled, and the table gets an
        // empty DefaultTableModel. The import button is not changed here, so it keeps its current
        // state.
        if (zoneListList.isSelectionEmpty()) {
            zoneItemList.removeAll();
            rightTabbedPane.setEnabled(false);
            zoneItemList.setEnabled(false);
            addButton.setEnabled(false);
            removeButton.setEnabled(false);
            rightTabbedPane.setSelectedIndex(0);

            zoneItemList.setModel(new DefaultTableModel());
            removeListButton.setEnabled(false);
            editListButton.setEnabled(false);
            exportButton.setEnabled(false);
            return;
        }

        Zone selectedZone = getSelectedZone();
        // getSelectedZone can still return null if the model has no zone at the selected index. In
        // that case the controls are left untouched.
        if (selectedZone == null) {
            return;
        }

        rightTabbedPane.setEnabled(true);
        zoneItemList.setEnabled(true);

        removeListButton.setEnabled(true);
        editListButton.setEnabled(true);

        addButton.setEnabled(true);
        removeButton.setEnabled(true);
        importButton.setEnabled(true);
        exportButton.setEnabled(true);

        // The table shows a TableSorter wrapped around the zone's items. The text-field editor for
        // column 0 is installed after setModel because JTable rebuilds its columns when the model
        // changes, which would drop an earlier editor.
        zoneItemsTableModel = new ZoneItemsTableModel(selectedZone.getZoneItems());
        TableSorter sorter = new TableSorter(zoneItemsTableModel);
        zoneItemList.setModel(sorter);
        TableColumn tableColumn = zoneItemList.getColumnModel().getColumn(0);
        JTextField ipRangeTextField = new JTextField();
        ipRangeTextField.setName("SmartNETListsDialog.ipRangeTextField");
        tableColumn.setCellEditor(new DefaultCellEditor(ipRangeTextField));
        // Selecting the first row lets the remove button act straight away. updateButtons then
        // disables remove if the zone has no items.
        if (zoneItemList.getModel().getRowCount() > 0) {
            zoneItemList.setRowSelectionInterval(0, 0);
        }

        updateButtons();
    }


    void importButton_actionPerformed() {
        Shell shell = getShell();
        // The wizard is built and opened on the SWT display thread through asyncExec, so the Swing
        // event that triggered it returns at once.
        shell.getDisplay().asyncExec(new Runnable() {
            public void run() {
                ImportServConfWizard impWizard = new ImportServConfWizard();
                ArrayList al = new ArrayList();
                // The wizard is initialised with a selection holding the value 3 and an empty
                // string.
                al.add(Integer.valueOf(3));
                al.add("");
                StructuredSelection sel = new StructuredSelection(al);

                impWizard.init(PlatformUI.getWorkbench(), sel);

                if (impWizard != null) {
                    WizardDialog dialog = new WizardDialog(getShell(), impWizard);
                    dialog.setPageSize(300, 500);
                    // open() blocks until the wizard closes. After that, the zone list is read
                    // again from the policy, so any imported zones appear. The last zone is then
                    // selected.
                    dialog.open();
                    ZoneList zoneList = getPolicy().getZoneList();
                    zoneListListModel = new ZoneListListModel(zoneList);
                    zoneListList.setModel(zoneListListModel);
                    int size = zoneList.getZones().size();
                    if (size > 0)
                        zoneListList.setSelectedIndex(size - 1);
                    updateRightSideInfo();
                }
            }

        });
    }

    void exportButton_actionPerformed() {
        Shell shell = getShell();
        // Runs the same way as the import: the selection is built the same way and the wizard is
        // opened on the SWT display thread. The Swing list is not refreshed afterwards.
        shell.getDisplay().asyncExec(new Runnable() {
            public void run() {
                ExportServConfWizard expWizard = new ExportServConfWizard();
                ArrayList al = new ArrayList();
                al.add(Integer.valueOf(3));
                al.add("");
                StructuredSelection sel = new StructuredSelection(al);

                expWizard.init(PlatformUI.getWorkbench(), sel);

                if (expWizard != null) {
                    WizardDialog dialog = new WizardDialog(getShell(), expWizard);
                    dialog.setPageSize(300, 500);
                    dialog.open();
                }
            }

        });
    }


    void addButton_actionPerformed() {
        Zone selectedZone = getSelectedZone();
        if (selectedZone == null) {
            return;
        }

        // A pending edit is committed first, so it is not lost when the new row is added.
        if (zoneItemList.getCellEditor() != null
                && zoneItemList.isEditing()) {
            zoneItemList.getCellEditor().stopCellEditing();
        }

        Policy.setDirty(getPolicy(), true);

        int rowIndex = 0;
        int selectedIndex = zoneListList.getSelectedIndex();

        // The index of the selected zone in the list seeds the generated range. Zones at different
        // list positions therefore start from different prefixes.
        addUnusedIpToList(selectedIndex);

        // The last row is selected, focused and scrolled into view so the user can edit the new
        // item at once.
        if (zoneItemsTableModel.getRowCount() > 0) {
            rowIndex = zoneItemsTableModel.getRowCount() - 1;
            zoneItemList.requestFocus();
            zoneItemList.setRowSelectionInterval(rowIndex, rowIndex);
            zoneItemList.scrollRectToVisible(
                    zoneItemList.getCellRect(rowIndex, 0, true));
        }
        updateButtons();
    }

    void addListButton_actionPerformed() {
        // A new zone cannot be added while the existing zones fail validation.
        String errMsg = stopEditingAndValidate();

        if (errMsg != null) {
            scrollSelectionIntoView();
            promptResolveErrorMsg(errMsg);
            return;
        }

        // The name is built from the prefix "Zone" and the names already in the list, so that it
        // does not clash with them.
        String defaultName = UniqueNameGenerator.nextName("Zone",
                zoneListListModel.getZoneList().getZones().iterator());

        Zone zone = ClassificationFactory.eINSTANCE.createZone();
        zone.setName(defaultName);
        
        ListPropertiesDialog listPropertiesDialog = new ListPropertiesDialog();
        listPropertiesDialog.setPolicy(getPolicy());
        listPropertiesDialog.setModel(zoneListListModel);
        listPropertiesDialog.setZone(zone);
        
        // The zone is put into the model before the properties dialog opens, so the dialog can
        // check it against the other zones. If adding fails, the user gets a message and the
        // dialog does not open.
        addZoneToModel(zone);
        // addZoneToModel reports failures itself and throws nothing, so this check on membership
        // is the only sign that the add failed.
        if (!zoneListListModel.getZoneList().getZones().contains(zone)) {
            return;
        }
        
        // On OK, the dialog's values are copied into the zone, and it is selected as the last
        // entry. On cancel, the last entry is removed, which undoes the provisional add.
        if (listPropertiesDialog.showModal() == JOptionPane.OK_OPTION) {
            Policy.setDirty(getPolicy(), true);
            listPropertiesDialog.updateZone(zone);
            int rowIndex = zoneListListModel.getSize() - 1;
            zoneListList.requestFocus();
            zoneListList.setSelectedIndex(rowIndex);
            zoneListList.scrollRectToVisible(zoneListList.getCellBounds(rowIndex, 0));
        } else {
            int rowIndex = zoneListListModel.getSize() - 1;
            zoneListListModel.removeZone(rowIndex);
        }
    }

    /**
     * Turns each failure of addZone into a beep and a resource message: duplicates give
     * "policy.list.duplicate", IllegalArgumentException gives "policy.list.string", and
     * IndexOutOfBoundsException gives "policy.list.maximum". Any other exception is only logged.
     * No exception leaves this method.
     */
    private void addZoneToModel(Zone zone) {
        try {
            zoneListListModel.addZone(zone);
        } catch (DuplicateItemException exception) {
            logcat.error(exception.toString());
            Toolkit.getDefaultToolkit().beep();
            com.lorsaza.infra.util.message.ResourceMessage resMsg =
                getMessage("policy.list.duplicate");
            resMsg.showMessageDialog();
        } catch (IllegalArgumentException exception) {
        	logcat.error(exception.toString());
            Toolkit.getDefaultToolkit().beep();
            com.lorsaza.infra.util.message.ResourceMessage resMsg = 
            	BaseDialog.getMessage("policy.list.string");
            resMsg.showMessageDialog();
        }
        catch (IndexOutOfBoundsException exception) {
        	logcat.error(exception.toString());
            Toolkit.getDefaultToolkit().beep();
            com.lorsaza.infra.util.message.ResourceMessage resMsg = 
                BaseDialog.getMessage("policy.list.maximum");
                resMsg.showMessageDialog();
        }
        catch ( Exception exception ) {
            logcat.error( exception.toString() );
        }
    }

    /**
     * Opens the properties dialog on the selected zone. Nothing happens if there is no selection.
     */
    void editList() {
        ListPropertiesDialog listPropertiesDialog = new ListPropertiesDialog();
        listPropertiesDialog.setPolicy(getPolicy());
        Zone selectedZone = getSelectedZone();
        if (selectedZone == null) {
            return;
        }
        listPropertiesDialog.setModel(zoneListListModel);
        listPropertiesDialog.setZone(selectedZone);
        if (listPropertiesDialog.showModal() == JOptionPane.OK_OPTION) {
            try {
                // updateZone can reject the dialog's values with IllegalArgumentException. That is
                // reported to the user, and the zone keeps whatever updateZone had already
                // applied.
                listPropertiesDialog.updateZone(selectedZone);
            } catch (IllegalArgumentException exception) {
            	logcat.error(exception.toString());
                Toolkit.getDefaultToolkit().beep();
                com.lorsaza.infra.util.message.ResourceMessage resMsg = 
                	BaseDialog.getMessage("policy.list.string");
                resMsg.showMessageDialog();
            }
        }
        // The list is repainted on every outcome, so a renamed zone is shown with its new name.
        zoneListList.repaint();
    }  

    void editListButton_actionPerformed() {
        if (zoneListList.isSelectionEmpty()) {
            return;
        }
        editList();
    }

    private void init() {
        basePanel.setLayout(baseBorderLayout);
        // Double clicks are routed to zoneListMouseClicked, which opens the edit dialog.
        zoneListList.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                zoneListMouseClicked(e);
            }
        });
        zoneListList.setModel(zoneListListModel);
        zoneListList.setCellRenderer(new BasicListCellRenderer());
        // A custom selection model is installed so that each selection change runs zone validation
        // (see createSelectionModel).
        zoneListList.setSelectionModel(createSelectionModel());
        basePanel.setPreferredSize(new Dimension(455, 300));
        Utils.normalizeButton(editListButton);
        editListButton.setActionCommand("edit");
        editListButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                editListButton_actionPerformed();
            }
        });
        Utils.normalizeButton(removeListButton);
        removeListButton.setActionCommand("remove");
        removeListButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                removeListButton_actionPerformed();
            }
        });
        Utils.normalizeButton(addListButton);
        addListButton.setActionCommand("add");
        addListButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                addListButton_actionPerformed();
            }
        });

        // Resizes are clamped to a minimum size in this_componentResized.
        addComponentListener(new ComponentAdapter() {
            @Override
            public void componentResized(ComponentEvent e) {
                this_componentResized(e);
            }
        });

        getContentPane().add(basePanel);

        listsButtonLayout.setAlignment(FlowLayout.LEFT);
        itemsButtonLayout.setAlignment(FlowLayout.LEFT);
        listsButtonPanel.setLayout(listsButtonLayout);
        listsButtonPanel.setFloatable(false);
        listsButtonPanel.setRollover(true);
        zoneListList.putClientProperty("JTree.lineStyle", "Angled");
        zoneListList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // Each selection change rebuilds the right-hand table through updateRightSideInfo.
        zoneListList.addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                zoneListSelectionChanged();
            }
        });
        listsPanel.setLayout(packagesLayout);
        Utils.normalizeButton(addButton);
        addButton.setActionCommand("add");
        addButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                addButton_actionPerformed();
            }
        });
        zoneItemList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        zoneItemList.getTableHeader().setReorderingAllowed(false);
        // The header is set to null, so the single-column item table is shown with no header row.
        zoneItemList.setTableHeader(null);
        Utils.normalizeButton(removeButton);
        removeButton.setActionCommand("remove");
        removeButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                removeButton_actionPerformed();
            }
        });

        importButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                importButton_actionPerformed();
            }
        });

        exportButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                exportButton_actionPerformed();
            }
        });

        itemsPanel.setLayout(itemsLayout);
        itemsPanel.setBorder(new BevelBorder(BevelBorder.LOWERED));
        itemsButtonPanel.setLayout(itemsButtonLayout);
        itemsButtonPanel.setFloatable(false);
        itemsButtonPanel.setRollover(true);
        impExpButtonPanel.setLayout(new FlowLayout());

        basePanel.add(splitPane, BorderLayout.CENTER);

        // JSplitPane takes the constraint strings "left" and "right" to place its two components,
        // so the zones tab sits on the left and the items tab on the right.
        splitPane.add(leftTabbedPane, "left");
        rightPane = new JPanel(new BorderLayout());
        rightPane.add(itemsPanel, BorderLayout.CENTER);
        rightPane.add(impExpButtonPanel, BorderLayout.SOUTH);
        splitPane.add(rightTabbedPane, "right");
        impExpButtonPanel.add(importButton);
        impExpButtonPanel.add(exportButton);
        rightTabbedPane.add(rightPane, "Zone Items");
        itemsPanel.add(itemsButtonPanel, BorderLayout.NORTH);
        itemsButtonPanel.add(addButton, null);

        itemsButtonPanel.add(removeButton, null);

        itemsPanel.add(jScrollPane, BorderLayout.CENTER);
        jScrollPane.getViewport().add(zoneItemList, null);
        leftTabbedPane.add(listsPanel, "Zones");

        listsPanel.add(listsButtonPanel, BorderLayout.NORTH);
        listsButtonPanel.add(addListButton, null);

        listsButtonPanel.add(removeListButton, null);

        listsButtonPanel.add(editListButton, null);

        listsPanel.add(leftScrollPane, BorderLayout.CENTER);
        leftScrollPane.getViewport().add(zoneListList, null);
        // The divider starts 175 pixels from the left, and the dialog starts at 550 by 280.
        splitPane.setDividerLocation(175);
        setSize(550, 280);

        assignButton(addButton);
        assignButton(removeButton);
        assignButton(addListButton);
        assignButton(removeListButton);
        assignButton(editListButton);

        addButton.setToolTipText("Add Zone Item");
        removeButton.setToolTipText("Delete Zone Item");
        addListButton.setToolTipText("Add Zone");
        removeListButton.setToolTipText("Delete Zone");
        editListButton.setToolTipText("Edit Zone");
        
        importButton.setText("Import...");
        exportButton.setText("Export...");
        importButton.setToolTipText("Import Zone");
        exportButton.setToolTipText("Export Zone");

        // Init Context menu
        ContextMenuBridge.getInstance().initPopupMenu(zoneListList, listsButtonPanel);
        ContextMenuBridge.getInstance().initPopupMenu(zoneItemList, itemsButtonPanel);

        // Fixed component names give each control a stable identifier that does not depend on its
        // text.
        removeButton.setName("SmartNETListsDialog.removeButton");
        zoneListList.setName("SmartNETListsDialog.listTree");
        editListButton.setName("SmartNETListsDialog.editListButton");
        addListButton.setName("SmartNETListsDialog.addListButton");
        addButton.setName("SmartNETListsDialog.addButton");
        removeListButton.setName("SmartNETListsDialog.removeListButton");
        zoneItemList.setName("SmartNETListsDialog.hostList");

    }

    /*-------------------------------------------------------------
    * This method will be used when navigation from view/editor
    * panels to ZoneView
    -------------------------------------------------------------*/
    public void selectZone(Object o) {
        // Finds the first list element that equals the zone's name and selects it. Nothing changes
        // if there is no match. The argument is cast to Zone, so a non-Zone argument throws
        // ClassCastException, and null fails at getName.
        if (zoneListList == null || zoneListList.getModel() == null)
            return;

        ListModel m = zoneListList.getModel();
        int size = m.getSize();
        Zone z1 = (Zone) o;
        String zoneName = z1.getName();
        for (int i = 0; i < size; i++) {
            Object name = m.getElementAt(i);
            if (zoneName.equals(name)) {

                zoneListList.setSelectedIndex(i);
                break;
            }

        }
    }

    // Validates the zones before each selection change and applies the
    // selection once more later on the event thread.
    private ListSelectionModel createSelectionModel() {
        // Reselecting the row that is already selected returns early, with no validation and no
        // prompt. For example, with row 2 selected, a second click on row 2 has
        // getMinSelectionIndex() == 2 == index1.
        return new DefaultListSelectionModel() {
            @Override
            public void setSelectionInterval(int index0, int index1) {
                if (getMinSelectionIndex() == index1)
                    return;

                // The selection is applied even when validation fails. The error is then shown as
                // a plain message, without blocking the change.
                String errMsg = stopEditingAndValidate();

                super.setSelectionInterval(index0, index1);

                if (errMsg != null) {
                    promptErrorMsg(errMsg);
                }

                final int idx0 = index0;
                final int idx1 = index1;
                // The same interval is applied once more after the pending events have run.
                // callSuperSetSelectionLater reaches the DefaultListSelectionModel version
                // directly, so the later call does not validate or prompt again.
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        callSuperSetSelectionLater(idx0, idx1);
                    }
                });
            }

            // An inner Runnable cannot call super on this anonymous model, so this helper exposes
            // the superclass method to it.
            private void callSuperSetSelectionLater(int index0, int index1) {
                super.setSelectionInterval(index0, index1);
            }
        };
    }

    /**
     * Commits any open cell edit so the latest typed value is included in the check. Returns null
     * when the zones are valid, and otherwise returns a message ready to show.
     */
    protected String stopEditingAndValidate() {
        if (zoneItemList.getCellEditor() != null &&
                zoneItemList.isEditing()) {
            zoneItemList.getCellEditor().stopCellEditing();
        }

        return validateZones();
    }

    private String validateZones() {
        Diagnostic diagnostic = Diagnostician.INSTANCE.validate(getPolicy().getZoneList());
        // Only ERROR and WARNING make a message; lower severities count as valid. Just the first
        // child diagnostic is reported. If an error has no children, the loop never runs, and null
        // is returned.
        if (diagnostic.getSeverity() == Diagnostic.ERROR
                || diagnostic.getSeverity() == Diagnostic.WARNING) {
            for (Iterator i = diagnostic.getChildren().iterator(); i.hasNext();) {
                Diagnostic childDiagnostic = (Diagnostic) i.next();
                return getErrorMessage(childDiagnostic);
            }
        }
        return null;
    }

    private String getErrorMessage(Diagnostic childDiagnostic) {
        List data = childDiagnostic.getData();
        // Codes 3 and 5 get messages naming the zones involved, read from fixed positions in the
        // diagnostic's data list. Every other code uses the diagnostic's own message.
        switch (childDiagnostic.getCode()) {
        // zone indices uniqueness constraint
        case 3:
            // Data positions 1 and 2 hold the two zones that share an index, and the first zone's
            // index is shown.
            Zone z1 = (Zone) data.get(1);
            Zone z2 = (Zone) data.get(2);
            
            return new StringBuilder("Zone ID uniqueness violation error: \n")
            .append("Zone '").append(z1.getName()).append("' and zone '")
            .append(z2.getName()).append("' have the same numeric ID: ")
            .append(z1.getIndex()).toString();            

        // unique zone items constraint
        case 5:

            // Data position 2 holds the repeated item, and positions 1 and 3 hold the two zones
            // that contain it.
            ZoneItem item1 = (ZoneItem) data.get(2);
            String itemString = toFormattedString(item1);
            Zone zone1 = (Zone) data.get(1);
            Zone zone2 = (Zone) data.get(3);
            
            return new StringBuilder("Item uniqueness violation error: duplicate Zone Item ")
            .append(itemString).append("\nThis Zone Item is contained in ")
            .append("zone '").append(zone1.getName()).append("' and in zone '")
            .append(zone2.getName()).append("'").toString();
        
        default:
            return childDiagnostic.getMessage();
        }
    }

    private String toFormattedString(ZoneItem item) {
        // A null item gives an empty string, so the message is still built.
        if (item == null) {
            return ""; //$NON-NLS-1$
        }
        return item.getIpRange().toCanonicalForm();
    }

    /**
     * Brings the selected zone into view before an error message is shown.
     */
    private void scrollSelectionIntoView() {
        zoneListList.ensureIndexIsVisible(zoneListList.getSelectedIndex());
    }

    /**
     * Used when an action (closing or adding a zone) is stopped by a validation error. The message
     * goes into the "policy.list.resolve_error" template.
     */
    private void promptResolveErrorMsg(String msg) {
        Toolkit.getDefaultToolkit().beep();
        com.lorsaza.infra.util.message.ResourceMessage resMsg =
            BaseDialog.getMessage("policy.list.resolve_error", new Object[] { msg	});
        resMsg.showMessageDialog();
    }

    /**
     * Used after a selection change that went ahead despite errors. It uses the
     * "policy.list.error" template.
     */
    private void promptErrorMsg(String msg) {
        Toolkit.getDefaultToolkit().beep();
        com.lorsaza.infra.util.message.ResourceMessage resMsg =
            BaseDialog.getMessage("policy.list.error", new Object[] { msg });
        resMsg.showMessageDialog();
    }

    void zoneListMouseClicked(MouseEvent e) {

        // Double click opens the zone for editing
        if (!zoneListList.isSelectionEmpty() && (e.getClickCount() == 2)) {
            editList();
        }
    }

    void zoneListSelectionChanged() {
        updateRightSideInfo();
    }

    void removeButton_actionPerformed() {
        // Requires both a selected item row and a selected zone. Otherwise there is nothing to
        // remove from.
        if (zoneItemList.getSelectedRow() < 0 || zoneListList.isSelectionEmpty()) {
            return;
        }

        // Ends any edit first, so the editor does not write into a row after it has been deleted.
        if (zoneItemList.getCellEditor() != null
                && zoneItemList.isEditing()) {
            zoneItemList.getCellEditor().stopCellEditing();
        }

        int lastIndex = zoneItemList.getSelectedRow();
        Policy.setDirty(getPolicy(), true);

        zoneItemsTableModel.remove(zoneItemList.getSelectedRow());

        // The selection moves to the row now at the removed position, or to the new last row. For
        // example, with three rows, removing row 2 selects row 1. Removing the only row gives -1,
        // and nothing is selected.
        lastIndex = Math.min(lastIndex, zoneItemsTableModel.getRowCount() - 1);
        zoneItemList.repaint();

        if (lastIndex >= 0) {
            zoneItemList.setRowSelectionInterval(lastIndex, lastIndex);
        }

        updateButtons();
    }

    void removeListButton_actionPerformed() {
        if (zoneListList.isSelectionEmpty()) {
            return;
        }

        int option;
        com.lorsaza.infra.util.message.ResourceMessage resMsg;
        // The first confirmation is asked for every zone. The second one, after the reference
        // search, is asked only when references are found.
        Zone zone = getSelectedZone();

        // If the selected zone has references, inform the user and ask
        // for confirmation before deleting it together with its references.
        resMsg = BaseDialog.getMessage("policy.zone.remove",
                zone.getName());

        option = resMsg.showConfirmDialog(JOptionPane.YES_NO_OPTION);

        if (option != JOptionPane.YES_OPTION) {
            return;
        }

        // Finds the places in the service list that use this zone. removeReferrers below clears
        // them before the zone itself is removed.
        Collection crossReferences = EcoreUtil.UsageCrossReferencer.find(zone,
                getPolicy().getClassificationCfg().getServiceList());

        if (crossReferences != null && !crossReferences.isEmpty()) {
            resMsg = BaseDialog.getMessage(
                    "policy.zone.references",
                    zone.getName());

            option = resMsg.showConfirmDialog(JOptionPane.YES_NO_OPTION);

            if (option != JOptionPane.YES_OPTION) {
                return;
            }
        }

        Policy.setDirty(getPolicy(), true);
        ClassificationModelHelper.removeReferrers(crossReferences);
        int selectedIdx = zoneListList.getSelectedIndex();
        // When the last zone has been removed, the method ends here, which skips the reselect and
        // the editor refresh below.
        zoneListListModel.removeZone(selectedIdx);

        if (zoneListListModel.getSize() == 0) {
            return;
        }

        // The zone before the removed one is selected. For example, removing index 3 selects 2,
        // and removing index 0 selects the new first zone.
        int focusIdx = (selectedIdx == 0) ? 0 : selectedIdx - 1;
        zoneListList.requestFocus();
        zoneListList.setSelectedIndex(focusIdx);
        zoneListList.scrollRectToVisible(zoneListList.getCellBounds(focusIdx, 0));

        // refresh entire policy view to reflect changes.

        ServConfEditor2 editor = EngagePlugin.getDefault().getServConfViewManager()
                .getActiveServConfEditor();

        if (editor != null) {
            editor.refreshPolicyView();
        }
        updateRightSideInfo();
    }

    /**
     * Enforces a minimum size of 260 by 200. For example, 200 by 150 first becomes 260 by 150. The
     * height check then reads the new width and sets 260 by 200.
     */
    void this_componentResized(ComponentEvent e) {
        Component component = e.getComponent();
        if (component.getWidth() < 260)
            component.setSize(260, component.getHeight());

        if (component.getHeight() < 200)
            component.setSize(component.getWidth(), 200);
    }

    /**
     * Returns null when nothing is selected. Otherwise it returns the model's zone at the selected
     * index, which is what all zone actions work on.
     */
    private Zone getSelectedZone() {
        if (zoneListList.isSelectionEmpty()) {
            return null;
        }

        return zoneListListModel.getZoneAt(zoneListList.getSelectedIndex());
    }
}
