/*
 * Drives a list of operational state agents. Each agent is wrapped in an AgentOperationWorker that
 * runs one agent call (monitor, make-active or make-standby) on its own thread and records the
 * outcome in lastState and lastErrorString. monitor, makeActive and makeStandby each hold the
 * agents lock while they start every worker through runAllWorkers, poll them with
 * waitForAllWorkers up to a static timeout, and read the outcomes with checkStateOfAgents. An
 * exception, timeout or agent failure goes to fatal, which sets STATE_FATAL and asks the agent
 * delegate MBean to restart (standalone) or shut down (cluster) the agent. Agents added later
 * through addAgent or addMBeanAgents are brought straight to the current state, and once the state
 * is failure or fatal the transition and monitor calls return without acting.
 */
package com.lorsaza.management.framework.agent;

import com.lorsaza.logger.userlog.UserLog;
import com.lorsaza.management.common.MBeanNames;
import com.lorsaza.management.common.userlog.UserLogMessages;

import java.util.ArrayList;
import java.util.Iterator;

import javax.management.InstanceNotFoundException;
import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.management.ReflectionException;

import org.apache.log4j.Logger;

/**
 * Manages the operational state of a set of OperationalStateAgent objcets.
 * It manages the state switching between Active and Standby and the monitoring 
 * ot the status of the agents.
 * The state Manager can work in two different manners: standalone or a part
 * of a cluster.
 */
public class OperationalStateManager
{
	//==========================================================================
	// Fields definition
	//==========================================================================
    static Logger logcat = Logger.getLogger(OperationalStateManager.class);

    /// <summary>
    /// The state has not been initialized.
    /// </summary>
    public static final int STATE_INIT      = 0;
    /// <summary>
    /// The state is active.
    /// </summary>
    public static final int STATE_ACTIVE    = 1;
    /// <summary>
    /// The state is standby.
    /// </summary>
    public static final int STATE_STANDBY   = 2;
    /// <summary>
    /// During active or standby operation, a proble has occured.
    /// </summary>
    public static final int STATE_FAILURE   = 3;
    /// <summary>
    /// Any other state.
    /// </summary>
    public static final int STATE_OTHER     = 4;
    /// <summary>
    /// A fatal error has occured.
    /// </summary>
    public static final int STATE_FATAL     = 5;

    /// <summary>
    /// The list of all OSAs that share the management
    /// </summary>
    private ArrayList agents = new ArrayList();

    /// <summary>
    /// The current state of the state manager. It can have follwing values
    /// STATE_INIT, STATE_ACTIVE, STATE_STANDBY, STATE_FAILURE, STATE_FATAL
    /// </summary>
    private int currentState = STATE_INIT;

    /// <summary>
    /// The sever, on which the state manager is running.
    /// </summary>
    private MBeanServer server = null;

    /// <summary>
    /// This property gives information to the SOM if the SOM instance operates 
    /// in the standalone mode or is part of a cluster. 
    /// </summary>
    private boolean isStandalone = false;

    /**
     * Bounds used by the three timeout setters: 5 000 ms (5 s) to 3 600 000 ms (one hour), both
     * inclusive; a value outside this range is ignored and the old timeout stays.
     */
    public static final long MIN_TIMEOUT = 5 * 1000;
    public static final long MAX_TIMEOUT = 60 * 60 * 1000;

    /**
     * Each operation starts with a limit of 120 000 ms (two minutes) for all workers to finish.
     */
    public static final long MONITOR_TIMEOUT_DEFAULT = 2 * 60 * 1000;
    public static final long MAKE_ACTIVE_TIMEOUT_DEFAULT = 2 * 60 * 1000;
    public static final long MAKE_STANDBY_TIMEOUT_DEFAULT = 2 * 60 * 1000;

    /**
     * These are static, so a setter called on any instance changes the timeout for every manager
     * in the JVM, and the static getters read them without an instance.
     */
    protected static long monitorTimeout = OperationalStateManager.MONITOR_TIMEOUT_DEFAULT;
    protected static long activeTimeout = OperationalStateManager.MAKE_ACTIVE_TIMEOUT_DEFAULT;
    protected static long standbyTimeout = OperationalStateManager.MAKE_STANDBY_TIMEOUT_DEFAULT;

    private static final String USERLOG_NAME = "OperationalStateManager";

	//==========================================================================
	// Constructor (Initialization)
	//========================================================================== 
    public OperationalStateManager(
			MBeanServer server,
			boolean isStandalone)
    {
        this.server = server;    
        // isStandalone starts false and currentState starts at STATE_INIT, so passing true here
        // only logs the switch; no makeActive runs during construction.
        setStandAlone(isStandalone);
    }

