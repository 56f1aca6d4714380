package com.lorsaza.management.common;

import com.lorsaza.management.framework.fsmanager.FileName;
import com.lorsaza.management.smm.ssu.CSVParser;
import com.sun.jdmk.ProxyHandler;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.security.AccessControlException;
import java.util.BitSet;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Random;
import java.util.Set;
import java.util.Vector;

import org.apache.log4j.Logger;

/**
 * Utility Class - File utilities class.
 */
public class FileUtilities {
    /**
     * Copy one file to another
     * @param source source file
     * @param destination destination file
     */
    public static void copyFile(File source, File destination) throws IOException {
        // If opening the source fails, the destination stream already opened here is never closed.
        OutputStream bufOut = new BufferedOutputStream(new FileOutputStream(destination), 32768);
        InputStream bufIn = new java.io.BufferedInputStream(new FileInputStream(source), 32768);

        try {
            copyStreams(bufIn, bufOut);
        } finally {
            bufOut.close();
            bufIn.close();
        }
    }

    /**
     * Copy the contents of the input stream to the output stream, using a buffer
     * @param in input stream
     * @param out output stream
     */
    public static void copyStreams(InputStream in, OutputStream out) throws IOException {
        byte [] chunk = new byte[20480];
        int c = 0;

        // Data is copied until read returns -1. Neither stream is closed here, so closing is left
        // to the caller.
        while ((c = in.read(chunk)) >= 0) {
            out.write(chunk, 0, c);
        }
    }

    /**
     * Get a csv file as a Set object so that files can be compared where the ordering of rows is random.
     * @param fileName the name of the csv file to process
     */
    public static Set getCsvFileAsSet(String fileName) throws IOException {
        CSVParser csvParser = new CSVParser(new FileInputStream(fileName));
        csvParser.setCommentStart("#");

        try {
            HashSet set = new HashSet();

            while (true) {
                String [] lineFields = csvParser.getLine();

                if (lineFields == null) {
                    break;
                }

                // Fields are joined with commas after parsing, so row identity does not depend on
                // quoting. Lines starting with '#' are skipped as comments.
                set.add(ArrayUtilities.stringArrayToString(lineFields, ","));
            }

            return set;
        } finally {
            if (csvParser != null) {
                csvParser.close();
                csvParser = null;
            }
        }
    }


    /**
     * Compare 2 csv files. Throws exception if files do not match. Compared against a Set object so the ordering of rows is
     * not significant.
     */
    public static void compareCsvFiles(String fileName1, String fileName2) throws Exception {
        Set lines1 = FileUtilities.getCsvFileAsSet(fileName1);
        Set lines2 = FileUtilities.getCsvFileAsSet(fileName2);

        // The inputs are sets, so duplicate rows collapse, and files that differ only in repeated
        // lines compare equal.
        if (lines1.size() != lines2.size()) {
            throw new Exception("File '" + fileName1 + "' has " + lines1.size() + " CSV lines, file '" + fileName2 + "' has " + lines2.size() + " CSV lines. Files cannot match...");
        }

        Iterator iter = lines1.iterator();
        while (iter.hasNext()) {
            String line1 = (String) iter.next();

            if (!lines2.contains(line1)) {
                throw new Exception("File '" + fileName1 + "' has this line: '" + line1 + "', file '" + fileName2 + "' does not have it.");
            }
        }


        iter = lines2.iterator();
        while (iter.hasNext()) {
            String line2 = (String) iter.next();

            if (!lines1.contains(line2)) {
                throw new Exception("File '" + fileName2 + "' has this line: '" + line2 + "', file '" + fileName1 + "' does not have it.");
            }
        }
    }

    /** Logger for this class  */
    private static Logger logcat = Logger.getLogger(FileUtilities.class);
    /**
     * Check if a filename conforms to the 8.3 FAT file system specs
     */
    public static boolean checkTffsFileName(String file) {
        if (file.length() == 0) {
            return false;
        }

        int dotPlace = file.indexOf(".");
        String beforeDot = null;
        String afterDot = null;

        // Only the first dot splits the name, e.g. "ab.c.d" gives "ab" and "c.d", so a 3-char tail
        // with a second dot still passes. An empty name is rejected.
        if (dotPlace > -1) {
            beforeDot = file.substring(0, dotPlace);
            afterDot = file.substring(dotPlace + 1, file.length());

            return (beforeDot.length() <= 8) && (afterDot.length() <= 3);
        } else
            return file.length() <= 8;
    }

