/*
 * Turns classification validation diagnostics into readable text. getText returns null for
 * diagnostics from other sources, builds its own message for uniqueness violations (code 5), and
 * otherwise passes through the diagnostic's message. Object labels come from the item providers
 * that the held adapter factory attaches to each object, and type names come from the plugin's
 * string resources.
 */
package com.cisco.scasbb.backend.classification.provider;

import java.util.List;

import org.eclipse.emf.common.util.Diagnostic;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.edit.provider.IItemLabelProvider;

public class ClassificationDiagnosticLabelProvider implements IItemLabelProvider {

    /**
     * Each instance holds its own factory, which is used to adapt model objects to label
     * providers.
     */
    ClassificationItemProviderAdapterFactory itemProvider =
        new ClassificationItemProviderAdapterFactory();

    @Override
    public Object getImage(Object object) {
        // no image
        return null;
    }

    @Override
    public String getText(Object object) {
        Diagnostic diag = (Diagnostic) object;

        if (!"com.cisco.scasbb.backend.classification".equals(diag.getSource())) {
            return null;
        }

        // code 5: item uniqueness violation; data holds the duplicate item at 2 and its two sets at 1 and 3
        switch (diag.getCode()) {
        case 5:
            return getAllItemsUniqueErrMsg(diag);
        default:
            return diag.getMessage();
        }

    }

    private String getAllItemsUniqueErrMsg(Diagnostic diag) {
        List data = diag.getData();
        EObject item = (EObject) data.get(2);
        String itemLabel = getTypeLabel(item);
        EObject set1 = (EObject) data.get(1);
        EObject set2 = (EObject) data.get(3);
        // With labels filled in, the message reads: duplicate <item type> <item text>. This <item
        // type> is associated with <set type> '<set text>' and with <set type> '<set text>'.
        return "Item uniqueness violation error: duplicate " + itemLabel + " "
            + getItemDescription(item) + ". This " + itemLabel
            + " is associated with " + getTypeLabel(set1) + " '"
            + getIdentificationLabel(set1) + "' and with " + getTypeLabel(set2) + " '"
            + getIdentificationLabel(set2) + "'";
    }

    private String getTypeLabel(EObject obj) {
        if (obj != null) {
            // The key is built from the EClass name, so an object of EClass ZoneList looks up
            // "_UI_ZoneList_type".
            return ClassificationUiPlugin.INSTANCE.getString("_UI_" + obj.eClass().getName()
                + "_type");
        }
        return "";
    }

    private String getIdentificationLabel(EObject set1) {
        IItemLabelProvider labelProvider = getLabelProvider(set1);
        return labelProvider.getText(set1);
    }

    private IItemLabelProvider getLabelProvider(EObject obj) {
        // The cast relies on the factory returning an IItemLabelProvider for every classification
        // object.
        IItemLabelProvider labelProvider =
            (IItemLabelProvider) itemProvider.adapt(obj, IItemLabelProvider.class);
        return labelProvider;
    }

    private String getItemDescription(EObject item) {
        if (item != null) {
            return getLabelProvider(item).getText(item);
        }
        return "";
    }

}