    public void setStandAlone(boolean isStandAlone)
    {
        // Only a real change of mode logs and may trigger a transition; setting the same mode
        // again just reassigns the flag.
        if (OperationalStateManager.this.isStandalone != isStandAlone)
        {
        	logcat.info("switching to " + (isStandAlone ? "standalone" : "cluster") + " mode");
            // Leaving cluster mode for standalone after initialization makes the instance active;
            // this matters because in standalone mode monitor returns at once and makeStandby
            // refuses to run. makeActive runs while the flag still holds the old value, and the
            // new value is assigned afterwards.
            if (!OperationalStateManager.this.isStandalone && getState()!=STATE_INIT)
                makeActive();
        }
        OperationalStateManager.this.isStandalone = isStandAlone;
    }

    public int getState()
    {
        return currentState;
    }

    /// <summary>
    /// Gets the state of the SOM in a readable representation.
    /// </summary>
    /// <param name="detail">
    /// This parameter indicates that if true, the descriptionsmust contain all OSA information
    /// </param>
    /// <returns>A string array describing the Operational State</returns>
    public String[] getStateAsStrings(boolean detail)
    {
        String[] descriptions;

        // Without detail only the manager state is returned; with detail one slot per registered
        // agent follows it, e.g. two agents give a three-element array: state, agent 1, agent 2.
        descriptions = detail ?
        		new String[agents.size() + 1] :
        		new String[1];

        descriptions[0] = stateToString(currentState);
        
        if (detail)
        {         	
        	int index = 1;
        	synchronized (agents)
            {
        		Iterator iter = agents.iterator();
        		for (; iter.hasNext() && index <= descriptions.length; index++)
        		{
        			AgentOperationWorker worker = (AgentOperationWorker)iter.next();       			
        			// Each entry shows the agent name, its description and the worker's last
        			// result: lastState 0 prints OK, and any other value prints FATAL with the
        			// last error text.
        			descriptions[index] = new String(
        					worker.agent.getName() + ":\n\t\t" + 
        					worker.agent.getDescription() + "\n\t\t" +
        					(worker.lastState == 0 ?
        							"state: OK" :
        								"state: FATAL - " + worker.lastErrorString));
        		}
            }
        }
        
        return descriptions;
    }
    
    public static long getMonitorTimeout()
    {
    	return monitorTimeout;
    }
    
    public void setMonitorTimeout(long timeout)
    {
    	// E.g. 1 000 ms is below MIN_TIMEOUT and is ignored, while 30 000 ms is stored.
    	if (timeout >= OperationalStateManager.MIN_TIMEOUT && timeout <= OperationalStateManager.MAX_TIMEOUT)
    		OperationalStateManager.monitorTimeout = timeout;
    }
    
    public static long getMakeActiveTimeout()
    {
    	return activeTimeout; 
    }
    
    public void setMakeActiveTimeout(long timeout)
    {
       	if (timeout >= OperationalStateManager.MIN_TIMEOUT && timeout <= OperationalStateManager.MAX_TIMEOUT)
    		activeTimeout = timeout;
    }
    
    public static long getMakeStandbyTimeout()
    {
    	return standbyTimeout;
    }
    
    public void setMakeStandbyTimeout(long timeout)
    {
    	if (timeout >= OperationalStateManager.MIN_TIMEOUT && timeout <= OperationalStateManager.MAX_TIMEOUT)
    		standbyTimeout = timeout;
    }