   /** Checks file name conforms to the 8.3 FAT file system specs
     * @param file file parameters (fullname)
     */
    public static boolean checkTffsFileNameFull(String file) {
        logcat.debug("checkTffsFileNameFull() called for '" + file + "'.");
        String comp = extractFileNameFromFullPath(file);
        logcat.debug("checkTffsFileNameFull(): comp = '"+comp+"'.");

        if (!checkTffsFileName(comp)) {
            logcat.debug("checkTffsFileNameFull(): false.");
            return false;
        }

        String path = extractFolderNameFromFullPath(file);
        // One trailing separator is stripped so the parent path is checked as its own name. Each
        // call removes one path element until what is left is shorter than 2 chars, e.g. "/" or
        // "".
        if (path.length() > 0 && (path.charAt(path.length() - 1) == '/' || path.charAt(path.length() -1) == '\\')) {
            path = path.substring(0, path.length() - 1);
        }

        logcat.debug("checkTffsFileNameFull(): path = '"+path+"'.");
        if (path.length() < 2) { // check if we reached the root ("/" or "\")
            logcat.debug("checkTffsFileNameFull(): true.");
            return true;
        }

        return checkTffsFileNameFull(path);
    }

    /**
     * Just debug use
     */
    public String toString() {
        return super.toString();
    }

    /**
     * Extract a file name from a full file path
     * @param fullPath the file path (assumed to be a full path)
     */
    public static String extractFileNameFromFullPath(String fullPath) {
        int seperatorPlace = 0;

        // '/' is preferred, and '\\' is tried only when there is no '/' at all. In "a\\b/c" the
        // result is "c".
        if ((seperatorPlace = fullPath.lastIndexOf("/")) < 0)
            seperatorPlace = fullPath.lastIndexOf("\\");

        if (seperatorPlace < 0)
            return fullPath;
        else {
            return fullPath.substring(seperatorPlace + 1, fullPath.length());
        }
    }

    /**
     * Extracts the folder path relative to "file" from a filepath (possibly a full path)
     * @param fullPath name of the file
     * @return the name of the folder where "file" is contained
     */
    public static String extractFolderNameFromFullPath(String fullPath) {
        if (fullPath == null) {
            throw new IllegalArgumentException("null is not allowed");
        }

        // The folder part keeps its trailing separator, e.g. "/x/y.txt" gives "/x/". A name with
        // no separator gives "".
        String filename = extractFileNameFromFullPath(fullPath);
        int lastIndex = fullPath.length() - filename.length();
        return fullPath.substring(0, lastIndex);
    }

