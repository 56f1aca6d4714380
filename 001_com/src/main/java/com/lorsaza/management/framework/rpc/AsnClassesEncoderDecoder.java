/*
 * Translates between Java values and the ASN.1 message types of a management RPC protocol, in both
 * directions. The encode methods wrap outgoing calls into client messages. Their arguments pass
 * through convertObjectsAndSignatureToParameters and then through one per-type converter, picked
 * by a byte-sum code of the value's class name. Replies and notifications come back through
 * decodeResult and createNotification, which map protocol choice IDs back to Java values and
 * signatures. On the replying side, createSuccessMessage and convertThrowableToError build the
 * answer; they fall back to Java serialization when a result cannot be expressed as parameters,
 * and map exceptions to numeric codes through a static class-to-code table.
 */
package com.lorsaza.management.framework.rpc;

import com.objsys.asn1j.runtime.Asn1Boolean;
import com.objsys.asn1j.runtime.Asn1Integer;
import com.objsys.asn1j.runtime.Asn1OctetString;
import com.objsys.asn1j.runtime.Asn1Real;
import com.objsys.asn1j.runtime.Asn1Type;
import com.objsys.asn1j.runtime.Asn1TypeIF;
import com.objsys.asn1j.runtime.Asn1UTF8String;
import com.lorsaza.management.api.common.BaseApi;
import com.lorsaza.management.common.Exceptions;
import com.lorsaza.management.common.InvocationHelper;
import com.lorsaza.management.framework.agent.StatsVar;
import com.lorsaza.management.framework.appconf.ValueDoesNotMeetConstraintsException;
import com.lorsaza.management.framework.functionality.Arguments;
import com.lorsaza.management.framework.functionality.FunctionArgumentException;
import com.lorsaza.management.framework.functionality.NativeMethodStatusFailException;
import com.lorsaza.management.framework.rpc.protocol.ClientMessage;
import com.lorsaza.management.framework.rpc.protocol.DontGetNotifications;
import com.lorsaza.management.framework.rpc.protocol.DontGetNotifications_target;
import com.lorsaza.management.framework.rpc.protocol.GetAttribute;
import com.lorsaza.management.framework.rpc.protocol.GetNotifications;
import com.lorsaza.management.framework.rpc.protocol.GetNotifications_typeFilter;
import com.lorsaza.management.framework.rpc.protocol.Invoke;
import com.lorsaza.management.framework.rpc.protocol.Operation;
import com.lorsaza.management.framework.rpc.protocol.OperationResult;
import com.lorsaza.management.framework.rpc.protocol.OperationResult_operationResult;
import com.lorsaza.management.framework.rpc.protocol.Operation_operation;
import com.lorsaza.management.framework.rpc.protocol.Parameter;
import com.lorsaza.management.framework.rpc.protocol.Parameter_booleanArray;
import com.lorsaza.management.framework.rpc.protocol.Parameter_intArray;
import com.lorsaza.management.framework.rpc.protocol.Parameter_longArray;
import com.lorsaza.management.framework.rpc.protocol.Parameter_realArray;
import com.lorsaza.management.framework.rpc.protocol.Parameter_shortArray;
import com.lorsaza.management.framework.rpc.protocol.Parameter_stringArray;
import com.lorsaza.management.framework.rpc.protocol.Parameters;
import com.lorsaza.management.framework.rpc.protocol.ServerMessage;
import com.lorsaza.management.framework.rpc.protocol.SetAttribute;
import com.lorsaza.management.framework.rpc.protocol.Success;
import com.lorsaza.management.smm.DomainNotFoundException;
import com.lorsaza.management.smm.NotASubscriberDomainException;
import com.lorsaza.management.smm.SeException;
import com.lorsaza.management.smm.SubscriberAlreadyExistsException;
import com.lorsaza.management.smm.SubscriberDoesNotExistException;
import com.lorsaza.management.smm.SubscriberDomainMappingException;
import com.lorsaza.management.smm.SubscriberIllegalName;
import com.lorsaza.management.smm.SubscriberIpCongestionException;
import com.lorsaza.management.smm.SubscriberMappingException;
import com.lorsaza.management.smm.VpnAlreadyExistsException;
import com.lorsaza.management.smm.VpnDoesNotExistException;
import com.lorsaza.management.smm.VpnMappingException;
import com.lorsaza.management.smm.database.DBSqlException;
import com.lanravo.sce.exceptions.FatalException;
import com.lanravo.sce.exceptions.InvalidParameterException;
import com.lanravo.sce.exceptions.NoApplicationException;
import com.lanravo.sce.exceptions.OperationAbortedException;
import com.lanravo.sce.exceptions.ResourceShortageException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.PrintStream;
import java.io.Serializable;
import java.util.HashMap;

import javax.management.AttributeNotFoundException;
import javax.management.InstanceAlreadyExistsException;
import javax.management.InstanceNotFoundException;
import javax.management.IntrospectionException;
import javax.management.InvalidAttributeValueException;
import javax.management.MBeanRegistrationException;
import javax.management.MalformedObjectNameException;
import javax.management.NotCompliantMBeanException;
import javax.management.Notification;
import javax.management.ReflectionException;

import org.apache.log4j.Logger;

/**
 * this class provides static methods for encoding and decoding java objects
 * to/from ASN.1 types.
 */
final class AsnClassesEncoderDecoder implements ErrorCodes
{
    /**
     * Shared class logger; conversion failures are logged at error level, and the verbose dump of
     * a failed success message is built only when debug is enabled.
     */
    private static Logger logcat = Logger.getLogger(AsnClassesEncoderDecoder.class);

    /**
     * Compared with == rather than instanceof, so only a result whose runtime class is exactly
     * Object[] takes the array path in createSuccessMessage; a String[] result, for example, is
     * handled as a single value.
     */
    private static Class OBJECT_ARRAY_CLASS = Object[].class;
    /**
     * Recognizes the signature half of an (arguments, signature) pair inside a two-element result
     * array.
     */
    private static Class STRING_ARRAY_CLASS = String[].class;
    private static Class ARGUMENTS_CLASS = Arguments.class;

    /**
     * the classes a proprietary operation or result may hold: the JDK's and this program's
     */
    private static final ObjectInputFilter PROPRIETARY_CLASSES_FILTER = ObjectInputFilter.Config.createFilter("java.**;javax.**;com.lorsaza.**;com.cisco.**;com.lanravo.**;!*");

