// Stand-in for the EMF common UI library's ExtendedComboBoxCellEditor, which Maven Central does not
// serve: a combo box cell editor (the callers only declare a field of this type).
package org.eclipse.emf.common.ui.celleditor;

import org.eclipse.jface.viewers.ComboBoxCellEditor;

public class ExtendedComboBoxCellEditor extends ComboBoxCellEditor {
}
