/*
 * Exposes flow filter management on the SE as remote calls through the inherited invoke, aimed at
 * one of two SEApiImpl target names. Operations on the functionality target take a single
 * Arguments bundle of named values, while those on the abstraction target take plain typed
 * parameters with a matching signature array. A caller first makes a get or set call and then
 * passes the returned Object to an extract method, which casts it and reads one named field; the
 * tests take element 0 of an Object[] result before extracting. Every slot value sent is 0, and
 * runTest drives the default-mode test and then the lines test.
 */
package com.lorsaza.management.api.se;

import com.lorsaza.management.api.common.Api;
import com.lorsaza.management.api.common.BaseApi;
import com.lorsaza.management.common.WrapperException;
import com.lorsaza.management.framework.flowfilter.FlowFilterLine;
import com.lorsaza.management.framework.flowfilter.Protocol;
import com.lorsaza.management.framework.functionality.Arguments;
import com.lorsaza.management.se.seutilities.FlowFilterPartitionManager;

import java.util.Vector;

public class FlowFilterApi extends BaseApi {
    public FlowFilterApi(Api apiDispatcher) {
        super(apiDispatcher);
    }

    public Object resetFlowFilter() throws WrapperException {
        // The one-argument helper passes asLong=true, so the slot travels as a Long 0 rather than
        // an Integer.
        Arguments args = prepareArgumentsForSlotOperation("slot");
        return invoke(SEApiImpl.FUNCTIONALITY_OBJECT_NAME, "FF_reset", new Object[]{args}, new String[]{Arguments.class.getName()});
    }

    public Object getFlowFilterDefaultMode() throws WrapperException {
        Arguments args = prepareArgumentsForSlotOperation("slot");
        return invoke(SEApiImpl.FUNCTIONALITY_OBJECT_NAME, "FF_getDefaultModeCfg", new Object[]{args}, new String[]{Arguments.class.getName()});
    }

    /**
     * The bounds are boxed as Integer but declared as int in the signature; the test below reads
     * five lines back after asking for (0, 4).
     */
    public Object getFlowFilterLines(int minLine, int maxLine) throws WrapperException {
        return invoke(SEApiImpl.SE_ABSTRACTION_OBJECT_NAME, "getFlowFilterLines",
                new Object[]{new Integer(minLine), new Integer(maxLine)}, new String[]{int.class.getName(), int.class.getName()});
    }

    public Object getMaxNumberOfFlowFilterRules() throws WrapperException {
        Arguments args = prepareArgumentsForSlotOperation("slot");
        return invoke(SEApiImpl.FUNCTIONALITY_OBJECT_NAME, "FF_getMaxRules", new Object[]{args}, new String[]{Arguments.class.getName()});
    }

    /**
     * The helper packs slot Long 0 together with the two flags, so both modes are always sent in
     * one call and neither can be changed alone.
     */
    public Object setFlowFilterDefaultMode(boolean drop, boolean bypass) throws WrapperException {
        Arguments args = prepareArgumentsForSetFlowFilterDefaultMode(drop, bypass);
        return invoke(SEApiImpl.FUNCTIONALITY_OBJECT_NAME ,"FF_setDefaultModeCfg", new Object[]{args}, new String[]{Arguments.class.getName()});
    }

    /**
     * The whole Vector is sent as one parameter whose declared type is java.util.Vector.
     */
    public Object setFlowFilterLines(Vector lines) throws WrapperException {
        return invoke(SEApiImpl.SE_ABSTRACTION_OBJECT_NAME, "setFlowFilterLines", new Object[]{lines}, new String[]{Vector.class.getName()});
    }

    public Object getAllNonDefaultFlowFilterLines() throws WrapperException {
        return invoke(SEApiImpl.SE_ABSTRACTION_OBJECT_NAME,"getAllNonDefaultFlowFilterLines", new Object[]{}, new String[]{});
    }
    
    public Object setFlowFilterRulesPartyPartitionSize(int numberOfRules) throws WrapperException 
    {
        // Unlike the slot helper, this call boxes the slot as Integer 0, next to the requested
        // rule count under "numPartyRules".
        Arguments args = new Arguments(new String[] { "slot", "numPartyRules" }, new Object[] { new Integer(0), new Integer(numberOfRules) });
        return invokeFunctionality("FF_setFFRulesPartitionCfg", args);
    }
    
    public Object getFlowFilterRulesPartyPartitionInformation() throws WrapperException 
    {
        // No slot argument is sent here, only an empty Arguments bundle.
        return invokeFunctionality("PRT_getFFRulesInfo", new Arguments());
    }

    public Object canSetFlowFilterRulesPartyPartitionSize() 
    {
        return null;
    }
    
    public int extractFlowFilterRulesPartyPartitionAvailableRules(Arguments arguments) 
    {
        // Expects an Arguments object already taken out of the call result, and reads the
        // "availableRules" entry as an int.
        return arguments.getAsInteger("availableRules");
    }
    
