/*
 * Command-line tool that writes sample protocol messages to the file named by its only argument,
 * each as an XER document preceded by a dashed text heading. main builds seven ServerMessage
 * variants and one ClientMessage through the static factory methods, prints each heading through a
 * PrintWriter over the same buffered stream, flushes it, then encodes the message with
 * writeMessage. The client message needs two steps: createClientMessage builds the operation with
 * a three-slot argument list and modifyMessage fills those slots.
 */
package com.lorsaza.management.framework.rpc;

import com.objsys.asn1j.runtime.Asn1Integer;
import com.objsys.asn1j.runtime.Asn1OctetString;
import com.objsys.asn1j.runtime.Asn1Type;
import com.objsys.asn1j.runtime.Asn1UTF8String;
import com.objsys.asn1j.runtime.Asn1XerEncodeBuffer;
import com.lorsaza.management.framework.rpc.protocol.ClientMessage;
import com.lorsaza.management.framework.rpc.protocol.Farewell;
import com.lorsaza.management.framework.rpc.protocol.GreetingReply;
import com.lorsaza.management.framework.rpc.protocol.Invoke;
import com.lorsaza.management.framework.rpc.protocol.Notification;
import com.lorsaza.management.framework.rpc.protocol.Operation;
import com.lorsaza.management.framework.rpc.protocol.OperationResult;
import com.lorsaza.management.framework.rpc.protocol.OperationResult_operationResult;
import com.lorsaza.management.framework.rpc.protocol.Operation_operation;
import com.lorsaza.management.framework.rpc.protocol.Parameter;
import com.lorsaza.management.framework.rpc.protocol.Parameter_intArray;
import com.lorsaza.management.framework.rpc.protocol.Parameter_stringArray;
import com.lorsaza.management.framework.rpc.protocol.Parameters;
import com.lorsaza.management.framework.rpc.protocol.ServerMessage;
import com.lorsaza.management.framework.rpc.protocol.Success;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.PrintWriter;

public class XERExamples {

    public static void main(String[] args) throws Exception {

        // Any other argument count prints usage and exits with status 1 before the file is opened.
        if (args.length != 1) {

            System.err.println("usage: java <classname> <output-filename>");
            System.exit(1);
        }

        // Opening the file this way truncates any existing content.
        OutputStream out = new BufferedOutputStream(new FileOutputStream(args[0]));
        // The PrintWriter and writeMessage write to the same buffered stream, so each heading is
        // flushed before its message; otherwise the heading would stay in the writer's buffer and
        // land after the XER bytes.
        PrintWriter printer = new PrintWriter(out);
        ServerMessage serverMessage = null;
        ClientMessage clientMessage = null;

        serverMessage = createGreetingReply();
        printer.println("----------------  GreetingReply ---------------");
        printer.flush();
        writeMessage(out, serverMessage);

        serverMessage = createFarewell();
        printer.println("----------------  Farewell ---------------");
        printer.flush();
        writeMessage(out, serverMessage);

        serverMessage = createSuccessOperationResultParam();
        printer.println("----------------  success result with parameter ---------------");
        printer.flush();
        writeMessage(out, serverMessage);

        serverMessage = createSuccessOperationResultVoid();
        printer.println("----------------  void success result ---------------");
        printer.flush();
        writeMessage(out, serverMessage);

        serverMessage = createErrorOperationResult();
        printer.println("----------------  error result ---------------");
        printer.flush();
        writeMessage(out, serverMessage);

        serverMessage = createNotification();
        printer.println("----------------  notification ---------------");
        printer.flush();
        writeMessage(out, serverMessage);

        serverMessage = createMinimalNotification();
        printer.println("----------------  minimal notification ---------------");
        printer.flush();
        writeMessage(out, serverMessage);

        clientMessage = createClientMessage(new Operation(100L, 1000L, null));
        modifyMessage(clientMessage, 10);
        printer.println("----------------  client message ---------------");
        printer.flush();
        writeMessage(out, clientMessage);


        // Closing out flushes the buffered stream and closes the file; the PrintWriter was flushed
        // after every heading, so nothing remains in it.
        out.close();
    }

    static long start, end;

    /**
     * Same steps as XEREncoder.encode, but with a new buffer per call and a flush of out at the
     * end.
     */
    static void writeMessage(OutputStream out, Asn1Type mes) throws Exception {

        Asn1XerEncodeBuffer buf = new Asn1XerEncodeBuffer();
        buf.reset();
        buf.encodeStartDocument();
        mes.encode(buf);
        buf.encodeEndDocument();
        buf.write(out);
        out.flush();
    }

    static ServerMessage createGreetingReply() {
        GreetingReply reply = new GreetingReply("PRPC version 1.0", "MSW 1.5 Build 23", true, "SM PRPC server running on windows 2000", 1, 10L, true, true, true);

        ServerMessage message = new ServerMessage();
        message.set_greetingReply(reply);

        return message;
    }

    static ServerMessage createFarewell() {

        Farewell farewell = new Farewell(34785638L, "user request");
        ServerMessage message = new ServerMessage();
        message.set_farewell(farewell);

        return message;
    }

