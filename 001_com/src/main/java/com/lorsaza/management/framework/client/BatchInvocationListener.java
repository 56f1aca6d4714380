/*
 * Prints the outcome of a batch that ran asynchronously: the event's result is cast to a
 * BatchExecutionResult and each SingleResult's value is echoed in order, between start and end
 * markers.
 */
package com.lorsaza.management.framework.client;

import java.util.Enumeration;

class BatchInvocationListener implements InvocationResultListener {
    public void invocationCompleted(InvocationResultEvent event) {
			ExampleClient.echo("BATCH DELAYED INVOCATION COMPLETED, starting dump");
			BatchExecutionResult res = (BatchExecutionResult)event.getResult();
			Enumeration results=res.enumerate();
		    while (results.hasMoreElements()) {
			ExampleClient.echo(String.valueOf(((SingleResult)results.nextElement())
							   .getResult()));
		    }
			ExampleClient.echo("Dump ended.");
    }
}