    public int extractFlowFilterRulesPartyPartitionUsedRules(Arguments arguments) 
    {
        return arguments.getAsInteger("usedRules");
    }
    
    
    // Applicative flow filter partitions, handled on the SE box

	public Object getFlowFilterApplicativePartitionInfo(String[] appIDs) throws WrapperException {
	    // The signature entry is the literal text "java.lang.String[]" rather than a name taken
	    // from a Class object, and every applicative partition call below uses that same literal.
	    return invoke(SEApiImpl.SE_ABSTRACTION_OBJECT_NAME, 
				   "getFlowFilterPartitionInfo", 
				   new Object[]{appIDs}, 
				   new String[]{"java.lang.String[]"});
	}
	public Object getOccupiedRulesOfFlowFilterPartitions(String[] partitionNames) throws WrapperException{
	    return invoke(SEApiImpl.SE_ABSTRACTION_OBJECT_NAME, 
	    		   "getOccupiedRulesOfFlowFilterPartitions", 
				   new Object[]{partitionNames}, 
				   new String[]{"java.lang.String[]"});	   
    }
	public Object setToDefaultFlowFilterPartitions() throws WrapperException {
	    return invoke(SEApiImpl.SE_ABSTRACTION_OBJECT_NAME, 
				   "setToDefaultFlowFilterPartitions", 
				   new Object[]{},
				   new String[]{});
	}
	
	/**
	 * Both overloads call the same remote operation name; this one sends one size per application
	 * ID, and the two overloads differ only in the length and types of their signatures.
	 */
	public Object addFlowFilterApplicativePartitions(String[] appIDs, int[] sizes) throws WrapperException {
	    return invoke(SEApiImpl.SE_ABSTRACTION_OBJECT_NAME, 
				   "addFlowFilterPartitions", 
				   new Object[]{appIDs, sizes},
				   new String[]{"java.lang.String[]", "int[]"});
	}
	
	/**
	 * Here each partition is given as a start and an end value instead of a size, with the three
	 * arrays matched by position.
	 */
	public Object addFlowFilterApplicativePartitions(String[] appIDs, int[] startVals,int[] endVals) throws WrapperException {
	    return invoke(SEApiImpl.SE_ABSTRACTION_OBJECT_NAME, 
				   "addFlowFilterPartitions", 
				   new Object[]{appIDs, startVals, endVals},
				   new String[]{"java.lang.String[]", "int[]", "int[]"});
	} 
	
	public Object clearFlowFilterApplicativePartitions() throws WrapperException{
		// Uses the shorter form of invoke that takes only the target and the operation name.
		return invoke(SEApiImpl.SE_ABSTRACTION_OBJECT_NAME, 
   				   "clearFlowFilterPartitions");
	}
	
	
	public Object clearRulesOfFlowFilterApplicativePartitions(String[] appIDs) throws WrapperException {
	    return invoke(SEApiImpl.SE_ABSTRACTION_OBJECT_NAME, 
				   "clearRulesOfFlowFilterPartitions", 
				   new Object[]{appIDs},
				   new String[]{"java.lang.String[]"});
	}   

	public int extractFlowFilterApplicativePartitionMinRule(Object partitionInfo) {
		// Decoding a partition result is left to the static helpers of FlowFilterPartitionManager,
		// so this class makes no assumption about how partitionInfo is laid out.
		return FlowFilterPartitionManager.getPartitionMinVal(partitionInfo);
	}
	
	public int extractFlowFilterApplicativePartitionMaxRule(Object partitionInfo) {
		return FlowFilterPartitionManager.getPartitionMaxVal(partitionInfo);		
	}
	
	public String extractFlowFilterApplicativePartitionName(Object partitionInfo){
		return FlowFilterPartitionManager.getPartitionName(partitionInfo);
	}
	
	public int extractFlowFilterApplicativePartitionAvailableRules(Object partitionInfo) {
		return FlowFilterPartitionManager.getPartitionAvailableLines(partitionInfo);		
	}

    /**
     * Built once and shared by every invokeFunctionality call, since all functionality operations
     * take exactly one Arguments parameter.
     */
    private static final String[] FUNCTIONALITY_ARGS_SIGNATURE = { Arguments.class.getName() };

    protected Object invokeFunctionality(String operName, Arguments args) throws WrapperException {
        return invoke(SEApiImpl.FUNCTIONALITY_OBJECT_NAME, operName, new Object[] { args }, FUNCTIONALITY_ARGS_SIGNATURE);
    }    
    
    public Vector extractAllNonDefaultFlowFilterLines(Object outPut) {
    	// A plain cast, so a result of any other type throws ClassCastException here.
    	return (Vector)outPut;
    }    
 
    public Vector extractFlowFilterLines(Object outPut) {
        return (Vector)outPut;        
    }

	public boolean extractFlowFilterDefaultModeDrop(Object outPut) {
		// The result must be an Arguments object; the drop flag is read from the "drop" key, the
		// one set by setFlowFilterDefaultMode.
		Arguments arguments = (Arguments) outPut;
		return arguments.getAsBoolean("drop");
	}
	
