/*
 * Carries out one of four p3cluster actions on the system's operational state through an
 * OperationalStateManagementApi built from the session: switch to active, switch to standby, show
 * the topology and states, or monitor against a target state. run reads the verbose flag and the
 * --state value from the parser that created it, attaches itself to its P3ClusterExceptionHandler
 * and dispatches on the operation type. Each action sets a failure prefix on the handler before
 * calling the API, so a thrown exception is reported with a message naming that action. Output
 * goes through println and printInNewLine, and the outcome through setResult.
 */
package com.lorsaza.management.clu.cmdl.p3cluster;

import com.lorsaza.management.api.OperationalStateManagementApi;
import com.lorsaza.management.api.OperationalStateManagementApiFactory;
import com.lorsaza.management.clu.operation.Operation;
import com.lorsaza.management.framework.agent.OperationalStateManager;
import com.lorsaza.management.framework.client.SessionObject;

import org.apache.log4j.Logger;

/**
 * Concrete implementation of <tt>Operation</tt> class for running P3Cluster command specific operations.
 * 
 * The OPERATION_* constants in <tt>P3ClusterOperation</tt> class
 * define the four types of this class.
 * When successfully done it sets a success result,
 * otherwise a failure result.
 * 
 * Users will not instantiate <tt>P3ClusterOperation</tt> directly,
 * but will use <tt>P3ClusterParser.getOperation()</tt> to obtain the
 * <tt>P3ClusterOperation</tt> object based on the options entered by the user.
 * 
 * @see com.lorsaza.management.clu.operation.Operation
 * @see com.lorsaza.management.clu.cmdl.p3cluster.P3ClusterParser#getOperation()
 */
public class P3ClusterOperation extends Operation {
	private static Logger logcat = Logger.getLogger(P3ClusterOperation.class);
	
	/**
	 * Monitor the system operational state
	 */
	public static final int OPERATION_MONITOR =		0;
	/**
	 * These values are chosen by P3ClusterParser.getOperation according to which mutually
	 * exclusive flag was given, and run switches on them.
	 */
	public static final int OPERATION_ACTIVE =		1;
    public static final int OPERATION_STANDBY =		2;
    public static final int OPERATION_SHOW =		3;
	
    
	// type of operation and reference to parser
	private int myOperationType = -1;
	/**
	 * The parser that built this operation; run reads the verbose flag and OPTION_STATE from it.
	 */
	private P3ClusterParser myParser = null;
	
	
	/**
	 * Constructor
	 * 
	 * @param argOperationType type of operation to run
	 * @param argParser Reference to the parser.
	 *
	 * @see #P3ClusterOperation(int, P3ClusterParser, P3ClusterExceptionHandler)
	 */    
    public P3ClusterOperation(int argOperationType, P3ClusterParser argParser) {
        // The fresh handler has no operation attached yet; run attaches this operation before any
        // action can throw.
        this (argOperationType, argParser, new P3ClusterExceptionHandler());
    }
    
	/**
	 * Constructor
	 * 
	 * @param argOperationType type of operation to run
	 * @param argParser Reference to the parser.
	 * @param argExceptionHandler Handler of exceptions thrown by this operation
	 */
	public P3ClusterOperation(int argOperationType, P3ClusterParser argParser, P3ClusterExceptionHandler argExceptionHandler) {
		// The handler is later fetched with getExceptionHandler and cast to
		// P3ClusterExceptionHandler, so it must be of that type.
		super(argExceptionHandler);
		myOperationType = argOperationType;
		myParser = argParser;
	}
    
    
	
