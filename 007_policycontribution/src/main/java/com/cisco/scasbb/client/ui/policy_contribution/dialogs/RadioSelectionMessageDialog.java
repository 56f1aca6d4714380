/*
 * Shows a question dialog whose custom area holds one radio button per choice string, with the
 * first one pre-selected. When the dialog closes, the index of the selected radio is saved so that
 * getChoice can return it after open returns; it stays -1 if no radio was selected.
 */
package com.cisco.scasbb.client.ui.policy_contribution.dialogs;

import java.util.ArrayList;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Shell;

public class RadioSelectionMessageDialog extends MessageDialog {

	ArrayList<String>choices;
	ArrayList<Control>buttons;
	private Group group;
	private int choice;

	// type should be one of ERROR, INFORMATION, QUESTION, WARNING,
	// and NONE
	
	public RadioSelectionMessageDialog(Shell parentShell,
			String dialogTitle, 
			Image dialogTitleImage,
			String dialogMessage, 
			int dialogImageType,
			String[] dialogButtonLabels, 
			int defaultIndex) {
	
		super(parentShell, dialogTitle, dialogTitleImage, dialogMessage,
		dialogImageType, dialogButtonLabels,defaultIndex);
		choices = new ArrayList<String>();
		buttons = new ArrayList<Control>();
		// -1 means no radio was selected at close, which is also what remains when the choice list
		// is empty.
		choice = -1;
	}
 
	public RadioSelectionMessageDialog(	Shell shell, String title,
		String message, String[] choices) {
	
		// Delegating first means both lists exist before the choices are copied in; OK has index 0
		// and is the default button.
		this(shell, title, null, message, MessageDialog.QUESTION,
		
		new String[] {"OK", "CANCEL"}, 0);
		
		int size = choices.length;
		
		for (int i = 0; i < size; ++i) {
			this.choices.add(choices[i]);
		}
 
	}
	
	protected Control createCustomArea(Composite parent) {
	
		Composite composite = new Composite(parent, SWT.NONE);
		GridLayout groupLayout = new GridLayout(1, false);
		composite.setLayout(groupLayout);
	
		group = new Group(composite, SWT.SHADOW_ETCHED_IN);
		groupLayout = new GridLayout(1, false);
		group.setLayout(groupLayout);
		
		int size = choices.size();
		int i;
		Button button = null;
		
		for (i = 0; i < size; ++i) {
			button = new Button(group,SWT.RADIO);
			button.setText(choices.get(i));
			buttons.add(button);
		}
		
		if (!buttons.isEmpty()) {
			((Button) buttons.get(0)).setSelection(true);
		}
		
		return null;
	}
	
	public boolean close() {
	
		int size = buttons.size(),i;
		
		// The selection has to be read here, before super.close disposes the shell and its
		// buttons; the first selected radio wins.
		for (i = 0; i < size; ++i) {
		
			Button button = (Button) buttons.get(i);
			
			if (button.getSelection()) {
				choice = i;
				break;
			}
		}
		
		return super.close();
	}
 
	public int getChoice() {
		return choice;
	}
	
	public String toString() {
		return getClass().getName();
	}

}
