/*
 * Holds an operation name together with its arguments, which are kept in an Arguments object and
 * looked up by argument name.
 */
package com.lanravo.api.sce;

import com.lorsaza.management.framework.functionality.Arguments;

/**
 * The name of an operation together with its named arguments.
 */

public class OperationArguments {
    private String operation = null;
    private Arguments parameters;
    
    /**
     * The names and values go to Arguments exactly as given; Arguments decides how they are
     * paired.
     */
    public OperationArguments(String name, String[] names, Object[] values) {
        operation = name;
        parameters = new Arguments(names, values);
    }
    
    public OperationArguments(String name) {
        operation = name;
        // A name-only operation gets an empty argument set rather than null.
        parameters = new Arguments();
    }
   
    public String getOperationName() {
        return operation;
    }
    
    public Object getArgument(String name) {
        return parameters.get(name);
    }

    public String[] getArgumentNames() {
       return parameters.getArgumentNames();
    }
}
