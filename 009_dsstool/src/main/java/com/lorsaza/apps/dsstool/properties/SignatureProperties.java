package com.lorsaza.apps.dsstool.properties;

import com.lorsaza.apps.dsstool.model.Id;
import com.lorsaza.apps.dsstool.model.Name;
import com.lorsaza.apps.dsstool.model.Signature;
import com.lorsaza.apps.dsstool.model.SignatureType;
import com.lorsaza.apps.dsstool.model.VersionInfo;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.IPropertySource;
import org.eclipse.ui.views.properties.PropertyDescriptor;

/**
 * Provides properties viewable in the properties view for a Signature 
 * instance. 
 */
public class SignatureProperties implements IPropertySource {
	
	/**
	 * The signature that this instance obtains properties from.
	 */
	protected final Signature signature;
	
	/**
	 * The array of IPropertyDescriptors for the property sheet entries.
	 */
	private static final IPropertyDescriptor[] PROPERTY_DESCRIPTORS;
	
	/**
	 * The property id of the Signature's Name in the property sheet.
	 */
	protected static final String PROPERTY_NAME = "name";

	/**
	 * The property id of the Signature's ID in the property sheet.
	 */
	protected static final String PROPERTY_ID = "id";
	
	/**
	 * The property id of the Signature's Description in the property sheet.
	 */
	protected static final String PROPERTY_DESCRIPTION = "description";
	
	/**
	 * The property id of the Signature's Cond in the property sheet.
	 */
	protected static final String PROPERTY_CONDS = "conds";
	
	/**
	 * The property id of the Signature's aging-time in the property sheet.
	 */
	protected static final String PROPERTY_AGING = "aging";
	
	/** Descriptor of conditions that should be displayed in property view. */
	private static final PropertyDescriptor HTTP_CONDS_DESCRIPTOR;
	
	private static final PropertyDescriptor OTHER_CONDS_DESCRIPTOR;
	
	private static final SortablePropertyDescriptorFactory FACTORY = 
		SortablePropertyDescriptorFactory.newFactory();
	
	/*
	 * Initialize the array of IPropertyDescriptors and the conditions descriptors.
	 */
	static {
		// These descriptors are shared by every instance. Sort keys "a" and "b" put name and
		// description first, and "c" (id) and "d" (conditions) follow.
		PROPERTY_DESCRIPTORS = new IPropertyDescriptor[]
		   {
				FACTORY.createName( PROPERTY_NAME, "Signature Name", "a"),
				FACTORY.createText( PROPERTY_DESCRIPTION, "Signature Description", "b"),	
		   };
		// Both condition descriptors share id PROPERTY_CONDS and key "d". getPropertyDescriptors
		// adds exactly one of them, so ids never repeat.
		HTTP_CONDS_DESCRIPTOR = 
			FACTORY.create( SignatureProperties.PROPERTY_CONDS, "Conditions", "d");
		OTHER_CONDS_DESCRIPTOR = 
			FACTORY.create( SignatureProperties.PROPERTY_CONDS, 
					"First Payload Packet Conditions", "d");
	}

	/** Creates a property descriptor for sig id property. */
	private SortablePropertyDescriptorFactory.SortablePropertyDescriptor createDescProp() {
		// The id descriptor is built per call because its validator depends on this instance's
		// signature.
		SignatureDependedPositiveIntegerPropertyDescriptor desc = 
			new SignatureDependedPositiveIntegerPropertyDescriptor(
					PROPERTY_ID, "Signature Id", getSignature());
		// In hex these bounds are 0xC010000 and 0xC0100FF, the same form getPropertyValue shows.
		desc.setAllowedRange( 
				201392128, 
				201392383);
		return FACTORY.adapt(desc, "c");
	}
	
	/**
	 * Instance is constructed with a Signature for which it provides
	 * properties from.
	 */
	public SignatureProperties(Signature sig) {
		this.signature = sig;
	}
	
	/**
	 * Returns this instance.
	 * 
	 * @see IPropertySource#getEditableValue()
	 */
	public Object getEditableValue() {
		return this;
	}

