/*
 * Declares three instance native methods with no Java bodies, each taking a guid; calling one with
 * no linked native implementation throws UnsatisfiedLinkError.
 */
package com.lorsaza.management.framework.functionality.jni;

public class BenchmarkNativeMethods {
	public BenchmarkNativeMethods() {
	}
	public native void setTuneableValuesCompressed(long guid, long numOfTuneables, long metaDataVersion, String[] names, long[] values);
	public native boolean getTuneableValuesCompressed(long guid, long numOfTuneables, long rmlDataIndex, long metaDataVersion, String[] names, long[] values);
	public native long getTuneableIndex(long guid, String name);
}
