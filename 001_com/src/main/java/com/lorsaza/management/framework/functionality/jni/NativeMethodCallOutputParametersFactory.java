/*
 * create returns a new NativeMethodCallOutputParametersImpl on every call; sleep pauses for whole
 * seconds.
 */
package com.lorsaza.management.framework.functionality.jni;

import java.io.Serializable;

public class NativeMethodCallOutputParametersFactory implements Serializable {
	
	private static final long serialVersionUID = 7253274306834696564L;
	
	public static NativeMethodCallOutputParameters create() {
		return new NativeMethodCallOutputParametersImpl();
	}

	public static void sleep(int seconds_){
		try {
			// The int product wraps: 2147484 seconds turns negative, and that exception or an
			// interruption is caught so sleep returns early.
			Thread.sleep(seconds_*1000);
		} catch (Exception e) {}
	}

}
