/*
 * Holds the protocol, timeout and error-code constants of the API layer. The codes are grouped by
 * origin into numeric bands: general, Java, PRPC, JNI and server-side. OperationException takes
 * its code from the server-side band when it wraps a local exception of a known type. When no type
 * matches, it uses ERROR_CODE_UNKNOWN.
 */
package com.lanravo.api.sce.prpc;

/**
 *	This class contains all static constants used by API layer
 * 
 */
public class ApiConstants {

	/** Indicates protocol used for communication with SE */
	public static final int PROTOCOL_PRPC = 0;
	
	
	/** Number of seconds since the last operation after which automatic disconnect is initiated.
	 */
	public static final long DEFAULT_API_DISCONNECT_TIMEOUT_SEC = 300;

	//General errors
	public static final long ERROR_CODE_UNKNOWN = 0;
	/**
	 * General codes run from 0 to 5. ERROR_CODE_UNKNOWN is 0, the same value the no-argument
	 * OperationException constructor puts in its code field.
	 */
	public static final long ERROR_CODE_OBJECT_NOT_FOUND = 1;
	public static final long ERROR_CODE_OPERATION_NOT_FOUND = 2;
	public static final long ERROR_CODE_ATTRIBUTE_NOT_FOUND = 3;
	public static final long ERROR_CODE_INVALID_ATTRIBUTE_VALUE = 4;
	public static final long ERROR_CODE_MALFORMED_OBJECT_NAME = 5;
	
	//Java exceptions
	public static final long ERROR_CODE_NULL_POINTER = 33000;
	public static final long ERROR_CODE_CLASS_CAST = 33001;
	public static final long ERROR_CODE_RUNTIME = 33002;
	public static final long ERROR_CODE_OUT_OF_MEMORY = 33003;
	public static final long ERROR_CODE_CLASS_NOT_FOUND = 33004;
	public static final long ERROR_CODE_ILLEGAL_STATE = 33005;
	public static final long ERROR_CODE_ILLEGAL_ARGUMENT = 33006;
	public static final long ERROR_CODE_ARRAY_ACCESS = 33007;
	public static final long ERROR_CODE_NUMBER_FORMAT = 33008;
	public static final long ERROR_CODE_NO_SUCH_METHOD = 33009;
	/**
	 * These four have six digits, 330010 to 330013, so numerically they fall between the JNI and
	 * server-side codes, not after 33009. A range test over the 33000s would miss them.
	 */
	public static final long ERROR_CODE_OBJECT_INTROSPECTION = 330010;
	public static final long ERROR_CODE_OBJECT_REGISTRATION = 330011;
	public static final long ERROR_CODE_OBJECT_EXISTS = 330012;
	public static final long ERROR_CODE_OBJECT_NOT_COMPLIANT = 330013;
		
	//PRPC protocol errors
	public static final long ERROR_CODE_SE_ERROR = 100002;
	/**
	 * Both names hold 100003, so either one compares equal to the same code.
	 */
	public static final long ERROR_CODE_SUSBSCRIBER_ALREADY_EXISTS = 100003;
	public static final long ERROR_CODE_SUBSCRIBER_ALREADY_EXISTS = 100003;
	public static final long ERROR_CODE_SUBSCRIBER_DOES_NOT_EXIST = 100004;
	public static final long ERROR_CODE_SUBSCRIBER_MAPPING_CONGESTION = 100006;
	public static final long ERROR_CODE_BAD_SUBSCRIBER_MAPPING = 100007;
	public static final long ERROR_CODE_ILLEGAL_SUBSCRIBER_NAME = 100008;

	//JNI library exceptions
	public static final long ERROR_CODE_NATIVE_METHOD_FAILED = 200000;
	/**
	 * JNI codes are 200000 and 200001.
	 */
	public static final long ERROR_CODE_NATIVE_METHOD_ARG_ERROR = 200001;		
	
	//Server side exceptions
	public static final long ERROR_CODE_FATAL_EXCEPTION = 500000;
	/**
	 * OperationException maps FatalException, ResourceShortageException,
	 * OperationAbortedException, InvalidParameterException and NoApplicationException to 500000
	 * through 500004. 500005 has no mapping there.
	 */
	public static final long ERROR_CODE_RESOURCE_SHORTAGE = 500001;
	public static final long ERROR_CODE_OPERATION_ABORTED = 500002;
	public static final long ERROR_CODE_INVALID_PARAMETER = 500003;
	public static final long ERROR_CODE_NO_APPLICATION_INSTALLED = 500004;
	public static final long ERROR_CODE_CASCADE_OPERATION_VIOLATION = 500005;
	
}
