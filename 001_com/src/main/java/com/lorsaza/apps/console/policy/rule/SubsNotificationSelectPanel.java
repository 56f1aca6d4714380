/*
 * Offers a check box and a combo box of subscriber redirection profiles, so an action editor can
 * turn a notification on and pick its profile. setNotifications fills the combo from a
 * SubscriberRedirectionArray. A custom renderer shows each profile's name and tooltip, and a combo
 * listener keeps the combo's own tooltip matched to the current choice. The check box and combo
 * are handed together to a CheckBoxGroup, through which the notification flag and the enabled
 * state are read and written.
 */
package com.lorsaza.apps.console.policy.rule;

import com.lorsaza.apps.engage.policy.SubscriberRedirection;
import com.lorsaza.apps.engage.policy.SubscriberRedirectionArray;

import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.ListIterator;

import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JPanel;

/**
 * Plug in panel for action editing panels that want to have a single subscriber
 * notification selection option without having to write all the boilerplate
 * checkbox - combo box interaction.
 */
public class SubsNotificationSelectPanel extends JPanel {
  JCheckBox subsNotifCheckBox = new JCheckBox();
  
  JComboBox subsNotifCombo = new JComboBox();

  CheckBoxGroup checkBoxGroup;

  protected SubsNotificationSelectPanel() {
    init();
  }

  private void init() {
    checkBoxGroup = new CheckBoxGroup(subsNotifCheckBox, subsNotifCombo);
    
    FlowLayout layout = new FlowLayout();
    layout.setAlignment(FlowLayout.LEFT);
    setLayout(layout);

    subsNotifCheckBox.setText("Notification redirect profile for this service:");
    add(subsNotifCheckBox);
    add(subsNotifCombo);
    subsNotifCombo.setRenderer(new NotificationCellRenderer());
    
    createActionListener();
  }

  private void createActionListener() {
    subsNotifCombo.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        updateToolTip();
      }
    });
  }

  protected void setNotifications(SubscriberRedirectionArray notifications) {
    // Builds the combo contents in two passes: filter into a list, then copy into an array sized
    // to that list, which is what the DefaultComboBoxModel constructor takes. If no entry
    // qualifies, the combo is left empty and getSelected then returns null.
    ListIterator iter = notifications.listIterator();
    ArrayList notificationOnlyList = new ArrayList();
    while (iter.hasNext()) {
      SubscriberRedirection next = (SubscriberRedirection) iter.next();
      // Network attack notifications are dropped here whatever their redirect profile type is.
      if (!notifications.isNetworkAttackNotification(next)) {
        // skip profiles of type 0
        if (next.getRedirectProfileType() != 0) {
          notificationOnlyList.add(next);
        }
      }
    }
    ListIterator iter2 = notificationOnlyList.listIterator();
    SubscriberRedirection[] notifArr = new
      SubscriberRedirection[notificationOnlyList.size()];
    int i = 0;
    while (iter2.hasNext()) {
      SubscriberRedirection next = (SubscriberRedirection) iter2.next();
      notifArr[i++] = next;
    }
    subsNotifCombo.setModel(new DefaultComboBoxModel(notifArr));
  }

  protected void setSelected(SubscriberRedirection subscriberRedirection) {
    subsNotifCombo.setSelectedItem(subscriberRedirection);
    // Refreshes the tooltip directly as well, so it matches the chosen profile without depending
    // on the combo's action listener.
    updateToolTip();
  }

  protected SubscriberRedirection getSelected() {
    return (SubscriberRedirection) subsNotifCombo.getSelectedItem();
  }

  protected void setNotificationEnabled(boolean enable) {
    checkBoxGroup.setSelected(enable);
  }

  protected boolean getNotificationEnabled() {
    return checkBoxGroup.isSelected();
  }

  /**
   * Also passes the flag to the check box group, since disabling a JPanel does not disable the
   * components inside it.
   */
  public void setEnabled(boolean enable) {
    super.setEnabled(enable);
    checkBoxGroup.setEnabled(enable);
  }
  
  private void updateToolTip() {
    subsNotifCombo.setToolTipText(SubscriberRedirectionArray.getTooltipForNotif(getSelected()));
  }

  class NotificationCellRenderer extends DefaultListCellRenderer {
    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
      super.getListCellRendererComponent(list,value,index,isSelected,cellHasFocus);
      SubscriberRedirection subNotif = (SubscriberRedirection)value;
      // A null value, as for an empty combo, keeps the default rendering from the superclass call.
      if (subNotif != null) {
        setText(subNotif.getName());
        setToolTipText(SubscriberRedirectionArray.getTooltipForNotif(subNotif));
      }
      return this;
    }
  }

}
