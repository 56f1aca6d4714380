/*
 * Builds and runs an editing page for one EMF object's anomaly-detection settings. setInput loads
 * the object's property descriptors and registers the page as control provider, so the properties
 * composite calls back into configureProperty and configureDoubleProperty to create a text editor
 * per plain property and a checkbox-plus-list pair for flagged lists. All editors go into
 * propertyEditors, which is shared for refreshing values, validation and linking each checkbox to
 * its list field. Edits flow from a cell editor listener into a SetCommand on the editing domain's
 * command stack. Validation errors collect in errorMessages, whose first entry becomes the page
 * message.
 */
package com.cisco.scabb.client.ui.security.presentation;

import com.cisco.scasbb.client.ui.emf.BaseDetailedViewPage;
import com.cisco.scasbb.client.ui.emf.ObjectPropertiesComposite;
import com.cisco.scasbb.client.ui.emf.ObjectPropertiesComposite.IPropertyControlProvider;
import com.cisco.scasbb.client.ui.emf.ObjectPropertiesComposite.ListAndUsageFlagPropertiesControlData;
import com.cisco.scasbb.client.ui.emf.ObjectPropertiesComposite.PropertyControlData;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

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
import org.eclipse.jface.viewers.CheckboxCellEditor;
import org.eclipse.jface.viewers.ICellEditorListener;
import org.eclipse.jface.viewers.ICellEditorValidator;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class AnomalyDetailedViewPage extends BaseDetailedViewPage implements
		IPropertyControlProvider, INotifyChangedListener {

	/**
	 * Shown when there are no errors; getMessageType recognises the no-error case by comparing
	 * against this exact instance.
	 */
	private static final String PAGE_MESSAGE = "Configure the Anomaly Based Attacks detection and mitigation";

	static int pageid = 0;

	private AnomalyDetailedViewComposite detailedViewComposite = null;

	private TableTreeItemViewer tableTreeItemsViewer;

	/**
	 * Property descriptors of the current input; the indexes used by configureProperty,
	 * configureDoubleProperty and the editor listeners are positions in this list, and getCount
	 * reports its size.
	 */
	private List itemDescriptors;

	/**
	 * Every cell editor created, in creation order; BooleanPropertyEditor finds its list editor by
	 * position here, so the order editors are added in matters.
	 */
	private List propertyEditors = new ArrayList();

	/**
	 * Current validation errors; an empty list means the page is valid, and entry 0 is what
	 * getMessage shows.
	 */
	private List errorMessages = new LinkedList();

	/**
	 * Backgrounds for enabled and disabled text fields, sampled from throwaway widgets in
	 * createControl and used to grey out a list field whenever its checkbox is cleared.
	 */
	protected Color defaultTextBackground;
	protected Color disabedTextBackground;
	/**
	 * Many-valued properties are edited as comma-separated text; IP_RANGE and PORT_RANGE are data
	 * type names that get an entry-count limit in the validator.
	 */
	private static final String LIST_DELIMITER = ",";
	private static final String PORT_RANGE = "PortRange";
	private static final String IP_RANGE = "IPRange";
	/**
	 * When false, setInput skips building the table tree viewer; set it before setInput.
	 */
	boolean showTree = true;

	/**
	 * Creates a hidden Text and a hidden disabled checkbox only to read their platform background
	 * colors, then builds the composite that becomes the page contents. Must run before setInput,
	 * which fills this composite.
	 */
	public Control createControl(final Composite parent, final int style) {
		Text probeText = new Text(parent, SWT.NONE);
		defaultTextBackground = probeText.getBackground();
		Button probeButton = new Button(parent, SWT.CHECK);
		probeButton.setEnabled(false);
		disabedTextBackground = probeButton.getBackground();
		probeButton.setVisible(false);
		probeText.setVisible(false);

		return detailedViewComposite = createDetailedViewComposite(parent,
				style);
	}

	protected AnomalyDetailedViewComposite createDetailedViewComposite(
			final Composite parent, final int style) {
		return new AnomalyDetailedViewComposite(parent, style);
	}

	public Composite getContents() {
		return detailedViewComposite;
	}
	
	public void setShowTree(boolean showTree){
		this.showTree=showTree;
	}

	/**
	 * Order matters: descriptors must be loaded before the properties composite gets this
	 * provider, since its callbacks use getCount and descriptor indexes; the final refresh loads
	 * current model values into the editors.
	 */
	public void setInput(final Object obj) {
		super.setInput(obj);

		if (showTree){
			createTableItemViewer(detailedViewComposite);

			if (tableTreeItemsViewer != null) {
				tableTreeItemsViewer.setInput(obj);
			}
		}

		// The adapter factory must supply an IItemPropertySource for the input object.
		IItemPropertySource itemPropSource = (IItemPropertySource) adapterFactory
				.adapt(obj, IItemPropertySource.class);
		itemDescriptors = itemPropSource.getPropertyDescriptors(obj);

		getObjPropComposite().setPropertyControlProvider(this);

		updatePropertyEditors();
	}

	/**
	 * Pushes the model's current value of each editor's feature into that editor; setValue goes
	 * through doSetValue, which also reruns that editor's validation.
	 */
	protected void updatePropertyEditors() {
		Iterator iter = propertyEditors.iterator();
		while (iter.hasNext()) {
			IPropertyProvider editor = (IPropertyProvider) iter.next();
			Object value = getPropertyValue(editor.getItemPropertyDescriptor());
			editor.setValue(value);
		}

	}

	/**
	 * Formats a value with the descriptor's label provider for the input; both editor types use
	 * this text, and their callers turn a null result into an empty string.
	 */
	protected String getPropertyStringValue(
			final IItemPropertyDescriptor descriptor, final Object value) {

		IItemLabelProvider labelProvider = descriptor.getLabelProvider(input);

		return labelProvider.getText(value);
	}

	/**
	 * Reads the feature straight from the input with eGet, so input must be an EObject; the result
	 * is the raw model value, a List for many-valued features.
	 */
	protected Object getPropertyValue(final IItemPropertyDescriptor descriptor) {
		EStructuralFeature feature = (EStructuralFeature) descriptor
				.getFeature(input);
		return ((EObject) input).eGet(feature);
	}

	private ObjectPropertiesComposite getObjPropComposite() {
		return detailedViewComposite.getObjectPropertiesComposite();
	}

	/**
	 * Callback for a single property at idx: creates a validated text editor, sizes it wide (350)
	 * for many-valued features or medium (150) otherwise, wires the listener that writes edits
	 * back, and records it in propertyEditors before setting the id and label the composite uses.
	 */
	public void configureProperty(final int idx, final Composite parent,
			final PropertyControlData data) {
		final IItemPropertyDescriptor descriptor = getItemPropertyDescriptorAt(idx);
		CellEditor cellEditor = null;
		cellEditor = createPropertyEditor(parent, SWT.BORDER,
				descriptor);

		// PropertyEditor is a TextCellEditor, so its control is a Text.
		Text text = (Text) cellEditor.getControl();
		text.setBackground(defaultTextBackground);

		if (descriptor.isMany(input)) {
			setLongLengthTextLayoutData(text);
		} else {
			setMedLengthTextLayoutData(text);
		}
		data.control = cellEditor.getControl();

		attachCellEditorListener(idx, cellEditor);
		cellEditor.activate();

		propertyEditors.add(cellEditor);

		data.id = descriptor.getId(input);
		data.label = descriptor.getDisplayName(input);

		// Never add extra space with first property
		if (idx > 0) {
			data.labelLocation = PropertyControlData.LABEL_ABOVE;
		}
	}

	/**
	 * Builds a checkbox for the usage flag at idx and a list text field for the descriptor three
	 * positions later, so idx 1 pairs with 4 and idx 3 with 6. The checkbox takes its label from
	 * the list descriptor, and the list field is enabled only while the flag is true.
	 */
	public void configureDoubleProperty(final int idx, final Composite parent,
			final ListAndUsageFlagPropertiesControlData data) {
		final IItemPropertyDescriptor flagDescriptor = getItemPropertyDescriptorAt(idx);
		final IItemPropertyDescriptor listDescriptor =
		getItemPropertyDescriptorAt(idx + 3);
																		
																		
		CellEditor cellEditorList = null;
		new Label(parent, SWT.NONE); // empty space
		// The index passed is the position the list editor will get: the flag editor is added at
		// size() and the list editor right after it, at size()+1. Adding another editor between
		// them would break getListText.
		CellEditor cellEditorFlag = createBooleanPropertyEditor(parent,
				SWT.BORDER, flagDescriptor, propertyEditors,
				propertyEditors.size() + 1);
		data.flagControl = cellEditorFlag.getControl();
		cellEditorList = createPropertyEditor(parent, SWT.BORDER,
				listDescriptor);
		Text text = (Text) cellEditorList.getControl();
		text.setBackground(defaultTextBackground);

		attachCellEditorListener(idx, cellEditorFlag);
		cellEditorFlag.activate();
		propertyEditors.add(cellEditorFlag);

		data.flagId = flagDescriptor.getId(input);

		// Unboxing expects the flag feature to hold a non-null Boolean.
		Boolean value = (Boolean) getPropertyValue(flagDescriptor);
		boolean booleanValue = value;
		text.setEnabled(booleanValue);
		text.setBackground(booleanValue ? defaultTextBackground : disabedTextBackground);

		setLongLengthTextLayoutData(text);
		data.listControl = cellEditorList.getControl();
		// The list editor's listener uses idx + 3 so its edits go to the list descriptor, not the
		// flag.
		attachCellEditorListener(idx + 3, cellEditorList);
		cellEditorList.activate();
		propertyEditors.add(cellEditorList);
		data.listId = listDescriptor.getId(input);
		((Button) data.flagControl).setText(listDescriptor.getDisplayName(input));

	}

	/**
	 * Links an editor to the descriptor at idx: apply writes the value to the model, cancel
	 * reloads the model value, and validity changes update the error list.
	 */
	protected void attachCellEditorListener(final int idx,
			final CellEditor cellEditor) {
		cellEditor.addListener(new ICellEditorListener() {

			public void applyEditorValue() {
				applyPropertyEditorValue(idx, cellEditor);
			}

			public void cancelEditor() {
				// restoring the old value
				IItemPropertyDescriptor descriptor = getItemPropertyDescriptorAt(idx);
				cellEditor.setValue(getPropertyValue(descriptor));
				doValidate();
			}

			public void editorValueChanged(final boolean oldValidState,
					final boolean newValidState) {

				// On becoming invalid only this editor's message is shown, replacing the others;
				// on becoming valid again all editors are rechecked so remaining errors from other
				// editors come back.
				if (oldValidState && !newValidState) {
					addErrorMessageFirst(cellEditor.getErrorMessage());
				} else if (!oldValidState && newValidState) {
					doValidate();
				}
			}

		});
	}

	/**
	 * Text editor that converts between display text and typed values of one feature, whose type
	 * must be an EDataType as the constructor's cast requires.
	 */
	public class PropertyEditor extends TextCellEditor implements
			IPropertyProvider {
		private final EDataType eDataType;
		private final boolean isMany;
		private final IItemPropertyDescriptor descriptor;

		public PropertyEditor(final IItemPropertyDescriptor descriptor,
				final Composite parent, final int style) {
			super(parent, style);

			this.descriptor = descriptor;

			EStructuralFeature feature = (EStructuralFeature) descriptor
					.getFeature(null);
			EClassifier type = feature.getEType();

			this.eDataType = (EDataType) type;
			this.isMany = feature.isMany();

			// Set up the validator for the text editor.
			setValidator(createEDataTypeValidator());
		}

		public IItemPropertyDescriptor getItemPropertyDescriptor() {
			return descriptor;
		}

		protected ICellEditorValidator createEDataTypeValidator() {
			return new ICellEditorValidator() {
				public String isValid(final Object object) {
					// Already typed values pass without parsing: a List for a many-valued feature,
					// or an instance of the data type, except that a String is treated as unparsed
					// text when the instance class is Object. Everything else is parsed as text.
					if (isMany && object instanceof List) {
						return null;
					} else if (isValidType(object)) {
						if (eDataType.getInstanceClass() != Object.class
								|| !(object instanceof String)) {
							return null;
						}
					}
					String string = (String) object;
					try {
						parseValue(string, isMany, eDataType);
						
						// Limits count raw comma-separated pieces, empty ones included: '1,2,,3'
						// gives 4 pieces for a PortRange, within the 15 allowed.
						String[] strLen = string.split(LIST_DELIMITER);
						
						if (eDataType.getName().equals(IP_RANGE) && strLen.length > 100) {
							return "Maximum IP addresses/ranges should not exceed 100.";
						} else if (eDataType.getName().equals(PORT_RANGE) && strLen.length > 15){
							return "Maximum port numbers should not exceed 15.";
						}
						
					} catch (Exception exception) {
						// The message of any parse failure becomes the validation error shown on
						// the page.
						return exception.getMessage();
					}
					return null;
				}
			};
		}

		private boolean isValidType(final Object object) {
			return eDataType.isInstance(object);
		}

		/**
		 * Returns the parsed typed value, not the text; applyPropertyEditorValue compares this
		 * with the model and sets it.
		 */
		@Override
		public Object doGetValue() {
			return parseValue((String) super.doGetValue(), isMany, eDataType);
		}

		/**
		 * Forces a valueChanged notification from valid to the new state, so a model value that
		 * fails validation reaches editorValueChanged and adds its error.
		 */
		@Override
		public void doSetValue(final Object value) {
			String stringValue = getPropertyStringValue(descriptor, value);
			stringValue = ((stringValue == null) ? "" : stringValue);
			super.doSetValue(stringValue);

			valueChanged(true, isCorrect(stringValue));
		}

		/**
		 * Left empty so the text field stays visible after editing instead of being hidden as the
		 * standard CellEditor deactivate does.
		 */
		public void deactivate() {
			// Default implementation does nothing
		}

	}

	/**
	 * Checkbox editor for a usage flag, shown through its own SWT check button rather than the
	 * CheckboxCellEditor's control. Toggling it enables or disables the paired list text found at
	 * textEditorIndex in the shared propertyEditors list and applies the value to the model at
	 * once.
	 */
	public class BooleanPropertyEditor extends CheckboxCellEditor implements
			IPropertyProvider {
		private final IItemPropertyDescriptor descriptor;
		private final Button button;
		private final List propertyEditors;
		private final int textEditorIndex;

		public BooleanPropertyEditor(final IItemPropertyDescriptor descriptor,
				final Composite parent, final int style,
				final List propertyEditors, final int textEditorIndex) {
			super(parent, style);

			this.descriptor = descriptor;
			this.propertyEditors = propertyEditors;
			this.textEditorIndex = textEditorIndex;
			setValidator(createEDataTypeValidator());

			this.button = new Button(parent, SWT.CHECK);
			// Initial state comes straight from the model value, which must be a non-null Boolean.
			this.button.setSelection((Boolean) getPropertyValue(descriptor));

			this.button.addSelectionListener(new SelectionListener() {

				// Enables the list field first, then stores the value and fires apply, which runs
				// applyPropertyEditorValue and issues the SetCommand.
				public void widgetSelected(final SelectionEvent e) {
					Boolean value = new Boolean(((Button) e.getSource())
							.getSelection());
					boolean booleanValue = value;
					setListTextEnabled(booleanValue);
					setValue(value);
					fireApplyEditorValue();
				}

				public void widgetDefaultSelected(final SelectionEvent e) {
				}
			});
		}

		/**
		 * Valid only once the list editor sits at textEditorIndex; configureDoubleProperty adds it
		 * right after the flag editor.
		 */
		public final Control getListText() {
			return ((CellEditor) propertyEditors.get(textEditorIndex))
					.getControl();
		}
		
		public IItemPropertyDescriptor getItemPropertyDescriptor() {
			return descriptor;
		}

		/**
		 * Every value is accepted, since a checkbox cannot hold malformed input.
		 */
		protected ICellEditorValidator createEDataTypeValidator() {
			return new ICellEditorValidator() {
				public String isValid(final Object object) {
					return null;
				}
			};
		}

		/**
		 * Goes through the label text: 'true' in any case gives true, anything else, an empty
		 * label included, gives false. Keeps the button and the list field's enabled state in step
		 * with the model.
		 */
		@Override
		public void doSetValue(final Object value) {
			String stringValue = getPropertyStringValue(descriptor, value);
			stringValue = ((stringValue == null) ? "" : stringValue);
			Boolean parsedValue = new Boolean(stringValue);
			super.doSetValue(parsedValue);

			valueChanged(true, isCorrect(parsedValue));

			boolean booleanValue = parsedValue;
			button.setSelection(booleanValue);
			setListTextEnabled(booleanValue);

		}

		protected void setListTextEnabled(final boolean booleanValue) {
			Control listText = getListText();
			listText.setEnabled(booleanValue);
			listText.setBackground(booleanValue ? defaultTextBackground : disabedTextBackground);
		}

		public void deactivate() {
			// Default implementation does nothing
		}

		/**
		 * Returns the custom button so layout and the composite's id map use the visible checkbox.
		 */
		@Override
		public Control getControl() {
			return button;
		}
	}

	/**
	 * Common view of both editor types, used by updatePropertyEditors to reload values from the
	 * model.
	 */
	public static interface IPropertyProvider {
		public IItemPropertyDescriptor getItemPropertyDescriptor();

		public void setValue(Object value);

	}

	private TextCellEditor createPropertyEditor(final Composite parent,
			final int style, final IItemPropertyDescriptor descriptor) {
		return new PropertyEditor(descriptor, parent, style);
	}

	private CellEditor createBooleanPropertyEditor(final Composite parent,
			final int style, final IItemPropertyDescriptor descriptor,
			final List propertyEditors, final int textEditorIndex) {
		return new BooleanPropertyEditor(descriptor, parent, style,
				propertyEditors, textEditorIndex);
	}

	/**
	 * Width hints in pixels: 350 for list fields, 150 for single values.
	 */
	private void setLongLengthTextLayoutData(final Text text) {
		GridData gd = new GridData();
		gd.widthHint = 350;
		text.setLayoutData(gd);
	}

	private void setMedLengthTextLayoutData(final Text text) {
		GridData gd = new GridData();
		gd.widthHint = 150;
		text.setLayoutData(gd);
	}

	/**
	 * Number of descriptors the properties composite iterates over; meaningful only after
	 * setInput.
	 */
	public int getCount() {
		return itemDescriptors.size();
	}

	private IItemPropertyDescriptor getItemPropertyDescriptorAt(final int idx) {
		return (IItemPropertyDescriptor) itemDescriptors.get(idx);
	}

	/**
	 * Builds a new viewer in the table area on each setInput while showTree is true, sharing the
	 * page's adapter factory and editing domain.
	 */
	private void createTableItemViewer(
			final AnomalyDetailedViewComposite viewComposite) {

		tableTreeItemsViewer = new TableTreeItemViewer(viewComposite
				.getTableComposite(), viewComposite.getItemsToolBarManager());
		tableTreeItemsViewer.setAdapterFactory(adapterFactory);
		tableTreeItemsViewer.setEditingDomain(editingDomain);
	}

	/**
	 * Invalid values are ignored and unchanged values (null-safe equals) issue no command;
	 * otherwise a SetCommand runs on the editing domain's command stack, making the change
	 * undoable, and validation is rerun across all editors.
	 */
	protected void applyPropertyEditorValue(final int idx,
			final CellEditor editor) {

		if (!editor.isValueValid()) {
			return;
		}

		IItemPropertyDescriptor itemPropDescriptor = getItemPropertyDescriptorAt(idx);

		Object newValue = editor.getValue();
		Object oldValue = getPropertyValue(itemPropDescriptor);
		if ((oldValue == null && newValue == null)
				|| (oldValue != null && oldValue.equals(newValue))) {
			return;
		}

		EStructuralFeature feature = (EStructuralFeature) itemPropDescriptor
				.getFeature(input);
		Command setCommand = createSetCommand(newValue, feature);

		editingDomain.getCommandStack().execute(setCommand);

		doValidate();
	}

	private Command createSetCommand(final String newStrValue,
			final EStructuralFeature feature) {

		Object newValue = parseValue(newStrValue, feature);
		return createSetCommand(newValue, feature);
	}

	private Command createSetCommand(final Object newValue,
			final EStructuralFeature feature) {
		Command setCommand = SetCommand.create(editingDomain, input, feature,
				newValue);
		return setCommand;
	}

	/**
	 * Converts text to the feature's value: a List for many-valued features, otherwise a single
	 * value made by the data type's package factory, which may throw on malformed text.
	 */
	protected Object parseValue(final String newStrValue,
			final EStructuralFeature feature) {
		return parseValue(newStrValue, feature.isMany(), (EDataType) feature
				.getEType());
	}

	protected Object parseValue(final String newStrValue, final boolean isMany,
			final EDataType type) {
		Object newValue = null;
		if (isMany) {
			newValue = parseList(type, newStrValue);
		} else {
			EFactory factoryInstance = type.getEPackage().getEFactoryInstance();
			newValue = factoryInstance.createFromString(type, newStrValue);
		}
		
		return newValue;
	}

	/**
	 * Splits on commas, trims each piece and drops empty ones: ' 1, ,2 ' gives two values from '1'
	 * and '2', and an empty string gives an empty list.
	 */
	protected List parseList(final EDataType type, final String newStrValue) {
		String[] values = newStrValue.trim().split(LIST_DELIMITER);
		List valuesList = new ArrayList(values.length);

		EFactory factoryInstance = type.getEPackage().getEFactoryInstance();

		for (int i = 0; i < values.length; i++) {
			String trimmedStr = values[i].trim();
			if (trimmedStr.length() == 0) {
				continue;
			}

			Object value = factoryInstance.createFromString(type, trimmedStr);

			valuesList.add(value);
		}

		return valuesList;
	}

	/**
	 * Unregisters from the adapter factory, undoing setAdapterFactory, before disposing the
	 * composite.
	 */
	public void dispose() {
		if (adapterFactory instanceof IChangeNotifier) {
			((IChangeNotifier) adapterFactory).removeListener(this);
		}
		
		getContents().dispose();
		
		if (!defaultTextBackground.isDisposed()){
			defaultTextBackground.dispose();
		}
	}

	public List validate() {
		return errorMessages;
	}

	/**
	 * Revalidate all properties and show first error
	 * 
	 */
	protected void doValidate() {
		// Snapshot validity first so validityChanged fires only when the rebuilt list flips
		// between empty and non-empty; messageChanged fires every time.
		boolean wasValid = isValid();

		errorMessages.clear();

		Iterator iter = propertyEditors.iterator();

		while (iter.hasNext()) {
			CellEditor cellEditor = (CellEditor) iter.next();
			if (!cellEditor.isValueValid()) {
				errorMessages.add(cellEditor.getErrorMessage());
			}
		}
		container.messageChanged();

		if (wasValid != isValid()) {
			container.validityChanged();
		}
	}

	public boolean isValid() {
		return errorMessages.isEmpty();
	}

	/**
	 * Replaces all errors with one message; validityChanged fires only if the page was valid
	 * before, since it is invalid now either way.
	 */
	protected void addErrorMessageFirst(final String errorMessage) {

		boolean wasValid = isValid();

		errorMessages.clear();
		errorMessages.add(errorMessage);

		container.messageChanged();

		if (wasValid) {
			container.validityChanged();
		}
	}

	public String getMessage() {
		if (errorMessages != null && errorMessages.size() > 0) {
			return (String) errorMessages.get(0);
		} else {
			return PAGE_MESSAGE;
		}
	}

	/**
	 * Identity comparison works because getMessage returns the PAGE_MESSAGE instance itself when
	 * there are no errors; any error message, even one with equal text, gives ERROR.
	 */
	public int getMessageType() {
		return getMessage() != PAGE_MESSAGE ? IMessageProvider.ERROR
				: IMessageProvider.INFORMATION;
	}

	/**
	 * Only notifications whose notifier is the current input refresh the editors; all others are
	 * ignored.
	 */
	public void notifyChanged(final Notification notification) {
		if (notification.getNotifier() != input) {
			return;
		}

		updatePropertyEditors();
	}

	/**
	 * Registers this page for change notifications when the factory supports them; dispose removes
	 * it.
	 */
	public void setAdapterFactory(final AdapterFactory adapterFactory) {
		super.setAdapterFactory(adapterFactory);
		
		if (adapterFactory instanceof IChangeNotifier) {
			((IChangeNotifier) adapterFactory).addListener(this);
		}
	}
}
