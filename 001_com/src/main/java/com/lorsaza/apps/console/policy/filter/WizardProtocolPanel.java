/*
 * A flow-filter wizard step lets the user pick a transport protocol and one of three radio
 * options, then stores both in the shared WizardDataModel. The combo box shows protocol list names
 * from FlowFilterIpProtocols, and setIPv6Changes switches it between the IPv4 and IPv6 lists. In
 * editing mode the stored values are shown on construction and again after a list switch. onNext,
 * onFinish and onClose all turn the visible selection back into numbers on the model.
 */
package com.lorsaza.apps.console.policy.filter;

import com.lorsaza.apps.engage.policy.FlowFilterIpProtocols;
import com.lorsaza.infra.swing.MultilineLabel;
import com.lorsaza.infra.swing.VerticalFlowLayout;
import com.lorsaza.infra.swing.wizard.DefaultWizardPanel;

import java.awt.FlowLayout;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

public class WizardProtocolPanel extends DefaultWizardPanel
{
  static FlowFilterIpProtocols test = FlowFilterIpProtocols.getInstance();
  private static final int INITIAL_CAPACITY = 150;

  /**
   * Both protocol name arrays are read once, when the class initialises, and every panel instance
   * uses them.
   */
  private static final String[] transport = test.getProtocolNames();
  private static final String[] transportipv6 = test.getProtocolNamesipv6();
  private static String[] protocolNamesipv6;
  JRadioButton bothRadioButton = new JRadioButton();
  WizardDataModel dataModel = null;
  ButtonGroup directionButtonGroup = new ButtonGroup();
  JLabel directionLabel = new JLabel();
  JPanel directionPanel = new JPanel();
  FlowLayout flowLayout1 = new FlowLayout();
  JPanel networkPanel = new JPanel();
  JRadioButton networkRadioButton = new JRadioButton();
  JComboBox protocolComboBox = new JComboBox();
  JLabel protocolLabel = new JLabel();
  JPanel protocolPanel = new JPanel();
  JPanel radioPanel = new JPanel();
  JRadioButton subscriberRadioButton = new JRadioButton();

  VerticalFlowLayout verticalFlowLayout1 = new VerticalFlowLayout();
  VerticalFlowLayout verticalFlowLayout2 = new VerticalFlowLayout();
  VerticalFlowLayout verticalFlowLayout3 = new VerticalFlowLayout();
  VerticalFlowLayout verticalFlowLayout4 = new VerticalFlowLayout();

  /**
   * jbInit must run before the combo gets its model, and the model must be set before
   * setDialogInfo, so the stored protocol can be found in the list. The combo always starts with
   * the IPv4 list, even when the data model is IPv6.
   */
  public WizardProtocolPanel(WizardDataModel dataModel)
  {
    this.dataModel = dataModel;
    jbInit();

    protocolComboBox.setModel(new DefaultComboBoxModel(transport));

    if (dataModel.isEditing)
      setDialogInfo();
  }

  /**
   * Numbers below 256 get a bracketed suffix and others are wrapped in parentheses; for example,
   * (6, "TCP") gives "TCP [6]" and (300, "Any") gives "(Any)".
   */
  public String createListName(int number, String name)
  {
    String listName;
    if (number < 256)
      listName = name + " [" + number + "]";
    else
      listName = "(" + name + ")";
    return listName;

  }

  /**
   * Method to return names of the possible IP protocols
   * 
   * @return Returned String array containing the protocol names
   */
  public static String[] getProtocolNames()
  {
    return protocolNamesipv6;
  }

  /**
   * Replacing the combo model drops the previous selection. When editing, the stored transport
   * type is re-selected in the new list. Otherwise the combo shows the first entry of the new
   * list.
   */
  public void setIPv6Changes()
  {

    if (dataModel.isIPv6())
    {
      protocolComboBox.setModel(new DefaultComboBoxModel(transportipv6));
    }
    else
    {
      protocolComboBox.setModel(new DefaultComboBoxModel(transport));
    }

    if (dataModel.isEditing)
      setComboSelectedProtocol(dataModel.getTransportType());
  }

  /**
   * Finish is offered only when an existing filter is being edited.
   */
  public boolean getFinishEnabled()
  {
    if (dataModel.isEditing)
    {
      return true;
    }
    else
    {
      return false;
    }

  }

  public boolean onFinish()
  {
    return onNext();
  }

  /**
   * The displayed list name is mapped back to a protocol number using the list that matches the
   * model's current IP version. If the version changes without a call to setIPv6Changes, the
   * lookup uses a different list from the one on screen. The radio choice is stored as 0, 1 or 2.
   * The method returns true, so navigation is never blocked here.
   */
  public boolean onNext()
  {
    int transportType;
    String selectedItem = (String) protocolComboBox.getSelectedItem();
    if (dataModel.isIPv6())
    {
      transportType = FlowFilterIpProtocols.getInstance().getProtocolNumberByListNameipv6(selectedItem);
      dataModel.setTransportType(transportType);
    }
    else
    {
      transportType = FlowFilterIpProtocols.getInstance().getProtocolNumberByListName(selectedItem);
      dataModel.setTransportType(transportType);
    }

    if (bothRadioButton.isSelected())
      dataModel.setNetInterface(0);
    else if (subscriberRadioButton.isSelected())
      dataModel.setNetInterface(1);
    else if (networkRadioButton.isSelected())
      dataModel.setNetInterface(2);

    return true;
  }

