package com.lorsaza.management.framework.loader;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * The JarClassLoader can be used by applications to dynamically load classes
 * and/or resources from .jar files. It's a general purpose class loader.
 * <p>
 * <p>
 * A class can be loaded from a .jar file as shown below:
 * <p>
 * <br>
 * <code>
 * JarClassLoader loader = new JarClassLoader(); <br>
 * String jarFilename; <br>
 * String classname; <br>
 * <br>
 * // first specify the jar file to search for the class in<br>
 * loader.addJarFile(jarFileName); <br>
 * try { <br>
 * MyInterface x = (MyInterface)loader.loadClass(classname).newInstance(); <br>
 * // do something with the interface here<br>
 * } <br>
 * catch( Exception ex ){<br>
 * } <br>
 * </code>
 * <p>
 * <p>
 * An InputStream for a file in a .jar can be retrieved with the signature
 * "ClassLoader.getResourceAsStream(String filename)."
 * <p>
 * <br>
 * <code>
 * JarClassLoader loader = new JarClassLoader(); <br>
 * String jarFilename; <br>
 * String imageFileEntryName; <br>
 * <br>
 * // first specify the jar file to search for the image in<br>
 * loader.addJarFile(jarFileName); <br>
 * InputStream is = loader.getResourceAsStream(imageFileEntryName); <br>
 * // Read the image<br>
 * </code>
 * <p>
 * This class overrides ClassLoader method:
 * <ul>
 * <li>loadClass(String) method.
 * <li>getResourceAsStream(String) method.
 * <li>getResource() method will be a no-op. It always returns null.
 * </ul>
 * <p>
 * <h4>Things to remember</h4>
 * <p>
 * All class names are treated as fully qualified class names (such as,
 * java.lang.Object, com.mycompany.Foo, etc.). There is no way to make use of
 * this class for classloading if you don't use fully qualified class names.
 * <p>
 * Classes can be added only by .jar files.
 * <p>
 */

public class JarClassLoader extends ClassLoader {

    static final int CLASS_EXT_LENGTH = ".class".length();
    private Hashtable files = new Hashtable();
    private Hashtable classes = new Hashtable();
    private ClassLoader parentClassLoader = null;

    /** Default constructor. */
    public JarClassLoader() {
    }

    /**
     * Constructor that allows a parent classloader to be specified.
     * 
     * @param parent the parent class loader.
     */
    public JarClassLoader(ClassLoader parent) {
        parentClassLoader = parent;
    }

    /**
     * Adds a .jar file to the list of files that is searched for classes and
     * resources. The internal data structure is not locked on. Any program
     * using this class MUST ensure that this method is not called while during
     * a class load. Else unpredictable behavior can result.
     * 
     * @param filename the absolute filename of the jar file to add.
     * @exception IOException there is a problem reading the file.
     */
    public void addJarFile(String filename) throws IOException {
        addJarFile(filename, true);
    }

    /**
     * Adds every .jar file in the given directory. The directory name is
     * concatenated directly with the file names, so it is expected to end
     * with a separator.
     */
    public void addAllJarsInDirectory(String dirname, boolean override)
            throws IOException {

        File dir = new File(dirname);
        // list() returns null when dirname is not a readable directory, which makes the loop throw
        // NullPointerException.
        String[] files = dir.list();
        for (int i = 0; i < files.length; i++) {
            if (files[i].toLowerCase().endsWith(".jar")) {
                // With no trailing separator, "lib" and "a.jar" become "liba.jar".
                addJarFile(dirname + files[i], override);
            }
        }
    }

    public void addAllJarsInDirectory(String dirname) throws IOException {
        addAllJarsInDirectory(dirname, true);
    }

    /**
     * Sets the parent ClassLoader to this classloader Note:This should be
     * called only before loading any classes
     */
    public void setParent(ClassLoader parent) {
        parentClassLoader = parent;
    }

    /**
     * Adds a .jar file to the list of files that is searched for classes and
     * resources.
     * <p>
     * 
     * @param filename the absolute filename of the jar file to add.
     *            <p>
     * @param override true to let entries of this jar replace entries
     *            already registered from other jars.
     *            <p>
     * @exception IOException there is a problem reading the file.
     */
    public void addJarFile(String filename, boolean override)
            throws IOException {

        ZipFile zip = new ZipFile(filename);
        for (Enumeration entries = zip.entries(); entries.hasMoreElements();) {
            ZipEntry entry = (ZipEntry) entries.nextElement();
            // Keys are entry paths with '/' separators, such as "a/b/C.class", mapped to the jar's
            // file name.
            String prev = (String) files.get(entry.toString());
            if (override) {
                files.put(entry.toString(), zip.getName());
                // A replaced class file evicts its cached Class so the next lookup sees the new
                // jar, though the JVM's own findLoadedClass still returns the old one.
                if ((prev != null) && isClassFile(entry.toString())) {
                    removeClass(entry.toString());
                }
            } else {
                // Without override the first jar to register an entry keeps it; later duplicates
                // are ignored.
                if (prev == null) {
                    files.put(entry.toString(), zip.getName());
                }
            }
        }
    }

    /**
     * This method accepts the fully qualified class name. It should not accept
     * directory structure names.
     * <p>
     * 
     * @return the Class object with the specified name.
     * @exception ClassNotFoundException the class could not be found.
     */
    public Class loadClass(String name) throws ClassNotFoundException {
        return loadClass(name, true /*
                                     * resolve it - callers may break if the
                                     * class is not resolved
                                     */);
    }

