package com.lorsaza.apps.dsstool.model;

/**
 * A name of an object. Two names are equal when their text is.
 */
public class Name {

	private final String name;

	/**
	 * Creates a Name with a given text.
	 * @param name
	 */
	public Name(String name){
		this.name = name;
	}

	public String toString(){
		return name;
	}

	public boolean equals(Object obj) {
		if(!(obj instanceof Name)){
			return false;
		}
		// Only the text is compared, as in hashCode below, so equal Names hash alike and work as
		// map keys.
		return name.equals(((Name)obj).name);
	}

	public int hashCode() {
		return name.hashCode();
	}
}