    /**
     * convert a java object (which can be null) into a success message
     * @param result - the object which is result from the function
     * @return ResultStruct - which holds the OperationResult_operationResult as well as a flag
     * indicating if the result is scalar or not
     * @throws IOException
     * @throws ClassNotFoundException
     */
    public static final ResultStruct createSuccessMessage(Object result) throws IOException, ClassNotFoundException
    {
        // retval is shared with the returned struct, so whichever branch fills it (success or
        // proprietary) is what the caller gets; isScalar starts false and is raised only for a
        // non-array result that encoded without error.
        OperationResult_operationResult retval = new OperationResult_operationResult();
        ResultStruct struct = new ResultStruct(retval, false);
        Success success = new Success();
        try
        {
            // A result that supplies its own values and signature is encoded from those, and the
            // scalar flag stays false so the decoder returns the whole array.
            if (result instanceof ConvertsToParameters)
            {
                Object[] parameters = ((ConvertsToParameters) result).getParameters();
                String[] signature = ((ConvertsToParameters) result).getSignature();

                success.set_result(convertObjectsAndSignatureToParameters(parameters, signature));
            }
            else
            {
                // A null result and an empty Object[] both become the void choice, which
                // decodeResult turns back into null.
                if (result == null)
                    success.set_void_();
                else
                {
                    if (result.getClass() == OBJECT_ARRAY_CLASS)
                    {
                        Object[] array = (Object[]) result;
                        switch (array.length)
                        {
                        case 0 :
                            success.set_void_();
                            break;
                        // A two-element Object[] whose first element is an Object[] and whose
                        // second is a String[] is read as an (arguments, signature) pair, not as
                        // two values; e.g. {new Object[]{7}, new String[]{"int"}} encodes one int
                        // parameter. Any other two-element array falls through to a generated
                        // signature.
                        case 2 :
                            if (array[0] != null && array[0].getClass() == OBJECT_ARRAY_CLASS && array[1] != null && array[1].getClass() == STRING_ARRAY_CLASS)
                            {
                                success.set_result(convertObjectsAndSignatureToParameters((Object[]) array[0], (String[]) array[1]));
                            }
                            else
                            {
                                success.set_result(convertObjectsAndSignatureToParameters(array, InvocationHelper.createSignature(array)));
                            }
                            break;
                        // Arrays of other lengths get a signature generated from their elements;
                        // an element whose class matches no converter raises EncodingException,
                        // which sends the whole result to the serialized fallback below.
                        default :
                            success.set_result(convertObjectsAndSignatureToParameters(array, InvocationHelper.createSignature(array)));
                            break;
                        }
                    }
                    else
                    {
                        // Any other object is sent as a one-element list whose signature is its
                        // class name; e.g. a String[] result has class String[], matches
                        // CODE_STRING_ARRAY and is encoded as a string array, and isScalar tells
                        // the decoder to take it back out of the list.
                        success.set_result(convertObjectsAndSignatureToParameters(new Object[] {result}, new String[] {result.getClass().getName()}));
                        struct.isScalar = true;
                    }
                }
            }
            retval.set_success(success);
        }
        catch (EncodingException ee)
        {
            if (logcat.isDebugEnabled())
                logcat.debug("failed encoding success message for " + result, ee);

            // Fallback for results the typed encoding rejected: the result is Java-serialized into
            // the proprietary octet string. If it is not serializable, the IOException propagates
            // to the caller instead of producing a message.
            Asn1OctetString proprietary = new Asn1OctetString(serializeObject(result));
            // Counts each fallback so getSerializedResultCounter can report how often results left
            // the typed encoding.
            serializedResultCounter.increaseCount();
            retval.set_proprietary(proprietary);
        }

        // Only EncodingException is caught above, so an IllegalStateException from a length
        // mismatch escapes this method.
        return struct;
    }

    /**
     * convert java exception to Error object
     * @param t
     * @return OperationResult_operationResult
     */
    public static final OperationResult_operationResult convertThrowableToError(Throwable t)
    {
        // Walks to the root cause first, so the code, message and trace describe the innermost
        // exception rather than a wrapper; a null root keeps the original throwable.
        OperationResult_operationResult retval = new OperationResult_operationResult();
        Throwable temp = Exceptions.getRoot(t);
        if (temp != null)
            t = temp;

        long code = getErrorCode(t);
        // The trace is sent as text; decodeResult passes it into the RpcErrorException it rebuilds
        // on the other side.
        String trace = Exceptions.getExceptionDumpString(t, false);

        String message = t.getMessage();
        // An exception without a message is sent with an empty string, so the client always
        // receives a string.
        if (message == null)
            message = "";

        // Starts as an empty list, so the Error carries zero parameters unless the exception
        // supplies its own; decodeResult later turns these into the RpcErrorException's extra
        // arguments.
        Parameters parameters = new Parameters(0); 

        //-----------------------------------------
        // add support for additional data to be
        // transfered with the exception
        if (t instanceof ConvertsToParameters)
        {
            try
            {
                ConvertsToParameters nwp = (ConvertsToParameters)t;
                parameters = convertObjectsAndSignatureToParameters(nwp.getParameters(), nwp.getSignature());
            }
            catch (Throwable err)
            {
                // A failure to convert the extra data is only logged; the error still goes out
                // with the empty list, so the original exception is still reported.
                logcat.error("could not convert to parameters ", err);
            }
        }

        retval.set_error(new com.lorsaza.management.framework.rpc.protocol.Error(code, message, parameters, trace));
        return retval;
    }

    private static final long getErrorCode(Throwable t)
    {
        // The lookup is by exact runtime class, so a subclass of a mapped exception gets no code
        // unless it is registered itself. An RpcErrorException carries its own code, and anything
        // else maps to 0; e.g. a subclass of IllegalStateException yields 0.
        Long code = (Long) exceptionConversionMap.get(t.getClass());
        if (code == null)
        {
            if (t instanceof RpcErrorException)
                return ((RpcErrorException)t).getCode();
            
            return 0;
        }

        return code.longValue();
    }

    /**
     * Builds an outgoing notification message. A notification that describes its own parameters is
     * encoded from them; any other JMX notification, which is serializable as an EventObject, is
     * serialized and sent as one byte[] parameter. If neither branch applies, parameters stays
     * null and no additional data is carried.
     */
    public static final ServerMessage createServerMessage(String objectName, Notification rawNotification) throws EncodingException
    {
        Parameters parameters = null;
        if (rawNotification instanceof ConvertsToParameters)
        {
            ConvertsToParameters nwp = (ConvertsToParameters) rawNotification;
            parameters = convertObjectsAndSignatureToParameters(nwp.getParameters(), nwp.getSignature());
        }
        else
        {
            if (rawNotification instanceof Serializable)
            {
                try
                {
                    logcat.debug("createServerMessage: going to serialize notification");
                    // the serialized notification is sent as a single byte array parameter
                    parameters = new Parameters(1);
                    // The non-null byte[] value selects convertByteArrayToParameter through its
                    // class code; an IOException from serialization is rewrapped, so callers
                    // handle a single EncodingException type.
                    parameters.elements[0] = convertJavaObjectToParameter(serializeObjectForServerMsg(rawNotification), "byte[]");
                }
                catch (IOException ioe)
                {
                    logcat.warn(ioe, ioe);
                    throw new EncodingException(ioe.getMessage());
                }
            }
        }

        // The JMX source object is not carried; only the object name string is sent, and
        // createNotification uses it as the rebuilt notification's source.
        com.lorsaza.management.framework.rpc.protocol.Notification notification = new com.lorsaza.management.framework.rpc.protocol.Notification(objectName,
            rawNotification.getType(), rawNotification.getMessage(), rawNotification.getSequenceNumber(), rawNotification.getTimeStamp(), parameters);

        ServerMessage serverMessage = new ServerMessage();
        serverMessage.set_notification(notification);
        return serverMessage;
    }

