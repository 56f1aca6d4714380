package com.lorsaza.apps.common.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.apache.log4j.Category;

/**
 * <b>
 * Generic utility methods for file handling
 * 
 * </b>
 */
public class FileUtils
{
    /**
     * Static helpers for copying, zipping and unzipping files and directory trees.
     */
    private static Category logcat = Category.getInstance(FileUtils.class);

    /**
     * Limits copyDirectories recursion; directories deeper than this are silently left out of the
     * copy.
     */
    private final static int MAX_RECURSIVE_DIRECTORY_DEPTH = 20;

    /**
     * Adds files from specifed <code>directory</code> to the given <code>zipFileName</code> in
     * directory in the zip having name <code>directoryInZip</code>
     * 
     * @throws IOException
     */
    public static void addDirectoryToZip(String zipFileName, String directory, String directoryInZip)
            throws IOException
    {
        // read the current files from zip.
        // copy them to the temp directory
        // copy the given directory to the temp directory
        // open a new zipOutputStream
        // write all files from temp directory to the zipOutputStream

        ZipOutputStream zipOutputStream = null;

        // create temporary directory on the operating system.
        File tmp = createTemporaryDirectory();
        // The zip is rebuilt by extracting it here, adding the directory, and rewriting the whole
        // archive in place.
        File tempOutputDirFile = tmp; // dir
        String tempOutputDir = tempOutputDirFile.getPath();

        File originalZipFile = new File(zipFileName);

        try
        {
            File zipFile = originalZipFile;

            // unzip the source bundle file into tempdir
            deleteDirectory(tempOutputDirFile);
            // The temp directory was just deleted, so unzipToDir's mkdirs of entry parents
            // recreates it.
            unzipToDir(zipFile, tempOutputDir);

            // copy the given directory into bundle destination directory
            String logOutputDirectoryStr = tempOutputDir + File.separator + directoryInZip;
            File logOutputDirectory = new File(logOutputDirectoryStr);
            // All missing path levels are created, including the temp directory itself.
            logOutputDirectory.mkdirs();
            copyDirectories(directory, logOutputDirectoryStr, 0);

            // get all files under the tmp directory.
            String[] files = getAllFilesUnderDirectory(tempOutputDirFile);

            // Opening this stream truncates the original zip, so its contents must already be
            // extracted above, or they are lost.
            zipOutputStream = new ZipOutputStream(new FileOutputStream(originalZipFile));
            // Lower-casing changes only the text here, not its length; only the length is used
            // below, to cut the temp prefix off each path.
            tempOutputDir = tempOutputDir.toLowerCase() + File.separator;
            for (int i = 0; (files != null) && (i < files.length); i++)
            {
                // create zip entries
                String filepath = files[i];
                // The entry name is the path relative to the temp directory, for example
                // "logs/a.txt" when the file is "<tmp>/logs/a.txt".
                String zip_entry_name = filepath.substring(tempOutputDir.length());
                addFileToZipOutputStream(zipOutputStream, filepath, zip_entry_name);
            }
            zipOutputStream.flush();
        }
        finally
        {
            if (zipOutputStream != null)
            {
                zipOutputStream.close();
            }
            // Runs even on failure, so the extracted copy never outlives the call; a failure after
            // line 286 can still leave the zip truncated.
            deleteDirectory(tempOutputDirFile);
        }
    }

    /** Copies files from one directory to another */
    public static void copyDirectories(String parent, String outputDir, int depth)
            throws IOException
    {
        // Depth 0 is the top call; levels beyond MAX_RECURSIVE_DIRECTORY_DEPTH are skipped without
        // any error.
        if (depth > MAX_RECURSIVE_DIRECTORY_DEPTH)
        {
            return; // finish recursion
        }

        File f = new File(parent);
        // list() returns null if parent is not a readable directory; then nothing is copied.
        String[] files = f.list();
        for (int i = 0; (files != null) && (i < files.length); i++)
        {
            File origin = new File(parent + File.separator + files[i]);
            File destFile = new File(outputDir + File.separator + files[i]);
            if (origin.isDirectory())
            {
                // create matching destination directory
                destFile.mkdir();

                // recursively copy sub-directories
                copyDirectories(origin.getAbsolutePath(), destFile.getAbsolutePath(), depth + 1);
            }
            else
            {
                // copy files
                FileUtils.copyFile(origin, destFile);
            }
        }
    }

    /** Copies contents of a file to another file */
    public static void copyFile(File in, File out) throws IOException
    {
        logcat.info("copying from  file '" + in + "' to file '" + out + "'");
        FileInputStream fis = null;
        FileOutputStream fos = null;
        try
        {
            fis = new FileInputStream(in);
            fos = new FileOutputStream(out);
            // StreamCopier closes both streams; the closes below run again on streams that are
            // already closed.
            StreamCopier.copy(fis, fos, true);
        }
        finally
        {
            if (fis != null)
            {
                fis.close();
            }

            if (fos != null)
            {
                fos.close();
            }
        }
    }

    /** Creates a temporary directory using temp file as base */
    public static File createTemporaryDirectory() throws IOException
    {
        // Uses a temp file only to get a unique name, then turns the same path minus ".tmp" into a
        // directory.
        File tmp = File.createTempFile("tmp", ".tmp");
        tmp.deleteOnExit();
        String path = tmp.getAbsolutePath();
        tmp = new File(path.substring(0, path.length() - ".tmp".length()));
        // Clears any leftover directory with that name before creating it.
        deleteDirectory(tmp);
        boolean b = tmp.mkdir();
        if (logcat.isDebugEnabled())
            logcat.debug("Temporary directory " + tmp.getAbsolutePath() + " created = " + b);
        // deleteOnExit only removes an empty directory, so callers must empty it themselves.
        tmp.deleteOnExit();
        return tmp;
    }

