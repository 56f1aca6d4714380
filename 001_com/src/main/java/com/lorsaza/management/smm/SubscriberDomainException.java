/*
 * Checked exception that carries the domain involved and converts to and from RPC parameters.
 * getParameters and getSignature describe one String, the domain, and the RpcErrorException
 * constructor reads it back from the first parameter.
 */
package com.lorsaza.management.smm;

import com.lorsaza.management.framework.rpc.ConvertsToParameters;
import com.lorsaza.management.framework.rpc.RpcErrorException;

public class SubscriberDomainException extends Exception implements ConvertsToParameters
{
	private static final long serialVersionUID = -7623442699274872062L;
	private String domain;
	
	public SubscriberDomainException(String msg, String domain)
	{
		super(msg);
		
		this.domain = domain;
	}
	
	public SubscriberDomainException(RpcErrorException ree){
		this(ree.getMessage(), (String)ree.getParameters()[0]);
	}
	
	public String getDomain(){
		return domain;
	}

	public Object[] getParameters() {
		return new Object[]{getDomain()};
	}

	public String[] getSignature() {
		return new String[]{"java.lang.String"};
	}
}
