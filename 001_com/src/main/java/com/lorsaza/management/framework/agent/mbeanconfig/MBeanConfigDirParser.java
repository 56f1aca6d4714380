/*
 * Reads each regular file directly inside one directory as a properties file describing a single
 * MBean, with keys class, name, args and jar. Files are processed in name order, and each one that
 * sets both class and name becomes an entry; since MBeanConfig keeps the last entry per object
 * name, a later file overrides an earlier one with the same name. A path that does not exist, is
 * not a directory or cannot be listed yields no entries and no error.
 */
package com.lorsaza.management.framework.agent.mbeanconfig;

import com.lorsaza.management.common.ArrayUtilities;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Properties;

import org.apache.log4j.Logger;

public class MBeanConfigDirParser extends MBeanConfigParser {

    private static Logger logcat = Logger
            .getLogger(MBeanConfigDirParser.class);

    public MBeanConfigDirParser(String path) {
        this.path = path;
    }

    protected void parse() {
        File directory = new File(path);
        if (directory.isDirectory()) {
            // File.list returns null when the directory cannot be read, hence the null check.
            String[] files = directory.list();
            if (files != null) {
                logcat.debug("reading config files directory " + path);
                //sort names in order to have a known processing order
                //for the config files. Otherwise processing order
                //will depend on the OS
                Arrays.sort(files, new Comparator() {
                    // Plain String.compareTo, so ordering is by character code and case-sensitive:
                    // "B.cfg" sorts before "a.cfg".
                    public int compare(Object o1, Object o2) {
                        return ((String) o1).compareTo((String) o2);
                    }

                    public boolean equals(Object obj) {
                        return obj == this;
                    }
                });
                for (int i = 0; i < files.length; i++) {
                    File file = new File(path, files[i]);
                    // Subdirectories are skipped, not searched.
                    if (file.isFile()) {
                        parse(file);
                    }
                }
                logcat.debug("reading config files directory " + path);
            }
        }
    }

    protected void parse(File filename) {

        FileInputStream fileStream = null;
        Properties properties = new Properties();
        try {
            logcat.debug("reading config file: " + filename);
            fileStream = new FileInputStream(filename);
            properties.load(fileStream);
            String className = properties
                    .getProperty("class", "");
            String objectName = properties
                    .getProperty("name", "");
            String params = properties
                    .getProperty("args", "");
            String jarFilename = properties
                    .getProperty("jar", "");

            // An entry needs both class and name; a file missing either is read and logged but
            // adds nothing.
            if (!(className.equals("") || objectName.equals(""))) {
                // An empty jar value is stored as null so it counts as absent, and write() then
                // omits the jar line.
                if (jarFilename.equals("")) {
                    jarFilename = null;
                }
                MBeanConfigEntry entry = (new MBeanConfigEntry(className,
                        objectName, ArrayUtilities.stringToArray(params),
                        jarFilename, filename.getAbsolutePath()));
                logcat.debug("adding mbean config entry: " + entry);
                addEntry(entry);
            }

            logcat.debug("finished reading mbean config file \""
                    + filename + "\"");
        } catch (FileNotFoundException e) {
            logcat.error("Could not load MBean Config file: \""
                    + filename + "\"", e);
        } catch (IOException e) {
            logcat.error("Could not load MBean Config file: \""
                    + filename + "\"", e);
        } finally {
            if (fileStream != null) {
                try {
                    fileStream.close();
                } catch (IOException e) {
                    logcat.error(e, e);
                }
            }
        }
    }

    String path;
}
