/*
 * Lets the user edit a Protocol's name and pick its ID from the policy's protocol list.
 * setProtocol must be called before the dialog is used. It stores the protocol, saves its original
 * name and index, and fills the ID panel. On OK the fields are written onto the protocol before it
 * is validated, so a rejected OK leaves the edits on the object, and cancel writes the saved name
 * and index back. Validation uses the EMF Diagnostician, first on the protocol and then on the
 * whole protocol list.
 */
package com.lorsaza.apps.engage.console.protocol;

import com.cisco.scasbb.backend.classification.Protocol;
import com.lorsaza.apps.console.ConsoleDefaultPropertiesDialog;
import com.lorsaza.apps.console.IdSelectPanel;
import com.lorsaza.apps.console.model.ProtocolArrayListModel;
import com.lorsaza.infra.util.message.ResourceMessage;

import java.awt.Frame;
import java.awt.Toolkit;
import java.util.Iterator;

import javax.swing.JLabel;

import org.apache.log4j.Category;
import org.eclipse.emf.common.util.Diagnostic;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.util.Diagnostician;

public class ProtocolPropertiesDialog  extends ConsoleDefaultPropertiesDialog  {

  private static Category logcat = Category.getInstance(ProtocolPropertiesDialog.class);

  /**
   * Saved by setName and setProtocol; doDefaultCancelAction writes these back onto the protocol.
   */
  private String originalName = "";
  private int originalIndex = -1;
  private Protocol protocol;

  private IdSelectPanel protocolIdPanel;

  private ProtocolArrayListModel protocolsModel = null;


  private JLabel supportLabel = new JLabel();

  //      Construct the dialog
  public ProtocolPropertiesDialog() {
	  this(null, "", true);
  }

  //      Construct the dialog
  public ProtocolPropertiesDialog(Frame frame, String title, boolean modal) {
    super(frame, title, modal);
    jbInit();
    setHelpIDString(getResourceManager().getFactory().getResourceString("action.protocols.WindowHelpIDString"));
  }

  public void doDefaultOkAction() {

    // An invalid ID stops OK before anything is written to the protocol.
    if(!protocolIdPanel.isValidId()){
        Toolkit.getDefaultToolkit().beep();
        getMessage("policy.protocol.index_error").showMessageDialog();
        return;
    }

    // first, punch our gathered data onto the underlying object
    updateProtocol(protocol);

    // Validate the protocol itself first, then the whole protocol list.
    // The list is only validated if the protocol itself is valid.
    ResourceMessage resMsg = null;

    resMsg = validate(protocol);

    if (resMsg == null)
      resMsg = validate(getPolicy().getProtocolList());

    // On failure the dialog stays open and switches to the first tab so the user can correct the
    // fields.
    if (resMsg != null){
      Toolkit.getDefaultToolkit().beep();
      resMsg.showMessageDialog();
      getTabbedPane().setSelectedIndex(0);
      return;
    }

    // no errors! bye bye
    super.doDefaultOkAction();
  }

  /**
   * Returns a message only for the first ERROR-level child diagnostic whose data includes this
   * dialog's protocol and whose code is in the listed set. Problems with other protocols in the
   * list, or other codes, give null and do not block OK.
   */
  private ResourceMessage validate(EObject obj) {

    Diagnostic diagnostic = Diagnostician.INSTANCE.validate(obj);
    if (diagnostic.getSeverity() == Diagnostic.ERROR || diagnostic.getSeverity() == Diagnostic.WARNING) {
      for (Iterator i = diagnostic.getChildren().iterator(); i.hasNext();) {
        Diagnostic d = (Diagnostic) i.next();
        if (d.getSeverity() == Diagnostic.ERROR && d.getData().contains(protocol)) {
          // only these diagnostic codes are reported for the protocol
          switch (d.getCode()) {

            case 1:
            case 2:
            case 3:
            case 4:
            case 6:
              return getMessage("policy.protocol.error", d.getMessage());
            default:
          }
        }
      }
    }
    return null;
  }

  public String getDescription() {
    return getDescriptionTextArea().getText();
  }

  public String getName() {
    return getNameTextField().getText();
  }

  /**
   * Returns the selected protocol ID, not a position in a list.
   */
  public int getIndex(){
    return protocolIdPanel.getSelectedID();
  }

  public void setDescription(String description) {
    getDescriptionTextArea().setText(description);
    // Moves the caret to the start so a long description is shown from its first line.
    getDescriptionTextArea().setCaretPosition(0);
  }

  public void setModel(ProtocolArrayListModel protocolsModel) {
    this.protocolsModel = protocolsModel;
  }

  /**
   * Also records the name that cancel restores.
   */
  public void setName(String name) {
    originalName = name;
    getNameTextField().setText(name);
  }

  public void setProtocol(Protocol protocol, boolean isNew) {
    this.protocol = protocol;

    setName(protocol.getName());

    //Create a Combobox with range info
    //The range for Protocol is 5000-9998
    originalIndex = protocol.getIndex();
    // A new protocol gets no preselected entry; an existing one has its current ID highlighted.
    protocolIdPanel.setIndexedObjects(getPolicy().getProtocolList(), 5000, 9998);
    if (!isNew) // pick one to highlight
        protocolIdPanel.setSelectedIndex(protocol.getIndex());
  }

  public void updateProtocol(Protocol protocol){
    protocol.setName(getName());
    protocol.setIndex(protocolIdPanel.getSelectedID());
  }

  void jbInit() {
    // The description is shown but cannot be edited, and the combo box is not editable, so IDs can
    // only be picked from the offered list.
    getDescriptionTextArea().setEnabled(false);
    supportLabel.setText("Select the supported list type:");
    protocolIdPanel = new IdSelectPanel();
    protocolIdPanel.setLabel("Protocol ID: ");
    protocolIdPanel.setComboboxEditable(false);
    getGeneralPanel().add(protocolIdPanel);
    setTitle(getResourceManager().getFactory().getResourceString("action.protocols.WindowTitle"));
  }

  public void doDefaultCancelAction(){
     // Restores the values saved in setProtocol, undoing anything updateProtocol wrote during a
     // rejected OK.
     protocol.setIndex(originalIndex);
     protocol.setName(originalName);
     super.doDefaultCancelAction();
  }


}
