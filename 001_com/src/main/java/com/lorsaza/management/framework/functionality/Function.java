/*
 * Describes one callable function, either a native one identified by a code or one tied to a Java
 * method name, with its ordered argument definitions and access groups. Definitions are built in a
 * set order: the constructor, then addArg calls (each optionally followed by setLastArgDesc or
 * setLastArgDefaultValue), then one finishedArgs call that freezes them into arrays. invoke
 * converts caller Arguments into string inputs in the order of the input definitions and calls the
 * native layer with the function code and user details. It then maps the returned parameters back
 * to names through parametersToArguments.
 */
package com.lorsaza.management.framework.functionality;

import com.lorsaza.management.common.ArrayUtilities;
import com.lorsaza.management.common.InvocationException;
import com.lorsaza.management.framework.functionality.jni.IllegalNativeMethodCallException;
import com.lorsaza.management.framework.functionality.jni.NativeMethodCallOutputParametersImpl;
import com.lorsaza.management.framework.functionality.jni.NativeMethodsFactory;

import java.util.ArrayList;

import org.apache.log4j.Logger;

public class Function {
    private static Logger logcat = Logger.getLogger("com.lorsaza.management.framework.functionality.Function-all");
    private static Logger errorLogger = Logger.getLogger("com.lorsaza.management.framework.functionality.Function" + ".errors");
    protected String name;
    protected String desc;
    protected int nativeFuncCode;
    protected String javaMethod;
    protected String securityGroup;
    protected String exposureGroup;
    /**
     * Working list used only while arguments are being added; finishedArgs sets it to null.
     */
    protected ArrayList argsDefs;
    /**
     * Counts definitions with the IN bit, including INOUT ones, and sizes inArgsDefsArray.
     */
    protected int numberOfInArgs;
    protected ArgumentDefinition[] argsDefsArray;
    protected ArgumentDefinition[] inArgsDefsArray;
    protected boolean bestEffortNotification = false;

    public Function(String funcName) {
        name = funcName;
        desc = "";
        argsDefs = new ArrayList();
        numberOfInArgs = 0;
        securityGroup = null;
        exposureGroup = null;
    }


    public final String getName() {
        return name;
    }

    public final String getDesc() {
        return desc;
    }

    public final int getCode() {
        return nativeFuncCode;
    }

    public final String getJavaMethod() {
        return javaMethod;
    }


    public final String getSecurityGroup() {
        return securityGroup;
    }

    
    public final String getExposureGroup() {
       return exposureGroup;
    }


    public final boolean isBestEffortNotification() {
        return bestEffortNotification;
    }


    public final void setDesc(String description) {
        desc = description;
    }

    public final void setNativeFuncCode(int code) {
        nativeFuncCode = code;
    }

    public final void setJavaMethod(String methodName) {
        javaMethod = methodName;
    }


    public final void setSecurityGroup(String group) {
        securityGroup = group;
    }

    
    public final void setFunctionExposureGroup(String group) {
        exposureGroup = group;
    }


    /**
     * The parameters arrive as direction, type, name and are reordered for the ArgumentDefinition
     * constructor, which takes the name before the class name. A bad direction throws before
     * anything is counted or added.
     */
    public void addArg(String dir, String type, String argName) {
        ArgumentDefinition argdef = new ArgumentDefinition(dir, argName, type);
        if (argdef.isIn()) {
            numberOfInArgs++;
        }
        argsDefs.add(argdef);
    }

    /**
     * Applies to the most recently added argument, so it must follow the matching addArg call.
     */
    public void setLastArgDesc(String description) {
        if (argsDefs.size() == 0)
            throw new RuntimeException("setLastArgDesc was called when no args allocated for " + description);
        ArgumentDefinition arg = (ArgumentDefinition) argsDefs.get(argsDefs.size() - 1);
        arg.setDesc(description);
    }

    
    public void setLastArgDefaultValue(String defVal) {
        if (argsDefs.size() == 0) throw new RuntimeException("setLastArgDefaultValue was called when no args allocated for " + defVal);
        ArgumentDefinition arg = (ArgumentDefinition) argsDefs.get(argsDefs.size() - 1);
        arg.setDefaultValue(defVal);
        logcat.debug("setLastArgDefaultValue was called" + defVal);
    }

    
    /**
     * Must be called once, after the last addArg and before invoke, toString or the array getters,
     * which otherwise see null. Afterwards addArg and the setLastArg methods fail with
     * NullPointerException because the list is gone.
     */
    public void finishedArgs(boolean isBestEffortNotification) {
        bestEffortNotification = isBestEffortNotification;
        //array list contains every argument
        argsDefsArray = (ArgumentDefinition[]) argsDefs.toArray(new ArgumentDefinition[argsDefs.size()]);
        inArgsDefsArray = new ArgumentDefinition[numberOfInArgs];
        int index = 0;
        //this array contains only in arguments
        for (int i = 0; i < argsDefsArray.length; i++) {
            if (argsDefsArray[i].isIn()) {
                inArgsDefsArray[index++] = argsDefsArray[i];
            }
        }
        argsDefs = null;

    }

    public final ArgumentDefinition[] getArgumentDefinitionArray() {
        return argsDefsArray;
    }

    public final ArgumentDefinition[] getInputArgumentDefinitionArray() {
        return inArgsDefsArray;
    }
    