    /**
     * Moves a file or directory to a specific folder
     * @param vproc vprocProxy
     * @param filename file to be moved
     * @param folderName new destination of file/directory
     * @param absolute true if <code>filename</code> and <code>folderName</code>
     * are assumed to be specified with absolute paths; False otherwise.
     * @return true if successful, false otherwise.
     */
    public static boolean moveToFolder(ProxyHandler vproc, final String filename, String folderName,
                                       final boolean absolute)
    {
    	// The source is resolved first and a missing one returns false. The destination folder's
    	// File is disposed in the finally block straight after the check, and only its path string
    	// is used later. Every other exit disposes source and destination.
    	if (vproc == null || filename == null || folderName == null)
    	{
    		throw new IllegalArgumentException("arguments can't be null");
    	}

    	File f = null;
    	File source = null;
    	try // if source doesn't exist it's an error
    	{
    		source = getFile(vproc, filename, absolute);

    		if (source == null || !source.exists())
    		{
    			return false; // doesn't exist
    		}
    	}
    	catch (Exception e)
    	{
            logcat.error(e, e);

    		if (source != null) { disposeOfFile(vproc, source); }
    		return false;
    	}

    	try // if destination doesn't exist or isn't directory it's an error
    	{
    			f = getFile(vproc, folderName, absolute);

    			if (f == null || !f.isDirectory())
    			{
    				return false; // doesn't exist
    			}
    	}
    	catch (Exception e)
    	{
            logcat.error(e, e);
    		return false;
    	}
    	finally
    	{
    		disposeOfFile(vproc, f);
    	}

    	String name = extractFileNameFromFullPath(filename);
    	String dest = concatePaths(folderName, name);

    	File destination = null;
    	try // if the target file already exists it's an error, unless it is the source itself
    	{
    		destination = getFile(vproc, dest, absolute);

    		if (destination != null && destination.exists())
    		{
    			// A destination that already exists is accepted only when it is the source itself,
    			// and true is returned without moving.
    			if (destination.equals(source)) // already in place
    			{
    		        disposeOfFile(vproc, source);
    		        disposeOfFile(vproc, destination);

    		        return true;
    			}
    			else
    			{
    				disposeOfFile(vproc, source);
    				disposeOfFile(vproc, destination);
    			}
    			return false;
    		}

    		// Reaching here with a null destination returns false without disposing source.
    		if (destination == null)
    		{
    			return false;
    		}
    	}
    	catch (Exception e)
    	{
            logcat.error("Could not get file for " + dest, e);
    		disposeOfFile(vproc, source);
    		disposeOfFile(vproc, destination);
    		return false;
    	}

    	boolean result = false;
    	try
    	{
    		// Any Throwable from the rename is logged and reported as false. The finally block
    		// still disposes both Files.
    		result = safeRename(source, destination); // do the move
    	}
    	catch (Throwable t)
    	{
    		logcat.error(t, t);
    		return false;
    	}
    	finally // clean up
    	{
    		disposeOfFile(vproc, source);
    		disposeOfFile(vproc, destination);
    	}

    	return result;
    }

    /**
     * Find files under a directory structure that meet certain conditions and return their names.
     * @param proxy ProxyHandler proxy payload
     * @param root     Full path of the root of the search.
     * @param absolute True if the root and every files are absolute path filenames.
     * @param recursive True if file should be searched recursively
     * @param filter   A filter to select files within a certain profile.
     */
    public static String [] findFiles(ProxyHandler proxy, String root, final boolean absolute, final boolean recursive,
                                      FilenameFilter filter)
    {
        String [] tmp = null;
        String [] result = new String[0];
        File dir = null;

        try
        {
    		// A root that resolves to a single file is returned alone if the filter accepts it
    		// with an empty name. Otherwise only a directory is listed, and anything else gives an
    		// empty array.
    		dir = getFile(proxy, root, absolute); // see if it's a single file

    		try
    		{
    			if (dir == null)
    			{
    				return result;
    			}

                if (dir.isFile() && filter.accept(dir, ""))
                {
                    return new String[] {dir.getPath()};
                }

                if (dir.isDirectory())
                {
                    tmp = dir.list();
                }
    		}
    		catch (Throwable t)
    		{
        		logcat.error(t, t);
        		return result;
    		}

        	if (tmp == null) { return result; }

            Vector files = new Vector();
            Vector directories = new Vector();

            for (int i = 0; i < tmp.length; i ++)
            {
                File f = null;
                try
                {
                    String filename = concatePaths(root, tmp[i]);

                    f = getFile(proxy, filename, absolute);
                    if (f == null) { continue; }

                    // A subdirectory is queued for recursion and may also be returned itself if
                    // the filter accepts its name. The filter is passed the root directory and the
                    // bare entry name.
                    if (f.isDirectory())
                    {
                        directories.addElement(filename);
                    }

                    if (filter.accept(dir, tmp[i]))
                    {
                        files.addElement(filename);
                    }
                }
            	catch (Throwable t)
            	{
            		// A failure on one entry is logged and skipped, so the listing continues with
            		// the rest.
            		logcat.error("findFiles", t);
            	}
                finally
                {
                    disposeOfFile(proxy, f);
                }
            }

            int size = files.size();
            result = new String[size];
            files.copyInto(result);

            // The results of each subdirectory are appended after the current level's files, in
            // listing order.
            if (recursive)
            {
                size = directories.size();
                for (int i = 0; i < size; i++)
                {
                    String dirName = (String)directories.elementAt(i);
                    tmp = findFiles(proxy, dirName, absolute, recursive, filter);
                    result = ArrayUtilities.mergeArrays(result, tmp);
                }
            }

            return result;
        }
        finally
        {
        	if (dir != null)
        	{
        		disposeOfFile(proxy, dir);
        	}
        }
    }

