package com.lorsaza.management.framework.functionality;

import com.lorsaza.management.framework.functionality.jni.IllegalNativeMethodCallException;

import java.util.Collection;
import java.util.HashMap;

/**
 * Holds a collection of Functions
 */
public class Functions {
	protected static final String NEWLINE = System.getProperty("line.separator");
	protected HashMap functions = new HashMap();
	protected HashMap functionCodes = new HashMap();
	protected HashMap notifications = new HashMap();
	protected HashMap notificationCodes = new HashMap();
	protected HashMap securityGroups = new HashMap();
	protected HashMap exposureGroups = new HashMap();
	protected Definitions argTypes;
	protected Definitions definitions = new Definitions("definition");
	protected Function currFunc;
	
	public Functions() {
		argTypes = new Definitions("argument type");
	}

	public void putDefinition(String key, String value) {
		definitions.put(key, value);
	}

	public void putArgType(String key, String value) {
		argTypes.put(key, value);
	}

	/**
	 * currFunc is replaced before the duplicate check, so a rejected duplicate still becomes the
	 * target of the following setCurrFunction calls.
	 */
	public void putFunction(String name, boolean isAlsoNotification) {
		currFunc = new Function(name);
		if (functions.containsKey(name)) {
			throw new RuntimeException("Multiple definition of function \""+name+'"');
		}
		functions.put(name, currFunc);
		if (isAlsoNotification) {
			putNotificationSub(name);
		}
	}

	/**
	 * A notification-only entry is never added to functions, so invoke cannot reach it.
	 */
	public void putNotification(String name) {
		currFunc = new Function(name);
		putNotificationSub(name);
	}

	protected void putNotificationSub(String name) {
		if (notifications.containsKey(name)) {
			throw new RuntimeException("Multiple definition of notification \""+name+'"');
		}
		notifications.put(name, currFunc);
	}
	
	/**
	 * Every setCurrFunction and currFunc method needs a prior putFunction or putNotification, or
	 * it fails with NullPointerException.
	 */
	public void setCurrFunctionJavaMethod(String name) {
		currFunc.setJavaMethod(name);
	}

	public void setCurrFunctionNativeFuncCode(String valueString) {
		// Throws NumberFormatException when the text is not an integer.
		currFunc.setNativeFuncCode(new Integer(valueString));
	}

	public void setCurrFunctionExposureGroup(String groupName) {
		// Interns the group name, so every function in a group shares one String instance.
		if (!exposureGroups.containsKey(groupName))
			exposureGroups.put(groupName, groupName);
		currFunc.setFunctionExposureGroup((String)exposureGroups.get(groupName));
	}

	public void setCurrFunctionDesc(String desc) {
		currFunc.setDesc(desc);
	}

	public void currFuncAddArg(String dir, String type, String name) {
		// The type is resolved through the argument type definitions when the argument is added,
		// so the type must be defined before it is used.
		currFunc.addArg(dir, argTypes.get(type), name);
	}

	public void currFuncFinishedArgs(boolean isBestEffortNotification) {
		currFunc.finishedArgs(isBestEffortNotification);
	}

	public void setCurrFuncLastArgDesc(String desc) {
		currFunc.setLastArgDesc(desc);
	}

	public void setCurrFuncLastArgDefaultValue(String defVal) {
		currFunc.setLastArgDefaultValue(defVal);
	}
	
	public void setCurrFunctionSecurityGroup(String desc) {
		if (!securityGroups.containsKey(desc))
			securityGroups.put(desc, desc);
		currFunc.setSecurityGroup((String)securityGroups.get(desc));
	}
	
	public String getDefinition(String key) {
		return definitions.get(key);
	}

	public String toString() {
		String s = "";
		Function[] funcs = toFuncArray();
		for (int i = 0; i < funcs.length; i++) {
			if (i > 0)
				s = s.concat(NEWLINE);
			s = s.concat(funcs[i].toString());
		}
		return s;
	}

	public Function[] toFuncArray() {
		Collection values = functions.values();
		return (Function[])values.toArray(new Function[values.size()]);
	}
	public Function[] toNotificationsArray() {
		Collection values = notifications.values();
		return (Function[])values.toArray(new Function[values.size()]);
	}

	/**
	 * @param functionName the name of the function
	 * @param inArgs the InArgs
	 * @param userType the caller's user type
	 * @param user the calling user
	 * @param privilegeLevel the caller's privilege level
	 * @return the Arguments with any of the function's InOutArgs and OutArgs
	 * @exception IllegalNativeMethodCallException Thrown if the function call failed
	 * @exception NativeMethodStatusFailException Thrown if the native method returned with a failure status
	 */
	public Arguments invoke(String functionName, Arguments inArgs, long userType, String user, long privilegeLevel) throws IllegalNativeMethodCallException, NativeMethodStatusFailException {
		Function func = (Function)functions.get(functionName);
		// An unknown functionName gives a null func and a NullPointerException.
		return func.invoke(inArgs, userType, user, privilegeLevel);
	}
	
