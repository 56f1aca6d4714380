package com.lorsaza.management.clu.operation;

import com.lorsaza.management.framework.client.SessionObject;

import java.io.PrintStream;

/**
 * An <code>Operation</code> that prints a 
 * message to a <code>PrintStream</code>.
 */
public class PrintOperation extends Operation 
{
	private PrintStream out;
	private String text;
	
	/**
	 * Creates a new instance whose <code>run</code> method
	 * will print some text to a <code>PrintStream</code>.
	 * @param out the stream to print to
	 * @param text the text to print
	 */
	public PrintOperation(PrintStream out, String text)
	{
		this.out = out;
		this.text = text;
	}
	
	/* (non-Javadoc)
	 * @see com.lorsaza.management.clu.operation.Operation#run(com.lorsaza.management.framework.client.SessionObject)
	 */
	public void run(SessionObject se) 
    {
		// Always succeeds; the session argument is ignored.
		out.println(text);
		setResult(RESULT_SUCCESS);
	}
	
	/* (non-Javadoc)
	 * @see com.lorsaza.management.clu.operation.Operation#needsSessionToAgent()
	 */
	public boolean needsSessionToAgent() 
	{
		// Lets safeRun proceed with a null session.
		return false;
	}

}
