/*
 * Echoes a finished delayed invocation by unwrapping the event's SingleResult and printing its
 * inner result.
 */
package com.lorsaza.management.framework.client;

class InvocationListener implements InvocationResultListener {
    public void invocationCompleted(InvocationResultEvent event) {
        ExampleClient.echo("DELAYED INVOCATION COMPLETED " +
                ((SingleResult)event.getResult()).getResult());
    }
 }
