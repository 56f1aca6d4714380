package com.lorsaza.management.tools.messaging;

import java.util.Date;

/**
 * Interface for file descriptors.
 */
public interface FileDescriptor {

	/** Integer constant indicating a directory */
	public final static int DIRECTORY = 0;
	/** Integer constant indicating a file */
	public final static int FILE = 1;

	/**
	 * Returns DIRECTORY or FILE; implementations use the value as an array index.
	 */
	public int getType();
	public long getSize();
	public Date getCreationDate();
	public String getName();
	public String getPath();
	public String getFullName();

}
