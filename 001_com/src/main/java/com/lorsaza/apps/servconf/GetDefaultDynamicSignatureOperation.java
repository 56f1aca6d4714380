/*
 * Copies the default DSS file, located by DssImporter.getDefaultDssFile, to the file given to the
 * constructor, after creating that file's parent directory if it is missing.
 */
package com.lorsaza.apps.servconf;

import com.lorsaza.apps.common.operation.Operation;
import com.lorsaza.apps.common.util.FileUtils;
import com.lorsaza.apps.engage.policy.DssImporter;

import java.io.File;

import org.apache.log4j.Category;

public class GetDefaultDynamicSignatureOperation extends Operation
{
    private static Category logcat = 
        Category.getInstance(SignatureInfoOperation.class);
    
    /***************************************************************************
     * data
     */

    private File saveFile;
    
    /***************************************************************************
     * constructor
     */

    public GetDefaultDynamicSignatureOperation(File file)
    {
        this.saveFile = file;
    }

    public void run()
    {
        try
        {
            File defaultSig = DssImporter.getDefaultDssFile();
            File ciscoDir = DssImporter.getDefaultDssFile().getParentFile();
            
            // mkdir creates only the last directory level, and its result is not checked.
            if ( ! ciscoDir.exists())
            {
                ciscoDir.mkdir();
            }
            
            if (defaultSig.exists())
            {
                FileUtils.copyFile(defaultSig, saveFile);      
            }
            else
            {
                // With no default file, only this message is printed and saveFile is left
                // untouched.
                System.err.println("there is no default dss defined");
            }
        }
        catch (Exception e)
        {
            // Any failure, including a copy error, is only logged, and run returns normally.
            logcat.error("failed to get signature", e);
        }
    }
    
}