	/**
	 * Returns the array of IPropertyDescriptors.
	 * 
	 * @see IPropertySource#getPropertyDescriptors()
	 */
	public IPropertyDescriptor[] getPropertyDescriptors() {
		// The list is copied into a LinkedList because Arrays.asList is fixed-size and backs the
		// shared static array. Adding to it directly would fail.
		List descriptors = new LinkedList( Arrays.asList( PROPERTY_DESCRIPTORS));
		
		descriptors.add( createDescProp());
		
		// Payload-length and string-match signatures get the "First Payload Packet Conditions"
		// label; every other type gets "Conditions".
		if( getSignature().getType() != SignatureType.PAYLOAD_LENGTH_TYPE &&
			getSignature().getType() != SignatureType.STRING_MATCH_TYPE) {
			descriptors.add( HTTP_CONDS_DESCRIPTOR);
		} else {
			descriptors.add( OTHER_CONDS_DESCRIPTOR);
		}
		
		// Aging is listed only in developer mode. getPropertyValue and setPropertyValue still
		// answer for it in any mode.
		if( VersionInfo.isDeveloperMode()) {
			descriptors.add( 
				new PositiveIntegerPropertyDescriptor( 
						PROPERTY_AGING, "Aging Time"));
		}
		
		int size = descriptors.size(); 
		return (IPropertyDescriptor[]) descriptors.toArray( 
				new IPropertyDescriptor[ size]);
	}

	/**
	 * Gets the property value identified by <code>name</code>, obtained from
	 * the signature. 
	 * 
	 * If none of the known properties equals name, or the value is null,
	 * an empty string is returned.
	 * 
	 * @see IPropertySource#getPropertyValue(Object)
	 */
	public Object getPropertyValue(Object name) {
		Object val = null;
		
		if ( name.equals( PROPERTY_NAME))
			val = signature.getName().toString();
		
		else if( name.equals( PROPERTY_DESCRIPTION))
			val = signature.getDescription();
		
		else if( name.equals( PROPERTY_ID)) {
			// Example: id 201392128 becomes "0xC010000", upper case and not zero-padded.
			// setPropertyValue reads it back with Integer.decode.
			val = new StringBuilder( "0x").append( 
					Integer.toHexString( signature.getId().getIntValue()).
							toUpperCase()).toString();
		}
		
		else if ( name.equals( PROPERTY_CONDS)) {
			val = new ConditionClauseProperties( 
					signature.getQuickInspectionCond(), VersionInfo.getVersionInfo( signature));
		}
		
		else if( name.equals( PROPERTY_AGING)) {
			// The aging time is exposed as a String for the text editor. setPropertyValue parses
			// it back with parseInt.
			val = signature.getAgingTime() + "";
		}
		
		return ( val == null) 
		  		? "" : val;		 
	}

	/**
	 * Returns <code>false</code> always, since there ae no default values for
	 * the signature's properties.
	 * 
	 * @param id Is ignored, as the property is not resettable.
	 * @return boolean false
	 * 
	 * @see IPropertySource#isPropertySet(Object)
	 */
	public boolean isPropertySet(Object id) {
		return false;
	}

	/**
	 * Does nothing, since this feature is not supported (<code>isPropertySet
	 * </code> always returns <code>false</code>.
	 * 
	 * @see IPropertySource#resetPropertyValue(Object)
	 */
	public void resetPropertyValue(Object id) {
	}
	/**
	 * Sets the property identified by name to the value provided by value. 
	 * 
	 * @see IPropertySource#setPropertyValue(Object, Object)
	 */
	public void setPropertyValue(Object name, Object value) {
		// Unknown names and PROPERTY_CONDS have no branch, so setting them does nothing.
		if ( name.equals( PROPERTY_NAME)) {
			signature.setName( new Name( ( String) value));
		}
		
		else if( name.equals( PROPERTY_DESCRIPTION)) 
			signature.setDescription( ( String) value);
		else if( name.equals( PROPERTY_ID)) {
			// Integer.decode takes "0x", "0X" or "#" as hex and a leading 0 as octal. So "010"
			// becomes 8, not 10.
			signature.setId( new Id( Integer.decode( ( String) value)));
		}
		
		else if( name.equals( PROPERTY_AGING)) {
			signature.setAgingTime( 
					Integer.parseInt( ( String) value));
		}
	}
	
	/** Returns the signature. */
	public Signature getSignature() {
		return signature;
	}
}
