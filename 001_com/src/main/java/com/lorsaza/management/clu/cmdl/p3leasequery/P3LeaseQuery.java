/*
 * Command-line entry class that runs CommonMain with a P3LeaseQueryParser and uses
 * p3leasequery.properties as its default configuration, both as a resource and as a file name.
 */
package com.lorsaza.management.clu.cmdl.p3leasequery;

import com.lorsaza.management.clu.cmdlineutils.CommonMain;

public class P3LeaseQuery extends CommonMain {
	
	public P3LeaseQuery() {
		super(new P3LeaseQueryParser());
	}
	
	public String getDefaultConfFileResourceName(){
		return "p3leasequery.properties";
	}
	
	public String getDefaultConfFileName(){
		return "p3leasequery.properties";
	}
	
}
