/*
 * Forwards every domain-management request to the MBean named by MBeanNames.DOMAIN_MANAGER, using
 * the inherited invoke (or getAttribute for the domain list). Each call passes the operation name,
 * an argument array and a matching array of parameter class names, then casts or unboxes the
 * returned Object to the declared type. The only state is the Api dispatcher handed to the
 * constructor, so every call reaches the manager through whichever dispatcher the factory chose. A
 * few methods first normalise their input: nulls become empty arrays, new Properties or an empty
 * string. Others reject null names with IllegalArgumentException before any call is made.
 */
package com.lorsaza.management.api.network;

import com.lorsaza.management.api.DomainManagementApi;
import com.lorsaza.management.api.common.Api;
import com.lorsaza.management.api.common.BaseApi;
import com.lorsaza.management.common.MBeanNames;
import com.lorsaza.management.common.NameValuePair;
import com.lorsaza.management.common.WrapperException;
import com.lorsaza.management.umserver.networkmodel.DomainMediator;
import com.lorsaza.management.umserver.networkmodel.NetworkElementMediator;

import java.util.Enumeration;
import java.util.Properties;

/**
 * Network based class that implements the <code>DomainManagementApi</code>; merely diverts
 * all invocations of methods onto the <code>DomainManager</code> using the information
 * provided by the <code>InvocationInfo</code> to control how the diversion is done.
 *
<p>
It should be noted that this class merely wraps <code>DomainManager</code> and permits
<code>InvocationInfo</code>s to be utilmised to specify the methods to invoke and the parameters
to pass to the invocation.  In this way this class acts as a facade to <code>DomainManager</code>
permitting test and management tools to mimick the view they have to the Management System.
*/
public class DomainManagementApiImpl extends BaseApi implements DomainManagementApi
{

	/**
	 * The dispatcher decides how calls travel; DomainManagementApiFactory passes a
	 * ProxyHandlerApiDispatcher built from either an MBeanServer or a SessionObject.
	 */
	public DomainManagementApiImpl(Api proxyHandlerApiDispatcher)
	{
        super(proxyHandlerApiDispatcher);
	}

	/**
	 * Invokes <code>getDomainMediator()</code> on the  <code>DomainManager</code>.
	 */
	 public DomainMediator getDomainMediator(String name) throws WrapperException {
		// The operation name and the signature array together select the manager's overload, so
		// the class names must match the arguments in count and order; a result of another type
		// fails at the cast with ClassCastException.
		return (DomainMediator)invoke(MBeanNames.DOMAIN_MANAGER, "getDomainMediator",
			new Object[]{name}, new String[] {STRING_CLASS_NAME});
	}

	 /**
	  * The manager operation requested here is "getElementNames", not a name matching this method;
	  * the whole String[] goes as a single argument, hence the one-entry signature.
	  */
	 public Object[]  getDomainsElements(String[]  domain) throws WrapperException{
		return (Object[] )invoke(MBeanNames.DOMAIN_MANAGER, "getElementNames",
			new Object[]{domain}, new String[] {STRING_ARRAY_CLASS_NAME});
	}

	public NetworkElementMediator[]  getDomainElementMediators(String domain) throws WrapperException {
		return (NetworkElementMediator[] )invoke(MBeanNames.DOMAIN_MANAGER, "getDomainElementMediators",
			new Object[]{domain}, new String[] {STRING_CLASS_NAME});
	}

	 public boolean  addElementsToDomain(String domain, String[]  elts) throws WrapperException{
		// The manager's Boolean is unboxed with booleanValue(), so the manager must return a
		// non-null Boolean for this to yield a value.
		return ((Boolean)invoke(MBeanNames.DOMAIN_MANAGER, "addElementsToDomain",
			new Object[]{domain, elts}, new String[] {STRING_CLASS_NAME,STRING_ARRAY_CLASS_NAME}))
			.booleanValue();
	}