    /// <summary>
    /// Performs monitoring operation on the registered Operational State
    /// Agents.
    /// </summary>
    /// <param name="wantedState">
    /// The target state to which the system has to migrate. If it is different 
    /// than the current state, the state migration should be performed first.
    /// </param>
    /// <returns>
    /// The current or new state.
    /// </returns>
    public int monitor(int wantedState) 
    {
    	logcat.debug("monitor() called wantedState=" + wantedState + " currentState=" + this.currentState);  
    	// In standalone mode, or after a failure or fatal error, nothing is monitored and the
    	// stored state is returned unchanged.
    	if (isStandalone || (currentState == OperationalStateManager.STATE_FAILURE || currentState==OperationalStateManager.STATE_FATAL))
    		return currentState;

    	// A request for Active or Standby that differs from the current state runs that transition
    	// instead of monitoring, and the state after it is returned. Any other wanted value, such
    	// as STATE_INIT, falls through to a plain monitor pass. E.g. Standby with wantedState
    	// Active runs makeActive and returns Active if every agent succeeded, STATE_FATAL
    	// otherwise.
    	if (currentState != wantedState && 
    			(wantedState==OperationalStateManager.STATE_ACTIVE || wantedState==OperationalStateManager.STATE_STANDBY))
    	{
       		logcat.debug("monitor() received a different state (" + wantedState + ") than the current state (" + currentState + ") => switching state");
    		if (wantedState == OperationalStateManager.STATE_ACTIVE)
       			makeActive();
    		else if (wantedState == OperationalStateManager.STATE_STANDBY)
      			makeStandby();
    		else
    			logcat.error("monitor() received an invalid state (" + wantedState + ") the current state is (" + currentState + ") => ignoring");
    		
      		return currentState;
    	}

    	// The lock is held across the whole run-wait-check sequence, so addAgent and the remove
    	// methods, which take the same lock, cannot change the list while this pass is collected.
    	synchronized(agents)
        {
            try
            {
                logcat.debug("monitor(): running the workers to monitor");
                runAllWorkers(AgentOperationWorker.MONITOR);           
            }
            catch (Exception e)
            {
            	logcat.error(e, e);
            	fatal("Exception during rumming monitor: " + e.getMessage());
            	// runAllWorkers threw before every worker was started; fatal has already switched
            	// the state.
            	return STATE_FATAL;
            }            

        	logcat.debug("monitor(): waiting for the workers to finish");
        	// Failure was excluded above, so on timeout fatal sets STATE_FATAL and the returned
        	// currentState is STATE_FATAL.
        	if (!waitForAllWorkers(monitorTimeout, "monitor"))
            {
        		fatal("operational state manager: monitor operation timeout expired");
        		return currentState;
            }

        	logcat.debug("monitor(): cheking the agents' state");
            // checkStateOfAgents logs each failed agent before the single fatal call below.
            if (checkStateOfAgents(
            		"failed during monitor operation", 
            		"failed during monitor operation",
            		"OK") == 1)
            {           	
            	fatal("operational state manager: agent failed during monitor operation");
            	return currentState;
            }
        }
    	logcat.debug("monitor(): all is OK ending " + currentState);
        return currentState;
    }

    /// <summary>
    /// Performs state migration to the Active state.
    /// </summary>
    /// <returns>
    /// STATE_FATAL if the workers could not be started, 0 otherwise.
    /// </returns>
    public int makeActive() 
    {
    	// The flag is set on every call, before the early-return checks, so it is true even when
    	// no transition happens.
    	AgentDelegate.setSmIsBeingRestarted(true);
        logcat.debug("makeActive() called. currentState=" + this.currentState);  
        // Already active, or stopped by failure or fatal: nothing to do. Unlike makeStandby,
        // standalone mode does not block this call.
        if (currentState == STATE_FAILURE || currentState == STATE_FATAL || currentState == STATE_ACTIVE)
        	return 0;

        logcat.info("switching to active mode from " + stateToString(currentState) + " mode");

        // The mode-switch user log entry is written before any worker runs, so it appears even
        // when the switch then fails.
        UserLog.info(UserLogMessages.getCategory(), 
            		UserLogMessages.get("OperationalStateManager.modeSwitch",
            				new String[]{stateToString(
            								this.currentState), 
            						     stateToString(
            								STATE_ACTIVE)}));	 
            
        synchronized(agents)
        { 
        	try
        	{
                logcat.debug("makeActive(): running the workers to become active");
        		runAllWorkers(AgentOperationWorker.MAKE_ACTIVE);	
        	}
        	catch (Exception e)
            {
        		logcat.error(e, e);
                fatal("Exception during running makeActive: " + e.getMessage());
                    // Only this path returns STATE_FATAL; a timeout or agent failure below also
                    // ends in fatal but returns 0, so callers learn the outcome from getState.
                    return STATE_FATAL;
            }
            
            logcat.debug("makeActive(): waiting for the workers to finish");
        	if (!waitForAllWorkers(activeTimeout, "make-active"))
            {
               	fatal("operational state manager: make-active operation timeout expired");
               	return 0;
            }

        	logcat.debug("makeActive(): cheking the agents' state");
            if (checkStateOfAgents(
            		"failed during make-active operation", 
            		"failed during make-active operation",
            		"OK") == 1)
          	{               
            	fatal("operational state manager: agent failed during make-active operation");
            	return 0;  
            }           
            // Reached only when every worker finished in time and none reported lastState 1; only
            // then does the state become Active.
            currentState = OperationalStateManager.STATE_ACTIVE;
        }
         
    	logcat.debug("makeActive(): all is OK ending " + currentState);
        return 0;
    }

