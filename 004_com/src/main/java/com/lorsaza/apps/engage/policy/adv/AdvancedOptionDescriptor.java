/*
 * Holds one advanced option: its id, the tunable name it writes to, a current value that starts at
 * the default, a validator and an apply executor. setValue validates the new text, marks the
 * owning policy modified when the text changes, and collapses repeated comma-separated entries;
 * the load path skips both. apply hands the work to the executor, which is bound back to this
 * descriptor in setApplyExecutor so it can read the value and tunable name.
 */
package com.lorsaza.apps.engage.policy.adv;

import com.lorsaza.apps.engage.common.ApplyException;
import com.lorsaza.apps.engage.policy.IPolicyDirtyMarker;
import com.lorsaza.apps.engage.policy.Policy;
import com.lorsaza.apps.engage.policy.SePlatformData;
import com.lorsaza.apps.framework.appconf.ApplicationGroupConfiguration;
import com.lorsaza.apps.framework.batch.Batch;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

public class AdvancedOptionDescriptor {

	private ApplyExecutor applyExecutor;

	private String defaultValue;
	
	private AdvancedOptionValidator validator;
	
	private String value;

	private String id;

	private String tunableName;

	private IPolicyDirtyMarker policyDirtyMarker;

	private Properties properties;

	/**
	 * Delegates with a null validator and then installs a BooleanOptionValidator, so a descriptor
	 * built this way accepts only "true" or "false" until setValidator replaces it.
	 */
	public AdvancedOptionDescriptor(IPolicyDirtyMarker policyDirtyMarker, ApplyExecutor applyExecutor, String defaultValue, String id, String tunableName, Properties properties) {
		this(policyDirtyMarker, applyExecutor, defaultValue, id, tunableName, null, properties);
		validator = new BooleanOptionValidator();
	}
	
	public String getTunableName()
	{
		return tunableName;
	}
	
	/**
	 * The only constructor that assigns fields; id must be non-null, and value starts equal to
	 * defaultValue, so isSetValue is false right after construction.
	 */
	public AdvancedOptionDescriptor(IPolicyDirtyMarker policyDirtyMarker, ApplyExecutor applyExecutor, String defaultValue, String id, String tunableName, AdvancedOptionValidator validator, Properties properties) {
		if (id == null)
			throw new NullPointerException("id");
		this.policyDirtyMarker = policyDirtyMarker;
		this.setApplyExecutor(applyExecutor);
		this.defaultValue = defaultValue;
		this.value = defaultValue;
		this.id = id;
		this.tunableName = tunableName;
		this.validator = validator;
		this.properties = properties;
	}

	/**
	 * The id doubles as the tunable name.
	 */
	public AdvancedOptionDescriptor(IPolicyDirtyMarker policyDirtyMarker, String defaultValue, String id, Properties properties) {
		this(policyDirtyMarker, defaultValue, id, id, properties);
	}
	
	public AdvancedOptionDescriptor(IPolicyDirtyMarker policyDirtyMarker, String defaultValue, String id, String tunableName, Properties properties) {
		// The executor is installed after delegation, so setApplyExecutor binds the new
		// DefaultApplyExecutor to this descriptor; the validator is the boolean one from the
		// six-argument constructor.
		this(policyDirtyMarker, (ApplyExecutor)null, defaultValue, id, tunableName, properties);
		this.setApplyExecutor(new DefaultApplyExecutor());
	}

	public void apply(ApplicationGroupConfiguration appCfg) throws ApplyException {
		// Passes null platform data, batch and policy, which suits executors that use only the
		// configuration, as DefaultApplyExecutor does.
		applyExecutor.apply(null, appCfg, null, null);
	}

	public void apply(SePlatformData sePlatformData, ApplicationGroupConfiguration appCfg, Batch batch, Policy policy) throws ApplyException {
		applyExecutor.apply(sePlatformData, appCfg, batch, policy);
	}

	public String getId() {
		return id;
	}
	
	public String getValue()
	{
		return value;
	}

	public boolean isSetValue() {
		// Compares case-sensitively, unlike the case-insensitive check setValue uses to decide
		// whether to mark the policy.
		return !defaultValue.equals(value);
	}
	
	/**
	 * reset value to default value
	 */
	public void resetValue()
	{
		value = defaultValue;
		// Marks the policy even when the value already equals the default.
		policyDirtyMarker.setPolicyModified();
	}

	public void setApplyExecutor(ApplyExecutor applyExecutor) {
		this.applyExecutor = applyExecutor;
		// A null executor is stored without binding.
		if (applyExecutor != null)
			applyExecutor.setOptionDescriptor(this);
	}

	public void setValidator(AdvancedOptionValidator validator)
	{
		this.validator = validator;
	}

	public void setValue(String aValue) throws ValidationException {
		setValue(aValue, true);
	}
	/**
	 * setPolicyModified false is the load path used by AdvancedOptions.fromStream: the text is
	 * stored verbatim and the policy is not marked. With true, a change only in letter case does
	 * not mark the policy, yet the new text is still stored.
	 */
	public void setValue(String aValue, boolean setPolicyModified) throws ValidationException {
		// A rejected value throws before anything changes, so value and the dirty flag stay as
		// they were.
		if (validator != null)
			validator.validate(aValue);
		if (setPolicyModified && !this.value.equalsIgnoreCase(aValue))
			policyDirtyMarker.setPolicyModified();
		// Example: "80,,443,80" is stored as "80,443".
		this.value = setPolicyModified ? checkForDuplicates(aValue): aValue;
	}
	
	/**
	 * Splits on commas, drops empty entries and later repeats, and keeps first-seen order;
	 * matching is exact, so "a" and "A" both stay. Example: ",b,a,b," gives "b,a"; only commas
	 * gives "".
	 */
	private String checkForDuplicates(String aValue)
	{
		String[] array = aValue.split(",");
		List reqList = new ArrayList();		
		String reqValue = "";
		for(int i =0; i<array.length; i++)
		{
			if(array[i].length() !=0 && !reqList.contains(array[i]))
			{
				if( reqValue.length() ==0)
					reqValue = array[i];
				else
				reqValue =reqValue + "," + array[i];
				
				reqList.add(array[i]);
			}				
		
		}
		return reqValue;
		
	}

	public String toString() {
		// A reflection failure prints the stack trace and returns a fixed marker, so toString
		// never throws.
		try {
			return reflectionToString();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
			return "reflectionToString FAILED";
		}
	}

	private String reflectionToString() throws IllegalAccessException {
		List fields = Arrays.asList(this.getClass().getDeclaredFields());
		HashMap hashMap = new HashMap();
		Iterator iter = fields.iterator();
		while (iter.hasNext()) {
			Field field = (Field) iter.next();
			hashMap.put(field.getName(), field.get(this));
		}
		return hashMap.toString();
	}

	public Properties getProperties() {
		return properties;
	}

	public AdvancedOptionValidator getValidator() {
		return validator;
	}

}
