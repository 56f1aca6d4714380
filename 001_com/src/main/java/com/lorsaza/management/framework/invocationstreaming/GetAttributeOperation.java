package com.lorsaza.management.framework.invocationstreaming;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import javax.management.MBeanServer;
import javax.management.ObjectName;

/**
 * client side streaming operation to get attribute
 */
public class GetAttributeOperation extends StreamingOperation {

	private static final long serialVersionUID = -3671169670142681787L;
	private ObjectName objectName;
	private String attributeName;

	/**
	 * Construct a GetAttributeOperation
	 * 
	 * @param objectName
	 * @param attributeName
	 * @param handler
	 *            asynchronous reply handler
	 * @param handback
	 *            context object relevant to application
	 */
	public GetAttributeOperation(ObjectName objectName, String attributeName,
			ReplyHandler handler, Object handback) {
		super(handler, handback);
		this.objectName = objectName;
		this.attributeName = attributeName;
	}

	/**
	 * server side method to perform operation
	 * 
	 * @param mbeanServer
	 * @return operation reply, which is the result of the attribute
	 * @throws Exception
	 */
	public Object execute(MBeanServer mbeanServer) throws Exception {
		return mbeanServer.getAttribute(objectName, attributeName);
	}

	/**
	 * @return the MBean's object name
	 */
	public ObjectName getObjectName() {
		return objectName;
	}

	/**
	 * @return the attribute name
	 */
	public String getAttributeName() {
		return attributeName;
	}

	/**
	 * Custom serialized form holds only the object name and the attribute name, in this order, and
	 * readObject must read them back in the same order. The reply handler and handback are not
	 * written by this method.
	 */
	private void writeObject(ObjectOutputStream s) throws IOException {
		s.writeObject(objectName);
		s.writeObject(attributeName);
	}

	private void readObject(ObjectInputStream s) throws IOException,
			ClassNotFoundException {
		objectName = (ObjectName) s.readObject();
		attributeName = (String) s.readObject();
	}

	/**
	 * 
	 * @return operation description
	 */
	@Override
	public String toString() {
		return getClass().getName() + "[seqNum=" + getSequenceNumber()
				+ ",ObjName=" + objectName + ",attr=" + attributeName + "]";
	}

	/**
	 * @return cloned object
	 */
	@Override
	protected Object clone() {
		// Builds a fresh operation from the same target, handler and handback, so the copy starts
		// without the original's sequence number; the invoker relies on this to renumber an
		// operation it could not number.
		return new GetAttributeOperation(objectName, attributeName,
				getReplyHandler(), getHandback());
	}
}