    /// <summary>
    /// Performs the state migration to Standby state.
    /// </summary>
    /// <returns>
    /// STATE_FATAL if the workers could not be started, 0 otherwise.
    /// </returns>
    public int makeStandby() 
    {
    	// Cleared on every call before the checks, the opposite of what makeActive sets.
    	AgentDelegate.setSmIsBeingRestarted(false);
        logcat.debug("makeStandby() called. currentState=" + this.currentState);  
        // Standalone mode never goes to standby; like the other early checks this returns 0
        // without touching the state.
        if (isStandalone || currentState == STATE_FAILURE || currentState == STATE_FATAL || currentState == STATE_STANDBY)
        	return 0;

        logcat.info("switching to standby mode from " + stateToString(currentState) + " mode");
        UserLog.info(UserLogMessages.getCategory(), 
        		UserLogMessages.get("OperationalStateManager.modeSwitch",
        				new String[]{stateToString(
        								this.currentState), 
        						     stateToString(
        								STATE_STANDBY)}));	

        synchronized(agents)
        {        
            try
            {
                logcat.debug("makeStandby(): running the workers to become standby");
                runAllWorkers(AgentOperationWorker.MAKE_STANDBY);
            }
            catch (Exception e)
            {
                logcat.error(e, e);
                fatal("Exception during running makeStandby: " + e.getMessage());
                return STATE_FATAL;
            }            
                
            logcat.debug("makeStandby(): waiting for the workers to finish");
        	if (!waitForAllWorkers(standbyTimeout, "make-standby"))
            {
               	fatal("operational state manager: make-standby operation timeout expired");
               	return 0;
            }
        
        	logcat.debug("makeStandby(): cheking the agents' state");
            if (checkStateOfAgents(
            		"failed during make-standby operation", 
            		"failed during make-standby operation",
            		"OK") == 1)
            {              
               	fatal("operational state manager: agent failed during make-standby operation");
               	return 0;
            }          
            // As in makeActive, the state changes only after every agent finished in time without
            // failure.
            currentState = OperationalStateManager.STATE_STANDBY;
        }
        logcat.debug("makeStandby(): all is OK ending " + currentState);
        return 0;
    }

    /// <summary>
    /// Sets the Failure state and report the error.
    /// </summary>
    /// <param name="message">the message describing the error.</param>
    public void failure(String message)
    {
        logcat.info("switching to failure mode from " + stateToString(currentState) + " mode");
        UserLog.info(UserLogMessages.getCategory(), 
        			UserLogMessages.get("OperationalStateManager.modeSwitch",
        					new String[]{stateToString(
        									this.currentState), 
        							     stateToString(
        									STATE_FAILURE)}));
        
        // Unlike fatal, this neither restarts nor shuts down the agent; it only records
        // STATE_FAILURE, after which monitor, makeActive, makeStandby and fatal all return without
        // acting.
        currentState = STATE_FAILURE;
        UserLog.error(UserLogMessages.getCategory(), 
        			UserLogMessages.get("OperationalStateManager.failure",
        					null));
        logcat.fatal(message);
    }

    /// <summary>
    /// Reports the fatal error.
    /// </summary>
    /// <param name="message">the message describing the error.</param>
    public void fatal(String message)
    {
        logcat.debug("fatal() called. currentState=" + this.currentState);  
        // Failure takes precedence: once it is set, fatal leaves both the state and the agent
        // process alone.
        if(currentState == STATE_FAILURE)
        	return;             
        logcat.info("switching to fatal mode from " + stateToString(currentState) + " mode");
        UserLog.info(UserLogMessages.getCategory(), 
    			UserLogMessages.get("OperationalStateManager.modeSwitch",
    					new String[]{stateToString(
    									this.currentState), 
    							     stateToString(
    									STATE_FATAL)}));	
        // The state is set before the delegate call, so it stays STATE_FATAL even when that call
        // throws.
        currentState = STATE_FATAL;
        
        logcat.fatal(message);

        // Standalone mode invokes the delegate's restartAgent with 1 and true; cluster mode
        // invokes commitSuicide with true. A Throwable from either invocation is only logged and
        // does not propagate.
        if (isStandalone)
        {
        	logcat.info("restarting the agent");
        	UserLog.error(UserLogMessages.getCategory(), 
        			UserLogMessages.get("OperationalStateManager.fatal",
        					new String[]{"restarting the agent"}));
        	
            try
            {
                // The signature strings "int" and "boolean" must match the primitive parameter
                // types of the target operation, since the MBean server resolves an operation by
                // name and signature.
                server.invoke(MBeanNames.AGENT_DELEGATE, "restartAgent",
                              new Object[] { new Integer(1), Boolean.TRUE },
                              new String[] { "int", "boolean" });
            }
            catch (Throwable t)
            {
                logcat.fatal("failed to restart the agent", t);
            }
        }
        else
        {
            logcat.info("shutting down the agent");
            UserLog.error(UserLogMessages.getCategory(), 
        			UserLogMessages.get("OperationalStateManager.fatal",
        					new String[]{"shutting down the agent"}));
            
            try
            {
                server.invoke(MBeanNames.AGENT_DELEGATE, "commitSuicide",
                              new Object[] { Boolean.TRUE }, new String[] { "boolean" });
            }
            catch (Throwable t)
            {
                logcat.fatal("failed to shut-down the agent", t);
            }
        }
    }

