package com.lorsaza.management.api.install;

/**
 * Exception signaling that a given package could not be installed since it does not fully cover
 * one or more elements in the target circle
 */
public class ElementsNotCoveredException extends InstallException {
	private String[] uncov;

	/**
	 * Constructor
	 * @param message the exception message
	 * @param elements the uncovered elements
	 */
	public ElementsNotCoveredException(String message, String[] elements) {
		super(message);
		// At least one element is required, so getUncoveredElements never returns an empty array.
		if (elements == null || elements.length == 0) {
			throw new IllegalArgumentException(
					"ElementsNotCoveredException created with empty element names");
		}
		this.uncov = elements;
	}

	/**
	 * Return the list of element names raising the exception.
	 * @return the elements IDs
	 */
	public String[] getUncoveredElements() {
  	// Returns the caller's array itself; changes to it are seen by both sides.
  	return uncov;
  }


}
