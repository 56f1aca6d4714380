/*
 * Holds the target MBean name and an optional MessageFormat pattern for subclasses, and turns a
 * command result into output text. A subclass fetches a result in execute and passes it, with the
 * command tokens, to format before writing it.
 */
package com.lorsaza.management.se.cli;

import java.text.MessageFormat;

import javax.management.ObjectName;

/**
 * Base class for CLI commands that operate on an MBean and format
 * the result for output.
 */
public abstract class CliCommandImpl implements CliCommand {
    private ObjectName mbeanName;
    private String     formatter;
    
    public CliCommandImpl(ObjectName mbeanName, String formatter) {
        this.mbeanName = mbeanName;
        this.formatter = formatter;
    }
    
    public ObjectName getMbeanName() {
        return mbeanName;
    }
    
    public String getFormatter() {
        return formatter;
    }
    
    // formats with MessageFormat: {0} is the result, {1}.. are the command tokens
    public String format(Object result, String[] args) {
        // With no pattern, an array result becomes one element per line, each followed by the line
        // separator. Any other result becomes its toString, and a null result yields null.
        if (formatter == null) {
            if (result != null) {
                if (result instanceof Object[]) {
                    Object[] arr = (Object [])result;
                    String output = "";
                    for (int i=0; i<arr.length; i++) {
                        output += arr[i].toString() + LINE_SEPARATOR;
                    }
                    return output;
                } else {
                    return result.toString();
                }
            } else {
                return null;
            }
        } else {
            // Slot 0 holds the result and the tokens shift up by one. For tokens {"show","x"}, the
            // pattern "{1} {2}: {0}" with result 5 gives "show x: 5".
            Object[] arguments = new Object[1 + args.length];
            arguments[0]       = result;
            
            for (int index = 0; index < args.length; ++index) {
                arguments[index + 1] = args[index];
            }
            
            return MessageFormat.format(formatter, arguments);
        }
    }
    
    private static final String LINE_SEPARATOR = System.getProperty("line.separator");
}
