/*
 * Logger that prints each message to standard output, prefixed by its entity in square brackets.
 */
package com.lorsaza.management.tools.nas.simulator;

public class ConsoleLogger extends Logger
{

    public ConsoleLogger()
    {
        super();
    }

    public void log(String logEntity, String message)
    {
        System.out.println("[" + logEntity + "] " + message);
    }
}
