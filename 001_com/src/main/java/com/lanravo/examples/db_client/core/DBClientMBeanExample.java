/*
 * Exposes two management operations, adding a row by id and listing the table, and forwards both
 * to an ExampleDBObserver. The observer is created only in preRegister, so the operations work
 * only after the bean has been registered with an MBeanServer.
 */
package com.lanravo.examples.db_client.core;

import com.lorsaza.management.framework.jdmk.ExtendedMBean;

import javax.management.MBeanOperationInfo;
import javax.management.MBeanParameterInfo;
import javax.management.MBeanServer;
import javax.management.ObjectName;

public class DBClientMBeanExample extends ExtendedMBean {
	public String toString() {
		return super.toString();
	}

	// reference to observer class that register to the DB
	// and implements all the registration calls

	private ExampleDBObserver exampleDBObserver = null;
	private static final String MBEAN_NAME_STRING = "DBClientExampleMBean";

	public String getName() {
		return (MBEAN_NAME_STRING);
	}

	protected void buildDynamicMBeanInfo() {
		// The two entries mirror addElementToTable(int) returning void and showTable() returning a
		// String, defined below.
		mBeanOperations = new MBeanOperationInfo[]{
				new MBeanOperationInfo("addElementToTable",
						"addElementToTable",
						new MBeanParameterInfo[]{
								new MBeanParameterInfo("id", "int", "id")
						},
						"void",
						MBeanOperationInfo.ACTION),
				new MBeanOperationInfo("showTable",
						"showTable",
						new MBeanParameterInfo[]{
						},
						"java.lang.String",
						MBeanOperationInfo.ACTION)
		};


		super.buildDynamicMBeanInfo();
	}

	/**
	 * This method uses the observer to involve DB operations.
	 */
	public void addElementToTable(int id) {
		// The id is stored with the current wall-clock time in milliseconds, taken at the moment
		// of the call.
		exampleDBObserver.addElementToTable(id, System.currentTimeMillis());
	}

	public String showTable() {
		return exampleDBObserver.showTable();
	}

	public ObjectName preRegister(MBeanServer server, ObjectName name) throws Exception {
		// Until this runs the observer field is null, and either operation would throw a
		// NullPointerException.
		exampleDBObserver = new ExampleDBObserver();
		return super.preRegister(server, name);
	}

} /*DBClientMBeanExample*/