    /// <summary>
    /// Performs the check of all agents immediately.
    /// </summary>
    /// <param name="debugErrorMsg">The debug level error message.</param>
    /// <param name="userErrorMsg">The agent level error message.</param>
    /// <param name="debugOkMsg">The debug message in case the agent state is ok.</param>
    /// <returns>operational state status</returns>
    /// 	1 if at least one of the agents is in failure state.
    /// 	0 if all agents are in OK state.
    private int checkStateOfAgents(String debugErrorMsg, String userErrorMsg, String debugOkMsg)
    {
        // The result is 1 if any worker's lastState is 1 and 0 otherwise, including for an empty
        // list. The loop does not stop at the first failure, so each failed agent gets its own
        // user log and fatal log entry; values other than 1 are logged as OK.
        int agentsState = 0;

        synchronized(agents)
        {
        	Iterator iter = agents.iterator();
        	while(iter.hasNext())
            {
            	AgentOperationWorker worker = (AgentOperationWorker)iter.next();
                if (worker.lastState == 1)
                {
                	UserLog.error(UserLogMessages.getCategory(), 
                			UserLogMessages.get("OperationalStateManager.agentCheckFailed",
                					new String[]{worker.agent.getName(), 
                									userErrorMsg,
                									worker.lastErrorString }));

                	logcat.fatal("agent " + worker.agent.getName() + ": " + debugErrorMsg + "\n" +
                                         worker.lastErrorString);

                    agentsState = 1;
                }
                else
                {
                    logcat.debug("agent " + worker.agent.getName() + ": " + debugOkMsg);
                }
            }
        }

        return agentsState;
    }

    /**
     * Configures and starts each worker on its own thread. setup and start both do nothing for a
     * worker still running from an earlier call, so such a worker keeps its old operation. Results
     * are only available after waitForAllWorkers reports all workers idle.
     */
    private void runAllWorkers(int operation)
    {
    	synchronized(agents)
        {
    		Iterator iter = agents.iterator();
    		while(iter.hasNext())
        	{
    			AgentOperationWorker worker = (AgentOperationWorker)iter.next();
    			worker.setup(operation);
    			worker.start();
        	}
        }
    }
    
    private boolean waitForAllWorkers(long timeoutInMillis, String operation)
    {
        // Polls all workers every 100 ms until none reports isWorking or the deadline start +
        // timeout passes; e.g. a 120 000 ms timeout allows about 1 200 polls. An empty list
        // returns true on the first pass.
        long start = System.currentTimeMillis();
        boolean areAllFinished = true;
        Iterator iter = null;
        while (start + timeoutInMillis >= System.currentTimeMillis())
        {
        	areAllFinished = true;
        	synchronized(agents)
        	{
        		iter = agents.iterator();
        		while (iter.hasNext())
        		{
        			AgentOperationWorker worker = (AgentOperationWorker)iter.next();
        			if (worker.isWorking())
        			{
        				areAllFinished = false;
        				// One busy worker is enough to keep waiting, so the rest of this scan is
        				// skipped.
        				break;
        			}
        		}
        	}
        	
        	if(areAllFinished) //all monitors have finished
            {
            	logcat.debug("all agents have finnished within " + (System.currentTimeMillis() - start) + " millis");
            	return true;
            }
        	
            try
            {
                // An interrupted sleep is ignored and polling goes on until the deadline.
                Thread.sleep(100);
            }
            catch (Exception e)
            {
            	// do nothing
            }
        }
        
        //timeout expired - check what agents are still working
        areAllFinished = true;
        // After the deadline one last scan runs without a break, so every agent still busy is
        // reported, and true is still returned if all of them finished in the meantime.
        synchronized(agents)
        {
        	iter = agents.iterator();
        	logcat.debug("checking the not finished agents' state - last chance");
            while (iter.hasNext())
            {
            	AgentOperationWorker worker = (AgentOperationWorker)iter.next();
                if (worker.isWorking())
                {
                	areAllFinished = false;
                	UserLog.error(UserLogMessages.getCategory(), 
                			UserLogMessages.get("OperationalStateManager.agentTimeout",
                					new String[]{worker.agent.getName(), 
                									operation}));
                	logcat.fatal("agent " + worker.agent.getName() + ": " + operation + " timeout expired");
                }
            }
        }
        
    	logcat.debug("the checks results are: areAllFinished=" + areAllFinished);
        return areAllFinished;
    }