    public Arguments invoke(Arguments inArgs, long userType, String user, long privilegeLevel) throws IllegalNativeMethodCallException, NativeMethodStatusFailException {

         NativeMethodCallOutputParametersImpl out;

        ArrayList inList = new ArrayList(numberOfInArgs); // przygotuj tylko wartosci z argsDefsArray[i] dla ktorych argsDefsArray[i].isIn()

        // Each input is turned into text: an array through ArrayUtilities.arrayToStrings and any
        // other value through toString, so an Integer 5 is sent as "5".
        for (int i = 0; i < numberOfInArgs; i++) {
            ArgumentDefinition arg = inArgsDefsArray[i];
            Object obj;
            if ((obj = inArgs.get(arg.getName())) != null) {
                if (obj.getClass().isArray()) {
                    inList.add(ArrayUtilities.arrayToStrings(obj));
                } else {
                    inList.add(obj.toString());
                }
            } else {
                // A missing or null value falls back to the declared default string. Without a
                // default, a FunctionArgumentException is logged and thrown before the native
                // layer is reached.
                if (arg.getDefaultValue() == null) {
                    String err = "Did not specify argument value for " + arg.getName() + " function " + this.getName();
                    FunctionArgumentException e = new FunctionArgumentException(err);
                    logcat.error(err, e);
                    throw e;
                } else {
                    inList.add(arg.getDefaultValue());
                }
            }
        }

        Object[] nativeArgs = inList.toArray(new Object[numberOfInArgs]);

        if (logcat.isDebugEnabled()) {
            logcat.debug("going to invoke " + getName() + '(' + inArgs + ')');
        }
            out = new NativeMethodCallOutputParametersImpl();
            // The native call fills the output holder; user type, user name and privilege level
            // are passed through unchanged.
            NativeMethodsFactory.getNativeMethods().invoke(getCode(), nativeArgs, out, userType, user, privilegeLevel);

        if (logcat.isDebugEnabled()) {
            logcat.debug("finished invoke " + getName() + ", ret=" + out);
        }

        // A false status becomes a NativeMethodStatusFailException carrying the native error
        // string, code and descriptions, plus the function name with its inputs. No output mapping
        // is attempted.
        if (!out.getStatus()) {
            if (errorLogger.isDebugEnabled()) {
                errorLogger.debug("Error returned from " + getName() + ", inArgs=" + inArgs + ", ret=" + out);
            }
            throw new NativeMethodStatusFailException(out.getErrorString(), new Integer(out.getErrorCode()), out.getErrorDescription(), out.getDetailedErrorDescription(), getName() + ':' + inArgs);
        }

        Arguments outArgs = parametersToArguments(out, true);

        if (logcat.isDebugEnabled()) {
            logcat.debug("returned object from " + getName() + " converted to hash: " + outArgs);
        }

        return outArgs;


    }

    /**
     * Native output parameters are positional, and cnt advances only for selected definitions.
     * With definitions IN a, OUT b, INOUT c and onlyOut true, parameter 0 becomes b and parameter
     * 1 becomes c; with onlyOut false, a, b and c take 0, 1 and 2. Runtime failures are wrapped in
     * an InvocationException naming the function.
     */
    public Arguments parametersToArguments(com.lorsaza.management.framework.functionality.jni.NativeMethodCallOutputParametersImpl params, boolean onlyOut) {

        try {
            Arguments args = new Arguments();
            int cnt = 0;
            for (int i = 0; i < argsDefsArray.length; i++) {
                ArgumentDefinition arg = argsDefsArray[i];
                if ((arg.isOut() || !onlyOut)) {
                    Object p = params.getParameter(cnt++);
                    args.putArgument(arg.getName(), p);
                }
            }
            return args;

        } catch (RuntimeException e) {

            throw new InvocationException(e, "Error in arguments preparation (onlyOut=" + onlyOut + ") for " + getName() + " from " + params);
        }
    }

    /**
     * Shows the kind (Java or native), the signature built from each argument's toString, and the
     * description. It then adds either the Java method or the native code, and the security group
     * if one is set.
     */
    public String toString() {
        String s;
        if (javaMethod != null)
            s = "JavaFunc ";
        else
            s = "native ";

        s += name + '(';
        for (int i = 0; i < argsDefsArray.length; i++) {
            if (i > 0) s += ", ";
            ArgumentDefinition arg = argsDefsArray[i];
            s += arg.toString();
        }
        s += ") " + (desc != null ? desc : "") + "\n";

        if (javaMethod != null) {
            s += "  JavaMethod: " + javaMethod;
        } else {
            s += "  NativeFuncCode:" + nativeFuncCode;
        }
        s += (securityGroup != null ? "  Security Group = " + securityGroup + '\n' : "");

        return s;
    }

    /**
     * Combines the native code with the hash of the Java method name, treating a missing method
     * name as 0.
     */
    public int hashCode() {
        return nativeFuncCode + (javaMethod != null ? javaMethod.hashCode() : 0);
    }

    /**
     * Both counts read the frozen arrays and so need finishedArgs to have run first.
     */
    int getNumberOfArgs() {
        return argsDefsArray.length;
    }

    int getNumberOfInArgs() {
        return inArgsDefsArray.length;
    }
}