 	/**
	 * Invokes <code>addDomain()</code> on the <code>DomainManager</code>; just wraps
	 * the call on the Api and passes it on.
	 */
	public boolean addDomain(String domainName, String[]  elts, String[]  domains) throws WrapperException{
		// One shared empty array replaces whichever of elts and domains is null, so the argument
		// array never carries a null array; for example addDomain("d", null, null) sends {"d", [],
		// []}.
		String[] tmp = new String[0];
		if (elts == null) { elts = tmp; }
		if (domains == null) { domains =  tmp; }
		return ((Boolean)invoke(MBeanNames.DOMAIN_MANAGER, "addDomain",
			new Object[]{domainName, elts, domains}, new String[] {STRING_CLASS_NAME,STRING_ARRAY_CLASS_NAME,STRING_ARRAY_CLASS_NAME}))
			.booleanValue();
	}

 	/**
	 * Invokes <code>addDomain()</code> on the <code>DomainManager</code>; just wraps
	 * the call on the Api and passes it on.
	 */
	public boolean addDomain(String domainName, String[]  elts, String[]  domains, Properties domainProperties) throws WrapperException{
		String[] tmp = new String[0];
		if (elts == null) { elts = tmp; }
		if (domains == null) { domains =  tmp; }
		// A null domainProperties becomes an empty Properties, and the fourth signature entry
		// PROPERTIES_CLASS_NAME selects the manager's four-argument addDomain overload rather than
		// the three-argument one.
		if (domainProperties == null) { domainProperties = new Properties(); }
		return ((Boolean)invoke(MBeanNames.DOMAIN_MANAGER, "addDomain",
			new Object[]{domainName, elts, domains, domainProperties}, new String[] {STRING_CLASS_NAME,
				STRING_ARRAY_CLASS_NAME,STRING_ARRAY_CLASS_NAME, PROPERTIES_CLASS_NAME}))
			.booleanValue();
	}

	 public boolean[]  removeDomains(String[]  domains) throws WrapperException{
		// The result is cast straight to a primitive boolean[], so the manager must return that
		// exact array type.
		return (boolean[] )invoke(MBeanNames.DOMAIN_MANAGER, "removeDomains",
			new Object[]{domains}, new String[] { STRING_ARRAY_CLASS_NAME });
	}

	 public void removeAllDomains() throws WrapperException{
		// The two-argument invoke form is used for operations that take no parameters.
		invoke(MBeanNames.DOMAIN_MANAGER, "removeAllDomains");
	}

	 public String getDefaultDomainName() throws WrapperException{
		return (String)invoke(MBeanNames.DOMAIN_MANAGER, "getDefaultDomainName");
	}

	 public Enumeration getDomainMediators() throws WrapperException{
		return (Enumeration)invoke(MBeanNames.DOMAIN_MANAGER, "getDomainMediators");
	}

	/**
	 * Invokes <code>setDomainProperty()</code> on the <code>DomainManager</code>; just wraps
	 * the call on the Api and passes it on.
	 */
	public String setDomainProperty(String domain, String property, String value) throws WrapperException{
		return (String)invoke(MBeanNames.DOMAIN_MANAGER, "setDomainProperty", new Object[] {
				domain, property, value}, new String[] {
				STRING_CLASS_NAME,STRING_CLASS_NAME,STRING_CLASS_NAME});
	}

	public String getDomainProperty(String domain, String property) throws WrapperException{
		return (String)invoke(MBeanNames.DOMAIN_MANAGER, "getDomainProperty", new Object[] {
				domain, property }, new String[] {
				STRING_CLASS_NAME,STRING_CLASS_NAME});
	}

	 public String getDomainProperty(String domain, String property, String defaultValue) throws WrapperException{
		// This overload adds defaultValue as a third String, and the three-entry signature makes
		// the manager resolve its three-argument getDomainProperty instead of the two-argument
		// one.
		return (String)invoke(MBeanNames.DOMAIN_MANAGER, "getDomainProperty", new Object[] {
				domain, property, defaultValue }, new String[] {
				STRING_CLASS_NAME,STRING_CLASS_NAME,STRING_CLASS_NAME});
	}