    /**
     * Runs one operation on one worker outside the agents lock, polling every 100 ms up to the
     * timeout. Returns false if the worker is still busy after the deadline or ended with
     * lastState 1, and true otherwise. Failures are logged but fatal is not called, so the manager
     * state is left as it is.
     */
    public boolean performOperationOnWorker(AgentOperationWorker worker, int operation, long timeoutInMillis)
    {
    	logcat.debug("performOperationOnWorker() operation=" + operation + " worker=" + (worker == null ? "error" : (worker.agent == null ? "error" : worker.agent.getName())));
    	
    	worker.setup(operation);
        worker.start();
        
        long start = System.currentTimeMillis();
        while (start + timeoutInMillis >= System.currentTimeMillis())
        {
            if (!worker.isWorking())
            {
            	logcat.debug("performOperationOnWorker() finished working. worker=" + worker.agent.getName());
                break;
            }
            else
            {
                try
                {
                    Thread.sleep(100);
                }
                catch (Exception e)
                {
                    // do nothing
                }
            }
        }
        
        // Checked again after the loop, so a worker that finishes right at the deadline counts as
        // done.
        if (worker.isWorking()) // timeout expired
        {
        	UserLog.error(UserLogMessages.getCategory(), 
        			UserLogMessages.get("OperationalStateManager.agentTimeout",
        					new String[]{worker.agent.getName(), 
        									operationToString(
        											operation)}));
        	logcat.fatal("agent " + worker.agent.getName() + ": " + operationToString(operation) + " timeout expired");
            return false;
        }
        
        if (worker.lastState == 1)
        {
        	UserLog.error(UserLogMessages.getCategory(), 
        			UserLogMessages.get("OperationalStateManager.agentFailed",
        					new String[]{worker.agent.getName(), 
        									operationToString(
        											operation),
        									worker.lastErrorString}));

            logcat.fatal("agent " + worker.agent.getName() + ": failed while performing " + operationToString(operation) + "\n" + worker.lastErrorString);
            return false;
        }
        
        logcat.debug("agent " + worker.agent.getName() + ": performed " + operationToString(operation) + " OK");
        return true;
    }
    
    /// <summary>
    /// Registers the operational state agents of the given MBean, if it is an
    /// OperationalStateParticipant.
    /// </summary>
    /// <param name="name"> - the name of the MBean owning the agents</param>
    public boolean addMBeanAgents(ObjectName name)
    {
    	// A name whose MBean is not an OperationalStateParticipant returns true, since there is
    	// nothing to add; an error from the isInstanceOf lookup returns false.
    	boolean scs = true;
    	
    	try
    	{
    		if(!server.isInstanceOf(name, OperationalStateParticipant.class.getName()))
    			return scs;    		
    	}
    	catch (InstanceNotFoundException e)
        {
            logcat.error(e, e);
            return false;            
        }
    	catch (Exception e)
        {
    		logcat.error(e, e);
            return false;            
        }
    	
    	try
        {
        	logcat.debug("Retrieving list from MBean '" + name + "'.");
        	// The agents are fetched by invoking getOperationalStateAgents with no arguments
        	// through the MBean server. A result that is not an OperationalStateAgent array throws
        	// ClassCastException, which is caught below and gives false; a null array adds nothing
        	// and returns true.
        	Object result = server.invoke(name, "getOperationalStateAgents", null, null);
        	OperationalStateAgent[] newAgents = (OperationalStateAgent[])result;
        	
        	if (newAgents != null)
        	{
        		for (int i=0; i<newAgents.length; i++)
        		{
        			scs |= addAgent(newAgents[i], name);
        		}
        	}
    		return scs;
        }
        catch (ReflectionException e)
        {
            logcat.error(e, e);
            return false;
        }
        catch (Exception e)
        {
            logcat.error(e, e);
        }
    	return false;
    }
    
