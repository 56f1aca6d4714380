/*
 * Dialog for viewing and editing the calendars of the policy. The calendars are listed on the
 * left; the right side edits the selected calendar's name, its time-slot matrix and four time
 * frame names. updateUiWithPolicy first runs init, which builds every widget, and then
 * setCalendar, which shows the calendar at row 0 as the default. matrixModel is the shared state:
 * it always points at the calendar whose name is in the text field, and a selection change writes
 * that name back before switching. Closing by OK, Cancel or the window all go through
 * doDefaultOkAction. That method stores names and stops on duplicates, or else schedules policy
 * validation, marks the policy dirty and disposes the dialog.
 */
package com.lorsaza.apps.console.policy;

import com.cisco.scasbb.client.ui.emf.PolicyVaildationJob;
import com.lorsaza.apps.console.BasicListCellRenderer;
import com.lorsaza.apps.console.ConsoleDefaultDialog;
import com.lorsaza.apps.console.model.CalendarTimeSlotMatrixModel;
import com.lorsaza.apps.console.timematrix.TimeFrameEditor;
import com.lorsaza.apps.console.timematrix.TimeSlotMatrixChooser;
import com.lorsaza.apps.console.timematrix.TimeSlotMatrixModel;
import com.lorsaza.apps.engage.common.DuplicateItemException;
import com.lorsaza.apps.engage.policy.Policy;
import com.lorsaza.apps.engage.policy.TimeSlotMatrix;
import com.lorsaza.infra.contextmenu.ContextMenuBridge;
import com.lorsaza.infra.swing.Utils;
import com.lorsaza.infra.swing.VerticalFlowLayout;
import com.lorsaza.infra.util.message.ResourceMessage;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.apache.log4j.Category;

public class CalendarDialog extends ConsoleDefaultDialog {
    private static Category logcat = Category.getInstance(CalendarDialog.class);

    private JPanel basePanel = new JPanel();
    private BorderLayout borderLayout1 = new BorderLayout();
    private JLabel calendarLabel = new JLabel();
    private JList calendarList;
    private JTextField calendarNameField;
    private JPanel calendarPanel = new JPanel();
    private FlowLayout flowLayout1 = new FlowLayout();
    private TimeFrameEditor framePanel1 = new TimeFrameEditor();
    private TimeFrameEditor framePanel2 = new TimeFrameEditor();
    private TimeFrameEditor framePanel3 = new TimeFrameEditor();
    private TimeFrameEditor framePanel4 = new TimeFrameEditor();
    private JPanel jPanel1 = new JPanel();
    /**
     * Stays null until setCalendar runs; storeName writes the name field into this model's matrix,
     * so it must still hold the previously shown calendar when a selection change begins.
     */
    private TimeSlotMatrixModel matrixModel;
    private TimeSlotMatrixChooser matrixPanel = new TimeSlotMatrixChooser();

    // keeps track of which time frame is currently the selected one
    // that selection is based on the TimeFrameEditors' button states

    private ButtonGroup tfButtonGroup;
    private VerticalFlowLayout verticalFlowLayout1 = new VerticalFlowLayout();

    public CalendarDialog() {
        // No owner frame, an empty title and non-modal; the constructor below replaces the title
        // anyway.
        this((Frame)null, "", false);
    }

    public CalendarDialog(Frame parent, String title, boolean modal) {
        super(parent, title, modal);
        // With no cancel button and OK relabelled "Close", the only button closes the dialog and
        // keeps all edits.
        removeCancelButton();
        setOkButtonText("Close", "Close");
        this.setTitle(getResourceManager().getFactory().getResourceString("action.calendar.WindowTitle"));
    }

    protected void updateUiWithPolicy() {
        // init must run first because it creates calendarList and calendarNameField, which
        // setCalendar reads.
        init();
        setCalendar();
    }

    private void setCalendar() {
        // Row 0 is treated as the default calendar, here and in storeName and updateButtons.
        TimeSlotMatrix matrix = (TimeSlotMatrix)calendarList.getModel()
                                                            .getElementAt(0);
        matrixModel = new CalendarTimeSlotMatrixModel(matrix);
        calendarNameField.setText(matrix.getName());
        matrixPanel.setModel(matrixModel);
        setTfNamesModel();
        refreshTfToggleButtons();
        // Selecting row 0 fires the selection listener, which re-reads the same calendar; because
        // matrixModel already holds the default calendar, storeName leaves its fixed name alone.
        calendarList.setSelectedIndex(0);
    }

