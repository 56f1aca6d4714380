/*
 * Turns an exception raised during a VPN operation into a result on the linked VpnsOperation.
 * handle first lets the superclass process the throwable and then unwraps it to its root cause. It
 * picks a message by the root's type, always with result code 3001. An optional prefix set through
 * setPrefix is put on its own line before most of these messages.
 */
package com.lorsaza.management.clu.cmdl.p3vpn;

import com.lorsaza.management.clu.operation.OperationExceptionHandler;
import com.lorsaza.management.common.Exceptions;
import com.lorsaza.management.smm.DomainNotFoundException;
import com.lorsaza.management.smm.NotASubscriberDomainException;
import com.lorsaza.management.smm.SeException;
import com.lorsaza.management.smm.SubscriberAlreadyExistsException;
import com.lorsaza.management.smm.SubscriberDoesNotExistException;
import com.lorsaza.management.smm.SubscriberDomainException;
import com.lorsaza.management.smm.SubscriberDomainMappingException;
import com.lorsaza.management.umserver.networkmodel.NoSuchDomainException;

public class VpnsExceptionHandler extends OperationExceptionHandler
{

	public String toString()
	{
		return super.toString();
	}

	/**
	 * handle calls setResult on this field without a null check, so after the no-arg constructor,
	 * setOperation must run before handle.
	 */
	private VpnsOperation op = null;

	/**
	 * Empty by default, so messages carry no leading text until setPrefix is called.
	 */
	String prefix = "";

	public VpnsExceptionHandler(VpnsOperation operation)
	{
		op = operation;
	} public VpnsExceptionHandler()

	{
		this( (VpnsOperation) null);

	} public final void setOperation(VpnsOperation oper)
	{
		op = oper;
	} public void setPrefix(String msg)
	{
		// The separator puts the prefix on its own line: a prefix "Add failed" yields "Add
		// failed", a line break, then the root message.
		prefix = msg + LINE_SEPARATOR;
	}

	public void handle(Throwable t)
	{
		super.handle(t);

		// The branches test the root cause, not the outer wrapper, and run in order, so the first
		// matching type wins.
		Throwable root = Exceptions.getRoot(t);

		if (root instanceof NoSuchDomainException)
		{
			op
				.setResult(3001, prefix
					+ "there is no domain called '"
					+ ( (NoSuchDomainException) root).getDomainName() + '\'');
		}
		else if (root instanceof SubscriberAlreadyExistsException)
		{
			op.setResult(3001, prefix
				+ root.getMessage());
		}
		else if (root instanceof DomainNotFoundException)
		{
			op.setResult(3001, prefix
				+ "there is no domain called '"
				+ ( (DomainNotFoundException) root).getDomain() + '\'');
		}
		else if (root instanceof SeException)
		{
			op.setResult(3001, prefix
				+ root.getMessage());
		}
		else if (root instanceof NotASubscriberDomainException)
		{
			op
				.setResult(3001, prefix
					+ "domain '"
					+ ( (NotASubscriberDomainException) root).getDomain()
					+ "' is not a subscriber domain");
		}
		else if (root instanceof SubscriberDoesNotExistException)
		{
			op.setResult(3001, prefix
				+ ( (SubscriberDoesNotExistException) root).getMessage());
		}
		else if (root instanceof SubscriberDomainException)
		{
			op.setResult(3001, prefix
				+ root.getMessage());
		}
		else if (root instanceof SubscriberDomainMappingException)
		{
			op.setResult(3001, prefix
				+ root.getMessage());
		}
		else if (root instanceof NullPointerException)
		{
			// Only this branch ignores the prefix, and it sets a fixed text instead of the
			// exception's message.
			op
				.setResult(3001,
					"Internal Error - Please extract support file and send to Examplecorp's customer support");
		}
		else
		{
			op.setResult(3001, prefix
				+ root.getMessage());
		}
	}

	/**
	 * Read once when the class is initialised, before any instance can call setPrefix.
	 */
	private static final String LINE_SEPARATOR = System
		.getProperty("line.separator");
}