	 public String[]  getDomainPropertyNames(String domain, String prefix) throws WrapperException{
		return (String[] )invoke(MBeanNames.DOMAIN_MANAGER, "getDomainPropertyNames", new Object[] {
				domain, prefix }, new String[] {
				STRING_CLASS_NAME,STRING_CLASS_NAME});
	}

	 public void clearDomainProperties(String domain, String prefix) throws WrapperException{
		invoke(MBeanNames.DOMAIN_MANAGER, "clearDomainProperties", new Object[] {
				domain, prefix }, new String[] {
				STRING_CLASS_NAME,STRING_CLASS_NAME});
	}

	 public NameValuePair[]  getDomainProperties(String domain, String prefix) throws WrapperException{
		return (NameValuePair[] )invoke(MBeanNames.DOMAIN_MANAGER, "getDomainProperties", new Object[] {
				domain, prefix }, new String[] {
				STRING_CLASS_NAME,STRING_CLASS_NAME});
	}

	 public String[]  getDomainsWhichContainProperty(String prefix) throws WrapperException{
		return (String[] )invoke(MBeanNames.DOMAIN_MANAGER, "getDomainsWhichContainProperty", new Object[] {
				prefix }, new String[] {
				STRING_CLASS_NAME});
	}

	 public String[]  getDomainsWhichContainProperty(String prefix, String propertyValuePattern) throws WrapperException{
		// Adding propertyValuePattern as a second String selects the manager's two-argument
		// overload of getDomainsWhichContainProperty.
		return (String[] )invoke(MBeanNames.DOMAIN_MANAGER, "getDomainsWhichContainProperty", new Object[] {
				prefix, propertyValuePattern }, new String[] {
				STRING_CLASS_NAME,STRING_CLASS_NAME});
	}

	 public String[]  getAllowedNetworkElements(String domain) throws WrapperException {
		return (String[] )invoke(MBeanNames.DOMAIN_MANAGER, "getAllowedNetworkElements",
			new Object[] { domain }, new String[] { STRING_CLASS_NAME } );
	}

	public boolean addElementToDomain(String domain, String name) throws WrapperException {
		return ((Boolean)invoke(MBeanNames.DOMAIN_MANAGER, "addElementToDomain",
			new Object[] { domain, name }, new String[] {
			STRING_CLASS_NAME, STRING_CLASS_NAME }  ) ).booleanValue();
	}

	 public boolean removeElementFromDomain(String domain, String name) throws WrapperException{
		return ((Boolean)invoke(MBeanNames.DOMAIN_MANAGER, "removeElementFromDomain",
			new Object[] { domain, name }, new String[] {
			STRING_CLASS_NAME, STRING_CLASS_NAME }  ) ).booleanValue();
	}

	 public boolean removeAllElementsFromDomain(String domain) throws WrapperException{
		return ((Boolean)invoke(MBeanNames.DOMAIN_MANAGER, "removeAllElementsFromDomain",
			new Object[] { domain }, new String[] {
			STRING_CLASS_NAME }  ) ).booleanValue();
	}

	 public boolean renameDomain(String domain, String name) throws WrapperException{
		return ((Boolean)invoke(MBeanNames.DOMAIN_MANAGER, "renameDomain",
			new Object[] { domain, name }, new String[] {
			STRING_CLASS_NAME, STRING_CLASS_NAME }  ) ).booleanValue();
	}

	 public boolean moveDomain(String domain, String newParent) throws WrapperException{
		// A null newParent is sent as an empty string, so the argument array passed to moveDomain
		// never holds null.
		if (newParent == null)
		{
			newParent = "";
		}
		return ((Boolean)invoke(MBeanNames.DOMAIN_MANAGER, "moveDomain",
			new Object[] { domain, newParent }, new String[] {
			STRING_CLASS_NAME, STRING_CLASS_NAME } ) ).booleanValue();

	}

