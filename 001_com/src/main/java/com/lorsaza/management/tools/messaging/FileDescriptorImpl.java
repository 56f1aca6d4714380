/*
 * Serializable holder for one directory or file entry whose fields are set once by a
 * package-private constructor and afterwards only read through getters.
 */
package com.lorsaza.management.tools.messaging;

import java.io.Serializable;
import java.util.Date;

/**
 * Implementation of the {@link FileDescriptor} interface.
 */
public class FileDescriptorImpl implements FileDescriptor, Serializable {

	private static final long serialVersionUID = 88891056712765135L;

		/**
		 * Indexed by the type code, so DIRECTORY (0) prints as "directory" and FILE (1) as "file"
		 * in toDebugString.
		 */
		private final static String[] types = {"directory", "file"};
		
		private long 			size;
		private Date 			date;
		private int				type;
		private String 			name;
		private String 			path;
		
		FileDescriptorImpl(String name, String path, int type, long size, Date date){
			super();
			this.name=name;
			this.path=path;
			this.type=type;		
			this.size=size;
			this.date=date;
		}
		
		public String getName() {
			return name;
		}

		public String getPath() {
			return path;
		}

		/**
		 * Joins path and name with no separator, so the path must carry its own trailing one:
		 * "/var/" plus "log" gives "/var/log".
		 */
		public String getFullName() {
			return path+name;
		}

		public long getSize() {
			return size;
		}

		public boolean isDirectory() {
			return type==DIRECTORY;
		}

		public int getType() {
			return type;
		}

		public Date getCreationDate() {
			return date;
		}
		
		public String toString(){
			return name;
		}
		
		public String toDebugString(){
			return "sanity file: "+size+" "+date+" "+path+name+" "+types[type];
		}
}