    public static final Notification createNotification(ServerMessage serverMessage)
    {
        // Assumes the server message holds the notification choice; any other choice fails this
        // cast with ClassCastException.
        com.lorsaza.management.framework.rpc.protocol.Notification notification = (com.lorsaza.management.framework.rpc.protocol.Notification) serverMessage.getElement();
        Notification jmxNotification = new Notification(notification.type.value, notification.objectName.value,
            notification.sequenceNumber.value, notification.timeStamp.value, notification.message.value);

        if (notification.additionalData != null)
        {
            // User data becomes the decoded Object[] of argument values, not a single object; a
            // notification that was sent serialized arrives as a one-element array holding its
            // byte[].
            jmxNotification.setUserData(convertParametersToJavaObjects(notification.additionalData).args);
        }

        return jmxNotification;
    }

    /**
     * in this method the object array and the string array signature are converted
     * to Parameters object.  if the objects array has one element and this element
     * is a ConvertsToParameters than we call the getParameters and the getSignature
     * and use the result from them.
     * @param args
     * @param signature
     * @return Parameters
     * @throws EncodingException
     */
    public static final Parameters convertObjectsAndSignatureToParameters(Object[] args, String[] signature) throws EncodingException
    {
        // Goes through my_assert, so a length mismatch throws IllegalStateException rather than
        // EncodingException and is not caught by createSuccessMessage's fallback.
        my_assert(args.length == signature.length, "args length and signature length don't match");

        // A single self-describing argument is expanded one level into its own values and
        // signature, so wrapping an argument list in such an object sends the inner list rather
        // than one parameter.
        if (args.length == 1 && args[0] != null && args[0] instanceof ConvertsToParameters)
        {
            ConvertsToParameters ctp = (ConvertsToParameters) (args[0]);
            args = ctp.getParameters();
            signature = ctp.getSignature();
        }

        // Elements are converted independently and in order; the first one that cannot be
        // converted aborts the whole list with EncodingException.
        Parameters parameters = new Parameters(args.length);
        for (int i = 0; i < args.length; i++)
        {
            parameters.elements[i] = convertJavaObjectToParameter(args[i], signature[i]);
    	}

        return parameters;
    }

    /**
     * Inverse of convertObjectsAndSignatureToParameters: returns values and signature names side
     * by side, index for index; an empty list yields two empty arrays.
     */
    public static final ParametersStruct convertParametersToJavaObjects(Parameters parameters)
    {
        Object[] args = new Object[parameters.elements.length];
        String[] signature = new String[parameters.elements.length];
        for (int i = 0; i < args.length; i++)
        {
            // Each element is decoded on its own, so a null-array choice at one position gives
            // null there without affecting the others.
            ParameterStruct tmpParam = convertParameterToJavaObject(parameters.elements[i]);
            args[i] = tmpParam.value;
            signature[i] = tmpParam.signature;
        }

        return new ParametersStruct(args, signature);
    }

    /**
     * The runtime class of a non-null value wins and the signature is ignored. Only for null does
     * the signature matter, first through the array-name table and then through Class.forName; a
     * null with a primitive signature such as "int" is not found by Class.forName and ends in
     * EncodingException.
     */
    private static final Class findClassFotObjectAndSignature(Object obj, String signature) throws EncodingException
    {
        Class c = null;
        try
        {
            if (obj != null)
            {
                c = obj.getClass();
            }
            else
            {
                Class tmp = (Class) signatureConversionMap.get(signature);
                if (tmp == null)
                    c = Class.forName(signature);
                else
                    return tmp;
            }
        }
        catch (ClassNotFoundException cnf)
        {
            logcat.error("convertJavaObjectToParameter could not find " + signature, cnf);
            throw new EncodingException("convertJavaObjectToParameter could not find " + signature);
        }

        return c;
    }

    public static final Parameter convertJavaObjectToParameter(Object obj, String signature) throws EncodingException
    {
        // Dispatch uses the summed-byte code of the class name, not the class object. The scalar
        // converters need a non-null boxed value, while the String and array converters also
        // accept null and emit the matching null choice.
        Class c = findClassFotObjectAndSignature(obj, signature);

        int code = calcClassCode(c);
        switch (code)
        {
        case CODE_SHORT :
            return convertShortToParameter(obj);
        case CODE_INTEGER :
            return convertIntegerToParameter(obj);
        case CODE_LONG :
            return convertLongToParameter(obj);
        case CODE_BOOLEAN :
            return convertBooleanToParameter(obj);
        case CODE_BYTE_ARRAY :
            return convertByteArrayToParameter(obj);
        case CODE_STRING :
            return convertStringToParameter(obj);
        case CODE_STRING_ARRAY :
            return convertStringArrayToParameter(obj);
        case CODE_DOUBLE :
            return convertDoubleToParameter(obj);
        case CODE_DOUBLE_ARRAY :
            return convertDoubleArrayToParameter(obj);
        case CODE_INT_ARRAY :
            return convertIntegerArrayToParameter(obj);
        case CODE_LONG_ARRAY :
            return convertLongArrayToParameter(obj);
        case CODE_SHORT_ARRAY :
            return convertShortArrayToParameter(obj);
        case CODE_BOOLEAN_ARRAY :
            return convertBooleanArrayToParameter(obj);
        default :
    		// A class whose code matches none of the cases raises EncodingException; in
    		// createSuccessMessage this triggers the serialized fallback.
    		String tmp = (obj != null) ? obj.getClass().getName() : "null";
            throw new EncodingException("could not convert " + tmp);
        }
    }

    /**
     * Sums the signed bytes of the class name in the platform charset; e.g. byte[] has the name
     * "[B", and 91 + 66 = 157 equals CODE_BYTE_ARRAY. The result picks a converter only through
     * the CODE_ constants, so those constants must equal the sums of the names they stand for.
     */
    public static int calcClassCode(Class c)
    {
        byte[] bytes = c.getName().getBytes();
        int sum = 0;
        for (int i = 0; i < bytes.length; i++)
        {
            sum += bytes[i];
        }
        return sum;
    }

