/*
 * Package-private class; toString defers to Object's and doNothing has an empty body.
 */
package com.lorsaza.management.framework.functionality.jni;

class JniPerformanceHelper {
	
	@Override
	public String toString() {
		return super.toString();
	}
	
	public static void doNothing() {	
	}
	
	
}
