package com.lorsaza.management.tools.ftpserver.net.ftpd;

import com.lorsaza.management.tools.ftpserver.util.match.FileMatchingPattern;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.io.Reader;
import java.util.Date;
import java.util.Vector;

/**
 * <p>
 * This class wraps a File-like object.
 * </p>
 * 
 */
public class VirtualFile extends VirtualObject {

	File file;

	String path;

	boolean readOnly;

	FTPDUser user;

	FTPDaemon server;

	/**
	 * Instantiates this virtual file to be based under the "s" ftp daemon for
	 * the user.
	 */
	VirtualFile(String _path, FTPDUser _user, boolean _readOnly, FTPDaemon s) {
		path = _path;

		// Paths arrive with '/' and are mapped to the platform separator.
		String fname = path.replace('/', File.separatorChar);

		if (File.separatorChar == '\\'
				&& fname.length() == 2
				&& Character.isLetter(fname.charAt(0))
				&& fname.charAt(1) == ':') { // a bare drive such as "b:" is
												// turned into its root
												// directory "b:\."

			fname += "\\.";
		} else if (File.separatorChar == '\\'
				&& fname.length() == 3
				&& Character.isLetter(fname.charAt(0))
				&& fname.charAt(1) == ':'
				 && fname.charAt(2) == '\\') { // a drive root such as "b:\"
												// is turned into "b:\."

			fname += ".";
		}

		file = new File(fname);
		readOnly = _readOnly;
		user = _user;
		server = s;
	}

	/**
	 * Checks whether this object can be listed.
	 * 
	 * @return true if listing is possible.
	 */
	public boolean canList() {
		return file.isDirectory() && user.verifyReadAccess(path);
	}

	/**
	 * Lists the contents of this directory to the given PrintWriter.
	 * 
	 * @param out
	 *            the writer
	 * @param patt
	 *            the listing pattern
	 * @param verbose
	 *            if the listing is detailed or not
	 */
	public void list(PrintWriter out, String patt, boolean verbose)
			throws FTPDException {
		String[] list;

		// file.list() returns null when this is not a directory or cannot be read; nothing is
		// written then.
		if (patt == null)
			list = file.list();
		else {
			Vector vector = new Vector();
			String pat_list[] = FileMatchingPattern.expand(patt);
			for (int i = 0; i < pat_list.length; i++) {
				// Each expanded pattern gets '~' substitution before it is matched inside this
				// directory.
				String pattstr = server.homeSubstitution(pat_list[i], user
						.getName());
				FileMatchingPattern pattern = new FileMatchingPattern(pattstr);
				pattern.list(file, vector);
			}
			list = new String[vector.size()];
			vector.copyInto(list);
		}

		if (list == null)
			return;

		// for each file... if verbose then get the stats, else just dump the
		// name
		for (int i = 0; i < list.length; i++) {
			if (verbose) {
				File ent;
				// Names with a leading '/' or a drive letter are used as they are; other names are
				// resolved against this directory.
				if (list[i].startsWith("/")
						|| list[i].length() >= 2 && list[i].charAt(1) == ':')
					ent = new File(list[i].replace('/', File.separatorChar));
				else
					ent = new File(file, list[i].replace('/',
							File.separatorChar));

				String rw;

				if (ent.canRead())
					rw = "r";
				else
					rw = "-";

				// Produces e.g. "rw-" or "r--".
				if (ent.canWrite())
					rw += "w-";
				else
					rw += "--";

				out.write(VirtualObject.formatLsString(ent.isDirectory(), rw,
						"generic", new Date(ent.lastModified()), ent.length(),
						list[i]));
				// Listing lines end in CR LF, as FTP expects.
				out.write("\r\n");
			} else {
				out.write(list[i]);
				out.write("\r\n");
			}
		}
		out.flush();
	}

	/**
	 * Can the contents of this file can be read.
	 * 
	 * @return true if readable.
	 */
	public boolean canRead() {
		return !file.isDirectory() && file.canRead()
				&& user.verifyReadAccess(path);
	}

