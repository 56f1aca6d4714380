package com.lorsaza.management.common;

import java.io.FileDescriptor;
import java.security.Permission;

/**
 * A security manager that first asks the security manager it replaced (if any), so a subclass
 * only adds its own checks to those already in force.
 */
public class SecurityManagerWrapper extends SecurityManager {

	/**
	 * Null when no security manager was installed before; then every check here passes.
	 */
	private SecurityManager wrapped;

	/**
	 * Installs the wrapper in place of the current security manager, which it then asks first.
	 */
	public static void wrapSecurityManager(SecurityManagerWrapper wrapper) {
		// Read before installing, so the wrapper never ends up asking itself.
		wrapper.wrapped = System.getSecurityManager();
		// The current manager checks this call and may refuse with a SecurityException, leaving
		// wrapped set but the wrapper not installed.
		System.setSecurityManager(wrapper);
	}

	/**
	 * The other check methods of SecurityManager call checkPermission, so they too reach the
	 * wrapped manager.
	 */
	public void checkPermission(Permission perm) {
		if (wrapped != null)
			wrapped.checkPermission(perm);
	}

	public void checkPermission(Permission perm, Object context) {
		if (wrapped != null)
			wrapped.checkPermission(perm, context);
	}

	public void checkRead(FileDescriptor fd) {
		if (wrapped != null)
			wrapped.checkRead(fd);
	}

	public void checkRead(String file) {
		if (wrapped != null)
			wrapped.checkRead(file);
	}

	public void checkRead(String file, Object context) {
		if (wrapped != null)
			wrapped.checkRead(file, context);
	}

	public void checkWrite(FileDescriptor fd) {
		if (wrapped != null)
			wrapped.checkWrite(fd);
	}

	public void checkWrite(String file) {
		if (wrapped != null)
			wrapped.checkWrite(file);
	}

	public void checkConnect(String host, int port) {
		if (wrapped != null)
			wrapped.checkConnect(host, port);
	}

	public void checkConnect(String host, int port, Object context) {
		if (wrapped != null)
			wrapped.checkConnect(host, port, context);
	}

	public void checkAccept(String host, int port) {
		if (wrapped != null)
			wrapped.checkAccept(host, port);
	}

	public void checkListen(int port) {
		if (wrapped != null)
			wrapped.checkListen(port);
	}
}
