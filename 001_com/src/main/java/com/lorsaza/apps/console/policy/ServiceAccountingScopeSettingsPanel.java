/*
 * A Swing panel that sets, for one accounting scope, whether a service maps to an exclusive usage
 * counter and at which counter index. The constructor builds the widgets. setPolicy must come
 * before setService, because setService reads the policy's service list to set the checkbox and
 * fill the index combo. While the checkbox is ticked, the combo offers free indices and is
 * enabled. While it is clear, the combo shows only the parent service's index and is disabled.
 * getNewCounterIndex gives the result back.
 */
package com.lorsaza.apps.console.policy;

import com.lorsaza.apps.engage.common.ItemNotFoundException;
import com.lorsaza.apps.engage.policy.AccountingScope;
import com.lorsaza.apps.engage.policy.Policy;
import com.lorsaza.apps.engage.policy.Service;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;

import org.apache.log4j.Category;

public class ServiceAccountingScopeSettingsPanel extends JPanel {

    
    /**
     * Used only to log each service passed to setService.
     */
    private static Category logcat = Category.getInstance(ServiceAccountingScopeSettingsPanel.class);
    private JComboBox counterIndexComboBox;
    private JTextField counterNameTextField;
    private JCheckBox exclusiveCounterChkBox;
    /**
     * Read by getParentService; setService fills it from the service's parent name.
     */
    private String parenServiceName;
    private AccountingScope scope;
    private Service service;
    private Policy policy;

    public ServiceAccountingScopeSettingsPanel(AccountingScope scope) {
        this.scope = scope;
        initPanel();
    }

    public JTextField getCounterNameTextField() {
        return counterNameTextField;
    }

    public JCheckBox getExclusiveCounterChkBox() {
        return exclusiveCounterChkBox;
    }

    /**
     * Returns -1 when the checkbox is clear. Otherwise it returns the combo's selected Integer.
     */
    public int getNewCounterIndex() {
        return getExclusiveCounterChkBox().isSelected() ? ((Integer)counterIndexComboBox.getSelectedItem()).intValue() : -1;
    }

    public String getParenServiceName() {
        return parenServiceName;
    }

    public void setParenServiceName(String parenServiceName) {
        this.parenServiceName = parenServiceName;
    }

    /**
     * The parent name must be set first, because updating the combo model reads it for the
     * parent's index. The checkbox is updated before the combo, because the combo model depends on
     * the checkbox state. setSelected fires no ActionEvent, so the combo is rebuilt here
     * explicitly.
     */
    public void setService(Service service) {
        logcat.debug(service);
        this.service = service;
        setParenServiceName(service.getParentName());
        updateExclusiveCounerChkBox();
        updateCounterIndexComboModel();
    }

    private JPanel createChkBoxPanel() {
        JPanel chkBoxPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
        // The scope's string form is put into the label.
        exclusiveCounterChkBox = new JCheckBox("Map this Service to an exclusive " + scope + " usage counter");
        chkBoxPanel.add(exclusiveCounterChkBox);
        return chkBoxPanel;
    }