	/**
	 * Writes the contents of this file into an output stream.
	 * 
	 * @param out
	 *            the output stream
	 * @param mode
	 *            the mode used for reading from the file
	 * @param offset
	 * @throws IOException
	 * @throws FTPDException
	 */
	public void read(OutputStream out, int mode, long offset)
			throws IOException, FTPDException {

		byte buffer[] = new byte[8192];

		if (offset == 0) {
			FileInputStream in = new FileInputStream(file);
			try {

			// In ASCII mode, a LF not preceded by CR gets a CR inserted: "a\nb" is sent as
			// "a\r\nb". Setting start to i keeps the LF for the next write.
			if (mode == 0) { // ASCII mode: line feeds become CR LF
				boolean flagCR = false;
				out = new BufferedOutputStream(out);
				int r;
				while ((r = in.read(buffer)) > 0) {
					int start = 0;
					for (int i = 0; i < r; i++) {
						int c = buffer[i];
						if (c == '\n' && !flagCR) {
							out.write(buffer, start, i - start);
							out.write('\r');
							start = i;
						}
						// Carried across buffer reads, so a CR ending one buffer and a LF starting
						// the next stay a single pair.
						flagCR = (c == '\r');
					}
					if (start < r) {
						out.write(buffer, start, r - start);
					}
				}
			} else {
				int r;
				while ((r = in.read(buffer)) > 0)
					out.write(buffer, 0, r);
			}
			out.flush();
			} finally {
				in.close();
			}
		} else {
			// A resumed transfer copies bytes unchanged, whatever the mode.
			RandomAccessFile in = new RandomAccessFile(file, "r");
			try {
			in.seek(offset);
			int r;
			while ((r = in.read(buffer)) > 0)
				out.write(buffer, 0, r);
			out.flush();
			} finally {
				in.close();
			}
		}
	}

	/**
	 * Checks whether this file can be written on.
	 * 
	 * @return true if writable.
	 */
	public boolean canWrite() {
		// A new file can be created only where its parent directory exists.
		if (!file.isDirectory()) {
			File parent = new File(file.getParent());
			if (!parent.exists())
				return false;
		}
		return !readOnly
				&& (!file.exists() || file.canWrite())
				&& user.verifyWriteAccess(path);
	}

	/**
	 * Writes the contents of an input stream into this file.
	 * 
	 * @param in
	 *            the input stream
	 * @param mode
	 *            the mode used for writting to the file
	 * @param offset
	 *            the position to write at; negative to append
	 * @throws IOException
	 * @throws FTPDException
	 */
	public void write(InputStream in, int mode, long offset)
			throws IOException, FTPDException {
		byte buffer[] = new byte[8192];

		// Negative offset appends, zero creates or truncates, and a positive offset overwrites in
		// place from that position without truncating.
		boolean append = offset < 0;

		if (offset <= 0) {
			FileOutputStream out = new FileOutputStream(
					file.getAbsolutePath(), append);
			try {
			int r;
			while ((r = in.read(buffer)) > 0)
				out.write(buffer, 0, r);
			} finally {
				out.close();
			}
		} else {
			RandomAccessFile out = new RandomAccessFile(file, "rw");
			try {
			out.seek(offset);
			int r;
			while ((r = in.read(buffer)) > 0)
				out.write(buffer, 0, r);

			} finally {
				out.close();
			}
		}
	}

	/**
	 * Returns a character reader of the annotation associated with this object.
	 * 
	 * @return The reader of the annotation or null if no such exists.
	 */
	public Reader getAnnotationReader() {
		File annot = new File(file, ".annot");
		if (annot.canRead()) {
			try {
				return new FileReader(annot);
			} catch (Exception e) {
				return null;
			}
		}
		return null;
	}

	/**
	 * Returns the size of this file.
	 * 
	 * @return the size in a long
	 * @throws FTPDException
	 */
	public long size() throws FTPDException {
		return file.length();
	}

	/**
	 * Returns the last modified date of this file in a long.
	 * 
	 * @return the last modified date
	 * @throws FTPDException
	 */
	public long lastModified() throws FTPDException {
		return file.lastModified();
	}

	/**
	 * Returns the mime/type of this file.
	 * 
	 * @return the mime/type
	 */
	public String getMimeType() {
		return getMimeType(file.getName());
	}

	/**
	 * Creates a directory for this file.
	 * 
	 * @throws FTPDException
	 */
	public void mkdir() throws FTPDException {
		if (!file.mkdir())
			throw new FTPDException("'" + file.getName() + "': cannot create.");
	}

	/**
	 * Deletes this file.
	 * 
	 * @throws FTPDException
	 */
	public void delete() throws FTPDException {
		if (!file.delete())
			throw new FTPDException("'" + file.getName() + "': cannot delete.");
	}

	/**
	 * Renames this file to the given VirtualObject.
	 * 
	 * @param dest
	 *            the VirtualObject
	 * @throws FTPDException
	 */
	public void renameTo(VirtualObject dest) throws FTPDException {
		if (dest instanceof VirtualFile) {
			if (!file.renameTo(((VirtualFile) dest).file))
				throw new FTPDException("'" + file.getName()
						+ "': cannot rename.");
		} else
			throw new FTPDException("Cannot rename File to "
					+ dest.getClass().getName() + ".");

	}
}