    /**
     * Get a file object with error trapping
     * @param vproc vprocProxy
     * @param name file name
     * @param absolute if the file name is absolute
     */
    private static File getFile(ProxyHandler vproc, String name, boolean absolute)
    {
    	// Any Throwable during lookup is logged and null is returned, so callers must treat null
    	// as "not available".
    	File f = null;
		try
		{
			if (absolute)
			{
				f = Services.getAbsoluteFile(vproc, name);
			}
			else
			{
				f = Services.getUmFile(vproc, name);
			}

            return f;
		}
		catch (Throwable t)
		{
			logcat.error(t, t);
		}

		return null;
    }

    /**
     * Dispose of a file object, logging any error
     * @param vproc vprocProxy
     * @param f the file
     */
    public static void disposeOfFile(ProxyHandler vproc, File f)
    {
    	if (f != null)
    	{
    		try
    		{
    			Services.disposeOfFile(vproc, f);
    		}
    		catch (Throwable tt)
    		{
    			logcat.error(tt, tt);
    		}
    	}
    }

    /**
     * Concatinate two paths
     * @param parent parent file
     * @param child child file
     */
    private static String concatePaths(String parent, String child)
    {
		// A single '/' is added unless the parent already ends with a separator of either kind, so
		// separators are never doubled.
		if (!parent.endsWith("\\") && !parent.endsWith("/"))
		{
			return parent + '/' + child;
		}
		else
		{
			return parent + child;
		}
    }

    /**
     * Extract a file name from a file name with an extention by removing the extention (if exists)
     * @param fileName file name
     */
    public static String extractFileNameFromFileWithExt(String fileName) {
        int dotPlace = fileName.lastIndexOf(".");

        if (dotPlace < 0)
            return fileName;
        else
            return fileName.substring(0, dotPlace);
    }

    /**
     * Check that a file is 8.3 compliant, and if it isn't, return
     * a new File object that is compliant (retaining the extention
     * if there is one).
     * The compliant file must clearly be related to the original
     * file.
     */
    public static File getValid8_3Filename(File file)
    {
        String filename = getValid8_3Filename(file.getName());

        String parent = file.getParent();
        if (parent != null)
        {
            return new File(parent, filename);
        }
        else
        {
            return new File(filename);
        }
    }

    /**
     * Check that a filename is 8.3 compliant, and if it isn't, return
     * the compliant file name.
     * The compliant file name must clearly be related to the original
     * file name.
     */
    public static String getValid8_3Filename(String filename)
    {
        // The extension is cut to 3 chars and the base keeps its last 8 chars. Dots, commas and
        // spaces in the base become '_'. Example: "my long report.text" gives "g_report.tex".
        // Without a dot the result ends in "." with an empty extension. Extension characters are
        // not replaced.
        int dot = filename.lastIndexOf('.');

        String ext = "";
        if (dot != -1)
        {
            ext = filename.substring(dot + 1);
            filename = filename.substring(0, dot);
        }

        if (ext.length() > 3)
        {
            // the extension is too long. take as much as you can.
            ext = ext.substring(0, 3);
        }

        if (filename.length() > 8)
        {
            // the name is too long. take the last 8 letters.
            filename = filename.substring(filename.length() - 8, filename.length());
        }

        // make sure file doesn't have any dots
        filename = filename.replace('.', '_');
        // make sure file doesn't have any commas
        filename = filename.replace(',', '_');
        // make sure file doesn't have any spaces
        filename = filename.replace(' ', '_');

        return (filename + '.' + ext);
    }

