/*
 * Declares setters through which a caller records a status, an error code with messages, and typed
 * output values each tagged with a parameterIdx_. Unsigned types use a wider Java type so their
 * full range fits: uint8 and uint16 travel as int, uint32 as long.
 */
package com.lorsaza.management.framework.functionality.jni;

public interface NativeMethodCallOutputParameters {
	
	void setStatus(boolean hasStatus_);
	void setErrorData(int errorCode_, String errorMsg_, String errorDebugInfo_);
	void setUint8OutputParameter(int uint8Value_, int parameterIdx_);
	void setInt8OutputParameter(int int8Value_, int parameterIdx_);
	void setUint16OutputParameter(int uint16Value_, int parameterIdx_);
	void setInt16OutputParameter(int int16Value_, int parameterIdx_);
	void setUint32OutputParameter(long uint32Value_, int parameterIdx_);
	void setInt32OutputParameter(int int32Value_, int parameterIdx_);
	/**
	 * uint64 arrives as a byte array, since its top values exceed long's signed range, just as a
	 * uint32 such as 4294967295 needs long.
	 */
	void setUInt64OutputParameter(byte[] uint64LoadValue_, int parameterIdx_);
	void setInt64OutputParameter(long int64Value_, int parameterIdx_);
	void setBooleanOutputParameter(boolean booleanValue_, int parameterIdx_);
	void setStringOutputParameter(String strValue_, int parameterIdx_);
	void setUint8ArrayOutputParameter(int[] uint8Array_, int parameterIdx_);
	void setInt8ArrayOutputParameter(int[] int8Array_, int parameterIdx_);
	void setUint16ArrayOutputParameter(int[] uint16Array_, int parameterIdx_);
	void setInt16ArrayOutputParameter(int[] int16Array_, int parameterIdx_);
	void setUint32ArrayOutputParameter(long[] uint32Array_, int parameterIdx_);
	void setInt32ArrayOutputParameter(int[] int32Array_, int parameterIdx_);
	/**
	 * Each uint64 entry is its own byte array.
	 */
	void setUInt64ArrayOutputParameter(byte[][] uint64Array_, int parameterIdx_);
	void setInt64ArrayOutputParameter(long[] int64Array_, int parameterIdx_);
	void setBooleanArrayOutputParameter(boolean[] booleanArray_, int parameterIdx_);
	void setStringArrayOutputParameter(String[] strArray_, int parameterIdx_);
	void setObjectOutputParameter(Object objectValue_, int parameterIdx_);
	
	
}
