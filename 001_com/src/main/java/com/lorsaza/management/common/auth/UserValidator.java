package com.lorsaza.management.common.auth;

public interface UserValidator {
    
    /**
     * Higher levels grant more. The constants are int while the methods use long.
     */
    public static final int NOT_AUTHENTICATED = -1;
    public static final int USER_AUTH_LEVEL = 5;
    public static final int ADMIN_AUTH_LEVEL = 10;
    public static final int ROOT_AUTH_LEVEL = 15;
        
    /**
     * 
     * @param username
     * @param password
     * @param requiredAuthLevel
     * @return the UserValidator.NOT_AUTHENTICATED if failed, else the resulting auth level that access is granted for
     */
    public long validateUser(String username, String password, long requiredAuthLevel);
    /**
     * authLevel is expected to be one of the levels above.
     */
    public void setUser(String username, String password, long authLevel);
    public boolean userExists(String username);
    /**
     * 
     * @param username
     * @return null is OK, otherwise an error messages
     */
    public String deleteUser(String username);
    public String[] getUsers();
}
