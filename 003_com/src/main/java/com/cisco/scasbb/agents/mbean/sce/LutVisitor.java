package com.cisco.scasbb.agents.mbean.sce;

import com.lorsaza.management.api.SEApi;
import com.lorsaza.management.api.SEApiFactory;
import com.lorsaza.management.common.NameValuePair;
import com.lorsaza.management.common.WrapperException;

import java.util.Iterator;
import java.util.Vector;

import javax.management.MBeanServer;

/**
 * Walks the entries of a named lookup table in the SE, passing each entry that a filter accepts to
 * a handler, and can stop after the first match. Callers supply the filter and handler through
 * small interfaces, and the class keeps no per-call state. removeLutEntryByFilter uses the same
 * walk to delete matching entries by name.
 */
class LutVisitor {

	private LutVisitor(){};
	private static final LutVisitor lutVisitor = new LutVisitor();
	public static LutVisitor getInstance() {
		return lutVisitor;
	}
	
	/**
	 * Values for the stopOnFirst argument of visitLutEntries.
	 */
	public static boolean VISIT_ALL = false; 
	public static boolean VISIT_FIRST = true; // stop after first matched entry 

	//
	// entry filter
	//
	interface LutEntryFilter {
		boolean accept(NameValuePair nameLookupPair);
	}
	
	//
	// lut entry handler
	//
	interface LutEntryHandler{
		void handle(NameValuePair nameLookupPair) throws WrapperException;
	}
	
	//
	// LutEntryHandler that also provides a result
	//
	interface LutEntryResultHandler extends LutEntryHandler {
		/**
		 * Lets a caller read back whatever the handler collected during a visit; the visitor
		 * itself never calls it.
		 */
		Object getResult();
	}

	public void visitLutEntries(final MBeanServer mbeanServer, final String lutName,
			LutEntryFilter lutEntryFilter, final LutEntryHandler lutEntryHandler,
			boolean stopOnFirst) throws WrapperException {
		
		SEApi api = SEApiFactory.createSEApi(mbeanServer);
	
		// The whole table is fetched at once and cast to Vector, and each element is expected to
		// be a NameValuePair.
		Vector lutValues = (Vector) api.getAllLookupEntries(lutName);

		for (Iterator it = lutValues.iterator(); it.hasNext();) {
			NameValuePair nameLookupPair = (NameValuePair) it.next();
			if( lutEntryFilter.accept(nameLookupPair) ){
				// A WrapperException from the handler propagates and ends the walk, so later
				// entries are not visited.
				lutEntryHandler.handle(nameLookupPair);
				if( stopOnFirst )
					break; // stop after first 
			}		
		}
	}
	
	public void visitAllLutEntries(final MBeanServer mbeanServer, final String lutName, LutEntryResultHandler handler)
		throws WrapperException {
			// An accept-all filter combined with VISIT_ALL, so the handler sees every entry in
			// table order.
			visitLutEntries(mbeanServer, lutName, new LutEntryFilter(){
			public boolean accept(NameValuePair ignored) {
				return true;
			}}, handler, VISIT_ALL);
	}
	
	public void removeLutEntryByFilter(final MBeanServer mbeanServer, final String lutName,
			LutEntryFilter lutEntryFilter) throws WrapperException {
		visitLutEntries(mbeanServer, lutName, lutEntryFilter, new LutEntryHandler(){
			public void handle(NameValuePair nameLookupPair) throws WrapperException {
				// Entries are removed by their name field, and each removal builds its own SEApi.
				removeLookupValue(mbeanServer, lutName, nameLookupPair.getName());
			}}, VISIT_ALL);
	}

	private static void removeLookupValue(MBeanServer mbeanServer, String name, String value) throws WrapperException {
		SEApi seApi = SEApiFactory.createSEApi(mbeanServer);
		seApi.removeLookupValue(name, value);
	}

}