    public static final ParameterStruct convertParameterToJavaObject(Parameter parameter)
    {
        Object value;

        // Maps each protocol choice ID back to a Java value plus a signature. Scalars come back
        // boxed but with primitive type names such as "int", and the null choices give null
        // together with the type name of what was sent.
        switch (parameter.getChoiceID())
        {
        case 1 : // string
            return new ParameterStruct(((Asn1UTF8String) parameter.getElement()).value, BaseApi.STRING_CLASS_NAME);
        case 2 : // real
            value  = new Double(((Asn1Real) parameter.getElement()).value);
            return new ParameterStruct(value, Double.TYPE.getName());
        // The ASN.1 integer holds a long, so narrowing to short or int keeps only the low bits;
        // e.g. 70000 received as a short becomes 70000 - 65536 = 4464.
        case 3 : // short
            value  = new Short((short) ((Asn1Integer) parameter.getElement()).value);
            return new ParameterStruct(value, Short.TYPE.getName());
        case 4 : // int
            value = new Integer((int) ((Asn1Integer) parameter.getElement()).value);
            return new ParameterStruct(value, Integer.TYPE.getName());
        case 5 : // long
            return new ParameterStruct(new Long(((Asn1Integer) parameter.getElement()).value), Long.TYPE.getName());
        case 6 : // boolean
            Asn1Boolean asn1Boolean = (Asn1Boolean) parameter.getElement();
            // Returns the shared Boolean constants instead of allocating a new Boolean for each
            // value.
            value = (!asn1Boolean.value) ? Boolean.FALSE : Boolean.TRUE;
            return new ParameterStruct(value, Boolean.TYPE.getName());
        case 7 : // byte array
            return new ParameterStruct(((Asn1OctetString) parameter.getElement()).value, BaseApi.BYTE_ARRAY_CLASS_NAME);
        case 8 : // string array
            // The array length is taken from the received sequence, so an empty sequence decodes
            // to an empty String[], not to null.
            Asn1UTF8String[] asnstrarr = ((Parameter_stringArray) parameter.getElement()).elements;
            String[] stringarr = new String[asnstrarr.length];
            for (int i = 0; i < asnstrarr.length; i++)
            {
                stringarr[i] = asnstrarr[i].value;
            }
            return new ParameterStruct(stringarr, BaseApi.STRING_ARRAY_CLASS_NAME);
        case 9 : // real array
            Asn1Real[] asra = ((Parameter_realArray) parameter.getElement()).elements;
            double[] doublearr = new double[asra.length];
            for (int i = 0; i < asra.length; i++)
            {
                doublearr[i] = asra[i].value;
            }
            return new ParameterStruct(doublearr, BaseApi.DOUBLE_ARRAY_CLASS_NAME);
        case 10 : // int array
            Asn1Integer[] asia = ((Parameter_intArray) parameter.getElement()).elements;
            int[] intarr = new int[asia.length];
            for (int i = 0; i < asia.length; i++)
            {
                intarr[i] = (int) asia[i].value;
            }
            return new ParameterStruct(intarr, BaseApi.INT_ARRAY_CLASS_NAME);
        case 11 : // long array
            Asn1Integer[] asla = ((Parameter_longArray) parameter.getElement()).elements;
            long[] longarr = new long[asla.length];
            for (int i = 0; i < asla.length; i++)
            {
                longarr[i] = asla[i].value;
            }
            return new ParameterStruct(longarr, BaseApi.LONG_ARRAY_CLASS_NAME);
        case 12 : // short array
            Asn1Integer[] assa = ((Parameter_shortArray) parameter.getElement()).elements;
            short[] shortarr = new short[assa.length];
            for (int i = 0; i < assa.length; i++)
            {
                shortarr[i] = (short) assa[i].value;
            }
            return new ParameterStruct(shortarr, BaseApi.SHORT_ARRAY_CLASS_NAME);
        case 13 : // boolean array
            Parameter_booleanArray pba = (Parameter_booleanArray) parameter.getElement();
            boolean[] boolArray = new boolean[pba.elements.length];

            for (int i = 0; i < boolArray.length; i++)
            {
                boolArray[i] = pba.elements[i].value;
            }
            return new ParameterStruct(boolArray, BaseApi.BOOLEAN_ARRAY_CLASS_NAME);
        case 14 : // null string
            return new ParameterStruct(null, BaseApi.STRING_CLASS_NAME);
        case 15 : // null string array
            return new ParameterStruct(null, BaseApi.STRING_ARRAY_CLASS_NAME);
        case 16 : // null real array
            return new ParameterStruct(null, BaseApi.DOUBLE_ARRAY_CLASS_NAME);
        case 17 : // null short array
            return new ParameterStruct(null, BaseApi.SHORT_ARRAY_CLASS_NAME);
        case 18 : // null int array
            return new ParameterStruct(null, BaseApi.INT_ARRAY_CLASS_NAME);
        case 19 : // null long array
            return new ParameterStruct(null, BaseApi.LONG_ARRAY_CLASS_NAME);
        case 20 : // null boolean array
            return new ParameterStruct(null, BaseApi.BOOLEAN_ARRAY_CLASS_NAME);
        case 21 : // null byte array
            return new ParameterStruct(null, BaseApi.BYTE_ARRAY_CLASS_NAME);
        default :
            // An unknown choice ID throws IllegalStateException here; the null return after it is
            // never reached, because my_assert(false, ...) always throws.
            my_assert(false, "unknown parameter choice ID-" + parameter.getChoiceID());
            return null;
        }
    }

    /**
     * An always-on check, independent of the JVM's -ea flag: a false condition throws
     * IllegalStateException with the message prefixed by "assertion failed: ".
     */
    private static final void my_assert(boolean b, String message)
    {
        if (!b)
            throw new IllegalStateException("assertion failed: " + message);
    }

    /**
     * Each code is the calcClassCode sum of a class name. The array codes are small because array
     * names are short descriptors, e.g. "[I" gives 91 + 73 = 164 = CODE_INT_ARRAY and "[Z" gives
     * 91 + 90 = 181 = CODE_BOOLEAN_ARRAY. The scalar codes match wrapper and String names, because
     * a non-null value's class is its wrapper.
     */
    static final int CODE_STRING = 1559;
    static final int CODE_DOUBLE = 1531;
    static final int CODE_SHORT = 1456;
    static final int CODE_INTEGER = 1646;
    static final int CODE_LONG = 1328;
    static final int CODE_BOOLEAN = 1632;
    static final int CODE_BYTE_ARRAY = 157;
    static final int CODE_STRING_ARRAY = 1785;
    static final int CODE_DOUBLE_ARRAY = 159;
    static final int CODE_INT_ARRAY = 164;
    static final int CODE_LONG_ARRAY = 165;
    static final int CODE_SHORT_ARRAY = 174;
    static final int CODE_BOOLEAN_ARRAY = 181;

    /**
     * Resolves array signatures for null values, which have no runtime class; both the source
     * spelling such as "int[]" and the JVM name such as "[I" are accepted.
     */
    private static final HashMap signatureConversionMap = new HashMap();

    static
    {
        signatureConversionMap.put("java.lang.String[]", new String[0].getClass());
        signatureConversionMap.put("[Ljava.lang.String", new String[0].getClass());

        signatureConversionMap.put("int[]", new int[0].getClass());
        signatureConversionMap.put("[I", new int[0].getClass());

        signatureConversionMap.put("short[]", new short[0].getClass());
        signatureConversionMap.put("[S", new short[0].getClass());

        signatureConversionMap.put("double[]", new double[0].getClass());
        signatureConversionMap.put("[D", new double[0].getClass());

        signatureConversionMap.put("long[]", new long[0].getClass());
        signatureConversionMap.put("[J", new long[0].getClass());

        signatureConversionMap.put("byte[]", new byte[0].getClass());
        signatureConversionMap.put("[B", new byte[0].getClass());

        signatureConversionMap.put("boolean[]", new boolean[0].getClass());
        signatureConversionMap.put("[Z", new boolean[0].getClass());
    }

