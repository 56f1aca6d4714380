/*
 * Stores users in an encrypted conf file, with one section per username holding the password and
 * auth_level properties. The constructor derives a 32-byte key from system properties and loads
 * the file through EncryptedConfFile. setUser and deleteUser edit the in-memory conf and then
 * re-encrypt the whole file. validateUser, getUsers and userExists read only memory, so changes
 * written to the file by others after construction are not seen.
 */
package com.lorsaza.management.common.auth;

import com.lorsaza.management.common.CompleteConfFile;

import org.apache.log4j.Logger;

public class SmUserValidator implements UserValidator {
    private static Logger logcat = Logger.getLogger(SmUserValidator.class);

    public static final String USER_DOES_NOT_EXIST_ERROR = "Failed to delete non-existing user ";

    protected static final String DEFAULT_USERS_FILE_NAME = "users.ini";
    protected static final String PASSWORD_LABEL = "password";
    protected static final String AUTH_LEVEL_LABEL = "auth_level";
    protected static final long DEFAULT_AUTH_LEVEL = -1;
    
    /**
     * Computed once in the constructor and reused for every later save.
     */
    private byte [] myKey = null;
    protected EncryptedConfFile usersFile = null;
    private String absoluteFilePath = null;
    private static final int KEY_LENGTH = 32;
    private static final String USER_HOME = "user.home";
    private static final String SYSTEM_ARCH = "os.arch";
    private static final String SYSTEM_OS_NAME = "os.name";
    
    /**
     * Builds the key from user.home, os.arch and os.name in the platform default charset, repeated
     * or cut to 32 bytes and then reversed. Only the same user, machine and charset reproduce the
     * key, and so can read the file.
     */
    private byte [] calculateKey() {
        // calculate the key
        byte[] key = new byte[KEY_LENGTH]; 
        String userHome = System.getProperty(USER_HOME); 
        String systemArch = System.getProperty(SYSTEM_ARCH); 
        String osVersion = System.getProperty(SYSTEM_OS_NAME); 
        String concat = userHome + systemArch + osVersion;
        
        byte [] salt = concat.getBytes();
        int saltLength = salt.length;
        int times, remainder;
        int i;
        if (saltLength < KEY_LENGTH)
        {
            times = (KEY_LENGTH / saltLength);
            // For a 10-byte salt: times = 3 and remainder = 32 % 3 = 2, so three full copies fill
            // bytes 0–29 and the first 2 salt bytes fill bytes 30–31.
            remainder = (KEY_LENGTH % times);
            
            // make the key as large as possible by careful byte copy
            for (i=0; i<times; i++)
            {
                System.arraycopy(salt, 0, key, i*salt.length, saltLength);
            }
            // After the loop, i equals times, which makes i*saltLength the first unfilled offset.
            if (remainder > 0)
            {
                System.arraycopy(salt, 0, key, i*saltLength, remainder);
            }
        }
        else
        {
            // A salt of 32 bytes or more is cut to its first 32 bytes.
            System.arraycopy(salt, 0, key, 0, KEY_LENGTH);
        }
        
        // reverse key 
        byte tmp;
        // Swapping key[i] with key[31-i] over the first 16 positions reverses the whole array.
        for (i=0; i<16; i++) {
            tmp=key[i];
            key[i]=key[31-i];
            key[31-i]=tmp;
        }
        
        return key;
    }
    
    public SmUserValidator(String filePath)  {
        try {
            absoluteFilePath = filePath;
            myKey = calculateKey();
            usersFile = new EncryptedConfFile();
            usersFile.decrypt(absoluteFilePath, myKey);
            
            if (logcat.isDebugEnabled()) {
                CompleteConfFile.Section[] sections = usersFile.encFile.getSections();
                logcat.debug("Loaded users: " + sections.length);
                for (int i = 0; i < sections.length; i++) {
                    logcat.debug("Loaded: " + sections[i].getName());
                }
            }
        }
        catch (Exception ex) {
            logcat.error("SmUserValidator:failed to create users validator", ex);
            // The constructor fails rather than yielding a validator with no users when the file
            // cannot be read.
            throw ex;
        }
    }
    
    public void setUser(String username, String password, long authLevel)
    {
        usersFile.encFile.addSection(username);
        usersFile.encFile.setProperty(username, PASSWORD_LABEL, password);
        // The level is stored as decimal text; validateUser reads it back with getLongParam. Every
        // call rewrites the whole file.
        usersFile.encFile.setProperty(username, AUTH_LEVEL_LABEL, authLevel+"");
        usersFile.encrypt(this.absoluteFilePath, myKey);
        logcat.debug("setUser: Saved to encrypted file " + absoluteFilePath);
    }

    public void setUser(String username, String password)
    {
        setUser(username, password, ROOT_AUTH_LEVEL);
    }

    
    /**
     * Returns null on success and an error message otherwise. The file is rewritten only when a
     * section was actually removed.
     */
    public String deleteUser(String username)
    {
        if( usersFile.encFile.removeSection(username) ) {
            usersFile.encrypt(this.absoluteFilePath, myKey);
            logcat.debug("deleteUser: " + username + " - saved to encrypted file " + absoluteFilePath);
            return null; // ok
        }
        logcat.debug("deleteUser: user " + username + " does not exist");
        return SmUserValidator.USER_DOES_NOT_EXIST_ERROR + " " + username;
    }
    
    // username, password 
    public long validateUser(String username, String password)
    {
        return validateUser(username, password, ROOT_AUTH_LEVEL);
    }

    /**
     * Returns the granted level, min(required, stored). For example, stored 2 and required 5 gives
     * 2. It returns -1 for a null username, an unknown user, a null password or a wrong password.
     */
    public long validateUser(String username, String password, long requiredAuthLevel)
    {
        if (username == null)
        {
            return -1;
        }
        
        String localPassword = usersFile.encFile.getProperty(username, SmUserValidator.PASSWORD_LABEL);
        // A null localPassword means there is no such user; unlike a wrong password, this case
        // logs no warning.
        if( localPassword != null && password != null) {
        	
            // A user without auth_level gets DEFAULT_AUTH_LEVEL (-1), so the min below gives -1
            // unless the required level is lower.
            long authLevel = usersFile.encFile.getLongParam(username, SmUserValidator.AUTH_LEVEL_LABEL, SmUserValidator.DEFAULT_AUTH_LEVEL);
            if( localPassword.equals(password) ) {
                if (requiredAuthLevel > authLevel) {
                    logcat.debug("Required auth level " + requiredAuthLevel + " is higher than the allowed level " + authLevel + " - " + authLevel + " will be used");
                }
                return Math.min(requiredAuthLevel, authLevel);
            } else {
            	logcat.warn("Failed to validate user " + username + " - user does not exist or wrong password was provided");
            }
        }
        return -1;
    }

    public String[] getUsers() {
        CompleteConfFile.Section[] sections = usersFile.encFile.getSections();
        
        // Names come back in the order getSections gives them.
        String [] res = new String[sections.length];
        for (int i=0; i < sections.length; i++) {
            res[i] = sections[i].getName();
        }
        
        return res;
    }
    
    public boolean userExists(String username) {
        if (username == null)
        {
            return false;
        }
        // Existence depends only on the section being present, not on it holding a password.
        CompleteConfFile.Section section = usersFile.encFile.getSection1(username);
        return section != null;
    }
}
