/*
 * Packages one MBean operation call (target name, operation name, arguments and signature) as a
 * serializable streaming operation. execute passes the stored values straight to
 * MBeanServer.invoke and returns its result.
 */
package com.lorsaza.management.framework.invocationstreaming;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import javax.management.MBeanServer;
import javax.management.ObjectName;

public class InvokeOperation extends StreamingOperation {
	private ObjectName objectName;
	private String operation;
	private Object[] args;
	private String[] signature;

	public InvokeOperation(ObjectName objectName, String operation, Object[] args, String[] signature, ReplyHandler replyHandler, Object handback) {
		super(replyHandler, handback);
		this.objectName = objectName;
		this.operation = operation;
		this.args = args;
		this.signature = signature;
	}

	public ObjectName getObjectName() { return objectName; }
	public String getOperation() { return operation; }
	public Object[] getArguments() { return args; }
	public String[] getSignature() { return signature; }
	/**
	 * Any exception thrown by the server's invoke passes to the caller unchanged.
	 */
	public Object execute(MBeanServer mbeanServer) throws Exception {
		return mbeanServer.invoke(objectName, operation, args, signature);
	}

	/**
	 * Writes only the four fields of this class, in a fixed order that readObject must follow
	 * exactly.
	 */
	private void writeObject(ObjectOutputStream s) throws IOException {
		s.writeObject(objectName);
		s.writeObject(operation);
		s.writeObject(args);
		s.writeObject(signature);
	}

	private void readObject(ObjectInputStream s)
		throws IOException, ClassNotFoundException {
		objectName = (ObjectName) s.readObject();
		operation = (String) s.readObject();
		args = (Object[]) s.readObject();
		signature = (String[]) s.readObject();
	}

	public String toString() {
		return getClass().getName()+"[seqNum="+getSequenceNumber()+",ObjName="+objectName+",oper="+operation+"]";
	}

	/**
	 * The copy shares the same argument and signature arrays, reply handler and handback with this
	 * object, so nothing is copied deeply.
	 */
	protected Object clone() {
		return new InvokeOperation(objectName, operation, args, signature, getReplyHandler(), getHandback());
	}

	private static final long serialVersionUID = -8907002988767774377L;
}