	public boolean extractFlowFilterDefaultModeBypass(Object outPut) {
        Arguments arguments = (Arguments)outPut;
        return arguments.getAsBoolean("bypass");
	}    

	public boolean extractFlowFilterIsVlan(Object outPut) {
	    Arguments arguments = (Arguments)outPut;
	    // Reads the "vlanOrTos" key from the same kind of Arguments result.
	    return arguments.getAsBoolean("vlanOrTos");
	}
	
	public int extractMaxNumberOfFlowFilterRules(Object outPut) {
	    Arguments arguments = (Arguments)outPut;
	    return arguments.getAsInteger("max");
	}
	
    /**
     * The slot value is always 0; only its boxed type changes, Long when asLong is true and
     * Integer otherwise.
     */
    private Arguments prepareArgumentsForSlotOperation(String argName, boolean asLong) {
        Arguments args = new Arguments();
        if (asLong) {
            args.putArgument(argName, new Long(0L));
        }
        else {
            args.putArgument(argName, new Integer(0));
        }
        return args;
    }

    private Arguments prepareArgumentsForSlotOperation(String argName) {
        return prepareArgumentsForSlotOperation(argName, true);
    }
    
    private Arguments prepareArgumentsForSetFlowFilterDefaultMode(boolean drop, boolean bypass) {
        Arguments args = new Arguments();
        args.putArgument("slot", new Long(0L));
        args.putArgument("drop", new Boolean(drop));
        args.putArgument("bypass", new Boolean(bypass));
        return args;
    }
    
    /**
     * Runs the default-mode test first and the lines test second.
     */
    public void runTest() throws Exception {
        testFlowFilterDefaultMode();
        testFlowFilterLines();
    }


    public void testFlowFilterDefaultMode() throws Exception {
        System.out.println("*** getFlowFilterDefaultMode ***");
        Object outPut = getFlowFilterDefaultMode();
        // The initial drop and bypass values are captured before any set, so the later call can
        // restore them; moving these reads after the set would restore true, true instead.
        boolean drop = extractFlowFilterDefaultModeDrop(((Object[])outPut)[0]);
        boolean bypass = extractFlowFilterDefaultModeBypass(((Object[])outPut)[0]);
        SEApiImpl.print(outPut);

        System.out.println("*** setFlowFilterDefaultMode(true, true) ***");
        setFlowFilterDefaultMode(true, true);

        System.out.println("*** getFlowFilterDefaultMode ***");
        outPut = getFlowFilterDefaultMode();
        SEApiImpl.print(outPut);

        System.out.println("*** setFlowFilterDefaultMode to initial state ***");
        setFlowFilterDefaultMode(drop, bypass);

        System.out.println("*** getFlowFilterDefaultMode ***");
        outPut = getFlowFilterDefaultMode();
        SEApiImpl.print(outPut);
    }    
    
    public void testFlowFilterLines() throws Exception {
        System.out.println("*** getMaxNumberOfFlowFilterRules ***");
        Object outPut = getMaxNumberOfFlowFilterRules();
        SEApiImpl.print(outPut);

        System.out.println("*** set FlowFilter Lines 0-4 with default line ***");
        Vector lines = new Vector();
        outPut = getMaxNumberOfFlowFilterRules();
        // The extracted maximum is not kept; the loop below writes a fixed five lines whatever it
        // returns.
        extractMaxNumberOfFlowFilterRules(((Object[])outPut)[0]);
        
        // Creates five default lines numbered 0 through 4, all sent in one set call.
        for (int i=0; i<=4; i++) {
            FlowFilterLine line = FlowFilterLine.createDefaultLine();
            line.setNumber(i);
            lines.addElement(line);
        }
        setFlowFilterLines(lines);

        System.out.println("*** getFlowFilterLines(0, 4) ***");
        outPut = getFlowFilterLines(0, 4);
        lines = extractFlowFilterLines(((Object[])outPut)[0]);
        
        // Assumes the returned Vector holds at least five elements; elementAt throws
        // ArrayIndexOutOfBoundsException on a shorter one.
        for (int i=0; i<=4; i++) {
            FlowFilterLine line = (FlowFilterLine)lines.elementAt(i);
            Protocol activeProtocol = line.getProtocol();
            System.out.println(i + ". " + activeProtocol.getProtocolString());
        }
                
        System.out.println("*** getAllNonDefaultFlowFilterLines ***");
        outPut = getAllNonDefaultFlowFilterLines();
        lines = extractAllNonDefaultFlowFilterLines(((Object[])outPut)[0]);
        System.out.println(lines.size());

        // Counts the non-default lines before and after the reset so the two printed sizes can be
        // compared.
        System.out.println("*** resetFlowFilter ***");
        outPut = resetFlowFilter();

        System.out.println("*** getAllNonDefaultFlowFilterLines ***");
        outPut = getAllNonDefaultFlowFilterLines();
        lines = extractAllNonDefaultFlowFilterLines(((Object[])outPut)[0]);
        System.out.println(lines.size());

    }

}
