package com.lorsaza.apps.dsstool.properties;

import com.lorsaza.apps.framework.commons.NamedObject;

import java.util.List;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.DialogCellEditor;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.dialogs.ElementListSelectionDialog;
import org.eclipse.ui.views.properties.PropertyDescriptor;

/**
 * This is descriptor implementation for single and multiple selection properties.
 * It exposes to property sheet a dialog box with single or multiple list of selection items.
 * Can be configured as editable property, that means selected values can be edited.
 * If editable, the same item will be displayed in dialog box.
 */
public class SelectionDialogPropertyDescriptor extends PropertyDescriptor {

	/** Selection choices. */
	List choices;
	
	/** Is it multiple selection property */
	private boolean isMultipleSelectionAllowed = false;
	
	/** Is it editable property */
	private boolean isEditable = false;
	
	
	/** 
	 * Constructor as required by super class. Also sets label provider which 
	 * is used by selection dialog box.
	 * 
	 * @param id
	 * @param displayName
	 */
	public SelectionDialogPropertyDescriptor( Object id, String displayName) {
		super( id, displayName);		
		// The label provider is created here, so the selection dialog, the cell text and
		// toCommaSeparatedString all render choices the same way. A subclass override of
		// createSelectionLabelProvider runs before the subclass's own fields are initialized.
		LabelProvider selectionLabelProvider = createSelectionLabelProvider();
		setLabelProvider( selectionLabelProvider);
	}

