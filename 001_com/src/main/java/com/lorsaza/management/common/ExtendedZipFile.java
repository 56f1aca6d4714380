package com.lorsaza.management.common;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * A zip file that can copy one of its entries out to a file.
 */
public class ExtendedZipFile extends ZipFile {

	public ExtendedZipFile(File file) throws IOException {
		super(file);
	}

	/**
	 * Writes the entry's contents to the destination file, replacing it.
	 *
	 * @throws IOException when there is no such entry or the copy fails
	 */
	public void copyFromZipToDest(String entryName, File dest) throws IOException {
		ZipEntry entry = getEntry(entryName);
		if (entry == null)
			throw new IOException("Entry " + entryName + " not found in " + getName());
		// The input stream is closed in the outer finally, so it is released even when the
		// destination cannot be opened.
		InputStream in = getInputStream(entry);
		try {
			OutputStream out = new FileOutputStream(dest);
			try {
				byte[] buf = new byte[8192];
				int n;
				// FileOutputStream truncates the destination first, so an empty entry leaves an
				// empty file.
				while ((n = in.read(buf)) > 0)
					out.write(buf, 0, n);
			} finally {
				out.close();
			}
		} finally {
			in.close();
		}
	}
}
