/*
 * Edits the properties of one EMF object as a column of text fields, one per item property
 * descriptor. setInput adapts the object to IItemPropertySource to get its descriptors; as the
 * composite's property control provider the page reports their count and builds a PropertyEditor
 * for an index in configureProperty. Text committed in an editor is parsed to the feature's data
 * type and written through a SetCommand on the editing domain's command stack, and change
 * notifications for the input reload every editor. Error messages from invalid editors live in one
 * list that drives isValid, getMessage and the container's callbacks. setInput needs the adapter
 * factory already set.
 */
package com.cisco.scasbb.client.ui.emf;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import org.eclipse.emf.common.command.Command;
import org.eclipse.emf.common.notify.AdapterFactory;
import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClassifier;
import org.eclipse.emf.ecore.EDataType;
import org.eclipse.emf.ecore.EFactory;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.edit.command.SetCommand;
import org.eclipse.emf.edit.provider.IChangeNotifier;
import org.eclipse.emf.edit.provider.IItemLabelProvider;
import org.eclipse.emf.edit.provider.IItemPropertyDescriptor;
import org.eclipse.emf.edit.provider.IItemPropertySource;
import org.eclipse.emf.edit.provider.INotifyChangedListener;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ICellEditorListener;
import org.eclipse.jface.viewers.ICellEditorValidator;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;

/**
 * 
 * The Editing Page
 */
