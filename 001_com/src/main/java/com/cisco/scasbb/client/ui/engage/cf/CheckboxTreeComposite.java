/*
 * Builds a panel with a header label, a checkable list and a row of Select All, Deselect All and
 * Invert Selection buttons that change the list's checked state. createControl must run first,
 * because checkableViewer is null until then. The checked-state helpers cast the viewer to
 * CheckboxTableViewer, and getCheckableControl casts it to Viewer. An override of
 * createCheckableViewer must therefore return a CheckboxTableViewer, or those helpers throw
 * ClassCastException. The handler factories are protected, so subclasses can replace the select
 * and deselect behaviour.
 */
package com.cisco.scasbb.client.ui.engage.cf;

import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.ICheckable;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.RowData;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

public class CheckboxTreeComposite {

	ICheckable checkableViewer;
	Button selectAllButton;
	Button deselectAllButton;
	Button invertSelectionButton;
	
	public Composite createControl(Composite parent, int style) {
	
		Composite c = new Composite(parent,style);
	
		FormLayout layout = new FormLayout();
		c.setLayout(layout);
	
		Label headerLabel = createHeaderLabel(c,SWT.NONE);
		FormData data = new FormData();
		headerLabel.setLayoutData(data);
		data.left = new FormAttachment(0,0);
		data.top = new FormAttachment(0,0);
	
		// The viewer must exist before its control can receive layout data and before the buttons
		// row can attach below it.
		checkableViewer = createCheckableViewer(c,SWT.BORDER);
		data = new FormData();
		getCheckableControl().setLayoutData(data);
		data.left = new FormAttachment(0,0);
		data.right = new FormAttachment(100,0);
		// Placed 7 pixels below the header, spanning the full width, with a fixed 150-pixel
		// height.
		data.top = new FormAttachment(headerLabel,7);
		data.height=150;
	
		Composite buttonsComposite = new Composite(c,SWT.NONE);
		buttonsComposite.setLayout(new RowLayout());
		data = new FormData();
		buttonsComposite.setLayoutData(data);
		data.left = new FormAttachment(0,0);
		data.right = new FormAttachment(100,0);
		// The button row sits 5 pixels under the list.
		data.top = new FormAttachment(getCheckableControl(),5);
	
		selectAllButton = new Button(buttonsComposite,SWT.PUSH);
		selectAllButton.setText("Select All");
		setButtonLayoutData(selectAllButton);
		selectAllButton.addSelectionListener(createSelectAllHandler());
	
		deselectAllButton = new Button(buttonsComposite,SWT.PUSH);
		deselectAllButton.setText("Deselect All");
		setButtonLayoutData(deselectAllButton);
		deselectAllButton.addSelectionListener(createDeselectAllHandler());
	
		invertSelectionButton = new Button(buttonsComposite,SWT.PUSH);
		invertSelectionButton.setText("Invert Selection");
		setButtonLayoutData(invertSelectionButton);
		((RowData)invertSelectionButton.getLayoutData()).width=SWT.DEFAULT;
		invertSelectionButton.addSelectionListener(createInvertSelectionHandler());
		
		return c;
	}
	
	/**
	 * Gives each button a fixed 75-pixel width in the RowLayout.
	 */
	private void setButtonLayoutData(Button btn) {
		RowData rd = new RowData();
		rd.width=75;
		btn.setLayoutData(rd);
	}
	
	/**
	 * Takes a snapshot of the checked items, checks everything, then unchecks the snapshot. With
	 * A, B, C and only A checked, the result is B and C checked. The snapshot has to be taken
	 * before setAllChecked, or it would hold every element.
	 */
	private SelectionListener createInvertSelectionHandler() {
		return new SelectionListener() {
	
			public void widgetSelected(SelectionEvent e) {
				Object[] checked = getCheckedElements();
				setAllChecked(true);
				for (int i=0;i<checked.length;i++) 
					checkableViewer.setChecked(checked[i], false);
			}
	
			public void widgetDefaultSelected(SelectionEvent e) {}
		};
	}
	
	protected SelectionListener createDeselectAllHandler() {
		return new SelectionListener() {
	
			public void widgetSelected(SelectionEvent e) {
				setAllChecked(false);
			}
			
			public void widgetDefaultSelected(SelectionEvent e) {}
		};
	}
	
	protected SelectionListener createSelectAllHandler() {
		return new SelectionListener() {
	
			public void widgetSelected(SelectionEvent e) {
				setAllChecked(true);
			}
			
			public void widgetDefaultSelected(SelectionEvent e) {}
		};
	}
	
	/**
	 * Relies on the checkable viewer also being a JFace Viewer.
	 */
	private Control getCheckableControl() {
		return ((Viewer)checkableViewer).getControl();
	}
	
	protected Label createHeaderLabel(Composite parent, int style) {
		Label label = new Label(parent,style);
		label.setText("Available elements:");
		return label;
	}
	
	public ICheckable getCheckableViewer() {
		return checkableViewer;
	}
	
	/**
	* Override to return an alternative checkable viewer
	*/
	protected ICheckable createCheckableViewer(Composite parent, int style) {
		return CheckboxTableViewer.newCheckList(parent,style);
	}
	
	public Object[] getCheckedElements() {
		return ((CheckboxTableViewer)checkableViewer).getCheckedElements();
	}
	
	public void setCheckedElements(Object[] checkedElements) {
		((CheckboxTableViewer)checkableViewer).setCheckedElements(checkedElements);
	}
	
	protected void setAllChecked(boolean isChecked) {
		((CheckboxTableViewer)checkableViewer).setAllChecked(isChecked);
	}

}
