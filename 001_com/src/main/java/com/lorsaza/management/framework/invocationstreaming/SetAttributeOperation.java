/*
 * Packages one MBean attribute write as a serializable streaming operation. execute applies the
 * stored attribute to the named MBean and always returns null, since setAttribute yields no value.
 */
package com.lorsaza.management.framework.invocationstreaming;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import javax.management.Attribute;
import javax.management.MBeanServer;
import javax.management.ObjectName;

public class SetAttributeOperation extends StreamingOperation {
	private ObjectName objectName;
	private Attribute attribute;

	public SetAttributeOperation(ObjectName objectName, Attribute attribute, ReplyHandler replyHandler, Object handback) {
		super(replyHandler, handback);
		this.objectName = objectName;
		this.attribute = attribute;
	}

	public ObjectName getObjectName() { return objectName; }
	public Attribute getAttribute() { return attribute; }

	/**
	 * Exceptions thrown by the server's setAttribute pass to the caller unchanged.
	 */
	public Object execute(MBeanServer mbeanServer) throws Exception {
		mbeanServer.setAttribute(objectName, attribute);
		return null;
	}

	/**
	 * Writes only the object name and the attribute, in the order that readObject reads them back.
	 */
	private void writeObject(ObjectOutputStream s) throws IOException {
		s.writeObject(objectName);
		s.writeObject(attribute);
	}

	private void readObject(ObjectInputStream s)
		throws IOException, ClassNotFoundException {
		objectName = (ObjectName) s.readObject();
		attribute = (Attribute) s.readObject();
	}

	public String toString() {
		return getClass().getName()+"[seqNum="+getSequenceNumber()+",ObjName="+objectName+",attr="+attribute+"]";
	}

	/**
	 * The copy refers to the same Attribute object, reply handler and handback rather than to
	 * copies of them.
	 */
	protected Object clone() {
		return new SetAttributeOperation(objectName, attribute, getReplyHandler(), getHandback());
	}

	private static final long serialVersionUID = 3620422746099635469L;
}