    /**
     * Rename a file. First rename the target out of the way (to a
     * temp name) then rename the source to the target, and only
     * then delete the temp file.
     * If renaming the source fails, an attempt is made to restore
     * the original target file.
     */
    public static boolean safeRename(File src, File dest) {
        // If dest exists it is first renamed aside to tmp, then src takes its place, and only
        // after that is tmp deleted. A failure part way never deletes the old dest. On a failed
        // src rename the old dest is put back from tmp.
        File tmp = null;

        if (dest.exists()) {
            String tmpName = dest.toString();

            // The extension is cut only when the file name itself has a dot, so a dot in a
            // directory name is never cut.
            if (dest.getName().indexOf('.') != -1) {
                tmpName = tmpName.substring(0, tmpName.lastIndexOf('.'));
            }

            tmp = new File(tmpName + ".tmp");

            // If src is itself the ".tmp" name, ".tm2" is used so that renaming dest aside does
            // not overwrite src.
            if (tmp.equals(src)) {
                tmp = new File(tmpName + ".tm2");
            }

            if (tmp.exists() && !tmp.delete()) {
                logcat.error("safeRename " + src + " to " + dest + " failed: could not delete " + tmp);
                return false;
            }

            if (!dest.renameTo(tmp)) {
                logcat.error("safeRename " + src + " to " + dest + " failed: could not rename dest to tmp (" + dest + " to " + tmp + ')');
                return false;
            }
        }

        if (!src.renameTo(dest)) {
            logcat.error("safeRename " + src + " to " + dest + " failed: could not rename " + src + " to " + dest + ')');
            if (tmp != null && !tmp.renameTo(dest)) {
                logcat.error("safeRename " + src + " to " + dest + " failed to restore original (rename " + tmp + " to " + dest + ')');
            }
            return false;
        } else if (tmp != null) {
            // The result of deleting tmp is ignored. A leftover tmp is deleted before reuse by the
            // check above on the next call.
            tmp.delete();
        }

        logcat.debug("safeRename " + src + " to " + dest + " done");

        return true;
    }

    /**
     * Create a temporary filename of the form filename-without-extension.tmp
     */
    public static String createTempFilename(String filename) {
        return createTempFilename(filename, filename);
    }

    /**
     * Create a temporary filename of the form filename-without-extension.tmp.
     * If it happens to be <code>otherFilename</code> then try
     * ".tm3" (or ".tm4") instead.
     */
    public static String createTempFilename(String filename, String otherFilename) {
        // Example: "a.cfg" gives "a.tmp", and "a.tmp" gives "a.tm2". If that equals otherFilename,
        // ".tm3" is used, or ".tm4" if ".tm3" equals filename. The result always differs from
        // filename, and from otherFilename unless both rules collide.
        String tmpName = filename;

        if (new File(filename).getName().indexOf('.') != -1) {
            tmpName = tmpName.substring(0, tmpName.lastIndexOf('.'));
        }

        String tmp = tmpName + ".tmp";

        if (tmp.equals(filename)) {
            tmp = tmpName + ".tm2";
        }

        if (tmp.equals(otherFilename)) {
            tmp = tmpName + ".tm3";

            if (tmp.equals(filename)) {
                tmp = tmpName + ".tm4";
            }
        }

        return tmp;
    }

    static BitSet dontNeedEncoding;

    static final int caseDiff = ('a' - 'A');

