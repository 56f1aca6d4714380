/*
 * A text cell editor that puts a label, a bordered text field and a "Select..." push button on one
 * parent. The text field is the editor's control. The button opens a single-choice list dialog,
 * and confirming it writes the chosen element's label into the field. Choices come from the
 * content provider when one is set, otherwise from the array given to setChoices.
 */
package com.cisco.scasbb.client.ui.engage.services;

import java.util.Arrays;

import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.dialogs.ElementListSelectionDialog;

public class TextWithSelectButtonEditor extends TextCellEditor {
    Label label;
    Text text;
    Button selectBtn;

    private ILabelProvider labelProvider;
    private IStructuredContentProvider choicesContentProvider;
    private Object[] choicesValues;

    public TextWithSelectButtonEditor(Composite parent, int style) {
        super(parent, style);
    }

    public TextWithSelectButtonEditor(Composite parent) {
        super(parent);
    }

    public TextWithSelectButtonEditor() {
        super();
    }

    /**
     * All three widgets go on the given parent, but only the text is returned, so the inherited
     * editor's control, focus and value handling see the text alone.
     */
    protected Control createControl(Composite parent) {
        label = createLabel(parent, getStyle());
        text = createText(parent, getStyle());
        selectBtn = createSelectButton(parent, getStyle());
        return text;
    }

    /**
     * The editor style is swapped for the call so the inherited factory builds a Text with
     * SWT.BORDER added. It is then restored so later widgets get the caller's style.
     */
    protected Text createText(Composite parent, int style) {
        int tmpStyle = getStyle();
        setStyle(style | SWT.BORDER);
        Text text = (Text) super.createControl(parent);
        text.setBackground(null);
        setStyle(tmpStyle);
        return text;
    }

    protected Button createSelectButton(Composite parent, int style) {
        Button button = new Button(parent, SWT.PUSH | style);
        button.setText("Select...");
        button.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                selectButtonPressed();
            }
        });
        return button;
    }

    protected Label createLabel(Composite parent, int style) {
        return new Label(parent, style);
    }

    /**
     * Skipping the inherited deactivation leaves the controls in place when editing ends.
     */
    public void deactivate() {
        // do nothing
    }

    public void setLabelProvider(ILabelProvider labelProvider) {
        this.labelProvider = labelProvider;
    }

    /**
     * With a label provider, the stored value is the provider's text for the object, so the editor
     * holds a display string, not the object.
     */
    protected void doSetValue(Object value) {
        if (labelProvider == null)
            super.doSetValue(value);
        else
            super.doSetValue(labelProvider.getText(value));
    }

    /**
     * The dialog is parented on the text field's shell, so the control must already exist.
     */
    public ElementListSelectionDialog createSelectionDialog() {
        ElementListSelectionDialog selectionDailog = new ElementListSelectionDialog(getControl()
                .getShell(), labelProvider);
        selectionDailog.setMultipleSelection(false);
        selectionDailog.setMessage("Select");
        return selectionDailog;
    }

    /**
     * Sizes choicesValues to elements, then copies into the array that getChoices returns, which
     * is choicesValues while no content provider is set.
     */
    public void setChoices(Object[] elements) {
        choicesValues = new Object[elements.length];
        Arrays.asList(elements).toArray(getChoices());
    }

    protected void selectButtonPressed() {
        ElementListSelectionDialog selectionDailog = createSelectionDialog();
        selectionDailog.setElements(getChoices());
        int result = selectionDailog.open();
        // Cancelling leaves the text untouched; only the first result is read because multiple
        // selection is off.
        if (result == WizardDialog.OK) {
            Object selection = selectionDailog.getFirstResult();
            text.setText(labelProvider.getText(selection));
        }
    }

    /**
     * A content provider takes precedence and is asked for elements with a null input.
     */
    protected Object[] getChoices() {
        if (getChoicesContentProvider() == null)
            return choicesValues;
        else
            return getChoicesContentProvider().getElements(null);
    }

    public IStructuredContentProvider getChoicesContentProvider() {
        return choicesContentProvider;
    }

    public void setChoicesContentProvider(IStructuredContentProvider choicesContentProvider) {
        this.choicesContentProvider = choicesContentProvider;
    }
}
