/*
 * Gathers validation error and warning messages into two lists plus a free-form result string, and
 * exposes them to RPC as a three-element parameter array with a matching type signature. Both the
 * single-message and array add methods funnel into addError or addWarning, which append the source
 * file name in parentheses when one is given.
 */
package com.lorsaza.management.common.configuration;

import com.lorsaza.management.framework.rpc.ConvertsToParameters;

import java.util.ArrayList;

/** This class represent a aggregate result obtained recursive validation of
 * network model objects. 
 */
public class ValidationResult implements ConvertsToParameters {

	public static String CLASS_NAME = ValidationResult.class.getName();
	/**
	 * Runtime class name of a String array, used in getSignature so that the errors and warnings
	 * parameters are typed as String[].
	 */
	public final static String STRING_ARRAY_CLASS_NAME = (new String[0]).getClass().getName();
	public final static String OBJECT_ARRAY_CLASS_NAME = (new Object[0]).getClass().getName();
	
	private ArrayList validationErrors = new ArrayList();
	private ArrayList validationWarnings = new ArrayList();
	
	private String result = "sucess";
	
	public String getResult() {
		return result;
	}
	
	public void setResult( String val ) {
		result = val;
	}
        
        public void addError( String text ) {
            addError( text, "");
        }
        
        public void addWarning( String text ) {
            addWarning(text, "");
        }
	

	/**
	 * A null or empty cfgFile leaves text unchanged; for example ("bad port", "a.cfg") is stored
	 * as "bad port(a.cfg)", with no space before the parenthesis.
	 */
	public void addError( String text, String cfgFile ) {
		if( cfgFile != null && cfgFile.length() > 0 ) 
			validationErrors.add( text + "(" + cfgFile + ")" );
		else
			validationErrors.add( text );
	}
	
	public void addWarning( String text, String cfgFile ) {
		if( cfgFile != null && cfgFile.length() > 0 )
			validationWarnings.add( text + "(" + cfgFile + ")" );
		else
			validationWarnings.add( text );
	}

	public void addErrors( String[] errors ) {
		addErrors( errors, "" );
	}
	
	/**
	 * errors must not be null; each element goes through addError with the same file name.
	 */
	public void addErrors( String[] errors, String cfgFile ) {
		for( int i=0; i<errors.length; i++ ) 
			addError( errors[i], cfgFile );
	}
	
	public void addWarnings( String[] warnings ) {
		addWarnings( warnings, "" );
	}
	
	public void addWarnings( String[] warnings, String cfgFile ) {
		for( int i=0; i<warnings.length; i++ )
			addWarning( warnings[i], cfgFile );
	}


	public void addAll( String[] errors, String[] warnings ) {
		addAll( errors, warnings, "" );
	}
	
	public void addAll( String[] errors, String[] warnings, String cfgFile ) {
		addErrors( errors, cfgFile );
		addWarnings( warnings, cfgFile );
	} 
	
	public boolean hasErrors() {
		return validationErrors != null && validationErrors.size() > 0; 
	}
	
	public boolean hasWarnings() {
		return validationWarnings != null && validationWarnings.size() > 0; 
	}
	
	public String[] getErrors() {
		return (String[])validationErrors.toArray( new String[validationErrors.size()] );
	}
	
	public String[] getWarnings() {
		return (String[])validationWarnings.toArray( new String[validationWarnings.size()] );
	}
	
	/**
	 * Element order must match getSignature: result, then errors, then warnings.
	 */
	public Object[] getParameters() {
		return new Object[] { getResult(), getErrors(), getWarnings() };
	}
	
	public String[] getSignature() {
		return new String[] { "java.lang.String", STRING_ARRAY_CLASS_NAME, STRING_ARRAY_CLASS_NAME };
	}
}
