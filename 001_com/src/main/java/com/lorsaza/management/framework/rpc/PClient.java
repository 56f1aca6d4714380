/*
 * Command-line load generator that writes a stream of encoded invoke operations to a TCP socket or
 * a file and prints how long the writes took. main picks the destination and encoding from the
 * arguments. sendBERMessages or sendXERMessage then builds one message with createBaseMessage and
 * rewrites it with modifyMessage before each encoding. The start and end timestamps live in static
 * fields and main prints their difference.
 */
package com.lorsaza.management.framework.rpc;

import com.objsys.asn1j.runtime.Asn1BerEncodeBuffer;
import com.objsys.asn1j.runtime.Asn1Integer;
import com.objsys.asn1j.runtime.Asn1UTF8String;
import com.objsys.asn1j.runtime.Asn1XerEncodeBuffer;
import com.lorsaza.management.framework.rpc.protocol.ClientMessage;
import com.lorsaza.management.framework.rpc.protocol.Invoke;
import com.lorsaza.management.framework.rpc.protocol.Operation;
import com.lorsaza.management.framework.rpc.protocol.Operation_operation;
import com.lorsaza.management.framework.rpc.protocol.Parameter;
import com.lorsaza.management.framework.rpc.protocol.Parameter_intArray;
import com.lorsaza.management.framework.rpc.protocol.Parameter_stringArray;
import com.lorsaza.management.framework.rpc.protocol.Parameters;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.Socket;

public class PClient {

  /**
   * Set after the first message is written and after the loop, so the printed total leaves out the
   * first message.
   */
  static long start;
  static long end;
  public static void main(String[] args) throws Exception {
    // Four arguments mean host, port, encoding and count; three mean file name, encoding and
    // count. Exit status 1 marks a wrong argument count, 2 an unknown encoding.
    if (args.length != 4 && args.length != 3) {
      System.err.println("Usage:\n" +
                         "bin\\run com.lorsaza.management.framework.rpc.PClient [host] [port] [BER/XER] [num-messages]\n" +
                         "or\n" +
                         "bin\\run com.lorsaza.management.framework.rpc.PClient [filename] [BER/XER] [num-messages]");
      System.exit(1);
    }

    int num = 0;
    OutputStream out = null;
    String messageType = null;

    if (args.length == 4) {
      num = Integer.parseInt(args[3]);
      Socket sock = new Socket(args[0], Integer.parseInt(args[1]));
      out = sock.getOutputStream();
      messageType = args[2];
    } // if
    else { // just out file
      num = Integer.parseInt(args[2]);
      out = new BufferedOutputStream(new FileOutputStream(args[0]));
      messageType = args[1];
    } // else just out file

    if (messageType.equals("XER"))
      sendXERMessage(out, num);
    else if (messageType.equals("BER"))
      sendBERMessages(out, num);
    else {
      System.err.println("Unknown message type-" + messageType);
      System.exit(2);
    } // else
    System.out.println("Total=" + (end-start));
  } // main

  static void sendBERMessages(OutputStream out, int num) throws Exception {
    ClientMessage mes = createBaseMessage();
    Asn1BerEncodeBuffer buf = new Asn1BerEncodeBuffer();
    // The first message is sent before timing starts, so with num 1 only that message is written
    // and the loop does not run.
    modifyMessage(mes, 0);
                      // Resetting the buffer before each encode keeps earlier messages out of the
                      // bytes written.
                      buf.reset();
    mes.encode(buf);
    buf.write(out);
    start = System.currentTimeMillis();
    for (int i = 1; i < num; ++i) {
      modifyMessage(mes, i);
                        buf.reset();
      mes.encode(buf);
      buf.write(out);
    } // for
    end = System.currentTimeMillis();
    out.flush();
    // Waits for one byte on standard input before closing, so the connection stays open until the
    // user presses Enter.
    System.in.read();
    out.close();
  } // sendBERMessages

  static void sendXERMessage(OutputStream out, int num) throws Exception {
    ClientMessage mes = createBaseMessage();
    Asn1XerEncodeBuffer buf = new Asn1XerEncodeBuffer();
    modifyMessage(mes, 0);
                buf.reset();
                // Each XER message is wrapped as its own document with start and end markers.
                buf.encodeStartDocument();
    mes.encode(buf);
    buf.encodeEndDocument();
    buf.write(out);
    start = System.currentTimeMillis();
    for (int i = 1; i < num; ++i) {
      modifyMessage(mes, i);
                        buf.reset();
                        buf.encodeStartDocument();
      mes.encode(buf);
      buf.encodeEndDocument();
      buf.write(out);
    } // for
    end = System.currentTimeMillis();
    out.flush();

    out.close();
  } // sendXERMessage

  static ClientMessage createBaseMessage() {
    // Thread number 100 and counter 1000 are replaced on every modifyMessage call, and the three
    // argument slots stay unset until then, so modifyMessage must run before any encode.
    Operation mes = new Operation(100, 1000, null);
    Operation_operation oper = new Operation_operation();
    Invoke invoke = new Invoke("SMM", "login", null);
    Parameters params = new Parameters(3);
    invoke.arguments = params;
    oper.set_invoke(invoke);
    mes.operation = oper;
    ClientMessage result = new ClientMessage();
    result.set_operation(mes);

    return result;
  } // createBaseMessage

  /**
   * Refills the shared message in place from num: the thread number and counter become num, then a
   * string, a six-string array and a five-int array are built. For num 7 this gives user7,
   * string_param_7.0 to string_param_7.5, and the integers 7 to 11.
   */
  static void modifyMessage(ClientMessage clientMessage, int num) {
    Operation _operation = (Operation) clientMessage.getElement();
    _operation.threadNumber = new Asn1Integer(num);
    _operation.operationCounter = new Asn1Integer(num);
    Operation_operation oper = _operation.operation;
    Invoke invoke = (Invoke) oper.getElement();
    Parameters params = invoke.arguments;

    params.elements[0] = new Parameter();
    params.elements[0].set_string(new Asn1UTF8String("user" + num));

    params.elements[1] = new Parameter();
    Parameter_stringArray stringArray = new Parameter_stringArray(6);
    for (int i = 0; i < 6; ++i)
      stringArray.elements[i] = new Asn1UTF8String("string_param_" + num + "." + i);

    params.elements[1].set_stringArray(stringArray);

    params.elements[2] = new Parameter();
    Parameter_intArray intArray = new Parameter_intArray(5);
    for (int i = 0; i < 5; ++i)
      intArray.elements[i] = new Asn1Integer(num + i);
    params.elements[2].set_intArray(intArray);
  } // modifyMessage

} // class PClient