    /**
     * Converter methods looked up reflectively, keyed both by Class and by class name, mirroring
     * the switch in convertJavaObjectToParameter.
     */
    private static final HashMap parameterConvertorsMap = new HashMap();
    static
    {
        try
        {
            // getMethod finds only public methods, so each converter must stay public static with
            // a single Object parameter. A missing one makes the lookup throw, which logs a fatal
            // message and leaves every later entry unregistered.
            Class[] sig = {Object.class};
            Class c = AsnClassesEncoderDecoder.class;
            parameterConvertorsMap.put(String.class,
                c.getMethod("convertStringToParameter", sig));
            parameterConvertorsMap.put(Double.class,
                c.getMethod("convertDoubleToParameter", sig));
            parameterConvertorsMap.put(Short.class,
                c.getMethod("convertShortToParameter", sig));
            parameterConvertorsMap.put(Integer.class,
                c.getMethod("convertIntegerToParameter", sig));
            parameterConvertorsMap.put(Long.class,
                c.getMethod("convertLongToParameter", sig));
            parameterConvertorsMap.put(Boolean.class,
                c.getMethod("convertBooleanToParameter", sig));
            parameterConvertorsMap.put(byte[].class,
                c.getMethod("convertByteArrayToParameter", sig));
            parameterConvertorsMap.put(String[].class,
                c.getMethod("convertStringArrayToParameter", sig));

            parameterConvertorsMap.put(double[].class,
                c.getMethod("convertDoubleArrayToParameter", sig));
            parameterConvertorsMap.put(int[].class,
                c.getMethod("convertIntegerArrayToParameter", sig));
            parameterConvertorsMap.put(long[].class,
                c.getMethod("convertLongArrayToParameter", sig));
            parameterConvertorsMap.put(short[].class,
                c.getMethod("convertShortArrayToParameter", sig));
            parameterConvertorsMap.put(boolean[].class,
                c.getMethod("convertBooleanArrayToParameter", sig));

            parameterConvertorsMap.put(String.class.getName(),
                c.getMethod("convertStringToParameter", sig));
            parameterConvertorsMap.put(byte[].class.getName(),
                c.getMethod("convertByteArrayToParameter", sig));
            parameterConvertorsMap.put(String[].class.getName(),
                c.getMethod("convertStringArrayToParameter", sig));

            parameterConvertorsMap.put(double[].class.getName(),
                c.getMethod("convertDoubleArrayToParameter", sig));
            parameterConvertorsMap.put(int[].class.getName(),
                c.getMethod("convertIntegerArrayToParameter", sig));
            parameterConvertorsMap.put(long[].class.getName(),
                c.getMethod("convertLongArrayToParameter", sig));
            parameterConvertorsMap.put(short[].class.getName(),
                c.getMethod("convertShortArrayToParameter", sig));
            parameterConvertorsMap.put(boolean[].class.getName(),
                c.getMethod("convertBooleanArrayToParameter", sig));
        }
        catch (NoSuchMethodException nsme)
        {
            logcat.fatal("could not initiate operation table", nsme);
        }
    }

    /**
     * Null becomes the nullString choice, so a null String comes back as null rather than as an
     * empty string.
     */
    public static final Parameter convertStringToParameter(Object obj)
    {
        Parameter param = new Parameter();

        if (obj == null)
            param.set_nullString();
        else
            param.set_string(new Asn1UTF8String((String) obj));
        return param;
    }

    /**
     * Expects a Double, and any other type fails with ClassCastException; the decoder's null
     * choices cover only String, byte[] and the arrays, so scalars have no null form.
     */
    public static final Parameter convertDoubleToParameter(Object obj)
    {
        Parameter param = new Parameter();
        param.set_real(new Asn1Real(((Double) obj).doubleValue()));
        return param;
    }

    /**
     * Short, int and long values all travel as ASN.1 integers widened to long; only the choice
     * tells the decoder which Java type to rebuild.
     */
    public static final Parameter convertShortToParameter(Object obj)
    {
        Parameter param = new Parameter();
        param.set_short_(new Asn1Integer(((Short) obj).longValue()));
        return param;
    }

    public static final Parameter convertIntegerToParameter(Object obj)
    {
        Parameter param = new Parameter();
        // The choice, not the integer's size, marks the value as int, so the decoder narrows it
        // back to int exactly.
        param.set_int_(new Asn1Integer(((Integer) obj).longValue()));
        return param;
    }

    public static final Parameter convertLongToParameter(Object obj)
    {
        Parameter param = new Parameter();
        param.set_long_(new Asn1Integer(((Long) obj).longValue()));
        return param;
    }

    public static final Parameter convertBooleanToParameter(Object obj)
    {
        Parameter param = new Parameter();
        param.set_boolean_(new Asn1Boolean(((Boolean) obj).booleanValue()));
        return param;
    }

    /**
     * Null and zero-length arrays stay distinct on the wire: null uses nullByteArray and decodes
     * to null, while an empty array decodes to an empty byte[].
     */
    public static final Parameter convertByteArrayToParameter(Object obj)
    {
        Parameter param = new Parameter();

        if (obj != null)
            param.set_byteArray(new Asn1OctetString((byte[]) obj));
        else
            param.set_nullByteArray();

        return param;
    }

    public static final Parameter convertStringArrayToParameter(Object obj)
    {
        Parameter param = new Parameter();
        if (obj != null)
        {
        	//---------------------------------------------------------
        	// must check that no null elements exist in the array. the
        	// null element is encoded as "" so here will will convert
        	// null to "". this is a problem but acceptable...

            String[] arr = (String[]) obj;
            // The sequence has exactly arr.length entries, so positions are preserved; after
            // decoding, the receiver cannot tell a former null entry from a real empty string.
            Parameter_stringArray paramStringArray = new Parameter_stringArray(arr.length);

            for (int i = 0; i < arr.length; i++)
            {
                if (arr[i] != null)
                    paramStringArray.elements[i] = new Asn1UTF8String(arr[i]);
                else
                	paramStringArray.elements[i] = new Asn1UTF8String("");
            }
            param.set_stringArray(paramStringArray);
        }
        else
        {
            param.set_nullStringArray();
        }

        return param;
    }

    public static final Parameter convertDoubleArrayToParameter(Object obj)
    {
        Parameter param = new Parameter();
        if (obj != null)
        {
            // One ASN.1 real per element, in order; null is sent as the null-real-array choice,
            // and the decoder rebuilds a double[] of the same length.
            double[] arr = (double[]) obj;
            Parameter_realArray paramRealArray = new Parameter_realArray(arr.length);
            for (int i = 0; i < arr.length; i++)
            {
                paramRealArray.elements[i] = new Asn1Real(arr[i]);
    }
            param.set_realArray(paramRealArray);
        }
        else
        {
            param.set_nullRealArray();
        }

        return param;
    }

