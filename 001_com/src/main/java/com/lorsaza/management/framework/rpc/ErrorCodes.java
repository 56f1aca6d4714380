package com.lorsaza.management.framework.rpc;

/**
 * Error codes sent with failures. Values must stay unique and fixed, because both sides of the
 * wire compare them.
 */
public interface ErrorCodes
{
    public static final long ERROR_CODE_UNKNOWN = 0;

	public static final long ERROR_CODE_OBJECT_NOT_FOUND = 1;

	public static final long ERROR_CODE_OPERATION_NOT_FOUND = 2;

	public static final long ERROR_CODE_ATTRIBUTE_NOT_FOUND = 3;

	public static final long ERROR_CODE_INVALID_ATTRIBUTE_VALUE = 4;

	public static final long ERROR_CODE_MALFORMED_OBJECT_NAME = 5;

	////////////////////////////////////////////////////////////////////////
	//
	//  CAN ONLY BE USED IN M-BEAN DEFINITIONS
	//  DO NOT ADD TO THIS LIST
	//
	////////////////////////////////////////////////////////////////////////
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
	 * These values have six digits, 330010 and up, and do not continue the 33000 series. Keep them
	 * as they are, since they are already in use.
	 */
	public static final long ERROR_CODE_OBJECT_INTROSPECTION = 330010;

	public static final long ERROR_CODE_OBJECT_REGISTRATION = 330011;

	public static final long ERROR_CODE_OBJECT_EXISTS = 330012;

	public static final long ERROR_CODE_OBJECT_NOT_COMPLIANT = 330013;
	public static final long ERROR_CODE_INTERRUPTED_EXCEPTION = 330014;
	//////////////////////////////////////////////////////////////////////////

	public static final long ERROR_CODE_DOMAIN_NOT_FOUND = 100000;

	/**
	 * Subscriber and domain errors take the 100000 range.
	 */
	public static final long ERROR_CODE_NOT_A_SUSBCRIBER_DOMAIN = 100001;

	public static final long ERROR_CODE_SE_ERROR = 100002;

	public static final long ERROR_CODE_SUSBSCRIBER_ALREADY_EXISTS = 100003;

	public static final long ERROR_CODE_SUBSCRIBER_DOES_NOT_EXIST = 100004;

	public static final long ERROR_CODE_SUBSCRIBER_DOMAIN_ASSOCIATION = 100005;
	
	public static final long ERROR_CODE_SUBSCRIBER_MAPPING_CONGESTION = 100006;

	public static final long ERROR_CODE_BAD_SUBSCRIBER_MAPPING = 100007;
	
	public static final long ERROR_CODE_ILLEGAL_SUBSCRIBER_NAME = 100008;
	
	public static final long ERROR_CODE_VALUE_DOES_NOT_MEET_CONSTRAINTS = 100009;

	/**
	 * Native method failures take the 200000 range.
	 */
	public static final long ERROR_CODE_NATIVE_METHOD_FAILED = 200000;

	public static final long ERROR_CODE_NATIVE_METHOD_ARG_ERROR = 200001;

	//Traffic class errors
	/**if there is not enough info to replenish the quota for a given subscriber*/
	public static final long ERROR_CODE_N0_QUOTA_INFO_FOR_SUBSCRIBER = 900000;
	/**if the subscriber is not assigned with a tc profile*/
	public static final long ERROR_CODE_SUBCRIBER_NOT_ASSIGNED_PROFILE = 900001;
	/**if the passed bucket id of subscriber is invalid*/
	public static final long ERROR_CODE_INVALID_BUCKETID = 900002;
	/**if the passed new bucket size for a subscriber/b-arg is < 0*/
	public static final long ERROR_CODE_INVALID_BUCKETSIZE = 900003;
	/**if the replenishing failed*/
	public static final long ERROR_CODE_REPLENISH_FAILED = 900004;
    /**if SYNC Api is not connected with the EMS*/
    public static final long ERROR_CODE_API_NOT_CONNECTED = 9000051;
	
    //resource errors
    public static final long ERROR_CODE_FATAL_EXCEPTION = 500000;
    /**
     * Resource and operation errors take the 500000 range.
     */
    public static final long ERROR_CODE_RESOURCE_SHORTAGE= 500001;
    public static final long ERROR_CODE_OPERATION_ABORTED =500002;
    //operation is aborted because an invalid parameter was passed as an operation ABORTed
    public static final long ERROR_CODE_INVALID_PARAMETER = 500003;
    
    public static final long ERROR_CODE_NO_APPLICATION_INSTALLED = 500004;
    
    public static final long ERROR_CODE_CASCADE_OPERATION_VIOLATION = 500005;
    
    /**
     * This value has seven digits and does not fall in any of the ranges above.
     */
    public static final long ERROR_CODE_DATABASE_EXCEPTION = 6000001;
    
    /**
     * The VPN codes are mixed: the first has six digits and the others seven.
     */
    public static final long ERROR_CODE_VPN_ALREADY_EXISTS = 700000;
    public static final long ERROR_CODE_VPN_DOES_NOT_EXIST = 7000002;
    public static final long ERROR_CODE_BAD_VPN_MAPPING = 7000003;
    
}
