package com.lorsaza.management.common;

import com.lorsaza.management.framework.functionality.Arguments;
import com.sun.jdmk.ProxyHandler;

import java.lang.reflect.InvocationTargetException;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.management.MBeanServer;
import javax.management.loading.DefaultLoaderRepository;

/**
 * Static helpers for turning string type names and string values into the classes and objects used
 * for reflective and MBean invocations, and for running invocation descriptors.
 */
public class InvocationHelper {

    private static final String STRING_CLASS_NAME = "java.lang.String";

    /**
     * Maps primitive array signatures (e.g. "int[]") to their JVM class names
     */
    private static Hashtable signaturesTranslations = new Hashtable();      

    static {
       signaturesTranslations.put("int[]",new int[0].getClass().getName());
       signaturesTranslations.put("float[]",new float[0].getClass().getName());
       signaturesTranslations.put("double[]",new double[0].getClass().getName());
       signaturesTranslations.put("boolean[]",new boolean[0].getClass().getName());
       signaturesTranslations.put("char[]",new char[0].getClass().getName());
       signaturesTranslations.put("byte[]",new byte[0].getClass().getName());
       signaturesTranslations.put("short[]",new short[0].getClass().getName());
       signaturesTranslations.put("long[]",new long[0].getClass().getName());
    }


  /**
   * Maps each type name to a Class, index for index; the result has the same length as the input
   * and an empty input gives an empty array. A null element throws NullPointerException.
   */
  public static Class[] stringArrayToClassArray(String[] signature) 
                                        throws ClassNotFoundException {

    Class[] classSignature = new Class[signature.length];
       for (int j=0;j<signature.length;j++) {
          // The eight primitive names map to the primitive TYPE classes because no class loader
          // can load them by name.
          if (signature[j].equals("int")) {
            classSignature[j] = Integer.TYPE;
          } else if (signature[j].equals("boolean")) {
            classSignature[j] = Boolean.TYPE;
          } else if (signature[j].equals("float")) {
            classSignature[j] = Float.TYPE;
          } else if (signature[j].equals("double")) {
            classSignature[j] = Double.TYPE;
          } else if (signature[j].equals("byte")) {
            classSignature[j] = Byte.TYPE;
          } else if (signature[j].equals("short")) {
            classSignature[j] = Short.TYPE;
          } else if (signature[j].equals("long")) {
            classSignature[j] = Long.TYPE;
          } else if (signature[j].equals("char")) {
            classSignature[j] = Character.TYPE;
          } else {
            // Array names such as "int[]" or "java.lang.String[]" must be put in JVM form first,
            // since loadClass and forName do not accept the "[]" syntax.
            String sig = normalizeSignature(signature[j]);
            try {
              // The MBean loader repository is tried first so that classes loaded by registered
              // MBean class loaders are found; the caller's own class loader is only the fallback,
              // and its ClassNotFoundException reaches the caller.
              classSignature[j] = DefaultLoaderRepository.loadClass(sig);
            } catch (ClassNotFoundException e) {
              classSignature[j] = Class.forName(sig);
            }
          }
       }
     return classSignature;
  }
  
  
  /**
   * Returns the JVM class name for a type name: one-dimensional primitive arrays come from the
   * table, other "[]" names are rewritten, and any other name is returned unchanged.
   */
  private static String normalizeSignature(String sig) {
    String tmp = (String) signaturesTranslations.get(sig);
    if (tmp != null) { return tmp; }
    if (sig.endsWith("[]")) {
      sig = normalizeArray(sig);
    }
    return sig;
  }
  
  /**
   * Adds one "[" per trailing "[]" and wraps the element name in "L...;". For example
   * "java.lang.String[][]" becomes "[[Ljava.lang.String;". Primitive element types are not
   * translated here, so "int[][]" becomes "[[Lint;".
   */
  private static String normalizeArray(String sig) {
    if (sig.endsWith("[]")) {
      return "["+normalizeArray(sig.substring(0,sig.length()-2));
    } else {
      return "L"+sig+";";
    }
  }
  
