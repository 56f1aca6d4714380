/*
 * A Swing properties dialog that edits an add-on group's name, description and id, where the id is
 * picked from an IdSelectPanel. addOnGroup must be set, usually through setAddOnGroup, before OK
 * is pressed, because doDefaultOkAction writes the field values into it. If the id is invalid or
 * the group reports a duplicate, the dialog beeps, shows a message and skips the parent's OK
 * handling.
 */
package com.lorsaza.apps.console.policy.pkg;

import com.lorsaza.apps.console.BaseDialog;
import com.lorsaza.apps.console.ConsoleDefaultPropertiesDialog;
import com.lorsaza.apps.console.IdSelectPanel;
import com.lorsaza.apps.console.model.ProtocolArrayListModel;
import com.lorsaza.apps.engage.common.DuplicateItemException;
import com.lorsaza.apps.engage.policy.AddOnGroup;
import com.lorsaza.infra.util.message.ResourceMessage;

import java.awt.Frame;
import java.awt.Toolkit;
import java.util.Iterator;

import javax.swing.JLabel;

import org.apache.log4j.Category;
import org.eclipse.emf.common.util.Diagnostic;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.util.Diagnostician;

public class AddOnGroupDialog extends ConsoleDefaultPropertiesDialog {

  private static Category logcat =
    Category.getInstance(AddOnGroupDialog.class);

  private String originalName = "";
  private int originalIndex = -1;
  /**
   * validate keeps only child diagnostics whose data list contains this package.
   */
  private com.lorsaza.apps.engage.policy.Package pkg;

  private IdSelectPanel addonGroupIdPanel;
  private ProtocolArrayListModel protocolsModel = null;
  private JLabel supportLabel = new JLabel();
  public AddOnGroup addOnGroup;

  public AddOnGroupDialog() {
    this(null, "", true);
  }

  public AddOnGroupDialog(Frame frame, String title, boolean modal) {
    super(frame, title, modal);
    jbInit();
    setHelpIDString(getResourceManager().getFactory().getResourceString("dialog.addOnGroups.WindowHelpIDString"));
  }

  public void doDefaultOkAction() {
	  // The id is checked before anything is written, so an invalid id leaves the group unchanged.
	  if(addonGroupIdPanel.isValidId()) {
		  try {
			  // The setters run in order. If a later setter throws DuplicateItemException, the
			  // values set before it stay applied to the group.
			  addOnGroup.setName(getName());
			  addOnGroup.setDescription(getDescription());
			  addOnGroup.setIndex(getIndex());
		  } catch(DuplicateItemException ex) {
			  logcat.error(ex.getMessage(),ex);
			  Toolkit.getDefaultToolkit().beep();
			  ResourceMessage resMsg = BaseDialog.getMessage("policy.addongroup.duplicate");
			  resMsg.showMessageDialog();
			  // Returning here skips super.doDefaultOkAction, so the user can correct the entry.
			  return;
		  }
		  super.doDefaultOkAction();
	  } else {
		  Toolkit.getDefaultToolkit().beep();
		  getMessage("policy.protocol.index_error").showMessageDialog();
	  }
    
  }

  // Returns a message for the first error-level child diagnostic concerning the package, if any.
  private ResourceMessage validate(EObject eobject) {
    Diagnostic diagnostic = Diagnostician.INSTANCE.validate(eobject);
    // In EMF, 2 is Diagnostic.WARNING and 4 is Diagnostic.ERROR. Children are scanned only then,
    // and only ERROR children count.
    if(diagnostic.getSeverity() == 2 || diagnostic.getSeverity() == 4) {
      for (Iterator iterator = diagnostic.getChildren().iterator(); iterator.hasNext();) {
        Diagnostic childDiagnostic = (Diagnostic) iterator.next();
        if(childDiagnostic.getSeverity() == 4 && childDiagnostic.getData().contains(pkg))
          switch (childDiagnostic.getCode()){
              // Codes 1–4 and 6 give the same message. Any other code, such as 5, falls through,
              // and the loop moves on to the next child.
              case 3:
              case 4:
              case 1:
              case 2:
              case 6:
                  return getMessage("policy.protocol.error",childDiagnostic.getMessage());
          }
      }
    }
    // Null means no reportable error was found.
    return null;
  }

  public String getDescription() {
    return getDescriptionTextArea().getText();
  }

  public String getName() {
    return getNameTextField().getText();
  }

  public int getIndex() {
    return addonGroupIdPanel.getSelectedID();
  }

  public void setDescription(String description) {
    getDescriptionTextArea().setText(description);
    // Moving the caret to 0 shows a long description from its start.
    getDescriptionTextArea().setCaretPosition(0);
  }


  public void setModel(ProtocolArrayListModel model) {
    protocolsModel = model;
  }

  public void setName(String name) {
    getNameTextField().setText(name);
  }

  public void setAddOnGroup(AddOnGroup addOnGroup, int index) {
	this.addOnGroup = addOnGroup;
    addonGroupIdPanel.setSelectedIndex(index);
    // Locking the combobox lets the id be picked only from the list, never typed.
    addonGroupIdPanel.setComboboxEditable(false);
  }

  void jbInit() {
    // The description is read-only in this dialog.
    getDescriptionTextArea().setEnabled(false);
    supportLabel.setText("Select the supported list type:");
    addonGroupIdPanel = new IdSelectPanel();
    addonGroupIdPanel.setLabel("Add-on Group Id: ");
    addonGroupIdPanel.setComboboxEditable(false);
    getGeneralPanel().add(addonGroupIdPanel);
    setTitle(getResourceManager().getFactory().getResourceString("action.addongroup.WindowTitle"));
  }

  public void doDefaultCancelAction() {
    super.doDefaultCancelAction();
  }
}