    public static final Parameter convertIntegerArrayToParameter(Object obj)
    {
        Parameter param = new Parameter();
        if (obj != null)
        {
            // Each int is widened to long inside Asn1Integer; the decoder narrows it back, which
            // is exact because the value started as an int.
            int[] arr = (int[]) obj;
            Parameter_intArray paramIntArray = new Parameter_intArray(arr.length);
            for (int i = 0; i < arr.length; i++)
            {
                paramIntArray.elements[i] = new Asn1Integer(arr[i]);
            }
            param.set_intArray(paramIntArray);
        }
        else
        {
            param.set_nullIntArray();
        }

        return param;
    }

    public static final Parameter convertLongArrayToParameter(Object obj)
    {
        Parameter param = new Parameter();
        if (obj != null)
        {
            // Longs fit Asn1Integer's long value unchanged, so long arrays round-trip without
            // narrowing.
            long[] arr = (long[]) obj;
            Parameter_longArray paramLongArray = new Parameter_longArray(arr.length);
            for (int i = 0; i < arr.length; i++)
            {
                paramLongArray.elements[i] = new Asn1Integer(arr[i]);
            }
            param.set_longArray(paramLongArray);
        }
        else
        {
            param.set_nullLongArray();
        }

        return param;
    }

    public static final Parameter convertShortArrayToParameter(Object obj)
    {
        Parameter param = new Parameter();
        if (obj != null)
        {
            // Shorts are widened for transport and narrowed back to short by the decoder, which
            // restores them exactly.
            short[] arr = (short[]) obj;
            Parameter_shortArray paramShortArray = new Parameter_shortArray(arr.length);
            for (int i = 0; i < arr.length; i++)
            {
                paramShortArray.elements[i] = new Asn1Integer(arr[i]);
            }
            param.set_shortArray(paramShortArray);
        }
        else
        {
            param.set_nullShortArray();
        }

        return param;
    }

    public static final Parameter convertBooleanArrayToParameter(Object obj)
    {
        Parameter param = new Parameter();
        if (obj != null)
        {
            // Each element becomes its own ASN.1 boolean; null sends the null-boolean-array
            // choice, and an empty array sends an empty sequence.
            boolean[] arr = (boolean[]) obj;
            Parameter_booleanArray paramBooleanArray = new Parameter_booleanArray(arr.length);
            for (int i = 0; i < arr.length; i++)
            {
                paramBooleanArray.elements[i] = new Asn1Boolean(arr[i]);
            }
            param.set_booleanArray(paramBooleanArray);
        }
        else
        {
            param.set_nullBooleanArray();
        }

        return param;
    }

    /**
     * Decodes a reply into a Java value, returning failures instead of throwing them: an error
     * reply becomes an RpcErrorException object, and a proprietary reply that cannot be
     * deserialized returns the Throwable itself. Callers must therefore check the type of the
     * result.
     */
    public static final Object decodeResult(OperationResult_operationResult result, Asn1Boolean isScalar)
    {
        Object[] results = null;
        switch (result.getChoiceID())
        {
        case 1 : // success
            Success success = (Success) result.getElement();
            switch (success.getChoiceID())
            {
            case 1 : // result
                results = convertParametersToJavaObjects((Parameters) success.getElement()).args;
                // The list is returned whole when the scalar flag is present and either false or
                // not matching exactly one value; otherwise the first element is returned. E.g. a
                // scalar int reply gives the Integer, a non-scalar reply gives the Object[], and a
                // reply with no flag gives its first element.
                if (isScalar != null && (!isScalar.value || results == null || results.length != 1))
                {
                    return results; // return an array
                }
                return results[0]; // otherwise take the value out of the array and return it
            // Both the void choice and choice 3 yield null, so a void reply and a null result look
            // the same to the caller.
            case 2 : // void
                return null;
            case 3 :
                return null;
            default :
                my_assert(false, "unknown choice ID for success " + success.getChoiceID());
                break;
            }
            break;
        case 3 : // proprietary
            Asn1OctetString prop = (Asn1OctetString) result.getElement();

            try
            {
                // Proprietary replies are Java-deserialized through the class filter; any failure,
                // including a rejected class, is returned as the value.
                return deserialize(prop.value);
            } catch (Throwable t)
            {
                return t;
            }

        case 2 : // error
            com.lorsaza.management.framework.rpc.protocol.Error error = (com.lorsaza.management.framework.rpc.protocol.Error) result.getElement();

            // A missing additionalData is treated as an empty list, so the exception always gets a
            // non-null argument array.
            Parameters params = (error.additionalData == null) ? new Parameters(0) : error.additionalData;

            return new RpcErrorException(error.code.value, error.message.value, error.stackTrace.value, convertParametersToJavaObjects(params).args);
        // Choice 4 carries no value and is decoded as null.
        case 4 :
    		return null;
        default :
            my_assert(false, "unknown choice ID for result " + result.getChoiceID());
            return null;
        }

        return null;
    }

    /**
     * Reads one object from the bytes. The filter is installed before readObject, so it is applied
     * to every class in the stream; a class outside the allowed package prefixes is rejected with
     * InvalidClassException instead of being instantiated.
     */
    public static final Object deserialize(byte[] bytes) throws ClassNotFoundException, IOException
    {
        ByteArrayInputStream bin = new ByteArrayInputStream(bytes);
        ObjectInputStream oin = new ObjectInputStream(bin);
        oin.setObjectInputFilter(PROPRIETARY_CLASSES_FILTER);
        return oin.readObject();
    }

    /**
     * Unpacks the OperationResult and its scalar flag. Anything thrown, including a
     * ClassCastException for an unexpected message choice, is logged together with a printed dump
     * of the message and returned as the result.
     */
    public static final Object decodeResult(ServerMessage serverMessage)
    {
        Object result = null;

        OperationResult opres = (OperationResult) serverMessage.getElement();
        try
        {
            result = decodeResult(opres.operationResult, opres.scalarResult);
        }
        catch (Throwable t)
        {
    		logcat.error("could not decode result:\n" + toString(serverMessage, "ServerMessage"), t);
    		result = t;
        }

        return result;
    }

    /**
     * An object that serializes itself writes into a 10240-byte buffer from offset 0, and
     * writeObject returns the end position; results below 5120 are copied into an array of exactly
     * that length. An IllegalArgumentException from writing is reported as IOException, so
     * createServerMessage handles it. Other objects use standard Java serialization.
     */
    private static final byte[] serializeObjectForServerMsg(Object object) throws IOException
    {
        if (object instanceof GenericSerializable)
        {
            try
            {
                byte buf[] = new byte[10240];
                int pos = ((GenericSerializable)object).writeObject(buf, 0);
                if (pos >= 5120)
                    return buf;
                
                byte b[] = new byte[pos];
                System.arraycopy(buf, 0, b, 0, pos);
                return b;
            }
            catch (IllegalArgumentException iae)
            {
                throw new IOException(iae.getMessage());
            }
        }
        else
            return serializeObject(object);
    }

