/*
 * Maps marker queries and their expected results to resolution generators. For a marker it runs
 * every registered query and asks the generator filed under the result that query yields. A shared
 * instance is reachable through getRegistry, and addResolutionQuery fills the same two-level table
 * that both lookups read.
 */
package com.cisco.scasbb.client.ui.problemresolution;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.eclipse.core.resources.IMarker;

public class MarkerResolutionRegistry implements IMarkerResolutionRegistry {
	private static final MarkerResolutionRegistry registry = new MarkerResolutionRegistry();

	public static MarkerResolutionRegistry getRegistry() {
		return registry;
	}

	/**
	 * Keyed by query, each value is a map from query result to generator, so lookups depend on
	 * those types' equals and hashCode.
	 */
	private Map resolutionQueries = new HashMap();

	public MarkerResolutionRegistry() {
	
	}

	/**
	 * Stops at the first generator that both matches and reports resolutions; queries returning
	 * null are skipped.
	 */
	public boolean hasResolutions(IMarker marker) {
		Iterator iter = resolutionQueries.keySet().iterator();
		while (iter.hasNext()) {
			MarkerQuery query = (MarkerQuery) iter.next();
			MarkerQueryResult result = query.performQuery(marker);
			if (result != null) {
				Map resultsTable = (Map) resolutionQueries.get(query);
				IMarkerResolutionGenerator generator = (IMarkerResolutionGenerator) resultsTable
						.get(result);
				if (generator != null && generator.hasResolutions(marker)) {
					return true;
				}
			}
		}
		return false;
	}


	/**
	 * Unlike hasResolutions, every matching generator contributes without first being asked
	 * hasResolutions, in the table's unordered iteration.
	 */
	public IMarkerResolution[] getResolutions(IMarker marker) {
		ArrayList resolutions = new ArrayList();
		Iterator iter = resolutionQueries.keySet().iterator();
		while (iter.hasNext()) {
			MarkerQuery query = (MarkerQuery) iter.next();
			MarkerQueryResult result = query.performQuery(marker);
			if (result != null) {
				Map resultsTable = (Map) resolutionQueries.get(query);
				IMarkerResolutionGenerator generator = (IMarkerResolutionGenerator) resultsTable
						.get(result);
				if (generator != null) {
					IMarkerResolution[] generatedResolutions = generator
							.getResolutions(marker);
					for (int i = 0; i < generatedResolutions.length; i++) {
						resolutions.add(generatedResolutions[i]);
					}
				}
			}
		}
		return (IMarkerResolution[]) resolutions
				.toArray(new IMarkerResolution[resolutions.size()]);
	}

	public void addResolutionQuery(MarkerQuery query, MarkerQueryResult result,
			IMarkerResolutionGenerator generator) {
		addQuery(resolutionQueries, query, result, generator);
	}

	/**
	 * Registering a second generator for the same query and result replaces the first.
	 */
	private void addQuery(Map table, MarkerQuery query,	MarkerQueryResult result, IMarkerResolutionGenerator generator) {
		Map results = (Map) table.get(query);
		if (results == null) {
			results = new HashMap();
			table.put(query, results);
		}
		results.put(result, generator);
	}
}
