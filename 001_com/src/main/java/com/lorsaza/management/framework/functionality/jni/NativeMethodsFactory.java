package com.lorsaza.management.framework.functionality.jni;

/**
 * Returns an interface to native methods instance.
 * <p>
 * This factory maintains the distinction of NativeNethods interface and
 * DirectLinkNativeMethodsInterface. Clients should know which interface to use
 * according to their needs.
 * 
 */
public final class NativeMethodsFactory {
	/**
	 * prevent construction of this class
	 */
	private NativeMethodsFactory() {
	}

	@Override
	public String toString() {
		return super.toString();
	}

	private static NativeMethodsInterface methods = null;
	private static DirectLinkNativeMethodsInterface directLinkMethods = null;

	static public NativeMethodsInterface getNativeMethods() {
		// The default is cached once, so setNativeMethods must be called before the first get to
		// take effect.
		if (methods == null) {
			methods = NativeMethods.getInstance();
		}
		return methods;
	}

	/**
	 * The target object is to obtain direct link functionality.
	 */
	static public DirectLinkNativeMethodsInterface getDirectLinkNativeMethods() {
		if (directLinkMethods == null) {
			directLinkMethods = DirectLinkNativeMethods.getInstance();
		}
		return directLinkMethods;
	}

	/**
	 * The set NativeMethod will be returned by future call to
	 * getNativeMethods().
	 * 
	 * @param methodsInstance
	 *            the method to set
	 */
	static public void setNativeMethods(NativeMethodsInterface methodsInstance) {
		methods = methodsInstance;
	}

	/**
	 * The set DirectLinkNativeMethods will be returned by
	 * future call to getDirectLinkNativeMethods().
	 * 
	 * @param methodsInstance
	 *            the method to set
	 */
	static public void setNativeMethods(
			DirectLinkNativeMethodsInterface methodsInstance) {
		directLinkMethods = methodsInstance;
	}
}
