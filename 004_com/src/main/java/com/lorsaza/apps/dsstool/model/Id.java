package com.lorsaza.apps.dsstool.model;

/**
 * An id of an object.
 * The clients should use this class for id values and maintain uniqueness.
 *
 */
public class Id {
	
	/** Hidden variables:
	 */
	private final int id;
	
	/**
	 * Creates an Id with a given value.
	 * @param id 
	 */
	public Id(int id){
		super();
		this.id = id;
	}
	
	/**
	 * @return an integer value of the Id.
	 */
	public int getIntValue(){
		return id;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	public String toString(){
		return "" + id;
	}

	/*
	 * (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	public boolean equals(Object obj) {
		// Two Ids are equal when they hold the same integer, and hashCode agrees with this; null
		// is never equal.
		if(!(obj instanceof Id)){
			return false;
		}
		
		if(id == ((Id)obj).id){
			return true;
		}
		
		return false;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	public int hashCode() {
		return new Integer(getIntValue()).hashCode();
	}
}