    /**
     * Deletes the directory represented by the given <code>directory</code> File, including all its
     * sub-dirs and files
     */
    public static void deleteDirectory(File directory)
    {
        logcat.info("deleting directory '" + directory + "'");
        // A missing path or a plain file is ignored, so callers can pass paths that may not exist.
        if (!directory.isDirectory())
        {
            return;
        }
        File[] files = directory.listFiles();
        for (int i = 0; (files != null) && (i < files.length); i++)
        {
            if (files[i].exists())
            {
                if (files[i].isDirectory())
                {
                    deleteDirectory(files[i]);
                }
                else
                {
                    files[i].delete();
                }
            }
        }
        // Failures to delete are ignored; the directory stays if any child could not be removed.
        directory.delete();
    }

    /**
     * Tries to locate 1st file in the given <code>directory</code> with the extension <code>suffix</code>
     * 
     * @return null if directory has no files with the specified <code>suffix</code>
     */
    public static File getFirstFileWithSuffix(File directory, String suffix)
    {
        File[] files = directory.listFiles();
        for (int i = 0; (files != null) && (i < files.length); i++)
        {
            // The match is case-insensitive, and "first" means the order of listFiles(), which is
            // not defined.
            if (files[i].getName().toLowerCase().endsWith(suffix.toLowerCase()))
            {
                logcat.info("1st file in dir '" + directory + "' with suffix '" + suffix + "' is '"
                        + files[i] + "'");
                return files[i];
            }
        }
        logcat.info("no file in dir '" + directory + "' with suffix '" + suffix + "'");
        return null;
    }

    /**
     * Unzip the sourceZipFile File that represents the ZIP archive, to the <code>destinationDirectory</code>.
     * The <code>sourceZipFile</code> represents a valid file in the local File system.
     * The <code>destinationDirectory</code> is a valid path in the local file system.
     * If the <code>destinationDirectory</code> doesn't exist, it will be created.
     */
    public static void unzipToDir(File sourceZipFile, String destinationDirectory)
            throws IOException
    {
        logcat.info("unzipping file " + sourceZipFile.getAbsolutePath() + " to "
                + destinationDirectory);
        File unzipDestinationDirectory = new File(destinationDirectory);
        ZipFile zipFile = new ZipFile(sourceZipFile, ZipFile.OPEN_READ);

        // Enumeration of all files in zip file.
        Enumeration zipFileEntries = zipFile.entries();

        while (zipFileEntries.hasMoreElements())
        {
            ZipEntry entry = (ZipEntry) zipFileEntries.nextElement();
            String currentEntry = entry.getName();
            logcat.info("extracting: " + entry);
            File destFile = new File(unzipDestinationDirectory, currentEntry);

            // reject entries that would be written outside the destination directory
            if (!destFile.getCanonicalPath().startsWith(
                    unzipDestinationDirectory.getCanonicalPath() + File.separator))
            {
                zipFile.close();
                throw new IOException("Zip entry outside destination directory: " + currentEntry);
            }

            // Make sure directory exists.
            File destinationParent = destFile.getParentFile();
            // Parents are created for every entry, so directory entries need no handling of their
            // own.
            destinationParent.mkdirs();

            if (!entry.isDirectory())
            {
                // write the file to the disk
                FileOutputStream fos = null;
                try
                {
                    fos = new FileOutputStream(destFile);
                    // StreamCopier closes both the entry stream and fos.
                    StreamCopier.copy(zipFile.getInputStream(entry), fos, true);
                }
                finally
                {
                    if (fos != null)
                    {
                        fos.close();
                    }
                }
            }
        }
        zipFile.close();
    }

    /**
     * Appends “file_name” as “zip_entry_name” on the given zip output stream. Automatically closes the zip entry upon
     * completion.
     */
    private static void addFileToZipOutputStream(ZipOutputStream z, String file_name,
            String zip_entry_name) throws java.io.IOException
    {
        ZipEntry entry = new ZipEntry(zip_entry_name); // create the zip entry
        z.putNextEntry(entry);
        FileInputStream f = null;
        try
        {
            f = new FileInputStream(file_name);
            // The counter i is incremented but never read.
            byte[] buf = new byte[10 * 1024];
            int i = 0, len = 0;
            while (true)
            {
                len = f.read(buf);
                if (len < 0)
                {
                    break;
                }
                z.write(buf, 0, len);
                i++;
            }
            z.closeEntry();
        }
        finally
        {
            if (f != null)
            {
                f.close();
            }
        }
    }

    private static String[] getAllFilesUnderDirectory(File dir)
    {
        final ArrayList<String> result = new ArrayList<String>();
        final ArrayList<File> directories = new ArrayList<File>();
        directories.add(dir);
        // Breadth-first walk; directories found are appended to the list this loop is iterating
        // over.
        for (int i = 0; i < directories.size(); i++)
        {
            File dirFile = directories.get(i);
            File[] files = dirFile.listFiles();
            // listFiles() returns null for an unreadable directory, and that throws here.
            for (int j = 0; j < files.length; j++)
            {
                File file = files[j];
                if (file.isDirectory())
                {
                    directories.add(file);
                }
                else
                {
                    result.add(file.getPath());
                }
            }
        }
        return result.toArray(new String[] {});
    }
}