	private final static Arguments EMPTY_ARGS = new Arguments();

	/**
	 * Call a Function.
	 * Convert params to Arguments, if necessary, and call the Function.
	 * @param functionName the name of the function
	 * @param params either a single Arguments, name/value pairs or positional values
	 * @param userType the caller's user type
	 * @param user the calling user
	 * @param privilegeLevel the caller's privilege level
	 * @return the Arguments with any of the function's InOutArgs and OutArgs
	 * @exception IllegalNativeMethodCallException Thrown if the function call failed
	 * @exception NativeMethodStatusFailException Thrown if the native method returned with a failure status
	 */
	public Arguments invoke(String functionName, Object[] params, long userType, String user, long privilegeLevel) throws IllegalNativeMethodCallException, NativeMethodStatusFailException {
		Function func = (Function)functions.get(functionName);
		if (params.length == 1 && params[0] instanceof Arguments) {
			return func.invoke((Arguments)params[0], userType, user, privilegeLevel);
		}
		if (params.length == 0) {
			return func.invoke(EMPTY_ARGS, userType, user, privilegeLevel);
		}
		// Scalar values are turned into their strings; arrays and nulls pass through unchanged.
		Object[] _params = new Object[params.length];
		Arguments inArgs = null;
		for (int i = 0; i < params.length; i++) {
			_params[i] = (params[i] == null || params[i].getClass().isArray())?
					params[i]:
					params[i].toString();
		}
		// first try the params as name/value pairs, otherwise as positional values; missing args take their default values
		ArgumentDefinition[] inargsdefs = func.getInputArgumentDefinitionArray();
		int funcArgNum = func.getNumberOfInArgs();
		boolean isOk = false;
		// Name/value pairs are tried only with an even count no larger than twice the input count.
		// For example, a function with 3 inputs accepts 2, 4 or 6 values here.
		if (_params.length % 2 == 0 && _params.length <= (funcArgNum << 1)) {
			isOk = true;
			inArgs = new Arguments(_params);
			for (int i = 0; i < inargsdefs.length; i++) {
				if (!inArgs.containsKey(inargsdefs[i].getName())) {
					String defVal = inargsdefs[i].getDefaultValue();
					if (defVal == null) {
						isOk = false;
						break;
					} else {
						inArgs.putArgument(inargsdefs[i].getName(), defVal);
					}
				}
			}
			// The names-first guess is dropped if a name is unknown, which makes the count differ,
			// or if a missing argument has no default.
			isOk = isOk && funcArgNum == inArgs.getNumberOfArguments();
		}
		// Positional fallback. For example, with 3 inputs and 2 values, the third input takes its
		// default value, or an exception is thrown if it has none.
		if (! isOk) {
			if (_params.length > funcArgNum)
				throw new java.lang.IllegalArgumentException("Illegal number of argumemts ["+_params.length+"] provided to "+func.getName());
			inArgs = new Arguments();
			for (int i = 0; i < _params.length; i++) {
				inArgs.putArgument(inargsdefs[i].getName(), _params[i]);
			}
			for (int i = _params.length; i < funcArgNum; i++) {
				String defVal = inargsdefs[i].getDefaultValue();
				if (defVal == null) {
					throw new java.lang.IllegalArgumentException("Illegal number of argumemts ["+_params.length+"] provided to "+func.getName()+" : no default value for parameter "+inargsdefs[i].getName());
				} else {
					inArgs.putArgument(inargsdefs[i].getName(), defVal);
				}
			}
		}
		return func.invoke(inArgs, userType, user, privilegeLevel);
	}

	public boolean containsNotification(String notificationName) {
		return notifications.containsKey(notificationName);
	}
	public boolean containsFunction(String functionName) {
		return functions.containsKey(functionName);
	}
	public Function get(String functionName) {
		return (Function)functions.get(functionName);
	}
	public Function get(int code) {
		return (Function)functionCodes.get(new Integer(code));
	}
	public Function getNotification(int code) {
		return (Function)notificationCodes.get(new Integer(code));
	}
	public Function getNotification(String name) {
		return (Function)notifications.get(name);
	}
	/**
	 * This must run after every function and notification is registered; codes from later entries
	 * are not looked up. Equal codes overwrite, so the last one wins.
	 */
	public void buildCodesHash() {
		Collection values = functions.values();
		Function[] funcs = (Function[])values.toArray(new Function[values.size()]);
		for (int i = 0; i < funcs.length; i++) {
			functionCodes.put(new Integer(funcs[i].getCode()), funcs[i]);
		}
		values = notifications.values();
		funcs = (Function[])values.toArray(new Function[values.size()]);
		for (int i = 0; i < funcs.length; i++) {
			notificationCodes.put(new Integer(funcs[i].getCode()), funcs[i]);
		}
	}
}