    /**
     * Creates the Pseodo Mime Encoding of the filename.
     * This method will do the best effort to encode the <code>s</code>
     * parameter into the pseodo mime format.
     */
    public static String filenamePseodoMime(String s) {
        // Each unencoded char is written to the writer, flushed into buf, emitted as %XY per byte,
        // and buf is reset so only that char's bytes are read next. The writer uses the platform
        // default charset, so multi-byte output depends on it. If the write fails, the char is
        // dropped from the output rather than aborting.
        int maxBytesPerChar = 10;
        StringBuffer out = new StringBuffer(s.length());
        ByteArrayOutputStream buf = new ByteArrayOutputStream(maxBytesPerChar);
        OutputStreamWriter writer = new OutputStreamWriter(buf);

        for (int i = 0; i < s.length(); i++) {
            int c = (int) s.charAt(i);
            // Only chars in dontNeedEncoding pass through as is. Letters, digits, space, '-', '_',
            // '.', '=' and ',' are kept literally, so a space stays a space rather than becoming
            // '+' or %20.
            if (dontNeedEncoding.get(c)) {
                out.append((char) c);
            } else {
                // convert to external encoding before hex conversion
                try {
                    writer.write(c);
                    writer.flush();
                } catch (IOException e) {
                    buf.reset();
                    continue;
                }
                byte[] ba = buf.toByteArray();
                for (int j = 0; j < ba.length; j++) {
                    out.append('%');
                    // Character.forDigit returns a lowercase letter for 10..15. Subtracting
                    // caseDiff turns it upper case, e.g. 0xE -> 'e' -> 'E', so byte 0xE9 becomes
                    // "%E9".
                    char ch = Character.forDigit((ba[j] >> 4) & 0xF, 16);
                    // converting to use uppercase letter as part of
                    // the hex value if ch is a letter.
                    if (Character.isLetter(ch)) {
                        ch -= caseDiff;
                    }
                    out.append(ch);
                    ch = Character.forDigit(ba[j] & 0xF, 16);
                    if (Character.isLetter(ch)) {
                        ch -= caseDiff;
                    }
                    out.append(ch);
                }
                buf.reset();
            }
        }

        return out.toString();
    }

    /**
     * Backup an object to a file.
     *
     * @param filename name of file to backup to
     * @param target object to backup
     * @param backupMethod method to use for the handling (the method should have an output stream as argument)
     * the output stream will be handled by the <code>backupToFile</code> method.
     *
     * @throws InvocationTargetException if there was an exception calling target
     * @throws IllegalAccessException if access to calling target could not be done (security)
     * @throws FileNotFoundException if the file / path is not accessible for some reason.
     * @throws IOException on I/O error
     */
    public static void backupToFile(String filename, Object target, Method backupMethod)
    throws InvocationTargetException, IllegalAccessException, FileNotFoundException, IOException {
        FileName fn = FileName.createAbsolute(filename);
        fn.mkParentDirs();

        FileOutputStream out = null;

        Class[] parametersType = backupMethod.getParameterTypes();
        // The argument check runs after the parent directories are created, so a bad method still
        // leaves them in place.
        if (parametersType.length != 1 || !(java.io.OutputStream.class.isAssignableFrom(parametersType[0]))) {
            throw new IllegalArgumentException("The backup method should accept only output stream");
        }

        // The backup is written to a temp name first and renamed over the real file only after the
        // write and close, so a failed write leaves the previous file untouched. The temp file is
        // left behind if invoke throws.
        String tempFilename = FileUtilities.createTempFilename(filename);
        try {
            out = new FileOutputStream(tempFilename);
            // write to a temp file
            backupMethod.invoke(target, new Object[]{out});
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (Exception ee) {
                    logcat.error(ee, ee);
                }
            }
        }

