package com.lorsaza.management.api.se;

import com.lorsaza.management.api.common.Api;
import com.lorsaza.management.api.common.BaseApi;
import com.lorsaza.management.common.WrapperException;
import com.lorsaza.management.framework.functionality.Arguments;

/**
 * The <code>TasksApi</code> class is the Api designated for manipulating 
 * the Applications. 
 * @see SEApi
 * @see Dispatcher
 * 
 */
public class TasksApi extends BaseApi {

    /**
     * Constructs the <code>TasksApi</code> object.
     * @param dispatcher the Dispatcher used by the Api.
     */
    public TasksApi(Api dispatcher) {
    	
    	// call super (construct the api)
    	super(dispatcher);
    }
    
	/**
	 * Invokes a method that swaps the application of the SE.
	 * @param applicationFilename the Path of the application file. 
	 * @param stopOnError whether to stop when an error occurs. 
	 */
	public Object swapApplication(String applicationFilename, boolean stopOnError) throws WrapperException {
				
		// The remote operation is named swapSLI; stopOnError is declared as a primitive boolean.
		return invoke(SEApiImpl.SE_ABSTRACTION_OBJECT_NAME, "swapSLI", new Object[] { applicationFilename, new Boolean(stopOnError) }, new String[] { "java.lang.String", "boolean" } );
	}

    /**
	 * Invokes a method that assigns an application to the SE.
	 * @param applicationFilename the Path of the application file. 
	 */

	public Object assignApplication(String applicationFilename) throws WrapperException {
		// prepare the arguments
		Arguments args = prepareArgumentsForAssignApplication( applicationFilename );
		
		// Goes through the functionality object, so with the auth dispatcher the call carries the
		// user's authorization data.
		return invoke(SEApiImpl.FUNCTIONALITY_OBJECT_NAME, "TASKS_assignCfg", new Object[] { args }, new String[] { "com.lorsaza.management.framework.functionality.Arguments" } );
	} // end assignApplication

    /**
	 * Invokes a method that assigns an application located in the applications directory to the SE.
	 * @param applicationFilename the name of the application file. 
	 */
	public Object assignApplicationFromApplicationsDir(String applicationFilename) throws WrapperException {
		
		// Only a file name is passed here; the directory is resolved on the remote side.
		return invoke(SEApiImpl.SE_ABSTRACTION_OBJECT_NAME, "assignApplicationFromApplicationsDir", new Object[] { applicationFilename }, new String[] { "java.lang.String" } );
	}

    /**
	 * Invokes a method that unassigns the application that currently resides in the SE.
	 */
	public Object unassignApplication() throws WrapperException {
		
		// prepare the arguments
		Arguments args = prepareArgumentsForSlotOperation( "slotNumber", false );
		
		// The slot is passed as an Integer under the name "slotNumber".
		return invoke(SEApiImpl.FUNCTIONALITY_OBJECT_NAME, "TASKS_unassignCfg", new Object[] { args }, new String[] { "com.lorsaza.management.framework.functionality.Arguments" } );
	} // end unassignApplication
    
    /**
	 * Invokes a method that gets the Name of the application that is assigned to the SE.
	 * 
	 * @return the result containing the application's name.
	 */
	public Object getAssignedApplication() throws WrapperException {
		
		// prepare the arguments
		Arguments args = prepareArgumentsForSlotOperation( "slotNumber", false );
		
		return invoke(SEApiImpl.FUNCTIONALITY_OBJECT_NAME, "TASKS_getSlotAppCfg", new Object[] { args }, new String[] { "com.lorsaza.management.framework.functionality.Arguments" } );
	} // end getAssignedApplication

	/**
	 * Invokes a method that gets the data of the application that is assigned to the SE.
	 */
	public Object getAssignedApplicationData() throws WrapperException {
		
		return invoke(SEApiImpl.SE_ABSTRACTION_OBJECT_NAME, "getAssignedApplicationData", new Object[] {  }, new String[] {  } );
	} // end getAssignedApplicationData


	///////////////////////////////////////////////////////////////////////////
	// extractMethods
	///////////////////////////////////////////////////////////////////////////
	
	/**
	* Extracts the Name of the application that is assigned to the SE, 
	* as received in the return value from: getAssignedApplication.
	* @param result the data object returned by getAssignedApplication.
	* @return the Name of the application that is assigned to the SE. 
	*/
	public String extractAssignedApplication(Object result) {
		Arguments args = (Arguments) result;
		// result must be the Arguments object itself, not the array returned by invoke.
		return args.getAsString("appName");
	} // end extractAssignedApplication
	
	///////////////////////////////////////////////////////////////////////////
	// prepareArgumentsForXXX methods
	///////////////////////////////////////////////////////////////////////////
	
	/**
	 * prepare the Arguments object with the parameters for assign application
	 */	
	private Arguments prepareArgumentsForAssignApplication(String applicationFilename) {
    	
		Arguments args = new Arguments();
		
		// the slotNumber is passed as an Integer rather than a Long
		args.putArgument("slotNumber", new Integer(0));
		args.putArgument("appName", applicationFilename);

		return args;
	} // end prepareArgumentsForAssignApplication

    /**
	 * prepare the Arguments object with the parameters for slot oriented functionality methods
	 */	
    private Arguments prepareArgumentsForSlotOperation(String slotName, boolean useLong) {
    	
		Arguments args = new Arguments();
		
		if (useLong) {
			args.putArgument(slotName, new Long(0L));
		} else {
			args.putArgument(slotName, new Integer(0));
		}
    	return args;
    } // end prepareArgumentsForSlotOperation


	// to run this test you must have an active communication channel.
	// the functionality of this test is to check that the assign/unassign application works fine.
	public void runTest() throws Exception {
		 
		System.out.println("*** assignApplication(APRICOT.SLI) ***");
		// Needs a live channel; this assigns and then unassigns an application on the SE.
		assignApplication("/tffs0/app//APRICOT.SLI");
		
		System.out.println("*** getAssignedApplication ***");
		Object o = getAssignedApplication();
		SEApiImpl.print(o);

		System.out.println("*** unassignApplication ***");
		unassignApplication();
		
		System.out.println("*** getAssignedApplication ***");
		o = getAssignedApplication();
		SEApiImpl.print(o);
	}

} // end class TasksApi
