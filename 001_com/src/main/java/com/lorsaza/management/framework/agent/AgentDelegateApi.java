package com.lorsaza.management.framework.agent;

import com.lorsaza.management.api.common.Api;
import com.lorsaza.management.api.common.BaseApi;
import com.lorsaza.management.common.MBeanNames;
import com.lorsaza.management.common.WrapperException;

import javax.management.ObjectName;

/**
 * The Java Api for the AgentDelegate MBean
 * Any access to the remote AgentDelegate MBean should be done with
 * an instance of this Class.
 *
 */
public class AgentDelegateApi extends BaseApi {
   
   /**
	 * Provides the core functionality for the API and gets initialized with
	 * the Dispatcher implementation
	 *
    * @param dispatcher The Dispatcher that will perform the calls on
    *                   the remote MBean.
    */
   public AgentDelegateApi(final Api dispatcher) {
      // All attribute reads go through the given dispatcher.
      super(dispatcher);
   }
   
   /**
	 * Gets the entityType of the Agent.
	 *
    * @return Java Object containing the Agent type.
    * @exception com.lorsaza.management.common.WrapperException can be caused by either a connection problem to the remote MBean, or an exception at the other side of the connection.
    */
   public Object getEntityType() throws WrapperException {
      // Reads the attribute from the AgentDelegate MBean; the result must be cast by the caller.
      return getAttribute(agentDelegateObjectName, "entityType");
   }
   
   /**
	 * Gets the description of the Agent.
	 *
    * @return Java Object containing the Agent description.
    * @exception com.lorsaza.management.common.WrapperException can be caused by either a connection problem to the remote MBean, or an exception at the other side of the connection.
    */
   public Object getEntityDescription() throws WrapperException {
      return getAttribute(agentDelegateObjectName, "entityDescription");
   }
   
   /**
	 * Gets the version of the Agent.
	 *
    * @return Java Object containing the Agent version.
    * @exception com.lorsaza.management.common.WrapperException can be caused by either a connection problem to the remote MBean, or an exception at the other side of the connection.
    */
   public Object getEntityVersion() throws WrapperException {
      return getAttribute(agentDelegateObjectName, "entityVersion");
   }
   
   /** The AgentDelegate MBean's ObjectName literal */
   private static final ObjectName agentDelegateObjectName = MBeanNames.AGENT_DELEGATE;
   
   /**
	 * Gets a javax.management.ObjectName representing the 'AgentDelegate'.
	 *
    * @return The ObjectName that this api represents.
    */
   public static ObjectName getObjectName() {
      // Same name used by every getter in this class.
      return agentDelegateObjectName;
   }
}
