/*
 * Builds the advanced option descriptors from the advancedOptions.properties resource beside this
 * class. Each id from the "id" prefix key set becomes one descriptor, configured from its sub-map:
 * defaultValue, tunableName (falling back to the id), optional applyExecutor and validator class
 * names, and minValue/maxValue for integer validators. Classes are loaded by name through
 * no-argument constructors, and any load or reflection failure is rethrown as RuntimeException, so
 * one bad entry stops the whole build.
 */
package com.lorsaza.apps.engage.policy.adv;

import com.lorsaza.apps.engage.policy.IPolicyDirtyMarker;
import com.lorsaza.apps.engage.policy.Policy;
import com.lorsaza.apps.engage.policy.StructuredProperties;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;
import java.util.Set;

public class AdvancedOptionsDigester {

    /**
     * Shared by every descriptor built here, so editing any of them marks the same policy.
     */
    IPolicyDirtyMarker policyDirtyMarker;


    public static HashMap createDescriptors(IPolicyDirtyMarker aPolicyDirtyMarker) {
        AdvancedOptionsDigester advancedOptionsDigester = new AdvancedOptionsDigester(aPolicyDirtyMarker);
        return advancedOptionsDigester.createAdvancedOptionsDescriptors();
    }

    /**
     * Builds descriptors against a fresh Policy as dirty marker and prints the map, exercising
     * resource loading and reflection without other setup.
     */
    public static void main(String[] args)
    {
        Policy policy = new Policy();
        HashMap descriptors = createDescriptors(policy);
        System.out.println("descriptors="+descriptors);
    }

    public AdvancedOptionsDigester(IPolicyDirtyMarker aPolicyDirtyMarker) {
        policyDirtyMarker = aPolicyDirtyMarker;
    }

    /**
     * Each call reads the resource again and builds new descriptors, so separate calls return
     * separate instances; an IOException surfaces as RuntimeException.
     */
    public HashMap createAdvancedOptionsDescriptors() {
        HashMap<String, AdvancedOptionDescriptor> descriptors = new HashMap<String, AdvancedOptionDescriptor>();

        // render the structured properties based on the resource property file
        StructuredProperties structuredProperties;
        try {
            structuredProperties = initProperties();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }

        // iterate through each of the ids and render a structured property for each one
        Set idSet = structuredProperties.truncatedPrefixKeySet("id");
        for (Iterator iter = idSet.iterator(); iter.hasNext();) {
            String id = (String)iter.next();
            // render a new structured properties based on this value only
            StructuredProperties subMap = structuredProperties.prefixSubMap(id.toString());
            descriptors.put(id, createDescriptor(id, subMap));
        }
        return descriptors;
    }

    /**
     * A null class name gives the default executor, which writes the value straight to the
     * tunable; otherwise the class must be loadable and instantiable with no arguments. The caller
     * binds the result through setApplyExecutor.
     */
    private ApplyExecutor createApplyExecutor(AdvancedOptionDescriptor optionDescriptor, String applyExecutorClassName) {
        if (applyExecutorClassName == null)
            return new DefaultApplyExecutor();
        else {
            try {
                Class clazz = Class.forName(applyExecutorClassName);
                return (ApplyExecutor)clazz.newInstance();
            } catch (ClassNotFoundException e) {
                throw new RuntimeException(e);
            } catch (InstantiationException e) {
                throw new RuntimeException(e);
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            }
        }
    }

    private AdvancedOptionDescriptor createDescriptor(String id, StructuredProperties subMap) {
        String defaultValue = subMap.getProperty("defaultValue");
        String tunableName = subMap.getProperty("tunableName", id);

        // create a separate map of properties for this structured properties
        Properties properties = new Properties();
        // The descriptor gets its own Properties holding this option's entries.
        properties.putAll(subMap);

        // create an option descriptor whose tunable name defaults to the id; the default value may be null
        AdvancedOptionDescriptor optionDescriptor = new AdvancedOptionDescriptor(policyDirtyMarker, defaultValue, id, tunableName, properties);

        // add the apply executor
        optionDescriptor.setApplyExecutor(createApplyExecutor(optionDescriptor, subMap.getProperty("applyExecutor")));
        
        // setApplyExecutor above replaced the DefaultApplyExecutor the constructor installed.
        String validatorClassName = subMap.getProperty("validator");
        
        // With no validator key the result is a BooleanOptionValidator, the same kind the
        // constructor set.
        AdvancedOptionValidator validator = createValidator(optionDescriptor, validatorClassName);
        
        // Missing bounds fall back to the full int range, not the validator's own default minimum
        // of zero; with only maxValue=100, the range is Integer.MIN_VALUE to 100, so -5 passes. A
        // bound that is not an integer throws NumberFormatException here.
        if (validator instanceof IntegerOptionValidator)
        {
        	String validatorMinValue = subMap.getProperty("minValue",String.valueOf(Integer.MIN_VALUE) );
        	String validatorMaxValue = subMap.getProperty("maxValue",String.valueOf(Integer.MAX_VALUE) );
           ((IntegerOptionValidator)validator).setMinValue(Integer.valueOf(validatorMinValue).intValue());
           ((IntegerOptionValidator)validator).setMaxValue(Integer.valueOf(validatorMaxValue).intValue());
        }
        
        // Replaces the BooleanOptionValidator set during construction.
        optionDescriptor.setValidator(validator);
        return optionDescriptor;
    }

    /**
     * getConstructor finds only a public no-argument constructor; an exception thrown inside it
     * arrives as InvocationTargetException, wrapped like the rest.
     */
    private AdvancedOptionValidator createValidator(AdvancedOptionDescriptor optionDescriptor, String validatorClassName) {
        if (validatorClassName == null)
            return new BooleanOptionValidator();
        else {
            try {
                Class clazz = Class.forName(validatorClassName);
                Constructor ctor = clazz.getConstructor();
                return (AdvancedOptionValidator)ctor.newInstance();
            } catch (ClassNotFoundException e) {
                throw new RuntimeException(e);
            } catch (InstantiationException e) {
                throw new RuntimeException(e);
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            } catch (SecurityException e) {
                throw new RuntimeException(e);
            } catch (NoSuchMethodException e) {
                throw new RuntimeException(e);
            } catch (IllegalArgumentException e) {
                throw new RuntimeException(e);
            } catch (InvocationTargetException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * The resource name resolves relative to this class's package; the stream is closed only after
     * load returns.
     */
    private StructuredProperties initProperties() throws IOException {
    	StructuredProperties structuredProperties = new StructuredProperties();
        InputStream in = AdvancedOptionsDigester.class.getResourceAsStream("advancedOptions.properties");
        structuredProperties.load(in);
        in.close();
        return structuredProperties;
    }
}
