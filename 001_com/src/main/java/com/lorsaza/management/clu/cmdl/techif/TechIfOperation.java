/*
 * Runs the techif show operation against a management session. run dispatches on the type code
 * that TechIfParser supplies. showAll reads five attributes of the MBean named by
 * MBeanNames.HTML_ADAPTOR in one call, picks them out of the returned list by name, and prints a
 * fixed-width table. Result code 3000 is recorded when all five attributes arrive. Otherwise 3001
 * is recorded with a formatted message, covering a failed call, an absent list and missing
 * attributes.
 */
package com.lorsaza.management.clu.cmdl.techif;

import com.lorsaza.management.clu.operation.Operation;
import com.lorsaza.management.clu.operation.OperationExceptionHandler;
import com.lorsaza.management.common.Exceptions;
import com.lorsaza.management.common.MBeanNames;
import com.lorsaza.management.framework.client.SessionObject;

import java.util.Iterator;

import javax.management.Attribute;
import javax.management.AttributeList;

import org.apache.log4j.Logger;

public class TechIfOperation extends Operation
{
    private static Logger logcat = Logger.getLogger(TechIfOperation.class);

    /**
     * This is the only code that run acts on, and TechIfParser builds instances with it for
     * --show.
     */
    public static final int OPERATION_SHOW = 1;

    /**
     * Stays -1 until a constructor sets it. Any value other than OPERATION_SHOW matches no branch
     * in run.
     */
    private int myOperationType = -1;

    private TechIfParser myParser = null;

    /**
     * Uses a freshly created default OperationExceptionHandler.
     */
    public TechIfOperation(int argOperationType,
                           TechIfParser argParser)
    {
        this(argOperationType, argParser, new OperationExceptionHandler());
    }
    public TechIfOperation(int argOperationType,
                           TechIfParser argParser,
                           OperationExceptionHandler argExceptionHandler)
    {
        super(argExceptionHandler);
        myOperationType = argOperationType;
        myParser = argParser;
    }

    @Override
    public void run(SessionObject argSession)
    {
        // Verbose mode adds progress text and also prints the table when some attributes are
        // missing.
        boolean verbose = myParser.getVerbose();
        Integer port = (Integer)myParser.getOptionValue(TechIfParser.OPTION_PORT);

        logcat.debug("run() called: type=" + myOperationType+ " ver="+verbose);

        boolean isServerUp = false;
        switch(myOperationType)
        {
            case OPERATION_SHOW:
                showAll(argSession, verbose);
                break;
        }
    }
    /**
     * Fetches the five attributes from one getAttributes call, prints them and records the result
     * code. The result is only set here, so callers read it after this returns.
     */
    void showAll(SessionObject argSession, boolean argVerbose)
    {
        AttributeList list = null;

        if(argVerbose)
            printInNewLine("getting the Technician interface info ... ");

        try
        {
            list = argSession.getAttributes(MBeanNames.HTML_ADAPTOR,
                                            new String[]{"Active",
                                                         "ActiveClientCount",
                                                         "MaxActiveClientCount",
                                                         "Port",
                                                         "ServedClientCount"});
        }
        catch(Exception e)
        {
            // A failed call is logged and reported with the root cause's message, and nothing is
            // printed.
            logcat.error(e,e);
            setResult(3001,
                      msgFormat.get("general.failToGetEx", new String[]{ "the Technician interface info", Exceptions.getRoot(e).getMessage()}));
            return;
        }

        if(argVerbose)
            println("done");
        // A null list, unlike a partial one, is reported with nothing printed.
        if(list!=null)
        {
            Boolean active = null;
            Integer openSessions = null;
            Integer maxConcurrentSessions = null;
            Integer port = null;
            Integer servedClients = null;

            // Each attribute is matched by name, and any attribute missing from the list leaves
            // its variable null.
            Iterator i = list.iterator();
            while(i.hasNext())
            {
                Attribute attr = (Attribute)i.next();
                String name = attr.getName();
                if(name.equals("Port"))
                    port = (Integer)attr.getValue();
                else if(name.equals("Active"))
                    active = (Boolean)attr.getValue();
                else if(name.equals("ActiveClientCount"))
                {
                    openSessions = (Integer)attr.getValue();
                    // A negative open-session count is shown as 0, so -2 prints as 0.
                    openSessions = openSessions.intValue()<0? new Integer(0):openSessions;
                }
                else if(name.equals("MaxActiveClientCount"))
                    maxConcurrentSessions = (Integer)attr.getValue();
                else if(name.equals("ServedClientCount"))
                    servedClients = (Integer)attr.getValue();
            }

            // If any of the five values is missing, the result is 3001. Non-verbose runs stop
            // here, while verbose runs still print the table, where string concatenation shows a
            // missing value as null.
            if(port == null ||
               openSessions == null ||
               maxConcurrentSessions == null ||
               active == null ||
               servedClients == null)
            {
                setResult(3001,
                          msgFormat.get("general.failToGet", new String[] {"some of the Technician interface info"}));
                if(!argVerbose)
                    return;
            }
            else
                setResult(3000);

            println("Technician interface Information:");
            println("=================================");
            // A missing Active value prints as not-active rather than null.
            println("Status:                  " + ((active!=null&&active.booleanValue())?"active":"not-active"));
            println("Port:                    " + port);
            println("Served clients:          " + servedClients);
            println("Open sessions:           " + openSessions);
            println("Max concurrent sessions: " + maxConcurrentSessions);
        }
        else
            setResult(3001,
                      msgFormat.get("general.failToGet", new String[] {"the Technician interface info"}));
    }
}
