/*
 * Keeps an in-memory Hashtable mapping each username to its plaintext password, seeded from two
 * parallel arrays whose indexes pair users with passwords. Lookups and checks return null or false
 * for a null username or password instead of throwing. Only setPassword applies the 3 to 14
 * character length rule; the constructor stores its passwords without that check.
 */
package com.lorsaza.management.framework.authorization;

import java.io.Serializable;
import java.util.Hashtable;

class SimplePasswordSource implements PasswordSource, Serializable {
    static final int MIN_PASSWORD_LENGTH=3;
    static final int MAX_PASSWORD_LENGTH=14;
    private Hashtable passwords=new Hashtable();
    public SimplePasswordSource(String [] users, String [] matchingPasswords){
        // A duplicate username keeps the later password, because put overwrites. A null element
        // makes Hashtable throw a NullPointerException.
        if(users==null || matchingPasswords==null || users.length!=matchingPasswords.length){
            throw new IllegalArgumentException("Both arguments should not be null and of the same length");
        }
        for(int i=0; i<users.length; i++){
            passwords.put(users[i], matchingPasswords[i]);
        }
    }

    public String getPassword(String username) {
        if(username!=null){
            return (String) passwords.get(username);
        }else{
            return null;
        }
    }

    public boolean setPassword(String username, String password) throws IllegalArgumentException{
        if(username==null || password==null){
            return false;
        }else if(password.length()<MIN_PASSWORD_LENGTH || password.length()>MAX_PASSWORD_LENGTH){
            throw new IllegalArgumentException("Password should be no more than "+MAX_PASSWORD_LENGTH+
                " characters and no less than "+MIN_PASSWORD_LENGTH+" characters.");
        }else{
            passwords.put(username, password);
            return true;
        }
    }

    public boolean checkPassword(String username, String password) {
        if(username!=null && password!=null){
            // The comparison is an exact, case-sensitive equals; an unknown user gives a null
            // realPassword and so false.
            String realPassword=(String) passwords.get(username);
            if(realPassword==null){
                return false;
            }else if(realPassword.equals(password)){
                return true;
            }else{
                return false;
            }
        }else{
            return false;
        }
    }
}