    /// <summary>
    /// Registers a new agent to the SOM, replacing an agent with the same name,
    /// and brings it to the current state.
    /// </summary>
    /// <param name="agent">The agent to add</param>
    /// <param name="owner">The agent ownership to say which entity keeps this oeprational state agent.</param>
    public boolean addAgent(OperationalStateAgent agent, ObjectName owner)
    {
    	if (agent == null)
    		return false;
    	boolean ret = false;
    	logcat.debug("addAgent(): adding agent " + agent.getName() + " of " + owner.toString());
        
        String name = agent.getName();
        AgentOperationWorker worker = null;
        
    	synchronized(agents)
        {
    		int index = 0;
        	// A worker whose agent has the same name is removed; index advances only past entries
        	// that are kept, because a removal shifts later entries down.
        	for (int i = 0; i < agents.size(); i++)
        	{
        		worker = (AgentOperationWorker) agents.get(index);
                if (worker.agent.getName().equals(name))
                {
                	logcat.info("addAgent(): agent " + name + " already exists => replacing it");
                    agents.remove(worker);
                }
                else
                {
                    index++;
                }
        	}

            // Each add creates a fresh worker with lastState 0, so a replaced agent starts with no
            // recorded error.
            worker = new AgentOperationWorker(agent, owner);
            agents.add(worker);
        }
    		
        logcat.debug("addAgent(): setting the agent's state to " + currentState);
        // The new agent is brought to the manager's state outside the lock. In Active or Standby
        // the call waits up to the matching timeout and its result is returned; in init, failure
        // or fatal nothing runs and true is returned. A failure here is only logged and does not
        // change the manager state.
        if (currentState == STATE_ACTIVE)
        {
        	ret = performOperationOnWorker(worker, AgentOperationWorker.MAKE_ACTIVE, activeTimeout);
        }
        else if (currentState == STATE_STANDBY)
        {
        	ret = performOperationOnWorker(worker, AgentOperationWorker.MAKE_STANDBY, standbyTimeout);
        }
        else
        {
        	ret = true; 	
        }
    	return ret;
    }
    
    /// <summary>
    /// Unregisters the group of agents from the SOM, so that they are not monitored for their
    /// state.
    /// </summary>
    /// <param name="name">the name of the MBean owning the agents</param>
    public boolean removeMBeanAgents(ObjectName name)
    {
    	// A null name returns false; otherwise each worker whose owner equals name is removed.
    	if (name == null)
    		return false;
    	boolean scs = true;
    	
    	logcat.debug("Removing agents of MBean '" + name + "'.");
    	
    	synchronized(agents)
        {
			int index = 0;
			AgentOperationWorker worker;

			// index advances only when nothing is removed, so adjacent matches are caught: owners
			// [X, X, Y] with name X are removed at index 0 twice, then Y moves index to 1 and the
			// loop ends.
			while (index < agents.size())
        	{
        		worker = (AgentOperationWorker)agents.get(index);
                // ObjectName.equals returns false for null, so a worker with a null owner never
                // matches.
                if (name.equals(worker.owner))
                {
                	logcat.debug("removing agent " + worker.agent.getName());
                    scs |= agents.remove(worker);
                }
                else
                {
                    index++;
                }
        	}	
        }
    
    	return scs;
    }

    /// <summary>
    /// Unregisters an agent from the SOM, so that it is not monitored for its
    /// state.
    /// </summary>
    /// <param name="agent">The agent to remove.</param>
    public boolean removeAgent(OperationalStateAgent agent)
    {
    	if (agent == null)
    		return false;
        synchronized(agents)
        {
        	String agentName = agent.getName();
        	int index = 0;
        	AgentOperationWorker worker;
        	for (int i = 0; i < agents.size(); i++)
        	{
        		worker = (AgentOperationWorker)agents.get(index);
        		if (worker.agent.getName().equals(agentName))
                {
                	logcat.debug("removeAgent() removing agent " + worker.agent.getName());
                    // Only the first worker with the same name is removed and the result of remove
                    // is returned. When no worker matches, a warning is logged below and true is
                    // still returned.
                    return agents.remove(worker);
                }
                else
                {
                    index++;
                }
        	}
        }
        
        logcat.warn("removeAgent(): was not able to find agent " + agent.getName());
        return true; 	
    }