	/*
     * (non-Javadoc)
     * @see com.lorsaza.management.clu.operation.Operation#run(com.lorsaza.management.framework.client.SessionObject)
     */
    public void run(SessionObject argSession) throws Exception {
        // propagate the operation object to the exception handler
        ((P3ClusterExceptionHandler) getExceptionHandler()).setOperation(this);
        boolean verbose = myParser.getVerbose();
        // OPTION_STATE only accepts active, standby or other, and the parser requires it whenever
        // --monitor is given; only the monitor branch uses it.
        String state = (String) myParser.getOptionValue(P3ClusterParser.OPTION_STATE);
        String result = null;
        
        logcat.debug("run() called: type=" + myOperationType + " ver=" + verbose);
        
        // A type outside the four constants matches no case, so run returns without setting a
        // result.
        switch (myOperationType) {
        
            case OPERATION_MONITOR:
                monitor(argSession, state, verbose);
                break;
            
            case OPERATION_ACTIVE:
                makeActive(argSession, verbose);
                break;
            
            case OPERATION_STANDBY:
                makeStandby(argSession, verbose);
                break;
                
            case OPERATION_SHOW:
                show(argSession, verbose);
                return;
        }
    }
    


    
    /**
     * Element 0 of the returned array is printed as the system state and every later element as an
     * agent state, each on its own tab-indented line.
     */
    private void show(SessionObject argSession, boolean argVerbose) throws Exception {
        if (argVerbose) {
            printInNewLine("Getting operational state info ... ");
        }
        
        ((P3ClusterExceptionHandler) getExceptionHandler()).setPrefix("Failed to retreive the operational state ");
        
        OperationalStateManagementApi api = OperationalStateManagementApiFactory.createOperationalStateManagementApi(argSession);
        String topology = api.getToplogy();
        String[] state = api.getOperationalStateAsStrings(true);
        
        if (argVerbose) {
            println("done");
        }
        // A null or empty array gives result 3001 with the p3cluster.invalidState message, and
        // none of the state listing is printed.
        if ((state == null) || (state.length < 1)) {
            setResult(3001,
                    msgFormat.get("p3cluster.invalidState", null));
            return;
        }
        println("system states:");
        println("==============");
        println("\ttopology : " + topology);
        println("\tstate    : " + state[0]);
        println("\nagent's states: ");
        println("=================");
        // A one-element array holds only the system state, so "there are no agents" is printed
        // instead.
        if (state.length > 1) {
            for (int i = 1; i < state.length; i++) {
                println ("\t" + state[i]);
            }
        } else {
            println ("there are no agents");            
        }
        // Result 3000 is set only once the full listing has been printed.
        setResult(3000);
    }
    
    
	/**
	 * The API returns a number of seconds, which is printed as the time within which the switch
	 * will take effect; the method does not wait for it.
	 */
	private void makeActive(SessionObject argSession, boolean argVerbose) throws Exception {
        if (argVerbose) {
            printInNewLine("Changing operational state to 'active' ... ");
        }
        ((P3ClusterExceptionHandler) getExceptionHandler()).setPrefix("Failed to switch to 'active' mode ");
        
        OperationalStateManagementApi api = OperationalStateManagementApiFactory.createOperationalStateManagementApi(argSession);
        int timeout = api.makeActive();  
        if (argVerbose) {
            println("done");
        }
        println("the SM will become active within " + timeout + " seconds");
        setResult(3000);
	}
    
	/**
	 * Same steps as makeActive, but it calls makeStandby on the API and uses standby wording in
	 * the prefix and the output.
	 */
	private void makeStandby(SessionObject argSession, boolean argVerbose) throws Exception {
        if (argVerbose) {
            printInNewLine("Changing operational state to 'standby' ... ");
        }
        ((P3ClusterExceptionHandler) getExceptionHandler()).setPrefix("Failed to switch to 'standby' mode ");
        
        OperationalStateManagementApi api = OperationalStateManagementApiFactory.createOperationalStateManagementApi(argSession);
        int timeout = api.makeStandby();  
        if (argVerbose) {
            println("done");
        }
        println("the SM will become standby within " + timeout + " seconds");
        setResult(3000);
	}
    
	/**
	 * Maps the state text to the integer that api.monitor takes: active gives 1, standby gives 2,
	 * and other or any other text gives 4; for example, --state standby calls api.monitor(2).
	 */
	private void monitor(SessionObject argSession, String state, boolean argVerbose) throws Exception {
        if (argVerbose) {
            printInNewLine("Cheching the system operational state ... ");
        }
        ((P3ClusterExceptionHandler) getExceptionHandler()).setPrefix("Failed to monitor the system operational state (" + state + ") ");
        
        OperationalStateManagementApi api = OperationalStateManagementApiFactory.createOperationalStateManagementApi(argSession);
        int toBeState;
        // state must not be null here, since equals is called on it directly; the parser's
        // needingOption rule for --monitor supplies it.
        if (state.equals("active")) {
            toBeState = 1;
        } else if (state.equals("standby")) {
            toBeState = 2;
        } else if (state.equals("other")) {
            toBeState = 4;
        } else {
            toBeState = 4;
        }
        // The value returned by api.monitor is printed through
        // OperationalStateManager.stateToString, whatever state it names, and result 3000 follows.
        int currentState = api.monitor(toBeState);  
        if (argVerbose) {
            println("done");
        }
        println("the SM is in " + OperationalStateManager.stateToString(currentState) + " state");
        setResult(3000);
	}
	
}