    public void doDefaultCancelAction() {
        // Cancel behaves exactly like OK, so edits are kept however the dialog is closed.
        doDefaultOkAction();
    }

    public void doDefaultOkAction() {
        // On a duplicate calendar name the dialog stays open and the time frame names are not
        // stored.
        try {
            storeName();
        } catch (DuplicateItemException e) {
            handleDuplicateName(e);
            return;
        }

        try {
            storeTfNames();
        } catch (DuplicateItemException exception) {
            handleDuplicateTfNames(exception);
            return;
        }

        // Validation runs as a scheduled job only after both name stores succeed.
        PolicyVaildationJob job = PolicyVaildationJob.createJob();
        job.setPolicy(getPolicy());
        PolicyVaildationJob.schedule(job);

        // The policy is marked dirty and the package table refreshed before the dialog is
        // disposed.
        updateConsoleMain();
        dispose();
    }

    private JPanel createCalendarNamePanel() {
        JPanel calendarNamePanel = new JPanel(new FlowLayout(FlowLayout.LEFT,
                                                             0, 0));
        JLabel calendarNameLabel = new JLabel("Calendar Name: ");
        calendarNamePanel.add(calendarNameLabel);
        calendarNameField = new JTextField();
        calendarNameField.setColumns(30);
        calendarNamePanel.add(calendarNameField);
        calendarNameLabel.setLabelFor(calendarNameField);

        return calendarNamePanel;
    }

    private void handleDuplicateTfNames(DuplicateItemException exception) {
        logcat.debug(exception);
        showDuplicateTfNamesMsg();
    }

