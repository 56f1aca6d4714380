/*
 * Forwards network-model requests to the MBean named by MBeanNames.NETWORK_MODEL through the
 * inherited invoke, passing an operation name, an argument array and the matching parameter class
 * names. Many results come back as plain Object; the others are cast or unboxed to the declared
 * type. The dispatcher given to the constructor is the only state, and NetworkModelApiFactory
 * supplies either a BatchApiDispatcher or a ProxyHandlerApiDispatcher.
 * getConnectedNetworkElementsNames combines two such invocations with a direct call on the
 * returned NetworkModelProxy to filter element names by connection state.
 */
package com.lorsaza.management.api.network;

import com.lorsaza.management.api.NetworkModelApi;
import com.lorsaza.management.api.common.Api;
import com.lorsaza.management.api.common.BaseApi;
import com.lorsaza.management.common.MBeanNames;
import com.lorsaza.management.common.WrapperException;
import com.lorsaza.management.framework.invocationstreaming.InvocationStream;
import com.lorsaza.management.umserver.networkmodel.NetworkElementMediator;
import com.lorsaza.management.umserver.networkmodel.NetworkModelProxy;

import java.util.ArrayList;

import javax.management.NotificationFilter;
import javax.management.NotificationListener;
import javax.management.ObjectName;

/**
 * Network based class that implements the <code>NetworkModelApi</code>; merely diverts
 * all invocations of methods onto the NetworkModel
 *
<p>
It should be noted that this class merely wraps the NetworkModel and permits
<code>InvocationInfo</code>s to be utilmised to specify the methods to invoke and the parameters
to pass to the invocation.  In this way this class acts as a facade to the NetworkModel
permitting test and management tools to mimick the view they have to the Management System.
*/
public class NetworkModelApiImpl extends BaseApi implements NetworkModelApi
{
	/**
	 * The dispatcher passed in decides whether calls go straight to an MBean server or session, or
	 * are dispatched through a Batch.
	 */
	public NetworkModelApiImpl(Api proxyHandlerApiDispatcher)
	{
		super(proxyHandlerApiDispatcher);
	}


	public Object removeAllElements() throws WrapperException {
		return invoke(MBeanNames.NETWORK_MODEL, "removeAllElements");
	}

	public NetworkModelProxy getNetworkModelProxy() throws WrapperException {
		// The proxy is obtained by invoking the model's "createProxy" operation;
		// getConnectedNetworkElementsNames then calls the proxy directly rather than through
		// invoke.
		return (NetworkModelProxy) invoke(MBeanNames.NETWORK_MODEL, "createProxy");
	}

	public NetworkElementMediator getNetworkElementMediator(String name) throws WrapperException {
		return (NetworkElementMediator) invoke(MBeanNames.NETWORK_MODEL, "createNetworkElementMediator",
			new Object[]{name}, new String[] {"java.lang.String"});
	}

	public Object getNetworkElementMediators() throws WrapperException {
		// Empty argument and signature arrays describe a call with no parameters; the result is
		// returned without a cast.
		return invoke(MBeanNames.NETWORK_MODEL, "createNetworkElementMediators", new Object[]{},
			new String[] {});
	}

	public InvocationStream createStreamToNetworkElement(String name) throws WrapperException {
		return (InvocationStream)invoke(MBeanNames.NETWORK_MODEL, "createInvocationStream", new Object[]{name},
			new String[] { "java.lang.String"});
	}


	public InvocationStream createStreamToNetworkElement(String name, NotificationListener listener,
		NotificationFilter filter, ObjectName[] enYas, String callback) throws WrapperException{
		// Five arguments in this order, listener, filter, ObjectName array and callback, with
		// their class names in the same order, select the five-parameter createInvocationStream
		// overload rather than the one-argument form above.
		return (InvocationStream)invoke(MBeanNames.NETWORK_MODEL, "createInvocationStream", new Object[]
			{name, listener, filter, enYas, callback },
			new String[] { "java.lang.String",
			"javax.management.NotificationListener",
			"javax.management.NotificationFilter",
			"javax.management.ObjectName[]",
			"java.lang.String"});
	}

	public Object setNetworkElementProperty(String networkElement, String name , String value) throws WrapperException{
		return invoke(MBeanNames.NETWORK_MODEL, "setNetworkElementProperty",
			new Object[] {networkElement, name, value },
			new String[] { "java.lang.String", "java.lang.String", "java.lang.String"});
	}

	public Object getNetworkElementProperty(String networkElement, String name) throws WrapperException{
		return invoke(MBeanNames.NETWORK_MODEL, "getNetworkElementProperty",
			new Object[] {networkElement, name},
			new String[] { "java.lang.String", "java.lang.String" });
	}