        // now rename it to the real one.
        if (!FileUtilities.safeRename(new File(tempFilename), new File(filename))) {
            throw new IOException("Failed renaming " + tempFilename + " to " + filename);
        }
    }


    /**
     * Restore an object from a file.
     *
     * @param name the file to read from
     * @param target object to restore
     * @param restoreMethod method to use for the handling (the method should have an input stream as argument)
     * the input stream will be handled by the <code>restoreFromFile</code> method.
     *
     * @throws InvocationTargetException if there was an exception calling target
     * @throws IllegalAccessException if access to calling target could not be done (security)
     * @throws FileNotFoundException if the file does not exist
     */
    public static void restoreFromFile(String name, Object target, Method restoreMethod)
    throws InvocationTargetException, IllegalAccessException, FileNotFoundException {
        FileInputStream fileStream = null;

        Class[] parametersType = restoreMethod.getParameterTypes();
        // Only a single-argument method whose parameter type accepts an InputStream is allowed.
        if (parametersType.length != 1 || !(java.io.InputStream.class.isAssignableFrom(parametersType[0]))) {
            throw new IllegalArgumentException("The backup method should accept only output stream");
        }

        try {
            fileStream = new FileInputStream(name);
            if (fileStream == null) {
                logcat.error("Could not open " + name);
                return;
            }

            restoreMethod.invoke(target, new Object[]{fileStream});
        } finally {
            if (fileStream != null) {
                try {
                    fileStream.close();
                } catch (Exception ee) {
                    logcat.error(ee, ee);
                }
            }
        }
    }

    /**
     * delete all files and folders under directory
     * @param dir directory which needs cleaning
     */
    public static boolean deleteDirectoryContents(File dir) {
        boolean ok = true;
        String [] files = dir.list();

        // A null listing, such as a missing path or a non-directory, throws instead of returning
        // false.
        if (files == null) {
            throw new RuntimeException("Directory " + dir + " does not exist");
        }

        File tmpFile = null;
        for (int i = 0; i < files.length; i++) {
            tmpFile = new File(dir, files[i]);
            // A subdirectory is removed only after its contents were fully deleted. Any failed
            // delete makes the result false, but the loop goes on with the rest.
            if (tmpFile.isDirectory()) {
                if (deleteDirectoryContents(tmpFile)) {
                    if (!tmpFile.delete()) {
                        ok = false;
                    }
                } else {
                    ok = false;
                }
            } else{
                if (!tmpFile.delete()) {
                    ok = false;
                }
            }
        }

        return ok;
    }

    private static int counter = -1;
    private final static Object tmpFileLock = new Object();


    /**
      * Creates a new, empty temporary file in the given directory,
      * creating the directory if needed.
      *
      * @param   prefix  miniumum 3 characters specifying the prefix used
      *                    in the file name.
      * @param   suffix  suffix (extension) of the file name; ".tmp" if null.
      * @param   directory the directory in which the file is created
      * @return  the created file.
      * @throws  IOException if an I/O error occurred, or unable to create the file.
      */

      public static File createTempFile(String prefix, String suffix, File directory)
      throws IOException {
         // setup arguments.
         if (prefix == null) {
            throw new java.lang.NullPointerException();
         }

         // A prefix shorter than 3 characters is rejected, and a null prefix gets an explicit
         // NullPointerException.
         if (prefix.length() < 3) {
            throw new IllegalArgumentException("Prefix string too short");
         }

         if (directory == null) {
            throw new RuntimeException("File dir was not given");
         }
         else {
             // mkdir creates only the last level, and its result is ignored. A missing parent
             // surfaces later as an IOException from file creation.
             directory.mkdir();
         }

         String s = (suffix == null) ? ".tmp" : suffix;

         File f;

         // Name generation and creation run under one lock so two threads in this class cannot
         // pick the same counter. A name already on disk makes checkAndCreate return false, and
         // the loop tries the next counter.
         synchronized(tmpFileLock) {
            SecurityManager sm = System.getSecurityManager();
            do {
               f = generateFile(prefix, s, directory);
            } while(!checkAndCreate(f.getPath(), sm));
         }

         return f;

      }


    private static File generateFile(String prefix, String suffix, File dir) throws IOException{
        //counter is initialized to a random number  (only) once.
        if (counter == -1) {
            // The counter starts at a random value in 0..65535 once per class load, then only
            // increments. It is not reset, so it can grow past 65535.
            counter = new Random().nextInt() & 0xffff;
        }
        counter++;

        return new File(dir, prefix + java.lang.Integer.toString(counter) + suffix);

    }



    private static boolean checkAndCreate(String filename, SecurityManager sm)
    throws IOException {
    if (sm != null) {
        try {
            sm.checkWrite(filename);
        } catch (AccessControlException x) {
        // An AccessControlException from the security manager is turned into a plain
        // SecurityException, so callers see it unchecked.
        throw new java.lang.SecurityException("Unable to create temporary file");
        }
    }

    File f = new File(filename);
    if (f.exists()) {
        return false;
    } else {
        // Creating an empty file claims the name. exists and create are separate steps, so another
        // process can still race between them.
        FileOutputStream fos = new FileOutputStream(f);  //Make sure it's there & readable
        fos.close();
        return true;
    }
    }



    public static File [] listFiles(String [] fileNames, String directory) {
        File [] files = new File[fileNames.length];

        for (int i=0; i<fileNames.length; i++) {
            files[i] = new File(directory, fileNames[i]);
        }

        return files;
    }

    public static java.util.Properties loadPropertiesFile(String fileName) throws IOException {
        // The input stream is closed once the properties are loaded.
        File propFile = new File(fileName);
        FileInputStream fis = new FileInputStream(propFile);

        java.util.Properties props = new java.util.Properties();
        try {
            props.load(fis);
        } finally {
            fis.close();
        }

        return props;
    }

    /**
     * Rename the specified directory to a temp directory and spawn a thread
     * to recursively delete it.
     * @param dir directory to be deleted
     * @param tempDir a directory where we can rename files in protected way
     * @return true if the file wad renamed to a temp directory
     */
    public static boolean deleteDirInBackground(File dir, File tempDir, int taskPriority) {
        // change the directory name so that it can be deleted
        // in the background

        File temp = new File(tempDir, dir.getName());

        int i = 0;
        // A free name is found by appending ".0", ".1" and so on, so an earlier background delete
        // still running is not clashed with.
        while (temp.exists()) {
            temp = new File(tempDir, dir.getName() + '.' + i++);
        }

        // A fresh empty dir is recreated right after the rename, so callers see it emptied at once
        // while deletion runs on the thread. The result of mkdirs is ignored.
        if (dir.renameTo(temp)) {
            dir.mkdirs();

            // start thread to delete directory
            BackgroundDirDeleteThread t = new BackgroundDirDeleteThread(temp);
            t.setPriority(taskPriority);
            t.start();
        } else {
            logcat.error("failed renaming " + dir + " to " + temp + " in deleteDirInBackground");
            return false;
        }
        return true;
    }


    /**
     * Background task to delete all files and folders under
     * directory
     */
    static class BackgroundDirDeleteThread extends Thread {
        File dir;

        /**
         * Just debug use
         */
        public String toString() {
            return super.toString();
        }

        BackgroundDirDeleteThread(File dir) {
            super("delete " + dir);
            this.dir = dir;
        }

        public void run() {
            logcat.debug("starting background delete of " + dir);

            // Any failure here is not reported. The directory delete result is ignored and a
            // RuntimeException just ends the thread.
            FileUtilities.deleteDirectoryContents(dir);
            dir.delete();

            logcat.debug("done background delete of " + dir);
        }
    }


    /**
     * Rename the specified directory to a temp directory and spawn a thread
     * to recursively delete it.
     * @param dir directory to be deleted
     * @param tempDir a directory where we can rename files in protected way
     * @return true if the file wad renamed to a temp directory
     */
    public static boolean deleteDirInBackground(File dir, File tempDir)
    {
        return deleteDirInBackground(dir, tempDir, 4);
    }


    /**
     * Test the file path
     *
     * @return true if filepath is good, otherwise exception
     */
    public static boolean testFilePath(String filePath) throws IOException {
        // Success means the file could be created and deleted. An IOException from creation
        // propagates. If the file already existed, createNewFile does nothing and the existing
        // file is kept.
        File file = new File(filePath);
        if (file.createNewFile()) {
            file.delete();
        }
        return true;
    }

    static {
        // create a bitset for all characters than should not be
        // encoded (either in the external encoding or in the hex
        // digits of %XY.

        dontNeedEncoding = new BitSet(256);

        // All set bits are ASCII, so BitSet.get on any higher char code returns false, and that
        // char is encoded.
        int i;
        for (i = 'a'; i <= 'z'; i++) {
            dontNeedEncoding.set(i);
        }
        for (i = 'A'; i <= 'Z'; i++) {
            dontNeedEncoding.set(i);
        }
        for (i = '0'; i <= '9'; i++) {
            dontNeedEncoding.set(i);
        }
        dontNeedEncoding.set(' ');
        dontNeedEncoding.set('-');
        dontNeedEncoding.set('_');
        dontNeedEncoding.set('.');

        dontNeedEncoding.set('=');
        dontNeedEncoding.set(',');
    }
}