    private void handleDuplicateName(DuplicateItemException e) {
        logcat.debug(e.getMessage(), e);
        Toolkit.getDefaultToolkit().beep();
        ResourceMessage resMsg = getMessage("policy.calendar.duplicate");
        resMsg.showMessageDialog();

        // Selecting and focusing the field is deferred to the event queue, so it runs after the
        // message dialog has closed and pending events have been handled.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                calendarNameField.selectAll();
                calendarNameField.requestFocus();
            }
        });
    }

    private void showDuplicateTfNamesMsg() {
        Toolkit.getDefaultToolkit().beep();
        ResourceMessage resMsg = getMessage("policy.calendar.duplicate_tf");
        resMsg.showMessageDialog();
    }

    private void init() {
        calendarPanel.setLayout(verticalFlowLayout1);
        verticalFlowLayout1.setHgap(12);
        verticalFlowLayout1.setVgap(12);

        JPanel calendarNamePanel = createCalendarNamePanel();
        calendarPanel.add(calendarNamePanel);

        calendarLabel.setText("Define Time Frames for this Calendar:");
        calendarLabel.setLabelFor(basePanel);
        basePanel.setLayout(borderLayout1);
        framePanel4.setMinimumSize(new Dimension(32, 21));
        framePanel4.setPreferredSize(new Dimension(128, 21));
        // The four frame editors get indexes 3, 2, 1 and 0; framePanel1 holds frame 0 and is
        // placed first in the row.
        framePanel4.setTimeFrameIndex(3);
        framePanel3.setMinimumSize(new Dimension(32, 21));
        framePanel3.setPreferredSize(new Dimension(128, 21));
        framePanel3.setTimeFrameIndex(2);
        framePanel2.setMinimumSize(new Dimension(32, 21));
        framePanel2.setPreferredSize(new Dimension(128, 21));
        framePanel2.setTimeFrameIndex(1);
        framePanel1.setMinimumSize(new Dimension(32, 21));
        framePanel1.setPreferredSize(new Dimension(128, 21));
        framePanel1.setTimeFrameIndex(0);
        jPanel1.setLayout(flowLayout1);
        basePanel.add(matrixPanel, BorderLayout.CENTER);
        basePanel.add(jPanel1, BorderLayout.SOUTH);
        // Frame 0 starts selected, because refreshTfToggleButtons only re-clicks buttons that are
        // already selected.
        framePanel1.getButton().setSelected(true);
        jPanel1.add(framePanel1, null);
        jPanel1.add(framePanel2, null);
        jPanel1.add(framePanel3, null);
        jPanel1.add(framePanel4, null);

        // define button group for TF editor buttons
        tfButtonGroup = new ButtonGroup();
        // The group keeps at most one of the four frame buttons selected at a time.
        tfButtonGroup.add(framePanel1.getButton());
        tfButtonGroup.add(framePanel2.getButton());
        tfButtonGroup.add(framePanel3.getButton());
        tfButtonGroup.add(framePanel4.getButton());

        JSplitPane splitPane = new JSplitPane();
        // Disabling the split pane keeps its divider from being dragged.
        splitPane.setEnabled(false);
        JTabbedPane leftTabbedPane = new JTabbedPane();
        JTabbedPane rightTabbedPane = new JTabbedPane();
        splitPane.add(leftTabbedPane, JSplitPane.LEFT);
        splitPane.add(rightTabbedPane, JSplitPane.RIGHT);

        rightTabbedPane.add(calendarPanel, "Calendar Parameters");

        JPanel listPanel = new JPanel(new BorderLayout());
        CalendarListModel calendarListModel = new CalendarListModel(getPolicy()
                                                                        .getCalendarList());
        // CalendarListModel reads the calendar array of the policy directly, so adds and removes
        // in the array show up in the list.
        calendarList = new JList<>(calendarListModel);
        BasicListCellRenderer listCellRenderer = new BasicListCellRenderer();
        calendarList.setCellRenderer(listCellRenderer);

        JScrollPane scrollPane = new JScrollPane(calendarList);
        scrollPane.setPreferredSize(new Dimension(150, -1));
        listPanel.add(scrollPane, BorderLayout.CENTER);
        leftTabbedPane.add(listPanel, "Calendars");

        JToolBar toolBar = new JToolBar();
        toolBar.setLayout(new FlowLayout(FlowLayout.RIGHT, 0, 0));

        final JButton addButton = new JButton();
        addButton.setActionCommand("add");

        final JButton removeButton = new JButton();
        removeButton.setActionCommand("remove");

        Utils.normalizeButton(addButton);
        Utils.normalizeButton(removeButton);

        assignButton(addButton);
        assignButton(removeButton);

        // Every selection change, including the ones made by code in setCalendar,
        // createNewCalendar and removeCurrentCalendar, runs updateWhenSelectionChanges.
        calendarList.addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                updateWhenSelectionChanges(addButton, removeButton);
            }
        });

        addButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                createNewCalendar();
            }
        });

        removeButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                ResourceMessage resMsg = getMessage("policy.calendar.remove");

                // Any result other than 0 from the confirm dialog leaves the calendar in place.
                if (resMsg.showConfirmDialog(0) != 0) {
                    return;
                }

                removeCurrentCalendar();
            }
        });

        toolBar.add(addButton);
        toolBar.add(removeButton);
        toolBar.setFloatable(false);

        toolBar.setRollover(true);
        ContextMenuBridge.getInstance().initPopupMenu(calendarList, toolBar);

        listPanel.add(toolBar, BorderLayout.NORTH);

        getContentPane().add(splitPane, BorderLayout.NORTH);
        calendarPanel.add(calendarLabel, null);
        calendarPanel.add(basePanel, null);
        setResizable(false);
    }

    /**
     * Refreshes the selection state of the tf toggle buttons to read
     * the tf names from the tsmmodel
     */
    private void refreshTfToggleButtons() {
        // Only the selected button in the group is clicked, so the matching frame editor reads its
        // name again from the current model.
        for (Enumeration tfButtons = tfButtonGroup.getElements();
                tfButtons.hasMoreElements();) {
            JToggleButton button = (JToggleButton)tfButtons.nextElement();

            // only deselect/reselect selected buttons
            if (button.isSelected()) {
                // deselect/reselect shall trigger model read
                button.doClick();
            }
        }
    }

    // selects the calendar in the list by the calendarName

    private void setSelectedCalendarByName(String name) {
        // getIndexOf gives the row of the name in the order of the array's names, which is the
        // order the list shows.
        int index = ((CalendarListModel)calendarList.getModel()).getIndexOf(name);
        calendarList.setSelectedIndex(index);
    }

    private void setTfNamesModel() {
        TimeSlotMatrixModel model = matrixPanel.getModel();
        // All four frame editors share the matrix panel's model, so they must be rebound after
        // every model switch.
        framePanel4.setModel(model);
        framePanel1.setModel(model);
        framePanel2.setModel(model);
        framePanel3.setModel(model);
    }

    private void storeTfNames() throws DuplicateItemException {
        // The names go in frame index order 0 to 3, matching setTimeFrameIndex in init.
        String[] names = new String[] {
                framePanel1.getTimeFrameName(),
                framePanel2.getTimeFrameName(),
                framePanel3.getTimeFrameName(),
                framePanel4.getTimeFrameName()
            };

        try {
            // An IllegalArgumentException from the policy is reported to callers as a duplicate
            // name.
            getPolicy().setTimeFrameNames(names);
        } catch (IllegalArgumentException e) {
            logcat.error(e);
            throw new DuplicateItemException();
        }
    }

    private void updateButtons(JButton addButton, JButton removeButton) {
        // Row 0, the default, cannot be removed or renamed. For example, with row 2 selected and
        // not used by any package, remove and the name field are both enabled.
        boolean isNotDefault = (calendarList.getSelectedIndex() != 0);
        removeButton.setEnabled(isNotDefault &&
            !selectedCalendarIsReferencedByPkg());
        // At most 10 calendars are allowed: with 9 rows add stays enabled, and with 10 it is
        // disabled.
        addButton.setEnabled((calendarList.getModel().getSize() < 10));
        calendarNameField.setEnabled(isNotDefault);
    }

    /*
     * checks if the selected calendar is used by any package
     */
    private boolean selectedCalendarIsReferencedByPkg() {
        TimeSlotMatrix matrix = (TimeSlotMatrix)calendarList.getSelectedValue();
        CalendarListModel calendarModel = ((CalendarListModel)calendarList.getModel());

        return calendarModel.isReferencedByPkg(matrix.getName());
    }

    private void updateConsoleMain() {
        Policy.setDirty(getPolicy(), true);

        // The package table is refreshed only if a package edit panel currently exists.
        if (PackageEditPanel.packageEditPanel != null) {
            PackageEditPanel.packageEditPanel.updateTableCells();
        }
    }

    /*
     * First stores everything from the ui back to the model, then shows
     * the newly selected calendar
     */
    private void updateWhenSelectionChanges(JButton addButton,
        JButton removeButton) {
        try {
            // A duplicate name shows the message, but unlike closing, the switch to the new
            // selection still goes on.
            storeName();
        } catch (DuplicateItemException e) {
            handleDuplicateName(e);
        }

        updateButtons(addButton, removeButton);

        TimeSlotMatrix matrix = (TimeSlotMatrix)calendarList.getSelectedValue();

        // matrixModel is replaced only after storeName, because storeName writes into the calendar
        // the old model held.
        matrixModel = new CalendarTimeSlotMatrixModel(matrix);
        calendarNameField.setText(matrix.getName());
        matrixPanel.setModel(matrixModel);

        try {
            // The frame editors still show the names read before the switch; the names are set on
            // the policy as a whole, not on one calendar.
            storeTfNames();
        } catch (DuplicateItemException e) {
            showDuplicateTfNamesMsg();
        }

        setTfNamesModel();
        refreshTfToggleButtons();
    }

    private void storeName() throws DuplicateItemException {
        // Nothing is stored before the first calendar has been shown.
        if (matrixModel != null) {
            TimeSlotMatrix matrix = matrixModel.getMatrix();
            if (matrix != null) {
                // Default calendar always have a fixed name
                if (matrix != calendarList.getModel().getElementAt(0)) {
                    String oldName = matrix.getName();
                    String newName = calendarNameField.getText();
                    // Only a changed name is written back; an unchanged one skips setName.
                    if (!oldName.equals(newName)) {
                        matrix.setName(newName);
                    }
                }
            }
        }
    }

    protected void createNewCalendar() {
        // add new calendar shall return the calendarname of the added calendar
        String newCalName = ((CalendarListModel)calendarList.getModel()).createNewCalendar();
        setSelectedCalendarByName(newCalName);
    }

    protected void removeCurrentCalendar() {
        int selectedIndex = calendarList.getSelectedIndex();
        TimeSlotMatrix selectedMatrix = (TimeSlotMatrix)calendarList.getSelectedValue();
        CalendarListModel calendarModel = (CalendarListModel)calendarList.getModel();

        // The previous row is selected before removal, so the listener stores the current name and
        // switches away first. For example, removing row 3 selects row 2 and then drops the
        // calendar; row 0 never gets here because its remove button is disabled.
        calendarList.setSelectedIndex(selectedIndex - 1);
        calendarModel.removeByName(selectedMatrix.getName());
    }

    protected void this_windowClosing() {
        // Closing the window takes the same path as Close, storing edits and validating.
        doDefaultCancelAction();
    }
}