    /**
     * Loads a class either from the local repository or parent ClassLoader.
     * 
     * @param name the name of the class.
     * @param resolve boolean if <code>true</code> then resolve the class.
     * @return the resulting class.
     */
    protected synchronized Class loadClass(String name, boolean resolve)
            throws ClassNotFoundException {
        byte[] classBytes = null;
        Class c = null;
        // first check if the class has already been loaded.
        if ((c = findLoadedClass(name)) != null) {
            if (resolve) {
                resolveClass(c);
            }
            return c;
        }

        // then check if the class exists in the available jar files
        String jarFilename = null;
        // Jar entries are checked before the parent, so a jar class shadows a parent class of the
        // same name.
        if ((jarFilename = fileExists(classNameToFilename(name))) != null) {
            classBytes = getClassBytesFromJarFile(name, jarFilename);
            // defineClass throws LinkageError if this loader already defined the name, which is
            // why findLoadedClass is checked first.
            c = defineClass(name, classBytes, 0, classBytes.length);
            if (resolve) {
                resolveClass(c);
            }
            classes.put(name, c);
            return c;
        }

        // not found in any of the jar files. now try parent classloader.
        if (parentClassLoader != null) {
            // The parent is asked with the one-argument loadClass, so resolution is done here when
            // requested.
            c = parentClassLoader.loadClass(name);
            if (resolve) {
                resolveClass(c);
            }
            return c;
        } else {
            // try the system classloader
            c = findSystemClass(name);
            if (resolve) {
                resolveClass(c);
            }
            return c;
        }
    }

    // conversion routines
    private static String classNameToFilename(String name) {
        return name.replace('.', '/') + ".class";
    }

    private static String filenameToClassName(String name) {
        // Replaces File.separatorChar, while jar entries use '/'; on Windows "a/B.class" therefore
        // becomes "a/B" rather than "a.B", and the cache entry is not removed.
        return name.replace(File.separatorChar, '.').substring(0,
                name.length() - CLASS_EXT_LENGTH);
    }

    // support routines
    private static boolean isClassFile(String name) {
        return name.endsWith(".class");
    }

    // file registry manipulation routines
    private String fileExists(String name) {
        return (String) files.get(name);
    }

    // file registry manipulation routines
    public void removeFileOfClass(String classname) {
        files.remove(classNameToFilename(classname));
    }

    // class registry manipulation routines
    private Class classExists(String classname) {
        return (Class) classes.get(classname);
    }

    private void removeClass(String filename) {
        classes.remove(filenameToClassName(filename));
    }

    private static byte[] getClassBytesFromJarFile(String classname,
            String jarname) throws ClassNotFoundException {
        ZipFile zip = null;
        try {
            zip = new ZipFile(jarname);
            String filename = classNameToFilename(classname);
            ZipEntry entry = zip.getEntry(filename);
            InputStream is = zip.getInputStream(entry);
            // Relies on the entry reporting its uncompressed size; getSize returns -1 when
            // unknown, which makes the array allocation fail.
            long size = entry.getSize();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            int len;
            byte[] arr = new byte[(int) size];
            // Reads until the declared size is consumed or the stream ends, so a 300-byte class
            // read in chunks of 200 and 100 ends with size 0.
            while ((size > 0) && (len = is.read(arr, 0, (int) size)) >= 0) {
                if (len != 0) {
                    size -= len;
                }
                out.write(arr, 0, len);
            }
            out.close();
            is.close();
            return out.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
            throw new ClassNotFoundException("could not find class " + classname
                    + " in jar " + jarname + ". " + e);
        } finally {
            if (zip != null) {
                try {
                    zip.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    private static InputStream getFileInputStreamFromJarFile(String filename,
            String jarname) throws IOException {
        // Each call opens a new ZipFile that stays open while the returned stream is in use.
        final ZipFile zip = new ZipFile(jarname);
        ZipEntry entry = zip.getEntry(filename);
        return new FilterInputStream(zip.getInputStream(entry)) {
            public void close() throws IOException {
                try {
                    super.close();
                } finally {
                    zip.close();
                }
            }
        };
    }

    // -----------------------//
    // ClassLoader methods //
    // -----------------------//

    /**
     * Unused method. This is a no-op.
     */
    public URL getResource(String name) {
        // Returns null for every name, so callers that use getResource find nothing here.
        return null;
    }

    /**
     * This will return an InputStream that can be used to read the "contents"
     * of the named resource from the Jar file, if the resource has been found.
     */
    public InputStream getResourceAsStream(String name) {

        String jarFilename = null;
        try {
            // Resource names must match the registered entry path exactly, with no leading slash.
            if ((jarFilename = fileExists(name)) == null) {
                return null;
            } else {
                return getFileInputStreamFromJarFile(name, jarFilename);
            }

        } catch (IOException donothing) {
        }
        return null;
    }

    // native libraries are not looked up; always returns null
    protected String findLibrary(String libname) {
        System.out.println("find library called ....");
        return null;
    }

    public static void main(String args[]) throws Exception {
        JarClassLoader loader = new JarClassLoader();
        loader.addJarFile("h:\\tmp\\a.jar");
        Class c = loader.loadClass("A");
        Object o = c.newInstance();

    }
}
