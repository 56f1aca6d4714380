/*
 * Holds seven ToS markers and an upstream and a downstream enable flag, and reads and writes them
 * through a Formatter. toStream writes a child separator, the upstream flag, the downstream flag,
 * then the markers in index order, and fromStream reads them back in exactly that order, so the
 * two methods must change together. The markers array and markerList are two views of the same
 * seven objects, so index lookups, name lookups and iteration all see the same markers.
 */
package com.lorsaza.apps.engage.policy;

import com.lorsaza.apps.engage.common.Formattable;
import com.lorsaza.apps.engage.common.Formatter;
import com.lorsaza.apps.engage.common.ImportExportException;
import com.lorsaza.apps.engage.management.BasicObject;

import java.io.BufferedReader;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class ToSMarkingArray implements Formattable {
	public final static int MAX_TOS_MARKERS = 7;
	/**
	 * Fixed at MAX_TOS_MARKERS entries; markerList is built over this array in the constructor, so
	 * the two never hold different objects.
	 */
	private ToSMarker[] markers = new ToSMarker[MAX_TOS_MARKERS];
	private List markerList;
	boolean upstreamToSMarkingEnabled;
	boolean downstreamToSMarkingEnabled;
	
	public ToSMarkingArray () {
		for (int i = 0; i < MAX_TOS_MARKERS; i++) {
			byte tosValue = 0;			
			// Markers are named "ToS 1" to "ToS 7" (index 0 gets "ToS 1") and all start with a ToS
			// value of 0.
			markers [i] = new ToSMarker("ToS " + (i + 1), tosValue);	
		}
		// Arrays.asList gives a fixed-size list backed by the array, so it cannot grow or shrink
		// past seven entries.
		markerList = Arrays.asList(markers);
		upstreamToSMarkingEnabled = false;
		downstreamToSMarkingEnabled = false;						
	}
	
	public void toStream(PrintStream out, Formatter f) {
		boolean isEnabled;
		String tagName;
		
		f.writeChildSeparator(out);
		
		
		isEnabled = upstreamToSMarkingEnabled;
		tagName = "upstream_tos_enabled";
		BasicObject.formatValue(out, isEnabled, tagName);
		isEnabled = downstreamToSMarkingEnabled;
		tagName = "downstream_tos_enabled";
		BasicObject.formatValue(out, isEnabled, tagName);				
		
		// Markers are written after both flags; fromStream expects this same order.
		for (int i = 0; i < MAX_TOS_MARKERS; i++) {
			markers[i].toStream(out, f);
		}
	}
	
	public void fromStream(BufferedReader in, Formatter f) throws ImportExportException {
		boolean isEnabled;
		String tagName;
		
		f.readChildSeparator(in);
		
		tagName = "upstream_tos_enabled";
		isEnabled = BasicObject.parseBooleanValue(in, f, tagName);
		upstreamToSMarkingEnabled = isEnabled;
		tagName = "downstream_tos_enabled";
		isEnabled = BasicObject.parseBooleanValue(in, f, tagName);
		downstreamToSMarkingEnabled = isEnabled;
		
		// Reads into the existing marker objects, so the stream must hold exactly seven marker
		// entries after the two flags.
		for (int i = 0; i < MAX_TOS_MARKERS; i++) {
			markers[i].fromStream(in, f);
		}
	}
			
	/**
	 * Valid indexes are 0 to 6; List.get throws IndexOutOfBoundsException for any other value.
	 */
	public ToSMarker getAt (int i) {
		return (ToSMarker) markerList.get(i); 
	}
	
	/**
	 * Linear search by exact name, returning the first match, or null if no marker has that name.
	 */
	public ToSMarker getMarker (String name) {
		for (int i = 0; i < MAX_TOS_MARKERS; i++) {
			if (markers[i].getName().equals(name)) return markers[i];			
		}
		return null;
	}
	
	public boolean isDownstreamToSMarkingEnabled () {
		return downstreamToSMarkingEnabled;
	}
	
	public void setDownstreamToSMarkingEnabled (boolean downstreamToSMarkingEnabled) {
		this.downstreamToSMarkingEnabled = downstreamToSMarkingEnabled;
	}

	public boolean isUpstreamToSMarkingEnabled () {
		return upstreamToSMarkingEnabled;
	}
	public void setUpstreamToSMarkingEnabled (boolean upstreamToSMarkingEnabled) {
		this.upstreamToSMarkingEnabled = upstreamToSMarkingEnabled;
	}
	
	public Iterator iterator() {
		return markerList.iterator();		
	}
	/**
	 * Uses equals on the list, returning -1 when the marker is not one of the seven.
	 */
	public int indexOf(ToSMarker marker) {
		return markerList.indexOf(marker);
		
	}
	
}