    /**
     * Non-static inner class: each start runs one operation on a new thread and leaves its outcome
     * in the public fields, which the manager reads once isWorking turns false.
     */
    protected class AgentOperationWorker 
    	implements Runnable
    {
        public OperationalStateAgent agent = null;
        /**
         * Holds the return value of the last agent call: 0 is treated as success and 1 as failure;
         * other values are stored unchanged.
         */
        public int  lastState = 0;
        /**
         * Overwritten only on failure, so after a successful operation it still holds the text of
         * an earlier error.
         */
        public String lastErrorString = "";
        /**
         * The ObjectName given to addAgent, which removeMBeanAgents matches to drop all workers of
         * one MBean.
         */
        public Object owner = null;
        private boolean isRunning = false;
 
        public static final int NO_OP = 0;
        public static final int MONITOR = 1;
        public static final int MAKE_ACTIVE = 2;
        public static final int MAKE_STANDBY = 3;
        
        private int operation = NO_OP;

        public AgentOperationWorker(OperationalStateAgent agent, Object owner)
        {
            this.agent = agent;
            this.owner = owner; 	
        }
        
        public boolean isWorking()
        {
        	return isRunning;
        }

        /**
         * Returns false while a thread is running, so an operation in progress cannot be switched.
         */
        public boolean setup(int operation)
        {
        	if (isWorking())
        		return false;
        	
        	this.operation = operation;
        	return true;
        }
        
        public void start()
        {
        	if (isRunning)
        		return;
        	
        	Thread thread = new Thread(this);
        	// isRunning is set before the thread starts, so a caller polling isWorking right after
        	// start sees the worker as busy and does not take a not-yet-scheduled thread for a
        	// finished one.
        	isRunning = true;
        	thread.start();
        }
  
        public void run()
        {
        	// Each branch stores the agent's return value and, on 1, fetches the agent's current
        	// error text; any Throwable becomes lastState 1 with a generic message naming the
        	// agent and the operation.
        	switch (operation)
        	{
        	case MONITOR:
        		try
	            {
	                lastState = agent.monitor();

	                if (lastState == 1)
	                {
	                    lastErrorString = agent.getCurrentError();
	                }
	            }
	            catch (Throwable e)
	            {
	                lastErrorString = "operational state agent: " + agent.getName() + " monitor failed";

	                logcat.error("agent " + agent.getName() + " monitor " + ": " + lastErrorString, e);

	                lastState = 1;
	            }
        		break;
        		
        	case MAKE_ACTIVE:
        		try
	            {
	                lastState = agent.makeActive();
	
	                if (lastState == 1)
	                {
	                    lastErrorString = agent.getCurrentError();
	                }
	            }
	            catch (Throwable e)
	            {
	                lastErrorString = "operational state agent: " + agent.getName() + " makeActive failed";
	
	                logcat.error("agent " + agent.getName() + " activate " + ": " + lastErrorString, e);
	
	                lastState = 1;
	            }
        		break;
                
        	case MAKE_STANDBY:
        		try
	            {
	                lastState = agent.makeStandby();
	
	                if (lastState == 1)
	                {
	                    lastErrorString = agent.getCurrentError();
	                }
	            }
	            catch (Throwable e)
	            {
	                lastErrorString = "operational state agent: " + agent.getName() + " makeStandby failed";
	
	                logcat.error("agent " + agent.getName() + " standby " + ": " + lastErrorString, e);
	
	                lastState = 1;
	            }
        		break;
                
        	default:
        		// For NO_OP or an unknown code nothing is called, and lastState and
        		// lastErrorString keep their earlier values.
        		logcat.debug("run() using invalid operation " + operation);
        		break;
        	
        	}
        	
        	operation = NO_OP;
        	// isRunning is cleared last, after the results are stored and operation is reset, so
        	// when pollers see the worker idle its results are already in place.
        	isRunning = false;
        }
    }
    
    /**
     * Maps worker operation codes to the names used in log and user log text; any other code gives
     * "invalid-operation".
     */
    public static String operationToString(int operation)
    {
    	switch (operation)
    	{
    	case AgentOperationWorker.NO_OP:
    		return "no-operation";
    	case AgentOperationWorker.MONITOR:
    		return "monitor";
    	case AgentOperationWorker.MAKE_ACTIVE:
    		return "make-active";
    	case AgentOperationWorker.MAKE_STANDBY:
    		return "make-standby";
    	}
    	return "invalid-operation";
    }
    
    /**
     * STATE_OTHER (4) has no case and maps to "Unknown", like any other value not listed.
     */
    public static String stateToString(int state)
    {
    	switch (state)
    	{
    	case STATE_INIT:
    		return "Initialization";
    	case STATE_ACTIVE:
    		return "Active";
    	case STATE_STANDBY:
    		return "Standby";
    	case STATE_FAILURE:
    		return "Failure";
    	case STATE_FATAL:
    		return "Fatal Error has occurred";
    	}
    	
    	return "Unknown";
    }
}
