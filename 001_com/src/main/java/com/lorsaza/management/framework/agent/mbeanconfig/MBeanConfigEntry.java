/*
 * Holds one MBean's setup: implementation class name, object name, constructor arguments with a
 * parallel array of type names, an optional jar and the file the entry came from. Constructors
 * that take String[] arguments fill the signature with java.lang.String for each argument. write()
 * turns the entry back into the class/name/jar/args properties form and overwrites its source
 * file, and equality depends only on class name and object name.
 */
package com.lorsaza.management.framework.agent.mbeanconfig;

import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Arrays;

public class MBeanConfigEntry {

    public MBeanConfigEntry(String className, String objectName, Object[] params,
            String[] signature, String jarFilename) {
        this.className = className;
        this.objectName = objectName;
        this.params = params;
        this.signature = signature;
        this.jarFilename = jarFilename;
    }

    public MBeanConfigEntry(String className, String objectName, Object[] params,
            String[] signature) {
        this.className = className;
        this.objectName = objectName;
        this.params = params;
        this.signature = signature;
    }

    public MBeanConfigEntry(String className, String objectName, Object[] params,
            String[] signature, String jarFileName, String sourceFileName) {
        this.className = className;
        this.objectName = objectName;
        this.params = params;
        this.signature = signature;
        this.jarFilename = jarFileName;
        this.filename = sourceFileName;
    }

    /**
     * params must be non-null, since its length sizes the signature; three arguments give a
     * signature of three "java.lang.String" values.
     */
    public MBeanConfigEntry(String className, String objectName, String[] params) {
        this.className = className;
        this.objectName = objectName;
        this.params = params;
        this.signature = new String[params.length];
        Arrays.fill(this.signature, String.class.getName());
    }

    public MBeanConfigEntry(String className, String objectName, String[] params,
            String jarFilename, String sourceFilename) {
        this.className = className;
        this.objectName = objectName;
        this.params = params;
        this.jarFilename = jarFilename;
        this.filename = sourceFilename;
        this.signature = new String[params.length];
        Arrays.fill(this.signature, String.class.getName());
    }

    /**
     * With no arguments, params and signature are empty arrays rather than null, so toString can
     * read params.length.
     */
    public MBeanConfigEntry(String className, String objectName) {
        this(className, objectName, new Object[0], new String[0]);

    }

    /**
     * Builds the full text first, then throws FileNotFoundException if the entry has no source
     * file, as with entries from constructors without a sourceFileName. The FileWriter replaces
     * the file's previous content.
     */
    public void write() throws FileNotFoundException, IOException {
		final StringBuffer buf = new StringBuffer();
		
		buf.append("class=");
		buf.append(getClassName());
		buf.append("\r\n");

		buf.append("name=");
		buf.append(getObjectName());
		buf.append("\r\n");
	
		if (getJarFilename() != null) {
			buf.append("jar=");
			buf.append(getJarFilename());
			buf.append("\r\n");
		}
		
		if(getParams() != null) {
			
			buf.append("args=");
			final Object[] p = getParams();

    		// Each argument is quoted and followed by a comma, then the final comma is overwritten
    		// with a space: arguments a and b give args="a","b" with a trailing space.
    		for(int i=0; i < p.length; i++)	{
				buf.append("\"");
    		    buf.append(p[i].toString());
    		    buf.append("\"");
				buf.append(",");
			}
			
			//remove last comma
			buf.setCharAt(buf.length()-1, ' ');
		}
		
		buf.append("\r\n");

		if (getFilename() == null) {
		    throw new FileNotFoundException("No filename defined for this entry");
        }
		
	    
	    final FileWriter writer = new FileWriter(getFilename());
	    writer.write(buf.toString());
		writer.flush();
	    writer.close();
	}
	
	public String toString() {
	    StringBuffer buf = new StringBuffer();
	    buf.append("class=");
	    buf.append(getClassName());
	    buf.append(", objectName=");
	    buf.append(getObjectName());
	    // Arguments are listed with their count, so x and y show as ", 2 params(x,y)"; with none
	    // this part is left out.
	    if(params.length > 0) {
	        buf.append(", "+params.length+" params(");
	        for(int i=0; i<params.length; i++) {
		        if(i > 0)
		            buf.append(",");
		        buf.append(params[i]);	            
	        }
	        buf.append(")");
	    }
        
	    if (jarFilename != null)
	        buf.append(", jarFilename=" + getJarFilename());

	    if (filename != null)
	        buf.append(", entry filename=" + getFilename());

	    return (buf.toString());
	}

	/**
	 * Parameters, jar and source file are ignored, so two entries with the same class and object
	 * name are equal even if built from different files.
	 */
	public boolean equals(Object anObject) {
		if(this == anObject) return(true);
		if(anObject != null && anObject instanceof MBeanConfigEntry) {
		    MBeanConfigEntry e = (MBeanConfigEntry) anObject;
			return(	e.getClassName().equals(getClassName()) && 
				    e.getObjectName().equals(getObjectName()));
		} else {
			return(false);
		}
	}
	

	public int hashCode() {
		// Concatenates the same two fields equals compares, so equal entries always hash alike.
		return((getClassName()+getObjectName()).hashCode());
	}
	
    public String getClassName() {
        return className;
    }

    public String getObjectName() {
        return objectName;
    }

    public Object[] getParams() {
        return params;
    }

    public String[] getSignature() {
        return signature;
    }

    /**
     * @return the jarFilename
     */
    public String getJarFilename() {
        return jarFilename;
    }

    /**
     * @return the filename
     */
    public String getFilename() {
        return filename;
    }

    private String className;

    private String objectName;

    private Object[] params;

    /**
     * signature[i] is the type name for params[i].
     */
    private String[] signature;

    private String jarFilename;

    private String filename;

}