  /**
   * Two names are equal if they match after normalization, so "int[]" and "[I" compare equal.
   */
  public static boolean compareSignatures(String sig1,String sig2) {
    sig1 = normalizeSignature(sig1);
    sig2 = normalizeSignature(sig2);
    
    return sig1.equals(sig2);
  }
  
  /** Create a new <b>Object[]</b> array containing instances of the classes
   *  designated by the given string array <code>signature</code>, with
   *  values set to the strings values in the given <code>values</code>
   *  array.
   *
   *  <p>values[n] is parsed by the signature[n] constructor that takes a
   *  String, or by the matching wrapper class for the primitive types
   *  <code>byte</code>,<code>int</code>,<code>boolean</code>,
   *  <code>float</code>,<code>double</code>,<code>short</code>,
   *  <code>long</code>.
   *
   *  @param signature A String array designating the classes of the
   *         required instances (e.g. {"java.lang.Integer",...}.
   *  @param values A String array containing string values (e.g. {"1",...}.
   *
   *  @return An Object[] containing instances of the classes designated by
   *          {@code signature[n]}, and initialized with values designated
   *          by {@code values[n]}, using the constructor of the given
   *          {@code signature[n]} class, that takes a String parameter.
   *
   *  @throws ClassNotFoundException if the classes set in signature were
   *          not found in the classpath.
   *  @throws NoSuchMethodException If some sig<code>nature[n]</code> have
   *          no constructor that takes a String parameter.
   *  @throws InstantiationException If some <code>signature[n]</code>
   *          are abstract classes.
   *  @throws IllegalAccessException If some signature<code>[n]</code>
   *          constructors are not accessible.
   *  @throws InvocationTargetException If some of the signature
   *          constructors throw an exception.
   **/
  public static Object[] instantiateStrings(String[] signature,
                                            String[] values)
       throws ClassNotFoundException, NoSuchMethodException,
              InstantiationException, IllegalAccessException,
              InvocationTargetException {
    // The two arrays must be parallel. A values array shorter than signature throws
    // ArrayIndexOutOfBoundsException, and extra values are ignored.
    Object[] vals = new Object[signature.length];
    Class[]  sig = { String.class };

    for (int j=0;j<signature.length;j++) {
      // "char" has no branch here, so it falls through to Class.forName("char") and fails with
      // ClassNotFoundException.
      if (signature[j].equals("int")) {
        vals[j] = new Integer(values[j]);
      } else if (signature[j].equals("boolean")) {
        vals[j] = new Boolean(values[j]);
      } else if (signature[j].equals("float")) {
        vals[j] = new Float(values[j]);
      } else if (signature[j].equals("double")) {
        vals[j] = new Double(values[j]);
      } else if (signature[j].equals("byte")) {
        vals[j] = new Byte(values[j]);
      } else if (signature[j].equals("short")) {
        vals[j] = new Short(values[j]);
      } else if (signature[j].equals("long")) {
        vals[j] = new Long(values[j]);
      } else {
        // Only the default class loader is used here, unlike stringArrayToClassArray, and array
        // names are not normalized.
        vals[j] = Class.forName(signature[j]).getConstructor(sig).newInstance(new Object[] {values[j]});
      }
    }
    return vals;
  }


  /**
   * Splits on any of the separator characters and drops empty tokens, so "a,,b" with "," gives
   * {"a","b"}. A null string gives null, and an empty one gives an empty array.
   */
  public static String[] stringToStringArray( String arr, String separtorChars) {
    if(arr==null ) return null;
    Vector v = new Vector();
    StringTokenizer tok = new StringTokenizer(arr,separtorChars);
    while(tok.hasMoreTokens()) {
       v.addElement( tok.nextToken() );
    }
    int i;
    int size = v.size();
    String[] strarr = new String[size];
    for(i=0;i<size;i++) {
       strarr[i]=(String)v.elementAt(i);
    }
    return strarr;
  }

  


