package com.lorsaza.apps.dsstool.properties;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ICellEditorValidator;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.views.properties.ComboBoxPropertyDescriptor;
import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.PropertyDescriptor;
import org.eclipse.ui.views.properties.TextPropertyDescriptor;

/** Factory to create sortable property descriptors. Sortability is provided by
 * text that is put before the display name, separated by a dot.
 * 
 * The creation methods differ to that of PropertyDescriptor constructors by having
 * one more parameter "pos". This text is a string that can be used
 * for sort ordering. 
 * 
 * It works same for all types like simple, integer, combo box, checkbox.
 * */
public class SortablePropertyDescriptorFactory {

	/**
	 * Each call returns a new factory. It holds no state.
	 */
	public static SortablePropertyDescriptorFactory newFactory() {
		return new SortablePropertyDescriptorFactory();
	}
	
	/** Any property descriptor that uses sorted numbering should implement this 
	 * interface so that it knows sort key when it is asked to return display name. 
	 */
	public interface ISortablePropertyDescriptor extends IPropertyDescriptor {

		public void setSortValue( String sortText);
		public String getSortValue();
	}
	
	/** Property descriptor that delegates to another descriptor and prefixes its display name with the sort value. */
	public class SortablePropertyDescriptor 
		extends PropertyDescriptor 
		implements ISortablePropertyDescriptor {
		
		private String sortValue;

		/** Delegate descriptor. */
		private PropertyDescriptor descriptor = null;
		
		/**
		 * Wraps a delegate descriptor. The getters and setters below forward to it, so the wrapper
		 * never holds its own category, label provider or flags.
		 */
		public SortablePropertyDescriptor(PropertyDescriptor descriptor) {
			super( descriptor.getId(), descriptor.getDisplayName());
			this.descriptor = descriptor;
		}
		
		public void setSortValue(String value) { sortValue = value; }
		public String getSortValue() {
			// Without a sort value, the delegate's display name serves as the key.
			return ( sortValue != null) 
				  ? sortValue : descriptor.getDisplayName(); }
		
		
		public CellEditor createPropertyEditor(Composite parent) {
			// The editor comes from the delegate, so subclass editors and the delegate's validator
			// keep working.
			return descriptor.createPropertyEditor(parent);
		}

		public String getCategory() {
			return descriptor.getCategory();
		}

		public String getDescription() {
			return descriptor.getDescription();
		}

		public String getDisplayName() {
			// The key goes in front of the name. Example: key "a" and name "Signature Name" give
			// "a.Signature Name", so ordering by display name follows the key.
			return SortablePropertyDescriptorFactory.getDisplayName( 
				descriptor.getDisplayName(), getSortValue());
		}

		
		public String[] getFilterFlags() {
			return descriptor.getFilterFlags();
		}

		public Object getHelpContextIds() {
			return descriptor.getHelpContextIds();
		}

		public Object getId() {
			return descriptor.getId();
		}

		public ILabelProvider getLabelProvider() {
			return descriptor.getLabelProvider();
		}

		public boolean isCompatibleWith(IPropertyDescriptor anotherProperty) {
			return descriptor.isCompatibleWith( anotherProperty);
		}

		public boolean equals(Object other) {
			// Equality and hash follow the delegate rather than the wrapper.
			return descriptor.equals( other);
		}

		public int hashCode() {
			return descriptor.hashCode();
		}

		public boolean isLabelProviderSet() {
			return descriptor.isLabelProviderSet();
		}

		public void setAlwaysIncompatible(boolean flag) {
			descriptor.setAlwaysIncompatible(flag);
		}

		public void setCategory(String category) {
			descriptor.setCategory(category);
		}

		public void setDescription(String description) {
			descriptor.setDescription(description);
		}

		public void setFilterFlags(String[] value) {
			descriptor.setFilterFlags(value);
		}

		public void setHelpContextIds(Object contextIds) {
			descriptor.setHelpContextIds(contextIds);
		}

		public void setLabelProvider(ILabelProvider provider) {
			descriptor.setLabelProvider(provider);
		}

		/**
		 * The validator is stored on the delegate, which applies it in its own
		 * createPropertyEditor.
		 */
		public void setValidator(ICellEditorValidator validator) {
			descriptor.setValidator(validator);
		}

		public String toString() {
			return descriptor.toString();
		}
		
	};
	
	public SortablePropertyDescriptor adapt( 
			PropertyDescriptor descriptor ) 
	{
		return new SortablePropertyDescriptor( descriptor);
	}
	
	public SortablePropertyDescriptor adapt( 
			PropertyDescriptor descriptor, String sortValue) {
		final SortablePropertyDescriptor sortable = adapt(descriptor);
		// The sort value is set after wrapping. Without it, the key falls back to the display
		// name.
		sortable.setSortValue( sortValue);
		return sortable;
	}
	
	public PropertyDescriptor create( final Object id, final String displayName, final String pos) {
		return adapt( new PropertyDescriptor( id, displayName), pos);
	}

	public PropertyDescriptor createText( final Object id, final String displayName, final String pos) {
		final TextPropertyDescriptor descriptor = new TextPropertyDescriptor( id, displayName);
		return adapt( descriptor, pos);
	}

	public PropertyDescriptor createName(
			final Object id, final String displayName, final String pos) {
		final NamePropertyDescriptor descriptor = 
			new NamePropertyDescriptor( id, displayName); 
		return adapt( descriptor, pos);
	}
	
	public CheckBoxPropertyDescriptor 
		createCheckBox( final Object id, final String displayName, final String pos) 
	{
		// Check box and combo box are subclassed rather than wrapped, so callers keep the concrete
		// return type. pos is used only inside getDisplayName.
		return new CheckBoxPropertyDescriptor( id, displayName)
		{
			public String getDisplayName() {
				return SortablePropertyDescriptorFactory.getDisplayName( displayName, pos);
			}
		};		
	}

	public PropertyDescriptor 
		createInteger(final Object id, final String displayName, final String pos) 
	{
		IntegerPropertyDescriptor descriptor = 
			new IntegerPropertyDescriptor( id, displayName);
		return adapt(descriptor, pos);
	}
	
	public PropertyDescriptor 
		createPosInteger( final Object id, final String displayName, final String pos) 
	{
		PositiveIntegerPropertyDescriptor descriptor = 
		new PositiveIntegerPropertyDescriptor(id, displayName);
		return adapt( descriptor, pos);
	}
	
	public ComboBoxPropertyDescriptor 
	createComboBox( final Object id, final String displayName, final String pos, String[] labels) 
	{
		return new ComboBoxPropertyDescriptor(id, displayName, labels)
		{
			public String getDisplayName() {
				return SortablePropertyDescriptorFactory.getDisplayName( displayName, pos);
			}
		};	
	}
	
	/** Coverttes to compact version of display name by adding pos before it.
	 * 
	 * @param pos Used for sorting by sortable property descriptors.
	 * @param displayName
	 */
	public static String getDisplayName( final String displayName, final String pos) {
		// String.valueOf turns a null pos into "null", so the name reads "null.Name".
		return new StringBuilder( String.valueOf(pos)).append(".").append(displayName).toString();
	}
}
