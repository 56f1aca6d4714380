/*
 * Reads one named attribute from the command's MBean and writes it as a line, formatted with the
 * command tokens. Any failure is reported through writeException with empty text.
 */
package com.lorsaza.management.se.cli;

import javax.management.MBeanServer;
import javax.management.ObjectName;

public class CliGetAttributeCommand extends CliCommandImpl {
    
    private String attributeName;
    
    public CliGetAttributeCommand(ObjectName mbeanName, String formatter, String attributeName) {
        super(mbeanName, formatter);
        this.attributeName = attributeName;
    }
    
    public void execute(MBeanServer mbeanServer, String[] tokens, CliSessionInfo sessionInfo, CliFeedbackWriter writer) {
        
        try {
            Object result = mbeanServer.getAttribute(getMbeanName(), attributeName);
            // With no pattern, a null attribute formats to null, which writeln skips, so nothing
            // is printed.
            writer.writeln(format(result, tokens));
        } catch (Exception e) {
            writer.writeException("", e);
        }
    }
}
