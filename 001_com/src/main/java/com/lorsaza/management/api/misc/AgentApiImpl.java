/*
 * Wraps the agent delegate MBean in typed calls for agent identity, host details, agent
 * properties, system properties, time and configuration export and load. Plain facts come through
 * getAttribute with an attribute name, while anything taking arguments goes through invoke with an
 * array of argument values and a parallel array of type names. The class keeps no fields of its
 * own, so the calls do not depend on each other or on their order.
 */
package com.lorsaza.management.api.misc;

import com.lorsaza.management.api.AgentApi;
import com.lorsaza.management.api.common.Api;
import com.lorsaza.management.api.common.BaseApi;
import com.lorsaza.management.common.MBeanNames;
import com.lorsaza.management.common.WrapperException;

public class AgentApiImpl extends BaseApi implements  AgentApi{
   	
    public AgentApiImpl(Api dispatcher) {
        super(dispatcher);
    }
    
    public Object agentRestart(int seconds) throws WrapperException {
        // The seconds value is boxed to Integer but declared as the primitive "int" in the
        // signature, so the remote operation is matched as one taking an int.
        return invoke(MBeanNames.AGENT_DELEGATE,"restartAgent",new Object[]{new Integer(seconds)},new String[]{"int"});
    }

	public Object getAgentType() throws WrapperException {
		return getAttribute(MBeanNames.AGENT_DELEGATE,"entityType");
	}

	public Object getPlatformType() throws WrapperException {
		return getAttribute(MBeanNames.AGENT_DELEGATE,"platformType");
	}


    public Object getAgentDescription() throws WrapperException {
        return getAttribute(MBeanNames.AGENT_DELEGATE,"entityDescription");
    }

	public Object getAgentVersion() throws WrapperException {
		return getAttribute(MBeanNames.AGENT_DELEGATE,"entityVersion");
	}

    public Object getHostName() throws WrapperException {
        return getAttribute(MBeanNames.AGENT_DELEGATE,"host");
    }

	public Object getHostAddress() throws WrapperException {
		return getAttribute(MBeanNames.AGENT_DELEGATE,"hostAddress");
	}
	
	public Object setProperty(String propertyName,String propertyValue) throws WrapperException {
		// Both setProperty overloads call the same remote operation name; only the length and
		// types of the signature array tell this form from the one that also passes a persistent
		// flag.
		return invoke(MBeanNames.AGENT_DELEGATE,"setProperty",new Object[]{propertyName,propertyValue},new String[]{"java.lang.String","java.lang.String"});
	}
	
	public Object setProperty(String propertyName,String propertyValue,boolean persistent) throws WrapperException {
		// The persistent flag goes as a boxed Boolean declared "boolean", the same pattern used
		// for every primitive argument in this class.
		return invoke(MBeanNames.AGENT_DELEGATE,"setProperty",new Object[]{propertyName,propertyValue,new Boolean(persistent)},new String[]{"java.lang.String","java.lang.String","boolean"});
	}
	
	public Object getProperty(String propertyName) throws WrapperException {
		// The one- and two-argument getProperty forms differ only in whether a default value
		// travels with the name; the result is returned as the remote side gives it.
		return invoke(MBeanNames.AGENT_DELEGATE,"getProperty",new Object[]{propertyName},new String[]{"java.lang.String"});	
	}
	
	public Object getProperty(String propertyName,String defaultValue) throws WrapperException {
		return invoke(MBeanNames.AGENT_DELEGATE,"getProperty",new Object[]{propertyName,defaultValue},new String[]{"java.lang.String","java.lang.String"});	
	}
	
	public Object getPropertyNames(String prefix) throws WrapperException {
		return invoke(MBeanNames.AGENT_DELEGATE,"getPropertyNames",new Object[]{prefix},new String[]{"java.lang.String"});
	}
	
	
	public Object clearProperties(String prefix) throws WrapperException {
		return invoke(MBeanNames.AGENT_DELEGATE,"clearProperties",new Object[]{prefix},new String[]{"java.lang.String"});
	}
	
	public Object getProperties(String prefix) throws WrapperException {
		return invoke(MBeanNames.AGENT_DELEGATE,"getProperties",new Object[]{prefix},new String[]{"java.lang.String"});
	}
	

	
	public Object getCalendarInstance() throws WrapperException {
		// An empty argument array with an empty signature names the no-argument form of the
		// operation explicitly.
		return invoke(MBeanNames.AGENT_DELEGATE,"getCalendarInstance",new Object[]{},new String[]{});
	}
	
	public Object getLocalTimeString() throws WrapperException {
		return getAttribute(MBeanNames.AGENT_DELEGATE,"currentDate");
	}
	
	
	public Object setSystemProperty(String propertyName,String propertyValue) throws WrapperException {
		// From here on the inherited STRING_CLASS_NAME constant names each String parameter, where
		// the earlier methods spell the type name out.
		return invoke(MBeanNames.AGENT_DELEGATE,"setSystemProperty",new Object[]{propertyName,propertyValue},new String[]{STRING_CLASS_NAME,STRING_CLASS_NAME});
	}
	
	
	public Object getSystemProperty(String propertyName) throws WrapperException {
		return invoke(MBeanNames.AGENT_DELEGATE,"getSystemProperty",new Object[]{propertyName},new String[]{STRING_CLASS_NAME});
	}	
		
	
	public void removeSystemProperty(String propertyName) throws WrapperException {
		// The remote result is discarded, so this method reports only failure, through
		// WrapperException.
		invoke(MBeanNames.AGENT_DELEGATE,"removeSystemProperty",new Object[]{propertyName},new String[]{STRING_CLASS_NAME});
	}
	
	
	public Object isStarted() throws WrapperException {
		return getAttribute(MBeanNames.AGENT_DELEGATE,"agentStarted");
	}
	
    public Object getUserLogName() throws WrapperException {
        return invoke(MBeanNames.AGENT_DELEGATE,"getUserLogName");
    }
    
    public Object exportConfiguration(String fileName) throws WrapperException  {
        return invoke(MBeanNames.AGENT_DELEGATE,"exportConfiguration",
                new Object[]{fileName},new String[]{STRING_CLASS_NAME});
    }
    
    
    public Object loadConfiguration(String fileName,boolean ignoreWarnings) throws WrapperException {
        // ignoreWarnings is boxed to Boolean and declared "boolean", so the remote operation takes
        // a String and a primitive flag.
        return invoke(MBeanNames.AGENT_DELEGATE,"loadConfiguration",
                new Object[]{fileName,new Boolean(ignoreWarnings)},new String[]{STRING_CLASS_NAME,"boolean"});
    }

}
