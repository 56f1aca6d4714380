/*
 * Keeps one CompleteConfFile in memory and moves it to and from disk in encrypted form. encrypt
 * turns the conf into bytes, encrypts them with SecurityUtils under the caller's key, and writes
 * the ciphertext as a single serialized byte array. decrypt reads that array back, decrypts it
 * with the same key and loads the result into encFile in place. Callers edit encFile directly
 * between calls. Any failure is logged and rethrown as a RuntimeException naming the file path.
 */
package com.lorsaza.management.common.auth;

import com.lorsaza.management.common.CompleteConfFile;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.apache.log4j.Logger;

public class EncryptedConfFile {
    private static Logger logcat = Logger.getLogger(EncryptedConfFile.class);
    
    /**
     * Public and changed directly by callers; encrypt saves whatever it holds at the moment of the
     * call.
     */
    public CompleteConfFile encFile = null;
    
    public EncryptedConfFile() {
        encFile = new CompleteConfFile();
    }

    public void encrypt(String absoluteFilePath, byte[] key) {
        try
        {
            byte [] data = encFile.toByteArray();
            byte [] encData = SecurityUtils.encrypt(data, key);
            
            FileOutputStream fos = new FileOutputStream(absoluteFilePath);
            ObjectOutputStream oos = new ObjectOutputStream(fos);
            // Written as one object so that decrypt can read it back with a single readObject and
            // a cast to byte[].
            oos.writeObject(encData);
            oos.flush();
            oos.close();
        }
        catch (Exception ex)
        {
            logcat.error("Exception occured when trying to encrypt a buffer: "+ex.getMessage() );
            throw new RuntimeException("Could not write encrypted configuration file: " + absoluteFilePath, ex);
        }
    }
    
    public void decrypt(String absoluteFilePath, byte[] key) {
        try {
            System.currentTimeMillis();
            byte [] encData = null;
            
            File f = new File(absoluteFilePath);
            // A missing or empty file is not an error: encFile keeps its current contents, which
            // is the empty conf from the constructor on first use.
            if (f.exists() && f.length() > 0) {
                FileInputStream fis = new FileInputStream(f);
                ObjectInputStream ois = new ObjectInputStream(fis);
                
                try {
                    encData = (byte[]) ois.readObject();
                    
                    byte [] data = SecurityUtils.decrypt(encData, key);
                    
                    encFile.fromByteArray(data);
                } catch (Exception ex) {
                    logcat.error("Error reading users file - will not be able to authorize users : ", ex);
                    // Rethrown so the outer catch wraps it, with the path, in a RuntimeException.
                    throw ex;
                }
            } else {
                logcat.debug("loadFromEncryptedFile: " + encFile);
            }
        } catch (Exception ex) {
            logcat.error("Exception occured when trying to decrypt a buffer: "+ex.getMessage() );
            throw new RuntimeException("Could not read encrypted configuration file: " + absoluteFilePath, ex);
        }
    }

}
