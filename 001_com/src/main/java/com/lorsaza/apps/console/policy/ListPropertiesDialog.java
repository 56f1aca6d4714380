/*
 * Shows a Swing properties dialog for editing a zone's name and numeric ID. setZone must be called
 * first: it remembers the zone's original name and index, fills the name field, and loads the zone
 * list into the ID panel. OK checks the ID, writes the edits straight into the zone, then runs EMF
 * validation on the zone and on the policy's zone list before closing. Cancel writes the
 * remembered name and index back into the zone.
 */
package com.lorsaza.apps.console.policy;

import com.cisco.scasbb.backend.classification.Zone;
import com.lorsaza.apps.console.ConsoleDefaultPropertiesDialog;
import com.lorsaza.apps.console.IdSelectPanel;
import com.lorsaza.apps.console.model.ZoneListListModel;
import com.lorsaza.infra.util.message.ResourceMessage;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.Toolkit;
import java.util.Iterator;

import org.eclipse.emf.common.util.Diagnostic;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.util.Diagnostician;

public class ListPropertiesDialog extends ConsoleDefaultPropertiesDialog {

    ZoneListListModel listModel = null;
    private IdSelectPanel idPanel;
    /**
     * Snapshot used by doDefaultCancelAction; setName fills originalName and setZone fills
     * originalId.
     */
    String originalName = "";
    int originalId = -1;
    Zone zone = null;

    /**
     * No owner frame, empty title, modal.
     */
    public ListPropertiesDialog() {
        this(null, "", true);
    }

    public ListPropertiesDialog(Frame frame, String title, boolean modal) {
        super(frame, title, modal);
        jbInit();
        setHelpIDString(getResourceManager().getFactory().getResourceString("action.lists.WindowHelpIDString"));
    }

    void jbInit() {
        // The description area is read only for the user, though setDescription can still fill it.
        getDescriptionTextArea().setEnabled(false);
        this.setResizable(false);
        idPanel = new IdSelectPanel();
        idPanel.setLabel("Zone ID: ");
        getGeneralPanel().add(idPanel);

        setTitle(getResourceManager().getFactory().getResourceString("action.lists.WindowTitle"));

        this.getContentPane().add(this.getTabbedPane(), BorderLayout.CENTER);
    }

    @Override
    public void doDefaultOkAction() {

        // An invalid ID stops here, before the zone is touched, and the dialog stays open.
        if (!idPanel.isValidId()) {
            Toolkit.getDefaultToolkit().beep();
            getMessage("policy.list.index_error").showMessageDialog();
            return;
        }

        // Edits go into the live zone before validation; if validation fails, the zone keeps them
        // until a later OK succeeds or Cancel restores the snapshot.
        this.updateZone(zone);

        ResourceMessage resMsg = null;
        resMsg = this.validate(zone);

        // The zone list is checked only when the zone itself passed, so at most one message is
        // shown.
        if (resMsg == null) {
            resMsg = this.validate(getPolicy().getZoneList());
        }

        if (resMsg != null) {
            Toolkit.getDefaultToolkit().beep();
            resMsg.showMessageDialog();
            // Selects the first tab and returns, leaving the dialog open for correction.
            getTabbedPane().setSelectedIndex(0);
            return;
        }

        super.doDefaultOkAction();
    }

    /**
     * Returns a message for the first child diagnostic that is an ERROR with one of the listed
     * codes, or null otherwise. A top level WARNING still scans the children, but only ERROR
     * children are reported.
     */
    private ResourceMessage validate(EObject obj) {
        Diagnostic diagnostic =  Diagnostician.INSTANCE.validate(obj);
        if (diagnostic.getSeverity() == Diagnostic.ERROR || diagnostic.getSeverity() == Diagnostic.WARNING) {
            for (Iterator i = diagnostic.getChildren().iterator(); i.hasNext(); ) {
                Diagnostic childDiagnostic = (Diagnostic)i.next();
                // only these validator error codes are reported to the user
                if (childDiagnostic.getSeverity() == Diagnostic.ERROR &&
                    (childDiagnostic.getCode() == 3 ||
                    childDiagnostic.getCode() == 4 ||
                    childDiagnostic.getCode() == 1 ||
                    childDiagnostic.getCode() == 2 ||
                    childDiagnostic.getCode() == 6)) {
                    return getMessage("policy.list.error", childDiagnostic.getMessage());
                }
            }
        }
        return null;
    }

    public void setModel(ZoneListListModel model) {
        this.listModel = model;
    }

    public void setZone(Zone zone) {
        this.zone = zone;
        this.setName(zone.getName());
        // An index of 0 leaves the ID panel's selection as it was; any other index is selected in
        // the panel.
        originalId = zone.getIndex();
        idPanel.setIndexedObjects(getPolicy().getClassificationCfg().getZoneList());
        if (zone.getIndex() != 0) {
            idPanel.setSelectedIndex(zone.getIndex());
        }
    }

    @Override
    public void setName( String name ) {
        // Each call replaces the cancel snapshot, not only the call made from setZone.
        originalName = name;
        getNameTextField().setText(name);
    }

    @Override
    public String getName() {
        // Returns the edited text rather than the component name, so updateZone picks up what the
        // user typed.
        return getNameTextField().getText();
    }


    public void setDescription( String description ) {
        getDescriptionTextArea().setText(description);
        getDescriptionTextArea().setCaretPosition(0);
    }

    public String getDescription() {
        return getDescriptionTextArea().getText();
    }

    public void updateZone(Zone zone) {
        zone.setIndex(idPanel.getSelectedID());
        zone.setName(this.getName());
    }

    @Override
    public void doDefaultCancelAction() {
        // Restores the snapshot even after a failed OK, because doDefaultOkAction changes the zone
        // in place.
        zone.setName(originalName);
        zone.setIndex(originalId);
        super.doDefaultCancelAction();
    }

}
