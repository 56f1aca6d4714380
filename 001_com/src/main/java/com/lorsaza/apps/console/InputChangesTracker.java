/*
 * Keeps one dirty flag that is set to true once the user edits any input component found in a
 * Swing container tree. trackChangesOnSubComponents walks a container's children and hands each to
 * trackChangesOnComponent. That method dispatches by component type to an overload that registers
 * a listener setting the flag, and it recurses into plain containers. A ContainerListener on every
 * visited container extends tracking to children added later. Listeners only ever set the flag to
 * true, so clearing it is up to callers through setDirty(false).
 */
package com.lorsaza.apps.console;

import com.lorsaza.infra.swing.checkboxtree.CheckBoxTree;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ContainerEvent;
import java.awt.event.ContainerListener;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JTable;
import javax.swing.JToggleButton;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.text.JTextComponent;

/**
 * Marks itself dirty as soon as the user changes any tracked input component.
 * 
 */
public class InputChangesTracker {
	
	/**
	 * Starts false and stays true after the first tracked change until a caller resets it.
	 */
	private boolean dirty;
	
	public boolean isDirty() {
		return dirty;
	}
	public void setDirty(boolean dirty) {
		this.dirty = dirty;
	}
	
	/**
	 * Any action event from the button, such as a click that toggles a check box, counts as a
	 * change.
	 */
	private void trackChanges(final AbstractButton button) {
		button.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setDirty(true);
			}});
	}
	/**
	 * Combo boxes fire action events on selection, so picking any entry marks the tracker dirty.
	 */
	private void trackChanges(final JComboBox comboBox) {
		comboBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setDirty(true);
			}});
	}
	/**
	 * Listens on the model the table holds at this moment, so cell edits and row changes mark
	 * dirty; a model set on the table afterwards is not listened to.
	 */
	private void trackChanges(final JTable table) {
		table.getModel().addTableModelListener(new TableModelListener(){
			public void tableChanged(TableModelEvent e) {
				setDirty(true);
			}});
	}
	/**
	 * All three document callbacks set the flag, so typing, deleting and attribute changes each
	 * mark dirty; the listener binds to the document the component holds now.
	 */
	private void trackChanges(JTextComponent textComponent) {
		DocumentListener changeListener = new DocumentListener() {
			public void changedUpdate(DocumentEvent e) { setDirty(true); }
			public void insertUpdate(DocumentEvent e) { setDirty(true); }
			public void removeUpdate(DocumentEvent e) { setDirty(true); }};
		textComponent.getDocument().addDocumentListener(changeListener);
	}
	private void trackChangesOnCheckBoxTree(CheckBoxTree checkBoxTree) {
		checkBoxTree.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setDirty(true);
			}});
	}
	
	
	
	/**
	 * The order of checks matters: text components, combo boxes, buttons and tables are AWT
	 * containers themselves, so matching them first keeps the walk out of their internal children.
	 * Only an unmatched container is recursed into, and non-container leaves such as labels are
	 * ignored.
	 */
	private void trackChangesOnComponent(Component component) {
		//recursively track changes on input components
		if (component instanceof JTextComponent) {
			trackChanges((JTextComponent)component);
		} else if (component instanceof JComboBox) {
			trackChanges((JComboBox)component);
		} else if (component instanceof JToggleButton 
				|| component instanceof JCheckBox ) {
			
			trackChanges((AbstractButton)component);
		} else if (component instanceof JTable) {
			trackChanges((JTable)component);
		} else if (component instanceof CheckBoxTree) {
			trackChangesOnCheckBoxTree((CheckBoxTree)component);	
		} else if (component instanceof java.awt.Container) {
			trackChangesOnSubComponents((java.awt.Container)component);
		}	
	}
	
	/**
	 * For a dialog, tracking starts from its content pane, not from the dialog window itself.
	 */
	public void trackChangesOnSubComponents(JDialog dialog) {		
		trackChangesOnSubComponents(dialog.getContentPane());
	}
	
	/**
	 * Each call adds a new ContainerListener, so calling it twice on the same container registers
	 * duplicate listeners, which only set the flag more than once.
	 */
	public void trackChangesOnSubComponents(Container container) {
		Component[] components = container.getComponents();
		for(int compIdx=0; compIdx<components.length; compIdx++) {
			Component component = components[compIdx];
			trackChangesOnComponent(component);
		}
		
		//if a new element is added, also track changes on this one
		container.addContainerListener(new ContainerListener() {
			public void componentAdded(ContainerEvent e) {
				// A newly added child goes through the same dispatch, so an added panel is walked
				// and gets its own container listener.
				trackChangesOnComponent(e.getChild());
			}
			public void componentRemoved(ContainerEvent e) {
				//do nothing
			}});
	}

}