	/** Sets the choises which will be displayed in selection dialog for selection. 
	 * @param choices The choices to set.
	 */
	public void setSelectionChoices(List choices) {
		this.choices = choices;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.views.properties.PropertyDescriptor#createPropertyEditor(org.eclipse.swt.widgets.Composite)
	 */
	public CellEditor createPropertyEditor( Composite parent) {
		DialogCellEditor dialogEditor = new DialogCellEditor( parent) {
			
			TextCellEditor textEditor;
			
			
			/** Custom contetnt creation when editable property. */
			/* (non-Javadoc)
			 * @see org.eclipse.jface.viewers.DialogCellEditor#createContents(org.eclipse.swt.widgets.Composite)
			 */
			protected Control createContents( Composite cell) {
				if( isEditable()) {
					textEditor = new TextCellEditor( cell) {
						protected void keyReleaseOccured( KeyEvent keyEvent) {
							textEditorKeyReleasedOccured( keyEvent);
						}
						
						// Left empty so that losing focus does not make the inner text editor
						// apply and deactivate on its own. The outer dialog cell editor stays in
						// charge of committing.
						protected void focusLost() {
							// Do nothing
						}
						
						protected void valueChanged( boolean oldValidState, boolean newValidState) {
							textEditorValueChanged( oldValidState, newValidState);
						}
					};
					
					// The descriptor's validator, not the cell editor's own one.
					textEditor.setValidator( SelectionDialogPropertyDescriptor.this.getValidator());
					// In editable mode the text field takes the place of the default label as the
					// cell contents. The dialog button is still added by DialogCellEditor.
					return textEditor.getControl();
				} else {
					return super.createContents( cell);
				}
			}

			/** Modify the value of property when text value of editor is valid. */
			protected void textEditorValueChanged( boolean oldValidState, boolean newValidState) {
				// Only valid text is pushed into the cell value. Invalid text leaves the last
				// valid value in place.
				if( newValidState) {
					markDirty();
					// doSetValue calls updateContents with the same String. Its label text equals
					// the text field's value, so the field is not rewritten while the user types.
					doSetValue( textEditor.getValue());
				}
			}

			/** Simply delegates to super class. But is required for inner anonymous class. */
			protected void textEditorKeyReleasedOccured( KeyEvent keyEvent) {
				keyReleaseOccured( keyEvent);
			}
			
			/** Opens a select dialog box and returns all selected objects when multiple
			 * selection is allowed, otherwise only the first selected object. */
			protected Object openDialogBox( Control cellEditorWindow) {
				ElementListSelectionDialog selectionDailog = 
					createSelectionDialog( cellEditorWindow);	
				// setSelectionChoices must have been called before the button is pressed. With
				// null choices, toArray throws NullPointerException.
				selectionDailog.setElements( choices.toArray());
							
				// Cancel returns null, which DialogCellEditor takes as "no change".
				if( selectionDailog.open() == ElementListSelectionDialog.OK) {
					if( isMultipleSelectionAllowed()) {
						// With multiple selection the result is an Object[]. updateContents turns
						// it into a comma list.
						return selectionDailog.getResult();
					} else {
						return selectionDailog.getFirstResult();
					}
				} else {
					return null;
				}
			}
			
			/** Update the editor value with new property value. 
			 * If the property is multiple selection then retrieved comma separated elements.
			 * It the property is editable then last selected value is set. At that time
			 * the property is always one of amog the choices.
			 */
			protected void updateContents( Object value) {
				// Example: selected objects A and B become the text "A,B". A single value goes
				// through the label provider, and null stays null.
				if( isMultipleSelectionAllowed() && value instanceof Object[]) {
					value = toCommaSeparatedString( (Object[]) value);
				} else if( value != null) {
					value = getLabelProvider().getText( value);
				}
				
				
				if( isEditable()) {					
					// The text is written only when it differs, and null is shown as an empty
					// field. The value is a String here, because both branches above produce text.
					if( textEditor != null && (value == null || !value.equals( textEditor.getValue()))) {
						textEditor.setValue( (value == null) ? "" : (String) value);
					}
				} else {
					super.updateContents( value);
				}
			}
			
			/** Sets focus on the text editor of this dialog cell editor. */
			protected void doSetFocus() {
				if( textEditor != null) {
					textEditor.setFocus();
				} else {
					super.doSetFocus();
				}
			}
			
			/** Make text editor visible before the call to super activate, as super doesn't 
			 * invoke it.  */
			public void activate() {
				// DialogCellEditor.activate does not show the replacement control, so it is made
				// visible first.
				if( textEditor != null) {
					textEditor.getControl().setVisible( true);
				}
				super.activate();
			}
			
			/** Deactivates the text editor, if it was activated. */
			public void deactivate() {
				if( textEditor != null) {
					textEditor.deactivate();
				}
				super.deactivate();
			}
		};
		
		return dialogEditor;
	}

	/** Converts the array of objects into one String with their labels separated by comma. */
	final Object toCommaSeparatedString(Object [] objects) {
		// Null or empty input gives "", with no separator.
		if( objects == null || objects.length == 0) {
			return "";
		}
		
		StringBuffer sb = new StringBuffer();
		// The first label goes in before the loop so commas fall only between items. Example:
		// ["a","b","c"] gives "a,b,c".
		sb.append( getLabelProvider().getText( objects[ 0]));
		for( int i = 1; i < objects.length; i++) {
			sb.append( ",");
			sb.append( getLabelProvider().getText( objects[ i]));
		}
		
		return sb.toString();
	}

	/** Creates an ElementListSelectionDialog and sets multi selection, title. 
	 * This dialog may be overridden by subclasses. */
	protected ElementListSelectionDialog createSelectionDialog( Control cellEditorWindow) {
		ElementListSelectionDialog selectionDailog = new ElementListSelectionDialog(
				cellEditorWindow.getShell(), getLabelProvider());
		selectionDailog.setMultipleSelection(
				isMultipleSelectionAllowed());
		selectionDailog.setTitle( "Select");
		return selectionDailog;
	}

	/** 
	 * Creates default label provider. This will be set on creation
	 * of property descriptor.
	 * 
	 * Default label provider uses "*" for null, the name of a NamedObject,
	 * and toString() of any other object.
	 */
	protected LabelProvider createSelectionLabelProvider() {
		LabelProvider selectionLabelProvider = new LabelProvider() {
			public String getText( Object element) {
				if( element == null) {
					// A null element is shown as "*".
					return "*";
				} else if( element instanceof NamedObject) {
					return ((NamedObject) element).getName();
				} else {
					return element.toString();
				}
			}				
		};
		return selectionLabelProvider;
	}
	
	/** Returns whether this property descriptor is MULTIPLE selection property. */
	public boolean isMultipleSelectionAllowed() {
		return isMultipleSelectionAllowed;
	}
	
	/** Set whether this property descriptor is MULTIPLE selection property. */
	public void setMultipleSelectionAllowed(boolean isMultipleSelectionAllowed) {
		this.isMultipleSelectionAllowed = isMultipleSelectionAllowed;
	}
	
	/** Returns whether this property descriptor is EDITABLE property. */
	public boolean isEditable() {
		return isEditable;
	}
	
	/** Set whether this property descriptor is EDITABLE selection property. */
	public void setEditable(boolean isEditable) {
		this.isEditable = isEditable;
	}
}