  /** Creates a signature from an array of parameters assuming the signature
   *  can be extracted using the Objects classes.
   * 
   */
  public static final String[] createSignature(Object[] params) {
    String[] signature = new String[params.length];
    
    for (int i=0;i<params.length;i++) {
      // A null parameter cannot reveal its type, so it is taken to be a String. Primitive values
      // arrive boxed, so this gives wrapper names such as "java.lang.Integer" rather than "int".
      signature[i] = (params[i]==null)?"java.lang.String":params[i].getClass().getName();
    }
    
    return signature;
  }
  
  /**
   * executes a managed servers operation on a custom proxy handler.
   * The return value is an object, primitive values will be encapsulated 
   * whith java objects (boolean => java.lang.Boolean)
   *
   * @param desc     												desc of the operation
   * @param server													server to perform the operation on
   * @return object with the result of the operation
   */
  public static Object executeDescriptor(InvocationDescriptor desc, ProxyHandler server) throws Exception {
  	// Set-attribute yields null because setAttribute returns nothing.
  	Object tmp=null;
  	
    // type: 0 invoke, 1 get attribute, 2 set attribute, 3 get attributes, 4 set attributes, 5 execute batch
    switch(desc.getType()) {
        case 0:
        	// Params and signature are passed as the descriptor supplies them; their lengths are
        	// expected to match.
        	tmp = server.invoke( desc.getObjectName(), desc.getOperationName(), desc.getParams(), desc.getSignature() );
    		break;
    	case 1:
       		tmp = server.getAttribute( desc.getObjectName(), desc.getAttributeName() );
       		break;
    	case 2:
    		server.setAttribute(desc.getObjectName(), desc.getAttribute() );
    		break;
    	case 3:
    	 	tmp = server.getAttributes( desc.getObjectName(), desc.getAttributeNames() );
    	 	break;
    	case 4:
    		tmp = server.setAttributes(desc.getObjectName(),desc.getAttributes() );
    		break;
    	case 5:
    		tmp = desc.getBatch().execute(server);
    		break;
    	default:
       		throw new IllegalArgumentException("Illegal invocation type:");
    }
    return tmp;
  }
  
  /**
   * executes a operation on the MBeanServer.
   * The return value is an object, primitive values will be encapsulated 
   * whith java objects (boolean => java.lang.Boolean)
   *
   * @param desc     												desc of the operation
   * @param server													server to perform the operation on
   * @return object with the result of the operation
   */
  public static Object executeDescriptor(MBeanServerOperationDescriptor desc, MBeanServer server) throws Exception {
  	// Unregister yields null.
  	Object tmp=null;
  	
    // type: 0 get mbean info, 1 is registered, 2 unregister mbean, 3 create mbean
    switch(desc.getType()) {
        
    	case 0:
       		tmp = server.getMBeanInfo(desc.getObjectName() );
       		break;
    	case 1:
    		// Boxes the result so that callers always receive an Object.
    		tmp = new Boolean(server.isRegistered(desc.getObjectName()));
    		break;
    	case 2:
    	 	server.unregisterMBean(desc.getObjectName() );
    	 	break;
    	case 3:
    		tmp = server.createMBean(desc.getClassName(),desc.getObjectName() );
    		break;
    		
    	 default:
       		throw new IllegalArgumentException("Illegal mbean server operation type:");
    }
    return tmp;
  }
  
    /** return an Arguments object representing result, if possible. Otherwise, throw  IllegalArgumentException */
  public static final Arguments createArgumentsFromResult(Object result) {
    // A null result maps to empty Arguments, so void operations convert without error.
    if (result==null)
      return new Arguments();
      
    if (result instanceof Arguments)
      return (Arguments)result;
    
    // Any object array is accepted, including arrays of a subtype such as String[].
    if (result instanceof Object[])
      return new Arguments((Object[])result);
    
    throw new IllegalArgumentException("can't convert to arguments "+result);
  }
}