public class PropertiesEditingPage extends BaseDetailedViewPage implements
		ObjectPropertiesComposite.IPropertyControlProvider,
		INotifyChangedListener {

	/**
	 * Lets updatePropertyEditors push the current model value into an editor while knowing only
	 * the descriptor it was built for.
	 */
	public interface IPropertyProvider {

		public IItemPropertyDescriptor getItemPropertyDescriptor();

		public void setValue(Object value);
	}

	/**
	 * Separator for many-valued features; parseList splits on it, so "1, 2,,3" gives the three
	 * values 1, 2 and 3 once the blank piece is dropped.
	 */
	private static final String LIST_DELIMITER = ","; //$NON-NLS-1$

	/*
	 * The selected item properties.
	 */
	private List itemDescriptors;

	/**
	 * Cell editors recorded by configureProperty; cleared on each setInput so editors of the
	 * previous input no longer get values or take part in validation.
	 */
	private List /*<IPropertyProvider>*/ propertyEditors = new ArrayList();
	
	/**
	 * Messages the page shows; empty means valid. doValidate rebuilds it from all editors, while
	 * addErrorMessageFirst replaces it with one message.
	 */
	private List /* <String> */ errorMessages = new ArrayList();

	private Color defaultTextBackground;

	private Color disabedTextBackground;

	public PropertiesEditingPage() {
		super();

	}

	/**
	 * The entry point of this component; the controls are drawn and initialized
	 * in this method.
	 * 
	 */
	public org.eclipse.swt.widgets.Control createControl(
			org.eclipse.swt.widgets.Composite parent, int style) {
		// The Text and Button exist only so their default backgrounds can be read, the Button
		// disabled first; both are hidden afterwards.
		Text text = new Text(parent, SWT.NULL);
		defaultTextBackground = text.getBackground();

		Button button = new Button(parent, SWT.CHECK);
		button.setEnabled(false);
		disabedTextBackground = button.getBackground();
		button.setVisible(false);
		
		text.setVisible(false);
		
		composite = createObjectPropertiesComposite(parent, style);
		
		return composite;

	}

	private ObjectPropertiesComposite createObjectPropertiesComposite(
			Composite parent, int style) {
		return new ObjectPropertiesComposite(parent, style);
	}

	public void setInput(Object obj) {
		input = obj;

		IItemPropertySource itemPropSource = (IItemPropertySource) adapterFactory
				.adapt(obj, IItemPropertySource.class);
		itemDescriptors = itemPropSource.getPropertyDescriptors(obj);

		propertyEditors.clear();
		getObjPropComposite().setPropertyControlProvider(this);

		updatePropertyEditors();

	}

	/**
	 * Reloads each recorded editor from the model. When the value's string form is exactly two
	 * whitespace-separated tokens, the first starting with Flavor and the second an int, that
	 * editor's field takes focus: "Flavor 3" matches, "Flavor x" and "Flavor 3 a" do not. If
	 * several match, the last one in the list keeps the focus.
	 */
	protected void updatePropertyEditors() {
		Iterator iter = propertyEditors.iterator();
		while (iter.hasNext()) {
			IPropertyProvider editor = (IPropertyProvider) iter.next();

			Object value = getPropertyValue(editor.getItemPropertyDescriptor());
			editor.setValue(value);

			StringTokenizer tok = new StringTokenizer(String.valueOf(value));
			if (tok.countTokens() == 2
					&& tok.nextToken().startsWith("Flavor") //$NON-NLS-1$
					&& isNumeric(tok.nextToken())) {
				Text txt = (Text) ((CellEditor) editor).getControl();
				txt.setFocus();
			}
		}
	}

	/**
	 * True only for strings Integer.parseInt accepts, so "-7" passes while "3.5" or a number
	 * beyond int range fails.
	 */
	private static boolean isNumeric(String s) {
		try {
			Integer.parseInt(s);
			return true;
		} catch (NumberFormatException nfe) {
			return false;
		}
	}

	/**
	 * Get the string value of the given property
	 * 
	 * @param descriptor
	 * @param value
	 * @return
	 */
	protected String getPropertyStringValue(
			IItemPropertyDescriptor descriptor,
			Object value) {
		IItemLabelProvider labelProvider = descriptor.getLabelProvider(input);
		return labelProvider.getText(value);

	}

	/**
	 * @param descriptor
	 * @return
	 */
	protected Object getPropertyValue(IItemPropertyDescriptor descriptor) {
		// Reads the raw value straight from the object, so the input must be an EObject and the
		// descriptor's feature an EStructuralFeature.
		EStructuralFeature feature = (EStructuralFeature) descriptor
				.getFeature(input);
		return ((EObject) input).eGet(feature);
	}

	/**
	 * 
	 * Returns the ObjectPropertiesComposite created by this page
	 * 
	 */
	public ObjectPropertiesComposite getObjPropComposite() {
		return (ObjectPropertiesComposite) getContents();
	}

	public void notifyChanged(Notification notification) {

		// Only changes to the edited object refresh the editors; notifications from other objects
		// reaching the same adapter factory are ignored.
		if (notification.getNotifier() != input) {
			return;
		}

		updatePropertyEditors();
	}

	public void setAdapterFactory(org.eclipse.emf.common.notify.AdapterFactory adapterFactory) {
		super.setAdapterFactory(adapterFactory);

		// Registering with the factory routes change notifications to notifyChanged; dispose
		// removes the listener again.
		if (adapterFactory instanceof IChangeNotifier) {
			((IChangeNotifier) adapterFactory).addListener(this);
		}
	}

	public void configureProperty(
			final int idx,
			Composite parent,
			ObjectPropertiesComposite.PropertyControlData data) {
	
		IItemPropertyDescriptor descriptor = getItemPropertyDescriptorAt(idx);
		final CellEditor cellEditor;
		
		cellEditor = this.createPropertyEditor(parent, SWT.BORDER,
				descriptor);

		Text text = (Text) cellEditor.getControl();
		text.setBackground(defaultTextBackground);

		// A property the descriptor will not let be set gets a disabled field but is still shown.
		if (!descriptor.canSetProperty(input)) {
			text.setEnabled(false);
		}

		// Many-valued features hold a comma-separated list, so they get the long width; single
		// values get the medium width.
		if (descriptor.isMany(input)) {
			setLongLengthTextLayoutData(text);
		} else {
			setMedLengthTextLayoutData(text);
		}

		data.control = cellEditor.getControl();
		attachCellEditorListener(idx, cellEditor);
		
		cellEditor.activate();
		
		// Recording the editor is what includes it in updatePropertyEditors and doValidate.
		propertyEditors.add(cellEditor);

		data.id = descriptor.getId(input);
		data.label = descriptor.getDisplayName(input);

	}

	/**
	 * @param idx
	 * @param cellEditor
	 */
	protected void attachCellEditorListener(final int idx, final CellEditor cellEditor) {
		cellEditor.addListener(new ICellEditorListener() {
			
			public void applyEditorValue() {
				applyPropertyEditorValue(idx, cellEditor);
			}

			// Cancelling restores the model's value into the editor and recomputes the messages
			// from all editors.
			public void cancelEditor() {
				IItemPropertyDescriptor descriptor = getItemPropertyDescriptorAt(idx);
				// revert value
				cellEditor.setValue(getPropertyValue(descriptor));
				doValidate();
			}

			// Only transitions matter: going invalid puts this editor's message alone in the list,
			// and becoming valid again rebuilds the list from every editor, which may still hold
			// other errors.
			public void editorValueChanged(boolean oldValidState, boolean newValidState) {
				
				if (oldValidState && !newValidState) {
					addErrorMessageFirst(cellEditor.getErrorMessage());
				} else if (!oldValidState && newValidState) {
					doValidate();
				}
			}});
	}
	
	private TextCellEditor createPropertyEditor(Composite parent, int style, IItemPropertyDescriptor descriptor) {
		return new PropertyEditor(descriptor, parent, style);
	}

	/**
	 * @param text
	 */
	private void setLongLengthTextLayoutData(Text text) {
		GridData gd = new GridData();
		gd.widthHint = PresentationConstants.TEXT_LONG_WIDTH;
		text.setLayoutData(gd);
	}

	/**
	 * @param text
	 */
	private void setMedLengthTextLayoutData(Text text) {
		GridData gd = new GridData();
		gd.widthHint = PresentationConstants.TEXT_MED_WIDTH;
		text.setLayoutData(gd);
	}

	public int getCount() {
		return itemDescriptors.size();

	}

	private IItemPropertyDescriptor getItemPropertyDescriptorAt(int idx) {
		return (IItemPropertyDescriptor) itemDescriptors.get(idx);
	}

	public void dispose() {
		
		if (adapterFactory instanceof IChangeNotifier) {
			((IChangeNotifier) adapterFactory).removeListener(this);
		}

		getContents().dispose();
		
		if (!defaultTextBackground.isDisposed()) {
			defaultTextBackground.dispose();
		}
		
		if (!disabedTextBackground.isDisposed()) {
			disabedTextBackground.dispose();
		}

	}

	public List validate() {
		return errorMessages;
	}

	/**
	 * Rebuilds the messages from every recorded editor, always tells the container the message
	 * changed, and fires validityChanged only when the list switched between empty and non-empty.
	 */
	protected void doValidate() {

		boolean wasValid = isValid();
		errorMessages.clear();
		
		// if any of the individual elements are invalid, flag entire
		// set as invalid
		Iterator iter = propertyEditors.iterator();
		while (iter.hasNext()) {
			CellEditor cellEditor = (CellEditor) iter.next();

			if (!cellEditor.isValueValid()) {
				errorMessages.add(cellEditor.getErrorMessage());
			}

		}

		container.messageChanged();
		
		if (wasValid != (isValid())) {
			container.validityChanged();
		}

	}
	
	public boolean isValid() {
		return errorMessages.isEmpty(); 
	}
	
	/**
	 * Shows only the newest error until doValidate next runs; validityChanged fires only if the
	 * page was valid before, since an invalid page stays invalid.
	 */
	protected void addErrorMessageFirst(String errorMessage) {
		boolean wasValid = isValid();
		errorMessages.clear();
		errorMessages.add(errorMessage);
		container.messageChanged();
		if (wasValid) {
			container.validityChanged();
		}
	}


	/**
	 * 
	 * Text cell editor bound to a single item property descriptor.
	 * 
	 */
	public class PropertyEditor extends TextCellEditor implements IPropertyProvider {
		/**
		 * Cast from the feature's type, so this editor works only for features typed by a data
		 * type, not for references.
		 */
		private final EDataType eDataType;

		private final boolean isMany;

		private final IItemPropertyDescriptor descriptor;

		public PropertyEditor(
				IItemPropertyDescriptor descriptor,
				Composite parent,
				int style) {
			super(parent, style);
			this.descriptor = descriptor;
			EStructuralFeature feature = (EStructuralFeature) descriptor.getFeature(null);
			EClassifier type = feature.getEType();
			this.eDataType = (EDataType) type;
			this.isMany = feature.isMany();

			setValidator(createEDataTypeValidator());

		}

		public IItemPropertyDescriptor getItemPropertyDescriptor() {
			return descriptor;
		}

		/**
		 * @return
		 */
		protected ICellEditorValidator createEDataTypeValidator() {
			// A list is accepted for a many-valued feature. An instance of the data type is
			// accepted, except that a string for a type whose instance class is Object must still
			// parse. Anything else is cast to String and must parse, and the parse exception's
			// message becomes the error.
			ICellEditorValidator validator = new ICellEditorValidator() {
				public String isValid(Object object) {
					if (isMany && object instanceof List) {
						return null;
					}

					if (isValidType(object)) {
						if ((eDataType.getInstanceClass() == Object.class)
								&& (object instanceof String)) {
							String string = (String) object;
							try {
								parseValue(string, isMany, eDataType);
							} catch (Exception exception) {
								return exception.getMessage();
							}
						}
						return null;
					}
					String string = (String) object;
					try {
						parseValue(string, isMany, eDataType);
					} catch (Exception exception) {
						return exception.getMessage();
					}

					return null;
				}
			};
			return validator;
		}

		private boolean isValidType(Object object) {
			return eDataType.isInstance(object);
		}

		/**
		 * Returns the parsed, typed value rather than the text, so applyPropertyEditorValue
		 * compares and stores model values; the validity check there runs before this is called.
		 */
		public Object doGetValue() {
			return parseValue((String) super.doGetValue(), isMany,
					eDataType);
		}
		
		public void doSetValue(Object value) {
			
			String stringValue = getPropertyStringValue(descriptor, value);
			stringValue = stringValue == null ? "" : stringValue; //$NON-NLS-1$

			super.doSetValue(stringValue);

			// setValue has already replaced the editor's own state, so the old state is read from
			// the page: a valid value clears an error the page still shows.
			boolean correct = isCorrect(stringValue);
			// Example: the page shows an error and the new text is valid, giving
			// valueChanged(false, true), so the listener reruns doValidate; invalid text always
			// passes true as the old state, so the listener records its message.
			valueChanged(!correct || PropertiesEditingPage.this.isValid(), correct);
			
		}
		
		/**
		 * Overriding this keeps the base cell editor from hiding the text control after a value is
		 * applied, so the field stays on the page.
		 */
		public void deactivate() {
			// no-op
		}
	}

	/**
	 * @param idx
	 * @param editor
	 */
	protected void applyPropertyEditorValue(
			final int idx,
			CellEditor editor) {
		
		// Invalid text never reaches the model; both-null or equal values return before a command
		// is made, so no empty undo step is pushed.
		if (!editor.isValueValid()) { // check editor value for invalid state
			return;
		}	

		IItemPropertyDescriptor itemPropDescriptor = getItemPropertyDescriptorAt(idx);
		Object newValue = editor.getValue();

		Object oldValue = getPropertyValue(itemPropDescriptor);
		
		if (oldValue == null && newValue == null) {
			return;
		}
		
		if (oldValue != null && oldValue.equals(newValue)) {
			return;
		}
		
		EStructuralFeature feature = (EStructuralFeature) itemPropDescriptor
				.getFeature(input);

		Command setCommand = createSetCommand(newValue, feature);
		
		// Executing through the command stack makes the change undoable; the messages are then
		// recomputed from all editors.
		editingDomain.getCommandStack().execute(setCommand);

		doValidate();

	}

	/**
	 * @param newValue
	 * @param feature
	 * @return
	 */
	private Command createSetCommand(Object newValue, EStructuralFeature feature) {
		Command setCommand = SetCommand.create(editingDomain, input, feature,
				newValue);
		return setCommand;
	}

	protected Object parseValue(String newStrValue, EStructuralFeature feature) {
		return parseValue(newStrValue, feature.isMany(),(EDataType) feature.getEType());
	}
	
	
	/**
	 * A many-valued feature becomes a list through parseList; a single value goes through
	 * createFromString of its package's factory, whose exception is the message the validator
	 * reports.
	 */
	protected Object parseValue(String newStrValue, boolean isMany, EDataType type) {

		Object newValue = null;
		if (isMany) {
			newValue = parseList(type, newStrValue);
		} else {
			EFactory factoryInstance = type.getEPackage().getEFactoryInstance();
			newValue = factoryInstance.createFromString(type, newStrValue);
		}

		return newValue;
	}
	
	protected List parseList(EDataType type, String newStrValue) {

		// The whole string is trimmed before splitting, and each piece is trimmed again, so spaces
		// around values never reach the factory.
		String[] values = newStrValue.trim().split(LIST_DELIMITER);
		List valuesList = new ArrayList(values.length);

		EFactory factoryInstance = type.getEPackage().getEFactoryInstance();

		for (int i = 0; i < values.length; i++) {
			String trimmedStr = values[i].trim();

			if (trimmedStr.length() == 0) {
				continue; // discard blank values
			}

			Object value = factoryInstance.createFromString(type, trimmedStr);
			valuesList.add(value);
		}

		return valuesList;
	}

	@Override
	public String getMessage() {
		// The first message is the one shown, and getMessageType reports ERROR whenever any
		// message exists.
		return (errorMessages != null && errorMessages.size() > 0) ? (String) errorMessages.get(0) : null;
	}

	@Override
	public int getMessageType() {
		return getMessage() == null ? IMessageProvider.INFORMATION : IMessageProvider.ERROR;
	}
}
