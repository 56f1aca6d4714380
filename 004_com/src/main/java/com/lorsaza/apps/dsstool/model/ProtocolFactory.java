/*
 * Creates Protocol instances, passing the (id, name) arguments into Protocol's (name, id)
 * constructor. The default gives ID 0 and name "name", and every default protocol shares the same
 * Id and Name instances.
 */
package com.lorsaza.apps.dsstool.model;

public class ProtocolFactory {
	
	static Id DEFAULT_ID = new Id(0);
	static Name DEFAULT_NAME = new Name("name");
	
	public static Protocol newInstance(Id id, Name name){
		return new Protocol(name, id);
	}
	
	public static Protocol newInstance(){
		return newInstance(DEFAULT_ID, DEFAULT_NAME);
	}

}
