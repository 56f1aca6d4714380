/*
 * Forwards operational-state requests to the agent delegate MBean through the BaseApi invoke and
 * getAttribute helpers, which work through the dispatcher given to the constructor. Each method
 * names one remote operation and passes its arguments with matching signature strings ("int",
 * "boolean" or the String class name). Integer replies are unboxed before they are returned, and
 * failures reach the caller as WrapperException.
 */
package com.lorsaza.management.api.misc;

import com.lorsaza.management.api.OperationalStateManagementApi;
import com.lorsaza.management.api.common.Api;
import com.lorsaza.management.api.common.BaseApi;
import com.lorsaza.management.common.MBeanNames;
import com.lorsaza.management.common.WrapperException;

/**
 * <b>SE operational state support Interface implementation</b><BR><HR><BR>
 * <p>
 */
public class OperationalStateManagementApiImpl extends BaseApi implements
        OperationalStateManagementApi {

    public OperationalStateManagementApiImpl(Api dispatcher) {
        super(dispatcher);
    }

    /**
     * The message is passed as the only String argument of the agent's restartAgent operation.
     */
    public void fatal(String message) throws WrapperException
    {
        invoke(MBeanNames.AGENT_DELEGATE,
                "restartAgent",
                new Object[]{message},
                new String[]{STRING_CLASS_NAME});
    }

    public int monitor(int wantedState)
            throws WrapperException
    {
        // The signature names the primitive type int, so the agent resolves the int overload even
        // though the argument travels boxed as an Integer.
        Integer result = (Integer) invoke(MBeanNames.AGENT_DELEGATE,
                "monitor",
                new Object[]{new Integer(wantedState)},
                new String[]{"int"});

        // A null reply from the agent would make intValue throw NullPointerException.
        return result.intValue();
    }

    public int makeActive()
            throws WrapperException
    {
        // Operations without arguments pass null for both the parameter array and the signature
        // array.
        Integer result = (Integer) invoke(MBeanNames.AGENT_DELEGATE,
                "makeActive",
                null,
                null);

        return result.intValue();
    }

    public int makeStandby()
            throws WrapperException
    {
        Integer result = (Integer) invoke(MBeanNames.AGENT_DELEGATE,
                "makeStandby",
                null,
                null);

        return result.intValue();
    }

    public int getOperationalState()
            throws WrapperException
    {
        Integer result = (Integer) invoke(MBeanNames.AGENT_DELEGATE,
                "getOperationalState",
                null,
                null);

        return result.intValue();
    }

    public String[] getOperationalStateAsStrings(boolean detail)
        throws WrapperException
    {
        return (String[]) invoke(MBeanNames.AGENT_DELEGATE,
                "getOperationalStateAsStrings",
                new Object[]{new Boolean(detail)},
                new String[]{"boolean"});
    }

    /**
     * Reads the Topology attribute rather than invoking an operation.
     */
    public String getToplogy()                        throws WrapperException
    {
        return (String) getAttribute(MBeanNames.AGENT_DELEGATE,
                 "Topology");
    }
}
