package com.lorsaza.management.framework.fsmanager;

import java.io.File;

/**
 * Encapsulates file names relative to the file system root
 */
public class FileName {
	private String relativePath = null;
	private String absolutePath = null;
	private static String root = null;
	
	protected FileName() {
		// The root is read once per JVM and then shared; later changes to the MBean root are not
		// seen.
		if (root == null) {
			root = FileManagerMBean.getRoot();
			if ( root == null ) {
				throw new NullPointerException( "FileManagerMBean.getRoot() returned null" );
			}
			else if ( !root.endsWith( "/" ) && !root.endsWith( File.separator ) ) {
				throw new NullPointerException( "FileManagerMBean.getRoot() returned " + 
					root + " which doesn't end with a valid seperator" );
			}
			// Normalized to '/' only after the check, so comparisons in getRelative and
			// getComparableAbsolute match on any platform.
			root = root.replace( File.separatorChar, '/' );
		}	
	}
	
	/**
	 * Creates a new FileName instance represented by an absolute path name
	 * @param path path
	 * @return a new FileName
	 */
	public static FileName createAbsolute( String path ) {
		FileName f = new FileName();
		f.absolutePath = path;
		return f;	
	}
	
	/**
	 * Creates a new FileName instance represented by an absolute path name
	 * @param parent parent path
	 * @param child child path
	 * @return a new FileName
	 */
	public static FileName createAbsolute( String parent, String child ) {
		FileName f = new FileName();
		f.absolutePath = new File( parent, child ).toString();
		return f;	
	}
	
	
	/**
	 * Creates a new FileName instance represented by a relative path name
	 * @param path path relative to the um file root
	 * @return a new FileName
	 */
	public static FileName createRelative( String path ) {
		FileName f = new FileName();
		f.relativePath = path;
		return f;	
	}
	
	/**
	 * Creates a new FileName instance represented by a relative path name
	 * @param parent parent path
	 * @param child child path
	 * @return a new FileName
	 */
	public static FileName createRelative( String parent, String child ) 
	{
		FileName f = new FileName();
		f.relativePath = new File( parent, child ).toString();
		return f;	
	}

	/**
	 * @return the absolute location of this file
	 */
	public String getAbsolute() {
		if ( absolutePath != null ) {
			return absolutePath;
		}
		// The root always ends with '/', so no separator is added here.
		return root + relativePath;
	}
	
	protected String getComparableAbsolute() {
		return getAbsolute().replace( File.separatorChar, '/' );
	}
	
	public File getAbsoluteFile() {
		return new File( getAbsolute() );
	}
	
	public String getAbsoluteParent() {
		return getAbsoluteFile().getParent();
	}

	/**
	 * @return the filename relative to the um root path. If this file is not under the root,  
	 * a FileNameException is thrown
	 */
	public String getRelative() throws FileNameException {
		if ( relativePath != null ) {
			return relativePath;
		}
		else if ( getAbsolute().replace( File.separatorChar, '/' ).startsWith( root ) ) {
			return getAbsolute().substring(root.length());
		}
		// Only reached when the name was created as absolute.
		throw new FileNameException( absolutePath + " is not relative to " + root );
	}

	/**
	 * @return the filename of the leaf
	 */
	public String getName() {
		return getAbsoluteFile().getName();
	}

	/**
	 * Make any non existing parent directories required for this file name
	 * @return the result of mkdirs on the parent, or true if there is no parent
	 */
	public boolean mkParentDirs() {
		String parent = getAbsoluteFile().getParent();
		if ( parent != null ) {
			// mkdirs also returns false when the parent already exists.
			return new File( parent ).mkdirs();
		}
		return true;
	}

	public String toString() {
		if ( absolutePath != null ) {
			return absolutePath;
		}
		return relativePath;
	}
	public int hashCode() {
		return getComparableAbsolute().hashCode();
	}
	public boolean equals( Object anObject ) {
		if ( this == anObject ) {
			return true;
		}
		if (anObject instanceof FileName)
		{
			// A relative and an absolute name for the same file compare equal, because both
			// resolve to the '/'-normalized absolute form.
			return getComparableAbsolute().equals( ((FileName)anObject).getComparableAbsolute() );
		}
		return false;
	}
}