	public Object getNetworkElementProperty(String networkElement, String name, String defaultValue) throws WrapperException{
		return invoke(MBeanNames.NETWORK_MODEL, "getNetworkElementProperty",
			new Object[] {networkElement, name, defaultValue},
			new String[] { "java.lang.String", "java.lang.String", "java.lang.String" });
	}

	public Object getNetworkElementPropertyNames(String name, String value) throws WrapperException{
		return invoke(MBeanNames.NETWORK_MODEL, "getNetworkElementPropertyNames",
			new Object[] {name, value},
			new String[] { "java.lang.String","java.lang.String"});
	}

	public Object clearNetworkElementProperties(String name, String value) throws WrapperException{
		return invoke(MBeanNames.NETWORK_MODEL, "clearNetworkElementProperties",
			new Object[] {name, value},
			new String[] { "java.lang.String", "java.lang.String"});
	}

	public Object getNetworkElementProperties(String name, String value) throws WrapperException{
		return invoke(MBeanNames.NETWORK_MODEL, "getNetworkElementProperties",
			new Object[] {name, value},
			new String[] { "java.lang.String", "java.lang.String"});
	}

	public int getSessionMaxReconnectRetries(String elementName) throws WrapperException {
		// The manager's Integer result is unboxed with intValue(), so it must be non-null.
		return ((Integer)invoke(MBeanNames.NETWORK_MODEL, "getSessionMaxReconnectRetries",
			new Object[] { elementName }, new String[] { STRING_CLASS_NAME } )).intValue();

	}

	public long getSessionReconnectPeriod(String elementName) throws WrapperException {
		return ((Long)invoke(MBeanNames.NETWORK_MODEL, "getSessionReconnectPeriod",
			new Object[] { elementName }, new String[] { STRING_CLASS_NAME } )).longValue();

	}

    public int[] getHeartBeatPeriods(String[] elementNames) throws WrapperException{
    	return (int[])invoke(MBeanNames.NETWORK_MODEL, "getHeartBeatPeriods",
			new Object[] { elementNames },
			new String[] { STRING_ARRAY_CLASS_NAME } );
    }

    public void setHeartBeatPeriods(String[] elementNames, int[] periods) throws WrapperException{
		// "int[]" names the primitive array parameter in the signature, and the periods array goes
		// alongside elementNames in the same argument order.
		invoke(MBeanNames.NETWORK_MODEL, "setHeartBeatPeriods",
			new Object[] { elementNames, periods },
			new String[] { STRING_ARRAY_CLASS_NAME, "int[]" } );
    }

    public boolean isOfType(String elementName, String type) throws WrapperException {
		// The returned Object is cast to Boolean and auto-unboxed to the primitive boolean return
		// value.
		return (Boolean)invoke(MBeanNames.NETWORK_MODEL, "isOfType",
			new Object[] { elementName, type } , new String[] { STRING_CLASS_NAME, STRING_CLASS_NAME } );

    }
	public String[] getNetworkElementsNames(String filter) throws  WrapperException
	{
		return (String[]) invoke(MBeanNames.NETWORK_MODEL, "getNetworkElementsNames",
			new Object[] { filter } , new String[] { STRING_CLASS_NAME } );
	}

	public String[] getConnectedNetworkElementsNames(String filter) throws  WrapperException
	{
		ArrayList connectedElements = new ArrayList();
		// Both lookups run before the try block, so their WrapperException reaches the caller
		// unchanged; only failures from the proxy call below are wrapped.
		NetworkModelProxy nmp = getNetworkModelProxy();
		String[] elements = getNetworkElementsNames(filter);

		try
		{
			// states is read index by index against elements, so states[i] describes elements[i];
			// for elements {"a","b","c"} with states {0,2,0} the result is {"a","c"}.
			int[] states = nmp.getNetworkElementsConnectionStates(elements);
			for (int i  = 0; i < states.length; i++)
	        {
				// state 0 means the element is connected
				if (states[i] == 0)
	            {
					connectedElements.add(elements[i]);
				}
			}
		} catch (Exception exp) {
			// Any exception from the proxy call is wrapped in a WrapperException, so callers
			// handle one checked type.
			throw new WrapperException(exp);
		}

		// The array is sized to the number of connected elements, so toArray fills and returns
		// this same array; with nothing connected the result is an empty array, not null.
		String[] returnArr = new String[connectedElements.size()];
		return (String[])connectedElements.toArray(returnArr);
	}

	public String[] getNetworkElementsApplicationVersion(String[] elementNames) throws  WrapperException
	{
		// The model operation invoked is "getApplicationVersion", and the whole name array is sent
		// as a single String[] argument.
		return (String[]) invoke(MBeanNames.NETWORK_MODEL, "getApplicationVersion",
			new Object[] { elementNames } , new String[] { STRING_ARRAY_CLASS_NAME } );
	}
}
