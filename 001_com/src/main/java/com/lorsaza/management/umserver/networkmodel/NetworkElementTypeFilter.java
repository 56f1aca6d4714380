package com.lorsaza.management.umserver.networkmodel;

import java.io.Serializable;

/**
 * Filters network elements by name and by type prefix. An element whose name is not in the list is
 * always rejected, whatever the mode.
 */
class NetworkElementTypeFilter implements NetworkElementFilter, Serializable {

	String[] elementNames;
	String[] typeNames;
	boolean mode;
	
	
	NetworkElementTypeFilter(String[] elementNames, String[] typeNames, boolean mode) {
		/**
		 * Elements' names and types to search. If elementNames is null, 
		 * only types will be used for accepts/rejects.
		 * Otherwise only elements with one of these names are accepted.
		 */
		this.elementNames = elementNames;
		this.typeNames = typeNames;
		
		/**
		 * The filter mode. 
		 * Elements whose type matches one of typeNames get "mode",
		 * all the others get !mode.
		 */
		this.mode = mode;
	}
	
	public boolean accpet(NetworkElement elem) {
		if (exists(elem)) {
			for (int i=0; i<typeNames.length; i++) {
				// Types match by prefix, so "SE" accepts "SE100". "all" matches every element,
				// including one with a null type. Otherwise an element with a null type throws
				// NullPointerException, and a null typeNames throws as well.
				if (typeNames[i].equals("all") || elem.getType().startsWith(typeNames[i])) {
					return mode;
				}
			}
			return !mode;
		}
		return false;
	}

	boolean exists(NetworkElement elem) {
		if(elementNames==null)
			return true;
		else {
			for(int i=0; i<elementNames.length; i++) {
				if(elementNames[i].equals(elem.getLogicalName())) {
					return true;
				}
			}
			return false;
		}
	}

}
