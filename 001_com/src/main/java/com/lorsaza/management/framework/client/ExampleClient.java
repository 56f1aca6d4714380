/*
 * Walks through the client API in one main method. It logs in using the first command-line
 * argument, reads an attribute, lists files through a remote File, registers a notification
 * listener and calls download on a FileCopier. It then runs a three-command batch synchronously,
 * queues three delayed invocations and sends the same batch again asynchronously. The delayed
 * results arrive through InvocationListener and BatchInvocationListener, so the sleep before
 * logout gives them time to print.
 */
package com.lorsaza.management.framework.client;

import com.lorsaza.management.common.InvocationDescriptorImpl;
import com.lorsaza.management.common.MBeanNames;
import com.lorsaza.management.common.Services;
import com.lorsaza.management.framework.fsmanager.FileCopier;
import com.lorsaza.management.framework.functionality.Arguments;

import java.io.File;
import java.util.Enumeration;

import javax.management.ObjectName;

/**
 * An example client application.
 * It logs in, uses a FileManager service and registers
 * itself for notifications.
 */
public class ExampleClient {

    static public void main(String[] args) throws Exception {

        // args[0] is required; with no arguments this line throws ArrayIndexOutOfBoundsException
        // before any login is tried.
        echo("performing login ... "+args[0]);
        SessionObject sessionObject = Services.login(
            args[0],
            "administrator", 
            "PASSWORD_PLACEHOLDER"
            );

        echo("login successful.");

        echo("Free memory " + sessionObject.getAttribute(MBeanNames.AGENT_DELEGATE, "freeMemory"));

        echo("Starting to list files");
        
        File f = (File)sessionObject.invoke(MBeanNames.FILE_MANAGER,
                "newFile", 
                new Object[]{"."},
                new String[]{"java.lang.String"});
        
        // File.list returns null when the path is not a readable directory, so the loop relies on
        // "." resolving to one.
        String[] files = f.list();
        for(int i=0; i<files.length; i++) {
            echo(files[i]);
        }
        echo("finished listing files");

        echo("adding a JDMKL notification listener...");
        sessionObject.addNotificationListener(
                MBeanNames.FUNCTIONALITY, 
                new JdmkNotificationListener(), 
                null,
                "Example Client Notification test");

		echo ("Done.");

        echo ("Starting to copy file ...");
        FileCopier copier = Services.createFileCopier(
                sessionObject, "C:\\work", "loader");
        copier.download("b.txt", "a.jar", true);
        echo ("Done");

        echo ("Starting to execute batch ...");
        // Commands are kept in the order added, one attribute read and two invokes, and their
        // results come back in that same order.
        Batch batch = new Batch();
        batch.getAttribute(new ObjectName("JMImplementation:type=MBeanServerDelegate"), "SpecificationName");
        batch.invoke(MBeanNames.FUNCTIONALITY, "DUMMY_AddTwoInts", new Object[] {new Integer(4),new Integer(6)}, new String[]{"java.lang.Integer","java.lang.Integer"});
		
		final String[] signature = { "com.lorsaza.management.framework.functionality.Arguments" };
		// The multiply call takes both operands inside one Arguments object keyed by name, so its
		// signature names only the Arguments class.
		final Object[] args2 = { new Arguments() };
			((Arguments)args2[0]).putArgument("arg2",new Integer(6));
			((Arguments)args2[0]).putArgument("arg1",new Integer(4));
        batch.invoke(MBeanNames.FUNCTIONALITY, "DUMMY_MultiplyTwoInts", args2, signature);

		BatchExecutionResult res = sessionObject.invokeBatch(batch);

        for(Enumeration results=res.enumerate(); results.hasMoreElements();) {

			// A failed command's SingleResult holds the Throwable as its result, so errors print
			// here too instead of stopping the loop.
			Object o = ((SingleResult)results.nextElement()).getResult();
            
			echo(o.toString());
        	if(o instanceof Arguments) {
                    	demonstrateUseOfArgumentsClass((Arguments)o);
                }
        }
        echo ("Done executing batch");

        // invokeLater returns without waiting; the three identical requests report through
        // separate listeners with a null handback, so their outputs cannot be told apart.
        sessionObject.invokeLater(
                new com.lorsaza.management.common.InvocationDescriptorImpl(
                    MBeanNames.FUNCTIONALITY, 
                    "DUMMY_AddTwoInts", 
                    new Object[] {new Integer(4),new Integer(6)},
                    new String[]{"java.lang.Integer","java.lang.Integer"}), 
                     new InvocationListener(), null);
        sessionObject.invokeLater(
                new com.lorsaza.management.common.InvocationDescriptorImpl(
                    MBeanNames.FUNCTIONALITY, 
                    "DUMMY_AddTwoInts", 
                    new Object[] {new Integer(4),new Integer(6)},
                    new String[]{"java.lang.Integer","java.lang.Integer"}), 
                     new InvocationListener(), null);
        sessionObject.invokeLater(
            new com.lorsaza.management.common.InvocationDescriptorImpl(
                MBeanNames.FUNCTIONALITY, 
                "DUMMY_AddTwoInts", 
                new Object[] {new Integer(4),new Integer(6)},
                new String[]{"java.lang.Integer","java.lang.Integer"}), 
                 new InvocationListener(), null);

		sessionObject.invokeBatchLater(batch, new BatchInvocationListener(), null);

		// The sleep keeps the process alive for 30 seconds so delayed results can arrive before
		// logout; an interrupt just ends the wait early.
		try { Thread.currentThread().sleep(30000); 
		} catch(InterruptedException e) { }

        echo("Logging out");
        sessionObject.logout();
		// System.exit ends the JVM even if other non-daemon threads are still running.
		System.exit(0);
    }

    static void echo(String msg) {
        System.out.println(msg);
    }

	static void demonstrateUseOfArgumentsClass(Arguments args) {
	    echo("\t\tArgument Hash values:");
		String[] names = args.getArgumentNames();
		for (int i=0;i<names.length;i++) {
		    echo("\t\t\t"+names[i]+"="+args.get(names[i]));
		}
		echo("\t\tDone");
	}
}