  private void jbInit()
  {
    setBorder(BorderFactory.createEmptyBorder(0, 0, 10, 0));

    verticalFlowLayout1.setHgap(0);
    verticalFlowLayout1.setVgap(0);
    // Starting with this button selected means the group always has a selection, so onNext always
    // writes an interface value.
    bothRadioButton.setSelected(true);
    bothRadioButton.setText(FilterWizardMessages.getString("WizardProtocolPanel.0")); //$NON-NLS-1$
    bothRadioButton.setActionCommand("Both");

    subscriberRadioButton.setText(FilterWizardMessages.getString("WizardProtocolPanel.2")); //$NON-NLS-1$
    subscriberRadioButton.setActionCommand("OutBound");

    radioPanel.setLayout(verticalFlowLayout4);
    networkRadioButton.setText(FilterWizardMessages.getString("WizardProtocolPanel.4")); //$NON-NLS-1$
    networkRadioButton.setActionCommand("InBound");
    directionLabel.setText(FilterWizardMessages.getString("WizardProtocolPanel.6") + "packets" + FilterWizardMessages.getString("WizardProtocolPanel.7")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
    verticalFlowLayout4.setHgap(0);
    flowLayout1.setHgap(0);
    flowLayout1.setVgap(0);
    verticalFlowLayout3.setHgap(0);
    verticalFlowLayout3.setVgap(0);
    directionPanel.add(directionLabel, null);
    protocolPanel.add(protocolLabel, null);
    protocolPanel.add(protocolComboBox, null);
    protocolLabel.setText(FilterWizardMessages.getString("WizardProtocolPanel.8") + "packets" + FilterWizardMessages.getString("WizardProtocolPanel.9")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
    protocolPanel.setLayout(flowLayout1);
    flowLayout1.setAlignment(FlowLayout.LEFT);
    setLayout(verticalFlowLayout2);
    verticalFlowLayout2.setHgap(12);
    verticalFlowLayout2.setVgap(8);
    networkPanel.setLayout(verticalFlowLayout1);
    directionPanel.setLayout(verticalFlowLayout3);
    add(networkPanel, null);

    networkPanel.add(protocolPanel, null);

    // A label holding a single space adds vertical space between the protocol row and the
    // direction controls.
    networkPanel.add(new JLabel(" "));
    networkPanel.add(directionPanel, null);
    MultilineLabel multilineLabel = new MultilineLabel(FilterWizardMessages.getString("WizardProtocolPanel.11"));
    multilineLabel.setRows(6);
    networkPanel.add(multilineLabel);

    radioPanel.add(networkRadioButton, null);
    radioPanel.add(subscriberRadioButton, null);
    radioPanel.add(bothRadioButton, null);
    directionPanel.add(radioPanel, null);
    // Only buttons in this group become mutually exclusive; being added to radioPanel only places
    // them on screen.
    directionButtonGroup.add(networkRadioButton);
    directionButtonGroup.add(subscriberRadioButton);
    directionButtonGroup.add(bothRadioButton);
  }

  /**
   * Updating editing data in GUI
   */
  void setDialogInfo()
  {
    setComboSelectedProtocol(dataModel.getTransportType());
    int netInterface = dataModel.getNetInterface();

    // These codes are the ones onNext writes. Any other value leaves the current radio selection
    // unchanged, which is the default first button when called from the constructor.
    switch (netInterface)
    {
      case 0:
        bothRadioButton.setSelected(true);
        break;
      case 1:
        subscriberRadioButton.setSelected(true);
        break;
      case 2:
        networkRadioButton.setSelected(true);
        break;
    }
  }

  /**
   * The list name is built the same way as the combo entries, so setSelectedItem can match an
   * entry by equality. If no entry matches, the non-editable combo keeps its current selection.
   */
  private void setComboSelectedProtocol(int transportType)
  {
    String name;
    String listName;
    if (dataModel.isIPv6())
    {
      name = FlowFilterIpProtocols.getInstance().getProtocolNameByNumberipv6(transportType);
      listName = FlowFilterIpProtocols.getInstance().createListName(transportType, name);
      protocolComboBox.setSelectedItem(listName);
    }
    else
    {
      name = FlowFilterIpProtocols.getInstance().getProtocolNameByNumber(transportType);
      listName = FlowFilterIpProtocols.getInstance().createListName(transportType, name);
      protocolComboBox.setSelectedItem(listName);
    }

  }

  /**
   * Closing the panel also commits the current choices to the model; the result of onNext is
   * ignored.
   */
  public void onClose()
  {
    onNext();
  }

}