    /**
     * Closing the ObjectOutputStream flushes its buffered block data before the bytes are taken;
     * without the close the array could be incomplete. A non-serializable object throws
     * NotSerializableException, which is an IOException.
     */
    private static final byte[] serializeObject(Object object) throws IOException
    {
        ByteArrayOutputStream bout = new ByteArrayOutputStream(1000);
        ObjectOutputStream oout = new ObjectOutputStream(bout);
        oout.writeObject(object);
        oout.close();
        return bout.toByteArray();
    }

    /**
     * we want to encode an object which can not be converted to parameters. it means we use the proprietary encoding for it.
     */
    public static final ClientMessage encodeProprietary(long threadNumber, long operationCounter, Object obj) throws ClassNotFoundException, IOException
    {
        // Sends the whole object Java-serialized as a proprietary operation, in the same
        // thread-number and operation-counter envelope as the typed encoders.
        Operation_operation op1 = new Operation_operation();
        Asn1OctetString proprietary = new Asn1OctetString(serializeObject(obj));
        op1.set_proprietary(proprietary);
        Operation op = new Operation(threadNumber, operationCounter, op1);
        ClientMessage cmes = new ClientMessage();
        cmes.set_operation(op);

        return cmes;
    }

    public static final ClientMessage encodeInvoke(long threadNumber, long operationCounter, String objectName, String operation, Object[] args, String[] signature) throws EncodingException
    {
        // Arguments are converted before any message object is built, so an EncodingException or
        // IllegalStateException leaves nothing half-built; the thread number and operation counter
        // are copied into the Operation envelope unchanged.
        Invoke invoke = new Invoke(objectName, operation, convertObjectsAndSignatureToParameters(args, signature));
        Operation_operation op1 = new Operation_operation();
        op1.set_invoke(invoke);

        Operation op = new Operation(threadNumber, operationCounter, op1);
        ClientMessage cmes = new ClientMessage();
        cmes.set_operation(op);

        return cmes;
    }

    public static final ClientMessage encodeGetAttribute(long threadNumber, long operationCounter, String objectName, String attributeName)
    {
        // Needs no value conversion, so unlike encodeInvoke and encodeSetAttribute it cannot fail
        // with EncodingException.
        GetAttribute getAttribute = new GetAttribute(objectName, attributeName);
        Operation_operation op1 = new Operation_operation();
        op1.set_getAttribute(getAttribute);

        Operation op = new Operation(threadNumber, operationCounter, op1);
        ClientMessage cmes = new ClientMessage();
        cmes.set_operation(op);

        return cmes;
    }

    public static final ClientMessage encodeSetAttribute(long threadNumber, long operationCounter, String objectName, String attributeName, Object value, 
            String signature) throws EncodingException
    {
        // The single value follows the same rules as invoke arguments: a non-null value's own
        // class decides the encoding, and the signature matters only for null.
        SetAttribute setAttribute = new SetAttribute(objectName, attributeName, convertJavaObjectToParameter(value, signature));

        Operation_operation op1 = new Operation_operation();
        op1.set_setAttribute(setAttribute);
        Operation op = new Operation(threadNumber, operationCounter, op1);
        ClientMessage cmes = new ClientMessage();
        cmes.set_operation(op);

        return cmes;
    }

    public static final ClientMessage encodeGetNotifications(long threadNumber, long operationCounter, String objectName, String[] typeFilter)
    {
        GetNotifications getNotifications = new GetNotifications(objectName);

        // A null or empty filter leaves the optional typeFilter unset; otherwise each type string
        // is copied in order.
        if (typeFilter != null && typeFilter.length > 0)
        {
            GetNotifications_typeFilter tf = new GetNotifications_typeFilter(typeFilter.length);
            for (int i = 0; i < typeFilter.length; i++)
            {
                tf.elements[i] = new Asn1UTF8String(typeFilter[i]);
            }
            getNotifications.typeFilter = tf;
        }

        Operation_operation op1 = new Operation_operation();
        op1.set_getNotifications(getNotifications);

        Operation op = new Operation(threadNumber, operationCounter, op1);
        ClientMessage cmes = new ClientMessage();
        cmes.set_operation(op);

        return cmes;
    }

    public static final ClientMessage encodeDontGetNotifications(long threadNumber, long operationCounter, String objectName)
    {
        DontGetNotifications_target target = new DontGetNotifications_target();
        // A null object name selects the all choice of the target instead of a single object name.
        if (objectName == null)
            target.set_all();
        else
            target.set_objectName(new Asn1UTF8String(objectName));
        DontGetNotifications dontGetNotifications = new DontGetNotifications(target);
        Operation_operation op1 = new Operation_operation();
        op1.set_dontGetNotifications(dontGetNotifications);

        Operation op = new Operation(threadNumber, operationCounter, op1);
        ClientMessage cmes = new ClientMessage();
        cmes.set_operation(op);

        return cmes;
    }

    public static final String toString(Asn1TypeIF asn1Type, String elementName)
    {
        try
        {
            // Renders an ASN.1 value as text through its print method at indent level 1, for log
            // messages. A null value prints a placeholder line, and any failure prints the stack
            // trace and returns null.
            ByteArrayOutputStream bout = new ByteArrayOutputStream();
            PrintStream pout = new PrintStream(bout);
            if (asn1Type != null)
                asn1Type.print(pout, elementName, 1);
            else
                pout.println("NULL message received");
            pout.close();
            bout.close();
            // The bytes are decoded with the platform default charset, the same one PrintStream
            // used to write them.
            return new String(bout.toByteArray());
        } catch (Throwable t)
        {
            t.printStackTrace();
            return null;
        }
    }

    public static final int getEncodedLength(Asn1Type mes, AsnToWireEncoder enc)
    {
        try
        {
            // Measures a message by encoding it into memory with the given encoder and counting
            // the bytes; nothing is sent, and -1 signals that encoding failed.
            ByteArrayOutputStream bout = new ByteArrayOutputStream();
            enc.encode(mes, bout);
            bout.close();
            return bout.toByteArray().length;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return -1;
        }
    }

    public static long getSerializedResultCounter()
    {
        // Number of results sent through the serialized fallback in createSuccessMessage, read
        // from the single static StatsVar that every call shares.
        return serializedResultCounter.getCounter();
    }

    public static void resetSerializedResultCounter()
    {
        // Sets the fallback counter back to zero; later fallbacks count from there.
        serializedResultCounter.reset();
    }