    static ServerMessage createSuccessOperationResultParam() {

        // Success carries a one-element Parameters list holding the integer 436785, in contrast to
        // the void variant below.
        Parameter param = new Parameter();
        param.set_int_(new Asn1Integer(436785L));

        Parameters params = new Parameters(1);
        params.elements[0] = param;

        Success success = new Success();
        success.set_result(params);
        OperationResult_operationResult opres = new OperationResult_operationResult();
        opres.set_success(success);

        OperationResult result = new OperationResult(10L, 45763L, opres);
        ServerMessage message = new ServerMessage();
        message.set_operationResult(result);

        return message;
    }

    static ServerMessage createSuccessOperationResultVoid() {


        Success success = new Success();
        // Chooses the void alternative of Success, so no result parameters are encoded.
        success.set_void_();
        OperationResult_operationResult opres = new OperationResult_operationResult();
        opres.set_success(success);

        OperationResult result = new OperationResult(10L, 45763L, opres);
        ServerMessage message = new ServerMessage();
        message.set_operationResult(result);

        return message;
    }

    static ServerMessage createErrorOperationResult() throws Exception {

        // Builds a two-element parameter list, a two-string array and an octet string, which is
        // attached to the error alternative.
        Parameter param0 = new Parameter();
        Parameter_stringArray psa = new Parameter_stringArray(2);
        psa.elements[0] = new Asn1UTF8String("str1");
        psa.elements[1] = new Asn1UTF8String("str2");
        param0.set_stringArray(psa);

        Parameter param1 = new Parameter();
        param1.set_byteArray(new Asn1OctetString("$><=@#%$#^$@#!"));

        Parameters parameters = new Parameters(2);
        parameters.elements[0] = param0;
        parameters.elements[1] = param1;

        // Fully qualified because the unqualified name Error would resolve to java.lang.Error.
        com.lorsaza.management.framework.rpc.protocol.Error error = new com.lorsaza.management.framework.rpc.protocol.Error(143L, "Failed to perform operation", parameters);
        OperationResult_operationResult opres = new OperationResult_operationResult();
        opres.set_error(error);

        OperationResult result = new OperationResult(800L, 281077L, opres);
        ServerMessage message = new ServerMessage();
        message.set_operationResult(result);

        return message;
    }

    static ServerMessage createNotification() {

        Parameter_intArray intarr = new Parameter_intArray(8);
        for (int i = 0; i < intarr.elements.length; i++) {
            // i ^ i is zero for every i, so all eight integers encode as 0.
            intarr.elements[i] = new Asn1Integer(i ^ i);
        }

        Parameter param0 = new Parameter();
        param0.set_intArray(intarr);


        Parameter param1 = new Parameter();
        // The second parameter selects the nullString alternative instead of carrying a value.
        param1.set_nullString();

        Parameters parameters = new Parameters(2);
        parameters.elements[0] = param0;
        parameters.elements[1] = param1;

        Notification notification = new Notification("johny", "music.bad.rock", "come home", 77757L, 38476538465L, parameters);
        ServerMessage message = new ServerMessage();
        message.set_notification(notification);

        return message;
    }

    static ServerMessage createMinimalNotification() {

        // Uses the three-argument constructor, so the two numbers and the parameter list passed in
        // createNotification are not supplied here.
        Notification notification = new Notification("johny", "music.bad.rock", "come home");
        ServerMessage message = new ServerMessage();
        message.set_notification(notification);

        return message;
    }

    static ServerMessage createKeepAlive() {
        return null;
    }

    static ClientMessage createClientMessage(Operation mes) {

        Operation_operation oper = new Operation_operation();
        // Invoke starts with null arguments; they are replaced by a three-slot Parameters list
        // whose slots stay unfilled until modifyMessage runs.
        Invoke invoke = new Invoke("SMM", "login", null);

        Parameters params = new Parameters(3);
        invoke.arguments = params;
        oper.set_invoke(invoke);
        // The passed Operation is changed in place and also wrapped in the returned ClientMessage.
        mes.operation = oper;

        ClientMessage result = new ClientMessage();
        result.set_operation(mes);

        return result;
    }

    static void modifyMessage(ClientMessage clientMessage, int num) {

        // Both casts assume the message holds an operation whose choice is an invoke, as
        // createClientMessage builds; any other message throws ClassCastException.
        Operation operation = (Operation) clientMessage.getElement();
        // Both threadNumber and operationCounter are set to num, so in main both become 10.
        operation.threadNumber = new Asn1Integer(num);
        operation.operationCounter = new Asn1Integer(num);

        Operation_operation oper = operation.operation;
        Invoke invoke = (Invoke) oper.getElement();

        Parameters params = invoke.arguments;
        // With num = 10 the three slots become "user10", six strings "string_param_10.0" to
        // "string_param_10.5", and the integers 10 to 14.
        params.elements[0] = new Parameter();
        params.elements[0].set_string(new Asn1UTF8String("user" + num));

        params.elements[1] = new Parameter();
        Parameter_stringArray stringArray = new Parameter_stringArray(6);

        for (int i = 0; i < 6; i++)
            stringArray.elements[i] = new Asn1UTF8String("string_param_" + num + "." + i);
        params.elements[1].set_stringArray(stringArray);

        params.elements[2] = new Parameter();
        Parameter_intArray intArray = new Parameter_intArray(5);
        for (int i = 0; i < 5; i++)
            intArray.elements[i] = new Asn1Integer(num + i);
        params.elements[2].set_intArray(intArray);

    }
}
