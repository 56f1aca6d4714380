/*
 * Declares the name and HTML description that console views display.
 */
package com.lorsaza.apps.console.model;

public interface ViewableRule {
	public String getDescription();
	public String getName();
}