	public String[] checkFullCoverage(String parentName) throws WrapperException
	{
		return (String[])invoke(MBeanNames.DOMAIN_MANAGER, "checkFullCoverage",
			new Object[] { parentName }, new String[] {
			STRING_CLASS_NAME});
	}

	public Object[] checkEmptyIntersection(
		String[] domainNames, String[][] overriddenElements, boolean failIfDomainDoesntExist)
		 throws WrapperException
	{
		// When no overrides are given, an array with one null slot per domain is built; for three
		// domain names that is a String[3][] whose three entries are null. domainNames must
		// therefore be non-null here.
		if (overriddenElements == null)
		{
			overriddenElements = new String[domainNames.length][];
			for (int i = 0; i < overriddenElements.length; i++)
			{
				overriddenElements[i] = null;
			}
		}
		// The primitive flag is boxed into a Boolean, and "[[Ljava.lang.String;" is the JVM binary
		// name of String[][], matching the second argument's type.
		return (Object[])invoke(MBeanNames.DOMAIN_MANAGER, "checkEmptyIntersection",
			new Object[] { domainNames, overriddenElements, new Boolean(failIfDomainDoesntExist) },
			new String[] { STRING_ARRAY_CLASS_NAME, "[[Ljava.lang.String;", "java.lang.Boolean"});
	}

	public String[] getMutualNetworkElements(String domain1, String domain2, String[] domain1Overidden,
	 String[] domain2Overidden, boolean failIfDomainDoesntExist) throws WrapperException
	{
		// Unlike checkEmptyIntersection, the two override arrays are passed exactly as given, null
		// included, and the flag is boxed with BOOLEAN_CLASS_NAME in its signature slot.
		return (String[]) invoke(MBeanNames.DOMAIN_MANAGER, "getMutualNetworkElements",
			new Object[] { domain1, domain2, domain1Overidden, domain2Overidden,
				new Boolean(failIfDomainDoesntExist)},
			new String[] { 	STRING_CLASS_NAME, STRING_CLASS_NAME, STRING_ARRAY_CLASS_NAME,
							STRING_ARRAY_CLASS_NAME, BOOLEAN_CLASS_NAME });
	}

	public String[] getDomainsThatContainElement(String elementName) throws WrapperException
	{
		// A null name is rejected locally with an unchecked IllegalArgumentException before any
		// call is dispatched, so callers see that rather than a WrapperException.
		if (elementName == null)
		{
			 throw new IllegalArgumentException("Null value forbidden");
		}
		return (String[]) invoke(MBeanNames.DOMAIN_MANAGER, "getDomainsThatContainElement",
			new Object[] { elementName }, new String[] { 	STRING_CLASS_NAME });
	}

	public boolean isReservedDomainName(String name) throws WrapperException
	{
		if (name == null)
		{
			 throw new IllegalArgumentException("Null value forbidden");
		}
		// The manager operation invoked is "isReservedName", which differs from this method's own
		// name.
		return ((Boolean)invoke(MBeanNames.DOMAIN_MANAGER, "isReservedName",
			new Object[] { name }, new String[] {STRING_CLASS_NAME })).booleanValue();

	}

	public boolean isSiblingOf(String elementName, String siblingName)  throws WrapperException
	{
		// Both names are checked before dispatch; if either is null the call fails with
		// IllegalArgumentException and nothing is sent.
		if (elementName == null || siblingName == null)
		{
			 throw new IllegalArgumentException("Null value forbidden");
		}
		return ((Boolean)invoke(MBeanNames.DOMAIN_MANAGER, "isSiblingOf",
			new Object[] { elementName, siblingName }, new String[] {STRING_CLASS_NAME, STRING_CLASS_NAME })).booleanValue();

	}

	public String[] getDomainNames()  throws WrapperException
	{
		// Unlike the other methods, this reads the manager's "currentDomains" attribute through
		// getAttribute instead of invoking an operation.
		return (String[]) getAttribute(MBeanNames.DOMAIN_MANAGER, "currentDomains");
	}
}