    private JPanel createCounterIndexPanel() {
        JPanel counterIndexPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
        counterIndexComboBox = new JComboBox();
        // This needs the checkbox, so createChkBoxPanel must run before this in initPanel, or this
        // call would throw a NullPointerException.
        getExclusiveCounterChkBox().addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                counterIndexComboBox.setEnabled(getExclusiveCounterChkBox().isSelected());
                updateCounterIndexComboModel();
                // A non-editable JComboBox ignores an item that is not in its list. For example,
                // after unticking, the model holds only the parent's index, say 4. If the
                // service's own index is 7, the first item, 4, stays selected.
                counterIndexComboBox.setSelectedItem(new Integer(getService().getCounterIndex(scope)));
            }
        });
        counterIndexPanel.add(new JLabel("Counter Index: "));
        counterIndexPanel.add(counterIndexComboBox);
        return counterIndexPanel;
    }

    private JPanel createCounterNamePanel() {
        JPanel counterNamePanel = new JPanel(new BorderLayout());
        counterNamePanel.add(new JLabel(scope + " counter used by this service: "), "West");

        // The field is read-only and cannot take focus; its text is set by callers through
        // getCounterNameTextField.
        counterNameTextField = new JTextField();
        counterNameTextField.setFont(UIManager.getFont("Label.font"));
        Border outsideBorder = BorderFactory.createEtchedBorder();
        Border insideBorder = BorderFactory.createEmptyBorder(2, 2, 2, 2);
        counterNameTextField.setBorder(BorderFactory.createCompoundBorder(outsideBorder, insideBorder));
        counterNameTextField.setEditable(false);
        counterNameTextField.setFocusable(false);
        counterNameTextField.setColumns(20);
        counterNameTextField.addCaretListener(createMoveLeftCaretListener());
        counterNamePanel.add(counterNameTextField, "East");
        return counterNamePanel;
    }

    private JPanel createCounterSettingsPanel() {
        JPanel counterSettingsPanel = new JPanel(new BorderLayout());
        counterSettingsPanel.add(createCounterNamePanel(), "North");
        counterSettingsPanel.add(createCounterIndexPanel(), "South");
        return counterSettingsPanel;
    }

    /**
     * Any caret move schedules a jump back to the start, so a long counter name shows its
     * beginning.
     */
    private CaretListener createMoveLeftCaretListener() {
        return new CaretListener() {
            public void caretUpdate(CaretEvent e) {
                moveNameFieldCaretToTheLeftLater();
            }

        };
    }

    /**
     * The service's own index is put at position 0 when it already has an exclusive counter. This
     * way the current index is offered, and the new model selects it by default. For example, free
     * indices [3, 5] with the service exclusive on 2 give [2, 3, 5].
     */
    private Integer[] getAvailableCounterIndices() {
        List availableCounterIndices = policy.getServiceList().getAvailableCounterIndices(scope);
        if (getService().isCounterExclusive(scope)) {
            availableCounterIndices.add(0, new Integer(getService().getCounterIndex(scope)));
        }
        return (Integer[])availableCounterIndices.toArray(new Integer[0]);
    }

    /**
     * Falls back to the policy's default service when the stored parent name is not found in the
     * service list.
     */
    private Service getParentService() {
        Service parentService;
        try {
            parentService = policy.getServiceList().getService(parenServiceName);
        } catch (ItemNotFoundException e) {
            parentService = policy.getServiceList().getDefaultService();
        }
        return parentService;
    }

    private Service getService() {
        return service;
    }

    private void initPanel() {
        setLayout(new BorderLayout(0, 2));
        add(createChkBoxPanel(), "North");
        add(createCounterSettingsPanel(), "Center");
    }

    /**
     * The move is deferred with invokeLater, out of the caret listener that triggered it. The
     * check against 0 ends the cycle: setCaretPosition(0) fires one more caret update, and that
     * update finds the caret already at 0 and schedules nothing.
     */
    private void moveNameFieldCaretToTheLeftLater() {
        if (counterNameTextField.getCaretPosition() != 0) {
            SwingUtilities.invokeLater(new Runnable() {

                public void run() {
                    counterNameTextField.setCaretPosition(0);
                }

            });
        }
    }

    private void updateCounterIndexComboModel() {
        if (getExclusiveCounterChkBox().isSelected()) {
            counterIndexComboBox.setModel(new DefaultComboBoxModel(getAvailableCounterIndices()));
        } else {
            // With the checkbox clear, the service uses its parent's counter, so the only entry is
            // the parent's actual index for this scope.
            Service parentService = getParentService();
            Integer parentCounterIndex = new Integer(parentService.getActualCounterIndex(scope));
            counterIndexComboBox.setModel(new DefaultComboBoxModel(new Integer[] { parentCounterIndex }));
        }
        counterIndexComboBox.setEnabled(getExclusiveCounterChkBox().isSelected());
    }

    private void updateExclusiveCounerChkBox() {
        getExclusiveCounterChkBox().setSelected(getService().isCounterExclusive(scope));
        List availableCounterIndices = policy.getServiceList().getAvailableCounterIndices(scope);
        // The box stays enabled if the service is already exclusive, or if at least one index is
        // free. A non-exclusive service with no free index cannot be switched.
        getExclusiveCounterChkBox().setEnabled(getService().isCounterExclusive(scope) || availableCounterIndices.size() != 0);
    }
    
    protected void setPolicy(Policy policy)
	{
		this.policy = policy;
	}
    
}
