/*
 * Checks a name and password through a native method and reports the result. A static block loads
 * both native libraries when the class initializes, before any call to check() reaches
 * checkShadowPwd; main wraps check() for command-line use.
 */
package com.lorsaza.management.radiusproxy.theorem.radserver.examples.authserver;

/**
 * Used to call check() to check a password against the /etc/passwd and /etc/shadow files on a Linux machine.
 *
 */
public class ShadowPassword {
	private static final String SHPWD_LIB = "java-axl-shpwd";
    private static final String CRYPT_LIB = "crypt";


    static {
    	// If either library cannot be found, class initialization fails and no method can run.
    	System.loadLibrary(SHPWD_LIB);
    	System.loadLibrary(CRYPT_LIB);
    }

    public static void main(String args[]) {

        String name;
        String password;
        boolean result;
        ShadowPassword sp = new ShadowPassword();

        // Exactly two arguments are required; any other count exits with status 1.
        if (args.length != 2) {
            System.err.println("Need both name and password.");
            System.exit(1);
        }

        name = args[0];
        password = args[1];

        result = sp.check(name, password);
        // Prefixing "Not " gives either "Not Authenticated." or "Authenticated.", and both end
        // with exit status 0.
        if (result != true) {
            System.out.print("Not ");
        }
        System.out.println("Authenticated.");
        System.exit(0);

    }

    private native boolean checkShadowPwd(String name, String password);


    public boolean check(String name, String password) {
        return checkShadowPwd(name, password);
    }
}
