/*
 * Answers an accounting request by echoing its attribute-24 values, adding a reply message (18)
 * and one vendor-specific attribute for vendor 1000, then writing who completed the accounting to
 * the server log. logs must run before accounting, since accounting writes through svr.
 */
package com.lorsaza.management.radiusproxy.theorem.radserver.examples.authserver;

import com.lorsaza.management.radiusproxy.theorem.radserver.AccountingImpl;
import com.lorsaza.management.radiusproxy.theorem.radserver.Attribute;
import com.lorsaza.management.radiusproxy.theorem.radserver.AttributeList;
import com.lorsaza.management.radiusproxy.theorem.radserver.LogImpl;
import com.lorsaza.management.radiusproxy.theorem.radserver.VendorSpecific;

/**
* Accounting implementation implementing a simple 
* AccountImeplementation.
*/
class PlainAccountingImpl extends AccountingImpl {

	LogImpl svr; LogImpl dbg;
	@Override
	public void logs(LogImpl svr, LogImpl dbg) {
		this.svr = svr;
		this.dbg = dbg;
	}
	
		/**
		* Receive a piece of accounting information.
		* Log who completed it.
		*/
		
	    @Override
	    public Attribute[] accounting(String name, Attribute alist[]) {
	    	AttributeList inList = new AttributeList(alist);
	    	AttributeList alist2 = getReturnAttributes(inList);
	    	
	    	// Add a sample reply message
	    	alist2.addAttribute(18,"Nice accounting packet!");
	    	
	    	// Create a sample vendor-specific attribute
	    	VendorSpecific vs = new VendorSpecific(1000 /* vendor ID */);
	    	// Sub-attribute 1 carries an integer and 2 a string; getAttribute then wraps both into
	    	// one attribute.
	    	vs.addAttribute(1,1 /* integer value */);
	    	vs.addAttribute(2,"2" /* string value */);
	    	alist2.addAttribute(vs.getAttribute());
	    	
	    	int idx;
	    	String proxyName = null;
	    	String proxyTarget = null;
	    	// A name is split only when '@' follows at least one character: "bob@host" gives "bob"
	    	// and "host", while "bob" or "@host" leave both null and log "no name present".
	    	if ((idx = name.indexOf('@')) > 0) {
	    		proxyName = name.substring(0,idx);
		    	proxyTarget = name.substring(idx+1);
	    	}
	    	if (proxyName == null)
	        	svr.write("Accounting completed - no name present");
	        else if (proxyTarget == null)
	        	svr.write("Accounting completed by " + proxyName);
	        else
	        	svr.write("Accounting completed by " + proxyName + " Target machine " + proxyTarget);
	    

	    	return alist2.getAttributes();
	    }
	    
	    
	    public AttributeList getReturnAttributes (AttributeList list) {
			AttributeList al = new AttributeList();
			// Each attribute-24 value is copied in request order; with none present the reply
			// starts empty.
			byte[][] bl = list.getAllBinaryAttributes(24);
			if (bl != null)
				for (int i = 0;i < bl.length;i++)
					al.addAttribute(24, bl[i]);  // carry state

			return al;
	    }

	}
