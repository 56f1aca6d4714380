package com.lorsaza.management.framework.authorization;

/**
 * Password source used for password-based authentication.
 */
public interface PasswordSource
{

    /**
     * return the password for a specific user
     */
    public String getPassword(String username); 

    /**
     * Set the password for a given user
     */
    public boolean setPassword(String username, String password) throws IllegalArgumentException; 

    /**
     * Check the password 
     * @param username  user name
     * @param password  password
     * @return true if the password check succeeded
     */
    public boolean checkPassword(String username, String password); 

}