    //----------------------------------------------------------------------------------------------
    // the code that is associated with an exception is a long number. codes are grouped by module:
    // 100,000 - 199,999 = smm exceptions
    // 200,000 - 299,999 = me exceptions
    // 500,000 - 599,999 = scmsAPI exceptions
    // 6,000,000 - 6,999,999 = db exceptions
    //----------------------------------------------------------------------------------------------
    private static final HashMap exceptionConversionMap;
    static
    {
        //--------------------
        // jmx - 1-99 codes
        exceptionConversionMap = new HashMap(211); // better size than default - load factor is 75% -> 150 components
        // Keys are exact exception classes matched against getClass() in getErrorCode, so a parent
        // class such as RuntimeException covers only instances of exactly that class, not its
        // subclasses.
        exceptionConversionMap.put(InstanceNotFoundException.class, new Long(ERROR_CODE_OBJECT_NOT_FOUND));
        exceptionConversionMap.put(ReflectionException.class, new Long(ERROR_CODE_OPERATION_NOT_FOUND));
        exceptionConversionMap.put(AttributeNotFoundException.class, new Long(ERROR_CODE_ATTRIBUTE_NOT_FOUND));
        exceptionConversionMap.put(InvalidAttributeValueException.class, new Long(ERROR_CODE_INVALID_ATTRIBUTE_VALUE));
        exceptionConversionMap.put(MalformedObjectNameException.class, new Long(ERROR_CODE_MALFORMED_OBJECT_NAME));
        
        //----------------------
        // trivials
        exceptionConversionMap.put(NullPointerException.class, new Long(ERROR_CODE_NULL_POINTER));
        exceptionConversionMap.put(ClassCastException.class, new Long(ERROR_CODE_CLASS_CAST));
        exceptionConversionMap.put(RuntimeException.class, new Long(ERROR_CODE_RUNTIME));
        exceptionConversionMap.put(OutOfMemoryError.class, new Long(ERROR_CODE_OUT_OF_MEMORY));
        exceptionConversionMap.put(ClassNotFoundException.class, new Long(ERROR_CODE_CLASS_NOT_FOUND));
        exceptionConversionMap.put(IllegalStateException.class, new Long(ERROR_CODE_ILLEGAL_STATE));
        exceptionConversionMap.put(IllegalArgumentException.class, new Long(ERROR_CODE_ILLEGAL_ARGUMENT));
        exceptionConversionMap.put(ArrayIndexOutOfBoundsException.class, new Long(ERROR_CODE_ARRAY_ACCESS));
        exceptionConversionMap.put(NumberFormatException.class, new Long(ERROR_CODE_NUMBER_FORMAT));
        exceptionConversionMap.put(NoSuchMethodError.class, new Long(ERROR_CODE_NO_SUCH_METHOD));
        exceptionConversionMap.put(NoSuchMethodException.class, new Long(ERROR_CODE_NO_SUCH_METHOD));
        exceptionConversionMap.put(IntrospectionException.class, new Long(ERROR_CODE_OBJECT_INTROSPECTION));
        exceptionConversionMap.put(MBeanRegistrationException.class, new Long(ERROR_CODE_OBJECT_REGISTRATION));
        exceptionConversionMap.put(InstanceAlreadyExistsException.class, new Long(ERROR_CODE_OBJECT_EXISTS));
        exceptionConversionMap.put(NotCompliantMBeanException.class, new Long(ERROR_CODE_OBJECT_NOT_COMPLIANT));
        exceptionConversionMap.put(InterruptedException.class, new Long(ERROR_CODE_INTERRUPTED_EXCEPTION));
        
        //-----------
        // smm - 100,000-199,999
        exceptionConversionMap.put(DomainNotFoundException.class, new Long(ERROR_CODE_DOMAIN_NOT_FOUND));
        exceptionConversionMap.put(NotASubscriberDomainException.class, new Long(ERROR_CODE_NOT_A_SUSBCRIBER_DOMAIN));
        exceptionConversionMap.put(SeException.class, new Long(ERROR_CODE_SE_ERROR));
        exceptionConversionMap.put(SubscriberAlreadyExistsException.class, new Long(ERROR_CODE_SUSBSCRIBER_ALREADY_EXISTS));
        exceptionConversionMap.put(SubscriberDoesNotExistException.class, new Long(ERROR_CODE_SUBSCRIBER_DOES_NOT_EXIST));
        exceptionConversionMap.put(SubscriberDomainMappingException.class, new Long(ERROR_CODE_SUBSCRIBER_DOMAIN_ASSOCIATION));
        exceptionConversionMap.put(SubscriberIpCongestionException.class, new Long(ERROR_CODE_SUBSCRIBER_MAPPING_CONGESTION));
        exceptionConversionMap.put(SubscriberMappingException.class, new Long(ERROR_CODE_BAD_SUBSCRIBER_MAPPING));
        exceptionConversionMap.put(SubscriberIllegalName.class, new Long(ERROR_CODE_ILLEGAL_SUBSCRIBER_NAME));
        
        //-----------
        // me - 200,000-299,999
        exceptionConversionMap.put(NativeMethodStatusFailException.class, new Long(ERROR_CODE_NATIVE_METHOD_FAILED));
        exceptionConversionMap.put(FunctionArgumentException.class, new Long(ERROR_CODE_NATIVE_METHOD_ARG_ERROR));
        
        //--------------
        // scms api - 500,000-599,999
        exceptionConversionMap.put(FatalException.class, new Long(ERROR_CODE_FATAL_EXCEPTION));
        exceptionConversionMap.put(InvalidParameterException.class, new Long(ERROR_CODE_INVALID_PARAMETER));
        exceptionConversionMap.put(NoApplicationException.class, new Long(ERROR_CODE_NO_APPLICATION_INSTALLED));
        exceptionConversionMap.put(OperationAbortedException.class, new Long(ERROR_CODE_OPERATION_ABORTED));
        exceptionConversionMap.put(ResourceShortageException.class, new Long(ERROR_CODE_RESOURCE_SHORTAGE));
        
        // vpn exceptions
        exceptionConversionMap.put(VpnDoesNotExistException.class, new Long(ERROR_CODE_VPN_DOES_NOT_EXIST));
        exceptionConversionMap.put(VpnAlreadyExistsException.class, new Long(ERROR_CODE_VPN_ALREADY_EXISTS));
        exceptionConversionMap.put(VpnMappingException.class, new Long(ERROR_CODE_BAD_VPN_MAPPING));

        // db exception - 6,000,000 - 6,999,999
        exceptionConversionMap.put(DBSqlException.class, new Long(ERROR_CODE_DATABASE_EXCEPTION));

        // appconf
        exceptionConversionMap.put(ValueDoesNotMeetConstraintsException.class, new Long(ERROR_CODE_VALUE_DOES_NOT_MEET_CONSTRAINTS));
    }
    
    /**
     * Registers an extra exception class at runtime. It rejects non-Throwable classes, a class
     * that already has a code, and a code already in the table, so a new entry never shares a code
     * with an existing one; e.g. reusing an existing code throws IllegalArgumentException and
     * leaves the map unchanged.
     */
    static void addExceptionToCodeMapping(Class ex, long code) throws IllegalArgumentException
    {
        if (!Throwable.class.isAssignableFrom(ex))
            throw new IllegalArgumentException(ex.getName() + " is not a throwable class");
        
        if (exceptionConversionMap.containsKey(ex))
            throw new IllegalArgumentException(ex.getName() + " already has an error code");
        
        if (exceptionConversionMap.containsValue(new Long(code)))
            throw new IllegalArgumentException("the code " + code + " is already assigned");
        
        exceptionConversionMap.put(ex, new Long(code));
    }
    
    /**
     * Declared after the static blocks, which do not use it; it is read only by methods that run
     * once class initialization has finished.
     */
    private static StatsVar serializedResultCounter = new StatsVar("RPC.serializedResults");
}
