package com.lorsaza.apps.console.policy.rule;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;

/**
 * Ties a check box to a set of controls that are enabled only while the check box is selected.
 */
public class CheckBoxGroup {

    private final JCheckBox checkBox;

    private final Component[] controls;

    /**
     * Creates a new instance.
     *
     * @param checkBox the check box
     * @param controls the controls
     */
    public CheckBoxGroup(JCheckBox checkBox, Component[] controls) {
        super();
        this.checkBox = checkBox;
        this.controls = controls;

        // Listens for action events only, so calling setSelected on the check box directly does
        // not update the controls; the controls keep whatever enabled state they had at
        // construction until the first user click.
        checkBox.addActionListener(createCheckBoxActionListener());
    }

    /**
     * Creates a new instance.
     *
     * @param checkBox check box
     * @param component the singular component
     */
    public CheckBoxGroup(JCheckBox checkBox, Component component) {
        // Wraps the single component in a one-element array so both constructors share the same
        // listener wiring.
        this(checkBox, new Component[] { component });
    }

    /**
     * Creates the action listener for the check box.
     *
     * @return the action listener
     */
    protected ActionListener createCheckBoxActionListener() {
        return new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                handleCheckBoxActionEvent(e);
            }
        };
    }

    /**
     * Handles an event from the check box.
     *
     * @param e the event
     */
    protected void handleCheckBoxActionEvent(ActionEvent e) {
        // Reads the check box state at event time rather than trusting the event, so the controls
        // always follow the current selection.
        boolean isEnabled = checkBox.isSelected();
        enableControls(isEnabled);
    }

    /**
     * Enables or disables the controls.
     *
     * @param isEnabled flag indicating if the controls should be enabled
     */
    protected void enableControls(boolean isEnabled) {
        // An empty array is allowed and simply changes nothing; a null element would throw in
        // enableControl.
        for (int i = 0; i < controls.length; i++) {
            Component component = controls[i];
            enableControl(component, isEnabled);
        }
    }

    /**
     * Enables or disables an individual control.
     *
     * @param component the control
     * @param isEnabled flag indicating if the control should be enabled
     */
    protected void enableControl(Component component, boolean isEnabled) {
        component.setEnabled(isEnabled);
    }

    /**
     * Enables or disables this object.
     *
     * @param isEnabled the flag indicating if this object should be enabled
     */
    public void setEnabled(boolean isEnabled) {
        checkBox.setEnabled(isEnabled);
        // Controls are enabled only when both this group is enabled and the box is selected;
        // disabling the group disables every control regardless of selection.
        enableControls(isEnabled & checkBox.isSelected());
    }

    /**
     * Determines if the check box is selected.
     *
     * @return <code>true</code> if the check box is selected; otherwise <code>false</code>
     */
    public boolean isSelected() {
        return checkBox.isSelected();
    }

    /**
     * Checks or unchecks the check box.
     *
     * @param selected if <code>true</code> then the check box is checked; otherwise unchecked
     */
    public void setSelected(boolean selected) {
        // Goes through the check box only, so the controls are not re-enabled or disabled here;
        // call setEnabled afterwards to sync them.
        checkBox.setSelected(selected);
    }
}
